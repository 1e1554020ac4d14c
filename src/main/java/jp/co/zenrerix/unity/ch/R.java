package jp.co.zenrerix.unity.ch;

public final class R {
    public static final class bool {
        public static final int abc_action_bar_embed_tabs=0x7f0a0000;
    }
    public static final class color {
        public static final int primary_text_default_material_dark=0x7f080014;
        public static final int ripple_material_light=0x7f080015;
        public static final int secondary_text_default_material_dark=0x7f080016;
        public static final int secondary_text_default_material_light=0x7f080017;
    }
    public static final class dimen {
        public static final int notification_large_icon_height=0x7f050025;
        public static final int notification_large_icon_width=0x7f050026;
        public static final int notification_subtext_size=0x7f05002a;
    }
    public static final class drawable {
        public static final int notification_template_icon_bg=0x7f020030;
    }
    public static final class id {
        public static final int action0=0x7f0b0034;
        public static final int action_divider=0x7f0b0038;
        public static final int cancel_action=0x7f0b0035;
        public static final int chronometer=0x7f0b003d;
        public static final int end_padder=0x7f0b0044;
        public static final int icon=0x7f0b003f;
        public static final int info=0x7f0b003e;
        public static final int line1=0x7f0b0001;
        public static final int line3=0x7f0b0002;
        public static final int media_actions=0x7f0b0037;
        public static final int none=0x7f0b0017;
        public static final int normal=0x7f0b001c;
        public static final int status_bar_latest_event_content=0x7f0b0036;
        public static final int text=0x7f0b000c;
        public static final int text2=0x7f0b000d;
        public static final int time=0x7f0b003c;
        public static final int title=0x7f0b000e;
    }
    public static final class integer {
        public static final int cancel_button_image_alpha=0x7f060001;
        public static final int status_bar_notification_info_maxnum=0x7f060003;
    }
    public static final class layout {
        public static final int notification_media_action=0x7f030003;
        public static final int notification_media_cancel_action=0x7f030004;
        public static final int notification_template_big_media=0x7f030005;
        public static final int notification_template_big_media_narrow=0x7f030007;
        public static final int notification_template_media=0x7f03000c;
        public static final int notification_template_part_chronometer=0x7f03000e;
        public static final int notification_template_part_time=0x7f03000f;
    }
    public static final class string {
        public static final int status_bar_notification_info_overflow=0x7f07001a;
    }
}
