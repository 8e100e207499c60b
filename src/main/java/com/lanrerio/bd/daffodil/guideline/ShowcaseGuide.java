/*
 * Builds a five-step onboarding tour over the dashboard and plays it through a ShowcaseQueue in
 * the order the steps are added. Each step is a ShowcaseView with its own custom layout, and
 * closeOnTouch(false) means a step can only be dismissed through the button wired up in that
 * layout. Steps two, three and five highlight views passed to showGuide; steps one and four focus
 * on no view. The tour ends either through the skip button on the first step or the button on the
 * last step, and both cancel the queue and record in GuidelinePrefs that the guide was shown.
 */
package com.lanrerio.bd.daffodil.guideline;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrerio.bd.daffodil.R;

import showcase.FocusShape;
import showcase.OnViewInflateListener;
import showcase.ShowcaseQueue;
import showcase.ShowcaseView;

public class ShowcaseGuide {
    private AppCompatActivity activity;
    /**
     * The showcase fields are read inside click listeners that are created before build() assigns
     * them, so keeping them as fields lets each listener reach its own built step when the button
     * is pressed.
     */
    private ShowcaseView firstShowcase;
    private ShowcaseView walletShowcase;
    private ShowcaseView walletScanShowcase;
    private ShowcaseView dashboardTabsShowcase;
    private ShowcaseView walletNextShowcase;
    /**
     * Only created when the tour is skipped or finished, never when it is merely started.
     */
    private GuidelinePrefs guidelinePrefs;

    public ShowcaseGuide(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * The views are shown in the order balanceView, qrCodeView, cardStatusView.
     */
    public void showGuide(View cardStatusView, View balanceView, View qrCodeView) {
        // Declared final so the anonymous listeners of the first and last steps can cancel it.
        final ShowcaseQueue queue = new ShowcaseQueue();

        ShowcaseView.Builder first = new ShowcaseView.Builder(activity);

        // Step one has no focus target; it only offers the choice to go through the tour or skip
        // it.
        first.customView(R.layout.fancy_showcase_custom_view_first, new OnViewInflateListener() {
            @Override
            public void onViewInflated(View customView) {
                customView.findViewById(R.id.cardView_fancy_first_go_through).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        firstShowcase.hide();
                    }
                });
                customView.findViewById(R.id.cardView_fancy_first_skip).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Skipping cancels every remaining step and stores the flag, so
                        // isGuideShown returns true from then on.
                        queue.cancel(true);
                        guidelinePrefs = new GuidelinePrefs(activity);
                        guidelinePrefs.setGuideShown(true);
                    }
                });
            }
        });
        first.closeOnTouch(false);
        firstShowcase = first.build();


        ShowcaseView.Builder wallet0Builder = new ShowcaseView.Builder(activity);
        wallet0Builder.focusOn(balanceView);
        wallet0Builder.fitSystemWindows(true);
        wallet0Builder.customView(R.layout.fancy_showcase_custom_view_wallet0, new OnViewInflateListener() {
            @Override
            public void onViewInflated(View customView) {

                customView.findViewById(R.id.cardView_fancy_wallet0_next).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        walletShowcase.hide();
                    }
                });
            }
        });
        // Scales the highlight around balanceView by 1.5; steps three and five use 1.3.
        wallet0Builder.focusCircleRadiusFactor(1.5);
        wallet0Builder.focusShape(FocusShape.ROUNDED_RECTANGLE);
        wallet0Builder.roundRectRadius(45);
        wallet0Builder.closeOnTouch(false);
        walletShowcase = wallet0Builder.build();


        ShowcaseView.Builder wallet1Builder = new ShowcaseView.Builder(activity);
        wallet1Builder.focusOn(qrCodeView);
        wallet1Builder.focusCircleRadiusFactor(1.3);
        wallet1Builder.fitSystemWindows(true);
        wallet1Builder.customView(R.layout.fancy_showcase_custom_view_wallet1, new OnViewInflateListener() {
            @Override
            public void onViewInflated(View customView) {

                customView.findViewById(R.id.cardView_fancy_wallet_scan_me_next).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        walletScanShowcase.hide();
                    }
                });
            }
        });
        wallet1Builder.closeOnTouch(false);
        walletScanShowcase = wallet1Builder.build();


        // Step four sets no focusOn, so its layout shows without any view highlighted.
        ShowcaseView.Builder dashboardTabsShowcaseBuilder = new ShowcaseView.Builder(activity);
        dashboardTabsShowcaseBuilder.customView(R.layout.fancy_showcase_custom_view_dashboard_tabs, new OnViewInflateListener() {
            @Override
            public void onViewInflated(View customView) {

                customView.findViewById(R.id.cardView_fancy_dashboard_tabs_next).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dashboardTabsShowcase.hide();
                    }
                });
            }
        });
        dashboardTabsShowcaseBuilder.closeOnTouch(false);
        dashboardTabsShowcase = dashboardTabsShowcaseBuilder.build();


        ShowcaseView.Builder wallet2Builder = new ShowcaseView.Builder(activity);
        wallet2Builder.focusOn(cardStatusView);
        wallet2Builder.focusCircleRadiusFactor(1.3);
        wallet2Builder.fitSystemWindows(true);
        wallet2Builder.customView(R.layout.fancy_showcase_custom_view_wallet2, new OnViewInflateListener() {
            @Override
            public void onViewInflated(View customView) {

                customView.findViewById(R.id.cardView_fancy_wallet_next).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Finishing leaves the same stored state as skipping: the step is hidden,
                        // the queue cancelled and the flag set to shown.
                        walletNextShowcase.hide();
                        queue.cancel(true);
                        guidelinePrefs = new GuidelinePrefs(activity);
                        guidelinePrefs.setGuideShown(true);
                    }
                });
            }
        });
        wallet2Builder.closeOnTouch(false);
        walletNextShowcase = wallet2Builder.build();


        // The order of these add calls is the order the user sees, and show() starts with
        // firstShowcase.
        queue.add(firstShowcase);
        queue.add(walletShowcase);
        queue.add(walletScanShowcase);
        queue.add(dashboardTabsShowcase);
        queue.add(walletNextShowcase);
        queue.show();
    }
}
