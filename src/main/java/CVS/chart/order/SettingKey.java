/*
 * Keys into PlLineStyle's enabled flags; only the P/L line toggle exists.
 */
package CVS.chart.order;

public enum SettingKey
{
SHOW_PL_LINES
} // enum
