package CVS.G.condition.ui;

import CVS.ComponentsV2.ColumnSlot;

/**
 * Maps each ColumnSlot constant to its switch case label.
 */
class RankSwitchMap {

    /**
     * Indexed by ColumnSlot ordinal and holding case numbers 1 to 3; unlisted constants stay 0.
     */
    static final int[] $SwitchMap$CVS$ComponentsV2$Rank = new int[ColumnSlot.values().length];

    static {
        // A constant absent at run time is skipped instead of failing class initialisation.
        try {
            $SwitchMap$CVS$ComponentsV2$Rank[ColumnSlot.FIRST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$CVS$ComponentsV2$Rank[ColumnSlot.SECOND.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$CVS$ComponentsV2$Rank[ColumnSlot.THIRD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }

}
