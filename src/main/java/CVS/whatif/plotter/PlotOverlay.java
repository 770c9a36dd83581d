/*
 * Draws labels over the plot: the rotated vertical-type label, the value labels on the right edge
 * for the horizontal range and its interior split points, and markers for the reference point and
 * crosshair. Painting reads shared state that setters and close may change, so each draw step
 * copies a field to a local and stops when it is null. Setters store a marker and repaint; close
 * nulls the references, which turns later paints into the background label only.
 */
package CVS.whatif.plotter;

import CVS.collections.DoubleSlice;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.contract.ContractDetails;
import CVS.orderentry.watermark.UiScale;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

/**
 * <b> Rotated labels panel </b>
 */
class PlotOverlay extends RepaintingPanel {

  private PlotterSettings settings;
  private ContractDetails scenario;
  private OutputMeasure verticalType;
  private AxisMapper data;
  private ThirdsRange horizontalRange;
  private CrosshairPoint crossMarker;
  private PlotPoint referenceMarker;
  private Font boldFont;
  /**
   * Paints the rotated label for the vertical type; it is released on close.
   */
  private RotatedLabelPainter background;

  /**
   * Constructor
   *
   * @param    settings            plotter settings
   * @param    scenario            contract, might be null
   * @param    horizontalRange     horizontal range
   * @param    data                plotter data
   */
  public PlotOverlay(PlotterSettings settings, ContractDetails scenario, ThirdsRange horizontalRange, AxisMapper data) {
    super();
    this.settings=settings;
    this.scenario=scenario;
    this.horizontalRange=horizontalRange;
    this.data=data;
    crossMarker=null;
    referenceMarker=null;
    background=new RotatedLabelPainter(settings);
    boldFont=FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
  }

  /** Close panel */
  @Override
  public void close() {
    if(canClose()) return;
    background.release();
    crossMarker=null;
    referenceMarker=null;
    settings=null;
    scenario=null;
    horizontalRange=null;
    data=null;
    super.close();
  }

  /**
   * Set current vertical type
   *
   * @param    verticalType        type
   */
  public void setVerticalType(OutputMeasure verticalType) {
    this.verticalType=verticalType;
    // After close, data is null and no repaint is requested.
    if(data==null) return;
    repaintWhenReady();
  }

  /** paintComponent method */
  @Override protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    int width=getWidth();
    int height=getHeight();
    // The rotated label is drawn before the data check, so it still shows when no AxisMapper is
    // present.
    background.paintLabel(g, verticalType, width, height);
    AxisMapper data=this.data;
    if(data==null) return;
    g.setFont(boldFont);
    FontMetrics fm=g.getFontMetrics();
    PixelRange actualData=data.getPixels();
    // Drawn in this order so the crosshair box, painted last, sits above the range and reference
    // labels.
    drawReferenceMarker(g, fm, actualData, referenceMarker);
    drawRangeLabels(g, fm, actualData, horizontalRange);
    drawCrossMarker(g, fm, actualData, crossMarker);
  }

  /**
   * Draw a label
   *
   * @param    g                   graphics
   * @param    label               label to draw
   * @param    x                   x position
   * @param    y                   y postion
   * @param    color               color to use
   */
  private void drawLabel(Graphics g, String label, int x, int y, Color color) {
    StyledGraphics s=new StyledGraphics(g, color);
    s.drawText(label, x, y);
    s.release();
  }

  /**
   * Draw range labels
   *
   * @param    g                   graphics
   * @param    fm                  font metrics
   * @param    actualData          actual data
   * @param    horizontalRange     horizontal range
   */
  private void drawRangeLabels(Graphics g, FontMetrics fm, PixelRange actualData, ThirdsRange horizontalRange) {
    // Every label is right-aligned to the panel width and formatted with the range's first and
    // last values as its min and max.
    if(horizontalRange==null) return;
    PlotterSettings settings=this.settings;
    if(settings==null) return;
    AxisMapper data=this.data;
    if(data==null) return;
    Color fg=settings.getColor(ColorKey.FOREGROUND);
    int dw=getWidth();
    String s;
    if(!Double.isNaN(horizontalRange.getFirst())) {
      s=LabelFormatter.formatByValueKind(scenario, verticalType, horizontalRange.getFirst(), horizontalRange.getFirst(), horizontalRange.getLast());
      // The first value's baseline sits on the plot's bottom pixel.
      drawLabel(g, s, dw-fm.stringWidth(s), actualData.getBottom(), fg);
    }
    if(!Double.isNaN(horizontalRange.getLast())) {
      s=LabelFormatter.formatByValueKind(scenario, verticalType, horizontalRange.getLast(), horizontalRange.getFirst(), horizontalRange.getLast());
      // Adding the ascent puts the last value's text just below the plot's top edge instead of
      // above it.
      drawLabel(g, s, dw-fm.stringWidth(s), fm.getAscent()+actualData.getTop(), fg);
    }
    DoubleSlice values=horizontalRange.getPoints();
    // Locks on the slice's source so the points are not read while they are being changed under
    // that lock.
    synchronized(values.getSource()) {
      if(values.size()>2) {
        // Moves the baseline down by about half the text height so the label is centered on the
        // point; with an ascent of 12 this gives 5.
        int deltaY=(fm.getAscent()-2)/2; 
        // Skips the end points already drawn above; with the four points of a ThirdsRange, this
        // draws indices 1 and 2.
        for(int i=1; i<values.size()-1; i++) {
          double value=values.get(i);
          s=LabelFormatter.formatByValueKind(scenario, verticalType, value, horizontalRange.getFirst(), horizontalRange.getLast());
          int y=data.toPixelY(value);
          drawLabel(g, s, dw-fm.stringWidth(s), y+deltaY, fg);
        }
      }
    }     
  }

  /**
   * Draw cross marker label
   *
   * @param    g                   graphics
   * @param    fm                  font metrics
   * @param    actualData          actual data
   * @param    crossMarker         cross marker
   */
  private void drawCrossMarker(Graphics g, FontMetrics fm, PixelRange actualData, CrosshairPoint crossMarker) {
    if(crossMarker==null) return;
    ThirdsRange horizontalRange=this.horizontalRange;
    if(horizontalRange==null) return;
    PlotterSettings settings=this.settings;
    if(settings==null) return;
    // No box is drawn until the crosshair has a vertical value.
    if(Double.isNaN(crossMarker.getValueY())) return;
    String s=LabelFormatter.formatByValueKind(scenario, verticalType, crossMarker.getValueY(), horizontalRange.getFirst(), horizontalRange.getLast());
    int dw=getWidth();
    int gap=3;
    int fontHeight=fm.getHeight();
    int textWidth=fm.stringWidth(s);
    // Box height is scaled from 20 and does not depend on the font.
    int w=UiScale.scaleFontSize(20);
    int rectW=textWidth+gap*2;
    int rectH=w;
    int rectX=dw-rectW-1;
    // Centers the box on the crosshair: with pixelY 100 and a height of 20, rectY is 90.
    int rectY=crossMarker.getPixelY()-w/2;
    // Keeps the box inside the plot: with bottom 105, 90+20 is more than 105, so rectY becomes 85.
    if(rectY+rectH>actualData.getBottom()) rectY=actualData.getBottom()-rectH;
    // Checked after the bottom clamp, so if the box is taller than the plot it lines up with the
    // top.
    if(rectY<actualData.getTop()) rectY=actualData.getTop();
    // The box's left edge is dw-rectW-1, so the text starts gap+1 pixels inside it.
    int textX=dw-textWidth-gap;
    int textY=rectY+fontHeight;
    Shape rect=new RoundRectangle2D.Float((float)rectX, (float)rectY, (float)rectW, (float)rectH, 5f, 5f);
    Graphics2D g2=(Graphics2D)g;
    g2.setPaint(settings.getColor(ColorKey.CROSS_BACKGROUND));
    g2.fill(rect);
    // Fill and outline use the same paint, so the outline only smooths the rounded edge.
    g2.draw(rect);
    drawLabel(g, s, textX, textY, settings.getColor(ColorKey.CROSS_FOREGROUND));
  }

  /**
   * Draw reference marker label
   *
   * @param    g                   graphics
   * @param    fm                  font metrics
   * @param    actualData          actual data
   * @param    referenceMarker     reference marker
   */
  private void drawReferenceMarker(Graphics g, FontMetrics fm, PixelRange actualData, PlotPoint referenceMarker) {
    if(referenceMarker==null) return;
    ThirdsRange horizontalRange=this.horizontalRange;
    if(horizontalRange==null) return;
    PlotterSettings settings=this.settings;
    if(settings==null) return;
    AxisMapper data=this.data;
    if(data==null) return;
    // NaN positions draw nothing.
    if(Double.isNaN(referenceMarker.getPosition())) return;
    String s=LabelFormatter.formatByValueKind(scenario, verticalType, referenceMarker.getPosition(), horizontalRange.getFirst(), horizontalRange.getLast());
    int dw=getWidth();
    int fontHeight=fm.getHeight();
    int textWidth=fm.stringWidth(s);
    // This box height is a fixed 20 pixels, not scaled; it is used only to clamp the label's y
    // range.
    int w=20;
    int rectH=w;
    int rectY=data.toPixelY(referenceMarker.getPosition())-w/2;
    if(rectY+rectH>actualData.getBottom()) rectY=actualData.getBottom()-rectH;
    if(rectY<actualData.getTop()) rectY=actualData.getTop();
    // Flush with the right edge and without a box, unlike the crosshair label.
    int textX=dw-textWidth;
    int textY=rectY+fontHeight;
    drawLabel(g, s, textX, textY, settings.getColor(ColorKey.REFERENCE));
  }

  /**
   * Set cross marker
   *
   * @param    crossMarker         cross marker
   */
  public void setCrossMarker(CrosshairPoint crossMarker) {
    // A null value has the same effect as clearCrossMarker.
    this.crossMarker=crossMarker;
    repaint();
  }

  /**
   * Clear cross marker
   *
   */
  public void clearCrossMarker() {
    crossMarker=null;
    repaint();
  }

  /**
   * Set reference marker
   *
   * @param    referenceMarker     reference marker
   */
  public void setReferenceMarker(PlotPoint referenceMarker) {
    this.referenceMarker=referenceMarker;
    repaint();
  }

  /**
   * Clear refrence marker
   *
   */
  public void clearReferenceMarker() {
    referenceMarker=null;
    repaint();
  }


}
