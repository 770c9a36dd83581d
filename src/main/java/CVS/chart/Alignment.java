package CVS.chart;

/**
 * Chooses which label survives when two labels of one level collide.
 */
enum Alignment {
    FIRST,   // keeps the earlier of two colliding labels
    LAST,     // keeps the later of two colliding labels
}
