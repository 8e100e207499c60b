/*
 * Maps string names to fixed int identifiers through public constants. Some are assigned inline as
 * compile-time constants, and the others are blank finals filled in the static block. Values rise
 * strictly in declaration order and lie above every drawable and layout value.
 */
package app.resources;

/**
 * String resource identifiers.
 */
public final class StringRes {
    public static final int abc_action_bar_home_description = 2131886082;
    /**
     * Blank final given 2131886083 by the static block. That fills the slot between the home and
     * overflow descriptions at 2131886082 and 2131886084.
     */
    public static final int abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = 2131886084;
    public static final int abc_action_mode_done = 2131886085;
    public static final int abc_activity_chooser_view_see_all = 2131886086;
    public static final int abc_activitychooserview_choose_application = 2131886087;
    public static final int abc_capital_off = 2131886088;
    public static final int abc_capital_on = 2131886089;
    /**
     * This field and the next nine shortcut-label fields are blank finals. In order, they receive
     * 2131886090 through 2131886099, between abc_capital_on and abc_search_hint.
     */
    public static final int abc_menu_alt_shortcut_label;
    public static final int abc_menu_ctrl_shortcut_label;
    public static final int abc_menu_delete_shortcut_label;
    public static final int abc_menu_enter_shortcut_label;
    public static final int abc_menu_function_shortcut_label;
    public static final int abc_menu_meta_shortcut_label;
    public static final int abc_menu_shift_shortcut_label;
    public static final int abc_menu_space_shortcut_label;
    public static final int abc_menu_sym_shortcut_label;
    public static final int abc_prepend_shortcut_label;
    public static final int abc_search_hint = 2131886100;
    public static final int abc_searchview_description_clear = 2131886101;
    public static final int abc_searchview_description_query = 2131886102;
    public static final int abc_searchview_description_search;
    public static final int abc_searchview_description_submit = 2131886104;
    public static final int abc_searchview_description_voice = 2131886105;
    public static final int abc_shareactionprovider_share_with = 2131886106;
    public static final int abc_shareactionprovider_share_with_application = 2131886107;
    public static final int abc_toolbar_collapse_description = 2131886108;
    /**
     * The values jump from 2131886108 to 2131886271, then skip one to 2131886273. The last two
     * constants are therefore not consecutive.
     */
    public static final int search_menu_title = 2131886271;
    public static final int status_bar_notification_info_overflow = 2131886273;

    static {
        // Assigns each of the class's blank finals once. Code that reads one of them while class
        // initialization is still running would see 0. The inline constants, by contrast, are
        // already copied into compiled callers.
        abc_action_bar_up_description = 2131886083;
        abc_menu_alt_shortcut_label = 2131886090;
        abc_menu_ctrl_shortcut_label = 2131886091;
        abc_menu_delete_shortcut_label = 2131886092;
        abc_menu_enter_shortcut_label = 2131886093;
        abc_menu_function_shortcut_label = 2131886094;
        abc_menu_meta_shortcut_label = 2131886095;
        abc_menu_shift_shortcut_label = 2131886096;
        abc_menu_space_shortcut_label = 2131886097;
        abc_menu_sym_shortcut_label = 2131886098;
        abc_prepend_shortcut_label = 2131886099;
        abc_searchview_description_search = 2131886103;
    }
}
