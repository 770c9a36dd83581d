/*
 * Marks which step button, increase or decrease, opened the price popup.
 */
package CVS.priceselector;

/**
 * DECREASE opens the popup to the left unless buttons spin.
 */
enum PriceStepDirection {INCREASE, DECREASE};
