package com.torsavia.siemsi;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int bg00=0x7f020000;
        public static final int bg1=0x7f020001;
        public static final int bg10=0x7f020002;
        public static final int bg1010=0x7f020003;
        public static final int bg11=0x7f020004;
        public static final int bg2=0x7f020005;
        public static final int bg22=0x7f020006;
        public static final int bg3=0x7f020007;
        public static final int bg33=0x7f020008;
        public static final int bg4=0x7f020009;
        public static final int bg44=0x7f02000a;
        public static final int bg5=0x7f02000b;
        public static final int bg55=0x7f02000c;
        public static final int bg6=0x7f02000d;
        public static final int bg66=0x7f02000e;
        public static final int bg7=0x7f02000f;
        public static final int bg77=0x7f020010;
        public static final int bg8=0x7f020011;
        public static final int bg88=0x7f020012;
        public static final int bg9=0x7f020013;
        public static final int bg99=0x7f020014;
        public static final int bt_eng=0x7f020015;
        public static final int bt_th=0x7f020016;
        public static final int button=0x7f020017;
        public static final int buttonhome=0x7f020018;
        public static final int buttonread=0x7f020019;
        public static final int buttonshortred=0x7f02001a;
        public static final int collectbutton=0x7f02001b;
        public static final int collectbuttondi1=0x7f02001c;
        public static final int collectbuttoneng=0x7f02001d;
        public static final int default_banner2=0x7f02001e;
        public static final int dialogbox=0x7f02001f;
        public static final int docbuttonshortreddim=0x7f020020;
        public static final int eng=0x7f020021;
        public static final int gradient_red=0x7f020022;
        public static final int gradient_red_i=0x7f020023;
        public static final int gradient_red_n=0x7f020024;
        public static final int homebuttonshortreddim=0x7f020025;
        public static final int ic_doc=0x7f020026;
        public static final int ic_launcher=0x7f020027;
        public static final int nobutton=0x7f020028;
        public static final int nobuttondim=0x7f020029;
        public static final int nobuttoneng=0x7f02002a;
        public static final int nobuttonengdim=0x7f02002b;
        public static final int nouttonengd=0x7f02002c;
        public static final int nouttonengh=0x7f02002d;
        public static final int okbutton=0x7f02002e;
        public static final int okbuttondim=0x7f02002f;
        public static final int okbuttoneng=0x7f020030;
        public static final int okbuttonengdim=0x7f020031;
        public static final int onclickback=0x7f020032;
        public static final int onclickhome=0x7f020033;
        public static final int onclicklanguage_eng=0x7f020034;
        public static final int onclicklanguage_thai=0x7f020035;
        public static final int onclickmenu=0x7f020036;
        public static final int onclickno=0x7f020037;
        public static final int onclickno_eng=0x7f020038;
        public static final int onclickno_thai=0x7f020039;
        public static final int onclickok=0x7f02003a;
        public static final int onclickok_eng=0x7f02003b;
        public static final int onclickok_thai=0x7f02003c;
        public static final int onclickread=0x7f02003d;
        public static final int onclickread_eng=0x7f02003e;
        public static final int onclickread_thai=0x7f02003f;
        public static final int onclicksave=0x7f020040;
        public static final int onclicksave_eng=0x7f020041;
        public static final int onclicksave_thai=0x7f020042;
        public static final int photothumb=0x7f020043;
        public static final int readbuttondim=0x7f020044;
        public static final int readbuttoneng=0x7f020045;
        public static final int readbuttonengdi=0x7f020046;
        public static final int seam=0x7f020047;
        public static final int sieamsiresultstick=0x7f020048;
        public static final int siemsi=0x7f020049;
        public static final int splash=0x7f02004a;
        public static final int splash_eng=0x7f02004b;
        public static final int thi=0x7f02004c;
        public static final int title=0x7f02004d;
    }
    public static final class id {
        public static final int Layout=0x7f090000;
        public static final int action_settings=0x7f09001b;
        public static final int banner_btn_close=0x7f09000e;
        public static final int banner_btn_download=0x7f09000d;
        public static final int banner_iv=0x7f09000c;
        public static final int btn_home=0x7f090017;
        public static final int btn_languege=0x7f090001;
        public static final int btn_read=0x7f090004;
        public static final int btn_save=0x7f090005;
        public static final int butno=0x7f09000b;
        public static final int buttonOK=0x7f09000a;
        public static final int contentlayout=0x7f090014;
        public static final int flag=0x7f09000f;
        public static final int im_bg=0x7f090002;
        public static final int imageView1=0x7f090012;
        public static final int linearLayout1=0x7f090019;
        public static final int linearLayout2=0x7f09001a;
        public static final int listView1=0x7f090007;
        public static final int loading_bg=0x7f090011;
        public static final int mainlayout=0x7f090003;
        public static final int numbers=0x7f090015;
        public static final int results=0x7f090018;
        public static final int tableRow1=0x7f090009;
        public static final int textData=0x7f090008;
        public static final int textView1=0x7f090013;
        public static final int title=0x7f090006;
        public static final int txt=0x7f090010;
        public static final int txt2=0x7f090016;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int background=0x7f030001;
        public static final int dialog=0x7f030002;
        public static final int dialog_splash_banner=0x7f030003;
        public static final int listbackground=0x7f030004;
        public static final int main=0x7f030005;
        public static final int mainhome=0x7f030006;
        public static final int results=0x7f030007;
        public static final int results_no_link=0x7f030008;
        public static final int resultsave=0x7f030009;
        public static final int saveseamsee=0x7f03000a;
    }
    public static final class menu {
        public static final int main=0x7f080000;
    }
    public static final class raw {
        public static final int drop01=0x7f040000;
        public static final int shake02=0x7f040001;
    }
    public static final class string {
        public static final int action_settings=0x7f050001;
        public static final int app_name=0x7f050000;
        public static final int hello_world=0x7f050002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int dialog_theme=0x7f060002;
    }
}
