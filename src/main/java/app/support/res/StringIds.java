/*
 * Holds named int identifiers for text entries as public static final fields, with no methods.
 * Most fields carry their number in the declaration, so compiled callers hold a copy of it. The
 * blank finals among the mr_ names receive their numbers in the static block and are read from
 * this class at run time. Values rise in declaration order once the static-block values are placed
 * at their fields.
 */
package app.support.res;

/**
 * Final and instance-free like the other identifier holders. Changing an initialized value takes
 * effect in a caller only once that caller is recompiled.
 */
public final class StringIds {
    public static final int abc_action_bar_home_description = 2131886082;
    public static final int abc_action_bar_up_description = 2131886083;
    public static final int abc_action_menu_overflow_description = 2131886084;
    public static final int abc_action_mode_done = 2131886085;
    public static final int abc_activity_chooser_view_see_all = 2131886086;
    public static final int abc_activitychooserview_choose_application = 2131886087;
    public static final int abc_capital_off = 2131886088;
    public static final int abc_capital_on = 2131886089;
    public static final int abc_menu_alt_shortcut_label = 2131886090;
    public static final int abc_menu_ctrl_shortcut_label = 2131886091;
    public static final int abc_menu_delete_shortcut_label = 2131886092;
    public static final int abc_menu_enter_shortcut_label = 2131886093;
    public static final int abc_menu_function_shortcut_label = 2131886094;
    public static final int abc_menu_meta_shortcut_label = 2131886095;
    public static final int abc_menu_shift_shortcut_label = 2131886096;
    public static final int abc_menu_space_shortcut_label = 2131886097;
    public static final int abc_menu_sym_shortcut_label = 2131886098;
    public static final int abc_prepend_shortcut_label = 2131886099;
    public static final int abc_search_hint = 2131886100;
    public static final int abc_searchview_description_clear = 2131886101;
    public static final int abc_searchview_description_query = 2131886102;
    public static final int abc_searchview_description_search = 2131886103;
    public static final int abc_searchview_description_submit = 2131886104;
    public static final int abc_searchview_description_voice = 2131886105;
    public static final int abc_shareactionprovider_share_with = 2131886106;
    public static final int abc_shareactionprovider_share_with_application = 2131886107;
    public static final int abc_toolbar_collapse_description = 2131886108;
    /**
     * Blank final, assigned 2131886196 in the static block. That number is well past
     * abc_toolbar_collapse_description (2131886108), so the abc_ and mr_ runs are not contiguous.
     * It cannot appear as a switch case label or an annotation value.
     */
    public static final int mr_button_content_description;
    public static final int mr_cast_button_connected;
    public static final int mr_cast_button_connecting;
    public static final int mr_cast_button_disconnected;
    public static final int mr_cast_dialog_title_view_placeholder;
    /**
     * Initialized in place with 2131886201 even though its neighbours are blank finals, so a
     * switch can use this name but not mr_chooser_title (2131886202). The same mix recurs at
     * mr_controller_album_art, mr_controller_close_description and mr_controller_volume_slider.
     */
    public static final int mr_chooser_searching = 2131886201;
    public static final int mr_chooser_title;
    public static final int mr_controller_album_art = 2131886203;
    public static final int mr_controller_casting_screen;
    public static final int mr_controller_close_description = 2131886205;
    public static final int mr_controller_collapse_group;
    public static final int mr_controller_disconnect;
    public static final int mr_controller_expand_group;
    public static final int mr_controller_no_info_available;
    public static final int mr_controller_no_media_selected;
    public static final int mr_controller_pause;
    public static final int mr_controller_play;
    public static final int mr_controller_stop;
    public static final int mr_controller_stop_casting;
    public static final int mr_controller_volume_slider = 2131886215;
    public static final int mr_dialog_groupable_header;
    public static final int mr_dialog_transferable_header;
    public static final int mr_system_route_name;
    public static final int mr_user_route_category_name;
    /**
     * The numbers jump from mr_user_route_category_name (2131886219) to 2131886271 here, and then
     * skip 2131886272 before the final field.
     */
    public static final int search_menu_title = 2131886271;
    public static final int status_bar_notification_info_overflow = 2131886273;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        // Each blank final above must be assigned exactly once here or the class does not compile.
        // The assigned numbers fill the gaps between the initialized mr_ fields. For example,
        // mr_chooser_title gets 2131886202, between 2131886201 and 2131886203.
        mr_button_content_description = 2131886196;
        mr_cast_button_connected = 2131886197;
        mr_cast_button_connecting = 2131886198;
        mr_cast_button_disconnected = 2131886199;
        mr_cast_dialog_title_view_placeholder = 2131886200;
        mr_chooser_title = 2131886202;
        mr_controller_casting_screen = 2131886204;
        mr_controller_collapse_group = 2131886206;
        mr_controller_disconnect = 2131886207;
        mr_controller_expand_group = 2131886208;
        mr_controller_no_info_available = 2131886209;
        mr_controller_no_media_selected = 2131886210;
        mr_controller_pause = 2131886211;
        mr_controller_play = 2131886212;
        mr_controller_stop = 2131886213;
        mr_controller_stop_casting = 2131886214;
        mr_dialog_groupable_header = 2131886216;
        mr_dialog_transferable_header = 2131886217;
        mr_system_route_name = 2131886218;
        mr_user_route_category_name = 2131886219;
    }
}
