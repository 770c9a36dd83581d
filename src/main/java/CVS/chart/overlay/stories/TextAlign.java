/*
 * Horizontal text alignment, which drawCell maps to numeric codes.
 */
package CVS.chart.overlay.stories;

enum TextAlign {
    LEFT,
    CENTER,
    RIGHT
}
