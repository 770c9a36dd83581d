/*
 * Pad layout direction, stored by PadSettings as the strings horizontal or vertical.
 */
package CVS.chart.toolbar.pad;

public enum Orientation{
    HORIZONTAL,
    VERTICAL
};
