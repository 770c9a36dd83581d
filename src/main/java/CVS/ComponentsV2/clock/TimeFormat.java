/*
 * Selects whether the clock draws a second hand and lets users set it.
 */
package CVS.ComponentsV2.clock;

public enum TimeFormat
{
    TIME_HH_MM,              // Hour:Minute
    TIME_HH_MM_SS            // Hour:Minute:Second
}
