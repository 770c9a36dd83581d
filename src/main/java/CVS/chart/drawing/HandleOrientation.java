/*
 * Chooses whether a handle points up or down, and its colors.
 */
package CVS.chart.drawing;

 enum HandleOrientation
{
    ORIGINAL,
    REVERSED;
}
