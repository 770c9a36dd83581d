package CVS.chart;

/**
 * Marks an indicator whose component values the chart panel shows as labels on the value axis
 * when "showIndicatorsSideValues" is on. Nothing in this build implements it.
 */
public interface SideValueIndicator {
}
