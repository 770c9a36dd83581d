package CVS.G.condition.ui;

import CVS.ComponentsV2.Rank;

/**
 * Maps each Rank constant to its switch case label.
 */
class RankSwitchMap {

    /**
     * Indexed by Rank ordinal and holding case numbers 1 to 3; unlisted constants stay 0.
     */
    static final int[] $SwitchMap$CVS$ComponentsV2$Rank = new int[Rank.values().length];

    static {
        // A constant absent at run time is skipped instead of failing class initialisation.
        try {
            $SwitchMap$CVS$ComponentsV2$Rank[Rank.FIRST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$CVS$ComponentsV2$Rank[Rank.SECOND.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$CVS$ComponentsV2$Rank[Rank.THIRD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }

}
