/*
 * Clock button placement for TimeEditor; NO_CLOCK shows increase/decrease buttons instead.
 */
package CVS.ComponentsV2.editors;

public enum ClockPosition {
    LEFT,
    RIGHT,
    NO_CLOCK
}
