package com.garvonex.app.appresources;

public final class R {
    private R() {}

    public static final class array {
        public static final int menu_array = 2130837504;
        public static final int pref_voices = 2130837505;
        public static final int pref_voices_values = 2130837506;

        private array() {}
    }

    public static final class bool {
        public static final int hasPhrases = 2130968584;

        private bool() {}
    }

    public static final class color {
        public static final int DeepSkyBlue = 2131034151;
        public static final int DeepSkyBlueFaded = 2131034152;
        public static final int holo_blue_light = 2131034318;
        public static final int lightblue = 2131034320;
        public static final int list_hilight = 2131034321;
        public static final int toolbarback = 2131034362;
        public static final int toolbarfor = 2131034363;
        public static final int toolbarforFaded = 2131034364;
        public static final int welcomeback = 2131034378;
        public static final int welcomefor = 2131034379;
        public static final int white = 2131034380;

        private color() {}
    }

    public static final class drawable {
        public static final int app_lingo_links = 2131165268;
        public static final int languageflagwithbg = 2131165318;
        public static final int sheep = 2131165370;

        private drawable() {}
    }

    public static final class integer {
        public static final int SampleWordId = 2131296256;

        private integer() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131492864;

        private mipmap() {}
    }

    public static final class string {
        public static final int SupportAvail = 2131558400;
        public static final int action_search = 2131558440;
        public static final int action_settings = 2131558441;
        public static final int app_avail = 2131558442;
        public static final int app_buy_packs = 2131558443;
        public static final int app_buy_pro = 2131558444;
        public static final int app_copy = 2131558445;
        public static final int app_desc = 2131558446;
        public static final int app_dismiss = 2131558447;
        public static final int app_maybe = 2131558448;
        public static final int app_name = 2131558449;
        public static final int app_packs = 2131558450;
        public static final int app_pro_id = 2131558451;
        public static final int app_share = 2131558452;
        public static final int app_update_app_heading = 2131558453;
        public static final int app_update_lan_pack_heading = 2131558454;
        public static final int app_upgrade_app = 2131558455;
        public static final int app_upgrade_button = 2131558456;
        public static final int assoc_example = 2131558457;
        public static final int checkMessage = 2131558458;
        public static final int closeMessage = 2131558459;
        public static final int continueMessage = 2131558460;
        public static final int correctMessage = 2131558461;
        public static final int developerName = 2131558462;
        public static final int diaAbout = 2131558463;
        public static final int diaGoPro = 2131558464;
        public static final int diaPic = 2131558465;
        public static final int diaSupport = 2131558466;
        public static final int diaUpdate = 2131558467;
        public static final int diaVersion = 2131558468;
        public static final int disclaimer = 2131558469;
        public static final int drawer_close = 2131558470;
        public static final int drawer_open = 2131558471;
        public static final int drawer_subtitle = 2131558472;
        public static final int drawer_subtitle_phrase = 2131558473;
        public static final int game_hi_score = 2131558474;
        public static final int game_score = 2131558475;
        public static final int game_tap_to_start = 2131558476;
        public static final int game_title = 2131558477;
        public static final int image = 2131558478;
        public static final int incorrectMessage = 2131558479;
        public static final int introduction = 2131558480;
        public static final int lan_pack = 2131558481;
        public static final int lan_pack_installed = 2131558482;
        public static final int lan_pack_removed = 2131558483;
        public static final int language = 2131558484;
        public static final int learnEachText = 2131558485;
        public static final int learnEachTitle = 2131558486;
        public static final int learn_subtitle = 2131558487;
        public static final int list_subtitle = 2131558488;
        public static final int moreWordsMessage = 2131558489;
        public static final int note_example = 2131558490;
        public static final int play_subtitle = 2131558492;
        public static final int review_cancel = 2131558504;
        public static final int review_got_it = 2131558505;
        public static final int review_learn_later = 2131558506;
        public static final int review_learn_now = 2131558507;
        public static final int review_subtitle = 2131558508;
        public static final int rightWords = 2131558509;
        public static final int searchText = 2131558511;
        public static final int searchTitle = 2131558512;
        public static final int search_hint = 2131558513;
        public static final int search_subtitle = 2131558515;
        public static final int shuffle_press_start = 2131558516;
        public static final int shuffle_select_matching = 2131558517;
        public static final int startMessage = 2131558518;
        public static final int taptoundo = 2131558520;
        public static final int title_activity_phrases_heading = 2131558522;
        public static final int title_activity_sections_heading = 2131558523;
        public static final int title_activity_setmenu_heading = 2131558524;
        public static final int tooManyTriesMessage = 2131558526;
        public static final int translateThis = 2131558527;
        public static final int undoMessage = 2131558528;
        public static final int undoMessageRestore = 2131558529;
        public static final int web_site = 2131558530;
        public static final int web_site_support = 2131558531;
        public static final int welcome_click_to_reveal = 2131558532;
        public static final int welcome_click_to_start = 2131558533;
        public static final int yourTranslation = 2131558534;

        private string() {}
    }
}
