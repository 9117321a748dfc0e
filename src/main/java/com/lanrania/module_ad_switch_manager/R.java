package com.lanrania.module_ad_switch_manager;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int adsm_icon_close = 2131165603;
        public static int lib_ad_tool_ic_cancel = 2131165964;
        public static int shape_btn_gradient1 = 2131166201;
        public static int shape_btn_gradient2 = 2131166202;
        public static int shape_popup_dialog_bg = 2131166226;
    }

    public static final class id {
        private id() {}

        public static int constraintLayout = 2131230930;
        public static int container = 2131230932;
        public static int ivClose = 2131231114;
        public static int tvAd = 2131231530;
        public static int tvCancel = 2131231535;
        public static int tvTitle = 2131231572;
        public static int tvVip = 2131231577;
    }

    public static final class layout {
        private layout() {}

        public static int dialog_incentive_mode_tip = 2131427389;
        public static int dialog_popup_config = 2131427391;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int adsm_bg_tc = 2131558402;
    }

    public static final class style {
        private style() {}

        public static int StylePopupDialog = 2131820992;
    }
}
