package CVS.chart.gann;

/**
 * Where a Gann box label goes: its left x, baseline y, top, and measured size.
 */
final class LabelPosition {
  final int x;
  final int y;
  final int top;
  final int width;
  final int height;

  /**
   * Constructor.
   * @param x Left edge of the text
   * @param baseline Baseline of the text
   * @param top Top of the text (baseline minus ascent)
   * @param width Text width
   * @param height Text height
   */
  LabelPosition(int x, int baseline, int top, int width, int height) {
    this.x = x;
    this.y = baseline;
    this.top = top;
    this.width = width;
    this.height = height;
  }

}//end LabelPosition
