/*
 * Lays out, paints and routes mouse input for an order column beside a chart price scale. Data
 * source changes queue a rebuild on the Swing thread. The rebuild groups pending and working
 * orders into labels and has OrderAggregator merge opposite-side labels that match. Paint maps
 * each label's average price to a y position and draws the merged label in place of a member.
 * updateWidth picks a width from the mode and calls setBounds, which lays out the mode control,
 * slider panel and values line in that order. Order commands go to the OrderPlacer.
 */
package CVS.chart.orderentry;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.FeatureGate;
import CVS.chart.BaseChartBox;
import CVS.chart.ChartLayoutHost;
import CVS.chart.ChartSettings2;
import CVS.chart.options.ChartOptions;
import CVS.chart.FontSizeController;
import CVS.chart.InteractionMode;
import CVS.chart.LayoutRects;
import app.chart.popup.ChartColors;
import app.chart.side.Side;
import app.chart.side.SideCallback;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.CVSOrder;
import app.order.text.OrderStatusHelper;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.properties.Property;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.util.SwingUtils;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEvent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * Scale view that shows the chart's open and working orders as sliders and labels.
 * <p>View modes: 0 minimized, 1 sliders only, 2 short labels, 3 detailed labels.</p>
 */
public class OrdersScaleView extends BaseChartBox implements ValueListener, Refreshable, PanelItem, SideCallback {
  /**
   * Flag read and written only through isReleased and setReleased; the lifecycle guard used
   * elsewhere is isReleased2.
   */
  private boolean selected;
  /**
   * Set by setBounds; paint positions and every hit test are measured against it.
   */
  private Rectangle viewBounds;
  private Insets padding;
  private Color valuesLineColor;
  private Font font;
  private OrderEntryDataSource o;
  /**
   * Rebuilt by rebuildOrders; each label gathers the orders that matched it.
   */
  private OrderLabelList orderList;
  private SensibleOrdersColumn sliderPanel;
  private ChartSettings2 context;
  private OrderEntryPanel valuesLinePainter;
  ChartLayoutHost scaleModel;
  private ActivationPanel modeControl;
  /**
   * x of the vertical line drawn at the start of paint.
   */
  private int paintX;
  /**
   * Set only by onSideChanged; it decides the mode control position and which handle and strip
   * tests can match.
   */
  private Side alignment;
  private OrderAggregator aggregator;
  /** Places and cancels the orders that the chart's order commands ask for. */
  private OrderPlacer orderPlacer;


  /**
   * valuesLinePainter, modeControl, sliderPanel and font must exist before updateWidth, because it
   * ends in setBounds, which lays out all three parts.
   */
  public OrdersScaleView(ChartLayoutHost scaleModel, ChartSettings2 context, OrderEntryDataSource o, OrderPlacer oa) {
    super(context);
    this.scaleModel = scaleModel;
    this.context = context;
    this.o = o;
    this.orderPlacer = oa;
    font = FontFactory.deriveFontByStyle(scaleModel.getFontSizeController().getFont(), FontStyle.STYLE_BOLD);
    orderList = new OrderLabelList();
    aggregator = new OrderAggregator(this);
    sliderPanel = new SensibleOrdersColumn(this, context, o, orderList);
    modeControl = new ActivationPanel(context);

    valuesLinePainter = new OrderEntryPanel(scaleModel, context, oa);

    padding = new Insets(0, 0, 0, 0);
    viewBounds = new Rectangle();
    updateWidth();
    setTheme(context);

    // Listeners are added last, so no rebuild is queued while the parts are still being built.
    modeControl.addListener(this);
    o.addListener(this);

    updateValuesLineVisibility();
  }

  @Override
  public void release() {
    // Repeated calls do nothing. After the first call scaleModel is null, so getMinPrice and
    // getMaxPrice give NaN and hasValidRange rejects most input.
    if (isReleased2()) {
      return;
    }
    // Listeners are removed before the parts are released, so a later data source event can't
    // reach them.
    o.removeListener(this);
    modeControl.removeListener(this);
    modeControl.release();

    valuesLinePainter.release();

    sliderPanel.release();
    aggregator.release();

    orderList.release();

    font = null;
    o = null;
    context = null;
    scaleModel = null;

    super.release();
  }

  @Override
  public void saveSettings(ChartSettings2 context) {
    sliderPanel.setChartStyle(context);
    valuesLinePainter.applySettings(context);

    // The mode is stored as a name under "Orders Scale View"; a mode outside 0 to 3 leaves the
    // property unchanged.
    try {
      Property property = context.getOrderEntrySettings().getSettings().getProperty("Orders Scale View");

      switch (modeControl.getMode()) {
        case 0: {
          property.setValue("Minimized");
          break;
        }
        case 1: {
          property.setValue("Sliders Only");
          break;
        }
        case 2: {
          property.setValue("Short Labels");
          break;
        }
        case 3: {
          property.setValue("Detailed Labels");
          break;
        }
        default:
          break;
      }
    }
    catch (Throwable e) {
      ErrorReporter.report(e, getClass(), " update view properties");
    }
  }

  @Override
  public void setTheme(ChartSettings2 context) {
    this.context = context;

    valuesLineColor = context.getDrawing().getColor("ValuesLine");
    // When the values line color equals the background it is shifted for contrast, so the line
    // stays visible.
    if (context.getDrawing().getColor("Background").equals(valuesLineColor)) {
      valuesLineColor = ColorUtil.adjustForContrast(valuesLineColor);
    }

    if (this.sliderPanel != null) {
      sliderPanel.applyStyle(context);
    }

    if (valuesLinePainter != null) {
      valuesLinePainter.loadSettings(context);
    }

    if (modeControl != null) {
      try {
        modeControl.setContext(context);

        updateValuesLineVisibility();
      }
      catch (Throwable e) {
        ErrorReporter.report(e, getClass(), " update view");
      }
    }
  }

  @Override
  public boolean isReleased() {
    return selected;
  }

  @Override
  public void setReleased(boolean selected) {
    this.selected = selected;
  }

  public void setBounds(int x, int y, int w, int h) {
    if (isReleased2()) {
      return;
    }
    // The slider panel is laid out before the values line, because layoutValuesLine reads the
    // slider width.
    viewBounds.setBounds(x, y, w, h);

    layoutModeControl();
    layoutSliderPanel();
    layoutValuesLine();

    refreshLayout();
  }

  public Rectangle getViewBounds() {
    return viewBounds;
  }

  private void layoutModeControl() {
    Rectangle b = getViewBounds();

    // The right-aligned view puts the control flush with its right edge. Otherwise it sits at x 0,
    // not at the view's x.
    if (Side.isRight(alignment)) {
      modeControl.setLocation(b.x + b.width - modeControl.getBounds().width, b.y);
    }
    else {
      modeControl.setLocation(0, b.y);
    }
  }

  private void layoutValuesLine() {
    Rectangle outer = getViewBounds();
    Rectangle slider = sliderPanel.getBounds();

    // The values line sits at the bottom edge of the view and is given the slider width and the
    // view's right edge.
    valuesLinePainter.setPosition(outer.x, outer.y + outer.height, slider.width, 0, outer.x + outer.width);
  }

  private void refreshLayout() {

  }

  private void layoutSliderPanel() {
    if (isReleased2()) {
      return;
    }

    // Default width; only mode 1 changes it.
    int w = 20;

    // The font is synced first, so the mode 1 width is measured with the current size.
    syncFont();

    if (modeControl != null && modeControl.getMode() == 1) {
      // Example: if "XXX" measures 24 px, w is 41. At a font size above 20 it drops by 9, so a 30
      // px measure gives 38.
      w = FallbackFont.getMetrics(font).stringWidth("XXX") + 17;
      w = font.getSize() > 20 ? (w - 9) : w;
    }

    // Height is the view height less top and bottom padding; the slider starts at the padded
    // top-left corner.
    sliderPanel.setBounds(viewBounds.x + padding.left, viewBounds.y + padding.top, w, viewBounds.height - padding.top - padding.bottom);
  }

  public void updateWidth() {
    if (modeControl == null) return;

    // An unknown mode leaves the width at 0.
    int width = 0;
    switch (modeControl.getMode()) {
      case 0: {
        width = 10;
        break;
      }
      case 1: {
        // Modes 1 to 3 lay out the slider before reading its width, because that width depends on
        // the mode. Modes 2 and 3 add to that fresh width.
        layoutSliderPanel();
        width = sliderPanel.getBounds().width;
        break;
      }
      case 2: {
        layoutSliderPanel();
        // The extra label width is derived from the font size by SwingUtils2.linearScale, so
        // larger fonts widen the view.
        int extra = (int) SwingUtils2.linearScale(50.0, 125.0, font.getSize());
        width = sliderPanel.getBounds().width + extra;
        break;
      }
      case 3: {
        layoutSliderPanel();
        int extra = (int) SwingUtils2.linearScale(150.0, 380.0, font.getSize());
        width = sliderPanel.getBounds().width + extra;
        break;
      }
      default:
        break;
    }
    // x, y and height are kept; only the width changes, and the whole layout runs again.
    setBounds(viewBounds.x, viewBounds.y, width, viewBounds.height);
  }

  public void setPadding(int top, int left, int bottom, int right) {
    this.padding.top = top;
    this.padding.bottom = bottom;
    this.padding.left = left;
    this.padding.right = right;

    // Only the slider panel is laid out again; the values line keeps its position until the next
    // setBounds.
    layoutSliderPanel();
  }

  public synchronized void setSliderModel(DataSource2 scaleModel) {
    sliderPanel.setPositionSource(scaleModel);
    // The rebuild is deferred to the Swing thread rather than run inside this synchronized call.
    SwingUtils.invokeLater(new RebuildTask(this));
  }

  @Override
  public void onAccountChanged(AccountDescription state) {

  }

  @Override
  public void onPositionChanged(NetPosition s) {
    // A position change is handled like a list change.
    onListChanged(o.getOpenOrders());
  }

  @Override
  public void onListChanged(ObjectListView data) {
    // The passed list is ignored; the queued task reads the data source afresh on the Swing
    // thread.
    SwingUtils.invokeLater(new RebuildAndRepaintTask(this));
  }

  final void rebuildOrders() {
    // The list is cleared before the release check, so a released view ends with no labels.
    orderList.clear();

    if (isReleased2()) {
      return;
    }

    // Open orders come before working orders, so labels are created in that order.
    ObjectList activeOrders = new ObjectList();
    activeOrders.addAll(o.getOpenOrders());
    activeOrders.addAll(o.getWorkingOrders());

    try {
      // When true, matching orders share one label whatever their side. When false, a buy and a
      // sell that match get separate BUY and SELL labels, which the aggregator can then merge.
      boolean showBoth = context.getOrderEntrySettings().getBoolean("Orders Scale Single Slider");

      for (int i = 0; i < activeOrders.size(); i++) {
        // This local o shadows the data source field, so the field is written this.o below.
        CVSOrder o = (CVSOrder) activeOrders.get(i);
        // Only pending or working orders are shown.
        if (OrderStatusHelper.isPending(o) || OrderStatusHelper.isWorking(o)) {
          boolean orderProcessed = false;
          for (int j = 0; j < orderList.size(); j++) {
            OrderLabel l = orderList.get(j);
            // The order joins the first label that matches, and the side test is skipped when the
            // flag is on.
            if (l.matchesOrder(o) &&
                (showBoth
                 || ((l.getSide() == CVS.order.Side.BUY && OrderStatusHelper.isBuyOrder(o))
                     || (l.getSide() == CVS.order.Side.SELL && !OrderStatusHelper.isBuyOrder(o))))) {
              l.setOrder(o);

              orderProcessed = true;
              break;
            }
          }

          if (!orderProcessed) { // add a new label
            OrderLabel l = new OrderLabel(o, this.o, context);
            orderList.add(l);
          }
        }
      }

      // Aggregates are rebuilt from the finished label list, so they always refer to current
      // labels.
      aggregator.rebuildAggregates(orderList, this.o, context);
    }
    catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "rebuild orders");
    }
  }

  @Override
  public synchronized void paint(Graphics g, InteractionMode mode) {
    try {
      syncFont();

      // Selection mode draws the line in the fixed foreground color instead of the theme color.
      if (InteractionMode.SELECTION == mode) {
        g.setColor(ChartColors.FOREGROUND);
      }
      else {
        g.setColor(valuesLineColor);
      }
      g.drawLine(paintX, viewBounds.y, paintX, viewBounds.y + viewBounds.height);

      double rangeStart = scaleModel.getMin();
      double rangeEnd = scaleModel.getMax();

      int yStart = viewBounds.y + padding.top;
      int yEnd = viewBounds.y + viewBounds.height - padding.bottom;

      double renderRange = rangeEnd - rangeStart;
      double yRange = yEnd - yStart;

      // k is pixels per price unit. Example: padded y from 0 to 200 and prices 100 to 110 give k =
      // 20, so a price of 105 lands at y = 200 - 5 * 20 = 100.
      double k = yRange / renderRange;

      int c = orderList.size();

      for (int i = 0; i < c; i++) {
        OrderLabel l = orderList.get(i);
        double averagePrice = l.getAveragePrice();

        // Both range ends are inclusive. paintTooltips and the mouse handlers rely on the
        // visibility set here, so they reflect the last paint.
        if (Double.isNaN(averagePrice) || Double.compare(averagePrice, rangeStart) < 0 || Double.compare(averagePrice, rangeEnd) > 0) {
          l.setVisible(false);
        }
        else {
          l.setVisible(true);
        }
      }

      if (modeControl.getMode() != 0) {
        sliderPanel.paint(g, mode, font);
      }

      if (modeControl.getMode() == 1) {
        // Mode 1 labels use a fixed 12 pt bold font and sit 2 px above the mapped price.
        Font f = FontFactory.deriveFontBySizeAndStyle(font, 12.0F, FontStyle.STYLE_BOLD);
        for (int i = 0; i < c; i++) {
          OrderLabel l = orderList.get(i);
          if (!l.isVisible()) continue;
          l.setDetailLevel(modeControl.getMode());
          double price = l.getAveragePrice();
          int x = viewBounds.x + padding.left + 2;
          int y = yEnd - (int) ((price - rangeStart) * k) - 2;
          // A label in an aggregate is drawn as the combined label, so each member draws the
          // combined label at its own price.
          OrderLabel agg = aggregator.findAggregate(l);
          if (agg != null) {
            agg.setVisible(true);
            l = agg;
          }

          l.applyDetailLevel((byte) 1);
          l.drawLabel(g, mode, x, y, f);
        }
      }

      if (modeControl.getMode() == 2 || modeControl.getMode() == 3) {
        for (int i = 0; i < c; i++) {
          OrderLabel l = orderList.get(i);
          if (!l.isVisible()) continue;  // explicitly nonvisible due to price not being in range

          l.setDetailLevel(modeControl.getMode());

          double price = l.getAveragePrice();
          // Modes 2 and 3 draw labels to the right of the slider panel.
          int x = viewBounds.x + padding.left + sliderPanel.getBounds().width + 2;
          int y = yEnd - (int) ((price - rangeStart) * k);
          OrderLabel agg = aggregator.findAggregate(l);
          if (agg != null) {
            agg.setVisible(true);
            l = agg;
          }
          l.applyDetailLevel(modeControl.getMode());
          l.paintLabel(g, mode, x, y, this.font);
        }
      }

      if (valuesLinePainter.isVisible()) {
        valuesLinePainter.setFont(font);
        valuesLinePainter.paint(g, mode);
      }

      if (modeControl.isOpen()) {
        modeControl.paint(g, mode);
      }
    }
    catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "paint");
    }
  }

  /**
   * Rebuilds the bold font only when the controller font's size or family differs, so repeated
   * paints reuse the same Font.
   */
  private void syncFont() {
    FontSizeController c = scaleModel.getFontSizeController();
    Font f = c.getFont();

    if (Float.compare(font.getSize2D(), c.getFont().getSize2D()) != 0 || !FontFactory.isSameFamily(font, f)) {
      font = FontFactory.deriveFontBySizeAndStyle(f, c.getFont().getSize2D(), FontStyle.STYLE_BOLD);
    }
  }

  public void paintTooltips(Graphics g) {

    try {
      syncFont();

      int c = orderList.size();

      for (int i = 0; i < c; i++) {
        OrderLabel l = orderList.get(i);

        // Only labels marked visible by the last paint get tooltips.
        if (l.isVisible()) {
          l.paintTooltip(g, font);
        }
      }
    }
    catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "paint tooltips");
    }
  }

  /**
   * Argument order doesn't matter; the check fails when either bound is NaN or infinite, as after
   * release.
   */
  private boolean hasValidRange() {
    double max = Math.max(getMaxPrice(), getMinPrice());
    double min = Math.min(getMaxPrice(), getMinPrice());

    return !Double.isNaN(max) && !(Double.isInfinite(max)) && !Double.isNaN(min) && !(Double.isInfinite(min));
  }

  /**
   * Interaction is allowed exactly when ChartOptions.isUpgradeAvailable returns true.
   */
  public boolean isInteractive() {
    return ChartOptions.isUpgradeAvailable();
  }

  private void openHelp() {
    FeatureGate.showUpgradeDialog();
  }

  @Override
  public boolean resetSelection() {
    boolean doRepaint = false;

    // The popup is closed before the mode and range checks, so it closes even when the method then
    // returns false.
    if (modeControl.isOpen()) {
      modeControl.setOpen(false);
      doRepaint = true;
    }

    if (modeControl.getMode() == 0) {
      return false;
    }

    if (!hasValidRange()) return false;

    if (sliderPanel.clearHover()) {
      doRepaint = true;
    }

    if (valuesLinePainter.isVisible()) {
      if (valuesLinePainter.consumeHover())
        doRepaint = true;
    }

    return doRepaint;
  }

  @Override
  public boolean handleHover(int x, int y) {
    try {
      // An open popup claims every move. Leaving its bounds closes it and asks for a repaint.
      if (modeControl.isOpen()) {
        if (!modeControl.getBounds().contains(x, y)) {
          modeControl.setOpen(false);
          return true;
        }

        return modeControl.handleMouseMove(x, y);
      }
      int w = modeControl.getBounds().width;
      // Each handle is a 5 px tall strip along the top of the view.
      int h = 5;
      getViewBounds();

      if (isInRightHandle(x, y, w, h)) {
        layoutModeControl();
        modeControl.setOpen(true);
        return true;
      }

      if (isInLeftHandle(x, y, h)) {
        layoutModeControl();
        modeControl.setOpen(true);
        return true;
      }

      if (modeControl.getMode() == 0) {
        return false;
      }

      if (!hasValidRange()) return false;

      boolean doRepaint = false;

      if (valuesLinePainter.isVisible()) {
        if (valuesLinePainter.handleMouseMove(x, y)) {
          return true;
        }
      }

      int c = orderList.size();

      for (int i = 0; i < c; i++) {
        OrderLabel l = orderList.get(i);

        if (l.isVisible()) {
          // Only the first label that reports a hit is counted.
          if (l.handleHover(x, y)) {
            doRepaint = true;
            break;
          }
        }
      }

      // The slider is called first in this expression, so it sees every move even when a label was
      // hit.
      return sliderPanel.onMouseMove(x, y) || doRepaint;
    }
    catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "mouse moved");
      return false;
    }
  }

  @Override
  public boolean handleDoubleClick(int x, int y) {
    try {
      if (modeControl.getMode() == 0) {
        return false;
      }

      if (!hasValidRange()) return false;

      if (!isInteractive()) {
        return false;
      }

      return sliderPanel.onDoubleClick(x, y);
    }
    catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "mouse double clicked");
      return false;
    }
  }

  @Override
  public boolean handleClick(int x, int y) {
    // The range check comes before the interaction check, and the open popup takes the click
    // before the mode check.
    if (!hasValidRange()) return false;

    try {
      if (!isInteractive()) {
        return false;
      }

      if (modeControl.isOpen()) {
        return modeControl.handleClick(x, y);
      }

      if (modeControl.getMode() == 0) {
        return false;
      }

      if (valuesLinePainter.isVisible()) {
        // The values line gets the click through its handleDrag before the slider panel.
        if (valuesLinePainter.handleDrag(x, y)) {
          return true;
        }
      }
      return sliderPanel.onLeftClick(x, y);
    }
    catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "mouse left clicked");
      return false;
    }
  }

  @Override
  public boolean showContextMenu(int x, int y) {
    if (!hasValidRange()) return false;

    if (modeControl.getMode() == 0) {
      return false;
    }

    // When interaction is not allowed, a right click inside the view opens the upgrade dialog
    // instead of a menu.
    if (!isInteractive()) {
      if (viewBounds.contains(x, y)) {
        openHelp();
        return true;
      }
      return false;
    }

    try {
      // Targets are tried in turn: slider panel, then a visible label, then the view when
      // right-aligned, then the left strip when left-aligned.
      if (sliderPanel.onRightClick(x, y)) {
        return true;
      }
      int c = orderList.size();

      for (int i = 0; i < c; i++) {
        OrderLabel l = orderList.get(i);

        if (l.isVisible()) {
          if (l.containsPoint(x, y)) {
            // A label's popup opens one pixel inside the slider's left edge, at the click's y.
            sliderPanel.showPopup(l, sliderPanel.getBounds().x + 1, y);
            return true;
          }
        }
      }

      if (isInValuesArea(x, y)) {
        sliderPanel.showPopupAt(sliderPanel.getBounds().x + 1, y);

        return true;
      }

      if (isInLeftStrip(x, y)) {
        sliderPanel.showPopupAt(0, y);

        return true;
      }

      return false;
    }
    catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "mouse right clicked");
      return false;
    }
  }

  private boolean isInValuesArea(int x, int y) {
    return viewBounds.contains(x, y) && Side.isRight(alignment);
  }

  private boolean isInLeftStrip(int x, int y) {
    boolean isInYBounds = y >= viewBounds.y && y <= viewBounds.y + viewBounds.height;
    // x is tested from 0, not from the view's x, across the view width less the slider width; all
    // bounds are inclusive.
    boolean isInXBounds = x >= 0 && x <= viewBounds.width - sliderPanel.getBounds().width;

    return isInYBounds && isInXBounds && Side.isLeft(alignment);
  }

  private boolean isInRightHandle(int x, int y, int w, int h) {
    Rectangle bounds = getViewBounds();
    // Example: a view at x 100 with width 60 and w 20 accepts x from 140 to 160, and y from the
    // view top to 5 px below it.
    boolean isInXBounds = x >= (bounds.x + bounds.width - w) && x <= (bounds.x + bounds.width);
    boolean isInYBounds = y >= bounds.y && y <= (bounds.y + h);

    return isInYBounds && isInXBounds && Side.isRight(alignment);
  }

  private boolean isInLeftHandle(int x, int y, int h) {
    Rectangle bounds = getViewBounds();
    // Like isInLeftStrip, x is measured from 0, across the mode control width.
    boolean isInXBounds = x >= 0 && x <= modeControl.getBounds().width;
    boolean isInYBounds = y >= bounds.y && y <= (bounds.y + h);

    return isInYBounds && isInXBounds && Side.isLeft(alignment);
  }

  @Override
  public boolean handlePress(int x, int y) {
    // An open popup takes the press before the mode and range checks.
    if (modeControl.isOpen()) {
      return modeControl.handleMousePress(x, y);
    }

    if (modeControl.getMode() == 0) {
      return false;
    }

    if (!hasValidRange()) return false;

    try {
      boolean doRepaint = false;

      if (valuesLinePainter.isVisible()) {
        if (valuesLinePainter.handleMousePress(x, y)) {
          return true;
        }
      }

      int c = orderList.size();

      for (int i = 0; i < c; i++) {
        OrderLabel l = orderList.get(i);

        if (l.isVisible()) {
          if (l.handleClick(x, y)) {
            doRepaint = true;
            break;
          }
        }
      }

      // As in handleHover, the slider sees every press, even after a label hit.
      return sliderPanel.onPress(x, y) || doRepaint;
    }
    catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "mouse pressed");
      return false;
    }
  }

  @Override
  public boolean handleRelease(int x, int y) {
    if (!hasValidRange()) return false;

    if (!isInteractive()) {
      return false;
    }

    try {
      if (modeControl.getMode() == 0) {
        return false;
      }

      if (valuesLinePainter.isVisible()) {
        if (valuesLinePainter.handleMouseRelease(x, y)) {
          return true;
        }
      }

      return sliderPanel.onRelease(x, y);
    }
    catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "mouse released");
      return false;
    }
  }

  @Override
  public boolean handleDrag(int x, int y) {
    if (!isInteractive()) {
      return false;
    }

    try {
      if (modeControl.getMode() == 0) {
        return false;
      }

      return sliderPanel.onDrag(x, y);
    }
    catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "mouse dragged");
      return false;
    }
  }

  @Override
  public boolean handleScroll(int count, int wheelRotation, int mods) {
    if (!isInteractive()) {
      return false;
    }

    try {
      if (modeControl.getMode() == 0) {
        return false;
      }

      return sliderPanel.onMouseWheel(count, wheelRotation, mods);
    }
    catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "mouse wheel moved");
      return false;
    }
  }

  @Override
  public void refresh() {
    // Width, host layout and values line visibility are refreshed, and the current mode is then
    // stored in settings.
    updateWidth();

    scaleModel.updateLayout();

    updateValuesLineVisibility();
    saveSettings(context);
  }

  private void updateValuesLineVisibility() {
    // The values line is visible in every mode except 0.
    valuesLinePainter.setVisible(modeControl.getMode() != 0);
  }

  @Override
  public double getMaxPrice() {
    // NaN after release, which makes hasValidRange fail.
    return scaleModel != null ? scaleModel.getMax() : Double.NaN;
  }

  @Override
  public double getMinPrice() {
    return scaleModel != null ? scaleModel.getMin() : Double.NaN;
  }

  @Override
  public double getCachedPrice() {
    return scaleModel != null ? scaleModel.getLastValue() : Double.NaN;
  }

  @Override
  public void revalidate() {
    // Unlike refresh, this checks that the host still exists before asking it to lay out.
    updateWidth();
    if (scaleModel != null) {
      scaleModel.updateLayout();
    }
  }

  @Override
  public Component getComponent() {
    return scaleModel != null ? scaleModel.getComponent() : null;
  }

  @Override
  public void repaint() {
    if (scaleModel != null) {
      scaleModel.requestRepaint();
    }
  }

  public void showValuesLine() {
    valuesLinePainter.sendCancelAction((byte) 1);
  }

  public void hideValuesLine() {
    valuesLinePainter.sendCancelAction((byte) 0);
  }

  public void setValuesLineDetailed() {
    valuesLinePainter.sendCancelAction((byte) 2);
  }

  public void toggleValuesLine() {
    valuesLinePainter.sendOffsetAction();
  }

  public void resetValuesLine() {
    valuesLinePainter.sendReverseAction();
  }

  public void onFocusChanged(boolean focus) {

  }

  public Rectangle getSliderBounds() {
    return sliderPanel.getBounds();
  }

  public void setPaintX(int paintX) {
    this.paintX = paintX;
  }

  public ObjectListView createOrderSnapshot() {
    // The slider panel always comes first, followed by the values line items when the line is
    // visible.
    ObjectList list = new ObjectList(3);

    list.add(sliderPanel);

    if (valuesLinePainter.isVisible()) {
      list.addAll(valuesLinePainter.getItems());
    }

    return list.getView();
  }

  @Override
  public LayoutRects getPlotArea() {
    return scaleModel.getLayoutRects();
  }

  public void setValuesLineVisible(boolean value) {
    // Visibility is then recomputed from the mode, so mode 0 keeps the line hidden whatever value
    // is passed.
    valuesLinePainter.setMaximized(value);
    updateValuesLineVisibility();
  }

  @Override
  public void onSideChanged(Side alignment) {
    // Layout is not redone here; the next setBounds places the mode control for the new side.
    this.alignment = alignment;
    sliderPanel.setAlignment(alignment);
    valuesLinePainter.setTradeInfo(alignment);
    modeControl.setAlignment(alignment);
  }

  /** Cancels every open and working order of the chart's contract. */
  public void cancelAll() {
    cancelOrders((byte) 1);
  }

  /** Cancels the buy orders of the chart's contract. */
  public void cancelBuy() {
    cancelOrders((byte) 0);
  }

  /** Cancels the sell orders of the chart's contract. */
  public void cancelSell() {
    cancelOrders((byte) 2);
  }

  // The cancel types are those of OrderPlacer.cancelOrders: 0 buys, 1 all, 2 sells.
  private void cancelOrders(byte cancelType) {
    if (orderPlacer != null) {
      orderPlacer.cancelOrders(cancelType, createOrderEvent("cancel orders"));
    }
  }

  /** Flattens the position at market. */
  public void offsetAtMarket() {
    // Offset uses placeOrder, while reverse uses placeOrderNow. Each command does nothing when no
    // placer was given.
    if (orderPlacer != null) {
      orderPlacer.placeOrder(createOrderEvent("offset"));
    }
  }

  /** Reverses the position at market. */
  public void reverseAtMarket() {
    if (orderPlacer != null) {
      orderPlacer.placeOrderNow(createOrderEvent("reverse"));
    }
  }

  /** Places a market order, a buy when buy is true, else a sell. */
  public void placeOrderAtMarket(boolean buy) {
    if (orderPlacer != null) {
      // 5 and 6 are the buy and sell market key types of OrderPlacer.placeMarketOrder.
      orderPlacer.placeMarketOrder(buy ? (byte) 5 : (byte) 6, createOrderEvent("place order at MKT"));
    }
  }

  /**
   * The account comes from the controller singleton. The component is null once the host is gone.
   */
  private OrderEvent createOrderEvent(String action) {
    return new OrderEvent(OrderEntryController.getInstance().getCurrentAccount(), getComponent(),
        "Charts -> Orders Scale -> " + action + " ", "user action", "Charts");
  }
}
