/*
 * Side of the plot's x origin where VtcLayout lays out VTC bars.
 */
package CVS.chart.vtc;

enum ScaleSide {
    LEFT_OF_SCALE,
    RIGHT_OF_SCALE
}
