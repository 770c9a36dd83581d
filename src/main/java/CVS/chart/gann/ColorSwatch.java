package CVS.chart.gann;

import java.awt.Color;

/**
 * Gann box color swatch.
 */
final class ColorSwatch {
  /**
   * Pairs a position with its color; both are fixed once built.
   */
  final int position;
  final Color color;

  /**
   * Constructor.
   * @param position Color position
   * @param color Color used for box element
   */
  ColorSwatch(int position, Color color) {
    this.position = position;
    this.color = color;
  }//end Constructor

}//end ColorSwatch
