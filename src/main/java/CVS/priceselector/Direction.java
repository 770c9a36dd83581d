/*
 * Which stepper button opened the selector; DECREASE can place the popup on the left.
 */
package CVS.priceselector;

enum Direction {
    INCREASE,
    DECREASE
}
