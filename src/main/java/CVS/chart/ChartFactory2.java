package CVS.chart;

/**
 * Both overloads build an OverlayChartPanel2, and the second also attaches one indicator. Callers
 * see only the ChartPanel type.
 */
public class ChartFactory2 {

    public static ChartPanel create(
            ChartSurface area,
            FontSizeController zone,
            ChartSettings2 settings,
            OverlayManager2 floating,
            CharMapper language) {
        return new OverlayChartPanel2(area, zone, settings, floating, language);
    } // create()

    public static ChartPanel create(
            ChartSurface area,
            FontSizeController zone,
            ChartSettings2 settings,
            AbstractIndicator indicator,
            OverlayManager2 floating,
            CharMapper language) {
        return new OverlayChartPanel2(area, zone, settings, indicator, floating, language);
    } // create()

}
