/*
 * Order in which PieChart2 lays successive slices around the circle.
 */
package CVS.ComponentsV2.chart;

public enum ArcDirection {
    CLOCKWISE, ANTICLOCKWISE;
}
