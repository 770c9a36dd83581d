/*
 * Paints order position markers over a chart's bars and joins related markers with lines coloured
 * by the sign of their net quantity. Events from the order-entry data source arrive through the
 * listener callbacks, which rebuild the markers and request a repaint. Paint also triggers a
 * rebuild when the plot model's first or last element changes identity. rebuildLines puts each
 * timestamped order on a bar and a marker, then runs the net-quantity and link passes that need
 * the finished marker set. paint places each marker from its bar index and average price, and
 * drawLines connects the visible ones.
 */
package CVS.chart.positions;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.chart.ChartLayoutHost;
import CVS.chart.ChartSettings2;
import CVS.chart.ChartSettings3;
import CVS.chart.FontSizeController;
import CVS.chart.InteractionMode;
import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.chart.orderentry.ChartPluginSettings;
import CVS.chart.orderentry.DataSource2;
import CVS.chart.orderentry.OrderEntryDataSource;
import CVS.chart.orderentry.Sprite;
import CVS.chart.orderentry.StateFlags;
import CVS.chart.orderentry.ValueListener;
import app.chart.popup.ChartColors;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AggregatedPosition;
import CVS.orderentry2.CompositeNetPosition;
import CVS.orderentry2.ContractProfitEngine;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.OrderEntryItem;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.OrderEntry;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.util.ColorUtil;
import CVS.util.ErrorDestination;
import CVS.util.ErrorReporter;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.util.NoSuchElementException;

/*
 This class is for painting the profit and loss position lines
 on multiple timestamps.
*/
public class PLLinesDisplayer extends LifecycleObject implements ValueListener, Sprite {

  /**
   * Supplies the net position and the account snapshot, and sends the listener events; set to null
   * on release.
   */
  private OrderEntryDataSource dataSource;
  /**
   * Bar series the orders are mapped onto; painting and rebuilds go ahead only while its isEmpty()
   * returns true.
   */
  private DataSource2 timeRange;
  
  private Font font;
  /**
   * Markers grouped by the bar they sit on; every rebuildLines call clears and refills it from
   * scratch.
   */
  private PositionMarkers lines;

  private ChartSettings2 chart;
  
  /**
   * Reused for every link so drawLines allocates no shape per link.
   */
  private Line2D line;

  private Color gainColor;
  private Color lossColor;
  private Color breakevenColor;

  /**
   * Alpha composite derived from the transparency percentage; replaced only when the value
   * changes.
   */
  private AlphaComposite composite;
  
  /**
   * First and last elements of the plot model at the last rebuild, compared by reference to detect
   * a changed window.
   */
  private Object firstItem;
  private Object lastItem;

  /**
   * Painting area inside the viewport insets, refreshed on each paint and passed to every marker.
   */
  private Rectangle bounds;

  private Stroke stroke;
  
  /**
   * LineLink objects joining pairs of markers, cleared and rebuilt after each marker rebuild.
   */
  private ObjectList netLines;
  private ChartLayoutHost viewPort;

  public PLLinesDisplayer(ChartLayoutHost viewPort,
    ChartSettings2 chart, OrderEntryDataSource dataSource,
    DataSource2 timeRange) {

    this.viewPort = viewPort;
    this.chart = chart;
    this.dataSource = dataSource;
    this.timeRange = timeRange;

    firstItem = null;
    lastItem = null;

    line = new Line2D.Double();
    
    netLines = new ObjectList();
    stroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);

    bounds = new Rectangle();
    
    // Starts as a bold copy of the viewport font; updateFont resizes it during paint when the
    // controller's size or family changes.
    font = FontFactory.deriveFontByStyle(
      viewPort.getFontSizeController().getFont(),
      FontStyle.STYLE_BOLD
    );
    
    // Must exist before the rebuild below, which starts by clearing it.
    lines = new PositionMarkers();

    //apply then attach
    attach(chart);

    dataSource.addListener(this);

    //rebuild the first time
    rebuildLines();
  }

  @Override
  public void release() {

    // Repeated calls return here, so listener removal and collection release happen only once.
    if(isReleased2()) {
      return;
    }

    // Unregistered first so no position or list event can start a rebuild on the collections
    // released below.
    dataSource.removeListener(this);

    this.netLines.release();

    this.lines.release();

    this.font = null;
    
    this.timeRange = null;
    this.dataSource = null;
    this.chart = null;

    super.release();
  }
  
  @Override
  public void detach(ChartSettings2 chart) {
    
    if(this.lines == null) {
      return;
    }
    
    int count = this.lines.getCount();
    
    for(int i = 0; i < count; ++i) {

      PositionMarker c = this.lines.getMarker(i);

      if(c != null) {
        // Each marker gets the chart being detached from; this.chart itself is left unchanged.
        c.updateHandle(chart);
      }
    }
  }
  
  private Color adjustForBackground(Color color, Color background) {
  
    Color c = color;
    
    // Only an exact match with the background is swapped for ColorUtil's contrast colour; a near
    // match is kept as is.
    if(background.equals(color)) {//change color
      c = ColorUtil.contrast(color);
    }
    
    return c;
  }

  @Override
  public void attach(ChartSettings2 chart) {

    // Settings are not read after release.
    if(isReleased2()) {
      return;
    }

    this.chart = chart;

    ChartPluginSettings settings = chart.getOrderEntrySettings();
    ChartSettings3 drawing = chart.getDrawing();

    // All three colours are read again on each attach, so settings changes apply only from the
    // next attach call.
    gainColor = settings.getColor("P/L Gain Color");
    lossColor = settings.getColor("P/L Loss Color");
    breakevenColor = settings.getColor("P/L Breakeven Color");

    Color background = drawing.getColor("Background");

    this.gainColor = adjustForBackground(gainColor, background);
    this.lossColor = adjustForBackground(lossColor, background);
    this.breakevenColor = adjustForBackground(breakevenColor, background);

    // The transparency setting is a percentage; setAlpha converts it.
    this.setAlpha(settings.getInt("P/L Transp"));
    
    if(lines == null) {
      return;
    }

    // Existing markers are pointed at the new chart as well.
    int count = this.lines.getCount();

    for(int i = 0; i < count; ++i) {

      PositionMarker c = this.lines.getMarker(i);

      if(c != null) {
        c.setChart(chart);
      }
    }
  }

  @Override
  public void onAccountChanged(AccountDescription account) {
  }

  @Override
  public void onPositionChanged(NetPosition orders) {
    // Any position change rebuilds every marker and link instead of patching them.
    this.refresh();
  }
  
  @Override
  public void onListChanged(ObjectListView data) {
    this.refresh();
  }

  @Override
  public synchronized void paint(Graphics nativeGraphics, InteractionMode mode) {

    if(isReleased2()) {
      return;
    }

    // Same readiness test as rebuildLines: nothing is painted unless timeRange is set and its
    // isEmpty() returns true.
    if(this.timeRange == null
      || !this.timeRange.isEmpty()) { //not ready

      return;
    }

    ChartLayoutHost viewPort = this.viewPort;

    if(viewPort == null) {
      return;
    }

    //assures the graphical positions
    this.assureGraphicalPositions();

    // The call above may rebuild the markers; everything below places whichever markers now exist.
    double visibleLow = viewPort.getMin();
    double visibleHigh = viewPort.getMax();

    // Equal bounds would make the divisor below zero and the scale infinite, so painting stops
    // here.
    if(Double.compare(
      visibleLow, visibleHigh) == 0) {

      return; //skip painting
    }

    Rectangle bounds = viewPort.getBounds();
    Insets insets = viewPort.getInsets();

    int cw = viewPort.getWidth();
    int space = viewPort.getY();
    int viewPortX = viewPort.getX();

    Rectangle clipRect = bounds;

    Rectangle clip = nativeGraphics.getClipBounds();

    // The caller's clip is narrowed to the viewport when the two overlap; with no overlap the
    // whole viewport bounds are used instead.
    if(clip != null) {
 
      if(clip.intersects(bounds)) {
 
        clipRect = clip.intersection(bounds);
      }
    }

    nativeGraphics.setClip(
      clipRect.x, clipRect.y, clipRect.width, clipRect.height
    );

    // Both catches swallow every throwable, so the clip restore after them always runs.
    try {
      
      this.updateFont();

      //hide the prior markers
      int count = this.lines.getCount();
      
      // Every marker starts hidden; only markers on bars still in the plot model are shown again
      // below, which also limits hover handling to them.
      for(int i = 0; i < count; ++i) {
        this.lines.getMarker(i).setVisible(false);
      }
      
      int paintLeft = bounds.x + insets.left;
      int paintRight = bounds.x + bounds.width - insets.right;

      int paintTop = bounds.y + insets.top;
      int paintBottom = bounds.y + bounds.height - insets.bottom;

      this.bounds.setBounds(
        paintLeft, paintTop,
        paintRight - paintLeft,
        paintBottom - paintTop
      );

      // Pixels per price unit: with paintTop 10, paintBottom 410 and a range of 100 to 120, the
      // scale is 400 / 20 = 20, so an average price of 105 lands at y = 410 - 5 * 20 = 310.
      double divisor = (visibleHigh - visibleLow);

      double scaleFactor = (
        (paintBottom - paintTop) / divisor);

      //paint the position markers
      ObjectListView custom = this.timeRange.getSettings()
        .getPlotModel();

      // Read once per paint; when false, markers are still placed but no links are drawn.
      boolean showPosLine = 
        this.chart.getOrderEntrySettings()
        .isShowProfitLossLine();

      // Plot index s selects the column: x advances by cw plus space per index, and cw >> 1
      // centres the marker, e.g. cw 8, space 2 and s 3 give paintLeft + 34 + viewPortX.
      for(int s = 0; s < custom.size(); ++s) {

        PriceBar timeSeries = (PriceBar)custom.get(s);

        //get markers
        ObjectList marks = this.lines.getMarkers(timeSeries);

        // Bars without orders have no marker list.
        if(marks != null) {
       
          for(int i = 0; i < marks.size(); ++i) {
 
            PositionMarker mark = (PositionMarker)marks.get(i);
 
            mark.setVisible(true);
 
            mark.setAnchor(paintLeft +
              (space + cw) * s + (cw >> 1) + //x
              viewPortX,
              paintBottom - (int)((mark.getAveragePrice() - visibleLow) * scaleFactor), //y
              this.bounds,
              font,
              nativeGraphics.getFontMetrics(font)
            );
 
            if(showPosLine) {
              // Each call redraws every link whose two markers are visible by this point, using
              // the label positions set so far.
              this.drawLines(nativeGraphics, mode);
            }
          }
        }
      }
    }
    catch(java.lang.IndexOutOfBoundsException ise) {//ignore
    }
    catch(Throwable t) {
      // Other failures are reported, and painting still ends with the clip restored.
      ErrorReporter.report(t, this.getClass(),
        "Legacy PL Lines Displayer -> paint");
    }

    // Restores the caller's clip, or clears the clip if there was none.
    if(clip != null) {
      nativeGraphics.setClip(clip.x, clip.y, clip.width, clip.height);
    }
    else {
      nativeGraphics.setClip(null);
    }
  }

  private void drawLines(Graphics nativeGraphics, InteractionMode mode) {

    // Needs a Graphics2D; antialiasing, stroke and composite are saved here and restored at the
    // end, so later painters see the caller's state.
    Graphics2D g = (Graphics2D)nativeGraphics;

    Object currentAntiAlias = 
      g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
      RenderingHints.VALUE_ANTIALIAS_ON
    );

    Stroke stroke = g.getStroke();
    g.setStroke(this.stroke);

    Composite composite = g.getComposite();
    g.setComposite(this.composite);

    LineLink link;

    for(int i = 0; i < this.netLines.size(); ++i) {

      link = (LineLink)this.netLines.get(i);

      // Links whose markers were not placed in this paint are skipped.
      if(!link.source.getVisible()
        || !link.target.getVisible()
      ) {
        continue;
      }

      // Double.compare puts NaN above zero and -0.0 below it, so those values take the gain and
      // loss colours respectively.
      if(Double.compare(link.netQuantity, 0) > 0) {
        // Selection mode paints every link in the foreground colour, whatever its sign.
        if (mode == InteractionMode.SELECTION) {
          g.setPaint(ChartColors.FOREGROUND);
        } else {
          g.setPaint(gainColor);
        }
      }
      else if(Double.compare(link.netQuantity, 0) < 0) {
        if (mode == InteractionMode.SELECTION) {
          g.setPaint(ChartColors.FOREGROUND);
        } else {
          g.setPaint(lossColor);
        }
      }
      else { //breakeven
        if (mode == InteractionMode.SELECTION) {
          g.setPaint(ChartColors.FOREGROUND);
        } else {
          g.setPaint(breakevenColor);
        }
      }

      // Endpoints are the markers' label coordinates, drawn from the source marker to the target
      // marker.
      int x1 = link.source.getLabelX();
      int y1 = link.source.getLabelY();
      int x2 = link.target.getLabelX();
      int y2 = link.target.getLabelY();

      this.line.setLine(x1, y1, x2, y2);

      g.draw(line);
    }

    g.setComposite(composite);
    g.setStroke(stroke);
    
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
      currentAntiAlias
    );
  }
  
  @Override
  public void draw(Graphics gc) {
  }

  private void updateFont() {

    ChartLayoutHost viewPort = this.viewPort;

    if(viewPort == null) {
      return;
    }

    FontSizeController gauge = viewPort.getFontSizeController();

    Font source = gauge.getFont();

    // The font is rebuilt only when the controller's size or family differs; otherwise the same
    // bold font is reused across paints.
    if(Float.compare(font.getSize2D(), gauge.getSize()) != 0
      || !FontFactory.isSameFamily(font, source)) {

      font = FontFactory.deriveFontBySizeAndStyle(
        source,
        gauge.getSize(),
        FontStyle.STYLE_BOLD
      );
    }
  }

  private void refresh() {

    //rebuild
    this.rebuildLines();

    ChartLayoutHost viewPort = this.viewPort;

    if(viewPort != null) {
      // The repaint is requested after the rebuild, so the next paint sees the new markers.
      viewPort.requestRepaint(); //refresh the viewPort
    }
  }

  private void assureGraphicalPositions() {

    if(this.timeRange == null
      || !this.timeRange.isEmpty()) { //not ready

      return;
    }

    if(isReleased2()) {
      return;
    }

    SeriesAccessor custom =
      this.timeRange.getSettings();

    boolean update = false;

    ObjectListView plotModel =
      custom.getPlotModel();

    if(plotModel.size() > 0) {

      try {

        // Reference comparison: a different first or last object, not a different value, triggers
        // a rebuild.
        if(firstItem != plotModel.first()) {

          firstItem = plotModel.first();
          update = true;
        }

        if(lastItem != plotModel.last()) {

          lastItem = plotModel.last();
          update = true;
        }
      }
      catch(NoSuchElementException nse) {

        // If first() or last() throws despite a non-zero size, the cache is cleared and the error
        // is reported locally; a rebuild follows only if something had been cached.
        if(firstItem != null) {

          firstItem = null;

          update = true;
        }

        if(lastItem != null) {

          lastItem = null;

          update = true;
        }

        //submit error
        ErrorReporter.report(nse, this.getClass(),
          "Legacy PL Lines Displayer -> " +
          "assure graphical positions in viewPort ",
          false,
          ErrorDestination.LOCAL
        );
      }
    }
    else {

      // An empty plot model clears the cache; a rebuild follows only if something was cached
      // before.
      if(firstItem != null) {

        firstItem = null;

        update = true;
      }

      if(lastItem != null) {

        lastItem = null;

        update = true;
      }
    }

    if(update) {
      // rebuildLines caches first and last again itself.
      rebuildLines();
    }
  }

  private synchronized void rebuildLines() {

    DataSource2 custom = this.timeRange;

    // Cleared before any readiness check, so a rebuild that stops early leaves no markers instead
    // of stale ones.
    this.lines.clearAll();

    if(custom == null
      || !custom.isEmpty()) { //out of date
  
      return;
    }

    if(isReleased2()) {
      return;
    }

    NetPosition netPosition = dataSource.getPositionSet();
    
    if(netPosition == null) {
      return;
    }

    // Also stops when the series has no bars.
    if(custom == null
      || !custom.isEmpty()
      || custom.getCount() == 0) {//nothing to plot with
      return;
    }

    // When positions are hidden in settings, the marker set stays empty.
    if(!this.chart.getOrderEntrySettings()
      .isShowPositions()) {//hide

      return;
    }

    ObjectListView plotModel = custom.getSettings()
      .getPlotModel();

    // Cached here so assureGraphicalPositions sees no change right after a rebuild.
    this.firstItem = plotModel.first();
    this.lastItem = plotModel.last();

    if(firstItem == null
      || lastItem == null) {
  
      return;
    }

    //From the first item of the series
    int firstIndex = custom.indexOf((PriceBar)firstItem);
    // Both indexes bound the getRange lookup made for each order's time.
    int lastIndex = custom.indexOf((PriceBar)lastItem);

    boolean onTick = false;
    
    StateFlags flags = custom.getFlags();
    
    if(flags != null) {
      // If any of the three flags is set, orders at the same price on one bar always merge into
      // one marker, and the compatibility test is skipped.
      onTick = (
        flags.isSelectable()
        || flags.isVisible()
        || flags.isActive()
      );
    }
    
    ObjectListView snapshot = 
      netPosition.getPositionSnapshot();
    
    if(snapshot == null) {
      return;
    }

    boolean beforeFirst = false;

    PriceBar item;

    PriceBar series;

    PriceBar firstItemSeries;

    // True when the setting to show orders outside the visible timeframe is off; it enables the
    // removal pass at the end.
    boolean limitedToChart = !this.chart
      .getOrderEntrySettings()
      .getBoolean("Show Orders And Positions Outside Visible Timeframe");

    // The whole loop holds the lock of the snapshot's backing list, which keeps out other code
    // that locks the same list.
    synchronized(snapshot.getList()) {
 
      long time = 0L;
 
      for(int i = 0; i < snapshot.size(); ++i) {
 
        OrderEntry order = (OrderEntry)snapshot.get(i);
 
        if(order == null) {
          continue;
        }
 
        Timestamp2 timestamp = order.getTimestamp();
        if(timestamp == null) {
          continue; //skip
        }
 
        // This local time is compared against bars' openInterest values below.
        time = timestamp.getLocalTime();
 
        item = custom.getRange(time, firstIndex, lastIndex);
 
        if(item == null) {
 
          //probably out of range, clamp to the series edges
          PriceBar edge = custom.getLast();
 
          // Fallback: the series' last bar if the order is later than it, replaced by the bar at
          // firstIndex if the order is earlier than that one. An order matching neither is
          // skipped.
          if(edge == null) {
            continue;
          }
 
          if(time > edge.openInterest) {
            item = edge;
          }

          edge = custom.getItem(firstIndex);

          if(edge == null) {
            continue;
          }

          if(time < edge.openInterest) {
            item = edge;
          }
 
          if(item == null) {
            continue;
          }
        }
 
        beforeFirst = false;
 
        firstItemSeries = custom.getItem(firstIndex);
 
        // An order at or before the bar at firstIndex counts as beforeFirst, and so does every
        // order when that bar is missing.
        if(firstItemSeries == null
          || time <= firstItemSeries.openInterest) {
          beforeFirst = true;
        }
 
        //check for existing markers
        boolean paired = false;
 
        ObjectList marks = this.lines.getMarkers(item);
 
        if(marks != null) {
 
          for(int b = 0; b < marks.size(); ++b) {
 
            PositionMarker mark = (PositionMarker)marks.get(b);
 
            // Candidates are markers on the same bar whose getPriceFormat() equals the order's
            // getPrice(); the first one that accepts the order takes it.
            if(mark.getPriceFormat().equals(order.getPrice())) {
 
              // Compatibility is checked only when neither onTick nor beforeFirst is set.
              if(onTick || beforeFirst || mark.isCompatible(order)) {
 
                mark.addOrder(order);
                paired = true;
                break;
              }
            }
          }
        }
 
        // An unpaired order starts a new marker on its bar, so one bar may carry several markers
        // at the same price.
        if(!paired) {
          PositionMarker marker = new PositionMarker(
            this.viewPort,
            order,
            dataSource,
            this.chart
          );
 
          lines.addMarker(item, marker);
        }
      }
    }

    // Both passes below need the finished marker set, so they run after the loop.
    this.updateNetQuantity(netPosition);

    //now build the net lines
    this.rebuildNetLines(netPosition);

    //remove markers after the bar at the first visible index
    if(limitedToChart) {

      // removeMatching is given bars whose openInterest is strictly greater than this bar's; the
      // bar at firstIndex itself does not match.
      series = custom.getItem(firstIndex);

      if(series != null) {

        long time = series.openInterest;

        this.lines.removeMatching(
          new AfterTimeFilter(this, time));
      }
    }
  }

  private void updateNetQuantity(NetPosition netPosition) {

    if(netPosition == null) {
      return;
    }

    try {

      // A composite with both legs updates each leg's instrument; if a leg is missing, it falls
      // back to the composite's own instrument, as for a plain position.
      if(netPosition instanceof CompositeNetPosition) {

        CompositeNetPosition compositeNetPosition = 
          (CompositeNetPosition)netPosition;

        NetPosition left =
          compositeNetPosition.getLeft();

        NetPosition right =
          compositeNetPosition.getRight();

        if(left != null
          && right != null) {

          this.updateNetQuantityFor(left.getInstrument());
          this.updateNetQuantityFor(right.getInstrument());
        }
        else {

          this.updateNetQuantityFor(netPosition.getInstrument());
        }
      }
      else {
        this.updateNetQuantityFor(netPosition.getInstrument());
      }
    }
    catch(Throwable t) {
      // On failure the error is reported, and offsets already set stay as they are.
      ErrorReporter.report(t, this.getClass(),
        "Legacy PL Lines Displayer -> update net quantity"
      );
    }
  }

  private void updateNetQuantityFor(Contract forContract) {

    try {

      int sumQuantity = 0;

      PositionMarker marker;

      // Running total in marker order: each marker whose getPriceFormat() equals the contract is
      // handed the sum so far and returns the next one, so reordering lines changes the offsets.
      int count = this.lines.getCount();
 
      //calculate for each position pool
      for(int b = 0; b < count; ++b) {
  
        marker = this.lines.getMarker(b);
  
        if(marker.getPriceFormat().equals(forContract)) {
  
          sumQuantity = marker.setOffset(sumQuantity);
        }
      }
    }
    catch(Throwable t) {
      ErrorReporter.report(t, this.getClass(),
        "Legacy PL Lines Displayer -> update net quantity for: " + forContract
      );
    }
  }

  private void rebuildNetLines(
    NetPosition netPosition) {

    //clear
    this.netLines.clear();

    this.buildNetLines();
  }

  private void buildNetLines() {

    if(isReleased2()) {
      return;
    }
    
    // Without an account snapshot no links are built, and netLines stays empty after the clear in
    // rebuildNetLines.
    ContractProfitEngine engine =
      this.dataSource.getAccountSnapshot();
    
    if(engine == null) {
      return;
    }

    for(int i = 0; i < this.lines.getCount(); ++i) {

      PositionMarker marker = this.lines.getMarker(i);

      ObjectListView orders = marker.getPosition();

      OrderEntry order;

      for(int o = 0; o < orders.size(); ++o) {

        order = (OrderEntry)orders.get(o);

        if(order == null) {
          continue;
        }

        // Each history entry names another order; a link is made only if that order sits on a
        // different marker in this view.
        ObjectListView history = engine.getOrderPositions(
          order);

        if(history == null) {
          continue;
        }

        for(int p = 0; p < history.size(); ++p) {

          OrderEntryItem entry = (OrderEntryItem)
            history.get(p);

          if(entry == null) {
            continue;
          }

          OrderEntry hiddenOrder = entry.getOrder();

          //prior marker
          PositionMarker other =
            this.findLineFor(hiddenOrder);

          if(other == null) {//not available in this view
            continue;
          }

          if(other == marker) {
            continue;
          }

          // Both partial profits use the entry's quantity, and their quantities are added: 2 and
          // -3 give -1, which later paints the link in the loss colour.
          AggregatedPosition match = engine
            .getPartialProfit(
              hiddenOrder, entry.getQuantity(), true);

          AggregatedPosition remaining = engine
            .getPartialProfit(
              order, entry.getQuantity(), true);

          if(match == null || remaining == null) {
            continue;
          }

          double netQuantity = remaining.getQuantity()
            + match.getQuantity();

          // Released right after reading, since only their quantities are kept.
          match.release();
          remaining.release();

          boolean created = false;
          LineLink link = null;

          // Links are directional: a link is found only with this exact source and target, so the
          // reverse pair is a separate link.
          for(int n = 0; n < this.netLines.size(); ++n) {

            link = (LineLink)this.netLines.get(n);

            if(link.source == other
              && link.target == marker) {

              created = true;

              break;
            }

            // Reset so that link is null when the loop ends without a match.
            link = null;
          }

          if(!created) {

            link = new LineLink(this);

            link.source = other;
            link.target = marker;

            this.netLines.add(link);
          }

          // Repeated entries between the same two markers add up on one link.
          link.netQuantity += netQuantity;
        }
      }
    }
  }

  /**
   * Linear scan by reference identity; the first marker holding the order wins, and null means the
   * order has no marker in this view.
   */
  private PositionMarker findLineFor(
    OrderEntry order) {

    for(int i = 0; i < this.lines.getCount(); ++i) {

      PositionMarker marker = this.lines.getMarker(i);

      ObjectListView orders = marker.getPosition();

      OrderEntry check;

      for(int o = 0; o < orders.size(); ++o) {

        check = (OrderEntry)orders.get(o);

        if(check == null) {
          continue;
        }

        if(check == order) {//same object reference
          return marker;
        }
      }
    }

    return null;
  }

  @Override
  public boolean handleMouseMove(int mx, int my) {

    try {

      PositionMarker c;

      int count = this.lines.getCount();
 
      // Only visible markers are tested; the first one whose updateHover returns true ends the
      // scan, and later markers are not tested.
      for(int i = 0; i < count; ++i) {
 
        c = this.lines.getMarker(i);
 
        if(c != null) {
 
          if(c.getVisible()) {
            if(c.updateHover(mx, my)) {
              return true;
            }
          }
        }
      }
    }
    catch(Throwable t) {
      // A failure is reported, and the move is treated as unhandled.
      ErrorReporter.report(t, this.getClass(),
        "Legacy PL Lines Displayer -> mouse moved"
      );
    }

    return false;
  }

  private void setAlpha(int factor) {

    // Converts the percentage to 0..1, e.g. 40 gives 0.4f; values outside 0..100 make
    // AlphaComposite.getInstance throw IllegalArgumentException.
    float newValue = (float)factor / (float)100;

    // A new composite is created only on first use or when the alpha differs.
    if(this.composite == null
      || Float.compare(
        this.composite.getAlpha(), newValue) != 0) {

      this.composite = 
        AlphaComposite
        .getInstance(AlphaComposite.SRC_OVER, newValue);
    }
  }
}
