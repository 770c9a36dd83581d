/*
 * Mutable counter holder; count starts at 0 and the constructor stores nothing.
 */
package CVS.chart;

class CountState {
    int count;

    CountState(DrawGroup readOnly) {
        super();
    } // ()

} // CountState
