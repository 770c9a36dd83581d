package CVS.ladder.view2;

/**
 * Positions relative to the viewport of the price ladder.
 */
enum ViewportPosition {
    /**
     * Declared in top-to-bottom order of the viewport.
     */
    ABOVE_VIEWPORT,
    ABOVE_CENTER,
    IN_CENTER,
    BELLOW_CENTER,
    BELLOW_VIEWPORT
}
