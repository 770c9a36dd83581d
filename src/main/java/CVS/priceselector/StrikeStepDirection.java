package CVS.priceselector;

/**
 * Enumerant values for directions ordered on the strike prices.
 *
 */
enum StrikeStepDirection {INCREASE, DECREASE};
