package CVS.chart;

/**
 * Both overloads build an OverlayChartPanel2, and the second also attaches one indicator. Callers
 * see only the DrawGroup type.
 */
public class ChartFactory2 {

    public static DrawGroup create(
            ChartSurface area,
            FontSizeController zone,
            ChartSettings2 settings,
            ChartHost2 floating,
            CharMapper language) {
        return new OverlayChartPanel2(area, zone, settings, floating, language);
    } // create()

    public static DrawGroup create(
            ChartSurface area,
            FontSizeController zone,
            ChartSettings2 settings,
            AbstractIndicator indicator,
            ChartHost2 floating,
            CharMapper language) {
        return new OverlayChartPanel2(area, zone, settings, indicator, floating, language);
    } // create()

}
