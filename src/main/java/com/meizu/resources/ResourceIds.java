/*
 * Holds int identifiers for drawable resources as public static final fields of the nested
 * DrawableIds class, for other code to reference by name. There is no method and no mutable state.
 * Most fields get a literal at the declaration, which makes them compile-time constants.
 * Twenty-three fields, each with a name ending in _firebrick, are declared blank and assigned once
 * in the static initializer at the end instead. The only ordering rule is the language's own: that
 * block runs when DrawableIds is initialized, before any read of those twenty-three fields
 * returns.
 */
package com.meizu.resources;

/**
 * Drawable resource identifiers used by the Meizu widget library.
 */
public final class ResourceIds {

    /**
     * Static nested class, so no ResourceIds instance is needed; callers write
     * ResourceIds.DrawableIds.name. Read down the list, the values climb with the alphabetical
     * order of the names, from 2131230726 at the top to 2131232019 at the bottom. Because they
     * strictly increase, no two fields share a value. The largest is still 16251628 below
     * Integer.MAX_VALUE (2147483647), so every value is a positive int. There are gaps in the
     * numbering, and no field here holds a skipped number.
     */
    public static final class DrawableIds {

        /**
         * Smallest value in the class. From here through abc_vector_test the values run without a
         * break. That span holds 83 fields, and 2131230808 minus 2131230726 plus one is also 83.
         * Inserting a field inside this span with an unused number is not possible without
         * renumbering its neighbours.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;

        public static final int abc_action_bar_item_background_material = 2131230727;

        public static final int abc_btn_borderless_material = 2131230728;

        public static final int abc_btn_check_material = 2131230729;

        /**
         * The _000 and _015 suffixed names sit on adjacent values, 2131230730 and 2131230731. No
         * code here relates a name's suffix to its number, so nothing can compute one identifier
         * from another by arithmetic on the suffix.
         */
        public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;

        public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;

        public static final int abc_btn_colored_material = 2131230732;

        public static final int abc_btn_default_mtrl_shape = 2131230733;

        public static final int abc_btn_radio_material = 2131230734;

        public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;

        public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;

        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;

        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;

        public static final int abc_cab_background_internal_bg = 2131230739;

        public static final int abc_cab_background_top_material = 2131230740;

        public static final int abc_cab_background_top_mtrl_alpha = 2131230741;

        public static final int abc_control_background_material = 2131230742;

        public static final int abc_dialog_material_background = 2131230743;

        public static final int abc_edit_text_material = 2131230744;

        public static final int abc_ic_ab_back_material = 2131230745;

        public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;

        public static final int abc_ic_clear_material = 2131230747;

        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;

        public static final int abc_ic_go_search_api_material = 2131230749;

        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;

        public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;

        public static final int abc_ic_menu_overflow_material = 2131230752;

        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;

        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;

        public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;

        public static final int abc_ic_search_api_material = 2131230756;

        public static final int abc_ic_star_black_16dp = 2131230757;

        public static final int abc_ic_star_black_36dp = 2131230758;

        public static final int abc_ic_star_black_48dp = 2131230759;

        public static final int abc_ic_star_half_black_16dp = 2131230760;

        public static final int abc_ic_star_half_black_36dp = 2131230761;

        public static final int abc_ic_star_half_black_48dp = 2131230762;

        public static final int abc_ic_voice_search_api_material = 2131230763;

        public static final int abc_item_background_holo_dark = 2131230764;

        public static final int abc_item_background_holo_light = 2131230765;

        public static final int abc_list_divider_mtrl_alpha = 2131230766;

        public static final int abc_list_focused_holo = 2131230767;

        public static final int abc_list_longpressed_holo = 2131230768;

        public static final int abc_list_pressed_holo_dark = 2131230769;

        public static final int abc_list_pressed_holo_light = 2131230770;

        public static final int abc_list_selector_background_transition_holo_dark = 2131230771;

        public static final int abc_list_selector_background_transition_holo_light = 2131230772;

        public static final int abc_list_selector_disabled_holo_dark = 2131230773;

        public static final int abc_list_selector_disabled_holo_light = 2131230774;

        public static final int abc_list_selector_holo_dark = 2131230775;

        public static final int abc_list_selector_holo_light = 2131230776;

        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230777;

        public static final int abc_popup_background_mtrl_mult = 2131230778;

        public static final int abc_ratingbar_indicator_material = 2131230779;

        public static final int abc_ratingbar_material = 2131230780;

        public static final int abc_ratingbar_small_material = 2131230781;

        public static final int abc_scrubber_control_off_mtrl_alpha = 2131230782;

        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230783;

        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230784;

        public static final int abc_scrubber_primary_mtrl_alpha = 2131230785;

        public static final int abc_scrubber_track_mtrl_alpha = 2131230786;

        public static final int abc_seekbar_thumb_material = 2131230787;

        public static final int abc_seekbar_tick_mark_material = 2131230788;

        public static final int abc_seekbar_track_material = 2131230789;

        public static final int abc_spinner_mtrl_am_alpha = 2131230790;

        public static final int abc_spinner_textfield_background_material = 2131230791;

        public static final int abc_switch_thumb_material = 2131230792;

        public static final int abc_switch_track_mtrl_alpha = 2131230793;

        public static final int abc_tab_indicator_material = 2131230794;

        public static final int abc_tab_indicator_mtrl_alpha = 2131230795;

        public static final int abc_text_cursor_material = 2131230796;

        public static final int abc_text_select_handle_left_mtrl_dark = 2131230797;

        public static final int abc_text_select_handle_left_mtrl_light = 2131230798;

        public static final int abc_text_select_handle_middle_mtrl_dark = 2131230799;

        public static final int abc_text_select_handle_middle_mtrl_light = 2131230800;

        public static final int abc_text_select_handle_right_mtrl_dark = 2131230801;

        public static final int abc_text_select_handle_right_mtrl_light = 2131230802;

        public static final int abc_textfield_activated_mtrl_alpha = 2131230803;

        public static final int abc_textfield_default_mtrl_alpha = 2131230804;

        public static final int abc_textfield_search_activated_mtrl_alpha = 2131230805;

        public static final int abc_textfield_search_default_mtrl_alpha = 2131230806;

        public static final int abc_textfield_search_material = 2131230807;

        /**
         * Last field of the first unbroken run. Its literal makes it a constant variable, so the
         * compiler copies 2131230808 into each class that references it. Changing the literal
         * therefore reaches other classes only after they are recompiled.
         */
        public static final int abc_vector_test = 2131230808;

        /**
         * The numbering jumps here from 2131230808 to 2131230811. No field in this class holds
         * 2131230809 or 2131230810, so a reverse search of these fields for either number finds
         * nothing.
         */
        public static final int avd_hide_password = 2131230811;

        public static final int avd_show_password = 2131230812;

        /**
         * This pair of _off/_on names takes consecutive values, 2131230813 and 2131230814. Code
         * that needs both must name each field; this class offers no mapping from one to the
         * other.
         */
        public static final int back_home_off = 2131230813;

        public static final int back_home_on = 2131230814;

        /**
         * A wider gap opens here, from 2131230814 to 2131230830, which leaves the fifteen numbers
         * 2131230815 through 2131230829 unheld by any field.
         */
        public static final int design_bottom_navigation_item_background = 2131230830;

        public static final int design_fab_background = 2131230831;

        public static final int design_ic_visibility = 2131230832;

        public static final int design_ic_visibility_off = 2131230833;

        public static final int design_password_eye = 2131230834;

        public static final int design_snackbar_background = 2131230835;

        /**
         * Stands alone between two gaps: 2131230835 before it, 2131230918 after it. That leaves 11
         * numbers unheld before it and 70 after it.
         */
        public static final int fastscrollletter_listview_scrollbar_style = 2131230847;

        /**
         * Opens a second unbroken run that ends at mc_sym_call_list_voicemail. The span is
         * 2131230918 to 2131231000, which is 83 values held by 83 fields.
         */
        public static final int mc_action_menu_borderless_background = 2131230918;

        public static final int mc_action_menu_view_background = 2131230919;

        public static final int mc_action_menu_view_background_normal = 2131230920;

        public static final int mc_action_menu_view_background_pressed = 2131230921;

        public static final int mc_badge_view = 2131230922;

        public static final int mc_bg_week_switch_off = 2131230923;

        public static final int mc_bg_week_switch_off_disable = 2131230924;

        public static final int mc_bg_week_switch_on = 2131230925;

        public static final int mc_bg_week_switch_on_disable = 2131230926;

        public static final int mc_btn_corner_disable_pressed = 2131230927;

        public static final int mc_btn_list_default_alpha_normal = 2131230928;

        public static final int mc_btn_list_default_alpha_pressed = 2131230929;

        public static final int mc_btn_list_default_normal = 2131230930;

        public static final int mc_btn_list_default_pressed = 2131230931;

        public static final int mc_button_normal = 2131230932;

        public static final int mc_cir_pro_btn_background = 2131230933;

        public static final int mc_collectingview_red_heart = 2131230934;

        public static final int mc_collectingview_white_heart = 2131230935;

        public static final int mc_common_thumb_praise = 2131230936;

        public static final int mc_common_thumb_unpraise = 2131230937;

        public static final int mc_contact_list_call = 2131230938;

        public static final int mc_contact_list_picture = 2131230939;

        public static final int mc_contact_list_picture_box = 2131230940;

        public static final int mc_contact_list_picture_call_pressed = 2131230941;

        public static final int mc_contact_list_picture_cover = 2131230942;

        public static final int mc_contact_list_picture_default = 2131230943;

        public static final int mc_contact_list_picture_pressed = 2131230944;

        public static final int mc_contact_list_picture_shadow = 2131230945;

        public static final int mc_contact_small_picture = 2131230946;

        public static final int mc_content_toast_bg_error = 2131230947;

        public static final int mc_content_toast_bg_normal = 2131230948;

        public static final int mc_custom_date_picker_dialog_divider = 2131230949;

        public static final int mc_custombutton_corner_pressed_color_background = 2131230950;

        public static final int mc_default_word_point = 2131230951;

        public static final int mc_expandable_preference_rotate_icon = 2131230952;

        public static final int mc_gesture_slider = 2131230953;

        public static final int mc_gradient_layout_circle_shadow = 2131230954;

        public static final int mc_gradient_layout_shadow = 2131230955;

        public static final int mc_header_icon_input_clear = 2131230956;

        public static final int mc_ic_in_call_touch_answer = 2131230957;

        public static final int mc_ic_in_call_touch_decline = 2131230958;

        public static final int mc_ic_letter_search_bg = 2131230959;

        public static final int mc_ic_letter_search_point = 2131230960;

        public static final int mc_ic_password_invisible = 2131230961;

        public static final int mc_ic_password_invisible_dark = 2131230962;

        public static final int mc_ic_password_visible = 2131230963;

        public static final int mc_ic_password_visible_dark = 2131230964;

        public static final int mc_install_progress_bg_normal = 2131230965;

        public static final int mc_list_category_contact_partition_header_background = 2131230966;

        public static final int mc_loading_alert = 2131230967;

        public static final int mc_password_visible_selector = 2131230968;

        public static final int mc_pinned_header_background = 2131230969;

        public static final int mc_praiseview_thumb_praise = 2131230970;

        public static final int mc_praiseview_thumb_unpraise = 2131230971;

        public static final int mc_ratingbar_big_full_light = 2131230972;

        public static final int mc_ratingbar_small_full_light = 2131230973;

        public static final int mc_rect_button_normal = 2131230974;

        public static final int mc_round_button_normal = 2131230975;

        public static final int mc_scrubber_track_shadow_vertical = 2131230976;

        public static final int mc_scrubber_track_vertical = 2131230977;

        public static final int mc_slide_shadow_r = 2131230978;

        public static final int mc_slidingmenu_shadow = 2131230979;

        public static final int mc_spinner_normal_light = 2131230980;

        public static final int mc_spinner_normal_light_pressed = 2131230981;

        public static final int mc_switch_anim_track = 2131230982;

        public static final int mc_switch_anim_track_dark = 2131230983;

        public static final int mc_switch_anim_track_sys_nightmode = 2131230984;

        public static final int mc_switch_track_dark_disable = 2131230985;

        public static final int mc_switch_track_dark_normal = 2131230986;

        public static final int mc_switch_track_disable = 2131230987;

        public static final int mc_switch_track_enable = 2131230988;

        public static final int mc_switch_track_normal = 2131230989;

        public static final int mc_switch_track_sys_nightmode_disable = 2131230990;

        public static final int mc_switch_track_sys_nightmode_normal = 2131230991;

        public static final int mc_sym_call_list_incoming = 2131230992;

        public static final int mc_sym_call_list_missed = 2131230993;

        public static final int mc_sym_call_list_outgoing = 2131230994;

        public static final int mc_sym_call_list_record = 2131230995;

        public static final int mc_sym_call_list_record_fail = 2131230996;

        public static final int mc_sym_call_list_reject = 2131230997;

        public static final int mc_sym_call_list_ringing = 2131230998;

        public static final int mc_sym_call_list_stranger = 2131230999;

        public static final int mc_sym_call_list_voicemail = 2131231000;

        /**
         * The run breaks here, skipping 2131231001.
         */
        public static final int mc_tip_ic_close = 2131231002;

        public static final int mc_toast_bg = 2131231003;

        public static final int mc_toast_complete = 2131231004;

        public static final int mc_toast_frame = 2131231005;

        public static final int mc_viewpager_cover = 2131231006;

        /**
         * After mc_viewpager_cover at 2131231006, the numbering resumes at 2131231040, leaving 33
         * numbers unheld. The mz_ fields from here onward make up most of the class.
         */
        public static final int mz_abc_zoom_background = 2131231040;

        /**
         * This is the first of many _color_blue/_color_firebrick name pairs. Here the blue member
         * has a literal and is a compile-time constant, while its firebrick partner just below is
         * declared blank.
         */
        public static final int mz_action_bar_tab_indicator_color_blue = 2131231041;

        /**
         * Declared without an initializer. The Java rules then require exactly one assignment in a
         * static initializer, and it comes from the block at the end of the class: 2131231042, one
         * above its blue partner's 2131231041, which keeps the ascending order intact. Because the
         * value is not a constant expression at the declaration, this is not a constant variable.
         * It cannot be a switch case label or an annotation element value, and other classes read
         * it at run time instead of inlining it.
         */
        public static final int mz_action_bar_tab_indicator_color_firebrick;

        public static final int mz_actionbar_progress_horizontal = 2131231045;

        public static final int mz_actionbar_progress_horizontal_color_blue = 2131231046;

        /**
         * Although this name ends in _firebrick, it carries the literal 2131231047 and is an
         * ordinary compile-time constant. So the suffix alone does not decide whether a field is
         * blank; only the twenty-three assigned in the static block are.
         */
        public static final int mz_actionbar_progress_horizontal_color_firebrick = 2131231047;

        public static final int mz_activated_background = 2131231048;

        public static final int mz_alert_dialog_button_bg_radius = 2131231049;

        public static final int mz_alert_dialog_button_bg_radius_blue = 2131231050;

        public static final int mz_alert_dialog_button_bg_radius_red = 2131231051;

        public static final int mz_alert_dialog_button_bg_rectange = 2131231052;

        public static final int mz_alert_dialog_listview_item_bg_radius = 2131231053;

        public static final int mz_alertdialog_buttonbar_background = 2131231054;

        public static final int mz_anim_seekbar_hover_spot = 2131231055;

        public static final int mz_arrow_next_right = 2131231056;

        public static final int mz_arrow_next_right_disable = 2131231057;

        public static final int mz_arrow_next_right_normal = 2131231058;

        public static final int mz_arrow_next_right_normal_light = 2131231059;

        public static final int mz_arrow_next_right_warning = 2131231060;

        public static final int mz_background_dark = 2131231061;

        public static final int mz_background_light = 2131231062;

        /**
         * Skips 2131231063 and 2131231064, jumping from mz_background_light at 2131231062.
         */
        public static final int mz_btn_background_transition_light = 2131231065;

        public static final int mz_btn_big_star = 2131231066;

        public static final int mz_btn_big_star_on = 2131231067;

        public static final int mz_btn_big_star_secondary = 2131231068;

        public static final int mz_btn_borderless_background = 2131231069;

        public static final int mz_btn_check_button_circle_off_disable = 2131231070;

        public static final int mz_btn_check_button_circle_off_normal = 2131231071;

        public static final int mz_btn_check_button_off_disable_arrow = 2131231072;

        public static final int mz_btn_check_button_off_disable_arrow_circle = 2131231073;

        public static final int mz_btn_check_button_off_disable_arrow_dark = 2131231074;

        public static final int mz_btn_check_button_off_normal_arrow = 2131231075;

        public static final int mz_btn_check_button_off_normal_arrow_circle = 2131231076;

        public static final int mz_btn_check_button_off_normal_arrow_dark = 2131231077;

        public static final int mz_btn_check_button_square_off = 2131231078;

        public static final int mz_btn_check_button_square_off_dark = 2131231079;

        public static final int mz_btn_check_button_square_off_disable = 2131231080;

        public static final int mz_btn_check_button_square_off_disable_dark = 2131231081;

        public static final int mz_btn_check_button_square_on_color_blue = 2131231082;

        /**
         * Both members of this pair have literals, 2131231082 for blue and 2131231083 for
         * firebrick. Unlike the blank pairs, either one can appear wherever the language demands a
         * constant expression.
         */
        public static final int mz_btn_check_button_square_on_color_firebrick = 2131231083;

        public static final int mz_btn_check_button_square_on_disable_color_blue = 2131231084;

        public static final int mz_btn_check_button_square_on_disable_color_firebrick = 2131231085;

        public static final int mz_btn_check_buttonless_multiple_arrow_circle_color_blue = 2131231086;

        public static final int mz_btn_check_buttonless_multiple_arrow_circle_color_firebrick = 2131231087;

        public static final int mz_btn_check_buttonless_multiple_arrow_color_blue = 2131231088;

        public static final int mz_btn_check_buttonless_multiple_arrow_color_blue_dark = 2131231089;

        public static final int mz_btn_check_buttonless_multiple_arrow_color_firebrick = 2131231090;

        public static final int mz_btn_check_buttonless_multiple_arrow_color_firebrick_dark = 2131231091;

        public static final int mz_btn_check_buttonless_multiple_color_blue = 2131231092;

        public static final int mz_btn_check_buttonless_multiple_color_firebrick = 2131231093;

        public static final int mz_btn_check_buttonless_off_single = 2131231094;

        public static final int mz_btn_check_buttonless_on_disable_color_blue = 2131231095;

        /**
         * Blank final, assigned 2131231096 in the static block. That sits between
         * mz_btn_check_buttonless_on_disable_color_blue at 2131231095 and the next line's
         * 2131231097.
         */
        public static final int mz_btn_check_buttonless_on_disable_color_firebrick;

        public static final int mz_btn_check_buttonless_on_normal_color_blue = 2131231097;

        /**
         * Blank final, set to 2131231098 in the static block. The values alternate across these
         * four lines: disable blue 2131231095, disable firebrick 2131231096, normal blue
         * 2131231097, normal firebrick 2131231098. Reordering the declarations changes no value,
         * since each number is fixed where it is written or assigned.
         */
        public static final int mz_btn_check_buttonless_on_normal_color_firebrick;

        public static final int mz_btn_check_multiple_color_blue = 2131231099;

        public static final int mz_btn_check_multiple_color_firebrick = 2131231100;

        public static final int mz_btn_check_single_color_blue = 2131231101;

        public static final int mz_btn_check_single_color_firebrick = 2131231102;

        public static final int mz_btn_copy_divider = 2131231103;

        public static final int mz_btn_copy_left = 2131231104;

        public static final int mz_btn_copy_left_normal = 2131231105;

        public static final int mz_btn_copy_left_pressed = 2131231106;

        public static final int mz_btn_copy_middle = 2131231107;

        public static final int mz_btn_copy_middle_normal = 2131231108;

        public static final int mz_btn_copy_middle_pressed = 2131231109;

        public static final int mz_btn_copy_next_page = 2131231110;

        public static final int mz_btn_copy_prev_page = 2131231111;

        public static final int mz_btn_copy_right = 2131231112;

        public static final int mz_btn_copy_right_normal = 2131231113;

        public static final int mz_btn_copy_right_pressed = 2131231114;

        public static final int mz_btn_corner_default_color_blue = 2131231115;

        public static final int mz_btn_corner_default_color_firebrick = 2131231116;

        public static final int mz_btn_corner_default_stroke_color_blue = 2131231117;

        public static final int mz_btn_corner_default_stroke_color_firebrick = 2131231118;

        public static final int mz_btn_corner_disable = 2131231119;

        public static final int mz_btn_corner_disable_stroke = 2131231120;

        public static final int mz_btn_corner_light_bg = 2131231121;

        public static final int mz_btn_corner_light_normal_color = 2131231122;

        public static final int mz_btn_corner_light_pressed_color = 2131231123;

        public static final int mz_btn_corner_normal_color = 2131231124;

        public static final int mz_btn_corner_normal_color_blue = 2131231125;

        public static final int mz_btn_corner_normal_color_firebrick = 2131231126;

        public static final int mz_btn_corner_normal_stroke_color_blue = 2131231127;

        public static final int mz_btn_corner_normal_stroke_color_firebrick = 2131231128;

        public static final int mz_btn_corner_pressed_color = 2131231129;

        public static final int mz_btn_corner_pressed_color_blue = 2131231130;

        public static final int mz_btn_corner_pressed_color_firebrick = 2131231131;

        public static final int mz_btn_corner_pressed_stroke_color_blue = 2131231132;

        public static final int mz_btn_corner_pressed_stroke_color_firebrick = 2131231133;

        public static final int mz_btn_list_add = 2131231134;

        public static final int mz_btn_list_add_normal = 2131231135;

        public static final int mz_btn_list_add_pressed = 2131231136;

        public static final int mz_btn_list_attachment_delete = 2131231137;

        public static final int mz_btn_list_attachment_delete_normal = 2131231138;

        public static final int mz_btn_list_attachment_delete_pressed = 2131231139;

        public static final int mz_btn_list_default = 2131231140;

        public static final int mz_btn_list_default_disabled = 2131231141;

        public static final int mz_btn_list_default_normal = 2131231142;

        public static final int mz_btn_list_default_pressed = 2131231143;

        public static final int mz_btn_play_dark = 2131231144;

        public static final int mz_btn_play_light = 2131231145;

        public static final int mz_btn_small_star = 2131231146;

        public static final int mz_btn_small_star_on = 2131231147;

        public static final int mz_btn_small_star_secondary = 2131231148;

        public static final int mz_btn_textfield_delete = 2131231149;

        public static final int mz_btn_textfield_delete_dark = 2131231150;

        public static final int mz_btn_textfield_delete_normal = 2131231151;

        public static final int mz_btn_textfield_delete_normal_dark = 2131231152;

        public static final int mz_btn_textfield_delete_pressed = 2131231153;

        public static final int mz_button_bar_style_divider = 2131231154;

        public static final int mz_card_bg_light = 2131231155;

        public static final int mz_card_bg_light_activated = 2131231156;

        public static final int mz_card_bg_light_normal = 2131231157;

        public static final int mz_card_bg_light_pressed = 2131231158;

        public static final int mz_card_bottom_shade_light = 2131231159;

        public static final int mz_card_full_shade_light = 2131231160;

        public static final int mz_card_list_divider_light = 2131231161;

        public static final int mz_card_list_divider_shade_light = 2131231162;

        public static final int mz_card_middle_shade_light = 2131231163;

        /**
         * Skips 2131231164, coming after mz_card_middle_shade_light at 2131231163.
         */
        public static final int mz_card_new_bg_light_activated = 2131231165;

        public static final int mz_card_new_bg_light_pressed = 2131231166;

        public static final int mz_card_new_list_divider = 2131231167;

        public static final int mz_card_new_list_selector_background = 2131231168;

        public static final int mz_card_new_list_selector_background_transition = 2131231169;

        public static final int mz_card_top_shade_light = 2131231170;

        public static final int mz_checkbox_counter_color_blue = 2131231171;

        /**
         * Blank final, assigned 2131231172 in the static block, directly after its blue partner's
         * 2131231171.
         */
        public static final int mz_checkbox_counter_color_firebrick;

        public static final int mz_checkbox_counter_disable_color_blue = 2131231173;

        public static final int mz_checkbox_counter_disable_color_firebrick = 2131231174;

        public static final int mz_checkbox_counter_pressed_color_blue = 2131231175;

        /**
         * Blank final, assigned 2131231176 in the static block. The next declared field,
         * mz_complete_toast_bg, jumps to 2131231187, so 2131231177 through 2131231186 are held by
         * no field.
         */
        public static final int mz_checkbox_counter_pressed_color_firebrick;

        public static final int mz_complete_toast_bg = 2131231187;

        public static final int mz_contact_list_picture_box = 2131231191;

        public static final int mz_contact_list_picture_pressed = 2131231192;

        public static final int mz_content_btn_close_normal = 2131231194;

        public static final int mz_content_btn_spend_normal = 2131231195;

        public static final int mz_content_toast_aciton_text_bg = 2131231196;

        public static final int mz_content_toast_bg_normal_dark = 2131231197;

        public static final int mz_content_toast_bg_normal_light = 2131231198;

        public static final int mz_dialog_alert_anim_enter = 2131231199;

        public static final int mz_dialog_alert_anim_exit = 2131231200;

        public static final int mz_dialog_background_material = 2131231201;

        public static final int mz_dialog_background_material_bottom = 2131231202;

        public static final int mz_dialog_background_material_dark = 2131231203;

        public static final int mz_dialog_background_material_top = 2131231204;

        public static final int mz_dialog_background_show_at_bottom = 2131231205;

        public static final int mz_dialog_background_transparent = 2131231206;

        public static final int mz_dialog_button_panel_background_corner = 2131231207;

        public static final int mz_drawer_shadow_light = 2131231215;

        public static final int mz_edit_text_background_color_blue = 2131231216;

        public static final int mz_edit_text_background_color_firebrick = 2131231217;

        public static final int mz_edit_text_background_dialog_blue = 2131231218;

        public static final int mz_edit_text_background_dialog_firebrick = 2131231219;

        /**
         * Follows mz_edit_text_background_dialog_firebrick at 2131231219, so 2131231220 is unheld.
         */
        public static final int mz_edittext_new_normal = 2131231221;

        public static final int mz_edittext_new_selected_blue = 2131231222;

        /**
         * The name lacks the _color_ part that the other pairs carry, yet it is handled the same
         * way. It is blank and gets 2131231223 in the static block, one above
         * mz_edittext_new_selected_blue.
         */
        public static final int mz_edittext_new_selected_firebrick;

        public static final int mz_enhance_seekbar_ic_decrease = 2131231224;

        public static final int mz_enhance_seekbar_ic_decrease_disable = 2131231225;

        public static final int mz_enhance_seekbar_ic_decrease_normal = 2131231226;

        public static final int mz_enhance_seekbar_ic_increase = 2131231227;

        public static final int mz_enhance_seekbar_ic_increase_disable = 2131231228;

        public static final int mz_enhance_seekbar_ic_increase_normal = 2131231229;

        public static final int mz_fastscroll_thumb = 2131231231;

        public static final int mz_fastscroll_thumb_default = 2131231232;

        public static final int mz_fastscroll_thumb_pressed = 2131231233;

        public static final int mz_fastscroll_track_default = 2131231234;

        public static final int mz_fastscroller_color_blue = 2131231235;

        /**
         * Blank final, set to 2131231236 in the static block. It is followed by
         * mz_fastscroller_letter at 2131231237, so the ascending order runs unbroken through this
         * trio.
         */
        public static final int mz_fastscroller_color_firebrick;

        public static final int mz_fastscroller_letter = 2131231237;

        public static final int mz_guide_left_color_blue = 2131231239;

        /**
         * Blank final, assigned 2131231240. The four mz_guide_ pairs that begin here each put blue
         * on an odd value and firebrick one above it. The values run 2131231239 through 2131231246
         * with no gap.
         */
        public static final int mz_guide_left_color_firebrick;

        public static final int mz_guide_middle_down_color_blue = 2131231241;

        /**
         * Blank final, assigned 2131231242 in the static block.
         */
        public static final int mz_guide_middle_down_color_firebrick;

        public static final int mz_guide_middle_up_color_blue = 2131231243;

        /**
         * Blank final, assigned 2131231244 in the static block.
         */
        public static final int mz_guide_middle_up_color_firebrick;

        public static final int mz_guide_right_color_blue = 2131231245;

        /**
         * Blank final, assigned 2131231246 in the static block. This closes the guide run before
         * mz_ic_ab_back_dark at 2131231247.
         */
        public static final int mz_guide_right_color_firebrick;

        public static final int mz_ic_ab_back_dark = 2131231247;

        public static final int mz_ic_ab_back_indicator_close = 2131231248;

        public static final int mz_ic_ab_back_indicator_normal = 2131231249;

        public static final int mz_ic_ab_back_indicator_pressed = 2131231250;

        public static final int mz_ic_ab_back_light = 2131231251;

        public static final int mz_ic_ab_back_menu_dark = 2131231252;

        public static final int mz_ic_ab_back_menu_light = 2131231253;

        public static final int mz_ic_ab_back_top = 2131231254;

        public static final int mz_ic_ab_back_transparent = 2131231255;

        public static final int mz_ic_actionbar_highlight = 2131231256;

        public static final int mz_ic_content_toast_warning = 2131231258;

        /**
         * Jumps from 2131231258 to 2131231275, leaving sixteen numbers unheld.
         */
        public static final int mz_ic_list_more = 2131231275;

        public static final int mz_ic_list_more_borderless = 2131231276;

        public static final int mz_ic_list_more_borderless_normal = 2131231277;

        public static final int mz_ic_list_more_borderless_pressed = 2131231278;

        public static final int mz_ic_list_more_down = 2131231279;

        public static final int mz_ic_list_more_normal = 2131231280;

        public static final int mz_ic_list_preference_disable = 2131231292;

        public static final int mz_ic_list_preference_normal = 2131231293;

        public static final int mz_ic_list_preference_pressed = 2131231294;

        public static final int mz_ic_popup_caution = 2131231307;

        public static final int mz_ic_sb_more = 2131231315;

        public static final int mz_ic_sb_more_light = 2131231316;

        public static final int mz_ic_sb_more_normal = 2131231318;

        public static final int mz_ic_tab_pressed = 2131231320;

        public static final int mz_input_select_handle_color_blue = 2131231321;

        public static final int mz_input_select_handle_color_default = 2131231322;

        /**
         * Blank final, assigned 2131231323. This triple has blue at 2131231321, default at
         * 2131231322 and firebrick last, so the firebrick value is two above blue here rather than
         * one.
         */
        public static final int mz_input_select_handle_color_firebrick;

        public static final int mz_item_background = 2131231324;

        public static final int mz_item_background_borderless = 2131231325;

        public static final int mz_item_background_borderless_dark = 2131231326;

        public static final int mz_item_background_dark = 2131231327;

        public static final int mz_item_image_background = 2131231328;

        public static final int mz_list_activated = 2131231329;

        public static final int mz_list_backtop = 2131231330;

        public static final int mz_list_backtop_bg = 2131231331;

        public static final int mz_list_backtop_default_bg = 2131231332;

        public static final int mz_list_category_1_right_triangle = 2131231333;

        /**
         * Skips 2131231334 and 2131231335, jumping from mz_list_category_1_right_triangle at
         * 2131231333.
         */
        public static final int mz_list_divider_dark = 2131231336;

        public static final int mz_list_divider_light = 2131231337;

        public static final int mz_list_group_divider_light = 2131231338;

        public static final int mz_list_header_title_indicator = 2131231339;

        public static final int mz_list_history_background = 2131231340;

        public static final int mz_list_item_bg_light = 2131231342;

        public static final int mz_list_item_bg_light_activated = 2131231343;

        public static final int mz_list_new_item_bg_light_activated = 2131231344;

        public static final int mz_list_selector_background = 2131231345;

        public static final int mz_list_selector_background_dark = 2131231346;

        public static final int mz_list_selector_background_delete = 2131231347;

        public static final int mz_list_selector_background_filter = 2131231348;

        public static final int mz_list_selector_background_long_pressed = 2131231349;

        public static final int mz_list_selector_background_pressed = 2131231350;

        public static final int mz_list_selector_background_transition = 2131231351;

        public static final int mz_list_selector_disabled_holo_light = 2131231352;

        public static final int mz_lite_popup_title_bar_bg = 2131231353;

        public static final int mz_loading_textview_icon_next_arrow = 2131231354;

        public static final int mz_loading_textview_icon_refresh = 2131231355;

        public static final int mz_menuitem_background = 2131231356;

        public static final int mz_nested_scroll_action_bar_bg = 2131231357;

        public static final int mz_new_list_line = 2131231358;

        public static final int mz_permission_calendar = 2131231360;

        public static final int mz_permission_calllog = 2131231361;

        public static final int mz_permission_camera = 2131231362;

        public static final int mz_permission_check_multiple = 2131231363;

        public static final int mz_permission_check_off = 2131231364;

        public static final int mz_permission_check_on = 2131231365;

        public static final int mz_permission_contacts = 2131231366;

        public static final int mz_permission_location = 2131231367;

        public static final int mz_permission_microphone = 2131231368;

        public static final int mz_permission_net = 2131231369;

        public static final int mz_permission_other = 2131231370;

        public static final int mz_permission_phone = 2131231371;

        public static final int mz_permission_sensors = 2131231372;

        public static final int mz_permission_sms = 2131231373;

        public static final int mz_permission_storage = 2131231374;

        public static final int mz_picker_box_selected = 2131231375;

        /**
         * Jumps from mz_picker_box_selected at 2131231375 to 2131231391, leaving fifteen numbers
         * unheld.
         */
        public static final int mz_popup_bg_light = 2131231391;

        public static final int mz_popup_divider_line = 2131231392;

        public static final int mz_popup_item_selector_all = 2131231394;

        public static final int mz_popup_item_selector_bottom = 2131231395;

        public static final int mz_popup_item_selector_center = 2131231396;

        public static final int mz_popup_item_selector_top = 2131231397;

        public static final int mz_popup_list_divider = 2131231398;

        public static final int mz_popup_list_divider_dark = 2131231399;

        public static final int mz_progress_bg = 2131231402;

        public static final int mz_progress_bg_notification = 2131231403;

        public static final int mz_progress_error = 2131231404;

        public static final int mz_progress_error_notification = 2131231405;

        public static final int mz_progress_horizontal_color_blue = 2131231406;

        public static final int mz_progress_horizontal_color_firebrick = 2131231407;

        public static final int mz_progress_horizontal_error = 2131231408;

        public static final int mz_progress_horizontal_error_notification = 2131231409;

        public static final int mz_progress_horizontal_notification = 2131231410;

        public static final int mz_progress_horizontal_stop = 2131231411;

        public static final int mz_progress_horizontal_stop_notification = 2131231412;

        public static final int mz_progress_large = 2131231414;

        public static final int mz_progress_medium = 2131231415;

        public static final int mz_progress_primary_color_blue = 2131231416;

        /**
         * Blank final, assigned 2131231417, between its blue partner's 2131231416 and
         * mz_progress_primary_notification's 2131231418.
         */
        public static final int mz_progress_primary_color_firebrick;

        public static final int mz_progress_primary_notification = 2131231418;

        public static final int mz_progress_small = 2131231419;

        public static final int mz_progress_stop = 2131231420;

        public static final int mz_progress_stop_notification = 2131231421;

        public static final int mz_progressloading_success_color_blue = 2131231437;

        /**
         * Blank final, assigned 2131231438. The next field, mz_scrollbar_handle_horizontal, is at
         * 2131231448, so nine numbers are unheld after it.
         */
        public static final int mz_progressloading_success_color_firebrick;

        public static final int mz_scrollbar_handle_horizontal = 2131231448;

        public static final int mz_scrollbar_handle_vertical = 2131231449;

        public static final int mz_scrubber_control_aura_bg_color_blue = 2131231450;

        public static final int mz_scrubber_control_disable = 2131231451;

        public static final int mz_scrubber_control_disable_color_blue = 2131231452;

        public static final int mz_scrubber_control_disable_dark = 2131231453;

        public static final int mz_scrubber_control_normal = 2131231454;

        public static final int mz_scrubber_control_normal_color_blue = 2131231455;

        public static final int mz_scrubber_control_pressed = 2131231456;

        public static final int mz_scrubber_control_selector_dark = 2131231457;

        public static final int mz_scrubber_control_selector_white = 2131231458;

        public static final int mz_scrubber_control_white_disable = 2131231459;

        public static final int mz_scrubber_control_white_normal = 2131231460;

        public static final int mz_scrubber_control_white_pressed = 2131231461;

        public static final int mz_scrubber_primary_disable = 2131231462;

        public static final int mz_scrubber_primary_disable_color_blue = 2131231463;

        public static final int mz_scrubber_primary_disable_dark = 2131231464;

        public static final int mz_scrubber_primary_normal = 2131231465;

        public static final int mz_scrubber_primary_normal_color_blue = 2131231466;

        public static final int mz_scrubber_primary_vertical_color_blue = 2131231467;

        public static final int mz_scrubber_primary_vertical_color_firebrick = 2131231468;

        public static final int mz_scrubber_primary_vertical_disable_color_blue = 2131231469;

        /**
         * Blank final, assigned 2131231470, one above the vertical disable blue value 2131231469.
         */
        public static final int mz_scrubber_primary_vertical_disable_color_firebrick;

        public static final int mz_scrubber_primary_vertical_normal_color_blue = 2131231471;

        /**
         * Blank final, assigned 2131231472. The next literal is 2131231474, so 2131231473 is held
         * by no field.
         */
        public static final int mz_scrubber_primary_vertical_normal_color_firebrick;

        public static final int mz_scrubber_primary_white_disable = 2131231474;

        public static final int mz_scrubber_primary_white_normal = 2131231475;

        public static final int mz_scrubber_progress_vertical_light_color_blue = 2131231477;

        public static final int mz_scrubber_progress_vertical_light_color_firebrick = 2131231478;

        public static final int mz_scrubber_track = 2131231479;

        public static final int mz_scrubber_track_disable = 2131231480;

        public static final int mz_scrubber_track_normal = 2131231481;

        public static final int mz_search_edittext_handle_left_color_blue = 2131231483;

        /**
         * Blank final, assigned 2131231484, between the left handle blue at 2131231483 and the
         * right handle blue at 2131231485.
         */
        public static final int mz_search_edittext_handle_left_color_firebrick;

        public static final int mz_search_edittext_handle_right_color_blue = 2131231485;

        /**
         * Blank final, assigned 2131231486, directly before mz_search_list_cancel_icon at
         * 2131231487.
         */
        public static final int mz_search_edittext_handle_right_color_firebrick;

        public static final int mz_search_list_cancel_icon = 2131231487;

        public static final int mz_search_list_search_icon = 2131231488;

        public static final int mz_search_text_cursor_white = 2131231489;

        public static final int mz_search_view_edittext_bg_normal = 2131231490;

        public static final int mz_search_view_edittext_bg_press = 2131231491;

        public static final int mz_seekbar_background = 2131231493;

        public static final int mz_seekbar_progress = 2131231494;

        public static final int mz_seekbar_progress_spot_drawable = 2131231495;

        public static final int mz_seekbar_rectangle_progress = 2131231496;

        public static final int mz_seekbar_thumb = 2131231497;

        public static final int mz_seekbar_thumb_aura_bg = 2131231498;

        public static final int mz_seekbar_thumb_color_blue = 2131231499;

        public static final int mz_seekbar_thumb_color_firebrick = 2131231500;

        public static final int mz_selection_button_background_color_blue = 2131231501;

        public static final int mz_selection_button_background_color_firebrick = 2131231502;

        public static final int mz_sidebar_pic_user = 2131231509;

        public static final int mz_slider_btn_hover_color_blue = 2131231511;

        /**
         * Blank final, assigned 2131231512, one above its blue partner's 2131231511.
         */
        public static final int mz_slider_btn_hover_color_firebrick;

        public static final int mz_slidingmenu_item_activated_bg = 2131231513;

        public static final int mz_smartbar_background = 2131231514;

        public static final int mz_smartbar_background_dark = 2131231515;

        /**
         * Jumps from mz_smartbar_background_dark at 2131231515 to 2131231544, leaving twenty-eight
         * numbers unheld.
         */
        public static final int mz_spinner_background_light = 2131231544;

        public static final int mz_spinner_large = 2131231545;

        public static final int mz_spinner_medium = 2131231546;

        public static final int mz_spinner_normal_light = 2131231547;

        public static final int mz_spinner_pressed_light = 2131231548;

        public static final int mz_spinner_small = 2131231549;

        /**
         * Another jump, from mz_spinner_small at 2131231549 to 2131231623, leaving seventy-three
         * numbers unheld.
         */
        public static final int mz_step_seekbar_thumb = 2131231623;

        public static final int mz_tab_ic_back_dark = 2131231625;

        public static final int mz_tab_ic_back_light = 2131231626;

        public static final int mz_tab_indicator = 2131231630;

        public static final int mz_tab_selected = 2131231631;

        public static final int mz_tab_selected_color_blue = 2131231632;

        /**
         * Blank final, assigned 2131231633, directly before mz_text_cursor_dark at 2131231634.
         */
        public static final int mz_tab_selected_color_firebrick;

        public static final int mz_text_cursor_dark = 2131231634;

        public static final int mz_text_cursor_light_color_blue = 2131231636;

        /**
         * Blank final, assigned 2131231637, above its blue partner at 2131231636. The value
         * 2131231635, between mz_text_cursor_dark and that blue field, is unheld.
         */
        public static final int mz_text_cursor_light_color_firebrick;

        public static final int mz_text_select_handle_left = 2131231641;

        public static final int mz_text_select_handle_left_color_blue = 2131231642;

        /**
         * Blank final, assigned 2131231643, one above the left handle blue value 2131231642.
         */
        public static final int mz_text_select_handle_left_color_firebrick;

        public static final int mz_text_select_handle_right = 2131231644;

        public static final int mz_text_select_handle_right_color_blue = 2131231645;

        /**
         * Blank final, assigned 2131231646, one above the right handle blue value 2131231645. This
         * is the last blank field in declaration order.
         */
        public static final int mz_text_select_handle_right_color_firebrick;

        public static final int mz_textfield_default = 2131231647;

        public static final int mz_textfield_default_color_blue = 2131231648;

        public static final int mz_textfield_default_color_firebrick = 2131231649;

        public static final int mz_textfield_nocursor = 2131231650;

        public static final int mz_titlebar_background_bottom_color_blue = 2131231651;

        public static final int mz_titlebar_background_bottom_color_firebrick = 2131231652;

        public static final int mz_titlebar_background_bottom_dark = 2131231653;

        public static final int mz_titlebar_background_bottom_divide_color_blue = 2131231654;

        public static final int mz_titlebar_background_bottom_divide_color_firebrick = 2131231655;

        public static final int mz_titlebar_background_bottom_divide_dark = 2131231656;

        public static final int mz_titlebar_background_bottom_divide_white = 2131231658;

        public static final int mz_titlebar_background_bottom_white = 2131231660;

        public static final int mz_titlebar_ic_back_dark = 2131231671;

        public static final int mz_titlebar_ic_back_dark_normal = 2131231672;

        public static final int mz_titlebar_ic_back_light = 2131231673;

        /**
         * Jumps from mz_titlebar_ic_back_light at 2131231673 to 2131231786, which leaves 112
         * numbers unheld, the widest gap in the class.
         */
        public static final int mz_titlebar_ic_more_dark = 2131231786;

        public static final int mz_titlebar_ic_more_dark_normal = 2131231787;

        public static final int mz_titlebar_ic_more_light = 2131231788;

        /**
         * Jumps from 2131231788 to 2131231875, and the next field jumps again to 2131231908.
         */
        public static final int mz_titlebar_ic_tab_unfold_dark = 2131231875;

        public static final int mz_titlebar_search_layout_ic_delete_dark = 2131231908;

        public static final int mz_titlebar_search_layout_ic_delete_dark_normal = 2131231909;

        public static final int mz_titlebar_search_layout_ic_delete_light = 2131231910;

        public static final int mz_titlebar_search_layout_ic_delete_light_normal = 2131231911;

        public static final int mz_titlebar_search_layout_ic_search_dark = 2131231912;

        public static final int mz_titlebar_search_layout_ic_search_dark_normal = 2131231913;

        public static final int mz_titlebar_search_layout_ic_search_light = 2131231914;

        public static final int mz_titlebar_search_layout_ic_search_light_normal = 2131231915;

        public static final int mz_titlebar_search_layout_ic_voice_dark = 2131231916;

        public static final int mz_titlebar_search_layout_ic_voice_dark_normal = 2131231917;

        public static final int mz_titlebar_search_layout_ic_voice_light = 2131231918;

        public static final int mz_titlebar_search_layout_ic_voice_light_normal = 2131231919;

        public static final int mz_titlebar_search_view_edittext_bg = 2131231920;

        public static final int mz_topbar_dropdown_ic_arrow = 2131231923;

        public static final int mz_vec_btn_checked_false_normal_color_blue = 2131231925;

        public static final int mz_vec_btn_checked_false_normal_color_firebrick = 2131231926;

        public static final int mz_vec_btn_checked_false_to_true_color_blue = 2131231927;

        public static final int mz_vec_btn_checked_false_to_true_color_firebrick = 2131231928;

        public static final int mz_vec_btn_checked_true_normal_color_blue = 2131231929;

        public static final int mz_vec_btn_checked_true_normal_color_firebrick = 2131231930;

        public static final int mz_vec_btn_checked_true_normal_disabled_color_blue = 2131231931;

        public static final int mz_vec_btn_checked_true_normal_disabled_color_firebrick = 2131231932;

        public static final int mz_vec_btn_checked_true_to_false_color_blue = 2131231933;

        public static final int mz_vec_btn_checked_true_to_false_color_firebrick = 2131231934;

        public static final int mz_white_action_bar_background = 2131231935;

        public static final int navigation_empty_icon = 2131231937;

        public static final int notification_action_background = 2131231939;

        public static final int notification_bg = 2131231940;

        public static final int notification_bg_low = 2131231941;

        public static final int notification_bg_low_normal = 2131231942;

        public static final int notification_bg_low_pressed = 2131231943;

        public static final int notification_bg_normal = 2131231944;

        public static final int notification_bg_normal_pressed = 2131231945;

        public static final int notification_icon_background = 2131231946;

        public static final int notification_template_icon_bg = 2131231947;

        public static final int notification_template_icon_low_bg = 2131231948;

        public static final int notification_tile_bg = 2131231949;

        public static final int notify_panel_notification_icon_bg = 2131231950;

        /**
         * Jumps from notify_panel_notification_icon_bg at 2131231950 to 2131231970, leaving
         * nineteen numbers unheld.
         */
        public static final int reflesh_off = 2131231970;

        public static final int reflesh_on = 2131231971;

        public static final int tooltip_frame_dark = 2131232018;

        /**
         * Largest value in the class, 2131232019. Like every field with a literal, it is fixed at
         * compile time and copied into the classes that reference it.
         */
        public static final int tooltip_frame_light = 2131232019;

        static {
            // Static initializer for the twenty-three blank finals declared above. It runs once,
            // when DrawableIds is initialized, and any first read of these fields triggers that
            // initialization. None of the assignments reads another field, so their order inside
            // the block has no effect. Each blank field must be assigned exactly once: deleting an
            // assignment, or assigning a field twice, stops compilation. Changing one of these
            // numbers takes effect in other classes without recompiling them, because they read
            // the field at run time.
            mz_action_bar_tab_indicator_color_firebrick = 2131231042;
            mz_btn_check_buttonless_on_disable_color_firebrick = 2131231096;
            mz_btn_check_buttonless_on_normal_color_firebrick = 2131231098;
            mz_checkbox_counter_color_firebrick = 2131231172;
            // 2131231176 keeps this field above mz_checkbox_counter_pressed_color_blue at
            // 2131231175 and below mz_complete_toast_bg at 2131231187.
            mz_checkbox_counter_pressed_color_firebrick = 2131231176;
            mz_edittext_new_selected_firebrick = 2131231223;
            mz_fastscroller_color_firebrick = 2131231236;
            mz_guide_left_color_firebrick = 2131231240;
            mz_guide_middle_down_color_firebrick = 2131231242;
            mz_guide_middle_up_color_firebrick = 2131231244;
            mz_guide_right_color_firebrick = 2131231246;
            // 2131231323 places this field after mz_input_select_handle_color_default at
            // 2131231322, not directly after the blue value.
            mz_input_select_handle_color_firebrick = 2131231323;
            mz_progress_primary_color_firebrick = 2131231417;
            mz_progressloading_success_color_firebrick = 2131231438;
            mz_scrubber_primary_vertical_disable_color_firebrick = 2131231470;
            // 2131231472 falls between the 2131231471 of the vertical normal blue field and the
            // 2131231474 of mz_scrubber_primary_white_disable.
            mz_scrubber_primary_vertical_normal_color_firebrick = 2131231472;
            mz_search_edittext_handle_left_color_firebrick = 2131231484;
            mz_search_edittext_handle_right_color_firebrick = 2131231486;
            mz_slider_btn_hover_color_firebrick = 2131231512;
            mz_tab_selected_color_firebrick = 2131231633;
            mz_text_cursor_light_color_firebrick = 2131231637;
            mz_text_select_handle_left_color_firebrick = 2131231643;
            // Last assignment of the block. 2131231646 sits just below mz_textfield_default at
            // 2131231647, so every blank field keeps the ascending order of the declarations.
            mz_text_select_handle_right_color_firebrick = 2131231646;
        }
    }
}
