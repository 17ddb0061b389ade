package com.lorveren.android;

public final class R {
    public static final class anim {
        public static final int cycle_5=0x7f040000;
        public static final int fadein=0x7f040001;
        public static final int fadeout=0x7f040002;
        public static final int shake=0x7f040003;
        public static final int slide_to_right=0x7f040004;
    }
    public static final class attr {
        public static final int activeColor=0x7f010013;
        public static final int activeType=0x7f01001a;
        public static final int cacheColorHint=0x7f010007;
        public static final int centered=0x7f010017;
        public static final int clipPadding=0x7f01001c;
        public static final int columnWidth=0x7f01000e;
        public static final int confirm_logout=0x7f010032;
        public static final int customTypeface=0x7f010025;
        public static final int done_button_background=0x7f01002c;
        public static final int done_button_text=0x7f01002a;
        public static final int drawSelectorOnTop=0x7f010003;
        public static final int extra_fields=0x7f010027;
        public static final int fadeOut=0x7f010018;
        public static final int fetch_user_info=0x7f010033;
        public static final int footerColor=0x7f010023;
        public static final int footerLineHeight=0x7f010022;
        public static final int footerTriangleHeight=0x7f010024;
        public static final int gravity=0x7f010000;
        public static final int gridViewStyle=0x7f010001;
        public static final int horizontalSpacing=0x7f01000b;
        public static final int inactiveColor=0x7f010014;
        public static final int inactiveType=0x7f010019;
        public static final int is_cropped=0x7f010037;
        public static final int listSelector=0x7f010002;
        public static final int login_text=0x7f010034;
        public static final int logout_text=0x7f010035;
        public static final int multi_select=0x7f01002d;
        public static final int numColumns=0x7f010010;
        public static final int numRows=0x7f010011;
        public static final int preset_size=0x7f010036;
        public static final int radius=0x7f010015;
        public static final int radius_in_meters=0x7f01002e;
        public static final int results_limit=0x7f01002f;
        public static final int rowHeight=0x7f01000f;
        public static final int scrollDirectionLandscape=0x7f01000a;
        public static final int scrollDirectionPortrait=0x7f010009;
        public static final int scrollingCache=0x7f010005;
        public static final int search_text=0x7f010030;
        public static final int selectedBold=0x7f01001e;
        public static final int selectedColor=0x7f01001d;
        public static final int selectedSize=0x7f01001f;
        public static final int show_pictures=0x7f010026;
        public static final int show_search_box=0x7f010031;
        public static final int show_title_bar=0x7f010028;
        public static final int sidebuffer=0x7f010012;
        public static final int smoothScrollbar=0x7f010008;
        public static final int spacing=0x7f010016;
        public static final int stackFromBottom=0x7f010004;
        public static final int stretchMode=0x7f01000d;
        public static final int textColor=0x7f010020;
        public static final int textSize=0x7f010021;
        public static final int titlePadding=0x7f01001b;
        public static final int title_bar_background=0x7f01002b;
        public static final int title_text=0x7f010029;
        public static final int transcriptMode=0x7f010006;
        public static final int verticalSpacing=0x7f01000c;
    }
    public static final class color {
        public static final int band_bg=0x7f070015;
        public static final int band_light_bg=0x7f070016;
        public static final int black_text=0x7f070018;
        public static final int cmd_back=0x7f070006;
        public static final int cmd_back_down=0x7f070005;
        public static final int cmd_facebook=0x7f070013;
        public static final int cmd_facebook_down=0x7f070012;
        public static final int cmd_grey=0x7f070011;
        public static final int cmd_grey_down=0x7f070010;
        public static final int cmd_info=0x7f07000f;
        public static final int cmd_info_down=0x7f07000e;
        public static final int cmd_next=0x7f070004;
        public static final int cmd_next_down=0x7f070003;
        public static final int com_facebook_blue=0x7f070009;
        public static final int com_facebook_loginview_text_color=0x7f07000d;
        public static final int com_facebook_picker_search_bar_background=0x7f070007;
        public static final int com_facebook_picker_search_bar_text=0x7f070008;
        public static final int com_facebook_usersettingsfragment_connected_shadow_color=0x7f07000b;
        public static final int com_facebook_usersettingsfragment_connected_text_color=0x7f07000a;
        public static final int com_facebook_usersettingsfragment_not_connected_text_color=0x7f07000c;
        public static final int dialog_grey=0x7f070020;
        public static final int dialog_grey_pressed=0x7f070021;
        public static final int green_text=0x7f07001b;
        public static final int grey_bg=0x7f07001e;
        public static final int grey_dark=0x7f070001;
        public static final int grey_light=0x7f070002;
        public static final int grey_light_bg=0x7f07001f;
        public static final int menu_item_color=0x7f070022;
        public static final int red_text=0x7f07001c;
        public static final int stream_selected=0x7f07001a;
        public static final int stream_unselected=0x7f070019;
        public static final int stroke=0x7f070000;
        public static final int transparent=0x7f07001d;
        public static final int white_bg=0x7f070017;
        public static final int white_font=0x7f070014;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f08000f;
        public static final int activity_vertical_margin=0x7f080010;
        public static final int com_facebook_loginview_compound_drawable_padding=0x7f08000a;
        public static final int com_facebook_loginview_padding_bottom=0x7f080009;
        public static final int com_facebook_loginview_padding_left=0x7f080006;
        public static final int com_facebook_loginview_padding_right=0x7f080007;
        public static final int com_facebook_loginview_padding_top=0x7f080008;
        public static final int com_facebook_loginview_text_size=0x7f08000b;
        public static final int com_facebook_picker_divider_width=0x7f080003;
        public static final int com_facebook_picker_place_image_size=0x7f080002;
        public static final int com_facebook_profilepictureview_preset_size_large=0x7f08000e;
        public static final int com_facebook_profilepictureview_preset_size_normal=0x7f08000d;
        public static final int com_facebook_profilepictureview_preset_size_small=0x7f08000c;
        public static final int com_facebook_usersettingsfragment_profile_picture_height=0x7f080005;
        public static final int com_facebook_usersettingsfragment_profile_picture_width=0x7f080004;
        public static final int decoration_height=0x7f080013;
        public static final int menu_button_text_size=0x7f080011;
        public static final int radius=0x7f080000;
        public static final int selected_view_height=0x7f080014;
        public static final int strokeWidth=0x7f080001;
        public static final int text_detail_text_size=0x7f080012;
    }
    public static final class drawable {
        public static final int add_new=0x7f020000;
        public static final int amex=0x7f020001;
        public static final int amex_back=0x7f020002;
        public static final int back_cover=0x7f020003;
        public static final int back_cover_bottom_shad=0x7f020004;
        public static final int back_cover_left_shad=0x7f020005;
        public static final int back_cover_right_shad=0x7f020006;
        public static final int background_grey=0x7f020007;
        public static final int btn_crop_operator=0x7f020008;
        public static final int btn_crop_pressed=0x7f020009;
        public static final int btn_edit_grey=0x7f02000a;
        public static final int btn_edit_grey_pressed=0x7f02000b;
        public static final int camera_crop_height=0x7f02000c;
        public static final int camera_crop_width=0x7f02000d;
        public static final int cc_back=0x7f02000e;
        public static final int cmd_back=0x7f02000f;
        public static final int cmd_back_lib=0x7f020010;
        public static final int cmd_cancel=0x7f020011;
        public static final int cmd_delete=0x7f020012;
        public static final int cmd_dialog=0x7f020013;
        public static final int cmd_edit=0x7f020014;
        public static final int cmd_facebook=0x7f020015;
        public static final int cmd_info=0x7f020016;
        public static final int cmd_next=0x7f020017;
        public static final int cmd_next_lib=0x7f020018;
        public static final int cmd_option=0x7f020019;
        public static final int cmd_unsubscribe=0x7f02001a;
        public static final int com_facebook_button_blue=0x7f02001b;
        public static final int com_facebook_button_blue_focused=0x7f02001c;
        public static final int com_facebook_button_blue_normal=0x7f02001d;
        public static final int com_facebook_button_blue_pressed=0x7f02001e;
        public static final int com_facebook_button_check=0x7f02001f;
        public static final int com_facebook_button_check_off=0x7f020020;
        public static final int com_facebook_button_check_on=0x7f020021;
        public static final int com_facebook_button_grey_focused=0x7f020022;
        public static final int com_facebook_button_grey_normal=0x7f020023;
        public static final int com_facebook_button_grey_pressed=0x7f020024;
        public static final int com_facebook_close=0x7f020025;
        public static final int com_facebook_inverse_icon=0x7f020026;
        public static final int com_facebook_list_divider=0x7f020027;
        public static final int com_facebook_list_section_header_background=0x7f020028;
        public static final int com_facebook_loginbutton_silver=0x7f020029;
        public static final int com_facebook_logo=0x7f02002a;
        public static final int com_facebook_picker_default_separator_color=0x7f020098;
        public static final int com_facebook_picker_item_background=0x7f02002b;
        public static final int com_facebook_picker_list_focused=0x7f02002c;
        public static final int com_facebook_picker_list_longpressed=0x7f02002d;
        public static final int com_facebook_picker_list_pressed=0x7f02002e;
        public static final int com_facebook_picker_list_selector=0x7f02002f;
        public static final int com_facebook_picker_list_selector_background_transition=0x7f020030;
        public static final int com_facebook_picker_list_selector_disabled=0x7f020031;
        public static final int com_facebook_picker_magnifier=0x7f020032;
        public static final int com_facebook_picker_top_button=0x7f020033;
        public static final int com_facebook_place_default_icon=0x7f020034;
        public static final int com_facebook_profile_default_icon=0x7f020035;
        public static final int com_facebook_profile_picture_blank_portrait=0x7f020036;
        public static final int com_facebook_profile_picture_blank_square=0x7f020037;
        public static final int com_facebook_top_background=0x7f020038;
        public static final int com_facebook_top_button=0x7f020039;
        public static final int com_facebook_usersettingsfragment_background_gradient=0x7f02003a;
        public static final int cover_bottom_shad=0x7f02003b;
        public static final int cover_left_shad=0x7f02003c;
        public static final int cover_right_shad=0x7f02003d;
        public static final int delete_back=0x7f02003e;
        public static final int diners_club=0x7f02003f;
        public static final int discover=0x7f020040;
        public static final int dlt_delete=0x7f020041;
        public static final int dlt_delete_pressed=0x7f020042;
        public static final int dropbox_logo=0x7f020043;
        public static final int edit_back=0x7f020044;
        public static final int edit_title_back=0x7f020045;
        public static final int grad_back_cover_page=0x7f020046;
        public static final int grad_cover_page=0x7f020047;
        public static final int grad_left_page=0x7f020048;
        public static final int grad_right_page=0x7f020049;
        public static final int ic_launcher=0x7f02004a;
        public static final int ic_rotate_left=0x7f02004b;
        public static final int ic_rotate_right=0x7f02004c;
        public static final int ico_backarrow_white=0x7f02004d;
        public static final int ico_brush=0x7f02004e;
        public static final int ico_camera_font_white=0x7f02004f;
        public static final int ico_camera_select=0x7f020050;
        public static final int ico_checkmark_green=0x7f020051;
        public static final int ico_checkmark_white=0x7f020052;
        public static final int ico_cloud_white=0x7f020053;
        public static final int ico_dowload_cloud_white=0x7f020054;
        public static final int ico_downarrow_white=0x7f020055;
        public static final int ico_edit_captioncrop=0x7f020056;
        public static final int ico_edit_font_white=0x7f020057;
        public static final int ico_edit_white=0x7f020058;
        public static final int ico_envelope_blue=0x7f020059;
        public static final int ico_envelope_blue_wedit=0x7f02005a;
        public static final int ico_envelope_font_white=0x7f02005b;
        public static final int ico_envelope_green=0x7f02005c;
        public static final int ico_envelope_green_wedit=0x7f02005d;
        public static final int ico_envelope_grey=0x7f02005e;
        public static final int ico_envelope_grey_wedit=0x7f02005f;
        public static final int ico_envelope_pink=0x7f020060;
        public static final int ico_envelope_pink_wedit=0x7f020061;
        public static final int ico_envelope_white=0x7f020062;
        public static final int ico_envelope_yellow=0x7f020063;
        public static final int ico_envelope_yellow_wedit=0x7f020064;
        public static final int ico_facebook_blue=0x7f020065;
        public static final int ico_facebook_white=0x7f020066;
        public static final int ico_fwarrow_white=0x7f020067;
        public static final int ico_heart=0x7f020068;
        public static final int ico_imagebroken_grey=0x7f020069;
        public static final int ico_kindred=0x7f02006a;
        public static final int ico_loading_red=0x7f02006b;
        public static final int ico_loading_white=0x7f02006c;
        public static final int ico_lock_white=0x7f02006d;
        public static final int ico_menu_pressed=0x7f02006e;
        public static final int ico_menu_unpressed=0x7f02006f;
        public static final int ico_minus_white=0x7f020070;
        public static final int ico_move_darkgrey=0x7f020071;
        public static final int ico_move_grey=0x7f020072;
        public static final int ico_new_address=0x7f020073;
        public static final int ico_phone_font_white=0x7f020074;
        public static final int ico_plus_white=0x7f020075;
        public static final int ico_price=0x7f020076;
        public static final int ico_question_font_white=0x7f020077;
        public static final int ico_recurring_white=0x7f020078;
        public static final int ico_rightarrow_white=0x7f020079;
        public static final int ico_settings=0x7f02007a;
        public static final int ico_star=0x7f02007b;
        public static final int ico_star_white=0x7f02007c;
        public static final int ico_uparrow_white=0x7f02007d;
        public static final int ico_user_white=0x7f02007e;
        public static final int icon=0x7f02007f;
        public static final int img_backcover_badge=0x7f020080;
        public static final int img_bg_truck=0x7f020081;
        public static final int img_coverbadge=0x7f020082;
        public static final int indicator_autocrop=0x7f020083;
        public static final int left_page_bottom_shad=0x7f020084;
        public static final int logo_grey_large=0x7f020085;
        public static final int logo_white_large=0x7f020086;
        public static final int main_icon=0x7f020087;
        public static final int master_card=0x7f020088;
        public static final int right_page_bottom_shad=0x7f020089;
        public static final int screen0_bg=0x7f02008a;
        public static final int screen1_bg_1=0x7f02008b;
        public static final int screen1_bg_2=0x7f02008c;
        public static final int screen1_bg_3=0x7f02008d;
        public static final int screen1_bg_4=0x7f02008e;
        public static final int screen5_bg=0x7f02008f;
        public static final int select_checked=0x7f020090;
        public static final int selector_crop_button=0x7f020091;
        public static final int share_graphic=0x7f020092;
        public static final int spinner_black_76=0x7f020093;
        public static final int unknown_cc=0x7f020094;
        public static final int visa=0x7f020095;
        public static final int wood_bg=0x7f020096;
        public static final int wood_bg_repeat=0x7f020097;
    }
    public static final class id {
        public static final int RootView=0x7f05001d;
        public static final int alwaysScroll=0x7f05000e;
        public static final int auto_fit=0x7f050015;
        public static final int baseLayout=0x7f050062;
        public static final int bgCount=0x7f0500cd;
        public static final int bottom=0x7f050001;
        public static final int center=0x7f050008;
        public static final int center_horizontal=0x7f050006;
        public static final int center_vertical=0x7f050004;
        public static final int checkoutButton=0x7f05004f;
        public static final int chkMarkImage=0x7f050094;
        public static final int chkNext=0x7f0500d3;
        public static final int clip_horizontal=0x7f05000b;
        public static final int clip_vertical=0x7f05000a;
        public static final int cmdAbout=0x7f0500ab;
        public static final int cmdAddMore=0x7f05005f;
        public static final int cmdBack=0x7f05003c;
        public static final int cmdCancel=0x7f050098;
        public static final int cmdCopyText=0x7f0500b5;
        public static final int cmdDecButton=0x7f050040;
        public static final int cmdDelete=0x7f050067;
        public static final int cmdDone=0x7f050025;
        public static final int cmdEditTitle=0x7f050068;
        public static final int cmdEmail=0x7f0500db;
        public static final int cmdFacebookLogin=0x7f050038;
        public static final int cmdImportContacts=0x7f05009d;
        public static final int cmdLoginRegister=0x7f050028;
        public static final int cmdManual=0x7f0500a2;
        public static final int cmdNext=0x7f05003d;
        public static final int cmdOK=0x7f050097;
        public static final int cmdPhone=0x7f0500d9;
        public static final int cmdRefund=0x7f0500c8;
        public static final int cmdScan=0x7f05009f;
        public static final int cmdShareFB=0x7f050076;
        public static final int cmdShareMail=0x7f050070;
        public static final int cmdShareText=0x7f050073;
        public static final int cmdShowBest=0x7f050058;
        public static final int cmdStartCrop=0x7f050041;
        public static final int cmdStartNewBook=0x7f0500ad;
        public static final int cmdSubtract=0x7f050061;
        public static final int cmdSwitch=0x7f050052;
        public static final int cmdUnknown=0x7f0500bb;
        public static final int cmdUnsubscribe=0x7f0500a8;
        public static final int columnWidth=0x7f050013;
        public static final int com_facebook_login_activity_progress_bar=0x7f05007a;
        public static final int com_facebook_picker_activity_circle=0x7f050079;
        public static final int com_facebook_picker_checkbox=0x7f05007c;
        public static final int com_facebook_picker_checkbox_stub=0x7f050080;
        public static final int com_facebook_picker_divider=0x7f050084;
        public static final int com_facebook_picker_done_button=0x7f050083;
        public static final int com_facebook_picker_image=0x7f05007d;
        public static final int com_facebook_picker_list_section_header=0x7f050081;
        public static final int com_facebook_picker_list_view=0x7f050078;
        public static final int com_facebook_picker_profile_pic_stub=0x7f05007e;
        public static final int com_facebook_picker_row_activity_circle=0x7f05007b;
        public static final int com_facebook_picker_search_text=0x7f050089;
        public static final int com_facebook_picker_title=0x7f05007f;
        public static final int com_facebook_picker_title_bar=0x7f050086;
        public static final int com_facebook_picker_title_bar_stub=0x7f050085;
        public static final int com_facebook_picker_top_bar=0x7f050082;
        public static final int com_facebook_search_bar_view=0x7f050088;
        public static final int com_facebook_usersettingsfragment_login_button=0x7f05008c;
        public static final int com_facebook_usersettingsfragment_logo_image=0x7f05008a;
        public static final int com_facebook_usersettingsfragment_profile_name=0x7f05008b;
        public static final int content_frame=0x7f05001a;
        public static final int disabled=0x7f05000c;
        public static final int discard=0x7f05008e;
        public static final int drawer_layout=0x7f050019;
        public static final int drawer_list=0x7f05001c;
        public static final int editText1=0x7f0500d8;
        public static final int editTitle=0x7f050069;
        public static final int etxtAddress=0x7f0500bc;
        public static final int etxtCity=0x7f0500bd;
        public static final int etxtEmail=0x7f050032;
        public static final int etxtName=0x7f05002f;
        public static final int etxtPassword1=0x7f050035;
        public static final int etxtPhone=0x7f0500ca;
        public static final int etxtState=0x7f0500bf;
        public static final int etxtZip=0x7f0500c0;
        public static final int fill=0x7f050009;
        public static final int fill_horizontal=0x7f050007;
        public static final int fill_vertical=0x7f050005;
        public static final int form=0x7f05002b;
        public static final int formatter=0x7f050027;
        public static final int gridview=0x7f050044;
        public static final int horizontal=0x7f050010;
        public static final int image=0x7f05008d;
        public static final int imageView1=0x7f0500d6;
        public static final int imageView2=0x7f0500d7;
        public static final int imgArrow=0x7f0500d4;
        public static final int imgBookletCover=0x7f05006c;
        public static final int imgBookletDecoration=0x7f05006d;
        public static final int imgBottomShad=0x7f050065;
        public static final int imgChecked=0x7f0500cf;
        public static final int imgCrop=0x7f050042;
        public static final int imgDecoration=0x7f05006a;
        public static final int imgEmail=0x7f050031;
        public static final int imgFBlogin=0x7f050039;
        public static final int imgIcoEmail=0x7f0500dc;
        public static final int imgIcoManual=0x7f0500a0;
        public static final int imgIcoPhone=0x7f0500da;
        public static final int imgIcoUnknown=0x7f0500a3;
        public static final int imgIcoUser=0x7f05009e;
        public static final int imgIcon=0x7f05005c;
        public static final int imgLeft=0x7f05003e;
        public static final int imgLeftShad=0x7f050064;
        public static final int imgLock=0x7f050050;
        public static final int imgLogo=0x7f05001f;
        public static final int imgMainPromo=0x7f0500b2;
        public static final int imgName=0x7f05002e;
        public static final int imgPassword=0x7f050034;
        public static final int imgPreview=0x7f050093;
        public static final int imgRight=0x7f05003f;
        public static final int imgRightShad=0x7f050063;
        public static final int imgSelected=0x7f050066;
        public static final int imgStar=0x7f05005a;
        public static final int imgSubscribed=0x7f0500a5;
        public static final int imgThumb=0x7f0500cc;
        public static final int imgTruck=0x7f050022;
        public static final int intro=0x7f050026;
        public static final int intro_1=0x7f0500b7;
        public static final int intro_2=0x7f0500b8;
        public static final int intro_3=0x7f0500b9;
        public static final int intro_4=0x7f0500ba;
        public static final int large=0x7f050018;
        public static final int layer=0x7f0500c4;
        public static final int layoutImage=0x7f0500cb;
        public static final int left=0x7f050002;
        public static final int left_drawer=0x7f05001b;
        public static final int line0=0x7f05002d;
        public static final int line1=0x7f050030;
        public static final int line2=0x7f050033;
        public static final int line3=0x7f050036;
        public static final int line5=0x7f05009b;
        public static final int line6=0x7f0500c3;
        public static final int linearLayout1=0x7f0500d5;
        public static final int lvDecorations=0x7f050092;
        public static final int lvExpStreams=0x7f05005b;
        public static final int lvOrders=0x7f0500aa;
        public static final int lvShippingAddresses=0x7f050057;
        public static final int none=0x7f050011;
        public static final int normal=0x7f05000d;
        public static final int pager_container=0x7f05003a;
        public static final int picker_subtitle=0x7f050087;
        public static final int popUpHelp=0x7f050046;
        public static final int popUpHelp2=0x7f050055;
        public static final int price3=0x7f0500ae;
        public static final int rearrangeView=0x7f050054;
        public static final int rel1=0x7f05009a;
        public static final int rel2=0x7f05009c;
        public static final int rel3=0x7f0500a1;
        public static final int relCopy=0x7f0500b4;
        public static final int relFB=0x7f050075;
        public static final int relFBholder=0x7f050037;
        public static final int relMail=0x7f05006f;
        public static final int relText=0x7f050072;
        public static final int relativeLayout1=0x7f05003b;
        public static final int relativeLayout2=0x7f050020;
        public static final int right=0x7f050003;
        public static final int rotateLeft=0x7f05008f;
        public static final int rotateRight=0x7f050090;
        public static final int save=0x7f050091;
        public static final int screenBG=0x7f05001e;
        public static final int selectedStripView=0x7f050045;
        public static final int small=0x7f050017;
        public static final int spacingWidth=0x7f050012;
        public static final int spacingWidthUniform=0x7f050014;
        public static final int spinCountry=0x7f0500c2;
        public static final int stroke=0x7f050016;
        public static final int text=0x7f0500a9;
        public static final int textView0=0x7f0500a4;
        public static final int textView1=0x7f050056;
        public static final int textView2=0x7f050059;
        public static final int top=0x7f050000;
        public static final int txtAdditional=0x7f05004c;
        public static final int txtAddressLabel=0x7f05005e;
        public static final int txtBasePrice=0x7f050049;
        public static final int txtBody=0x7f0500ac;
        public static final int txtBookletLabel=0x7f0500c5;
        public static final int txtBookletStatus=0x7f0500c6;
        public static final int txtCall=0x7f050024;
        public static final int txtCopyText=0x7f0500b6;
        public static final int txtCount=0x7f0500ce;
        public static final int txtCrop=0x7f050043;
        public static final int txtError=0x7f05002a;
        public static final int txtFinePrint=0x7f050051;
        public static final int txtIntlShipping=0x7f0500b1;
        public static final int txtMessage=0x7f050096;
        public static final int txtNameLabel=0x7f05005d;
        public static final int txtNewPhotoCount=0x7f0500d2;
        public static final int txtOnItsWay=0x7f050023;
        public static final int txtOne=0x7f0500b0;
        public static final int txtOneTimeBook=0x7f0500af;
        public static final int txtOrRegister=0x7f050029;
        public static final int txtPhotoCount=0x7f0500d0;
        public static final int txtPrompt=0x7f05006e;
        public static final int txtQuantity=0x7f050060;
        public static final int txtRecipients=0x7f0500c7;
        public static final int txtReferralLink=0x7f0500b3;
        public static final int txtShareFB=0x7f050077;
        public static final int txtShareMail=0x7f050071;
        public static final int txtShareText=0x7f050074;
        public static final int txtShipping=0x7f05004a;
        public static final int txtShippingTitle=0x7f050048;
        public static final int txtStatus=0x7f0500c9;
        public static final int txtStreamLabel=0x7f0500d1;
        public static final int txtSubTitle=0x7f050095;
        public static final int txtSubscriptionDetails=0x7f0500a7;
        public static final int txtSubscriptionStatus=0x7f0500a6;
        public static final int txtSubtitle=0x7f05006b;
        public static final int txtThanks=0x7f050021;
        public static final int txtTitle=0x7f05002c;
        public static final int txtTitleAdditional=0x7f05004b;
        public static final int txtTitleMonthly=0x7f050047;
        public static final int txtToSubscribe=0x7f050053;
        public static final int txtTotal=0x7f05004e;
        public static final int txtTotalTitle=0x7f05004d;
        public static final int vertical=0x7f05000f;
        public static final int viewAnimator=0x7f050099;
        public static final int vline2=0x7f0500be;
        public static final int vline4=0x7f0500c1;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f090001;
        public static final int gradientAngle=0x7f090000;
    }
    public static final class layout {
        public static final int activity_entrance=0x7f030000;
        public static final int activity_finished=0x7f030001;
        public static final int activity_intro=0x7f030002;
        public static final int activity_login_register=0x7f030003;
        public static final int activity_photo_review=0x7f030004;
        public static final int activity_photo_select=0x7f030005;
        public static final int activity_product_summary=0x7f030006;
        public static final int activity_rearrange=0x7f030007;
        public static final int activity_shipping_select=0x7f030008;
        public static final int activity_splash=0x7f030009;
        public static final int activity_stream_select=0x7f03000a;
        public static final int address_view=0x7f03000b;
        public static final int book_back_cover_page=0x7f03000c;
        public static final int book_cover_page=0x7f03000d;
        public static final int book_left_page=0x7f03000e;
        public static final int book_right_page=0x7f03000f;
        public static final int booklet_share_dialog=0x7f030010;
        public static final int cmd_delete=0x7f030011;
        public static final int cmd_edit=0x7f030012;
        public static final int com_facebook_friendpickerfragment=0x7f030013;
        public static final int com_facebook_login_activity_layout=0x7f030014;
        public static final int com_facebook_picker_activity_circle_row=0x7f030015;
        public static final int com_facebook_picker_checkbox=0x7f030016;
        public static final int com_facebook_picker_image=0x7f030017;
        public static final int com_facebook_picker_list_row=0x7f030018;
        public static final int com_facebook_picker_list_section_header=0x7f030019;
        public static final int com_facebook_picker_search_box=0x7f03001a;
        public static final int com_facebook_picker_title_bar=0x7f03001b;
        public static final int com_facebook_picker_title_bar_stub=0x7f03001c;
        public static final int com_facebook_placepickerfragment=0x7f03001d;
        public static final int com_facebook_placepickerfragment_list_row=0x7f03001e;
        public static final int com_facebook_search_bar_layout=0x7f03001f;
        public static final int com_facebook_usersettingsfragment=0x7f030020;
        public static final int cropimage=0x7f030021;
        public static final int decoration_chooser=0x7f030022;
        public static final int decoration_row_view=0x7f030023;
        public static final int decorations_button=0x7f030024;
        public static final int dialog_choice=0x7f030025;
        public static final int dialog_no_choice=0x7f030026;
        public static final int edit_shipping=0x7f030027;
        public static final int email_edit_shipping=0x7f030028;
        public static final int entry_payment_entry=0x7f030029;
        public static final int fragment_account=0x7f03002a;
        public static final int fragment_entrance=0x7f03002b;
        public static final int fragment_pricing=0x7f03002c;
        public static final int fragment_referral=0x7f03002d;
        public static final int intro_1=0x7f03002e;
        public static final int intro_2=0x7f03002f;
        public static final int intro_3=0x7f030030;
        public static final int intro_4=0x7f030031;
        public static final int list_item_image_text=0x7f030032;
        public static final int main=0x7f030033;
        public static final int main_edit_shipping=0x7f030034;
        public static final int main_payment_entry=0x7f030035;
        public static final int manual_edit_shipping=0x7f030036;
        public static final int manual_payment_entry=0x7f030037;
        public static final int order_view=0x7f030038;
        public static final int phone_edit_shipping=0x7f030039;
        public static final int pic_view=0x7f03003a;
        public static final int selected_strip_view=0x7f03003b;
        public static final int stream_album_view=0x7f03003c;
        public static final int stream_view=0x7f03003d;
        public static final int strip_pic_view=0x7f03003e;
        public static final int test=0x7f03003f;
        public static final int unknown_edit_shipping=0x7f030040;
    }
    public static final class string {
        public static final int CreditCardNumberHelp=0x7f060002;
        public static final int ExpirationDateHelp=0x7f060003;
        public static final int SecurityCodeHelp=0x7f060004;
        public static final int ZipHelp=0x7f060005;
        public static final int account_ask_refund=0x7f060048;
        public static final int account_history_header=0x7f060041;
        public static final int account_notsubscribed_details=0x7f060045;
        public static final int account_notsubscribed_label=0x7f060044;
        public static final int account_refunded=0x7f06004a;
        public static final int account_refunding=0x7f06004b;
        public static final int account_request_sent=0x7f060049;
        public static final int account_status_header=0x7f060040;
        public static final int account_status_label=0x7f060042;
        public static final int account_subscribed_details=0x7f060046;
        public static final int account_subscribed_label=0x7f060043;
        public static final int account_unsubscribe=0x7f060047;
        public static final int app_id=0x7f06008f;
        public static final int app_name=0x7f060000;
        public static final int band_entrance_body=0x7f060033;
        public static final int band_intro0_body=0x7f060034;
        public static final int band_intro1_body=0x7f060035;
        public static final int band_intro2_body=0x7f060036;
        public static final int band_intro3_body=0x7f060037;
        public static final int band_welcome=0x7f060032;
        public static final int book_share_email=0x7f06007e;
        public static final int book_share_facebook=0x7f060080;
        public static final int book_share_prompt=0x7f06007d;
        public static final int book_share_subtitle=0x7f06007c;
        public static final int book_share_text=0x7f06007f;
        public static final int book_share_title=0x7f06007b;
        public static final int cancel=0x7f060006;
        public static final int cmd_address_email=0x7f060078;
        public static final int cmd_address_manual=0x7f060076;
        public static final int cmd_address_phone=0x7f060079;
        public static final int cmd_address_prompt=0x7f060074;
        public static final int cmd_address_request_prompt=0x7f060075;
        public static final int cmd_address_unknown=0x7f060077;
        public static final int cmd_automatic_payment=0x7f060090;
        public static final int cmd_back=0x7f060070;
        public static final int cmd_cancel=0x7f06006f;
        public static final int cmd_checkout=0x7f060069;
        public static final int cmd_connect=0x7f060063;
        public static final int cmd_done=0x7f06006e;
        public static final int cmd_done_intro=0x7f06005c;
        public static final int cmd_finish=0x7f060071;
        public static final int cmd_great=0x7f06006c;
        public static final int cmd_import_contact=0x7f06007a;
        public static final int cmd_info=0x7f06005b;
        public static final int cmd_login=0x7f06005e;
        public static final int cmd_manual_payment=0x7f060091;
        public static final int cmd_next=0x7f06005d;
        public static final int cmd_next_book=0x7f06006a;
        public static final int cmd_payment_prompt=0x7f060073;
        public static final int cmd_payments=0x7f060072;
        public static final int cmd_rearrange_photos=0x7f060066;
        public static final int cmd_register=0x7f06005f;
        public static final int cmd_select_photos=0x7f060065;
        public static final int cmd_select_streams=0x7f060067;
        public static final int cmd_shipping_details=0x7f060068;
        public static final int cmd_skip=0x7f06006d;
        public static final int cmd_start=0x7f06006b;
        public static final int cmd_start_new=0x7f06005a;
        public static final int cmd_view_more_disabled=0x7f060083;
        public static final int cmd_view_more_enabled=0x7f060082;
        public static final int com_facebook_choose_friends=0x7f06001b;
        public static final int com_facebook_dialogloginactivity_ok_button=0x7f06000c;
        public static final int com_facebook_internet_permission_error_message=0x7f06001f;
        public static final int com_facebook_internet_permission_error_title=0x7f06001e;
        public static final int com_facebook_loading=0x7f06001d;
        public static final int com_facebook_loginview_cancel_action=0x7f060012;
        public static final int com_facebook_loginview_log_in_button=0x7f06000e;
        public static final int com_facebook_loginview_log_out_action=0x7f060011;
        public static final int com_facebook_loginview_log_out_button=0x7f06000d;
        public static final int com_facebook_loginview_logged_in_as=0x7f06000f;
        public static final int com_facebook_loginview_logged_in_using_facebook=0x7f060010;
        public static final int com_facebook_logo_content_description=0x7f060013;
        public static final int com_facebook_nearby=0x7f06001c;
        public static final int com_facebook_picker_done_button_text=0x7f06001a;
        public static final int com_facebook_placepicker_subtitle_catetory_only_format=0x7f060018;
        public static final int com_facebook_placepicker_subtitle_format=0x7f060017;
        public static final int com_facebook_placepicker_subtitle_were_here_only_format=0x7f060019;
        public static final int com_facebook_requesterror_password_changed=0x7f060022;
        public static final int com_facebook_requesterror_permissions=0x7f060024;
        public static final int com_facebook_requesterror_reconnect=0x7f060023;
        public static final int com_facebook_requesterror_relogin=0x7f060021;
        public static final int com_facebook_requesterror_web_login=0x7f060020;
        public static final int com_facebook_usersettingsfragment_log_in_button=0x7f060014;
        public static final int com_facebook_usersettingsfragment_logged_in=0x7f060015;
        public static final int com_facebook_usersettingsfragment_not_logged_in=0x7f060016;
        public static final int flurry_key=0x7f060030;
        public static final int hello=0x7f060001;
        public static final int hint_city=0x7f060085;
        public static final int hint_country=0x7f060088;
        public static final int hint_email=0x7f060060;
        public static final int hint_name=0x7f060061;
        public static final int hint_number=0x7f060089;
        public static final int hint_optional_email=0x7f060081;
        public static final int hint_password=0x7f060062;
        public static final int hint_state=0x7f060086;
        public static final int hint_street=0x7f060084;
        public static final int hint_zip=0x7f060087;
        public static final int img_content=0x7f060025;
        public static final int login_header=0x7f06003e;
        public static final int need_registered=0x7f060064;
        public static final int no_storage_card=0x7f06000a;
        public static final int not_enough_space=0x7f06000b;
        public static final int opt_1=0x7f06008a;
        public static final int opt_2=0x7f06008b;
        public static final int opt_3=0x7f06008c;
        public static final int opt_4=0x7f06008d;
        public static final int opt_5=0x7f06008e;
        public static final int order_header=0x7f06003f;
        public static final int preparing_card=0x7f060009;
        public static final int pricing_header=0x7f06004c;
        public static final int pricing_item1_left_bottom=0x7f06004e;
        public static final int pricing_item1_left_top=0x7f06004d;
        public static final int pricing_item1_right_bottom=0x7f060050;
        public static final int pricing_item1_right_top=0x7f06004f;
        public static final int pricing_item2_left_bottom=0x7f060052;
        public static final int pricing_item2_left_top=0x7f060051;
        public static final int pricing_item2_right_bottom=0x7f060054;
        public static final int pricing_item2_right_top=0x7f060053;
        public static final int referral_copy=0x7f060059;
        public static final int referral_or=0x7f060058;
        public static final int referral_prompt=0x7f060057;
        public static final int referral_title_one=0x7f060055;
        public static final int referral_title_two=0x7f060056;
        public static final int registration_header=0x7f06003d;
        public static final int save=0x7f060007;
        public static final int saving_image=0x7f060008;
        public static final int service_name=0x7f06002d;
        public static final int shipping_select_header=0x7f06003c;
        public static final int stream_select_header=0x7f06003b;
        public static final int stream_select_header_or=0x7f06003a;
        public static final int stream_select_pick_best=0x7f060038;
        public static final int stream_select_pick_best_sub=0x7f060039;
        public static final int title_activity_entrance=0x7f06002a;
        public static final int title_activity_finished=0x7f06002f;
        public static final int title_activity_intro=0x7f060031;
        public static final int title_activity_login_register=0x7f060028;
        public static final int title_activity_photo_review=0x7f060027;
        public static final int title_activity_product_summary=0x7f06002e;
        public static final int title_activity_rearrange=0x7f060026;
        public static final int title_activity_shipping_select=0x7f06002c;
        public static final int title_activity_splash=0x7f060029;
        public static final int title_activity_stream_select=0x7f06002b;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
        public static final int CropButton=0x7f0a0002;
        public static final int com_facebook_loginview_default_style=0x7f0a0003;
        public static final int com_facebook_loginview_silver_style=0x7f0a0004;
    }
    public static final class styleable {
        /** Attributes that can be used with a CircleFlowIndicator.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #CircleFlowIndicator_activeColor com.lorveren.android:activeColor}</code></td><td></td></tr>
           <tr><td><code>{@link #CircleFlowIndicator_activeType com.lorveren.android:activeType}</code></td><td></td></tr>
           <tr><td><code>{@link #CircleFlowIndicator_centered com.lorveren.android:centered}</code></td><td></td></tr>
           <tr><td><code>{@link #CircleFlowIndicator_fadeOut com.lorveren.android:fadeOut}</code></td><td></td></tr>
           <tr><td><code>{@link #CircleFlowIndicator_inactiveColor com.lorveren.android:inactiveColor}</code></td><td></td></tr>
           <tr><td><code>{@link #CircleFlowIndicator_inactiveType com.lorveren.android:inactiveType}</code></td><td></td></tr>
           <tr><td><code>{@link #CircleFlowIndicator_radius com.lorveren.android:radius}</code></td><td></td></tr>
           <tr><td><code>{@link #CircleFlowIndicator_spacing com.lorveren.android:spacing}</code></td><td></td></tr>
           </table>
           @see #CircleFlowIndicator_activeColor
           @see #CircleFlowIndicator_activeType
           @see #CircleFlowIndicator_centered
           @see #CircleFlowIndicator_fadeOut
           @see #CircleFlowIndicator_inactiveColor
           @see #CircleFlowIndicator_inactiveType
           @see #CircleFlowIndicator_radius
           @see #CircleFlowIndicator_spacing
         */
        public static final int[] CircleFlowIndicator={
            0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016,
            0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a
        };
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#activeColor}
          attribute's value can be found in the {@link #CircleFlowIndicator} array.
          @attr name com.lorveren.android:activeColor
        */
        public static final int CircleFlowIndicator_activeColor=0;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#activeType}
          attribute's value can be found in the {@link #CircleFlowIndicator} array.
          @attr name com.lorveren.android:activeType
        */
        public static final int CircleFlowIndicator_activeType=7;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#centered}
          attribute's value can be found in the {@link #CircleFlowIndicator} array.
          @attr name com.lorveren.android:centered
        */
        public static final int CircleFlowIndicator_centered=4;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#fadeOut}
          attribute's value can be found in the {@link #CircleFlowIndicator} array.
          @attr name com.lorveren.android:fadeOut
        */
        public static final int CircleFlowIndicator_fadeOut=5;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#inactiveColor}
          attribute's value can be found in the {@link #CircleFlowIndicator} array.
          @attr name com.lorveren.android:inactiveColor
        */
        public static final int CircleFlowIndicator_inactiveColor=1;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#inactiveType}
          attribute's value can be found in the {@link #CircleFlowIndicator} array.
          @attr name com.lorveren.android:inactiveType
        */
        public static final int CircleFlowIndicator_inactiveType=6;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#radius}
          attribute's value can be found in the {@link #CircleFlowIndicator} array.
          @attr name com.lorveren.android:radius
        */
        public static final int CircleFlowIndicator_radius=2;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#spacing}
          attribute's value can be found in the {@link #CircleFlowIndicator} array.
          @attr name com.lorveren.android:spacing
        */
        public static final int CircleFlowIndicator_spacing=3;
        /** Attributes that can be used with a TitleFlowIndicator.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #TitleFlowIndicator_clipPadding com.lorveren.android:clipPadding}</code></td><td></td></tr>
           <tr><td><code>{@link #TitleFlowIndicator_customTypeface com.lorveren.android:customTypeface}</code></td><td></td></tr>
           <tr><td><code>{@link #TitleFlowIndicator_footerColor com.lorveren.android:footerColor}</code></td><td></td></tr>
           <tr><td><code>{@link #TitleFlowIndicator_footerLineHeight com.lorveren.android:footerLineHeight}</code></td><td></td></tr>
           <tr><td><code>{@link #TitleFlowIndicator_footerTriangleHeight com.lorveren.android:footerTriangleHeight}</code></td><td></td></tr>
           <tr><td><code>{@link #TitleFlowIndicator_selectedBold com.lorveren.android:selectedBold}</code></td><td></td></tr>
           <tr><td><code>{@link #TitleFlowIndicator_selectedColor com.lorveren.android:selectedColor}</code></td><td></td></tr>
           <tr><td><code>{@link #TitleFlowIndicator_selectedSize com.lorveren.android:selectedSize}</code></td><td></td></tr>
           <tr><td><code>{@link #TitleFlowIndicator_textColor com.lorveren.android:textColor}</code></td><td></td></tr>
           <tr><td><code>{@link #TitleFlowIndicator_textSize com.lorveren.android:textSize}</code></td><td></td></tr>
           <tr><td><code>{@link #TitleFlowIndicator_titlePadding com.lorveren.android:titlePadding}</code></td><td></td></tr>
           </table>
           @see #TitleFlowIndicator_clipPadding
           @see #TitleFlowIndicator_customTypeface
           @see #TitleFlowIndicator_footerColor
           @see #TitleFlowIndicator_footerLineHeight
           @see #TitleFlowIndicator_footerTriangleHeight
           @see #TitleFlowIndicator_selectedBold
           @see #TitleFlowIndicator_selectedColor
           @see #TitleFlowIndicator_selectedSize
           @see #TitleFlowIndicator_textColor
           @see #TitleFlowIndicator_textSize
           @see #TitleFlowIndicator_titlePadding
         */
        public static final int[] TitleFlowIndicator={
            0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e,
            0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022,
            0x7f010023, 0x7f010024, 0x7f010025
        };
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#clipPadding}
          attribute's value can be found in the {@link #TitleFlowIndicator} array.
          @attr name com.lorveren.android:clipPadding
        */
        public static final int TitleFlowIndicator_clipPadding=1;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#customTypeface}
          attribute's value can be found in the {@link #TitleFlowIndicator} array.
          @attr name com.lorveren.android:customTypeface
        */
        public static final int TitleFlowIndicator_customTypeface=10;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#footerColor}
          attribute's value can be found in the {@link #TitleFlowIndicator} array.
          @attr name com.lorveren.android:footerColor
        */
        public static final int TitleFlowIndicator_footerColor=8;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#footerLineHeight}
          attribute's value can be found in the {@link #TitleFlowIndicator} array.
          @attr name com.lorveren.android:footerLineHeight
        */
        public static final int TitleFlowIndicator_footerLineHeight=7;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#footerTriangleHeight}
          attribute's value can be found in the {@link #TitleFlowIndicator} array.
          @attr name com.lorveren.android:footerTriangleHeight
        */
        public static final int TitleFlowIndicator_footerTriangleHeight=9;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#selectedBold}
          attribute's value can be found in the {@link #TitleFlowIndicator} array.
          @attr name com.lorveren.android:selectedBold
        */
        public static final int TitleFlowIndicator_selectedBold=3;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#selectedColor}
          attribute's value can be found in the {@link #TitleFlowIndicator} array.
          @attr name com.lorveren.android:selectedColor
        */
        public static final int TitleFlowIndicator_selectedColor=2;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#selectedSize}
          attribute's value can be found in the {@link #TitleFlowIndicator} array.
          @attr name com.lorveren.android:selectedSize
        */
        public static final int TitleFlowIndicator_selectedSize=4;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#textColor}
          attribute's value can be found in the {@link #TitleFlowIndicator} array.
          @attr name com.lorveren.android:textColor
        */
        public static final int TitleFlowIndicator_textColor=5;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#textSize}
          attribute's value can be found in the {@link #TitleFlowIndicator} array.
          @attr name com.lorveren.android:textSize
        */
        public static final int TitleFlowIndicator_textSize=6;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#titlePadding}
          attribute's value can be found in the {@link #TitleFlowIndicator} array.
          @attr name com.lorveren.android:titlePadding
        */
        public static final int TitleFlowIndicator_titlePadding=0;
        /** Attributes that can be used with a TwoWayAbsListView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #TwoWayAbsListView_cacheColorHint com.lorveren.android:cacheColorHint}</code></td><td></td></tr>
           <tr><td><code>{@link #TwoWayAbsListView_drawSelectorOnTop com.lorveren.android:drawSelectorOnTop}</code></td><td></td></tr>
           <tr><td><code>{@link #TwoWayAbsListView_listSelector com.lorveren.android:listSelector}</code></td><td></td></tr>
           <tr><td><code>{@link #TwoWayAbsListView_scrollDirectionLandscape com.lorveren.android:scrollDirectionLandscape}</code></td><td></td></tr>
           <tr><td><code>{@link #TwoWayAbsListView_scrollDirectionPortrait com.lorveren.android:scrollDirectionPortrait}</code></td><td></td></tr>
           <tr><td><code>{@link #TwoWayAbsListView_scrollingCache com.lorveren.android:scrollingCache}</code></td><td></td></tr>
           <tr><td><code>{@link #TwoWayAbsListView_smoothScrollbar com.lorveren.android:smoothScrollbar}</code></td><td></td></tr>
           <tr><td><code>{@link #TwoWayAbsListView_stackFromBottom com.lorveren.android:stackFromBottom}</code></td><td></td></tr>
           <tr><td><code>{@link #TwoWayAbsListView_transcriptMode com.lorveren.android:transcriptMode}</code></td><td></td></tr>
           </table>
           @see #TwoWayAbsListView_cacheColorHint
           @see #TwoWayAbsListView_drawSelectorOnTop
           @see #TwoWayAbsListView_listSelector
           @see #TwoWayAbsListView_scrollDirectionLandscape
           @see #TwoWayAbsListView_scrollDirectionPortrait
           @see #TwoWayAbsListView_scrollingCache
           @see #TwoWayAbsListView_smoothScrollbar
           @see #TwoWayAbsListView_stackFromBottom
           @see #TwoWayAbsListView_transcriptMode
         */
        public static final int[] TwoWayAbsListView={
            0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005,
            0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009,
            0x7f01000a
        };
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#cacheColorHint}
          attribute's value can be found in the {@link #TwoWayAbsListView} array.
          @attr name com.lorveren.android:cacheColorHint
        */
        public static final int TwoWayAbsListView_cacheColorHint=5;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#drawSelectorOnTop}
          attribute's value can be found in the {@link #TwoWayAbsListView} array.
          @attr name com.lorveren.android:drawSelectorOnTop
        */
        public static final int TwoWayAbsListView_drawSelectorOnTop=1;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#listSelector}
          attribute's value can be found in the {@link #TwoWayAbsListView} array.
          @attr name com.lorveren.android:listSelector
        */
        public static final int TwoWayAbsListView_listSelector=0;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#scrollDirectionLandscape}
          attribute's value can be found in the {@link #TwoWayAbsListView} array.
          @attr name com.lorveren.android:scrollDirectionLandscape
        */
        public static final int TwoWayAbsListView_scrollDirectionLandscape=8;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#scrollDirectionPortrait}
          attribute's value can be found in the {@link #TwoWayAbsListView} array.
          @attr name com.lorveren.android:scrollDirectionPortrait
        */
        public static final int TwoWayAbsListView_scrollDirectionPortrait=7;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#scrollingCache}
          attribute's value can be found in the {@link #TwoWayAbsListView} array.
          @attr name com.lorveren.android:scrollingCache
        */
        public static final int TwoWayAbsListView_scrollingCache=3;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#smoothScrollbar}
          attribute's value can be found in the {@link #TwoWayAbsListView} array.
          @attr name com.lorveren.android:smoothScrollbar
        */
        public static final int TwoWayAbsListView_smoothScrollbar=6;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#stackFromBottom}
          attribute's value can be found in the {@link #TwoWayAbsListView} array.
          @attr name com.lorveren.android:stackFromBottom
        */
        public static final int TwoWayAbsListView_stackFromBottom=2;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#transcriptMode}
          attribute's value can be found in the {@link #TwoWayAbsListView} array.
          @attr name com.lorveren.android:transcriptMode
        */
        public static final int TwoWayAbsListView_transcriptMode=4;
        /** Attributes that can be used with a TwoWayGridView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #TwoWayGridView_columnWidth com.lorveren.android:columnWidth}</code></td><td></td></tr>
           <tr><td><code>{@link #TwoWayGridView_gravity com.lorveren.android:gravity}</code></td><td></td></tr>
           <tr><td><code>{@link #TwoWayGridView_horizontalSpacing com.lorveren.android:horizontalSpacing}</code></td><td></td></tr>
           <tr><td><code>{@link #TwoWayGridView_numColumns com.lorveren.android:numColumns}</code></td><td></td></tr>
           <tr><td><code>{@link #TwoWayGridView_numRows com.lorveren.android:numRows}</code></td><td></td></tr>
           <tr><td><code>{@link #TwoWayGridView_rowHeight com.lorveren.android:rowHeight}</code></td><td></td></tr>
           <tr><td><code>{@link #TwoWayGridView_stretchMode com.lorveren.android:stretchMode}</code></td><td></td></tr>
           <tr><td><code>{@link #TwoWayGridView_verticalSpacing com.lorveren.android:verticalSpacing}</code></td><td></td></tr>
           </table>
           @see #TwoWayGridView_columnWidth
           @see #TwoWayGridView_gravity
           @see #TwoWayGridView_horizontalSpacing
           @see #TwoWayGridView_numColumns
           @see #TwoWayGridView_numRows
           @see #TwoWayGridView_rowHeight
           @see #TwoWayGridView_stretchMode
           @see #TwoWayGridView_verticalSpacing
         */
        public static final int[] TwoWayGridView={
            0x7f010000, 0x7f01000b, 0x7f01000c, 0x7f01000d,
            0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011
        };
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#columnWidth}
          attribute's value can be found in the {@link #TwoWayGridView} array.
          @attr name com.lorveren.android:columnWidth
        */
        public static final int TwoWayGridView_columnWidth=4;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#gravity}
          attribute's value can be found in the {@link #TwoWayGridView} array.
          @attr name com.lorveren.android:gravity
        */
        public static final int TwoWayGridView_gravity=0;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#horizontalSpacing}
          attribute's value can be found in the {@link #TwoWayGridView} array.
          @attr name com.lorveren.android:horizontalSpacing
        */
        public static final int TwoWayGridView_horizontalSpacing=1;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#numColumns}
          attribute's value can be found in the {@link #TwoWayGridView} array.
          @attr name com.lorveren.android:numColumns
        */
        public static final int TwoWayGridView_numColumns=6;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#numRows}
          attribute's value can be found in the {@link #TwoWayGridView} array.
          @attr name com.lorveren.android:numRows
        */
        public static final int TwoWayGridView_numRows=7;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#rowHeight}
          attribute's value can be found in the {@link #TwoWayGridView} array.
          @attr name com.lorveren.android:rowHeight
        */
        public static final int TwoWayGridView_rowHeight=5;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#stretchMode}
          attribute's value can be found in the {@link #TwoWayGridView} array.
          @attr name com.lorveren.android:stretchMode
        */
        public static final int TwoWayGridView_stretchMode=3;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#verticalSpacing}
          attribute's value can be found in the {@link #TwoWayGridView} array.
          @attr name com.lorveren.android:verticalSpacing
        */
        public static final int TwoWayGridView_verticalSpacing=2;
        /** Attributes that can be used with a ViewFlow.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #ViewFlow_sidebuffer com.lorveren.android:sidebuffer}</code></td><td></td></tr>
           </table>
           @see #ViewFlow_sidebuffer
         */
        public static final int[] ViewFlow={
            0x7f010012
        };
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#sidebuffer}
          attribute's value can be found in the {@link #ViewFlow} array.
          @attr name com.lorveren.android:sidebuffer
        */
        public static final int ViewFlow_sidebuffer=0;
        /** Attributes that can be used with a com_facebook_friend_picker_fragment.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #com_facebook_friend_picker_fragment_multi_select com.lorveren.android:multi_select}</code></td><td></td></tr>
           </table>
           @see #com_facebook_friend_picker_fragment_multi_select
         */
        public static final int[] com_facebook_friend_picker_fragment={
            0x7f01002d
        };
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#multi_select}
          attribute's value can be found in the {@link #com_facebook_friend_picker_fragment} array.
          @attr name com.lorveren.android:multi_select
        */
        public static final int com_facebook_friend_picker_fragment_multi_select=0;
        /** Attributes that can be used with a com_facebook_login_view.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #com_facebook_login_view_confirm_logout com.lorveren.android:confirm_logout}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_login_view_fetch_user_info com.lorveren.android:fetch_user_info}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_login_view_login_text com.lorveren.android:login_text}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_login_view_logout_text com.lorveren.android:logout_text}</code></td><td></td></tr>
           </table>
           @see #com_facebook_login_view_confirm_logout
           @see #com_facebook_login_view_fetch_user_info
           @see #com_facebook_login_view_login_text
           @see #com_facebook_login_view_logout_text
         */
        public static final int[] com_facebook_login_view={
            0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035
        };
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#confirm_logout}
          attribute's value can be found in the {@link #com_facebook_login_view} array.
          @attr name com.lorveren.android:confirm_logout
        */
        public static final int com_facebook_login_view_confirm_logout=0;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#fetch_user_info}
          attribute's value can be found in the {@link #com_facebook_login_view} array.
          @attr name com.lorveren.android:fetch_user_info
        */
        public static final int com_facebook_login_view_fetch_user_info=1;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#login_text}
          attribute's value can be found in the {@link #com_facebook_login_view} array.
          @attr name com.lorveren.android:login_text
        */
        public static final int com_facebook_login_view_login_text=2;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#logout_text}
          attribute's value can be found in the {@link #com_facebook_login_view} array.
          @attr name com.lorveren.android:logout_text
        */
        public static final int com_facebook_login_view_logout_text=3;
        /** Attributes that can be used with a com_facebook_picker_fragment.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #com_facebook_picker_fragment_done_button_background com.lorveren.android:done_button_background}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_picker_fragment_done_button_text com.lorveren.android:done_button_text}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_picker_fragment_extra_fields com.lorveren.android:extra_fields}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_picker_fragment_show_pictures com.lorveren.android:show_pictures}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_picker_fragment_show_title_bar com.lorveren.android:show_title_bar}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_picker_fragment_title_bar_background com.lorveren.android:title_bar_background}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_picker_fragment_title_text com.lorveren.android:title_text}</code></td><td></td></tr>
           </table>
           @see #com_facebook_picker_fragment_done_button_background
           @see #com_facebook_picker_fragment_done_button_text
           @see #com_facebook_picker_fragment_extra_fields
           @see #com_facebook_picker_fragment_show_pictures
           @see #com_facebook_picker_fragment_show_title_bar
           @see #com_facebook_picker_fragment_title_bar_background
           @see #com_facebook_picker_fragment_title_text
         */
        public static final int[] com_facebook_picker_fragment={
            0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029,
            0x7f01002a, 0x7f01002b, 0x7f01002c
        };
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#done_button_background}
          attribute's value can be found in the {@link #com_facebook_picker_fragment} array.
          @attr name com.lorveren.android:done_button_background
        */
        public static final int com_facebook_picker_fragment_done_button_background=6;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#done_button_text}
          attribute's value can be found in the {@link #com_facebook_picker_fragment} array.
          @attr name com.lorveren.android:done_button_text
        */
        public static final int com_facebook_picker_fragment_done_button_text=4;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#extra_fields}
          attribute's value can be found in the {@link #com_facebook_picker_fragment} array.
          @attr name com.lorveren.android:extra_fields
        */
        public static final int com_facebook_picker_fragment_extra_fields=1;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#show_pictures}
          attribute's value can be found in the {@link #com_facebook_picker_fragment} array.
          @attr name com.lorveren.android:show_pictures
        */
        public static final int com_facebook_picker_fragment_show_pictures=0;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#show_title_bar}
          attribute's value can be found in the {@link #com_facebook_picker_fragment} array.
          @attr name com.lorveren.android:show_title_bar
        */
        public static final int com_facebook_picker_fragment_show_title_bar=2;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#title_bar_background}
          attribute's value can be found in the {@link #com_facebook_picker_fragment} array.
          @attr name com.lorveren.android:title_bar_background
        */
        public static final int com_facebook_picker_fragment_title_bar_background=5;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#title_text}
          attribute's value can be found in the {@link #com_facebook_picker_fragment} array.
          @attr name com.lorveren.android:title_text
        */
        public static final int com_facebook_picker_fragment_title_text=3;
        /** Attributes that can be used with a com_facebook_place_picker_fragment.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #com_facebook_place_picker_fragment_radius_in_meters com.lorveren.android:radius_in_meters}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_place_picker_fragment_results_limit com.lorveren.android:results_limit}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_place_picker_fragment_search_text com.lorveren.android:search_text}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_place_picker_fragment_show_search_box com.lorveren.android:show_search_box}</code></td><td></td></tr>
           </table>
           @see #com_facebook_place_picker_fragment_radius_in_meters
           @see #com_facebook_place_picker_fragment_results_limit
           @see #com_facebook_place_picker_fragment_search_text
           @see #com_facebook_place_picker_fragment_show_search_box
         */
        public static final int[] com_facebook_place_picker_fragment={
            0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031
        };
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#radius_in_meters}
          attribute's value can be found in the {@link #com_facebook_place_picker_fragment} array.
          @attr name com.lorveren.android:radius_in_meters
        */
        public static final int com_facebook_place_picker_fragment_radius_in_meters=0;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#results_limit}
          attribute's value can be found in the {@link #com_facebook_place_picker_fragment} array.
          @attr name com.lorveren.android:results_limit
        */
        public static final int com_facebook_place_picker_fragment_results_limit=1;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#search_text}
          attribute's value can be found in the {@link #com_facebook_place_picker_fragment} array.
          @attr name com.lorveren.android:search_text
        */
        public static final int com_facebook_place_picker_fragment_search_text=2;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#show_search_box}
          attribute's value can be found in the {@link #com_facebook_place_picker_fragment} array.
          @attr name com.lorveren.android:show_search_box
        */
        public static final int com_facebook_place_picker_fragment_show_search_box=3;
        /** Attributes that can be used with a com_facebook_profile_picture_view.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #com_facebook_profile_picture_view_is_cropped com.lorveren.android:is_cropped}</code></td><td></td></tr>
           <tr><td><code>{@link #com_facebook_profile_picture_view_preset_size com.lorveren.android:preset_size}</code></td><td></td></tr>
           </table>
           @see #com_facebook_profile_picture_view_is_cropped
           @see #com_facebook_profile_picture_view_preset_size
         */
        public static final int[] com_facebook_profile_picture_view={
            0x7f010036, 0x7f010037
        };
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#is_cropped}
          attribute's value can be found in the {@link #com_facebook_profile_picture_view} array.
          @attr name com.lorveren.android:is_cropped
        */
        public static final int com_facebook_profile_picture_view_is_cropped=1;
        /**
          <p>This symbol is the offset where the {@link com.lorveren.android.R.attr#preset_size}
          attribute's value can be found in the {@link #com_facebook_profile_picture_view} array.
          @attr name com.lorveren.android:preset_size
        */
        public static final int com_facebook_profile_picture_view_preset_size=0;
    }
}
