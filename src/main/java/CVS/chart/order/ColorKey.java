/*
 * Keys indexing the color array in PlLineStyle for P/L drawing.
 */
package CVS.chart.order;

public enum ColorKey
{
GAIN, LOSS, BREAKEVEN, TOOLTIP, TEXT;
} // enum
