/*
 * Lays out and feeds the info panel beside a chart: a current-point box, a session OHLC box, an
 * indicators box and, when the pro feature is available, a position box, each wrapped in a named
 * InfoBoxItem. Chart, bar, mapper and formatter changes arriving through the renderer hooks are
 * passed on to the child boxes. Formatter changes trigger updateLayout, which gives every shown
 * item the width the current-point box needs. The indicators item is added or removed as the
 * indicator count changes, and failures during chart setup and layout are reported rather than
 * thrown.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.chart.currency.CurrencyProvider;
import CVS.chart.currency.ValueFormatter;
import CVS.q.c.timezone.ZoneConverter;
import CVS.q.c.timezone.ZoneProvider;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Insets;
import java.awt.Rectangle;

class ChartInfoContainer extends AbstractChartRenderer
{
  private String sessionTitle;
  private String indicatorsTitle;
  private String positionTitle;
  private CurrentPointBox currentPointBox;
  private OhlcSummaryPanel sessionBox;
  private IndicatorCanvas indicatorsBox;
  private PositionChartPanel orderEntryBox;
  
  public ChartInfoContainer (ComponentBounds host, ChartHost2 overlayManager, FontSizeController resizer) {
    super(host, overlayManager, resizer);
    this.currentPointBox = new CurrentPointBox(host);
    addChild(new InfoBoxItem ("current point", this.currentPointBox));
    this.sessionBox = new OhlcSummaryPanel(host);
    this.sessionTitle = Messages.getMessage ("Charts", "SESSION");
    addChild(new InfoBoxItem ("session", this.sessionTitle, this.sessionTitle, this.sessionBox, false));
    this.indicatorsBox = new IndicatorCanvas();
    this.indicatorsTitle = Messages.getMessage ("Charts", "INDICATORS");
    addChild(new InfoBoxItem ("indicators", this.indicatorsTitle, this.indicatorsBox));
    // Without the pro feature orderEntryBox stays null, which release checks for.
    if (ChartOptions.isProFeatureAvailable()) {
      this.orderEntryBox = new PositionChartPanel(host);
      this.positionTitle = Messages.getMessage ("Charts", "POSITION P/L");
      addChild(new InfoBoxItem ("order entry", this.positionTitle, this.orderEntryBox));
    } 
  }
  
  @Override
  public void release() {
    // The position box exists only with the pro feature, so it alone is null-checked.
    if (this.orderEntryBox != null)
      this.orderEntryBox.release(); 
    this.currentPointBox.release();
    this.sessionBox.release();
    this.indicatorsBox.release();
    super.release();
  }

  @Override
  public void setBar(PriceBar point) {
    super.setBar(point);
    this.currentPointBox.updateFromPoint(point);
    this.indicatorsBox.setDisplayStyle(point);
  }
  
  @Override
  public void setCharMapper(CharMapper state) {
    super.setCharMapper(state);
    this.currentPointBox.updateFromState(state);
    this.sessionBox.setDisplayFormat(state);
    this.indicatorsBox.setColorScheme(state);
  }
  
  @Override
  public void setChart(AbstractChart controller) {
    super.setChart(controller);
    this.currentPointBox.setChart(controller);
    this.sessionBox.setDataSource(controller);
    try {
      // Only charts imported from an XLS file are checked: the session box is enabled only when
      // the cast controller still has a data source. Any failure here, including the cast, is
      // reported, and setChart still goes on to style the indicators box.
      if (controller != null && controller.getSymbolInfo() != null && controller.getSymbolInfo().getDataSource() != null)
        if (controller.getSymbolInfo().getDataSource().getType() == DataSourceType.XLS_FILE) {
          AbstractChartController chart = (AbstractChartController)controller;
          this.sessionBox.setEnabled((chart.getDataSource() != null));
        }  
    } catch (Throwable x) {
      ErrorReporter.report(x, getClass(), "Charts - checking to see if imported chart has a valid quote");
    } 
    this.indicatorsBox.setStyle(controller);
  }
  
  @Override
  public void setIndicators(IndicatorsContainer controller) {
    super.setIndicators(controller);
    updateIndicators(controller);
  }
  
  private void updateIndicators(IndicatorsContainer controller) {
    // The indicators item is kept only while at least one indicator exists; it is added again only
    // when findChild finds none, so repeated calls with indicators do not duplicate it.
    boolean shown = (controller.getIndicatorCount() > 0);
    InfoBoxItem item = findChild("indicators");
    if (shown) {
      if (item == null)
        addChild(new InfoBoxItem ("indicators", this.indicatorsTitle, this.indicatorsBox)); 
    } else {
      detachChild(item);
    } 
    this.indicatorsBox.setIndicators(controller);
  }
  
  @Override
  void onOverlayAdded(ChartOverlay overlay) {}
  
  @Override
  void onOverlayRemoved(ChartOverlay overlay) {}
  
  @Override
  void onOverlayChanged(ChartOverlay overlay) {}
  
  @Override
  void updateContent() {}
  
  @Override
  void updateOverlayChart(AbstractChart controller, String action_command) {}  
  
  @Override
  public void updateLayout() {
    try {
      this.currentPointBox.updateItemSpacing();
      this.sessionBox.updateItemSpacing();
      // The value columns of the current-point box set the common width; the panel becomes that
      // width plus its left and right padding, so 120 with insets of 4 and 4 gives 128, while the
      // rectangle from getBounds keeps its height and is resized in place.
      int width = this.currentPointBox.firstPagePosition();
      Rectangle bounds = getBounds();
      Insets insets = getPadding();
      bounds.setSize(width + insets.left + insets.right, (int)bounds.getHeight());
      ObjectListView items = getChildList();
      for (int i = 0; i < items.size(); i++) {
        InfoBoxItem item = (InfoBoxItem)items.get(i);
        InfoBoxArea box = item.getContent();
        // Grid boxes recompute spacing for every item, shown or not; only shown items are resized.
        if (box instanceof GridLayout2)
          ((GridLayout2)box).updateItemSpacing(); 
        if (item.isShown()) {
          bounds = item.getBounds();
          // Keeps the item's position and height and gives it the common width.
          item.setBounds((int)bounds.getX(), (int)bounds.getY(), width, (int)bounds.getHeight());
        } 
      } 
    } catch (Throwable x) {
      ErrorReporter.report(x, getClass(), "Charts - update PFChartInfoBox width based on price representation");
    } 
  }
  
  @Override
  public void onChanged2() {
    CurrencyProvider provider = getLabelFont();
    // No provider means no formatter yet, so the boxes and layout are left as they were.
    if (provider == null)
      return; 
    ValueFormatter valueFormatter = provider.formatterFor(getChart());
    this.currentPointBox.setRenderer(valueFormatter);
    this.sessionBox.setRenderer(valueFormatter);
    this.indicatorsBox.setRenderer(valueFormatter);
    // Formatted values may change width, so the layout is redone after the formatters change.
    updateLayout();
  }
  
  @Override
  public void onStateChanged(ZoneProvider zoneProvider) {
    // The current-point box is the only child that receives the zone converter.
    ZoneConverter zoneConverter = zoneProvider.createDisplay(getChart());
    this.currentPointBox.setZoneConverter(zoneConverter);
  }
}
