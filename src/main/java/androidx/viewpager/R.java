package androidx.viewpager;

public final class R {

    private R() {

    }

    public static final class attr {

        private attr() {

        }

        public static int alpha = 2130968626;

        public static int font = 2130968881;

        public static int fontProviderAuthority = 2130968883;

        public static int fontProviderCerts = 2130968884;

        public static int fontProviderFetchStrategy = 2130968886;

        public static int fontProviderFetchTimeout = 2130968887;

        public static int fontProviderPackage = 2130968888;

        public static int fontProviderQuery = 2130968889;

        public static int fontStyle = 2130968891;

        public static int fontVariationSettings = 2130968892;

        public static int fontWeight = 2130968893;

        public static int ttcIndex = 2130969284;

    }

    public static final class color {

        private color() {

        }

        public static int notification_action_color_filter = 2131099775;

        public static int notification_icon_bg_color = 2131099776;

        public static int ripple_material_light = 2131099791;

        public static int secondary_text_default_material_light = 2131099793;

    }

    public static final class dimen {

        private dimen() {

        }

        public static int compat_button_inset_horizontal_material = 2131165303;

        public static int compat_button_inset_vertical_material = 2131165304;

        public static int compat_button_padding_horizontal_material = 2131165305;

        public static int compat_button_padding_vertical_material = 2131165306;

        public static int compat_control_corner_material = 2131165307;

        public static int compat_notification_large_icon_max_height = 2131165308;

        public static int compat_notification_large_icon_max_width = 2131165309;

        public static int notification_action_icon_size = 2131165344;

        public static int notification_action_text_size = 2131165345;

        public static int notification_big_circle_margin = 2131165346;

        public static int notification_content_margin_start = 2131165347;

        public static int notification_large_icon_height = 2131165348;

        public static int notification_large_icon_width = 2131165349;

        public static int notification_main_column_padding_top = 2131165350;

        public static int notification_media_narrow_margin = 2131165351;

        public static int notification_right_icon_size = 2131165352;

        public static int notification_right_side_padding_top = 2131165353;

        public static int notification_small_icon_background_padding = 2131165354;

        public static int notification_small_icon_size_as_large = 2131165355;

        public static int notification_subtext_size = 2131165356;

        public static int notification_top_pad = 2131165357;

        public static int notification_top_pad_large_text = 2131165358;

    }

    public static final class drawable {

        private drawable() {

        }

        public static int notification_action_background = 2131231141;

        public static int notification_bg = 2131231142;

        public static int notification_bg_low = 2131231143;

        public static int notification_bg_low_normal = 2131231144;

        public static int notification_bg_low_pressed = 2131231145;

        public static int notification_bg_normal = 2131231146;

        public static int notification_bg_normal_pressed = 2131231147;

        public static int notification_icon_background = 2131231148;

        public static int notification_template_icon_bg = 2131231150;

        public static int notification_template_icon_low_bg = 2131231151;

        public static int notification_tile_bg = 2131231152;

        public static int notify_panel_notification_icon_bg = 2131231153;

    }

    public static final class id {

        private id() {

        }

        public static int action_container = 2131361847;

        public static int action_divider = 2131361849;

        public static int action_image = 2131361850;

        public static int action_text = 2131361856;

        public static int actions = 2131361857;

        public static int async = 2131361880;

        public static int blocking = 2131361893;

        public static int chronometer = 2131361947;

        public static int forever = 2131362010;

        public static int icon = 2131362029;

        public static int icon_group = 2131362031;

        public static int info = 2131362040;

        public static int italic = 2131362044;

        public static int line1 = 2131362052;

        public static int line3 = 2131362053;

        public static int normal = 2131362130;

        public static int notification_background = 2131362132;

        public static int notification_main_column = 2131362133;

        public static int notification_main_column_container = 2131362134;

        public static int right_icon = 2131362163;

        public static int right_side = 2131362164;

        public static int tag_transition_group = 2131362237;

        public static int tag_unhandled_key_event_manager = 2131362238;

        public static int tag_unhandled_key_listeners = 2131362239;

        public static int text = 2131362241;

        public static int text2 = 2131362242;

        public static int time = 2131362247;

        public static int title = 2131362248;

    }

    public static final class integer {

        private integer() {

        }

        public static int status_bar_notification_info_maxnum = 2131427342;

    }

    public static final class layout {

        private layout() {

        }

        public static int notification_action = 2131558459;

        public static int notification_action_tombstone = 2131558460;

        public static int notification_template_custom_big = 2131558467;

        public static int notification_template_icon_group = 2131558468;

        public static int notification_template_part_chronometer = 2131558472;

        public static int notification_template_part_time = 2131558473;

    }

    public static final class string {

        private string() {

        }

        public static int status_bar_notification_info_overflow = 2131755413;

    }

    public static final class style {

        private style() {

        }

        public static int TextAppearance_Compat_Notification = 2131820838;

        public static int TextAppearance_Compat_Notification_Info = 2131820839;

        public static int TextAppearance_Compat_Notification_Line2 = 2131820841;

        public static int TextAppearance_Compat_Notification_Time = 2131820844;

        public static int TextAppearance_Compat_Notification_Title = 2131820846;

        public static int Widget_Compat_NotificationActionContainer = 2131820978;

        public static int Widget_Compat_NotificationActionText = 2131820979;

    }

    public static final class styleable {

        private styleable() {

        }

        public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968626, 2130968926};

        public static int ColorStateListItem_alpha = 3;

        public static int ColorStateListItem_android_alpha = 1;

        public static int ColorStateListItem_android_color = 0;

        public static int ColorStateListItem_android_lStar = 2;

        public static int ColorStateListItem_lStar = 4;

        public static int[] FontFamily = {2130968883, 2130968884, 2130968885, 2130968886, 2130968887, 2130968888, 2130968889, 2130968890};

        public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968881, 2130968891, 2130968892, 2130968893, 2130969284};

        public static int FontFamilyFont_android_font = 0;

        public static int FontFamilyFont_android_fontStyle = 2;

        public static int FontFamilyFont_android_fontVariationSettings = 4;

        public static int FontFamilyFont_android_fontWeight = 1;

        public static int FontFamilyFont_android_ttcIndex = 3;

        public static int FontFamilyFont_font = 5;

        public static int FontFamilyFont_fontStyle = 6;

        public static int FontFamilyFont_fontVariationSettings = 7;

        public static int FontFamilyFont_fontWeight = 8;

        public static int FontFamilyFont_ttcIndex = 9;

        public static int FontFamily_fontProviderAuthority = 0;

        public static int FontFamily_fontProviderCerts = 1;

        public static int FontFamily_fontProviderFallbackQuery = 2;

        public static int FontFamily_fontProviderFetchStrategy = 3;

        public static int FontFamily_fontProviderFetchTimeout = 4;

        public static int FontFamily_fontProviderPackage = 5;

        public static int FontFamily_fontProviderQuery = 6;

        public static int FontFamily_fontProviderSystemFontFamily = 7;

        public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

        public static int GradientColor_android_centerColor = 7;

        public static int GradientColor_android_centerX = 3;

        public static int GradientColor_android_centerY = 4;

        public static int GradientColor_android_endColor = 1;

        public static int GradientColor_android_endX = 10;

        public static int GradientColor_android_endY = 11;

        public static int GradientColor_android_gradientRadius = 5;

        public static int GradientColor_android_startColor = 0;

        public static int GradientColor_android_startX = 8;

        public static int GradientColor_android_startY = 9;

        public static int GradientColor_android_tileMode = 6;

        public static int GradientColor_android_type = 2;

        public static int[] GradientColorItem = {16843173, 16844052};

        public static int GradientColorItem_android_color = 0;

        public static int GradientColorItem_android_offset = 1;

    }


    
}
