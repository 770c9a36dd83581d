package CVS.chart2;

/**
 * ColorKey
 *
 * Enumerates all chart colors the chart UI can set.
 */
public enum ColorKey {
    BACKGROUND ("Bg Color"),
    FOREGROUND ("Fg Color"),
    PUTS_CHART ("Puts Color"),
    CALLS_CHART("Calls Color");

    /**
     * Must match the property name created in ChartSettings, which looks colors up by it.
     */
    private String label;

    private ColorKey(String _label) {
        label = _label;
    }

    final String getLabel() {
        return label;
    }
}
