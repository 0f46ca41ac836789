package com.cynorel.faceflare;

public final class R {
  public static final class color {
    private color() {}

    public static int beauto_accent = 0x7f060021;

    public static int beauto_background = 0x7f060022;

    public static int beauto_primary = 0x7f060023;

    public static int beauto_primary_dark = 0x7f060024;

    public static int black = 0x7f060025;

    public static int color_999999 = 0x7f060038;

    public static int white = 0x7f0603e0;
  }

  public static final class drawable {
    private drawable() {}

    public static int arrow = 0x7f080077;

    public static int badge_new = 0x7f08007a;

    public static int drawable_discount = 0x7f0800ae;

    public static int drawable_enjoy = 0x7f0800af;

    public static int drawable_face_edit_focus = 0x7f0800b0;

    public static int drawable_face_edit_unfocus = 0x7f0800b1;

    public static int drawable_features = 0x7f0800b2;

    public static int drawable_google_play = 0x7f0800b3;

    public static int drawable_msg = 0x7f0800b4;

    public static int drawable_multi_swap = 0x7f0800b5;

    public static int drawable_multiple_face_photo = 0x7f0800b6;

    public static int drawable_no_ads = 0x7f0800b7;

    public static int drawable_no_watermark = 0x7f0800b8;

    public static int drawable_seurity = 0x7f0800b9;

    public static int drawable_single_face_photo = 0x7f0800ba;

    public static int drawable_single_face_video = 0x7f0800bb;

    public static int drawable_star = 0x7f0800bc;

    public static int ic_close = 0x7f080119;

    public static int ic_feature_batch_swap = 0x7f08011c;

    public static int ic_feature_dual_video_swap = 0x7f08011d;

    public static int ic_feature_multiple_swap = 0x7f08011e;

    public static int ic_feature_photo_swap = 0x7f08011f;

    public static int ic_feature_video_swap = 0x7f080120;

    public static int ic_history_coin_stroe = 0x7f080121;

    public static int ic_person_placeholder = 0x7f08012b;

    public static int ic_plan_selected = 0x7f08012c;

    public static int ic_question_coin_stroe = 0x7f08012d;

    public static int ic_refresh = 0x7f08012e;

    public static int icon_close = 0x7f080130;

    public static int icon_coin = 0x7f080131;

    public static int icon_copy = 0x7f080132;

    public static int icon_correct = 0x7f080133;

    public static int icon_creations_focus = 0x7f080134;

    public static int icon_creations_unfocus = 0x7f080135;

    public static int icon_end_arrow = 0x7f080136;

    public static int icon_home_focus = 0x7f080137;

    public static int icon_home_main = 0x7f080138;

    public static int icon_home_mine = 0x7f080139;

    public static int icon_home_photo = 0x7f08013a;

    public static int icon_home_unfocus = 0x7f08013b;

    public static int icon_home_video = 0x7f08013c;

    public static int icon_logout = 0x7f08013d;

    public static int icon_profile_focus = 0x7f08013e;

    public static int icon_profile_unfocus = 0x7f08013f;

    public static int icon_right_arrow = 0x7f080140;

    public static int icon_setting = 0x7f080141;

    public static int icon_vip = 0x7f080142;

    public static int multi_face = 0x7f08017e;

    public static int multi_photo = 0x7f08017f;

    public static int single_face = 0x7f080193;

    public static int single_photo = 0x7f080194;

    public static int single_video = 0x7f080195;
  }

  public static final class font {
    private font() {}

    public static int font = 0x7f090000;

    public static int mulish_bold = 0x7f090001;

    public static int mulish_bold_italic = 0x7f090002;

    public static int mulish_condensed_bold = 0x7f090003;

    public static int mulish_medium = 0x7f090004;

    public static int mulish_regular = 0x7f090005;

    public static int mulish_semi_bold = 0x7f090006;
  }

  public static final class layout {
    private layout() {}

    public static int view_compose = 0x7f0d008a;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int app_brand = 0x7f0f0000;

    public static int bg_coupon = 0x7f0f0001;

    public static int bg_discount = 0x7f0f0002;

    public static int bg_price_coupon = 0x7f0f0003;

    public static int custom_photo_guide = 0x7f0f0004;

    public static int default_thubnail = 0x7f0f0005;

    public static int default_thubnail_loading = 0x7f0f0006;

    public static int default_thubnail_square = 0x7f0f0007;

    public static int face_flare_pro = 0x7f0f0008;

    public static int ic_contact_us = 0x7f0f0009;

    public static int ic_gallery = 0x7f0f000a;

    public static int ic_gallery_upload = 0x7f0f000b;

    public static int ic_info = 0x7f0f000c;

    public static int ic_launcher = 0x7f0f000d;

    public static int ic_launcher_round = 0x7f0f000e;

    public static int ic_right_arrow = 0x7f0f000f;

    public static int ic_shield = 0x7f0f0010;

    public static int ic_template = 0x7f0f0011;

    public static int ic_tos = 0x7f0f0012;

    public static int ic_upload_face = 0x7f0f0013;

    public static int ic_video_pause = 0x7f0f0014;

    public static int icon_add_avatar = 0x7f0f0015;

    public static int icon_avatar_change = 0x7f0f0016;

    public static int icon_avatar_delete = 0x7f0f0017;

    public static int icon_bindaccount = 0x7f0f0018;

    public static int icon_coins = 0x7f0f0019;

    public static int icon_create_add = 0x7f0f001a;

    public static int icon_create_photo = 0x7f0f001b;

    public static int icon_create_video = 0x7f0f001c;

    public static int icon_delete = 0x7f0f001d;

    public static int icon_download = 0x7f0f001e;

    public static int icon_effect = 0x7f0f001f;

    public static int icon_effect_sel = 0x7f0f0020;

    public static int icon_face_choose_gallery = 0x7f0f0021;

    public static int icon_face_choose_none = 0x7f0f0022;

    public static int icon_facebook = 0x7f0f0023;

    public static int icon_feat_coin_discount = 0x7f0f0024;

    public static int icon_feat_coin_temp = 0x7f0f0025;

    public static int icon_feat_custom_photo = 0x7f0f0026;

    public static int icon_feat_custom_video = 0x7f0f0027;

    public static int icon_feat_free_temp = 0x7f0f0028;

    public static int icon_feat_no_ads = 0x7f0f0029;

    public static int icon_feat_no_watermark = 0x7f0f002a;

    public static int icon_feat_pro_temp = 0x7f0f002b;

    public static int icon_features = 0x7f0f002c;

    public static int icon_gallery = 0x7f0f002d;

    public static int icon_get_pro = 0x7f0f002e;

    public static int icon_gift = 0x7f0f002f;

    public static int icon_google = 0x7f0f0030;

    public static int icon_image_rect_default = 0x7f0f0031;

    public static int icon_multi_pro = 0x7f0f0032;

    public static int icon_no = 0x7f0f0033;

    public static int icon_no_ads = 0x7f0f0034;

    public static int icon_no_watermark = 0x7f0f0035;

    public static int icon_play = 0x7f0f0036;

    public static int icon_pro = 0x7f0f0037;

    public static int icon_setting_contact_us = 0x7f0f0038;

    public static int icon_setting_privacy_policy = 0x7f0f0039;

    public static int icon_setting_rate = 0x7f0f003a;

    public static int icon_setting_term_service = 0x7f0f003b;

    public static int icon_setting_user = 0x7f0f003c;

    public static int icon_share_email = 0x7f0f003d;

    public static int icon_share_facebook = 0x7f0f003e;

    public static int icon_share_instagram = 0x7f0f003f;

    public static int icon_share_messenger = 0x7f0f0040;

    public static int icon_share_other = 0x7f0f0041;

    public static int icon_share_sanpchat = 0x7f0f0042;

    public static int icon_share_tiktok = 0x7f0f0043;

    public static int icon_share_twitter = 0x7f0f0044;

    public static int icon_share_whatsapp = 0x7f0f0045;

    public static int icon_share_youtube = 0x7f0f0046;

    public static int icon_sku_select = 0x7f0f0047;

    public static int icon_trademark = 0x7f0f0048;

    public static int icon_yes = 0x7f0f0049;

    public static int item_credits_purchase = 0x7f0f004a;

    public static int item_image_swap = 0x7f0f004b;

    public static int item_new_user = 0x7f0f004c;

    public static int item_video = 0x7f0f004d;

    public static int logo_frame_01 = 0x7f0f004e;

    public static int logo_frame_02 = 0x7f0f004f;

    public static int multiple_swap = 0x7f0f0050;

    public static int navigation_white_icon = 0x7f0f0051;

    public static int new_custom_photo = 0x7f0f0052;

    public static int new_custom_video = 0x7f0f0053;

    public static int photo_swap = 0x7f0f0054;

    public static int setting_subs_bg = 0x7f0f0055;

    public static int sku_un_select = 0x7f0f0056;

    public static int subscribe_bg = 0x7f0f0057;

    public static int txt_faceflare = 0x7f0f0058;

    public static int video_swap = 0x7f0f0059;

    public static int water_mark = 0x7f0f005a;

    public static int whatsapp_group = 0x7f0f005b;
  }

  public static final class raw {
    private raw() {}

    public static int guide1 = 0x7f110004;

    public static int guide1_original = 0x7f110005;

    public static int guide2 = 0x7f110006;

    public static int guide2_original = 0x7f110007;
  }

  public static final class string {
    private string() {}

    public static int about = 0x7f12001b;

    public static int about_us = 0x7f12001c;

    public static int accept = 0x7f12001d;

    public static int app_name = 0x7f12001f;

    public static int app_not_installed = 0x7f120020;

    public static int back = 0x7f120023;

    public static int browse_templates = 0x7f120029;

    public static int cancel = 0x7f120031;

    public static int category_all = 0x7f120032;

    public static int category_anime = 0x7f120033;

    public static int category_art = 0x7f120034;

    public static int category_hot = 0x7f120035;

    public static int category_movie = 0x7f120036;

    public static int category_star = 0x7f120037;

    public static int choose_email_app = 0x7f12003b;

    public static int clear_cache = 0x7f12003c;

    public static int click_to_upload_face = 0x7f12003e;

    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f120041;

    public static int confirm = 0x7f12006b;

    public static int contact_us = 0x7f12006c;

    public static int default_web_client_id = 0x7f120070;

    public static int done = 0x7f120071;

    public static int exit = 0x7f120075;

    public static int face_gallery_title = 0x7f1200ad;

    public static int face_selection_gallery_button = 0x7f1200ae;

    public static int face_selection_security_text = 0x7f1200af;

    public static int face_selection_title = 0x7f1200b0;

    public static int facebook_app_id = 0x7f1200b1;

    public static int facebook_client_token = 0x7f1200b2;

    public static int faceflare_feedback = 0x7f1200b3;

    public static int fb_login_protocol_scheme = 0x7f1200b7;

    public static int feedback_dialog_email_link = 0x7f1200b8;

    public static int feedback_dialog_features = 0x7f1200b9;

    public static int feedback_dialog_interface = 0x7f1200ba;

    public static int feedback_dialog_performance = 0x7f1200bb;

    public static int feedback_dialog_pricing = 0x7f1200bc;

    public static int feedback_dialog_quality = 0x7f1200bd;

    public static int feedback_dialog_question = 0x7f1200be;

    public static int feedback_dialog_submit = 0x7f1200bf;

    public static int feedback_dialog_subtitle = 0x7f1200c0;

    public static int feedback_dialog_title = 0x7f1200c1;

    public static int gcm_defaultSenderId = 0x7f1200c2;

    public static int generate_failed = 0x7f1200c3;

    public static int generate_success = 0x7f1200c4;

    public static int google_api_key = 0x7f1200c5;

    public static int google_app_id = 0x7f1200c6;

    public static int google_crash_reporting_api_key = 0x7f1200c7;

    public static int google_storage_bucket = 0x7f1200c8;

    public static int google_web_client_id = 0x7f1200c9;

    public static int hot_templates = 0x7f1200cb;

    public static int i_agree_to_the = 0x7f1200cc;

    public static int i_got_it = 0x7f120362;

    public static int init_failed = 0x7f1200d0;

    public static int language = 0x7f1200d2;

    public static int legal_disclaimer_agree = 0x7f1200d3;

    public static int legal_disclaimer_disagree = 0x7f1200d4;

    public static int legal_disclaimer_section_1 = 0x7f1200d5;

    public static int legal_disclaimer_section_2 = 0x7f1200d6;

    public static int legal_disclaimer_subtitle = 0x7f1200d7;

    public static int legal_disclaimer_title = 0x7f1200d8;

    public static int loading = 0x7f1200d9;

    public static int loading_more = 0x7f1200da;

    public static int missing_images = 0x7f120145;

    public static int next = 0x7f12018b;

    public static int no_more_data = 0x7f12018c;

    public static int nsfw_block_message = 0x7f12018e;

    public static int nsfw_block_ok = 0x7f12018f;

    public static int nsfw_block_title = 0x7f120190;

    public static int nsfw_detection_failed = 0x7f120191;

    public static int ok = 0x7f120192;

    public static int permission_gallery_required = 0x7f120198;

    public static int permission_go_to_settings = 0x7f120199;

    public static int photo_check_fail = 0x7f1201a1;

    public static int please_accept_terms = 0x7f1201a2;

    public static int please_wait_processing = 0x7f1201a3;

    public static int privacy_policy = 0x7f1201a4;

    public static int processing = 0x7f1201a5;

    public static int processing_image = 0x7f1201a6;

    public static int project_id = 0x7f1201a7;

    public static int random_templates = 0x7f1201a8;

    public static int rating_dialog_five_stars = 0x7f1201ab;

    public static int rating_dialog_maybe_later = 0x7f1201ac;

    public static int rating_dialog_one_to_four_stars = 0x7f1201ad;

    public static int rating_dialog_subtitle = 0x7f1201ae;

    public static int rating_dialog_title = 0x7f1201af;

    public static int recommend_facepika_failed = 0x7f1201b0;

    public static int recommend_facepika_share_subject = 0x7f1201b1;

    public static int recommend_facepika_share_text = 0x7f1201b2;

    public static int report_content = 0x7f1201b3;

    public static int report_result_email_intro = 0x7f1201b4;

    public static int report_result_email_subject = 0x7f1201b5;

    public static int result_title = 0x7f1201b6;

    public static int retry = 0x7f1201b7;

    public static int save = 0x7f1201b8;

    public static int save_failed = 0x7f1201b9;

    public static int save_success = 0x7f1201ba;

    public static int save_to_gallery = 0x7f1201bb;

    public static int saving = 0x7f1201bc;

    public static int search_template = 0x7f1201be;

    public static int select_avatar_fail = 0x7f1201c2;

    public static int select_photo = 0x7f1201c3;

    public static int select_template = 0x7f1201c4;

    public static int send_email = 0x7f1201c6;

    public static int sensitive_content = 0x7f1201c7;

    public static int setting_rate_facepika = 0x7f1201c8;

    public static int settings = 0x7f1201c9;

    public static int share = 0x7f1201ca;

    public static int share_dev = 0x7f1201cb;

    public static int share_image = 0x7f1201cc;

    public static int share_platform_download = 0x7f1201cd;

    public static int share_platform_email = 0x7f1201ce;

    public static int share_platform_facebook = 0x7f1201cf;

    public static int share_platform_instagram = 0x7f1201d0;

    public static int share_platform_messenger = 0x7f1201d1;

    public static int share_platform_share = 0x7f1201d2;

    public static int share_platform_snapchat = 0x7f1201d3;

    public static int share_platform_tiktok = 0x7f1201d4;

    public static int share_platform_twitter = 0x7f1201d5;

    public static int share_platform_whatsapp = 0x7f1201d6;

    public static int share_platform_youtube = 0x7f1201d7;

    public static int share_subject = 0x7f1201d8;

    public static int share_text = 0x7f1201d9;

    public static int share_to = 0x7f1201da;

    public static int start_create = 0x7f1201de;

    public static int start_face_swap = 0x7f1201df;

    public static int str_0_coins = 0x7f1201e4;

    public static int str_10s_video = 0x7f1201e5;

    public static int str_1_coin = 0x7f1201e6;

    public static int str_30s_video = 0x7f1201e7;

    public static int str_3_coins = 0x7f1201e8;

    public static int str_60s_video = 0x7f1201e9;

    public static int str_6_coins = 0x7f1201ea;

    public static int str_a_quick_demo_face_looks_good = 0x7f120365;

    public static int str_about_coins_desc = 0x7f1201eb;

    public static int str_about_coins_rules = 0x7f1201ec;

    public static int str_account_abnormal_message = 0x7f1201ed;

    public static int str_account_not_bound = 0x7f1201ee;

    public static int str_add_photo = 0x7f1201ef;

    public static int str_add_target_photo = 0x7f1201f0;

    public static int str_add_target_video = 0x7f1201f1;

    public static int str_add_video = 0x7f1201f2;

    public static int str_all_photos = 0x7f1201f3;

    public static int str_all_swaps_done_locally = 0x7f1201f4;

    public static int str_all_videos = 0x7f1201f5;

    public static int str_allow = 0x7f1201f6;

    public static int str_apply_effect = 0x7f1201f7;

    public static int str_assign_faces = 0x7f1201f8;

    public static int str_auto_renewed_cancel_anytime = 0x7f1201f9;

    public static int str_available_coins = 0x7f1201fa;

    public static int str_batch_confirm = 0x7f1201fb;

    public static int str_batch_creation_title = 0x7f1201fc;

    public static int str_batch_delete_retain = 0x7f1201fd;

    public static int str_batch_empty_hint = 0x7f1201fe;

    public static int str_batch_empty_title = 0x7f1201ff;

    public static int str_batch_face_ready = 0x7f120200;

    public static int str_batch_face_title = 0x7f120201;

    public static int str_batch_need_photo = 0x7f120202;

    public static int str_batch_partial_fail = 0x7f120203;

    public static int str_batch_processing_hint = 0x7f120204;

    public static int str_batch_processing_item = 0x7f120205;

    public static int str_batch_processing_title = 0x7f120206;

    public static int str_batch_progress = 0x7f120207;

    public static int str_batch_result_hint = 0x7f120208;

    public static int str_batch_result_summary = 0x7f120209;

    public static int str_batch_result_title = 0x7f12020a;

    public static int str_batch_saved = 0x7f12020b;

    public static int str_batch_select_hint = 0x7f12020c;

    public static int str_batch_select_limit = 0x7f12020d;

    public static int str_batch_select_title = 0x7f12020e;

    public static int str_batch_start_count = 0x7f12020f;

    public static int str_benefit_free = 0x7f120210;

    public static int str_benefit_guide = 0x7f120211;

    public static int str_benefit_guide_entry = 0x7f120212;

    public static int str_benefit_guide_note = 0x7f120213;

    public static int str_benefit_listed_price = 0x7f120214;

    public static int str_benefit_one_credit = 0x7f120215;

    public static int str_benefit_subscribe_required = 0x7f120216;

    public static int str_benefit_video_10s = 0x7f120217;

    public static int str_benefit_video_15s = 0x7f120218;

    public static int str_benefit_video_2_10s = 0x7f120219;

    public static int str_benefit_video_2_15s = 0x7f12021a;

    public static int str_best_value = 0x7f12021b;

    public static int str_bind_account = 0x7f12021c;

    public static int str_bind_bonus_awarded = 0x7f12021d;

    public static int str_bind_now_cta = 0x7f12021e;

    public static int str_bind_success = 0x7f12021f;

    public static int str_binding_reward_bind_no_bonus_hint = 0x7f120220;

    public static int str_binding_reward_card_title = 0x7f120221;

    public static int str_change_other_face = 0x7f120222;

    public static int str_check_update = 0x7f120223;

    public static int str_check_update_failed = 0x7f120224;

    public static int str_choose_an_embedded_demo_photo_directly_to_generate_a_new_star_and_sh_example11 = 0x7f120366;

    public static int str_choose_face_photo = 0x7f120225;

    public static int str_choose_face_video = 0x7f120226;

    public static int str_choose_multiple_faces = 0x7f120227;

    public static int str_choose_target_photo = 0x7f120228;

    public static int str_choose_target_video = 0x7f120229;

    public static int str_coin_discount = 0x7f12022a;

    public static int str_coin_packages = 0x7f12022b;

    public static int str_coin_rules = 0x7f12022c;

    public static int str_coin_store = 0x7f12022d;

    public static int str_coin_templates = 0x7f12022e;

    public static int str_coin_usage_rules = 0x7f12022f;

    public static int str_continue = 0x7f120230;

    public static int str_create = 0x7f120231;

    public static int str_create_hilarious_swaps = 0x7f120232;

    public static int str_create_new = 0x7f120233;

    public static int str_creation = 0x7f120234;

    public static int str_creations = 0x7f120235;

    public static int str_credit_history = 0x7f120236;

    public static int str_credit_rule_batch = 0x7f120237;

    public static int str_credit_rule_batch_value = 0x7f120238;

    public static int str_credit_rule_multi_photo = 0x7f120239;

    public static int str_credit_rule_multi_photo_value = 0x7f12023a;

    public static int str_credit_rule_multi_video = 0x7f12023b;

    public static int str_credit_rule_multi_video_value = 0x7f12023c;

    public static int str_credit_rule_single_photo = 0x7f12023d;

    public static int str_credit_rule_single_photo_value = 0x7f12023e;

    public static int str_credit_rule_single_video = 0x7f12023f;

    public static int str_credit_rule_single_video_value = 0x7f120240;

    public static int str_credit_rule_template_paid = 0x7f120241;

    public static int str_credit_rule_template_paid_value = 0x7f120242;

    public static int str_credit_rule_template_pro = 0x7f120243;

    public static int str_credit_rule_template_pro_value = 0x7f120244;

    public static int str_credits_never_expire = 0x7f120245;

    public static int str_credits_purchase = 0x7f120246;

    public static int str_credits_unit = 0x7f120247;

    public static int str_current_latest_version = 0x7f120248;

    public static int str_custom_image_face_swap = 0x7f120249;

    public static int str_custom_photo = 0x7f12024a;

    public static int str_custom_photo_credit_desc = 0x7f12024b;

    public static int str_custom_photo_credit_title = 0x7f12024c;

    public static int str_custom_photo_empty_hint = 0x7f12024d;

    public static int str_custom_photo_free_cost = 0x7f12024e;

    public static int str_custom_photo_hint = 0x7f12024f;

    public static int str_custom_video = 0x7f120250;

    public static int str_custom_video_empty_hint = 0x7f120251;

    public static int str_custom_video_face_swap = 0x7f120252;

    public static int str_custom_video_hint = 0x7f120253;

    public static int str_delete_retain = 0x7f120254;

    public static int str_delete_selected = 0x7f120255;

    public static int str_delete_selected_count = 0x7f120256;

    public static int str_demo_faces = 0x7f120257;

    public static int str_deselect_all = 0x7f120258;

    public static int str_downloading = 0x7f120259;

    public static int str_enable_install_unknown_apps = 0x7f12025a;

    public static int str_enjoy_pro_features = 0x7f12025b;

    public static int str_face_checking = 0x7f12025c;

    public static int str_face_flare_pro = 0x7f12025d;

    public static int str_face_not_found = 0x7f12025e;

    public static int str_face_swap_demo_desc = 0x7f12025f;

    public static int str_face_swap_demo_title_1 = 0x7f120260;

    public static int str_face_swap_demo_title_2 = 0x7f120261;

    public static int str_fail_refund = 0x7f120262;

    public static int str_feature_batch_hint = 0x7f120263;

    public static int str_feature_batch_photo = 0x7f120264;

    public static int str_feature_dual_video = 0x7f120265;

    public static int str_feature_dual_video_hint = 0x7f120266;

    public static int str_feature_multiple = 0x7f120267;

    public static int str_feature_multiple_hint = 0x7f120268;

    public static int str_feature_photo = 0x7f120269;

    public static int str_feature_photo_hint = 0x7f12026a;

    public static int str_feature_section_hint = 0x7f12026b;

    public static int str_feature_section_title = 0x7f12026c;

    public static int str_feature_video = 0x7f12026d;

    public static int str_feature_video_hint = 0x7f12026e;

    public static int str_features = 0x7f12026f;

    public static int str_file_not_exit = 0x7f120270;

    public static int str_follow_system = 0x7f120271;

    public static int str_free = 0x7f120272;

    public static int str_free_photo_face_swap = 0x7f120273;

    public static int str_free_templates = 0x7f120274;

    public static int str_function_usage_notification = 0x7f120275;

    public static int str_funny_face_swap = 0x7f120276;

    public static int str_gallery = 0x7f120277;

    public static int str_get_credits_failed = 0x7f120278;

    public static int str_get_image_fail = 0x7f120279;

    public static int str_get_more = 0x7f12027a;

    public static int str_get_started = 0x7f12027b;

    public static int str_get_video_fail = 0x7f12027c;

    public static int str_give_5_coins_for_user = 0x7f12027d;

    public static int str_home = 0x7f12027e;

    public static int str_it_is_empty = 0x7f12027f;

    public static int str_language_dialog_subtitle = 0x7f120280;

    public static int str_language_dialog_title = 0x7f120281;

    public static int str_learn_how_coins_work = 0x7f120282;

    public static int str_load_failed = 0x7f120283;

    public static int str_login = 0x7f120284;

    public static int str_login_now = 0x7f120285;

    public static int str_login_reward = 0x7f120286;

    public static int str_login_reward_desc = 0x7f120287;

    public static int str_make_extract_audio_fail = 0x7f120288;

    public static int str_make_fail = 0x7f120289;

    public static int str_make_fs_handle_null = 0x7f12028a;

    public static int str_make_retantion = 0x7f12028b;

    public static int str_making = 0x7f12028c;

    public static int str_making_please_waitting = 0x7f12028d;

    public static int str_manage_creations = 0x7f12028e;

    public static int str_mine = 0x7f12028f;

    public static int str_mine_pro_card_title = 0x7f120290;

    public static int str_model_download_des = 0x7f120291;

    public static int str_month = 0x7f120292;

    public static int str_monthly = 0x7f120293;

    public static int str_multi_video_credit_note = 0x7f120294;

    public static int str_multi_video_rate_free_label = 0x7f120295;

    public static int str_multi_video_rate_pro_label = 0x7f120296;

    public static int str_multiple_face_swap_title = 0x7f120297;

    public static int str_n_coins = 0x7f120298;

    public static int str_need_more_coins = 0x7f120299;

    public static int str_need_more_coins_desc = 0x7f12029a;

    public static int str_need_subscribe = 0x7f12029b;

    public static int str_network_unavailable = 0x7f12029c;

    public static int str_new_user_Bonus = 0x7f12029d;

    public static int str_new_user_bonus = 0x7f12029e;

    public static int str_new_version = 0x7f12029f;

    public static int str_next = 0x7f1202a0;

    public static int str_no_ads = 0x7f1202a1;

    public static int str_no_data = 0x7f1202a2;

    public static int str_no_photos = 0x7f1202a3;

    public static int str_no_transtion_records = 0x7f1202a4;

    public static int str_no_videos = 0x7f1202a5;

    public static int str_no_watermark = 0x7f1202a6;

    public static int str_no_watermark_and_no_ads = 0x7f1202a7;

    public static int str_not_find_face = 0x7f1202a8;

    public static int str_oauth_binding_loading = 0x7f1202a9;

    public static int str_oauth_unbinding_loading = 0x7f1202aa;

    public static int str_payment_redirect_body = 0x7f1202ab;

    public static int str_payment_redirect_contact = 0x7f120364;

    public static int str_payment_redirect_continue = 0x7f1202ac;

    public static int str_payment_redirect_dont_show = 0x7f1202ad;

    public static int str_payment_redirect_email_subject = 0x7f1202ae;

    public static int str_payment_redirect_support = 0x7f1202af;

    public static int str_payment_redirect_title = 0x7f1202b0;

    public static int str_per_10s = 0x7f1202b1;

    public static int str_photo_access = 0x7f1202b2;

    public static int str_photo_access_desc = 0x7f1202b3;

    public static int str_photo_credit_rule = 0x7f1202b4;

    public static int str_photo_face_swap = 0x7f1202b5;

    public static int str_photo_face_swap_title = 0x7f1202b6;

    public static int str_photo_video_access = 0x7f1202b7;

    public static int str_photo_video_access_desc = 0x7f1202b8;

    public static int str_please_select_avatar = 0x7f1202b9;

    public static int str_please_wait = 0x7f1202ba;

    public static int str_premium_members_benefits = 0x7f1202bb;

    public static int str_privacy_agreement = 0x7f1202bc;

    public static int str_privacy_security = 0x7f1202bd;

    public static int str_pro = 0x7f1202be;

    public static int str_pro_benefit_batch_multi = 0x7f1202bf;

    public static int str_pro_benefit_multi_video = 0x7f1202c0;

    public static int str_pro_benefit_video_rate = 0x7f1202c1;

    public static int str_pro_chip_batch = 0x7f1202c2;

    public static int str_pro_chip_multi_photo = 0x7f1202c3;

    public static int str_pro_chip_video = 0x7f1202c4;

    public static int str_pro_credit_benefit = 0x7f1202c5;

    public static int str_pro_features = 0x7f1202c6;

    public static int str_pro_template = 0x7f1202c7;

    public static int str_pro_templates = 0x7f1202c8;

    public static int str_pro_tip = 0x7f1202c9;

    public static int str_profile_account_not_linked = 0x7f1202ca;

    public static int str_profile_link_account_cta = 0x7f1202cb;

    public static int str_profile_subscribe_pro_cta = 0x7f1202cc;

    public static int str_purchase = 0x7f1202cd;

    public static int str_random = 0x7f1202ce;

    public static int str_recharge = 0x7f1202cf;

    public static int str_record_photo_batch = 0x7f1202d0;

    public static int str_record_photo_multi = 0x7f1202d1;

    public static int str_record_photo_single = 0x7f1202d2;

    public static int str_record_template_credits = 0x7f1202d3;

    public static int str_record_template_free = 0x7f1202d4;

    public static int str_record_template_member = 0x7f1202d5;

    public static int str_record_video_multi = 0x7f1202d6;

    public static int str_record_video_single = 0x7f1202d7;

    public static int str_refresh = 0x7f1202d8;

    public static int str_region_unavailable_message = 0x7f1202d9;

    public static int str_reject = 0x7f1202da;

    public static int str_remove_ads_watermark = 0x7f1202db;

    public static int str_restore = 0x7f1202dc;

    public static int str_restore_failed = 0x7f1202dd;

    public static int str_restore_network_error = 0x7f1202de;

    public static int str_restore_success_desc = 0x7f1202df;

    public static int str_restore_success_title = 0x7f1202e0;

    public static int str_restoring_purchase = 0x7f1202e1;

    public static int str_result = 0x7f1202e2;

    public static int str_rich_template_library = 0x7f1202e3;

    public static int str_save_location = 0x7f1202e4;

    public static int str_save_location_choose = 0x7f1202e5;

    public static int str_save_location_current = 0x7f1202e6;

    public static int str_save_location_custom = 0x7f1202e7;

    public static int str_save_location_default = 0x7f1202e8;

    public static int str_save_location_failed = 0x7f1202e9;

    public static int str_save_location_hint_custom = 0x7f1202ea;

    public static int str_save_location_hint_default = 0x7f1202eb;

    public static int str_save_location_restore = 0x7f1202ec;

    public static int str_save_location_restored = 0x7f1202ed;

    public static int str_save_location_updated = 0x7f1202ee;

    public static int str_save_n = 0x7f1202ef;

    public static int str_see_all = 0x7f1202f0;

    public static int str_see_what_you_get_with_subscription = 0x7f1202f1;

    public static int str_select_all = 0x7f1202f2;

    public static int str_select_photo = 0x7f1202f3;

    public static int str_select_video = 0x7f1202f4;

    public static int str_selected_count = 0x7f1202f5;

    public static int str_setting = 0x7f1202f6;

    public static int str_setting_about = 0x7f1202f7;

    public static int str_setting_general = 0x7f1202f8;

    public static int str_setting_support = 0x7f1202f9;

    public static int str_setting_user_info = 0x7f1202fa;

    public static int str_sign_in_with_facebook = 0x7f1202fb;

    public static int str_sign_in_with_google = 0x7f1202fc;

    public static int str_skip = 0x7f1202fd;

    public static int str_slogan = 0x7f1202fe;

    public static int str_start_pack = 0x7f1202ff;

    public static int str_start_privacy_desc = 0x7f120300;

    public static int str_stay_on_page = 0x7f120301;

    public static int str_sub_bottom_text = 0x7f120302;

    public static int str_sub_desc = 0x7f120303;

    public static int str_subscribe = 0x7f120304;

    public static int str_subscribe_now = 0x7f120363;

    public static int str_subscribe_pro_enjoy_all = 0x7f120305;

    public static int str_subscription_success_desc = 0x7f120306;

    public static int str_subscription_success_title = 0x7f120307;

    public static int str_swap_any_one = 0x7f120308;

    public static int str_swap_any_video = 0x7f120309;

    public static int str_swap_face_fail = 0x7f12030a;

    public static int str_swap_faces_in_photos = 0x7f12030b;

    public static int str_swap_faces_in_videos = 0x7f12030c;

    public static int str_swap_faces_viral_trends = 0x7f12030d;

    public static int str_system_add = 0x7f12030e;

    public static int str_template = 0x7f12030f;

    public static int str_template_downloading_please_wait = 0x7f120310;

    public static int str_template_image_face_swap = 0x7f120311;

    public static int str_template_video_face_swap = 0x7f120312;

    public static int str_try_again = 0x7f120313;

    public static int str_try_switching_folders_from_the_title = 0x7f120314;

    public static int str_unbind = 0x7f120315;

    public static int str_unbind_confirm_message = 0x7f120316;

    public static int str_unbind_confirm_title = 0x7f120317;

    public static int str_unbind_success = 0x7f120318;

    public static int str_unlock_all_pro_templates = 0x7f120319;

    public static int str_unlock_custom_face_swap = 0x7f12031a;

    public static int str_unlock_pro_features = 0x7f12031b;

    public static int str_update = 0x7f12031c;

    public static int str_update_available_message = 0x7f12031d;

    public static int str_update_available_title = 0x7f12031e;

    public static int str_update_download_description = 0x7f12031f;

    public static int str_update_download_failed = 0x7f120320;

    public static int str_update_download_started = 0x7f120321;

    public static int str_update_install_failed = 0x7f120322;

    public static int str_update_later = 0x7f120323;

    public static int str_update_now = 0x7f120324;

    public static int str_update_required_message = 0x7f120325;

    public static int str_update_required_title = 0x7f120326;

    public static int str_upgrade_to_pro = 0x7f120327;

    public static int str_upgrading_to_pro = 0x7f120328;

    public static int str_upload_your_own_video_photos = 0x7f120329;

    public static int str_use_one_credit = 0x7f12032a;

    public static int str_user_agreement = 0x7f12032b;

    public static int str_user_id_copied = 0x7f12032c;

    public static int str_video_access = 0x7f12032d;

    public static int str_video_access_desc = 0x7f12032e;

    public static int str_video_cost_10s = 0x7f12032f;

    public static int str_video_cost_30s = 0x7f120330;

    public static int str_video_cost_60s = 0x7f120331;

    public static int str_video_face_swap = 0x7f120332;

    public static int str_video_face_swap_title = 0x7f120333;

    public static int str_video_not_exit = 0x7f120334;

    public static int str_video_rate_free_label = 0x7f120335;

    public static int str_video_rate_pro = 0x7f120336;

    public static int str_video_rate_pro_label = 0x7f120337;

    public static int str_video_save_fail = 0x7f120338;

    public static int str_video_save_succcess = 0x7f120339;

    public static int str_week = 0x7f12033a;

    public static int str_weekly = 0x7f12033b;

    public static int str_welcome_to_face_flare = 0x7f12033c;

    public static int str_year = 0x7f12033d;

    public static int str_yearly = 0x7f12033e;

    public static int str_you_are_pro_member = 0x7f12033f;

    public static int subscription_description = 0x7f120340;

    public static int template_list = 0x7f120343;

    public static int template_report_body_footer = 0x7f120345;

    public static int template_report_body_header = 0x7f120346;

    public static int template_report_cd = 0x7f120347;

    public static int template_report_email_subject = 0x7f120348;

    public static int template_report_reporter_header = 0x7f120349;

    public static int terms_of_service = 0x7f12034a;

    public static int thank_you_dialog_description = 0x7f12034b;

    public static int thank_you_dialog_not_now = 0x7f12034c;

    public static int thank_you_dialog_rate_button = 0x7f12034d;

    public static int thank_you_dialog_subtitle = 0x7f12034e;

    public static int thank_you_dialog_title = 0x7f12034f;

    public static int twitter_not_installed = 0x7f120352;

    public static int unknown_error = 0x7f120353;

    public static int upload_error = 0x7f120354;

    public static int upload_face_photo = 0x7f120355;

    public static int upload_failed = 0x7f120356;

    public static int upload_failed_exception = 0x7f120357;

    public static int upload_original_photo = 0x7f120358;

    public static int upload_photo = 0x7f120359;

    public static int uploading_face_photo = 0x7f12035a;

    public static int uploading_original_photo = 0x7f12035b;

    public static int usage_notice_content = 0x7f12035c;

    public static int usage_notice_title = 0x7f12035d;

    public static int version = 0x7f12035e;

    public static int version_info = 0x7f12035f;

    public static int view_all = 0x7f120360;

    public static int welcome_to_faceflare = 0x7f120361;
  }

  public static final class style {
    private style() {}

    public static int ActionDialogStyle = 0x7f130000;

    public static int MyTransparentBottomSheetDialogTheme = 0x7f130165;

    public static int Theme_FaceSwap = 0x7f130298;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f150001;

    public static int data_extraction_rules = 0x7f150003;
  }
}
