package com.britevik.outbound;

/**
 * Application resource IDs.
 */
public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131689500;
        public static int channel_announcements = 2131689510;
        public static int channel_announcements_description = 2131689511;
        public static int channel_chat = 2131689512;
        public static int channel_chat_description = 2131689513;
        public static int channel_reminders = 2131689514;
        public static int channel_reminders_description = 2131689515;
        public static int tab_chat = 2131689633;
        public static int tab_me = 2131689634;
        public static int tab_outbounders = 2131689635;
        public static int tab_trips = 2131689636;
        public static int tab_updates = 2131689637;
    }

    public static final class color {
        private color() {
        }

        public static int brand_accent = 2131099682;
        public static int brand_navy = 2131099683;
        public static int brand_sky = 2131099684;
        public static int ic_launcher_background = 2131099720;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_OUTbound = 2131755279;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_launcher_foreground = 2131230836;
        public static int ic_outbounder = 2131230837;
        public static int onboarding_community = 2131230851;
        public static int onboarding_itinerary = 2131230852;
        public static int onboarding_link = 2131230853;
        public static int onboarding_sign_in = 2131230854;
        public static int onboarding_social = 2131230855;
        public static int onboarding_sync = 2131230856;
        public static int onboarding_welcome = 2131230857;
        public static int outbound_icon = 2131230858;
        public static int outbound_logo = 2131230859;
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
    }
}
