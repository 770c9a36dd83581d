package CVS.chart;

/**
 * The side of the chart that a floating panel is aligned to.
 */
public enum AlignSide {
    LEFT, RIGHT;
}
