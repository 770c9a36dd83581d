/*
 * Draws the vertical price scale beside the chart and turns mouse input on it into value-range
 * changes or a width resize. RangeModel passes the visible min and max through setValueBounds. Any
 * change of range, height, font or step reruns refreshTicks, which rebuilds the PriceTicks list
 * and adds one horizontal line per tick to the host's grid. paintLabels later draws those same
 * ticks. onMouseDragged starts a value drag, onMousePressed applies each move, and onMouseReleased
 * commits the final one; each shifts the range by the pointer's offset from the start. Hovering
 * within two pixels of the left edge arms a width resize, which those same calls then drive
 * instead.
 */
package CVS.forwardcurve;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectListView;
import CVS.contract.PriceCodec;
import CVS.text.EmphasisManager;
import CVS.text.TextRenderer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.SwingConstants;

class PriceAxis extends HitBox implements BoundsListener {

  // ================================ fields

  private char scaleChar;
  /**
   * The unit character and step are passed to PriceTicks. The step rounds the tick spacing; the
   * character is used for label formatting and text drawing.
   */
  private double scaleStep;
  private Color scaleColor;
  private Color foregroundColor;
  private Font labelFont;
  /**
   * Visible value range from the last setValueBounds. Both stay 0 until then, which yields no
   * ticks because computeTicks needs min below max.
   */
  private double minValue;
  private double maxValue;
  private PriceTicks priceTicks;
  private RangeModel range;
  /**
   * Reused for every label in paintLabels; only its fields change per tick.
   */
  private Rectangle labelBounds;
  private PriceAxisHost host;
  /**
   * Non-null only while a value drag is active. It is cleared on release, when onMouseDragged
   * starts outside the axis, or by isSelected.
   */
  private DragState dragState = null;
  // redimensionnement à la souris (resize drag state)
  private ResizeState resizeState = null;

  // ================================ construction

  public PriceAxis(PriceAxisHost host, ForwardCurveSettings axis, RangeModel range) {
    super(100,0);
    this.host = host;
    this.range = range;
    priceTicks = new PriceTicks();
    labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    scaleChar = ' ';
    scaleStep = PriceCodec.getUnit(scaleChar);
    labelBounds = new Rectangle();
    // Registered before applyStyle so later range updates reach setValueBounds. applyStyle runs
    // last because it needs host, priceTicks and labelFont already set.
    range.addListener(this);
    applyStyle(axis);
  }
  @Override
  public void release() {
    // Makes a second release a no-op. The listener is removed before range is nulled.
    if (isReleased2()) return;
    range.removeListener(this);
    priceTicks.release();
    host = null;
    range = null;
    super.release();
  }

  // ---- setBounds

  // pour redéclencher le rafraîchissement de la grille quand la hauteur
  // change, parce que le calcul des ticks horizontaux en dépend

  @Override
  public void setBounds(int x, int y, int w, int h) {
    // Must be read before super.setBounds, which changes getHeight. Only a height change matters
    // because the tick count is derived from the height.
    boolean heightChanged = h != getHeight();
    super.setBounds(x, y, w, h);
    if (heightChanged) {
      refreshTicks();
    }
  }

  // ---- axis

  public void applyStyle(ForwardCurveSettings axis) {
    scaleColor = axis.getColor(ColorKey.SCALE);
    foregroundColor = axis.getColor(ColorKey.FOREGROUND);
    int fontSize = axis.getInt(IntKey.FONT_SIZE);
    // The font is derived only when the configured size differs from the current one.
    if (labelFont.getSize() != fontSize)
      labelFont = FontFactory.deriveFontBySize(labelFont,fontSize);
    // recalcule les graduations pour la nouvelle taille de police
    refreshTicks();
    int w = axis.getInt(IntKey.PRICES_SCALE_WIDTH);
    // The width from settings is applied only when it differs, and the host then repaints to show
    // the new layout.
    if (w != getWidth()) {
      setBounds(getX(),getY(),w,getHeight());
      host.requestRepaint();
    }
  }
  public void storeWidth(ForwardCurveSettings axis) {
    axis.setInt(IntKey.PRICES_SCALE_WIDTH,getWidth());
  }

  // ---- scale

  public void setStep(char scaleChar, double scaleStep) {
    // The early return needs both the character and the step to match; a change in either reruns
    // refreshTicks.
    if (this.scaleChar == scaleChar && Double.compare(this.scaleStep,scaleStep) == 0)
      return; //rien à faire
    this.scaleChar = scaleChar;
    this.scaleStep = scaleStep;
    refreshTicks();
  }

  // ---- ticks

  private void refreshTicks() {
    int y1 = getY();
    int h = getHeight();
    // For a 300 px axis and a 12 pt font this allows 300/24 = 12 ticks. Integer division can give
    // 0, which yields no ticks.
    int maxTickCount = h/(labelFont.getSize()<<1); //un label tous les (2*font-size) pixels
    priceTicks.update(minValue,maxValue,maxTickCount,scaleChar,scaleStep);
    GridPainter grid = host.getGrid();
    ObjectListView ticks = priceTicks.getTicks();
    // Grid Y lines are cleared and rebuilt from scratch so they always match the current tick
    // list.
    grid.clearYLines();
    for (int i=0; i<ticks.size(); i++) {
      PriceTick tick = (PriceTick)ticks.get(i);
      // Maps a value to a pixel row with maxValue at the top. For range 4..6, height 200 and tick
      // 5, the row is y1 + round(200*1/2) = y1 + 100.
      int yGrid = y1 + (int)Math.round(h*(maxValue-tick.getValue())/(maxValue-minValue));
      grid.addYLine(yGrid);
    }
  }

  // ---- drawing labels

  public void paintLabels(Graphics g) {
    int x = getX();
    int y = getY();
    int h = getHeight();
    g.setColor(scaleColor);
    // Axis line along the left edge; each tick then gets a 5 px mark and a label starting 10 px to
    // the right.
    g.drawLine(x,y,x,y+h);
    ObjectListView ticks = priceTicks.getTicks();
    TextRenderer emphasisRenderer = EmphasisManager.getInstance().getRenderer(null);
    labelBounds.width = getWidth();
    for (int i=0; i<ticks.size(); i++) {
      PriceTick tick = (PriceTick)ticks.get(i);
      // Same value-to-row mapping as refreshTicks, so labels line up with the grid lines.
      int yGrid = y + (int)Math.round(h*(maxValue-tick.getValue())/(maxValue-minValue));
      labelBounds.x = x+10;
      labelBounds.y = yGrid;
      // The label box starts at the tick row and is one text line tall, with the text aligned to
      // its bottom.
      labelBounds.height = emphasisRenderer.measureHeight(labelFont);
      g.setColor(scaleColor);
      g.drawLine(x,yGrid,x+5,yGrid);
      emphasisRenderer.drawTextInFont(g,labelBounds,labelFont,
        SwingConstants.LEFT,SwingConstants.BOTTOM,
        foregroundColor,scaleChar,tick.toString(),true);
    }
  }

  // ================================ BoundsListener

  @Override
  public void setValueBounds(double absMinValue, double absMaxValue, double minValue, double maxValue) {
    // Only the visible range is kept; during drags the absolute bounds are read from range
    // directly.
    this.minValue = minValue;
    this.maxValue = maxValue;
    refreshTicks();
  }
  @Override
  public void setTimeBounds(long absMinTime, long absMaxTime, long minTime, long maxTime) {
    // nothing to do
  }

  // ================================ mouse-based interactions

  // ---- mouse wheel: Y zoom

  @Override
  public boolean onMouseWheel(int x, int y, int clicks) {
    if (!contains(x,y))
      return false;
    // Handled only when the pointer is over the axis. Zooming is delegated to range, which reports
    // back through setValueBounds.
    range.zoomValue(clicks);
    return true;
  }

  // ---- mouse moved

  @Override
  public boolean onMouseMoved(int x1, int y1) {
    int y = getY();
    int h = getHeight();
    // Outside the axis's vertical span, or more than 2 px from its left edge, any armed resize is
    // cancelled and the cursor reset. Returning true then tells the caller the move was consumed.
    if (y1 < y || y1 > y+h) {
      // en dehors de la tranche horizontale: supprime le redimensionnement si actif
      if (resizeState != null) {
        resizeState = null;
        Cursor def = Cursor.getDefaultCursor();
        host.setCursor(def);
        return true; //bien géré
      }
      return false;
    }
    int x = getX();
    int TOLERANCE = 2;
    if (x1 < x-TOLERANCE || x1 > x+TOLERANCE) {
      // en dehors de la marge gauche de la tranche: supprime le redimensionnement si actif
      if (resizeState != null) {
        resizeState = null;
        Cursor def = Cursor.getDefaultCursor();
        host.setCursor(def);
        return true; //bien géré
      }
      return false;
    }
    // Within 2 px of the left edge, a new resize state is armed with a horizontal resize cursor;
    // it is recreated on every such move.
    resizeState = new ResizeState(this);
    Cursor resize = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
    host.setCursor(resize);
    return true; //bien géré
  }

  // ---- dragging

  @Override
  public boolean onMouseDragged(int x, int y) {
    // With a resize armed, the start x and current width are recorded again on each call, and no
    // value drag begins.
    if (resizeState != null) {
      // redimensionnement de la largeur: initialise le suivi du drag
      resizeState.startX = x;
      resizeState.startWidth = getWidth();
      return true;
    }
    if (!contains(x,y)) {
      dragState = null;
      return false;
    }
    // Starts a value drag from inside the axis, snapshotting the pointer y and the model's current
    // visible range.
    dragState = new DragState(this);
    dragState.startY = y;
    dragState.startMin = range.getMinValue();
    dragState.startMax = range.getMaxValue();
    Cursor move = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
    host.setCursor(move);
    return true; //bien géré
  }

  // ---- dragging

  @Override
  public boolean onMousePressed(int x, int y) {
    if (resizeState != null) {
      // drag gauche: élargir, drag droite: diminuer
      int dx = resizeState.startX - x;
      int newWidth = Math.max(Math.min(resizeState.startWidth+dx, 100), 50); //50..100
      if (newWidth == getWidth()) // également à la limite si la souris était en dehors et continue à bouger
        return false;
      setBounds(getX(),getY(),newWidth,getHeight());
      host.requestRepaint();
      return true;
    }
    if (dragState == null)
      return false;
    // The pixel offset is scaled by range span over axis height. For span 2.0, height 200 and dy
    // 50, dv = 0.5 and 4..6 becomes 4.5..6.5, so moving down raises the values.
    double dy = y - dragState.startY;
    double dv = dy*(dragState.startMax-dragState.startMin)/getHeight();
    // dv is clamped so neither end leaves the absolute bounds, keeping the span fixed. If the span
    // exceeds the absolute range, the max check, applied second, wins.
    if (dragState.startMin+dv < range.getAbsMin())
      dv = range.getAbsMin()-dragState.startMin;
    if (dragState.startMax+dv > range.getAbsMax())
      dv = range.getAbsMax()-dragState.startMax;
    double minValue = dragState.startMin+dv;
    double maxValue = dragState.startMax+dv;
    if (Double.compare(minValue,range.getMinValue()) == 0) // à la limite: inutile
      return false;
    range.setRange(minValue,maxValue);
    return true;
  }

  // ---- mouse released (end of dragging possible)

  @Override
  public boolean onMouseReleased(int x, int y) {
    // Ending a resize only disarms it; onMousePressed has already applied the width.
    if (resizeState != null) {
      resizeState = null;
      Cursor def = Cursor.getDefaultCursor();
      host.setCursor(def);
      return true;
    }
    if (dragState == null)
      return false;
    // Repeats the move computation so the final pointer position is applied. It then ends the drag
    // and restores the cursor before checking whether the range changed.
    double dy = y - dragState.startY;
    double dv = dy*(dragState.startMax-dragState.startMin)/getHeight();
    if (dragState.startMin+dv < range.getAbsMin())
      dv = range.getAbsMin()-dragState.startMin;
    if (dragState.startMax+dv > range.getAbsMax())
      dv = range.getAbsMax()-dragState.startMax;
    double minValue = dragState.startMin+dv;
    double maxValue = dragState.startMax+dv;
    dragState = null;
    Cursor def = Cursor.getDefaultCursor();
    host.setCursor(def);
    if (Double.compare(minValue,range.getMinValue()) == 0) // à la limite: inutile
      return false;
    range.setRange(minValue,maxValue);
    return true;
  }

  // ---- drag cancellation

  @Override
  public boolean isSelected() {
    // Cancels an active value drag without restoring the range, returning true only when one was
    // active.
    if (dragState != null) {
      dragState = null;
      return true;
    }
    return false;
  }

  // ================================ application-based interactions

  public void setFontSize(int size, Font baseFont) {
    // Skipped when size and family already match; otherwise the font is rebuilt from baseFont in
    // plain style.
    if (labelFont != null && labelFont.getSize() == size && FontFactory.isSameFamily(labelFont,baseFont))
      return; //pas de changement
    labelFont = FontFactory.deriveFontBySizeAndStyle(baseFont,size,FontStyle.STYLE_PLAIN);
    refreshTicks();
    FontMetrics fm = FallbackFont.getMetrics(labelFont);
    // A 'W' 10 px wide gives a 60 px axis. Unlike the drag resize, this width is not clamped.
    int wideEnough = 6*fm.charWidth('W'); //6 car max
    if (wideEnough != getWidth()) {
      setBounds(getX(),getY(),wideEnough,getHeight());
      host.requestRepaint();
    }
  }

  // ================================ END OF CLASS
}
