/*
 * Lists the display modes a HighLowConfig level entry can take.
 */
package CVS.timesales;

enum HighLowMode {
    Default,
    Highlighted,
    Maximum,
    Minimum,
    FirstTrade;
}
