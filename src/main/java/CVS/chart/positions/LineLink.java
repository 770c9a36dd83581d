/*
 * Holds a directed source-to-target marker pair and their summed net quantity.
 */
package CVS.chart.positions;

class LineLink {

  PositionMarker source;
  PositionMarker target;
  double netQuantity;

  LineLink(PLLinesDisplayer p) {
  
    this.netQuantity = 0;
  }
}
