/*
 * Keys selecting the alpha composite PlLineStyle supplies for lines or tooltips.
 */
package CVS.chart.order;

public enum CompositeKey
{
LINES, TOOLTIP;
} // enum
