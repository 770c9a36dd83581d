package CVS.chart.rollover;

/**
 * Text alignment of a rollover box cell.
 *
 */
enum Alignment {

    /**
     * RolloverBox.drawCell maps these to codes 2, 0 and 4.
     */
    LEFT, CENTER, RIGHT;

} // enum Alignment
