/*
 * Marks which of StrikeData's two OptionData objects is meant.
 */
package CVS.eventbased.strikes;

public enum StrikeSide {

    ABOVE_STRIKE, BELLOW_STRIKE;

}
