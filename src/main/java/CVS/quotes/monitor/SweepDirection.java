/*
 * Order of trend bars; LEFT_TO_RIGHT places the newest step first.
 */
package CVS.quotes.monitor;

enum SweepDirection {
    LEFT_TO_RIGHT,
    RIGHT_TO_LEFT
};
