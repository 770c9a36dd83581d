/*
 * Lists four viewport modes as plain constants, with no fields or methods.
 */
package CVS.ladder.view2;

public enum ViewportMode {
    VP_ON_MARGIN,
    VP_WITH_MARKET_VIEW_MODE,
    VP_WITH_MARKET_SCROLL_MODE,
    VP_WITHOUT_MARKET;
}
