// Stand-in for the guided-tour (showcase-view) library that the app calls under short names
// (d.b.a.e_2): runs showcase steps one after another; the next one opens when the current one is
// dismissed. Written from guideline/ShowcaseGuide's calls alone.
package showcase;

import java.util.LinkedList;

public class ShowcaseQueue {
    private final LinkedList<ShowcaseView> queue = new LinkedList<>();
    private ShowcaseView current;

    public ShowcaseQueue add(ShowcaseView showcaseView) {
        queue.add(showcaseView);
        return this;
    }

    public void show() {
        current = queue.poll();
        if (current == null) {
            return;
        }
        current.setOnDismissListener(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
        current.show();
    }

    public void cancel(boolean hideCurrent) {
        queue.clear();
        if (current != null) {
            current.setOnDismissListener(null);
            if (hideCurrent) {
                current.hide();
            }
            current = null;
        }
    }
}
