/*
 * Keys choosing the normal or hovered stroke for P/L lines.
 */
package CVS.chart.order;

public enum StrokeKey
{
LINES, MOUSE_OVER;
} // enum
