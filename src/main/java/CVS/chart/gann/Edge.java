package CVS.chart.gann;

/**
 * Gann Box edges.
 */
enum Edge {
  /**
   * The four sides match the left, right, top and bottom fields of Bounds.
   */
  LEFT,
  RIGHT,
  TOP,
  BOTTOM
}
