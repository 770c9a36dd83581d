// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

/** The indicators an indicator parameter may take: a custom list, or one of the predefined sets. */
public class ConstrainsIndicator {
    public enum ESet {
        ALL, ALL_ON_CHART_SCALE, ALL_NOT_ON_CHART_SCALE, ONLY_MOVING_AVERAGES, ONLY_OSCILATORS
    }

    private final ValueIndicator[] custom;
    private final ESet set;

    public ConstrainsIndicator(ValueIndicator[] custom) {
        this.custom = custom;
        this.set = null;
    }

    public ConstrainsIndicator(ESet set) {
        this.custom = null;
        this.set = set;
    }

    /** The custom list, or null when a set is used. */
    public ValueIndicator[] custom() {
        return custom;
    }

    /** The predefined set, or null when a custom list is used. */
    public ESet set() {
        return set;
    }
}
