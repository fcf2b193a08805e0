package com.cyvoria.fitnessbuddyandroid;

public final class R
{

  public static final class anim
  {

    public static final int decelerate_quint = 0x7f040000;
    public static final int fragment_slide_left_enter = 0x7f040001;
    public static final int fragment_slide_left_exit = 0x7f040002;
    public static final int fragment_slide_right_enter = 0x7f040003;
    public static final int fragment_slide_right_exit = 0x7f040004;
    public static final int slide_bottom_top = 0x7f040005;
    public static final int slide_top_bottom = 0x7f040006;

    public anim()
    {
    }
  }

  public static final class attr
  {

    public static final int dragndrop_background = 0x7f010003;
    public static final int expanded_height = 0x7f010001;
    public static final int grabber = 0x7f010002;
    public static final int normal_height = 0x7f010000;
    public static final int remove_mode = 0x7f010004;

    public attr()
    {
    }
  }

  public static final class color
  {

    public static final int blue = 0x7f070004;
    public static final int compare_green = 0x7f07000b;
    public static final int compare_red = 0x7f07000a;
    public static final int dark_blue_stroke = 0x7f070009;
    public static final int dark_gray = 0x7f07000c;
    public static final int gradient_blue_bottom = 0x7f070001;
    public static final int gradient_blue_top = 0x7f070000;
    public static final int gradient_dark_blue_bottom = 0x7f070007;
    public static final int gradient_dark_blue_top = 0x7f070006;
    public static final int gradient_silver_bottom = 0x7f070003;
    public static final int gradient_silver_top = 0x7f070002;
    public static final int label = 0x7f070005;
    public static final int light_blue_stroke = 0x7f070008;
    public static final int transparent = 0x7f07000d;

    public color()
    {
    }
  }

  public static final class dimen
  {

    public static final int cell_heigh = 0x7f080003;
    public static final int cell_margin_left = 0x7f080005;
    public static final int cell_margin_top = 0x7f080004;
    public static final int cell_text_size = 0x7f080006;
    public static final int cell_width = 0x7f080002;
    public static final int week_left_margin = 0x7f080001;
    public static final int week_top_margin = 0x7f080000;

    public dimen()
    {
    }
  }

  public static final class drawable
  {

    public static final int add_log_button = 0x7f020000;
    public static final int add_selected = 0x7f020001;
    public static final int add_unselected = 0x7f020002;
    public static final int background = 0x7f020003;
    public static final int background_param = 0x7f020004;
    public static final int blue_arrow = 0x7f020005;
    public static final int bm_comparison = 0x7f020006;
    public static final int bm_comparison_cm = 0x7f020007;
    public static final int bm_comparison_inch = 0x7f020008;
    public static final int button_add = 0x7f020009;
    public static final int calandar_cell = 0x7f02000a;
    public static final int calandar_cell_selected = 0x7f02000b;
    public static final int calandar_cell_today = 0x7f02000c;
    public static final int calendar_week = 0x7f02000d;
    public static final int cell_accessory_disclosure_indicator = 0x7f02000e;
    public static final int custom_exercise_holder = 0x7f02000f;
    public static final int download_images = 0x7f020010;
    public static final int ex_history = 0x7f020011;
    public static final int ex_shadow = 0x7f020012;
    public static final int exercise_cat_selected = 0x7f020013;
    public static final int exercise_cat_unselected = 0x7f020014;
    public static final int exercise_slide_bg = 0x7f020015;
    public static final int fb_launcher_icon = 0x7f020016;
    public static final int fb_status_icon = 0x7f020017;
    public static final int fitness_add = 0x7f020018;
    public static final int fitness_add_button = 0x7f020019;
    public static final int fitness_add_header_button = 0x7f02001a;
    public static final int fitness_add_to_workout_button = 0x7f02001b;
    public static final int fitness_graph_button = 0x7f02001c;
    public static final int fitness_info_button = 0x7f02001d;
    public static final int fitness_rearrange_button = 0x7f02001e;
    public static final int fitness_rename_button = 0x7f02001f;
    public static final int fitness_timer = 0x7f020020;
    public static final int fitness_video_button = 0x7f020021;
    public static final int fitness_workout_add_button = 0x7f020022;
    public static final int grabber = 0x7f020023;
    public static final int graphs_selected = 0x7f020024;
    public static final int graphs_unselected = 0x7f020025;
    public static final int history_selected = 0x7f020026;
    public static final int history_unselected = 0x7f020027;
    public static final int home_selected = 0x7f020028;
    public static final int home_unselected = 0x7f020029;
    public static final int ic_add_log = 0x7f02002a;
    public static final int ic_bar_gradient = 0x7f02002b;
    public static final int ic_bm_text = 0x7f02002c;
    public static final int ic_button_gradient_blue = 0x7f02002d;
    public static final int ic_cell_gradient_bottom = 0x7f02002e;
    public static final int ic_cell_gradient_middle = 0x7f02002f;
    public static final int ic_cell_gradient_single = 0x7f020030;
    public static final int ic_cell_gradient_top = 0x7f020031;
    public static final int ic_exercise_cat = 0x7f020032;
    public static final int ic_graphs = 0x7f020033;
    public static final int ic_gray_background_bottom_border = 0x7f020034;
    public static final int ic_history = 0x7f020035;
    public static final int ic_history_cell = 0x7f020036;
    public static final int ic_home = 0x7f020037;
    public static final int ic_launcher = 0x7f020038;
    public static final int ic_more = 0x7f020039;
    public static final int ic_music_player = 0x7f02003a;
    public static final int ic_overview = 0x7f02003b;
    public static final int ic_rounded_black_panel = 0x7f02003c;
    public static final int ic_tab_artists = 0x7f02003d;
    public static final int ic_tab_exercise = 0x7f02003e;
    public static final int ic_tab_graph = 0x7f02003f;
    public static final int ic_tab_history = 0x7f020040;
    public static final int ic_tab_home = 0x7f020041;
    public static final int ic_tab_log = 0x7f020042;
    public static final int ic_tab_more = 0x7f020043;
    public static final int ic_tab_overview = 0x7f020044;
    public static final int ic_tab_workout = 0x7f020045;
    public static final int ic_table_cell_border = 0x7f020046;
    public static final int ic_test = 0x7f020047;
    public static final int ic_textbox_params = 0x7f020048;
    public static final int ic_textbox_rounded = 0x7f020049;
    public static final int ic_workouts = 0x7f02004a;
    public static final int left_btn_fitness = 0x7f02004b;
    public static final int more_selected = 0x7f02004c;
    public static final int more_unselected = 0x7f02004d;
    public static final int muscles_human_body = 0x7f02004e;
    public static final int overview_selected = 0x7f02004f;
    public static final int overview_unselected = 0x7f020050;
    public static final int right_btn_fitness = 0x7f020051;
    public static final int search_icon_left = 0x7f020052;
    public static final int shadow = 0x7f020053;
    public static final int splash = 0x7f020054;
    public static final int steps_blank = 0x7f020055;
    public static final int tab_bg_selected = 0x7f020056;
    public static final int tab_bg_selector = 0x7f020057;
    public static final int tab_bg_unselected = 0x7f020058;
    public static final int tab_text_selector = 0x7f020059;
    public static final int thumb_shadow = 0x7f02005a;
    public static final int typeb_calendar_today = 0x7f02005b;
    public static final int wheel_bg = 0x7f02005c;
    public static final int wheel_val = 0x7f02005d;
    public static final int workouts_selected = 0x7f02005e;
    public static final int workouts_unselected = 0x7f02005f;

    public drawable()
    {
    }
  }

  public static final class id
  {

    public static final int activity_content = 0x7f06000b;
    public static final int ampm = 0x7f06011b;
    public static final int btn_abductors = 0x7f06006b;
    public static final int btn_add = 0x7f06007b;
    public static final int btn_addlog = 0x7f060058;
    public static final int btn_adductors = 0x7f06006a;
    public static final int btn_bar = 0x7f060049;
    public static final int btn_biceps = 0x7f060063;
    public static final int btn_brachioradialis = 0x7f060066;
    public static final int btn_cancel = 0x7f060080;
    public static final int btn_delete = 0x7f060048;
    public static final int btn_deltoids = 0x7f060061;
    public static final int btn_done = 0x7f06004f;
    public static final int btn_export = 0x7f06008f;
    public static final int btn_fav = 0x7f06004a;
    public static final int btn_gastrocnemius = 0x7f060073;
    public static final int btn_glutes = 0x7f060071;
    public static final int btn_graph = 0x7f06004d;
    public static final int btn_hamstrings = 0x7f060072;
    public static final int btn_header = 0x7f0600b9;
    public static final int btn_history = 0x7f06004e;
    public static final int btn_info = 0x7f06004b;
    public static final int btn_latissimus = 0x7f06006e;
    public static final int btn_lowerb = 0x7f06006f;
    public static final int btn_obliques = 0x7f060069;
    public static final int btn_pectoralis = 0x7f060064;
    public static final int btn_quadriceps = 0x7f060070;
    public static final int btn_rectus = 0x7f060068;
    public static final int btn_rename = 0x7f0600b8;
    public static final int btn_rotator = 0x7f06006d;
    public static final int btn_save = 0x7f06000e;
    public static final int btn_soleus = 0x7f060062;
    public static final int btn_timer = 0x7f06004c;
    public static final int btn_today = 0x7f060078;
    public static final int btn_trapezius = 0x7f06006c;
    public static final int btn_tricepsb = 0x7f060065;
    public static final int btn_video = 0x7f0600c0;
    public static final int btn_workout = 0x7f0600bf;
    public static final int btn_wrist = 0x7f060067;
    public static final int buttonCancel = 0x7f0600bd;
    public static final int buttonSave = 0x7f0600bc;
    public static final int buttonSet = 0x7f06011c;
    public static final int calendar = 0x7f060090;
    public static final int cell_Sys_title = 0x7f060036;
    public static final int cell_date1 = 0x7f0600f6;
    public static final int cell_date2 = 0x7f0600f8;
    public static final int cell_dia_lower_text = 0x7f060040;
    public static final int cell_dia_lower_title = 0x7f060041;
    public static final int cell_dia_title = 0x7f06003c;
    public static final int cell_dia_upper_text = 0x7f06003f;
    public static final int cell_dia_upper_title = 0x7f06003e;
    public static final int cell_gradient_Category = 0x7f060101;
    public static final int cell_gradient_category_icon_image = 0x7f060103;
    public static final int cell_gradient_category_icon_shadow = 0x7f060102;
    public static final int cell_gradient_category_title = 0x7f060104;
    public static final int cell_gradient_exercise_add = 0x7f060109;
    public static final int cell_gradient_exercise_arrow = 0x7f06010a;
    public static final int cell_gradient_exercise_checkbox = 0x7f06010b;
    public static final int cell_gradient_exercise_description = 0x7f060108;
    public static final int cell_gradient_exercise_grabber = 0x7f0600b0;
    public static final int cell_gradient_exercise_icon_image = 0x7f060106;
    public static final int cell_gradient_exercise_icon_shadow = 0x7f060105;
    public static final int cell_gradient_exercise_title = 0x7f060107;
    public static final int cell_gradient_simple_Dia = 0x7f060111;
    public static final int cell_gradient_simple_HR = 0x7f060113;
    public static final int cell_gradient_simple_Sys = 0x7f060110;
    public static final int cell_gradient_simple_checkbox = 0x7f06010f;
    public static final int cell_gradient_simple_detail = 0x7f06010d;
    public static final int cell_gradient_simple_text = 0x7f06010e;
    public static final int cell_gradient_simple_title = 0x7f06010c;
    public static final int cell_gradient_small_detail = 0x7f060116;
    public static final int cell_gradient_small_title = 0x7f060115;
    public static final int cell_gradient_workout_description = 0x7f0600b7;
    public static final int cell_gradient_workout_icon_image = 0x7f0600b6;
    public static final int cell_gradient_workout_icon_shadow = 0x7f0600b5;
    public static final int cell_gradient_workout_title = 0x7f060117;
    public static final int cell_hr_lower_text = 0x7f060046;
    public static final int cell_hr_lower_title = 0x7f060047;
    public static final int cell_hr_title = 0x7f060042;
    public static final int cell_hr_upper_text = 0x7f060045;
    public static final int cell_hr_upper_title = 0x7f060044;
    public static final int cell_sys_lower_text = 0x7f06003a;
    public static final int cell_sys_lower_title = 0x7f06003b;
    public static final int cell_sys_upper_text = 0x7f060039;
    public static final int cell_sys_upper_title = 0x7f060038;
    public static final int cell_text = 0x7f0600f1;
    public static final int cell_text1 = 0x7f060030;
    public static final int cell_text2 = 0x7f060031;
    public static final int cell_text3 = 0x7f060032;
    public static final int cell_text4 = 0x7f060033;
    public static final int cell_text5 = 0x7f060034;
    public static final int cell_title = 0x7f0600f0;
    public static final int centerItem = 0x7f060007;
    public static final int container = 0x7f060010;
    public static final int content = 0x7f06000a;
    public static final int datePicker1 = 0x7f06011d;
    public static final int date_bar = 0x7f060050;
    public static final int day = 0x7f060118;
    public static final int dia_layout = 0x7f06003d;
    public static final int distance_title = 0x7f06009f;
    public static final int duration_title = 0x7f06009a;
    public static final int elevation_title = 0x7f0600a4;
    public static final int exercise_bar = 0x7f060051;
    public static final int fling = 0x7f060001;
    public static final int footer = 0x7f0600c6;
    public static final int graph = 0x7f060023;
    public static final int group_header_simple_description = 0x7f060120;
    public static final int group_header_simple_title = 0x7f0600b3;
    public static final int hour = 0x7f060119;
    public static final int hr_layout = 0x7f060043;
    public static final int img_bm = 0x7f0600cf;
    public static final int img_shadow = 0x7f06005c;
    public static final int label_bottom = 0x7f0600c2;
    public static final int label_message = 0x7f0600c3;
    public static final int layoutBottom = 0x7f06005a;
    public static final int layout_controls = 0x7f060060;
    public static final int layout_header = 0x7f06008e;
    public static final int layout_notes = 0x7f060056;
    public static final int layout_progress = 0x7f0600cd;
    public static final int layout_radio = 0x7f0600de;
    public static final int lbl_14D_title = 0x7f0600e0;
    public static final int lbl_30D_title = 0x7f0600e1;
    public static final int lbl_7D_title = 0x7f0600df;
    public static final int lbl_HR_title = 0x7f060014;
    public static final int lbl_average = 0x7f0600db;
    public static final int lbl_average_title = 0x7f060024;
    public static final int lbl_avg_14D = 0x7f0600e3;
    public static final int lbl_avg_30D = 0x7f0600e4;
    public static final int lbl_avg_7D = 0x7f0600e2;
    public static final int lbl_avg_Hr = 0x7f060027;
    public static final int lbl_avg_dia = 0x7f060026;
    public static final int lbl_avg_sys = 0x7f060025;
    public static final int lbl_default = 0x7f0600ec;
    public static final int lbl_default_tags = 0x7f0600ee;
    public static final int lbl_dia_title = 0x7f060013;
    public static final int lbl_exercise_name = 0x7f060074;
    public static final int lbl_facebook = 0x7f0600c8;
    public static final int lbl_follow = 0x7f0600c7;
    public static final int lbl_latest = 0x7f0600cb;
    public static final int lbl_max = 0x7f0600dd;
    public static final int lbl_max_14D = 0x7f0600e9;
    public static final int lbl_max_30D = 0x7f0600ea;
    public static final int lbl_max_7D = 0x7f0600e8;
    public static final int lbl_max_HR = 0x7f06001c;
    public static final int lbl_max_dia = 0x7f06001b;
    public static final int lbl_max_hr = 0x7f06002a;
    public static final int lbl_max_sys = 0x7f06001a;
    public static final int lbl_max_title = 0x7f060019;
    public static final int lbl_min = 0x7f0600dc;
    public static final int lbl_min_14D = 0x7f0600e6;
    public static final int lbl_min_30D = 0x7f0600e7;
    public static final int lbl_min_7D = 0x7f0600e5;
    public static final int lbl_min_HR = 0x7f060018;
    public static final int lbl_min_dia = 0x7f060017;
    public static final int lbl_min_hr = 0x7f060029;
    public static final int lbl_min_sys = 0x7f060016;
    public static final int lbl_min_title = 0x7f060015;
    public static final int lbl_minimum_title = 0x7f060028;
    public static final int lbl_notes = 0x7f060075;
    public static final int lbl_or = 0x7f0600c9;
    public static final int lbl_params = 0x7f060076;
    public static final int lbl_range_dia = 0x7f06002d;
    public static final int lbl_range_hr = 0x7f06002e;
    public static final int lbl_range_sys = 0x7f06002c;
    public static final int lbl_range_title = 0x7f06002b;
    public static final int lbl_save_msg = 0x7f06000d;
    public static final int lbl_stats_msg = 0x7f06000f;
    public static final int lbl_sys_title = 0x7f060012;
    public static final int lbl_twitter = 0x7f0600ca;
    public static final int leftItem = 0x7f060006;
    public static final int left_button = 0x7f0600fb;
    public static final int length_title = 0x7f0600f2;
    public static final int listview_bm = 0x7f0600ef;
    public static final int listview_categories_fitnessexercisebrowsecategory = 0x7f0600be;
    public static final int listview_dates = 0x7f060081;
    public static final int listview_exercise = 0x7f06005b;
    public static final int listview_exercises = 0x7f06005f;
    public static final int listview_exercises_fitnessbrowse = 0x7f0600af;
    public static final int listview_fitnessmore = 0x7f0600c5;
    public static final int listview_history = 0x7f060035;
    public static final int listview_logs = 0x7f060082;
    public static final int listview_more = 0x7f0600eb;
    public static final int listview_params = 0x7f060077;
    public static final int listview_tags = 0x7f0600da;
    public static final int listview_workout = 0x7f0600b4;
    public static final int listview_workout_fitnessworkoutbrowse = 0x7f0600cc;
    public static final int mins = 0x7f06011a;
    public static final int myvideoview = 0x7f0600ce;
    public static final int nav_title = 0x7f060008;
    public static final int navbar = 0x7f060005;
    public static final int none = 0x7f060000;
    public static final int progressBar_download = 0x7f06007f;
    public static final int progress_view = 0x7f0600c4;
    public static final int radio14D = 0x7f06001f;
    public static final int radio1Y = 0x7f060022;
    public static final int radio28D = 0x7f060088;
    public static final int radio30D = 0x7f06008b;
    public static final int radio3M = 0x7f060020;
    public static final int radio56D = 0x7f060089;
    public static final int radio6M = 0x7f060021;
    public static final int radio7D = 0x7f06001e;
    public static final int radio90D = 0x7f06008c;
    public static final int radioAll = 0x7f06008d;
    public static final int radioBody = 0x7f06005d;
    public static final int radioBuiltIn = 0x7f0600b1;
    public static final int radioCreate = 0x7f0600b2;
    public static final int radioDay = 0x7f060079;
    public static final int radioFavorite = 0x7f060093;
    public static final int radioGroupType = 0x7f060091;
    public static final int radioMonth = 0x7f06007a;
    public static final int radioMuscle = 0x7f06005e;
    public static final int radioRecent = 0x7f060092;
    public static final int radiocm = 0x7f0600f5;
    public static final int radiogroup_distance_selection = 0x7f0600a0;
    public static final int radiogroup_duration_selection = 0x7f06009b;
    public static final int radiogroup_elevation_selection = 0x7f0600a5;
    public static final int radiogroup_layout = 0x7f06008a;
    public static final int radiogroup_length_selection = 0x7f0600f3;
    public static final int radiogroup_selection = 0x7f06001d;
    public static final int radiogroup_speed_selection = 0x7f0600aa;
    public static final int radiogroup_weight_selection = 0x7f060096;
    public static final int radiohours = 0x7f06009d;
    public static final int radioinch = 0x7f0600f4;
    public static final int radiokgs = 0x7f060098;
    public static final int radiokmhr = 0x7f0600ab;
    public static final int radiokms = 0x7f0600a1;
    public static final int radiolbs = 0x7f060097;
    public static final int radiometer = 0x7f0600a6;
    public static final int radiomihr = 0x7f0600ac;
    public static final int radiomiles = 0x7f0600a2;
    public static final int radiomins = 0x7f06009c;
    public static final int radioyards = 0x7f0600a7;
    public static final int relativeLayout1 = 0x7f06007c;
    public static final int rightItem = 0x7f060009;
    public static final int right_button = 0x7f0600fd;
    public static final int row_default_tags = 0x7f0600ed;
    public static final int scroll_params = 0x7f060054;
    public static final int scrollview_exercise = 0x7f0600c1;
    public static final int searchButton = 0x7f060100;
    public static final int searchText = 0x7f0600ff;
    public static final int search_bar = 0x7f0600ae;
    public static final int seekBar1 = 0x7f0600f7;
    public static final int seekBar2 = 0x7f0600f9;
    public static final int shadow = 0x7f06002f;
    public static final int slash1 = 0x7f060112;
    public static final int slash2 = 0x7f060114;
    public static final int slide = 0x7f060002;
    public static final int slideLeft = 0x7f060004;
    public static final int slideRight = 0x7f060003;
    public static final int speed_title = 0x7f0600a9;
    public static final int spinner = 0x7f06007d;
    public static final int sys_layout = 0x7f060037;
    public static final int table_params = 0x7f060055;
    public static final int tabsLayout = 0x7f060121;
    public static final int tabsText = 0x7f060122;
    public static final int tbl_main = 0x7f06000c;
    public static final int tbl_stats = 0x7f060011;
    public static final int text = 0x7f060125;
    public static final int textView1 = 0x7f06011f;
    public static final int text_hour = 0x7f060126;
    public static final int time2_monthday = 0x7f060124;
    public static final int time2_weekday = 0x7f060123;
    public static final int timePicker1 = 0x7f06011e;
    public static final int top = 0x7f0600fa;
    public static final int txt_abdomen = 0x7f0600d5;
    public static final int txt_arm = 0x7f0600d3;
    public static final int txt_body_fat = 0x7f0600d1;
    public static final int txt_calf = 0x7f0600d8;
    public static final int txt_chest = 0x7f0600d2;
    public static final int txt_date = 0x7f0600fc;
    public static final int txt_description = 0x7f060087;
    public static final int txt_difficulty = 0x7f060086;
    public static final int txt_dress_size = 0x7f0600d9;
    public static final int txt_exercise_name = 0x7f060053;
    public static final int txt_header = 0x7f0600bb;
    public static final int txt_hip = 0x7f0600d6;
    public static final int txt_load_last_set = 0x7f060059;
    public static final int txt_name = 0x7f060083;
    public static final int txt_neck = 0x7f0600d0;
    public static final int txt_notes = 0x7f060057;
    public static final int txt_primary_muscle = 0x7f060084;
    public static final int txt_progress = 0x7f06007e;
    public static final int txt_secondary = 0x7f060085;
    public static final int txt_switch_units = 0x7f060052;
    public static final int txt_thigh = 0x7f0600d7;
    public static final int txt_title = 0x7f0600ba;
    public static final int txt_waist = 0x7f0600d4;
    public static final int txt_workout = 0x7f0600ad;
    public static final int view_distance = 0x7f06009e;
    public static final int view_duration = 0x7f060099;
    public static final int view_elevation = 0x7f0600a3;
    public static final int view_speed = 0x7f0600a8;
    public static final int view_weight = 0x7f060094;
    public static final int week_bar = 0x7f0600fe;
    public static final int weight_title = 0x7f060095;

    public id()
    {
    }
  }

  public static final class layout
  {

    public static final int activity_base = 0x7f030000;
    public static final int activity_base_new = 0x7f030001;
    public static final int activity_bp_add_log = 0x7f030002;
    public static final int activity_bp_graph = 0x7f030003;
    public static final int activity_bp_history = 0x7f030004;
    public static final int activity_bp_target_range = 0x7f030005;
    public static final int activity_bp_view_log = 0x7f030006;
    public static final int activity_fitness_add_log = 0x7f030007;
    public static final int activity_fitness_by_muscle = 0x7f030008;
    public static final int activity_fitness_by_muscle_exercises = 0x7f030009;
    public static final int activity_fitness_by_muscle_img = 0x7f03000a;
    public static final int activity_fitness_custom_exercise = 0x7f03000b;
    public static final int activity_fitness_day = 0x7f03000c;
    public static final int activity_fitness_download = 0x7f03000d;
    public static final int activity_fitness_exercise_history = 0x7f03000e;
    public static final int activity_fitness_exercise_summary = 0x7f03000f;
    public static final int activity_fitness_graph = 0x7f030010;
    public static final int activity_fitness_history = 0x7f030011;
    public static final int activity_fitness_history_overview = 0x7f030012;
    public static final int activity_fitness_month = 0x7f030013;
    public static final int activity_fitness_recent_favorite = 0x7f030014;
    public static final int activity_fitness_unit_selection = 0x7f030015;
    public static final int activity_fitness_workout_add = 0x7f030016;
    public static final int activity_fitness_workout_creator = 0x7f030017;
    public static final int activity_fitness_workout_custom = 0x7f030018;
    public static final int activity_fitness_workout_detail = 0x7f030019;
    public static final int activity_fitness_workout_exercise_list = 0x7f03001a;
    public static final int activity_fitness_workout_exercises = 0x7f03001b;
    public static final int activity_fitness_workout_header = 0x7f03001c;
    public static final int activity_fitnessexercisebrowse = 0x7f03001d;
    public static final int activity_fitnessexercisebrowsecategory = 0x7f03001e;
    public static final int activity_fitnessexerciseview = 0x7f03001f;
    public static final int activity_fitnessmore = 0x7f030020;
    public static final int activity_fitnessworkoutbrowse = 0x7f030021;
    public static final int activity_splash_screen = 0x7f030022;
    public static final int activity_video_player = 0x7f030023;
    public static final int activity_wt_addbodymertics = 0x7f030024;
    public static final int activity_wt_addglobaltags = 0x7f030025;
    public static final int activity_wt_addlog = 0x7f030026;
    public static final int activity_wt_graph = 0x7f030027;
    public static final int activity_wt_history = 0x7f030028;
    public static final int activity_wt_more = 0x7f030029;
    public static final int activity_wt_notesandtags = 0x7f03002a;
    public static final int activity_wt_select_body_metrics = 0x7f03002b;
    public static final int activity_wt_targetrange = 0x7f03002c;
    public static final int activity_wt_unit_selection = 0x7f03002d;
    public static final int activity_wt_viewlog = 0x7f03002e;
    public static final int bar_button = 0x7f03002f;
    public static final int bar_compare_slider = 0x7f030030;
    public static final int bar_date = 0x7f030031;
    public static final int bar_search = 0x7f030032;
    public static final int cell_bp_history = 0x7f030033;
    public static final int cell_gradient_category = 0x7f030034;
    public static final int cell_gradient_exercise = 0x7f030035;
    public static final int cell_gradient_simple_1 = 0x7f030036;
    public static final int cell_gradient_simple_2 = 0x7f030037;
    public static final int cell_gradient_simple_3 = 0x7f030038;
    public static final int cell_gradient_simple_4 = 0x7f030039;
    public static final int cell_gradient_simple_bp = 0x7f03003a;
    public static final int cell_gradient_small_1 = 0x7f03003b;
    public static final int cell_gradient_small_2 = 0x7f03003c;
    public static final int cell_gradient_workout = 0x7f03003d;
    public static final int cell_wt_history = 0x7f03003e;
    public static final int date_picker = 0x7f03003f;
    public static final int date_time_picker = 0x7f030040;
    public static final int dialogue_workout_list = 0x7f030041;
    public static final int fitness_add_log_buttons = 0x7f030042;
    public static final int fragment_base = 0x7f030043;
    public static final int group_header_simple = 0x7f030044;
    public static final int main = 0x7f030045;
    public static final int nav_bar = 0x7f030046;
    public static final int params_edit_text = 0x7f030047;
    public static final int tabs_bg = 0x7f030048;
    public static final int test = 0x7f030049;
    public static final int time2_day = 0x7f03004a;
    public static final int time2_layout = 0x7f03004b;
    public static final int wheel_text_item = 0x7f03004c;

    public layout()
    {
    }
  }

  public static final class raw
  {

    public static final int alarm = 0x7f050000;

    public raw()
    {
    }
  }

  public static final class string
  {

    public static final int BUNDLE_VERSION = 0x7f09000b;
    public static final int DELETE_IMAGE = 0x7f09000c;
    public static final int IMG_VERSION = 0x7f09000a;
    public static final int PREFS_NAME = 0x7f09000e;
    public static final int app_name = 0x7f090001;
    public static final int date_format = 0x7f090002;
    public static final int date_format_forum = 0x7f090006;
    public static final int date_format_from_server = 0x7f090005;
    public static final int date_format_log = 0x7f090003;
    public static final int date_format_milli = 0x7f090004;
    public static final int enable_analytics = 0x7f090014;
    public static final int enable_rater = 0x7f090013;
    public static final int expandable_list_sample_action = 0x7f090007;
    public static final int fitness_images_path = 0x7f090008;
    public static final int fitness_root_path = 0x7f090016;
    public static final int fitness_video_path = 0x7f090009;
    public static final int flurry_api_key = 0x7f090015;
    public static final int hello = 0x7f090000;
    public static final int load_set = 0x7f090011;
    public static final int row_height = 0x7f090012;
    public static final int switch_units = 0x7f090010;
    public static final int table_cell_height = 0x7f09000d;
    public static final int wt_tracker_id = 0x7f09000f;

    public string()
    {
    }
  }

  public static final class style
  {

    public static final int ButtonBar = 0x7f0a0004;
    public static final int ButtonSave = 0x7f0a0005;
    public static final int ButtonText = 0x7f0a0003;
    public static final int listviewgroupped = 0x7f0a0001;
    public static final int listviewplain = 0x7f0a0002;
    public static final int navbar = 0x7f0a0000;

    public style()
    {
    }
  }

  public static final class styleable
  {

    public static final int TouchListView_dragndrop_background = 3;
    public static final int TouchListView_expanded_height = 1;
    public static final int TouchListView_grabber = 2;
    public static final int TouchListView_normal_height = 0;
    public static final int TouchListView_remove_mode = 4;
    public static final int TouchListView[] = {
        0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004
    };

    public styleable()
    {
    }
  }


  public R()
  {
  }
}
