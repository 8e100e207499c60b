package app.support.res;

/**
 * Both fields are blank finals set in the static block, so neither is a compile-time constant.
 * They are not usable in switch case labels, and their values are read when this class
 * initializes.
 */
public final class InterpolatorIds {
    public static final int mr_fast_out_slow_in;
    public static final int mr_linear_out_slow_in;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        mr_fast_out_slow_in = 2131492871;
        mr_linear_out_slow_in = 2131492872;
    }
}
