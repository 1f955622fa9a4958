/*
 * Holds the attribute-id arrays and index constants for custom views' XML attributes, laid out
 * like generated Android styleable tables. Each array lists R.attr ids in a fixed order. Each
 * constant named Array_attr is the position of that attribute in its array, so values read back in
 * the array's order can be found by these numbers. The arrays and constants are separate fields,
 * so reordering an array shifts the indexes that follow unless the matching constants are
 * renumbered too.
 */
package com.selrotix.hooha;

/**
 * Final and made only of static final values, so it cannot be extended and carries no state.
 */
public final class Styleables {
  /**
   * Three entries with indexes 0 to 2 in this order; for example, aspectRatioEnabled is second and
   * so has index 1.
   */
  public static final int AspectRatioImageView[] = {
    R.attr.aspectRatio, R.attr.aspectRatioEnabled, R.attr.dominantMeasurement
  };
  public static final int AspectRatioImageView_aspectRatio = 0;
  public static final int AspectRatioImageView_aspectRatioEnabled = 1;
  public static final int AspectRatioImageView_dominantMeasurement = 2;
  /**
   * Sixteen attributes, indexes 0 to 15. The constants below are listed by name rather than by
   * index, so their values jump around; for example, mdActiveIndicator is 3 because it is the
   * fourth id in this array.
   */
  public static final int MenuDrawer[] = {
    R.attr.mdContentBackground, R.attr.mdMenuBackground, R.attr.mdMenuSize, R.attr.mdActiveIndicator,
    R.attr.mdDropShadowEnabled, R.attr.mdDropShadowSize, R.attr.mdDropShadowColor, R.attr.mdDropShadow,
    R.attr.mdTouchBezelSize, R.attr.mdAllowIndicatorAnimation, R.attr.mdMaxAnimationDuration, R.attr.mdSlideDrawable,
    R.attr.mdDrawerOpenUpContentDescription, R.attr.mdDrawerClosedUpContentDescription, R.attr.mdDrawOverlay, R.attr.mdPosition
  };
  public static final int MenuDrawer_mdActiveIndicator = 3;
  public static final int MenuDrawer_mdAllowIndicatorAnimation = 9;
  public static final int MenuDrawer_mdContentBackground = 0;
  public static final int MenuDrawer_mdDrawOverlay = 14;
  public static final int MenuDrawer_mdDrawerClosedUpContentDescription = 13;
  public static final int MenuDrawer_mdDrawerOpenUpContentDescription = 12;
  public static final int MenuDrawer_mdDropShadow = 7;
  public static final int MenuDrawer_mdDropShadowColor = 6;
  public static final int MenuDrawer_mdDropShadowEnabled = 4;
  public static final int MenuDrawer_mdDropShadowSize = 5;
  public static final int MenuDrawer_mdMaxAnimationDuration = 10;
  public static final int MenuDrawer_mdMenuBackground = 1;
  public static final int MenuDrawer_mdMenuSize = 2;
  /**
   * 15 is the last slot, one less than the array length of 16, so an attribute appended to the
   * array would need a new constant 16.
   */
  public static final int MenuDrawer_mdPosition = 15;
  public static final int MenuDrawer_mdSlideDrawable = 11;
  public static final int MenuDrawer_mdTouchBezelSize = 8;
  /**
   * Twelve attributes, indexes 0 to 11. As in the drawer table, the constants are ordered by name
   * while their values give array positions; for example, pstsDividerColor is third and so is 2.
   */
  public static final int PagerSlidingTabStrip[] = {
    R.attr.pstsIndicatorColor, R.attr.pstsUnderlineColor, R.attr.pstsDividerColor, R.attr.pstsIndicatorHeight,
    R.attr.pstsUnderlineHeight, R.attr.pstsDividerPadding, R.attr.pstsTabPaddingLeftRight, R.attr.pstsScrollOffset,
    R.attr.pstsTabBackground, R.attr.pstsShouldExpand, R.attr.pstsTextAllCaps, R.attr.pstsTextAppearance
  };
  public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
  public static final int PagerSlidingTabStrip_pstsDividerPadding = 5;
  public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
  public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
  public static final int PagerSlidingTabStrip_pstsScrollOffset = 7;
  public static final int PagerSlidingTabStrip_pstsShouldExpand = 9;
  public static final int PagerSlidingTabStrip_pstsTabBackground = 8;
  public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 6;
  public static final int PagerSlidingTabStrip_pstsTextAllCaps = 10;
  public static final int PagerSlidingTabStrip_pstsTextAppearance = 11;
  public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
  public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 4;
  /**
   * Nine attributes, indexes 0 to 8. Progress bar style comes before height in this array, so the
   * constants below give height 5 and style 4 even though the height constant is declared first.
   */
  public static final int PullToRefreshHeader[] = {
    R.attr.ptrHeaderBackground, R.attr.ptrHeaderHeight, R.attr.ptrHeaderTitleTextAppearance, R.attr.ptrProgressBarColor,
    R.attr.ptrProgressBarStyle, R.attr.ptrProgressBarHeight, R.attr.ptrPullText, R.attr.ptrRefreshingText,
    R.attr.ptrReleaseText
  };
  public static final int PullToRefreshHeader_ptrHeaderBackground = 0;
  public static final int PullToRefreshHeader_ptrHeaderHeight = 1;
  public static final int PullToRefreshHeader_ptrHeaderTitleTextAppearance = 2;
  public static final int PullToRefreshHeader_ptrProgressBarColor = 3;
  public static final int PullToRefreshHeader_ptrProgressBarHeight = 5;
  public static final int PullToRefreshHeader_ptrProgressBarStyle = 4;
  public static final int PullToRefreshHeader_ptrPullText = 6;
  public static final int PullToRefreshHeader_ptrRefreshingText = 7;
  public static final int PullToRefreshHeader_ptrReleaseText = 8;
  /**
   * Single-entry tables like this one and the three that follow have exactly one valid index, 0.
   */
  public static final int PullToRefreshView[] = {
    R.attr.ptrViewDelegateClass
  };
  public static final int PullToRefreshView_ptrViewDelegateClass = 0;
  public static final int SizedTextView[] = {
    R.attr.textSizeDelta
  };
  public static final int SizedTextView_textSizeDelta = 0;
  public static final int SlideExpandableListView[] = {
    R.attr.modeEx
  };
  public static final int SlideExpandableListView_modeEx = 0;
  /**
   * Ten attributes, indexes 0 to 9. spb_colors is last at 9 while spb_color is second at 1, so the
   * two are not adjacent despite their similar names.
   */
  public static final int SmoothProgressBar[] = {
    R.attr.spbStyle, R.attr.spb_color, R.attr.spb_stroke_width, R.attr.spb_stroke_separator_length,
    R.attr.spb_sections_count, R.attr.spb_speed, R.attr.spb_interpolator, R.attr.spb_reversed,
    R.attr.spb_mirror_mode, R.attr.spb_colors
  };
  public static final int SmoothProgressBar_spbStyle = 0;
  public static final int SmoothProgressBar_spb_color = 1;
  public static final int SmoothProgressBar_spb_colors = 9;
  public static final int SmoothProgressBar_spb_interpolator = 6;
  public static final int SmoothProgressBar_spb_mirror_mode = 8;
  public static final int SmoothProgressBar_spb_reversed = 7;
  public static final int SmoothProgressBar_spb_sections_count = 4;
  public static final int SmoothProgressBar_spb_speed = 5;
  public static final int SmoothProgressBar_spb_stroke_separator_length = 3;
  public static final int SmoothProgressBar_spb_stroke_width = 2;
  public static final int TypeFacedTextView[] = {
    R.attr.typeface
  };
  public static final int TypeFacedTextView_typeface = 0;
}
