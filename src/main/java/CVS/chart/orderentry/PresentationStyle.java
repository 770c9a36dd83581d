/*
 * Styles that ChartPluginSettings stores as the strings Legacy and Modern.
 */
package CVS.chart.orderentry;

public enum PresentationStyle {
    LEGACY, MODERN
}
