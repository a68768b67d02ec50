package com.android.letv.browser;

public final class R {
    public static final class styleable {
        public static final int[] AppsCustomizePagedView = { 2130771972, 2130771973, 2130771974, 2130771975, 2130771976,
                2130771977, 2130771978, 2130771979, 2130771980, 2130771981 };

        public static final int AppsCustomizePagedView_clingFocusedY = 5;
        public static final int AppsCustomizePagedView_clingFocusedX = 4;
        public static final int AppsCustomizePagedView_focus_view_id = 8;
        public static final int AppsCustomizePagedView_indicator_id = 9;
        public static final int AppsCustomizePagedView_itemlayout = 6;
        public static final int AppsCustomizePagedView_reflection_layout_id = 7;
        public static final int AppsCustomizePagedView_widgetCellHeightGap = 1;
        public static final int AppsCustomizePagedView_widgetCellWidthGap = 0;
        public static final int AppsCustomizePagedView_widgetCountX = 2;
        public static final int AppsCustomizePagedView_widgetCountY = 3;

        public static final int[] CategorySuggestLabel1 = { 2130771982, 2130771983, 2130771984 };
        public static final int CategorySuggestLabel1_label_left = 2;
        public static final int CategorySuggestLabel1_lable_drawable = 1;
        public static final int CategorySuggestLabel1_lable_text = 0;

        public static final int[] CirclePageIndicator = { 16842948, 16842964, 2130771968, 2130771970, 2130771985,
                2130771986, 2130771987, 2130771988, 2130771989 };
        public static final int CirclePageIndicator_android_background = 1;
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_centered = 2;
        public static final int CirclePageIndicator_fillColor = 4;
        public static final int CirclePageIndicator_pageColor = 5;
        public static final int CirclePageIndicator_pageRadius = 6;
        public static final int CirclePageIndicator_snap = 7;
        public static final int CirclePageIndicator_strokeColor = 8;
        public static final int CirclePageIndicator_strokeWidth = 3;

        public static final int[] CircularProgressBar = { 2130771990, 2130771991, 2130771992, 2130771993, 2130771994,
                2130771995, 2130771996, 2130771997 };
        public static final int CircularProgressBar_cpbStyle = 0;
        public static final int CircularProgressBar_cpb_color = 1;
        public static final int CircularProgressBar_cpb_colors = 2;
        public static final int CircularProgressBar_cpb_max_sweep_angle = 5;
        public static final int CircularProgressBar_cpb_min_sweep_angle = 4;
        public static final int CircularProgressBar_cpb_rotation_speed = 7;
        public static final int CircularProgressBar_cpb_stroke_width = 3;
        public static final int CircularProgressBar_cpb_sweep_speed = 6;

        public static final int[] CustomShapeImageView = { 2130771998, 2130771999 };
        public static final int CustomShapeImageView_shape = 0;
        public static final int CustomShapeImageView_svg_raw_resource = 1;

        public static final int[] Favorite = { 2130772000, 2130772001, 2130772002, 2130772003, 2130772004, 2130772005,
                2130772006, 2130772007, 2130772008, 2130772009, 2130772010, 2130772011, 2130772012, 2130772013 };
        public static final int Favorite_textColor = 6;
        public static final int Favorite_icon = 11;
        public static final int Favorite_packageName = 1;
        public static final int Favorite_x = 7;
        public static final int Favorite_screen = 3;
        public static final int Favorite_textSize = 5;
        public static final int Favorite_spanX = 9;
        public static final int Favorite_container = 2;
        public static final int Favorite_textShow = 4;
        public static final int Favorite_spanY = 10;
        public static final int Favorite_y = 8;
        public static final int Favorite_title = 12;
        public static final int Favorite_uri = 13;
        public static final int Favorite_className = 0;

        public static final int[] FlowLayout = { 16842927, 16842948, 2130772014, 2130772015, 2130772016 };
        public static final int FlowLayout_android_gravity = 0;
        public static final int FlowLayout_android_orientation = 1;
        public static final int FlowLayout_layoutDirection = 2;
        public static final int FlowLayout_weightDefault = 4;
        public static final int FlowLayout_debugDraw = 3;

        public static final int[] FlowLayout_LayoutParams = { 16842931, 2130772017, 2130772018 };
        public static final int FlowLayout_LayoutParams_layout_weight = 2;
        public static final int FlowLayout_LayoutParams_android_layout_gravity = 0;
        public static final int FlowLayout_LayoutParams_layout_newLine = 1;

        public static final int[] FocusCardView = { 2130772019, 2130772020, 2130772021, 2130772022, 2130772023,
                2130772024, 2130772025, 2130772026, 2130772027, 2130772028 };
        public static final int FocusCardView_cardLabelTextSize = 5;
        public static final int FocusCardView_cardPic = 3;
        public static final int FocusCardView_cardIcon = 6;
        public static final int FocusCardView_isLabelStyle = 1;
        public static final int FocusCardView_cardIconText = 7;
        public static final int FocusCardView_isIconStyle = 2;
        public static final int FocusCardView_cardIconTextSize = 8;
        public static final int FocusCardView_isPicStyle = 0;
        public static final int FocusCardView_cardLabelText = 4;
        public static final int FocusCardView_cardTopBottomMargin = 9;

        public static final int[] GridLayout = { 2130772029 };
        public static final int GridLayout_grid_column = 0;

        public static final int[] HaloCircleImageView = { 2130772030, 2130772031, 2130772032, 2130772033, 2130772034,
                2130772035, 2130772036 };
        public static final int HaloCircleImageView_inStrokeWidth = 4;
        public static final int HaloCircleImageView_foregroundColor = 0;
        public static final int HaloCircleImageView_midStrokeWidth = 6;
        public static final int HaloCircleImageView_inColor = 1;
        public static final int HaloCircleImageView_outColor = 2;
        public static final int HaloCircleImageView_outStrokeWidth = 5;
        public static final int HaloCircleImageView_midColor = 3;

        public static final int[] HorizontalListView = { 16842976, 16843049, 16843685, 2130772037 };
        public static final int HorizontalListView_android_requiresFadingEdge = 2;
        public static final int HorizontalListView_android_divider = 1;
        public static final int HorizontalListView_android_fadingEdgeLength = 0;
        public static final int HorizontalListView_dividerWidth = 3;

        public static final int[] IndocatorItem = { 2130772038 };
        public static final int IndocatorItem_src = 0;

        public static final int[] LinePageIndicator = { 16842964, 2130771968, 2130771969, 2130771970, 2130771971,
                2130772039, 2130772040 };
        public static final int LinePageIndicator_selectedColor = 2;
        public static final int LinePageIndicator_android_background = 0;
        public static final int LinePageIndicator_gapWidth = 6;
        public static final int LinePageIndicator_centered = 1;
        public static final int LinePageIndicator_unselectedColor = 4;
        public static final int LinePageIndicator_strokeWidth = 3;
        public static final int LinePageIndicator_lineWidth = 5;

        public static final int[] LiveCategoryView = { 2130772041, 2130772042, 2130772043 };
        public static final int LiveCategoryView_live_category_bg = 2;
        public static final int LiveCategoryView_live_category_img = 0;
        public static final int LiveCategoryView_live_category_text = 1;

        public static final int[] LiveContentView = { 2130772044, 2130772045, 2130772046, 2130772047, 2130772048,
                2130772049 };
        public static final int LiveContentView_score_film_score = 5;
        public static final int LiveContentView_top_line = 1;
        public static final int LiveContentView_bottom_line = 2;
        public static final int LiveContentView_image_res = 0;
        public static final int LiveContentView_left_line = 3;
        public static final int LiveContentView_score_film_name = 4;

        public static final int[] MenuItemView = { 2130772050, 2130772051, 2130772052, 2130772053 };
        public static final int MenuItemView_unSelectedIcon = 3;
        public static final int MenuItemView_selectedIcon = 2;
        public static final int MenuItemView_label = 0;
        public static final int MenuItemView_labelTextSize = 1;

        public static final int[] PercentLayout_Layout = { 2130772054, 2130772055, 2130772056, 2130772057, 2130772058,
                2130772059, 2130772060, 2130772061, 2130772062, 2130772063 };
        public static final int PercentLayout_Layout_layout_marginTopPercent = 4;
        public static final int PercentLayout_Layout_layout_heightPercent = 1;
        public static final int PercentLayout_Layout_layout_marginRightPercent = 5;
        public static final int PercentLayout_Layout_layout_aspectRatio = 9;
        public static final int PercentLayout_Layout_layout_marginBottomPercent = 6;
        public static final int PercentLayout_Layout_layout_marginPercent = 2;
        public static final int PercentLayout_Layout_layout_marginLeftPercent = 3;
        public static final int PercentLayout_Layout_layout_widthPercent = 0;
        public static final int PercentLayout_Layout_layout_marginStartPercent = 7;
        public static final int PercentLayout_Layout_layout_marginEndPercent = 8;

        public static final int[] PxBlurringView = { 2130772064, 2130772065, 2130772066 };
        public static final int PxBlurringView_blurRadius = 0;
        public static final int PxBlurringView_downsampleFactor = 1;
        public static final int PxBlurringView_overlayColor = 2;

        public static final int[] RecyclerView = { 16842948, 2130772067, 2130772068, 2130772069, 2130772070 };
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_stackFromEnd = 4;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_reverseLayout = 3;

        public static final int[] SearchRankingView = { 2130772071 };
        public static final int SearchRankingView_searchtype = 0;

        public static final int[] ShapedImageView = { 2130772072, 2130772073, 2130772074, 2130772075 };
        public static final int ShapedImageView_round_radius = 1;
        public static final int ShapedImageView_stroke_width = 2;
        public static final int ShapedImageView_stroke_color = 3;
        public static final int ShapedImageView_shape_mode = 0;

        public static final int[] SmoothProgressBar = { 2130772076, 2130772077, 2130772078, 2130772079, 2130772080,
                2130772081, 2130772082, 2130772083, 2130772084, 2130772085, 2130772086, 2130772087, 2130772088,
                2130772089, 2130772090, 2130772091 };
        public static final int SmoothProgressBar_spb_progressiveStart_speed = 6;
        public static final int SmoothProgressBar_spb_colors = 11;
        public static final int SmoothProgressBar_spb_generate_background_with_colors = 14;
        public static final int SmoothProgressBar_spb_interpolator = 8;
        public static final int SmoothProgressBar_spb_progressiveStop_speed = 7;
        public static final int SmoothProgressBar_spb_progressiveStart_activated = 12;
        public static final int SmoothProgressBar_spb_stroke_width = 2;
        public static final int SmoothProgressBar_spb_sections_count = 4;
        public static final int SmoothProgressBar_spb_background = 13;
        public static final int SmoothProgressBar_spb_stroke_separator_length = 3;
        public static final int SmoothProgressBar_spb_reversed = 9;
        public static final int SmoothProgressBar_spb_speed = 5;
        public static final int SmoothProgressBar_spb_gradients = 15;
        public static final int SmoothProgressBar_spb_mirror_mode = 10;
        public static final int SmoothProgressBar_spbStyle = 0;
        public static final int SmoothProgressBar_spb_color = 1;

        public static final int[] Special = { 2130772092, 2130772093, 2130772094, 2130772095 };
        public static final int Special_specSpanX = 2;
        public static final int Special_specSpanY = 3;
        public static final int Special_specClassName = 1;
        public static final int Special_specPackageName = 0;

        public static final int[] TabIndicator = { 2130772096, 2130772097, 2130772098, 2130772099, 2130772100,
                2130772101, 2130772102, 2130772103, 2130772104, 2130772105, 2130772106 };
        public static final int TabIndicator_tabItemTopPadding = 7;
        public static final int TabIndicator_tabItemBottomPadding = 8;
        public static final int TabIndicator_tabItemLeftPadding = 9;
        public static final int TabIndicator_tabItemFocusColor = 3;
        public static final int TabIndicator_tabItemTextSize = 2;
        public static final int TabIndicator_tabItemRightPadding = 10;
        public static final int TabIndicator_tabItemUnselectedColor = 5;
        public static final int TabIndicator_tabItemDrawable = 1;
        public static final int TabIndicator_tabItemLabels = 0;
        public static final int TabIndicator_tabItemSelectedColor = 4;
        public static final int TabIndicator_tabItemPadding = 6;

        public static final int[] Theme = { 2130772107, 2130772108, 2130772109, 2130772110, 2130772111, 2130772112,
                2130772113, 2130772114, 2130772115, 2130772116, 2130772117, 2130772118, 2130772119 };
        public static final int Theme_progressBarStyleMediumLetv = 8;
        public static final int Theme_letvButtonMediumStyle = 11;
        public static final int Theme_letvButtonStyle = 12;
        public static final int Theme_textAppearance = 0;
        public static final int Theme_progressBarStyleLargeLetv = 9;
        public static final int Theme_textColorHighlight = 2;
        public static final int Theme_textColorLink = 4;
        public static final int Theme_letvButtonLargeStyle = 10;
        public static final int Theme_textColorPrimary = 1;
        public static final int Theme_progressBarStyleSmallLetv = 7;
        public static final int Theme_textColorHint = 3;
        public static final int Theme_textColorSecondary = 5;
        public static final int Theme_progressBarStyleLetv = 6;

        public static final int[] Theme_Holo_Letv = { 2130772120, 2130772121, 2130772122, 2130772123, 2130772124,
                2130772125 };
        public static final int Theme_Holo_Letv_textAppearanceMediumLetvInverse = 4;
        public static final int Theme_Holo_Letv_textAppearanceMediumLetv = 1;
        public static final int Theme_Holo_Letv_textAppearanceSmallLetv = 2;
        public static final int Theme_Holo_Letv_textAppearanceLargeLetv = 0;
        public static final int Theme_Holo_Letv_textAppearanceSmallLetvInverse = 5;
        public static final int Theme_Holo_Letv_textAppearanceLargeLetvInverse = 3;

        public static final int[] TitlePageIndicator = { 16842901, 16842904, 16842964, 2130771969, 2130772126,
                2130772127, 2130772128, 2130772129, 2130772130, 2130772131, 2130772132, 2130772133, 2130772134,
                2130772135, 2130772136 };
        public static final int TitlePageIndicator_linePosition = 11;
        public static final int TitlePageIndicator_selectedBold = 12;
        public static final int TitlePageIndicator_selectedColor = 3;
        public static final int TitlePageIndicator_footerIndicatorHeight = 8;
        public static final int TitlePageIndicator_footerColor = 5;
        public static final int TitlePageIndicator_clipPadding = 4;
        public static final int TitlePageIndicator_footerLineHeight = 6;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 9;
        public static final int TitlePageIndicator_footerIndicatorStyle = 7;
        public static final int TitlePageIndicator_titlePadding = 13;
        public static final int TitlePageIndicator_topPadding = 14;
        public static final int TitlePageIndicator_footerPadding = 10;
        public static final int TitlePageIndicator_android_background = 2;
        public static final int TitlePageIndicator_android_textColor = 1;
        public static final int TitlePageIndicator_android_textSize = 0;

        public static final int[] TitleView = { 2130772137 };
        public static final int TitleView_is_wp = 0;

        public static final int[] UnderlinePageIndicator = { 16842964, 2130771969, 2130772138, 2130772139, 2130772140 };
        public static final int UnderlinePageIndicator_android_background = 0;
        public static final int UnderlinePageIndicator_selectedColor = 1;
        public static final int UnderlinePageIndicator_fades = 2;
        public static final int UnderlinePageIndicator_fadeDelay = 3;
        public static final int UnderlinePageIndicator_fadeLength = 4;

        public static final int[] VerticalPagedView = { 2130772141, 2130772142, 2130772143, 2130772144, 2130772145,
                2130772146, 2130772147, 2130772148, 2130772149, 2130772161, 2130772162 };
        public static final int VerticalPagedView_pageLayoutWidthGap = 0;
        public static final int VerticalPagedView_cellCountX = 9;
        public static final int VerticalPagedView_pageLayoutPaddingBottom = 3;
        public static final int VerticalPagedView_pageLayoutPaddingTop = 2;
        public static final int VerticalPagedView_pageLayoutPaddingLeft = 4;
        public static final int VerticalPagedView_pageLayoutPaddingRight = 5;
        public static final int VerticalPagedView_cellCountY = 10;
        public static final int VerticalPagedView_pageSpacing = 6;
        public static final int VerticalPagedView_scrollIndicatorPaddingRight = 8;
        public static final int VerticalPagedView_scrollIndicatorPaddingLeft = 7;
        public static final int VerticalPagedView_pageLayoutHeightGap = 1;

        public static final int[] ViewPagerIndicator = { 2130772150, 2130772151, 2130772152, 2130772153, 2130772154,
                2130772155 };
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;
        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;

        public static final int[] VodFocusView = { 2130772156, 2130772157 };
        public static final int VodFocusView_normalAnim = 1;
        public static final int VodFocusView_moveAnim = 0;

        public static final int[] VodItem = { 2130772158, 2130772159 };
        public static final int VodItem_type = 0;
        public static final int VodItem_position = 1;

        public static final int[] Workspace = { 2130772160, 2130772161, 2130772162 };
        public static final int Workspace_cellCountX = 1;
        public static final int Workspace_cellCountY = 2;
        public static final int Workspace_defaultScreen = 0;

        public static final int[] categoryItemView = { 2130772163, 2130772164 };
        public static final int categoryItemView_categoryTitle = 1;
        public static final int categoryItemView_drawableSelector = 0;

        public static final int[] circleprogress = { 2130772165, 2130772166, 2130772167, 2130772168 };
        public static final int circleprogress_progessColor = 3;
        public static final int circleprogress_taskCountSize = 0;
        public static final int circleprogress_circleWidth = 1;
        public static final int circleprogress_backgroundColor = 2;

        public static final int[] funcitonItem = { 2130772169, 2130772170 };
        public static final int funcitonItem_iconSrc = 1;
        public static final int funcitonItem_itemName = 0;

        public static final int[] menuButton = { 2130772171, 2130772172, 2130772173, 2130772174, 2130772175 };
        public static final int menuButton_buttonBackground = 1;
        public static final int menuButton_buttonSrc = 2;
        public static final int menuButton_buttonTitle = 0;
        public static final int menuButton_isTabView = 4;
        public static final int menuButton_isExit = 3;

        public static final int[] selectView = { 2130772176, 2130772177, 2130772178, 2130772179 };
        public static final int selectView_selectPostion = 1;
        public static final int selectView_selectviewcontentid = 2;
        public static final int selectView_selectviewauto = 3;
        public static final int selectView_simpleData = 0;

        public static final int[] tabView = { 2130772180, 2130772181, 2130772182, 2130772183, 2130772184, 2130772185,
                2130772186, 2130772187, 2130772188, 2130772189, 2130772190 };
        public static final int tabView_tabTopPadding = 7;
        public static final int tabView_tabBottomPadding = 8;
        public static final int tabView_tabLeftPadding = 9;
        public static final int tabView_tabFocusColor = 3;
        public static final int tabView_tabTextSize = 2;
        public static final int tabView_tabRightPadding = 10;
        public static final int tabView_tabUnselectedColor = 5;
        public static final int tabView_tabDrawable = 1;
        public static final int tabView_tabLabel = 0;
        public static final int tabView_tabSelectedColor = 4;
        public static final int tabView_tabPadding = 6;

        public static final int[] twoPartSelectView = { 2130772191, 2130772192, 2130772193, 2130772194, 2130772195,
                2130772196, 2130772197, 2130772198 };
        public static final int twoPartSelectView_iconDrawable = 7;
        public static final int twoPartSelectView_contentId = 6;
        public static final int twoPartSelectView_viewTitle = 0;
        public static final int twoPartSelectView_viewSummary = 1;
        public static final int twoPartSelectView_dialogMessage = 4;
        public static final int twoPartSelectView_dependency = 3;
        public static final int twoPartSelectView_isSwitcher = 5;
        public static final int twoPartSelectView_prefKey = 2;
    }

    public static final class xml {
        public static final int dbprovider_paths = 2131034112;
        public static final int searchable = 2131034113;
    }
}
