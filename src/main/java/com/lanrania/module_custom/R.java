package com.lanrania.module_custom;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int pyc_dialog_enter = 2130772073;
        public static int pyc_dialog_exit = 2130772074;
    }

    public static final class color {
        private color() {}

        public static int pyc_app_bg = 2131034833;
        public static int pyc_brand = 2131034834;
        public static int pyc_brand_faint = 2131034835;
        public static int pyc_brand_soft = 2131034836;
        public static int pyc_brand_strong = 2131034837;
        public static int pyc_code_bg = 2131034838;
        public static int pyc_error = 2131034839;
        public static int pyc_error_soft = 2131034840;
        public static int pyc_focus = 2131034841;
        public static int pyc_info = 2131034842;
        public static int pyc_info_soft = 2131034843;
        public static int pyc_ink = 2131034844;
        public static int pyc_ink_soft = 2131034845;
        public static int pyc_key = 2131034846;
        public static int pyc_keyboard = 2131034847;
        public static int pyc_line = 2131034848;
        public static int pyc_line_strong = 2131034849;
        public static int pyc_muted = 2131034850;
        public static int pyc_muted_light = 2131034851;
        public static int pyc_on_brand = 2131034852;
        public static int pyc_on_error = 2131034853;
        public static int pyc_overlay = 2131034854;
        public static int pyc_scrim = 2131034855;
        public static int pyc_surface = 2131034856;
        public static int pyc_surface_muted = 2131034857;
        public static int pyc_surface_raised = 2131034858;
        public static int pyc_surface_soft = 2131034859;
        public static int pyc_warning = 2131034860;
        public static int pyc_warning_soft = 2131034861;
    }

    public static final class dimen {
        private dimen() {}

        public static int pyc_bottom_bar_height = 2131100353;
        public static int pyc_button_height = 2131100354;
        public static int pyc_card_corner = 2131100355;
        public static int pyc_detail_padding = 2131100356;
        public static int pyc_detail_toolbar_height = 2131100357;
        public static int pyc_editor_toolbar_height = 2131100358;
        public static int pyc_field_height = 2131100359;
        public static int pyc_file_tab_height = 2131100360;
        public static int pyc_input_height = 2131100361;
        public static int pyc_page_horizontal_padding = 2131100362;
        public static int pyc_root_top_padding = 2131100363;
        public static int pyc_symbol_rail_height = 2131100364;
        public static int pyc_touch_target = 2131100365;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_videofree_first_times = 2131165618;
        public static int pyc_bg_brand_square = 2131166125;
        public static int pyc_bg_card = 2131166126;
        public static int pyc_bg_card_brand = 2131166127;
        public static int pyc_bg_code = 2131166128;
        public static int pyc_bg_dialog = 2131166129;
        public static int pyc_bg_dialog_input = 2131166130;
        public static int pyc_bg_dialog_option = 2131166131;
        public static int pyc_bg_filter_normal = 2131166132;
        public static int pyc_bg_filter_selected = 2131166133;
        public static int pyc_bg_icon_brand = 2131166134;
        public static int pyc_bg_icon_soft = 2131166135;
        public static int pyc_bg_info_banner = 2131166136;
        public static int pyc_bg_pill_brand = 2131166137;
        public static int pyc_bg_pill_neutral = 2131166138;
        public static int pyc_bg_primary_button = 2131166139;
        public static int pyc_bg_progress_fill = 2131166140;
        public static int pyc_bg_progress_track = 2131166141;
        public static int pyc_bg_search = 2131166142;
        public static int pyc_bg_secondary_button = 2131166143;
        public static int pyc_bg_status_error = 2131166144;
        public static int pyc_bg_status_info = 2131166145;
        public static int pyc_bg_status_warning = 2131166146;
        public static int pyc_bg_tab_selected = 2131166147;
        public static int pyc_bg_warning_banner = 2131166148;
        public static int pyc_ic_alert = 2131166149;
        public static int pyc_ic_archive = 2131166150;
        public static int pyc_ic_back = 2131166151;
        public static int pyc_ic_check = 2131166152;
        public static int pyc_ic_clock = 2131166153;
        public static int pyc_ic_close = 2131166154;
        public static int pyc_ic_copy = 2131166155;
        public static int pyc_ic_drive = 2131166156;
        public static int pyc_ic_file_code = 2131166157;
        public static int pyc_ic_folder = 2131166158;
        public static int pyc_ic_help = 2131166159;
        public static int pyc_ic_import = 2131166160;
        public static int pyc_ic_info = 2131166161;
        public static int pyc_ic_lock = 2131166162;
        public static int pyc_ic_menu = 2131166163;
        public static int pyc_ic_next = 2131166164;
        public static int pyc_ic_package = 2131166165;
        public static int pyc_ic_play_dark = 2131166166;
        public static int pyc_ic_plus = 2131166167;
        public static int pyc_ic_refresh = 2131166168;
        public static int pyc_ic_restore = 2131166169;
        public static int pyc_ic_search = 2131166170;
        public static int pyc_ic_send = 2131166171;
        public static int pyc_ic_share = 2131166172;
        public static int pyc_ic_shield = 2131166173;
        public static int pyc_ic_stop = 2131166174;
        public static int pyc_ic_terminal = 2131166175;
        public static int pyc_ic_trash = 2131166176;
        public static int pyc_ic_wifi_off = 2131166177;
        public static int seekbar_background_videofree = 2131166196;
        public static int seekbar_thumb_videofree = 2131166197;
    }

    public static final class id {
        private id() {}

        public static int actionImportCode = 2131230775;
        public static int actionNewProject = 2131230777;
        public static int actionRecovery = 2131230778;
        public static int actionSearchExtensions = 2131230779;
        public static int adFrameLayout = 2131230801;
        public static int bg = 2131230852;
        public static int btnContinue = 2131230875;
        public static int btnImportPackage = 2131230876;
        public static int btnSearch = 2131230878;
        public static int btnSearchPractice = 2131230879;
        public static int btnSettings = 2131230880;
        public static int btnStartPractice = 2131230881;
        public static int btnStartPracticeText = 2131230882;
        public static int btnViewAll = 2131230883;
        public static int continueCodePreview = 2131230938;
        public static int continueProjectName = 2131230939;
        public static int continueUpdatedAt = 2131230940;
        public static int dialogCard = 2131230965;
        public static int dialogClose = 2131230966;
        public static int dialogContent = 2131230967;
        public static int dialogContentScroll = 2131230968;
        public static int dialogEyebrow = 2131230969;
        public static int dialogFooter = 2131230970;
        public static int dialogPrimaryAction = 2131230971;
        public static int dialogSearchInput = 2131230973;
        public static int dialogSecondaryAction = 2131230974;
        public static int dialogSubtitle = 2131230975;
        public static int dialogTitle = 2131230976;
        public static int dividerOpenpyxl = 2131230987;
        public static int dividerPandas = 2131230988;
        public static int dividerRequests = 2131230989;
        public static int dividerYaml = 2131230990;
        public static int filterAll = 2131231029;
        public static int filterBuiltIn = 2131231030;
        public static int filterNetwork = 2131231031;
        public static int greetingText = 2131231055;
        public static int guidelineH1 = 2131231059;
        public static int guidelineH2 = 2131231060;
        public static int guidelineH3 = 2131231061;
        public static int guidelineV1 = 2131231062;
        public static int guidelineV2 = 2131231063;
        public static int ivBack = 2131231107;
        public static int ivClose = 2131231114;
        public static int ivContent = 2131231115;
        public static int ivTabIcon = 2131231125;
        public static int ivText = 2131231126;
        public static int ivTitle = 2131231127;
        public static int ivToVideo = 2131231128;
        public static int lessonCondition = 2131231147;
        public static int lessonConditionMeta = 2131231148;
        public static int lessonConditionStatus = 2131231149;
        public static int lessonInput = 2131231150;
        public static int lessonInputMeta = 2131231151;
        public static int lessonInputStatus = 2131231152;
        public static int lessonPrint = 2131231153;
        public static int lessonPrintIcon = 2131231154;
        public static int lessonPrintMeta = 2131231155;
        public static int lessonPrintStatus = 2131231156;
        public static int ll1 = 2131231165;
        public static int ll2 = 2131231166;
        public static int optionMeta = 2131231264;
        public static int optionStatus = 2131231265;
        public static int optionTitle = 2131231266;
        public static int packageCountText = 2131231270;
        public static int packageJieba = 2131231271;
        public static int packageOpenpyxl = 2131231272;
        public static int packagePandas = 2131231273;
        public static int packageRequests = 2131231274;
        public static int packageYaml = 2131231275;
        public static int practiceCountText = 2131231302;
        public static int practiceProgressBar = 2131231303;
        public static int practiceProgressText = 2131231304;
        public static int recentProjectsList = 2131231334;
        public static int recommendedDescription = 2131231335;
        public static int recommendedDuration = 2131231336;
        public static int recommendedEyebrow = 2131231337;
        public static int recommendedKeyword = 2131231338;
        public static int recommendedStepNumber = 2131231339;
        public static int recommendedTitle = 2131231340;
        public static int rvContent = 2131231357;
        public static int scrollContent = 2131231368;
        public static int seekBarVideoFree = 2131231398;
        public static int stageActionText = 2131231433;
        public static int stageContainer = 2131231434;
        public static int stageFilterContainer = 2131231435;
        public static int stageNextLesson = 2131231436;
        public static int stageNumber = 2131231437;
        public static int stageProgressBar = 2131231438;
        public static int stageProgressText = 2131231439;
        public static int stageSubtitle = 2131231440;
        public static int stageTitle = 2131231441;
        public static int tabContent = 2131231456;
        public static int text = 2131231471;
        public static int tvIsFreeText = 2131231548;
        public static int tvList = 2131231549;
        public static int tvTabName = 2131231569;
        public static int tvTime = 2131231570;
        public static int tvTimeText = 2131231571;
        public static int tvTitle = 2131231572;
        public static int tvViews = 2131231576;
        public static int videoPlayer = 2131231711;
        public static int webView = 2131231724;
        public static int workspaceContainer = 2131231730;
    }

    public static final class layout {
        private layout() {}

        public static int activity_article_details_layout = 2131427357;
        public static int activity_python_workspace = 2131427363;
        public static int activity_video_play_layout = 2131427367;
        public static int dialog_practice_custom = 2131427392;
        public static int dialog_videofree_ad = 2131427395;
        public static int dialog_videofree_ad_already = 2131427396;
        public static int dialog_videofree_ad_finish = 2131427397;
        public static int fragment_extensions_layout = 2131427398;
        public static int fragment_home_layout = 2131427399;
        public static int fragment_practice_layout = 2131427401;
        public static int item_article_content_layout = 2131427404;
        public static int item_practice_dialog_option = 2131427409;
        public static int item_practice_stage = 2131427410;
        public static int item_video_content_layout = 2131427414;
        public static int pyc_tab_item_layout = 2131427611;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int banner_vip_ad = 2131558411;
        public static int bg_dayfree = 2131558413;
        public static int bg_dayfree_pop = 2131558414;
        public static int bg_free_pop = 2131558415;
        public static int bg_videofree_pop = 2131558416;
        public static int button_reward = 2131558417;
        public static int button_video = 2131558418;
        public static int icon_page_back = 2131558439;
        public static int image_advi = 2131558459;
        public static int image_button = 2131558460;
        public static int image_tap = 2131558462;
        public static int pyc_tab_extensions_normal = 2131558477;
        public static int pyc_tab_extensions_selected = 2131558478;
        public static int pyc_tab_more_normal = 2131558479;
        public static int pyc_tab_more_selected = 2131558480;
        public static int pyc_tab_practice_normal = 2131558481;
        public static int pyc_tab_practice_selected = 2131558482;
        public static int pyc_tab_project_normal = 2131558483;
        public static int pyc_tab_project_selected = 2131558484;
        public static int text_congraduation = 2131558488;
        public static int text_dayfree = 2131558489;
        public static int text_dayfree_small = 2131558490;
        public static int text_deadtime = 2131558491;
        public static int text_exit = 2131558492;
        public static int text_one_again = 2131558493;
        public static int text_todayfree = 2131558494;
        public static int text_videofree = 2131558495;
    }

    public static final class style {
        private style() {}

        public static int PycBodyText = 2131820903;
        public static int PycCardTitleText = 2131820904;
        public static int PycFileDrawerDialogTheme = 2131820905;
        public static int PycMetaText = 2131820906;
        public static int PycNightTerminalTheme = 2131820907;
        public static int PycPageTitleText = 2131820908;
        public static int PycPracticeDialogAnimation = 2131820909;
        public static int PycPracticeDialogTheme = 2131820910;
        public static int PycSectionTitleText = 2131820911;
        public static int Shape_RoundImageStyle_All_8 = 2131820986;
        public static int VideoFreeSeekBarStyle_com_lanrania_module_custom = 2131821326;
    }
}
