package com.torsavia.splashbanner2s;

public final class R {
    public static final class drawable {
        public static final int default_banner2=2130837534;
		public static final int gradient_red=2130837538;
		public static final int gradient_red_i=2130837539;
		public static final int gradient_red_n=2130837540;
		public static final int ic_launcher=2130837543;
		public static final int photothumb=2130837571;
    }
    
	public static final class id {
		public static final int banner_btn_close=2131296270;
		public static final int banner_btn_download=2131296269;
		public static final int banner_iv=2131296268;
	}
	
	public static final class layout {
		public static final int dialog_splash_banner=2130903043;
	}

    public static final class string {
        public static final int app_name=2131034112;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099648;
        public static final int AppTheme = 2131099649;
        public static final int dialog_theme = 2131099650;
    }
}
