package CVS.priceselector;

import CVS.collections.DoubleSlice;

/**
 * Pad state that the ladder is given as history when the selector is updated.
 */
interface PadState {
    char getSymbol();
    DoubleSlice getDisplayMode();
    void setQuantity(int stepCount);
    void setIndex(int index);
    boolean isActive();
    boolean isLocked();
}
