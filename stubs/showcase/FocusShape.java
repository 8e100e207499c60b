// Stand-in for the guided-tour (showcase-view) library that the app calls under short names
// (d.b.a.g): the shape of the highlight drawn around the focused view. Written from
// guideline/ShowcaseGuide's calls alone.
package showcase;

public enum FocusShape {
    CIRCLE,
    ROUNDED_RECTANGLE
}
