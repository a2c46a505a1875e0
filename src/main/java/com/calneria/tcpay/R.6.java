package com.calneria.tcpay;

/* 
 * This file is an excerpt of the R class. It holds the nested resource-identifier
 * classes for id, integer and layout, with their constant values.
 */
public final class R {
    public static final class id {
		public static final int user_center_tab_index = 0x7f0702af;
		public static final int webView = 0x7f07042f;

        public static final int umeng_socialize_progress=0x7f070407;
        public static final int umeng_socialize_list_fds_root=0x7f0703e8;
        public static final int umeng_socialize_list_recently_fds_root=0x7f0703e5;
        public static final int umeng_socialize_switcher=0x7f0703e4;
        public static final int umeng_socialize_text_view=0x7f0703ea;
        public static final int umeng_socialize_list_fds=0x7f0703e6;
        public static final int umeng_socialize_list_progress=0x7f0703e7;
        public static final int umeng_socialize_title=0x7f0703ee;
        public static final int umeng_socialize_share_info=0x7f0703ef;
        public static final int umeng_socialize_platforms_lv=0x7f0703f0;
        public static final int umeng_socialize_platforms_lv_second=0x7f0703f1;
        public static final int umeng_socialize_share_bt=0x7f0703fb;
        public static final int umeng_socialize_user_center_bt=0x7f0703fe;
        public static final int umeng_socialize_location_ic=0x7f070435;
        public static final int umeng_socialize_location_progressbar=0x7f070436;
        public static final int umeng_socialize_map=0x7f07041a;
        public static final int umeng_socialize_map_invisable=0x7f07041b;
        public static final int umeng_socialize_text=0x7f07041f;
        public static final int umeng_xp_ScrollView=0x7f070426;
        public static final int unknown=0x7f070006;
        public static final int yes_bt=0x7f070211;
        public static final int usertype_gr=0x7f070137;
        public static final int zxing_iv=0x7f0702a9;
        public static final int webview=0x7f070016;
        public static final int water_pay=0x7f0701c1;

        public static final int uploadid_bt=0x7f070048;
        public static final int uploadid_iv=0x7f070049;
        public static final int uploadid_tv=0x7f07004a;

        public static final int uploadbackid_bt=0x7f07004b;
        public static final int uploadbackid_iv=0x7f07004c;
        public static final int uploadbackid_tv=0x7f07004d;

        public static final int uploadwith_bt=0x7f07004e;
        public static final int uploadwith_iv=0x7f07004f;
        public static final int uploadwith_tv=0x7f070050;

        public static final int uploadaccountid_bt=0x7f070051;
        public static final int uploadaccountid_iv=0x7f070052;
        public static final int uploadaccountid_tv=0x7f070053;

        public static final int uploadstore_bt=0x7f070054;
        public static final int uploadstore_iv=0x7f070055;
        public static final int uploadstore_tv=0x7f070056;
        public static final int uploadtax_bt=0x7f07005a;
        public static final int uploadtax_iv=0x7f07005b;
        public static final int uploadtax_tv=0x7f07005c;
        public static final int uploadcertificates_bt=0x7f070057;
        public static final int uploadcertificates_iv=0x7f070058;
        public static final int uploadcertificates_tv=0x7f070059;

        public static final int uploadorganization_bt=0x7f07005d;
        public static final int uploadorganization_iv=0x7f07005e;
        public static final int uploadorganization_tv=0x7f07005f;
        

        public static final int umeng_socialize_ucenter_info=0x7f070455;
        public static final int umeng_socialize_title_tv=0x7f070457;
        public static final int umeng_socialize_loginButton=0x7f07045a;
        public static final int umeng_socialize_msg=0x7f070460;
        public static final int umeng_socialize_toggle=0x7f070461;
        public static final int umeng_socialize_share_tv=0x7f07045d;
        public static final int umeng_socialize_second_area=0x7f07042a;
        public static final int umeng_socialize_share_area=0x7f07045c;
        public static final int umeng_socialize_share_config_area=0x7f07045e;
        public static final int username_tv=0x7f0701c5;
        public static final int umeng_socialize_title_bar_middle_tab=0x7f07044f;
        public static final int username_et=0x7f070359;
        public static final int userno_et=0x7f070358;
        public static final int wa_recive_name=0x7f07038e;

        public static final int user_name_tv=0x7f0701f9;
 
        public static final int water_tv=0x7f0701f7;

        public static final int view_root=0x7f070073;
        public static final int user_detail_layout=0x7f070021;
        
	    public static final int wa_confirm=0x7f07046c;
	    public static final int user_balance=0x7f070099;
	    public static final int yesterday_assets=0x7f07033b;
	    public static final int weihao_tv=0x7f070321;
	    public static final int weip_ly=0x7f070074;

	    public static final int web_view_container=0x7f07046e;

        public static final int umeng_socialize_load_error=0x7f070454;
        public static final int umeng_socialize_loginAddr=0x7f07045b;
        public static final int umeng_socialize_loginNm=0x7f070458;
        public static final int umeng_socialize_login_switch=0x7f070459;
        public static final int umeng_socialize_pb=0x7f070420;
        public static final int umeng_socialize_post_comment_bottom_area=0x7f070432;
        public static final int umeng_socialize_post_comment_edittext=0x7f070438;
        public static final int umeng_socialize_post_comment_fetch_img=0x7f070439;
        public static final int umeng_socialize_post_comment_location=0x7f070433;
        public static final int umeng_socialize_post_comment_previewImg=0x7f070434;
        public static final int umeng_socialize_post_comment_titlebar=0x7f070431;
        public static final int umeng_socialize_post_cws_ic=0x7f07043a;
        public static final int umeng_socialize_post_cws_selected=0x7f07043b;
        public static final int umeng_socialize_post_fetch_image=0x7f070447;
        public static final int umeng_socialize_post_ws_area=0x7f070437;
        public static final int umeng_socialize_second_area_title=0x7f070429;
        public static final int umeng_socialize_share_at=0x7f070441;
        public static final int umeng_socialize_share_bottom_area=0x7f07043e;
        public static final int umeng_socialize_share_edittext=0x7f070445;
        public static final int umeng_socialize_share_location=0x7f070440;
        public static final int umeng_socialize_share_previewImg=0x7f070442;
        public static final int umeng_socialize_share_previewImg_progressbar=0x7f070444;
        public static final int umeng_socialize_share_previewImg_remove=0x7f070443;
        public static final int umeng_socialize_share_root=0x7f07043c;
        public static final int umeng_socialize_share_titlebar=0x7f07043d;
        public static final int umeng_socialize_share_word_num=0x7f070446;
        public static final int umeng_socialize_shareboard_image=0x7f070449;
        public static final int umeng_socialize_shareboard_pltform_name=0x7f07044a;
        public static final int umeng_socialize_spinner_img=0x7f07044b;
        public static final int umeng_socialize_spinner_txt=0x7f07044c;
        public static final int umeng_socialize_tipinfo=0x7f070408;
        public static final int umeng_socialize_title_bar_leftBt=0x7f07044d;
        public static final int umeng_socialize_title_bar_middleTv=0x7f07044e;
        public static final int umeng_socialize_title_bar_rightBt=0x7f070452;
        public static final int umeng_socialize_title_bar_rightBt_progress=0x7f070453;
        public static final int umeng_socialize_title_middle_left=0x7f070450;
        public static final int umeng_socialize_title_middle_right=0x7f070451;
        public static final int umeng_socialize_titlebar=0x7f07042c;
        public static final int vPager=0x7f070193;
    };
    
    public static final class integer {
    	public static final int grid_view_column_num =0x7f0d0000;
    }
    
	public static final class layout {
		public static final int activity_test_box_manager = 0x7f030035;
    	public static final int loading_dialog = 0x7f03008a;
		public static final int activity_box_result=0x7f03000b;
		public static final int payment_result=0x7f0300a5;
		public static final int com_facebook_login_fragment=0x7f030056;
		public static final int com_facebook_activity_layout=0x7f030055;
		public static final int com_facebook_tooltip_bubble=0x7f030057;
		public static final int serverterms_webview=0x7f0300bb;
		public static final int activity_resetprotemsgcode=0x7f03002f;
		public static final int activity_service_protocol = 0x7f030034;
		public static final int selecte_bar=0x7f0300b9;
		public static final int mention_now = 0x7f030090;
		public static final int exit_dialog = 0x7f030068;
		public static final int more_authentication = 0x7f030099;
		public static final int more_authentication_confirm = 0x7f03009a;
		public static final int layout_loadapk = 0x7f030086;
		public static final int cropimage = 0x7f03005a;
    	public static final int dialogview = 0x7f030065;
    	public static final int activity_transfer_order = 0x7f030038;
    	public static final int flight_add_boarding_activity = 0x7f030072;
        public static final int register_activity = 0x7f0300b5;
        public static final int activity_credit_notice = 0x7f030010;
    	public static final int activity_creditcard = 0x7f030011;
		public static final int main_tab_widget_item = 0x7f03008f;
		public static final int mobile_recharge_business = 0x7f030097;
		public static final int recharge_activity = 0x7f0300b0;

		public static final int select_transfer = 0x7f0300b7;
		public static final int activity_transfer = 0x7f030037;
		public static final int activity_writepayamentcode = 0x7f030045;
        public static final int transfer_tab1 = 0x7f0300c8;
		public static final int transfer_tab2 = 0x7f0300c9;
        public static final int transfer_confirm = 0x7f0300c6;
		public static final int activity_payee_info = 0x7f030020;
		public static final int smart_action_bar = 0x7f0300bf;
        public static final int activity_buyfinacial = 0x7f03000f;
        public static final int activity_buyfianc_suc = 0x7f03000e;
        public static final int activity_paypwd = 0x7f030022;
        public static final int buyfinacialdialog = 0x7f030050;
        public static final int recent_watransfer = 0x7f0300af;
		public static final int main_activity_group = 0x7f03008e;
		public static final int transaction_item = 0x7f0300c4;


        public static final int activity_user_signature = 0x7f03003f;
        public static final int activity_user_pay_pwd_confirm = 0x7f03003a;
        public static final int activity_user_pay_pwd_update = 0x7f03003b;




        
		public static final int fragment_app_center = 0x7f030078;
        public static final int fragment_app_center_grid_view = 0x7f030079;
        public static final int fragment_app_center_grid_view_item = 0x7f03007a;
		
        public static final int keyboard_view = 0x7f030084;
		public static final int pin_dialog = 0x7f0300a8;
		
		
		public static final int umeng_socialize_pull_to_refresh_header = 0x7f0300e5;
        public static final int umeng_socialize_at_item = 0x7f0300cf;

        public static final int umeng_socialize_full_alert_dialog = 0x7f0300de;
        public static final int umeng_socialize_full_alert_dialog_item = 0x7f0300df;
        public static final int fragment_transaction = 0x7f03007e;
        public static final int transefer_commonlinkman = 0x7f0300c5;
        public static final int commonlinkmanlist = 0x7f030058;
        public static final int balancedetail = 0x7f03004b;
        public static final int bmjforderdetail = 0x7f03004e;
        public static final int orderdetail = 0x7f0300a2;
        public static final int monthyeardateslider = 0x7f030098;
        public static final int phone_recharge_activity = 0x7f0300a7;
        public static final int  qq_recharge_activity= 0x7f0300ac;
        public static final int recordofinvestment = 0x7f0300b4;

        public static final int activity_order_list = 0x7f03001e;
        public static final int order_item = 0x7f0300a1;

        public static final int account_item = 0x7f030001;
        public static final int activity_seeinfo = 0x7f030031;
        
        public static final int activity_again_reg_company = 0x7f030004;
		public static final int activity_flight_order_details = 0x7f030014;
		public static final int activity_accounts =0x7f030002;
		public static final int transfer_line =0x7f0300c7;
		public static final int activity_bank_balance_confirm =0x7f030005;
		public static final int activity_photofolder =0x7f030023;
		public static final int activity_flight_order_list =0x7f030015;
        public static final int activity_bank_balance_view =0x7f030006;

		public static final int activity_box_test =0x7f03000d;
		public static final int activity_box_get_pin =0x7f03000a;
		public static final int activity_transaction_details	  = 0x7f030036;

		public static final int activity_photoselect = 0x7f030024;
		public static final int item_photofolder = 0x7f030082;
		public static final int item_selectphoto = 0x7f030083;
		public static final int activity_box_swiper =0x7f03000c;

        public static final int more_authentication_list = 0x7f03009b;


        public static final int main_activity=0x7f03008d;


		
        public static final int businessnotice =0x7f03004f;
        public static final int rechargestate =0x7f0300b3;   
        
        public static final int activity_pos =0x7f030025;
		public static final int bluetoothset=0x7f03004d; 
		public static final int spinertype_line=0x7f0300c0;
		public static final int pay_activity=0x7f0300a4;



        public static final int recharge_content_list_activity=0x7f0300b1;
        public static final int listview_qpos_devices_item = 0x7f030089;
		public static final int fragment_main=0x7f03007b;
		public static final int entrance_activity=0x7f030067;
        
        public static final int fragment_user=0x7f03007f;

        public static final int activity_game_confirm=0x7f030016;
		public static final int cardtransfer=0x7f030052;
		public static final int cardtranse_dialog_view=0x7f030051;
		
		public static final int recharge_product_spinner=0x7f0300b2;
		public static final int ktb_balance=0x7f030085;

		public static final int order_flight_activity=0x7f0300a0;

		public static final int app_upgrade_notification=0x7f030046;
		
		public static final int shake_umeng_socialize_share_dlg=0x7f0300bd;
		public static final int shake_umeng_socialize_scrshot_snapshot=0x7f0300bc;
		public static final int game_card_recharge_activity=0x7f030080;
        public static final int balance_detail_line=0x7f030049;
		public static final int activity_reg_company=0x7f030029;
		public static final int filght_item=0x7f03006e;
		public static final int flight_info_activity=0x7f030075;
		
		
		public static final int flight_activity=0x7f030071;
		public static final int selecte_bar_button=0x7f0300ba;
		public static final int flight_boarding_activity=0x7f030074;
		public static final int filght_boarding_people_item=0x7f03006c;
		public static final int filght_boarding_people_delete_item=0x7f03006b;
		public static final int flight_add_link_activity=0x7f030073;
		
		public static final int file_activity=0x7f030069;
		public static final int file_item=0x7f03006a;
		public static final int flight_list_main=0x7f030077;
		public static final int date_dialog=0x7f03005b;
		public static final int filght_link_people_item=0x7f030070;
		public static final int flight_link_activity=0x7f030076;
		
		public static final int listview_header=0x7f030088;
		public static final int listview_footer=0x7f030087;

		public static final int _action_bar=0x7f030000;
		public static final int activity_accounts_detail_main=0x7f030003;
		public static final int activity_bbpos=0x7f030007;
		public static final int activity_bluthpos=0x7f030008;
		public static final int activity_bluthpos_swiper=0x7f030009;
		public static final int activity_dialog_box=0x7f030012;
		public static final int activity_dialog_selectbank=0x7f030013;
		public static final int activity_game_product_names=0x7f030017;
		public static final int activity_game_recharge_details=0x7f030018;
		public static final int activity_guide=0x7f030019;
		public static final int activity_m_pos_detail=0x7f03001a;
		public static final int activity_mpos=0x7f03001b;
		public static final int activity_mpos_main=0x7f03001c;
		public static final int activity_mytroduce=0x7f03001d;
		public static final int activity_pay_order_details=0x7f03001f;
		public static final int activity_payment=0x7f030021;
		public static final int activity_pos_result=0x7f030026;
		public static final int activity_pwprotection=0x7f030027;
		public static final int activity_reg=0x7f030028;
		public static final int activity_reg_firm=0x7f03002a;
		public static final int activity_reg_normsuc=0x7f03002b;
		public static final int activity_reg_persona=0x7f03002c;
		public static final int activity_region_list=0x7f03002d;
		public static final int activity_regone=0x7f03002e;
		public static final int activity_result=0x7f030030;
		public static final int activity_selectdevice=0x7f030032;
		public static final int activity_selectprotect=0x7f030033;
		public static final int activity_user_login_pwd_update=0x7f030039;
		public static final int activity_user_recharge=0x7f03003c;
		public static final int activity_user_recharge_1=0x7f03003d;
		public static final int activity_user_recharge_2=0x7f03003e;
		public static final int activity_user_transaction=0x7f030040;
		public static final int activity_user_transaction_list=0x7f030041;
		public static final int activity_user_withdraw=0x7f030042;
		public static final int activity_user_withdraw_confirm=0x7f030043;
		public static final int activity_warter_order=0x7f030044;
		public static final int attention_wx_dialog=0x7f030047;
		public static final int authbank_item=0x7f030048;
		public static final int balance_pay=0x7f03004a;
		public static final int bank_line=0x7f03004c;
		public static final int city_list_item=0x7f030053;
		public static final int code_down=0x7f030054;
		public static final int creditcardorderdetial=0x7f030059;
		public static final int device_conform_layout=0x7f03005c;
		public static final int device_name=0x7f03005d;
		public static final int dialog=0x7f03005e;
		public static final int dialog_city_list=0x7f03005f;
		public static final int dialog_iphone=0x7f030060;
		public static final int dialog_select_device=0x7f030061;
		public static final int dialog_select_terminal=0x7f030062;
		public static final int dialogbuttons=0x7f030063;
		public static final int dialogtitle=0x7f030064;
		public static final int dialogviewone=0x7f030066;
		public static final int filght_child_item=0x7f03006d;
		public static final int filght_link_people_delete_item=0x7f03006f;
		public static final int fragment_main_dummy=0x7f03007c;
		public static final int fragment_more=0x7f03007d;
		public static final int item=0x7f030081;
		public static final int login_activity=0x7f03008b;
		public static final int login_or_register_activity=0x7f03008c;
		public static final int messenger_button_send_blue_large=0x7f030091;
		public static final int messenger_button_send_blue_round=0x7f030092;
		public static final int messenger_button_send_blue_small=0x7f030093;
		public static final int messenger_button_send_white_large=0x7f030094;
		public static final int messenger_button_send_white_round=0x7f030095;
		public static final int messenger_button_send_white_small=0x7f030096;
		public static final int my_finacial=0x7f03009c;
		public static final int my_loading_layout=0x7f03009d;
		public static final int mytrduce_item=0x7f03009e;
		public static final int notification_version=0x7f03009f;
		public static final int orderitem_line=0x7f0300a3;
		public static final int payresult=0x7f0300a6;
		public static final int popup_window_user_pay_login=0x7f0300a9;
		public static final int progress_dialog=0x7f0300aa;
		public static final int pull_to_refresh_header=0x7f0300ab;
		public static final int qqdialogview=0x7f0300ad;
		public static final int random_keyboard=0x7f0300ae;
		public static final int result_activity=0x7f0300b6;
		public static final int select_transfer_line=0x7f0300b8;
		public static final int share_dialog=0x7f0300be;
		public static final int splash_activity=0x7f0300c1;
		public static final int swipedialog=0x7f0300c2;
		public static final int test_activity=0x7f0300c3;
		public static final int umeng_bak_at_list=0x7f0300ca;
		public static final int umeng_bak_at_list_item=0x7f0300cb;
		public static final int umeng_bak_platform_item_simple=0x7f0300cc;
		public static final int umeng_bak_platform_selector_dialog=0x7f0300cd;
		public static final int umeng_socialize_actionbar=0x7f0300ce;
		public static final int umeng_socialize_at_overlay=0x7f0300d0;
		public static final int umeng_socialize_at_view=0x7f0300d1;
		public static final int umeng_socialize_base_alert_dialog=0x7f0300d2;
		public static final int umeng_socialize_base_alert_dialog_button=0x7f0300d3;
		public static final int umeng_socialize_bind_select_dialog=0x7f0300d4;
		public static final int umeng_socialize_comment_content=0x7f0300d5;
		public static final int umeng_socialize_comment_detail=0x7f0300d6;
		public static final int umeng_socialize_comment_detail_nomap=0x7f0300d7;
		public static final int umeng_socialize_comment_item=0x7f0300d8;
		public static final int umeng_socialize_comment_more=0x7f0300d9;
		public static final int umeng_socialize_comment_view=0x7f0300da;
		public static final int umeng_socialize_composer_header=0x7f0300db;
		public static final int umeng_socialize_facebook_login_activity_layout=0x7f0300dc;
		public static final int umeng_socialize_failed_load_page=0x7f0300dd;
		public static final int umeng_socialize_full_curtain=0x7f0300e0;
		public static final int umeng_socialize_oauth_dialog=0x7f0300e1;
		public static final int umeng_socialize_post_comment=0x7f0300e2;
		public static final int umeng_socialize_post_comment_platform=0x7f0300e3;
		public static final int umeng_socialize_post_share=0x7f0300e4;
		public static final int umeng_socialize_shareboard_item=0x7f0300e6;
		public static final int umeng_socialize_simple_spinner_item=0x7f0300e7;
		public static final int umeng_socialize_titile_bar=0x7f0300e8;
		public static final int umeng_socialize_titile_bar_comment=0x7f0300e9;
		public static final int umeng_socialize_ucenter=0x7f0300ea;
		public static final int umeng_socialize_ucenter_platform_item=0x7f0300eb;
		public static final int wallet_input=0x7f0300ec;
		public static final int wallet_pay_dialog=0x7f0300ed;
		public static final int wallet_transfer=0x7f0300ee;
		public static final int web_view_activity=0x7f0300ef;
		
	}
}
