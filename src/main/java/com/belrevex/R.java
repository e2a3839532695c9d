package com.belrevex;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int controlbgcolor=0x7f040003;
        public static final int introbgcolor=0x7f040000;
        public static final int mediatitlebgcolor=0x7f040001;
        public static final int seekbarbgcolor=0x7f040002;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int img_0001=0x7f020002;
        public static final int img_0002=0x7f020003;
        public static final int img_0003=0x7f020004;
        public static final int img_0004=0x7f020005;
        public static final int img_0005=0x7f020006;
        public static final int img_0006=0x7f020007;
        public static final int img_0007=0x7f020008;
        public static final int img_0008=0x7f020009;
        public static final int img_0009=0x7f02000a;
        public static final int img_0010=0x7f02000b;
        public static final int intro=0x7f02000c;
        public static final int launcher_icon=0x7f02000d;
        public static final int pause=0x7f02000e;
        public static final int play=0x7f02000f;
        public static final int thumb_img_0001=0x7f020010;
        public static final int thumb_img_0002=0x7f020011;
        public static final int thumb_img_0003=0x7f020012;
        public static final int thumb_img_0004=0x7f020013;
        public static final int thumb_img_0005=0x7f020014;
        public static final int thumb_img_0006=0x7f020015;
        public static final int thumb_img_0007=0x7f020016;
        public static final int thumb_img_0008=0x7f020017;
        public static final int thumb_img_0009=0x7f020018;
        public static final int thumb_img_0010=0x7f020019;
    }
    public static final class id {
        public static final int action_settings=0x7f060023;
        public static final int auto_focus=0x7f060000;
        public static final int bPlay=0x7f06001a;
        public static final int barcode_image_view=0x7f06000f;
        public static final int controlLayout=0x7f060020;
        public static final int controlPannel=0x7f060017;
        public static final int decode=0x7f060001;
        public static final int decode_failed=0x7f060002;
        public static final int decode_succeeded=0x7f060003;
        public static final int detailLayout=0x7f060022;
        public static final int gallery=0x7f060012;
        public static final int httpWebView=0x7f060013;
        public static final int imageView=0x7f06001b;
        public static final int launch_product_query=0x7f060004;
        public static final int mediaSeekBar=0x7f060018;
        public static final int preview_view=0x7f06000c;
        public static final int progress=0x7f06000b;
        public static final int quit=0x7f060005;
        public static final int restart_preview=0x7f060006;
        public static final int result_view=0x7f06000e;
        public static final int return_scan_result=0x7f060007;
        public static final int search_book_contents_failed=0x7f060008;
        public static final int search_book_contents_succeeded=0x7f060009;
        public static final int seekBarLayout=0x7f06001e;
        public static final int smartWebView=0x7f06000a;
        public static final int status_view=0x7f060010;
        public static final int switcher=0x7f060011;
        public static final int textView1=0x7f060021;
        public static final int timetextView=0x7f060019;
        public static final int title_home=0x7f06001d;
        public static final int title_layout=0x7f06001c;
        public static final int videoPB=0x7f060016;
        public static final int videoSeekBar=0x7f06001f;
        public static final int videoView=0x7f060014;
        public static final int webView=0x7f060015;
        public static final int viewfinder_view=0x7f06000d;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int capture=0x7f030001;
        public static final int ebook_main=0x7f030002;
        public static final int http_main=0x7f030003;
        public static final int player_main=0x7f030004;
        public static final int question_main=0x7f030005;
        public static final int soundbook_main=0x7f030006;
        public static final int splash=0x7f030007;
        public static final int video_main=0x7f030008;
        public static final int videobook_main=0x7f030009;
    }
    public static final class menu {
        public static final int main=0x7f090000;
    }
    public static final class string {
        public static final int action_settings=0x7f070001;
        public static final int alt_access_content=0x7f070019;
        public static final int alt_access_title=0x7f070018;
        public static final int alt_approval_content=0x7f070016;
        public static final int alt_approval_title=0x7f070015;
        public static final int alt_ending_content=0x7f070014;
        public static final int alt_ending_title=0x7f070013;
        public static final int alt_mediaerror_content=0x7f07001b;
        public static final int alt_mediaerror_title=0x7f07001a;
        public static final int alt_needto_wifi=0x7f07000f;
        public static final int alt_nomatch_content=0x7f070017;
        public static final int alt_search_content=0x7f07001d;
        public static final int alt_search_title=0x7f07001c;
        public static final int alt_standby_content=0x7f070012;
        public static final int alt_standby_title=0x7f070011;
        public static final int app_name=0x7f070000;
        public static final int btn_ok=0x7f070010;
        public static final int fixedCourseID=0x7f070004;
        public static final int fixedFolder=0x7f070003;
        public static final int mediaDomainNmae=0x7f070008;
        public static final int mediaHostNmae=0x7f070007;
        public static final int str_backbutton_end=0x7f07000a;
        public static final int str_error_play=0x7f07001f;
        public static final int str_loading=0x7f07001e;
        public static final int str_network_delay=0x7f07000e;
        public static final int str_network_delay_title=0x7f07000d;
        public static final int str_network_error=0x7f070009;
        public static final int str_network_error_end=0x7f07000b;
        public static final int str_network_error_restart=0x7f07000c;
        public static final int str_question_title=0x7f070020;
        public static final int title_activity_main=0x7f070002;
        public static final int webDomainNmae=0x7f070006;
        public static final int webHostNmae=0x7f070005;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
    public static final class styleable {
        public static final int[] GalleryTheme={
            0x0101014c
        };
        public static final int GalleryTheme_android_galleryItemBackground=0;
    }
}
