package com.cynovio.android.push.notification;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int font = 2130969140;
        public static final int fontProviderAuthority = 2130969142;
        public static final int fontProviderCerts = 2130969143;
        public static final int fontProviderFetchStrategy = 2130969144;
        public static final int fontProviderFetchTimeout = 2130969145;
        public static final int fontProviderPackage = 2130969146;
        public static final int fontProviderQuery = 2130969147;
        public static final int fontStyle = 2130969149;
        public static final int fontWeight = 2130969151;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131100081;
        public static final int notification_icon_bg_color = 2131100082;
        public static final int ripple_material_light = 2131100094;
        public static final int secondary_text_default_material_light = 2131100096;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165344;
        public static final int compat_button_inset_vertical_material = 2131165345;
        public static final int compat_button_padding_horizontal_material = 2131165346;
        public static final int compat_button_padding_vertical_material = 2131165347;
        public static final int compat_control_corner_material = 2131165348;
        public static final int notification_action_icon_size = 2131165657;
        public static final int notification_action_text_size = 2131165658;
        public static final int notification_big_circle_margin = 2131165659;
        public static final int notification_content_margin_start = 2131165660;
        public static final int notification_large_icon_height = 2131165661;
        public static final int notification_large_icon_width = 2131165662;
        public static final int notification_main_column_padding_top = 2131165663;
        public static final int notification_media_narrow_margin = 2131165664;
        public static final int notification_right_icon_size = 2131165665;
        public static final int notification_right_side_padding_top = 2131165666;
        public static final int notification_small_icon_background_padding = 2131165667;
        public static final int notification_small_icon_size_as_large = 2131165668;
        public static final int notification_subtext_size = 2131165669;
        public static final int notification_top_pad = 2131165670;
        public static final int notification_top_pad_large_text = 2131165671;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231169;
        public static final int notification_bg = 2131231170;
        public static final int notification_bg_low = 2131231171;
        public static final int notification_bg_low_normal = 2131231172;
        public static final int notification_bg_low_pressed = 2131231173;
        public static final int notification_bg_normal = 2131231174;
        public static final int notification_bg_normal_pressed = 2131231175;
        public static final int notification_icon_background = 2131231176;
        public static final int notification_template_icon_bg = 2131231177;
        public static final int notification_template_icon_low_bg = 2131231178;
        public static final int notification_tile_bg = 2131231179;
        public static final int notify_panel_notification_icon_bg = 2131231180;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131296337;
        public static final int action_divider = 2131296339;
        public static final int action_image = 2131296340;
        public static final int action_text = 2131296346;
        public static final int actions = 2131296347;
        public static final int async = 2131296366;
        public static final int blocking = 2131296377;
        public static final int chronometer = 2131296911;
        public static final int forever = 2131297014;
        public static final int icon = 2131297036;
        public static final int icon_group = 2131297037;
        public static final int info = 2131297047;
        public static final int italic = 2131297057;
        public static final int line1 = 2131297072;
        public static final int line3 = 2131297073;
        public static final int normal = 2131297195;
        public static final int notification_background = 2131297197;
        public static final int notification_main_column = 2131297198;
        public static final int notification_main_column_container = 2131297199;
        public static final int right_icon = 2131297255;
        public static final int right_side = 2131297256;
        public static final int text = 2131297350;
        public static final int text2 = 2131297352;
        public static final int time = 2131297368;
        public static final int title = 2131297369;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361827;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131493106;
        public static final int notification_action_tombstone = 2131493107;
        public static final int notification_template_custom_big = 2131493114;
        public static final int notification_template_icon_group = 2131493115;
        public static final int notification_template_part_chronometer = 2131493119;
        public static final int notification_template_part_time = 2131493120;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131821076;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131886470;
        public static final int TextAppearance_Compat_Notification_Info = 2131886471;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886473;
        public static final int TextAppearance_Compat_Notification_Time = 2131886476;
        public static final int TextAppearance_Compat_Notification_Title = 2131886478;
        public static final int Widget_Compat_NotificationActionContainer = 2131886716;
        public static final int Widget_Compat_NotificationActionText = 2131886717;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969140, 2130969149, 2130969150, 2130969151, 2130969825};
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamily_fontProviderSystemFontFamily = 6;

        private styleable() {
        }
    }
}
