// Stand-in for the guided-tour (showcase-view) library that the app calls under short names
// (d.b.a.i): told the custom view of a step once it is inflated. Written from
// guideline/ShowcaseGuide's calls alone.
package showcase;

import android.view.View;

public interface OnViewInflateListener {
    void onViewInflated(View view);
}
