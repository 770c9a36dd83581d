/*
 * Chart-side output of an algorithm, holding a labels box for its instrument, order arrows,
 * position lines and a container of bar markers; both show methods add a BarMarker to that
 * container, placed either by bar side or at a given y value.
 */
package CVS.algo;

import CVS.LifecycleObject;
import CVS.H.chart.overlay.BarMarker;
import CVS.H.chart.overlay.MarkerContainer;
import CVS.H.chart.overlay.OrderStyle;
import CVS.H.chart.overlay.PositionsIndicator;

import java.awt.Color;

import qst.trading.bridge.EBarSide;
import qst.trading.bridge.IBar;
import qst.trading.bridge.ILabelsBox;
import qst.trading.bridge.IPresentation;

public class BarPresentation extends LifecycleObject implements IPresentation
{
  private AlgoLabelsBox labels;
  private OrderStyle arrows;
  private PositionsIndicator lines;
  private MarkerContainer markers;

  public BarPresentation( AlgoSetup setup)
  {
    // The setup's instrument must be an InstrumentAdapter, or this cast throws before any part is
    // created.
    this.labels = new AlgoLabelsBox( (InstrumentAdapter) setup.instrument());
    this.arrows = new OrderStyle();
    this.lines = new PositionsIndicator();
    this.markers = new MarkerContainer();
  };

  @Override
  public void release()
  {
    // Returns at once if already released; otherwise each part is released before the base release
    // runs.
    if ( this.isReleased2()) return;
    this.labels.release();
    this.markers.release();
    this.lines.release();
    this.arrows.release();
    super.release();
  };

  public ILabelsBox labelsBox()
  {
    return this.labels;
  };

  public OrderStyle getArrows()
  {
    return this.arrows;
  };

  public PositionsIndicator getLines()
  {
    return this.lines;
  };

  public MarkerContainer getMarkers()
  {
    return this.markers;
  };

  public void show( String name, Color color, IBar bar, EBarSide side)
  {
    BarMarker w = new BarMarker( name, color, bar, side);
    this.markers.addMarker( w);
  };

  @Override
  public void show( String name, Color color, IBar bar, double y)
  {
    BarMarker w = new BarMarker( name, color, bar, y);
    this.markers.addMarker( w);
  };

};
