package CVS.cardmatrix.mouse;

/**
 * Distances from the drag pointer to the four edges of the visible view. The smallest of them
 * tells which edge the view scrolls towards.
 */
class ScrollZones {

  private final int right;
  private final int bottom;
  private final int left;
  private final int top;

  ScrollZones(int right, int bottom, int left, int top) {
    this.right = right;
    this.bottom = bottom;
    this.left = left;
    this.top = top;
  }

  int getRight() {
    return right;
  }

  int getBottom() {
    return bottom;
  }

  int getLeft() {
    return left;
  }

  int getTop() {
    return top;
  }

  /**
   * The smallest of the given zones' four distances.
   */
  int minDistance(ScrollZones zones) {
    return Math.min(Math.min(zones.right, zones.top), Math.min(zones.left, zones.bottom));
  }
}
