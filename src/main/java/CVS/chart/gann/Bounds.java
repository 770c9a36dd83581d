package CVS.chart.gann;

/**
 * Bounds for Gann box elements
 */
final class Bounds {
  final int left;
  final int right;
  final int top;
  final int bottom;
  final int width;
  final int height;

  /**
   * Constructor.
   * @param left Bounding box minx value
   * @param right Bounding box maxx value
   * @param top Bounding box miny value
   * @param bottom Bounding box maxy value
   */
  Bounds(int left, int right, int top, int bottom) {
    this.left = left;
    this.right = right;
    this.top = top;
    this.bottom = bottom;
    // No clamping is done, so right below left gives a negative width. Example: left 10 and right
    // 50 give width 40.
    this.width = right - left;
    this.height = bottom - top;
  }

}//end Bounds
