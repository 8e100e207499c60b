// Stand-in for the guided-tour (showcase-view) library that the app calls under short names
// (d.b.a.f, its builder d.b.a.f.j): one step of the tour. It dims the activity, leaves a lit
// window around the focused view and shows the step's custom view on top, in the activity's
// content FrameLayout. Written from guideline/ShowcaseGuide's calls alone.
package showcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ShowcaseView extends FrameLayout {
    private final Activity activity;
    private View focusView;
    private double focusFactor = 1.0;
    private FocusShape focusShape = FocusShape.CIRCLE;
    private int roundRectRadius;
    private int customViewLayout;
    private OnViewInflateListener inflateListener;
    private boolean closeOnTouch = true;
    private Runnable onDismissListener;
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ShowcaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        dimPaint.setColor(Color.argb(200, 0, 0, 0));
        setWillNotDraw(false);
        // The overlay takes every touch, so the screen below cannot be used while a step shows.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeOnTouch) {
                    hide();
                }
            }
        });
    }

    void setOnDismissListener(Runnable listener) {
        onDismissListener = listener;
    }

    public void show() {
        if (getParent() != null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (customViewLayout != 0) {
            View customView = LayoutInflater.from(activity).inflate(customViewLayout, this, false);
            addView(customView);
            if (inflateListener != null) {
                inflateListener.onViewInflated(customView);
            }
        }
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }
        parent.removeView(this);
        removeAllViews();
        if (onDismissListener != null) {
            Runnable listener = onDismissListener;
            onDismissListener = null;
            listener.run();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (focusView != null && focusView.getWidth() > 0) {
            int[] target = new int[2];
            int[] self = new int[2];
            focusView.getLocationInWindow(target);
            getLocationInWindow(self);
            float cx = target[0] - self[0] + focusView.getWidth() / 2f;
            float cy = target[1] - self[1] + focusView.getHeight() / 2f;
            if (focusShape == FocusShape.ROUNDED_RECTANGLE) {
                float halfW = (float) (focusView.getWidth() * focusFactor / 2);
                float halfH = (float) (focusView.getHeight() * focusFactor / 2);
                path.addRoundRect(new RectF(cx - halfW, cy - halfH, cx + halfW, cy + halfH),
                        roundRectRadius, roundRectRadius, Path.Direction.CW);
            } else {
                float radius = (float) (Math.hypot(focusView.getWidth(), focusView.getHeight()) / 2 * focusFactor);
                path.addCircle(cx, cy, radius, Path.Direction.CW);
            }
        }
        canvas.drawPath(path, dimPaint);
    }

    public static class Builder {
        private final ShowcaseView view;

        public Builder(Activity activity) {
            view = new ShowcaseView(activity);
        }

        public Builder focusOn(View focusView) {
            view.focusView = focusView;
            return this;
        }

        public Builder focusCircleRadiusFactor(double factor) {
            view.focusFactor = factor;
            return this;
        }

        public Builder focusShape(FocusShape shape) {
            view.focusShape = shape;
            return this;
        }

        public Builder roundRectRadius(int radius) {
            view.roundRectRadius = radius;
            return this;
        }

        public Builder fitSystemWindows(boolean fit) {
            view.setFitsSystemWindows(fit);
            return this;
        }

        public Builder customView(int layoutResource, OnViewInflateListener listener) {
            view.customViewLayout = layoutResource;
            view.inflateListener = listener;
            return this;
        }

        public Builder closeOnTouch(boolean close) {
            view.closeOnTouch = close;
            return this;
        }

        public ShowcaseView build() {
            return view;
        }
    }
}
