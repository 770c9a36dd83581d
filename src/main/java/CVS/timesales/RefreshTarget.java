package CVS.timesales;

/**
 * A target that ActionTask refreshes each time the task runs.
 */
interface RefreshTarget {

   void refresh();
}
