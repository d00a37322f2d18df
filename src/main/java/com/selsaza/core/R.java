package com.selsaza.core;

public final class R {
    private R() {

    }

    public static final class id {
        public static final int left_right = 2131230922;
        public static final int right_left = 2131231014;
        public static final int top_bottom = 2131231100;
        public static final int bottom_top = 2131230765;
        public static final int tl_br = 2131231096;
        public static final int tr_bl = 2131231103;
        public static final int bl_tr = 2131230760;
        public static final int br_tl = 2131230766;
        public static final int lib_content = 2131230923;
        public static final int selected = 2131231041;
        public static final int pressed = 2131230969;
        public static final int enabled = 2131230821;
        public static final int checked = 2131230785;
        public static final int header_ll_root = 2131230854;
        public static final int header_ll_content = 2131230853;
        public static final int header_iv_arrow = 2131230852;
        public static final int header_pb_arrow = 2131230855;
        public static final int header_rl_content = 2131230856;
        public static final int header_tv_title = 2131230858;
        public static final int header_rl_left = 2131230857;
        public static final int footer_fl_root = 2131230837;
        public static final int footer_ll_content = 2131230838;
        public static final int footer_pb = 2131230839;
        public static final int footer_tv_title = 2131230840;
        public static final int layout_error = 2131230906;
        public static final int layout_loading = 2131230911;
        public static final int tv_errorMessage = 2131231154;
        public static final int tv_retry = 2131231213;
        private id() {
        }
    }

    public static final class drawable {
        public static final int lib_press_white_bg = 2131165336;
        public static final int lib_refresh_arrow = 2131165337;
        public static final int lib_refresh_loading = 2131165338;
        public static final int lib_refresh_progress = 2131165339;
        public static final int lib_corners_white_5 = 2131165333;
        public static final int lib_divider_horizontal = 2131165334;
        public static final int lib_divider_vertical = 2131165335;
        private drawable() {
        }
    }

    public static final class layout {
        public static final int lib_grid_item = 2131361942;
        public static final int lib_item_image = 2131361943;
        public static final int lib_layout_linearlayout = 2131361944;
        public static final int lib_list_item_1 = 2131361945;
        public static final int lib_page_image = 2131361946;
        public static final int lib_dialog_alert = 2131361941;
        public static final int lib_refresh_footer = 2131361947;
        public static final int lib_refresh_header = 2131361948;
        public static final int lib_refresh_layout = 2131361949;
        private layout() {
        }
    }

    public static final class string {
        public static final int _linearLayoutManager = 2131558402;
        public static final int _flowLayoutManager = 2131558400;
        public static final int _staggeredGridLayoutManager = 2131558405;
        public static final int _gridLayoutManager = 2131558401;
        public static final int _rmb = 2131558403;
        public static final int _space = 2131558404;
        private string() {
        }
    }

    public static final class style {
        public static final int lib_dialog_alpha_anim = 2131624337;
        public static final int lib_Activity_Transparent = 2131624334;
        public static final int lib_activity_splash = 2131624335;
        public static final int lib_dialog_bottom_anim = 2131624338;
        public static final int lib_dialog_fullscreen = 2131624339;
        public static final int lib_dialog_scale_anim = 2131624340;
        public static final int lib_dialog_top_anim = 2131624341;
        public static final int lib_startActivity_slide_animation = 2131624342;
        public static final int lib_theme_helper = 2131624343;
        public static final int lib_dialog_NoTitle = 2131624336;
        private style() {
        }
    }

    public static final class color {
        public static final int lib_black = 2131034217;
        public static final int lib_blue = 2131034218;
        public static final int lib_brown = 2131034219;
        public static final int lib_btn_blue = 2131034220;
        public static final int lib_cyan = 2131034221;
        public static final int lib_deep_sky_blue = 2131034222;
        public static final int lib_driver = 2131034223;
        public static final int lib_font_black = 2131034224;
        public static final int lib_font_black_light = 2131034225;
        public static final int lib_font_blue = 2131034226;
        public static final int lib_font_default = 2131034227;
        public static final int lib_font_gray = 2131034228;
        public static final int lib_font_gray_dark = 2131034229;
        public static final int lib_font_green = 2131034230;
        public static final int lib_font_red = 2131034231;
        public static final int lib_gold = 2131034232;
        public static final int lib_gray = 2131034233;
        public static final int lib_green = 2131034234;
        public static final int lib_medium_purple = 2131034235;
        public static final int lib_navy = 2131034236;
        public static final int lib_olive = 2131034237;
        public static final int lib_orange = 2131034238;
        public static final int lib_pink = 2131034239;
        public static final int lib_purple = 2131034240;
        public static final int lib_red = 2131034241;
        public static final int lib_salmon = 2131034242;
        public static final int lib_spring_green = 2131034243;
        public static final int lib_tan = 2131034244;
        public static final int lib_tomato = 2131034245;
        public static final int lib_translucent = 2131034246;
        public static final int lib_transparent = 2131034247;
        public static final int lib_turquoise = 2131034248;
        public static final int lib_violet = 2131034249;
        public static final int lib_white = 2131034250;
        public static final int lib_yellow = 2131034251;
        public static final int lib_bg_blue = 2131034213;
        public static final int lib_bg_gray = 2131034214;
        public static final int lib_bg_green = 2131034215;
        public static final int lib_bg_red = 2131034216;
        private color() {
        }
    }

    public static final class styleable {
        public static final int _CirclePageIndicatorView_lib_center = 0;
        public static final int _CirclePageIndicatorView_lib_radius = 1;
        public static final int _CirclePageIndicatorView_lib_snap = 2;
        public static final int _CirclePageIndicatorView_lib_solidColor = 3;
        public static final int _CirclePageIndicatorView_lib_solidColor2 = 4;
        public static final int _CirclePageIndicatorView_lib_strokeColor = 5;
        public static final int _CirclePageIndicatorView_lib_strokeWidth = 6;
        public static final int _EditText_lib_maxDecimalLength = 0;
        public static final int _EditText_lib_maxIntLength = 1;
        public static final int _EditText_lib_radius = 2;
        public static final int _EditText_lib_solidColor = 3;
        public static final int _EditText_lib_strokeColor = 4;
        public static final int _EditText_lib_strokeDashGap = 5;
        public static final int _EditText_lib_strokeDashWidth = 6;
        public static final int _EditText_lib_strokeWidth = 7;
        public static final int _ExpandableLayout_lib_expDuration = 0;
        public static final int _ExpandableLayout_lib_expExpandScrollTogether = 1;
        public static final int _ExpandableLayout_lib_expWithParentScroll = 2;
        public static final int _FrameLayout_lib_aspectRatio = 0;
        public static final int _FrameLayout_lib_background2 = 1;
        public static final int _FrameLayout_lib_bottomLeftRadius = 2;
        public static final int _FrameLayout_lib_bottomRightRadius = 3;
        public static final int _FrameLayout_lib_dragAutoKeepSide = 4;
        public static final int _FrameLayout_lib_dragViewId = 5;
        public static final int _FrameLayout_lib_gradientCenterColor = 6;
        public static final int _FrameLayout_lib_gradientCenterColor2 = 7;
        public static final int _FrameLayout_lib_gradientEndColor = 8;
        public static final int _FrameLayout_lib_gradientEndColor2 = 9;
        public static final int _FrameLayout_lib_gradientStartColor = 10;
        public static final int _FrameLayout_lib_gradientStartColor2 = 11;
        public static final int _FrameLayout_lib_orientation = 12;
        public static final int _FrameLayout_lib_radius = 13;
        public static final int _FrameLayout_lib_solidColor = 14;
        public static final int _FrameLayout_lib_solidColor2 = 15;
        public static final int _FrameLayout_lib_status = 16;
        public static final int _FrameLayout_lib_strokeColor = 17;
        public static final int _FrameLayout_lib_strokeColor2 = 18;
        public static final int _FrameLayout_lib_strokeDashGap = 19;
        public static final int _FrameLayout_lib_strokeDashWidth = 20;
        public static final int _FrameLayout_lib_strokeWidth = 21;
        public static final int _FrameLayout_lib_topLeftRadius = 22;
        public static final int _FrameLayout_lib_topRightRadius = 23;
        public static final int _GridView_lib_isExpand = 0;
        public static final int _ImageView_lib_src2 = 0;
        public static final int _ImageView_lib_status = 1;
        public static final int _LinearLayout_lib_aspectRatio = 0;
        public static final int _LinearLayout_lib_background2 = 1;
        public static final int _LinearLayout_lib_bottomLeftRadius = 2;
        public static final int _LinearLayout_lib_bottomRightRadius = 3;
        public static final int _LinearLayout_lib_disableFitsSystemWindows = 4;
        public static final int _LinearLayout_lib_divider = 5;
        public static final int _LinearLayout_lib_dividerHeight = 6;
        public static final int _LinearLayout_lib_gradientCenterColor = 7;
        public static final int _LinearLayout_lib_gradientCenterColor2 = 8;
        public static final int _LinearLayout_lib_gradientEndColor = 9;
        public static final int _LinearLayout_lib_gradientEndColor2 = 10;
        public static final int _LinearLayout_lib_gradientStartColor = 11;
        public static final int _LinearLayout_lib_gradientStartColor2 = 12;
        public static final int _LinearLayout_lib_orientation = 13;
        public static final int _LinearLayout_lib_radius = 14;
        public static final int _LinearLayout_lib_solidColor = 15;
        public static final int _LinearLayout_lib_solidColor2 = 16;
        public static final int _LinearLayout_lib_status = 17;
        public static final int _LinearLayout_lib_strokeColor = 18;
        public static final int _LinearLayout_lib_strokeColor2 = 19;
        public static final int _LinearLayout_lib_strokeDashGap = 20;
        public static final int _LinearLayout_lib_strokeDashWidth = 21;
        public static final int _LinearLayout_lib_strokeWidth = 22;
        public static final int _LinearLayout_lib_topLeftRadius = 23;
        public static final int _LinearLayout_lib_topRightRadius = 24;
        public static final int _ListView_lib_isExpand = 0;
        public static final int _RadioButton_lib_drawableTop = 0;
        public static final int _RadioButton_lib_textColor2 = 1;
        public static final int _RecyclerView_lib_divider = 0;
        public static final int _RecyclerView_lib_dividerHeight = 1;
        public static final int _RelativeLayout_lib_aspectRatio = 0;
        public static final int _RelativeLayout_lib_background2 = 1;
        public static final int _RelativeLayout_lib_bottomLeftRadius = 2;
        public static final int _RelativeLayout_lib_bottomRightRadius = 3;
        public static final int _RelativeLayout_lib_gradientCenterColor = 4;
        public static final int _RelativeLayout_lib_gradientCenterColor2 = 5;
        public static final int _RelativeLayout_lib_gradientEndColor = 6;
        public static final int _RelativeLayout_lib_gradientEndColor2 = 7;
        public static final int _RelativeLayout_lib_gradientStartColor = 8;
        public static final int _RelativeLayout_lib_gradientStartColor2 = 9;
        public static final int _RelativeLayout_lib_orientation = 10;
        public static final int _RelativeLayout_lib_radius = 11;
        public static final int _RelativeLayout_lib_solidColor = 12;
        public static final int _RelativeLayout_lib_solidColor2 = 13;
        public static final int _RelativeLayout_lib_status = 14;
        public static final int _RelativeLayout_lib_strokeColor = 15;
        public static final int _RelativeLayout_lib_strokeColor2 = 16;
        public static final int _RelativeLayout_lib_strokeDashGap = 17;
        public static final int _RelativeLayout_lib_strokeDashWidth = 18;
        public static final int _RelativeLayout_lib_strokeWidth = 19;
        public static final int _RelativeLayout_lib_topLeftRadius = 20;
        public static final int _RelativeLayout_lib_topRightRadius = 21;
        public static final int _StatusBarSpace_lib_minVersion = 0;
        public static final int _SwipeMenuLayout_lib_ios = 0;
        public static final int _SwipeMenuLayout_lib_leftSwipe = 1;
        public static final int _SwipeMenuLayout_lib_swipeEnable = 2;
        public static final int _TextView_lib_background2 = 0;
        public static final int _TextView_lib_bottomLeftRadius = 1;
        public static final int _TextView_lib_bottomRightRadius = 2;
        public static final int _TextView_lib_drawableBottom = 3;
        public static final int _TextView_lib_drawableLeft = 4;
        public static final int _TextView_lib_drawableRight = 5;
        public static final int _TextView_lib_drawableTop = 6;
        public static final int _TextView_lib_gradientCenterColor = 7;
        public static final int _TextView_lib_gradientCenterColor2 = 8;
        public static final int _TextView_lib_gradientEndColor = 9;
        public static final int _TextView_lib_gradientEndColor2 = 10;
        public static final int _TextView_lib_gradientStartColor = 11;
        public static final int _TextView_lib_gradientStartColor2 = 12;
        public static final int _TextView_lib_isAutoFontSize = 13;
        public static final int _TextView_lib_orientation = 14;
        public static final int _TextView_lib_radius = 15;
        public static final int _TextView_lib_solidColor = 16;
        public static final int _TextView_lib_solidColor2 = 17;
        public static final int _TextView_lib_status = 18;
        public static final int _TextView_lib_strokeColor = 19;
        public static final int _TextView_lib_strokeColor2 = 20;
        public static final int _TextView_lib_strokeDashGap = 21;
        public static final int _TextView_lib_strokeDashWidth = 22;
        public static final int _TextView_lib_strokeWidth = 23;
        public static final int _TextView_lib_textColor2 = 24;
        public static final int _TextView_lib_topLeftRadius = 25;
        public static final int _TextView_lib_topRightRadius = 26;
        public static final int _ViewPager_lib_aspectRatio = 0;
        public static final int _ViewPager_lib_autoScroll = 1;
        public static final int _ViewPager_lib_interval = 2;
        public static final int _ViewPager_lib_parentIsRefresh = 3;
        public static final int _ViewPager_lib_scrollable = 4;
        public static final int[] _CirclePageIndicatorView = new int[]{R.attr.lib_center, R.attr.lib_radius, R.attr.lib_snap, R.attr.lib_solidColor, R.attr.lib_solidColor2, R.attr.lib_strokeColor, R.attr.lib_strokeWidth};
        public static final int[] _EditText = new int[]{R.attr.lib_maxDecimalLength, R.attr.lib_maxIntLength, R.attr.lib_radius, R.attr.lib_solidColor, R.attr.lib_strokeColor, R.attr.lib_strokeDashGap, R.attr.lib_strokeDashWidth, R.attr.lib_strokeWidth};
        public static final int[] _ExpandableLayout = new int[]{R.attr.lib_expDuration, R.attr.lib_expExpandScrollTogether, R.attr.lib_expWithParentScroll};
        public static final int[] _FrameLayout = new int[]{R.attr.lib_aspectRatio, R.attr.lib_background2, R.attr.lib_bottomLeftRadius, R.attr.lib_bottomRightRadius, R.attr.lib_dragAutoKeepSide, R.attr.lib_dragViewId, R.attr.lib_gradientCenterColor, R.attr.lib_gradientCenterColor2, R.attr.lib_gradientEndColor, R.attr.lib_gradientEndColor2, R.attr.lib_gradientStartColor, R.attr.lib_gradientStartColor2, R.attr.lib_orientation, R.attr.lib_radius, R.attr.lib_solidColor, R.attr.lib_solidColor2, R.attr.lib_status, R.attr.lib_strokeColor, R.attr.lib_strokeColor2, R.attr.lib_strokeDashGap, R.attr.lib_strokeDashWidth, R.attr.lib_strokeWidth, R.attr.lib_topLeftRadius, R.attr.lib_topRightRadius};
        public static final int[] _GridView = new int[]{R.attr.lib_isExpand};
        public static final int[] _ImageView = new int[]{R.attr.lib_src2, R.attr.lib_status};
        public static final int[] _LinearLayout = new int[]{R.attr.lib_aspectRatio, R.attr.lib_background2, R.attr.lib_bottomLeftRadius, R.attr.lib_bottomRightRadius, R.attr.lib_disableFitsSystemWindows, R.attr.lib_divider, R.attr.lib_dividerHeight, R.attr.lib_gradientCenterColor, R.attr.lib_gradientCenterColor2, R.attr.lib_gradientEndColor, R.attr.lib_gradientEndColor2, R.attr.lib_gradientStartColor, R.attr.lib_gradientStartColor2, R.attr.lib_orientation, R.attr.lib_radius, R.attr.lib_solidColor, R.attr.lib_solidColor2, R.attr.lib_status, R.attr.lib_strokeColor, R.attr.lib_strokeColor2, R.attr.lib_strokeDashGap, R.attr.lib_strokeDashWidth, R.attr.lib_strokeWidth, R.attr.lib_topLeftRadius, R.attr.lib_topRightRadius};
        public static final int[] _ListView = new int[]{R.attr.lib_isExpand};
        public static final int[] _RadioButton = new int[]{R.attr.lib_drawableTop, R.attr.lib_textColor2};
        public static final int[] _RecyclerView = new int[]{R.attr.lib_divider, R.attr.lib_dividerHeight};
        public static final int[] _RelativeLayout = new int[]{R.attr.lib_aspectRatio, R.attr.lib_background2, R.attr.lib_bottomLeftRadius, R.attr.lib_bottomRightRadius, R.attr.lib_gradientCenterColor, R.attr.lib_gradientCenterColor2, R.attr.lib_gradientEndColor, R.attr.lib_gradientEndColor2, R.attr.lib_gradientStartColor, R.attr.lib_gradientStartColor2, R.attr.lib_orientation, R.attr.lib_radius, R.attr.lib_solidColor, R.attr.lib_solidColor2, R.attr.lib_status, R.attr.lib_strokeColor, R.attr.lib_strokeColor2, R.attr.lib_strokeDashGap, R.attr.lib_strokeDashWidth, R.attr.lib_strokeWidth, R.attr.lib_topLeftRadius, R.attr.lib_topRightRadius};
        public static final int[] _StatusBarSpace = new int[]{R.attr.lib_minVersion};
        public static final int[] _SwipeMenuLayout = new int[]{R.attr.lib_ios, R.attr.lib_leftSwipe, R.attr.lib_swipeEnable};
        public static final int[] _TextView = new int[]{R.attr.lib_background2, R.attr.lib_bottomLeftRadius, R.attr.lib_bottomRightRadius, R.attr.lib_drawableBottom, R.attr.lib_drawableLeft, R.attr.lib_drawableRight, R.attr.lib_drawableTop, R.attr.lib_gradientCenterColor, R.attr.lib_gradientCenterColor2, R.attr.lib_gradientEndColor, R.attr.lib_gradientEndColor2, R.attr.lib_gradientStartColor, R.attr.lib_gradientStartColor2, R.attr.lib_isAutoFontSize, R.attr.lib_orientation, R.attr.lib_radius, R.attr.lib_solidColor, R.attr.lib_solidColor2, R.attr.lib_status, R.attr.lib_strokeColor, R.attr.lib_strokeColor2, R.attr.lib_strokeDashGap, R.attr.lib_strokeDashWidth, R.attr.lib_strokeWidth, R.attr.lib_textColor2, R.attr.lib_topLeftRadius, R.attr.lib_topRightRadius};
        public static final int[] _ViewPager = new int[]{R.attr.lib_aspectRatio, R.attr.lib_autoScroll, R.attr.lib_interval, R.attr.lib_parentIsRefresh, R.attr.lib_scrollable};
        private styleable() {

        }
    }

    public static final class anim {
        public static final int lib_scale_center_in = 2130771993;
        public static final int lib_scale_center_out = 2130771994;
        public static final int lib_translate_bottom_in = 2130771995;
        public static final int lib_translate_bottom_out = 2130771996;
        public static final int lib_translate_top_in = 2130771997;
        public static final int lib_translate_top_out = 2130771998;
        public static final int lib_alpha_in = 2130771991;
        public static final int lib_alpha_out = 2130771992;
        private anim() {
        }
    }

    public static final class attr {
        public static final int lib_maxDecimalLength = 2130903348;
        public static final int lib_aspectRatio = 2130903319;
        public static final int lib_isAutoFontSize = 2130903345;
        public static final int lib_background2 = 2130903321;
        public static final int lib_center = 2130903324;
        public static final int lib_bottomLeftRadius = 2130903322;
        public static final int lib_radius = 2130903353;
        public static final int lib_bottomRightRadius = 2130903323;
        public static final int lib_solidColor = 2130903356;
        public static final int lib_snap = 2130903355;
        public static final int lib_strokeColor = 2130903360;
        public static final int lib_divider = 2130903326;
        public static final int lib_drawableLeft = 2130903331;
        public static final int lib_strokeWidth = 2130903364;
        public static final int lib_drawableRight = 2130903332;
        public static final int lib_maxIntLength = 2130903349;
        public static final int lib_drawableTop = 2130903333;
        public static final int lib_expDuration = 2130903334;
        public static final int lib_gradientCenterColor = 2130903337;
        public static final int lib_interval = 2130903343;
        public static final int lib_expExpandScrollTogether = 2130903335;
        public static final int lib_gradientCenterColor2 = 2130903338;
        public static final int lib_expWithParentScroll = 2130903336;
        public static final int lib_gradientEndColor = 2130903339;
        public static final int lib_gradientEndColor2 = 2130903340;
        public static final int lib_disableFitsSystemWindows = 2130903325;
        public static final int lib_gradientStartColor = 2130903341;
        public static final int lib_dragAutoKeepSide = 2130903328;
        public static final int lib_gradientStartColor2 = 2130903342;
        public static final int lib_dragViewId = 2130903329;
        public static final int lib_solidColor2 = 2130903357;
        public static final int lib_drawableBottom = 2130903330;
        public static final int lib_strokeDashWidth = 2130903363;
        public static final int lib_src2 = 2130903358;
        public static final int lib_strokeDashGap = 2130903362;
        public static final int lib_strokeColor2 = 2130903361;
        public static final int lib_status = 2130903359;
        public static final int lib_topLeftRadius = 2130903367;
        public static final int lib_topRightRadius = 2130903368;
        public static final int lib_ios = 2130903344;
        public static final int lib_textColor2 = 2130903366;
        public static final int lib_scrollable = 2130903354;
        public static final int lib_minVersion = 2130903350;
        public static final int lib_orientation = 2130903351;
        public static final int lib_autoScroll = 2130903320;
        public static final int lib_swipeEnable = 2130903365;
        public static final int lib_parentIsRefresh = 2130903352;
        public static final int lib_isExpand = 2130903346;
        public static final int lib_dividerHeight = 2130903327;
        public static final int lib_leftSwipe = 2130903347;
        private attr() {
        }
    }

    public static final class xml {
        public static final int lib_network_security_config = 2131755008;
        public static final int lib_provider_paths = 2131755009;
        private xml() {
        }
    }

}
