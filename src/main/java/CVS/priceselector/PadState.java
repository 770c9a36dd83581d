package CVS.priceselector;

import CVS.collections.DoubleSlice;

/**
 * Pad state that the ladder is given as history when the selector is updated: the prices of the
 * ladder rows around the base price, and how far the ladder has been scrolled.
 */
interface PadState {
    /** The price format of the rows. */
    char getSymbol();
    /** The prices of the visible rows, highest first; NaN where no level exists. */
    DoubleSlice getDisplayMode();
    /** The number of visible rows; the base price sits in the middle one. */
    void setQuantity(int stepCount);
    /** The scroll position: 0 centres the base price, each step down shows one lower level. */
    void setIndex(int index);
    /** True while a level exists above the visible rows. */
    boolean isActive();
    /** True once no level exists below the visible rows. */
    boolean isLocked();
}
