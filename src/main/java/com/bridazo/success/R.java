package com.bridazo.success;

public final class R {
    public static final class anim {
        public static final int in_from_left=0x7f040000;
        public static final int in_from_right=0x7f040001;
        public static final int out_to_left=0x7f040002;
        public static final int out_to_right=0x7f040003;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int daily_quote=0x7f020001;
        public static final int defaultimg=0x7f020002;
        public static final int gradient=0x7f020003;
        public static final int home=0x7f020004;
        public static final int ic_launcher=0x7f020005;
        public static final int listselector=0x7f020006;
        public static final int logo=0x7f020007;
        public static final int next=0x7f020008;
        public static final int play=0x7f020009;
        public static final int prev=0x7f02000a;
        public static final int quote=0x7f02000b;
        public static final int quotebg=0x7f02000c;
        public static final int search=0x7f02000d;
        public static final int thumbsdown=0x7f02000e;
        public static final int thumbsdownred=0x7f02000f;
        public static final int thumbsup=0x7f020010;
        public static final int thumbsupred=0x7f020011;
        public static final int titlelogo=0x7f020012;
        public static final int success=0x7f020013;
        public static final int black=0x7f020014;
        public static final int blue=0x7f02001a;
        public static final int gray=0x7f02001b;
        public static final int green=0x7f020016;
        public static final int lightgray=0x7f020017;
        public static final int red=0x7f020015;
        public static final int white=0x7f020018;
        public static final int yellow=0x7f020019;
    }
    public static final class id {
        public static final int TAG_ADAPTER=0x7f070015;
        public static final int TAG_CATEGORY=0x7f070012;
        public static final int TAG_STORY=0x7f070014;
        public static final int TAG_SUBCATEGORY=0x7f070013;
        public static final int bodyView=0x7f07001d;
        public static final int categoryLabel=0x7f070023;
        public static final int categoryLinks=0x7f07001e;
        public static final int category_grid_image=0x7f070028;
        public static final int category_grid_label=0x7f070029;
        public static final int category_icon_10=0x7f070004;
        public static final int category_icon_11=0x7f070005;
        public static final int category_icon_12=0x7f070006;
        public static final int category_icon_13=0x7f070007;
        public static final int category_icon_14=0x7f070008;
        public static final int category_icon_15=0x7f070009;
        public static final int category_icon_16=0x7f07000a;
        public static final int category_icon_17=0x7f07000b;
        public static final int category_icon_18=0x7f07000c;
        public static final int category_icon_19=0x7f07000d;
        public static final int category_icon_20=0x7f07000e;
        public static final int category_icon_21=0x7f07000f;
        public static final int category_icon_22=0x7f070010;
        public static final int category_icon_23=0x7f070011;
        public static final int category_icon_6=0x7f070000;
        public static final int category_icon_7=0x7f070001;
        public static final int category_icon_8=0x7f070002;
        public static final int category_icon_9=0x7f070003;
        public static final int evenCategories=0x7f07002c;
        public static final int evenSubCategories=0x7f070025;
        public static final int featureFlipper=0x7f07002a;
        public static final int featureLabel=0x7f070022;
        public static final int featurePoster=0x7f070021;
        public static final int home_button=0x7f07003e;
        public static final int label=0x7f070018;
        public static final int listLoadingBar=0x7f07003b;
        public static final int login_email=0x7f070030;
        public static final int login_password=0x7f070031;
        public static final int logout=0x7f070040;
        public static final int next_button=0x7f070036;
        public static final int oddCategories=0x7f07002d;
        public static final int oddSubCategories=0x7f070026;
        public static final int prev_button=0x7f070034;
        public static final int quoteFlipBg=0x7f070037;
        public static final int quote_citation=0x7f070033;
        public static final int quote_date=0x7f070035;
        public static final int quote_flipper=0x7f070038;
        public static final int quote_text=0x7f070032;
        public static final int ratingThumbs=0x7f07001a;
        public static final int search_button=0x7f07002f;
        public static final int splashLabel=0x7f070039;
        public static final int splashLoadingBar=0x7f07003a;
        public static final int storyByline=0x7f070019;
        public static final int storyPoster=0x7f070016;
        public static final int storySubcat=0x7f07001f;
        public static final int storySubtitle=0x7f070020;
        public static final int storyTitle=0x7f070017;
        public static final int story_list_title=0x7f07003c;
        public static final int story_thumbnail=0x7f07003d;
        public static final int strut=0x7f07002b;
        public static final int strut2=0x7f070024;
        public static final int subCategoryView=0x7f070027;
        public static final int successLogoSmall=0x7f07002e;
        public static final int thumbsDown=0x7f07001c;
        public static final int thumbsUp=0x7f07001b;
        public static final int title_text=0x7f07003f;
    }
    public static final class layout {
        public static final int article=0x7f030000;
        public static final int audio=0x7f030001;
        public static final int categorygrid=0x7f030002;
        public static final int client=0x7f030003;
        public static final int feature=0x7f030004;
        public static final int gridicon=0x7f030005;
        public static final int home=0x7f030006;
        public static final int hometitlebar=0x7f030007;
        public static final int localgridicon=0x7f030008;
        public static final int login=0x7f030009;
        public static final int main=0x7f03000a;
        public static final int originalhome=0x7f03000b;
        public static final int quote=0x7f03000c;
        public static final int quoteflipper=0x7f03000d;
        public static final int splashscreen=0x7f03000e;
        public static final int story=0x7f03000f;
        public static final int storylistfooter=0x7f030010;
        public static final int storylistitem=0x7f030011;
        public static final int subcategorylist=0x7f030012;
        public static final int test=0x7f030013;
        public static final int titlebar=0x7f030014;
        public static final int video=0x7f030015;
    }
    public static final class menu {
        public static final int menu=0x7f090000;
    }
    public static final class string {
        public static final int app_label=0x7f060004;
        public static final int app_name=0x7f060005;
        public static final int back=0x7f060008;
        public static final int button_audio=0x7f06000c;
        public static final int button_login=0x7f06000b;
        public static final int button_say_hello=0x7f06000e;
        public static final int button_video=0x7f06000d;
        public static final int email_hint=0x7f060009;
        public static final int forward=0x7f060007;
        public static final int ign_error_report_email_subject=0x7f060000;
        public static final int ign_error_report_send_button=0x7f060001;
        public static final int ign_progress_dialog_msg=0x7f060003;
        public static final int ign_progress_dialog_title=0x7f060002;
        public static final int list_loading=0x7f060014;
        public static final int password_hint=0x7f06000a;
        public static final int search_hint=0x7f060006;
        public static final int title_activity_category=0x7f060012;
        public static final int title_activity_home=0x7f060010;
        public static final int title_activity_login=0x7f06000f;
        public static final int title_activity_search=0x7f060011;
        public static final int title_activity_sub_category=0x7f060013;
    }
    public static final class style {
        public static final int SplashScreen=0x7f080003;
        public static final int sod_titlebar=0x7f080002;
        public static final int title_background=0x7f080001;
        public static final int title_bar=0x7f080000;
    }
    public static final class styleable {
        public static final int RemoteImageView_android_indeterminateDrawable=0;
        public static final int[] RemoteImageView={0x0101013b};
    }
    public static final class xml {
        public static final int searchable=0x7f050000;
    }
}
