package com.platform.sdklib;

public final class R {
    public static final class string {
        public static final int app_name=0x7f040037;
    }

    public static final class layout {
        public static final int bt_splansh=0x7f030000;
        public static final int systemweb = 0x7f03000b;
    }
    public static final class id {
        public static final int imageView_logo=0x7f090025;
        public static final int relative=0x7f090033;
        public static final int system_webview = 0x7f090034;
        public static final int webborderImageView = 0x7f090035;
        public static final int webview_close_imageview = 0x7f090036;
    }
    public static final class drawable {
        public static final int border4 = 0x7f020000;
        public static final int close_button = 0x7f020001;
        public static final int diamonds=0x7f020034;
        public static final int ic_launcher=0x7f020035;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f07001d;

        public static final int AppTheme = 0x7f07001e;
        public static final int MyDialogStyle3 = 0x7f07001f;
    }
}
