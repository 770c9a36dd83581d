/*
 * Shows the details of one point-and-figure column in a grid: high, low, column price, previous
 * and next reversal, session last with net change, last size and time. setChart resets every
 * value, takes the box size and quote model from the chart and subscribes a QuoteListener to that
 * model; updateFromPoint fills the column values from a selected bar, and updateFromParams
 * refreshes the session values when quote fields change. setBounds places the seven caption
 * children in the first column, and paint draws each caption with its value beside it, row by row.
 * Theme, formatter, mapper and zone settings are forwarded to the value labels.
 */
package CVS.chart;

import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.chart.currency.ValueFormatter;
import app.chart.popup.ChartColors;
import CVS.q.c.timezone.ZoneConverter;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.quotes.QuoteModel;
import CVS.text.EmphasisManager;
import CVS.text.TextRenderer;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;
import javax.swing.SwingConstants;

class CurrentPointBox extends GridLayout2
{
  AbstractChart chart;
  private Color infoColor;
  private Color highColor;
  private Color lowColor;
  private FormattedNumber highLabel;
  private FormattedNumber lowLabel;
  private FormattedNumber limitLabel;
  private FormattedNumber reversalLabel;
  private FormattedNumber nextReversalLabel;
  private FormattedNumber sessionLastLabel;
  private ProfitValue netChangeLabel;
  private TimeLabelFormatter timeLabel;
  private LongValueLabel lastSizeLabel;
  private ComponentBounds host;
  /**
   * Box size times the series value, set in setChart; it is NaN until a chart is set, which makes
   * the next reversal NaN too.
   */
  private double boxSizeValue;
  private QuoteModel chartData;
  /**
   * True when the bar shown is the chart's last one; paint draws the last size only then.
   */
  private boolean sameAsCurrent;
  /**
   * Reused rectangle for the value column, repositioned row by row on each paint.
   */
  private Rectangle labelBounds;
  private QuoteListener dataListener;
  
  public CurrentPointBox (ComponentBounds host) {
    this.host = host;
    // Three columns: captions, values, and a third column holding last size and date.
    setColumns (3);
    setScrollOffset (7);
    this.infoColor = Color.BLACK;
    this.highColor = Color.RED;
    this.lowColor = Color.GREEN;
    this.highLabel = new FormattedNumber(Messages.getMessage ("Properties", "High"));
    this.lowLabel = new FormattedNumber(Messages.getMessage ("Properties", "Low"));
    this.limitLabel = new FormattedNumber(Messages.getMessage ("Properties", "Limit"));
    this.reversalLabel = new FormattedNumber(Messages.getMessage ("TableHeaders", "id_prev_rev"));
    this.nextReversalLabel = new FormattedNumber(Messages.getMessage ("TableHeaders", "id_next_rev"));
    this.sessionLastLabel = new FormattedNumber(Messages.getMessage ("Charts", "Ses Last"));
    this.netChangeLabel = new ProfitValue(Messages.getMessage ("Charts", "Net Chg"));
    this.timeLabel = new TimeLabelFormatter(Messages.getMessage ("OrderEntry", "Time"));
    this.lastSizeLabel = new LongValueLabel(Messages.getMessage ("Charts", "Last Size"));
    addChild (new ChartTooltip ("label_high", this.highLabel.getLabel()));
    addChild (new ChartTooltip ("label_low", this.lowLabel.getLabel()));
    addChild (new ChartTooltip ("label_limit", this.limitLabel.getLabel()));
    addChild (new ChartTooltip ("label_reversal", this.reversalLabel.getLabel()));
    addChild (new ChartTooltip ("label_nextr_reversal", this.nextReversalLabel.getLabel()));
    addChild (new ChartTooltip ("label_session_last", this.sessionLastLabel.getLabel()));
    addChild (new ChartTooltip ("label_time", this.timeLabel.getLabel()));
    this.sameAsCurrent = false;
    this.boxSizeValue = Double.NaN;
    this.chartData = null;
    this.dataListener = null;
    this.chart = null;
    this.labelBounds = new Rectangle();
  }

  @Override
  public void release() {
    // A second release is a no-op.
    if (isReleased2())
      return; 
    this.chart = null;
    detachListener();
    this.chartData = null;
    this.host = null;
    super.release();
  }
  
  private void refresh() {
    // Drops any listener before adding a new one, so this box keeps at most one QuoteListener on
    // the model.
    if (this.dataListener != null)
      detachListener(); 
    if (this.chartData != null) {
      this.dataListener = new QuoteListener(this);
      this.chartData.addListener(this.dataListener);
    } 
  }
  
  private void detachListener() {
    // Needs both the model and the listener; the listener is removed from the model it was added
    // to, so the model must not be replaced before this runs, which is why setChart detaches
    // first.
    if (this.chartData != null && this.dataListener != null) {
      this.chartData.removeListener(this.dataListener);
      this.dataListener = null;
    } 
  }
  
  void updateFromParams(ObjectListView params) {
    try {
      boolean refreshLabel = false;
      double lastPrice = Double.NaN;
      for (int i = 0; i < params.size(); i++) {
        String key = (String)params.get(i);
        if (key == null)
          continue; 
        // Both ls and st feed the session last, and the last non-NaN value in the list wins; if
        // the model gives NaN for ls and 101.5 for st, the label shows 101.5, and NaN stays only
        // when neither is valid.
        if (key.equals("ls") || key.equals("st")) {
          refreshLabel = true;
          double lsValue = this.chartData.getValueFor(key);
          if (!Double.isNaN(lsValue))
            lastPrice = lsValue; 
          continue;
        } 
        // A last-size change alone updates the label but triggers no repaint here.
        if (key.equals("lssz"))
          updateLastSize(); 
      } 
      if (refreshLabel) {
        this.sessionLastLabel.setValue(lastPrice);
        if (this.chartData.getUnderlying().isPerpetual())
          this.sessionLastLabel.setSuffix("D"); 
        // Net change is computed by ProfitValue from the ps field and the last price; its sign
        // later picks the session color in paint.
        this.netChangeLabel.setValues(this.chartData.getValueFor("ps"), lastPrice);
        Rectangle bounds = getBounds();
        // Repaints this box's area on the host once the session values have changed.
        this.host.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
      } 
    } catch (Throwable x) {
      // Any failure, such as a missing model, is reported and the rest of the update is dropped.
      ErrorReporter.report(x, getClass(), "update");
    } 
  }
  
  private void updateLastSize() {
    long lastSize = 0L;
    if (this.chartData != null)
      lastSize = this.chartData.getRoundedLong("lssz"); 
    this.lastSizeLabel.setValue(lastSize);
  }
  
  public void updateFromPoint(PriceBar point) {
    if (point != null) {
      // The bar must be a ColumnData or the cast throws; a null bar leaves all values as they
      // were.
      ColumnData cd = (ColumnData)point;
      this.highLabel.setValue(point.high);
      this.lowLabel.setValue(point.low);
      this.limitLabel.setValue(cd.price);
      this.reversalLabel.setValue(point.first);
      this.timeLabel.setTimestamp(this.chart.getPointTime(point), point.status);
      // Direction 0 puts the next reversal one box below the column price and any other direction
      // one box above: price 100 with a box of 0.5 gives 99.5 or 100.5.
      if (cd.getDirection() == 0) {
        this.nextReversalLabel.setValue(cd.price - this.boxSizeValue);
      } else {
        this.nextReversalLabel.setValue(cd.price + this.boxSizeValue);
      } 
      // Identity comparison with the chart's last bar, not equals.
      if (this.chart != null && point == this.chart.getStartTime().getLast()) {
        this.sameAsCurrent = true;
      } else {
        this.sameAsCurrent = false;
      } 
    } 
  }
  
  public void updateFromState(CharMapper state) {
    this.highLabel.setFormatter(state);
    this.lowLabel.setFormatter(state);
    this.limitLabel.setFormatter(state);
    this.reversalLabel.setFormatter(state);
    this.nextReversalLabel.setFormatter(state);
    this.sessionLastLabel.setFormatter(state);
    this.netChangeLabel.setFormatter(state);
  }
  
  /**
   * Clears every value and detaches from the old model before any new model is attached. The
   * controller must be a ChartDataSeries or null, or the cast throws. With null, everything stays
   * reset and the box size stays NaN.
   */
  public void setChart(AbstractChart controller) {
    this.chart = controller;
    this.highLabel.reset();
    this.lowLabel.reset();
    this.limitLabel.reset();
    this.reversalLabel.reset();
    this.nextReversalLabel.reset();
    this.sessionLastLabel.reset();
    this.netChangeLabel.reset();
    this.timeLabel.reset();
    detachListener();
    this.chartData = null;
    this.boxSizeValue = Double.NaN;
    ChartDataSeries data = (ChartDataSeries)controller;
    if (data != null) {
      // A box size of 2 and a value of 0.25, for example, give 0.5 per box.
      this.boxSizeValue = data.getSource().getBoxSize() * data.getSource().getValue();
      this.chartData = data.getDataSource();
      refresh();
      // The pad character stays a space when the series has no quote model.
      char padChar = ' ';
      if (this.chartData != null)
        padChar = this.chartData.getFormatChar(); 
      this.highLabel.setPadChar(padChar);
      this.lowLabel.setPadChar(padChar);
      this.limitLabel.setPadChar(padChar);
      this.reversalLabel.setPadChar(padChar);
      this.nextReversalLabel.setPadChar(padChar);
      this.sessionLastLabel.setPadChar(padChar);
      this.netChangeLabel.setPadChar(padChar);
      if (this.chartData != null) {
        double lastPrice = this.chartData.getValueFor("ls");
        // Falls back to st when ls is NaN, as updateFromParams does.
        if (Double.isNaN(lastPrice))
          lastPrice = this.chartData.getValueFor("st"); 
        long lastTime = this.chartData.getTimestamp("ts");
        this.sessionLastLabel.setValue(lastPrice);
        if (this.chartData.getUnderlying().isPerpetual())
          this.sessionLastLabel.setSuffix("D"); 
        this.netChangeLabel.setValues(this.chartData.getValueFor("ps"), lastPrice);
        // The td field goes in the same slot that updateFromPoint fills with a bar's status.
        this.timeLabel.setTimestamp(lastTime, this.chartData.getInt("td"));
      } 
      updateLastSize();
    } 
  }
  
  @Override
  public void paint(Graphics graphics, InteractionMode mode) {
    RenderingHintsCache hintsCache = RenderingHintsCache.getInstance();
    Graphics2D g2d = (Graphics2D)graphics;
    Map oldHints = hintsCache.getHints(g2d);
    // Desktop rendering hints are applied for the text, and the hints saved here are restored at
    // the end of paint.
    hintsCache.setHints(g2d, hintsCache.getDesktopHints());
    // Selection mode draws everything in the foreground color instead of the theme colors.
    if (mode == InteractionMode.SELECTION) {
      g2d.setColor(ChartColors.FOREGROUND);
    } else {
      g2d.setColor(this.infoColor);
    } 
    Rectangle bounds = getBounds();
    Contract contract = (this.chartData == null) ? null : this.chartData.getUnderlying();
    TextRenderer textRenderer = EmphasisManager.getInstance().getRenderer(contract);
    // Values go in the second column; labelBounds.y moves to each row's end so the text is aligned
    // to the row bottom.
    this.labelBounds.x = bounds.x + pageOffset(1);
    this.labelBounds.width = getBounds().width;
    this.labelBounds.height = textRenderer.measureHeight(getBoldFont());
    int row = 0;
    ChartTooltip highLabelItem = findChild("label_high");
    highLabelItem.setBaseFont(getFont());
    highLabelItem.drawText(g2d, mode);
    g2d.setFont(getBoldFont());
    this.labelBounds.y = bounds.y + rowEnd(row);
    textRenderer.drawTextInFont(g2d, this.labelBounds, getBoldFont(), SwingConstants.LEFT, SwingConstants.BOTTOM, g2d.getColor(), this.highLabel.getPadChar(), this.highLabel.getText(), true);
    row++;
    ChartTooltip lowLabelItem = findChild("label_low");
    lowLabelItem.setBaseFont(getFont());
    lowLabelItem.drawText(g2d, mode);
    g2d.setFont(getBoldFont());
    this.labelBounds.y = bounds.y + rowEnd(row);
    textRenderer.drawTextInFont(g2d, this.labelBounds, getBoldFont(), SwingConstants.LEFT, SwingConstants.BOTTOM, g2d.getColor(), this.lowLabel.getPadChar(), this.lowLabel.getText(), true);
    row++;
    ChartTooltip limitLabelItem = findChild("label_limit");
    limitLabelItem.setBaseFont(getFont());
    limitLabelItem.drawText(g2d, mode);
    g2d.setFont(getBoldFont());
    this.labelBounds.y = bounds.y + rowEnd(row);
    textRenderer.drawTextInFont(g2d, this.labelBounds, getBoldFont(), SwingConstants.LEFT, SwingConstants.BOTTOM, g2d.getColor(), this.limitLabel.getPadChar(), this.limitLabel.getText(), true);
    row++;
    ChartTooltip reversalItem = findChild("label_reversal");
    reversalItem.setBaseFont(getFont());
    reversalItem.drawText(g2d, mode);
    g2d.setFont(getBoldFont());
    this.labelBounds.y = bounds.y + rowEnd(row);
    textRenderer.drawTextInFont(g2d, this.labelBounds, getBoldFont(), SwingConstants.LEFT, SwingConstants.BOTTOM, g2d.getColor(), this.reversalLabel.getPadChar(), this.reversalLabel.getText(), true);
    row++;
    ChartTooltip nextReversalItem = findChild("label_nextr_reversal");
    nextReversalItem.setBaseFont(getFont());
    nextReversalItem.drawText(g2d, mode);
    g2d.setFont(getBoldFont());
    this.labelBounds.y = bounds.y + rowEnd(row);
    textRenderer.drawTextInFont(g2d, this.labelBounds, getBoldFont(), SwingConstants.LEFT, SwingConstants.BOTTOM, g2d.getColor(), this.nextReversalLabel.getPadChar(), this.nextReversalLabel.getText(), true);
    row++;
    ChartTooltip sessionLastItem = findChild("label_session_last");
    sessionLastItem.setBaseFont(getFont());
    sessionLastItem.drawText(g2d, mode);
    Color sessionColor = this.infoColor;
    // The session last color follows net change: positive uses the high color, negative the low
    // color, and zero or NaN the info color because both comparisons fail.
    if (this.netChangeLabel.getChange() > 0.0D) {
      sessionColor = this.highColor;
    } else if (this.netChangeLabel.getChange() < 0.0D) {
      sessionColor = this.lowColor;
    } 
    if (mode == InteractionMode.SELECTION) {
      g2d.setColor(ChartColors.FOREGROUND);
    } else {
      g2d.setColor(sessionColor);
    } 
    g2d.setFont(getBoldFont());
    this.labelBounds.y = bounds.y + rowEnd(row);
    textRenderer.drawTextInFont(g2d, this.labelBounds, getBoldFont(), SwingConstants.LEFT, SwingConstants.BOTTOM, g2d.getColor(), this.sessionLastLabel.getPadChar(), this.sessionLastLabel.getText(), true);
    // The color returns to the info color for the last size and the time row.
    if (mode == InteractionMode.SELECTION) {
      g2d.setColor(ChartColors.FOREGROUND);
    } else {
      g2d.setColor(this.infoColor);
    } 
    // the last size is only shown while the latest bar is displayed
    if (this.sameAsCurrent)
      g2d.drawString(this.lastSizeLabel.getText(), bounds.x + pageOffset(2), bounds.y + rowEnd(row)); 
    row++;
    ChartTooltip timeLabelItem = findChild("label_time");
    timeLabelItem.setBaseFont(getFont());
    timeLabelItem.drawText(g2d, mode);
    // Time and date share the last row, in the second and third columns, drawn with drawString
    // rather than through the text renderer.
    g2d.drawString(this.timeLabel.getTimeText(), bounds.x + pageOffset(1), bounds.y + rowEnd(row));
    g2d.drawString(this.timeLabel.getDateText(), bounds.x + pageOffset(2), bounds.y + rowEnd(row));
    row++;
    // Restores the saved hints so later painting on the same graphics is unaffected.
    hintsCache.setHints(g2d, oldHints);
  }
  
  @Override
  public void setTheme(ChartSettings2 settings) {
    super.setTheme(settings);
    ChartSettings3 colors = settings.getDrawing();
    this.infoColor = colors.getColor("Information");
    this.highColor = colors.getColor("HighValue");
    this.lowColor = colors.getColor("LowValue");
    // A theme color equal to the box background is darkened so its text stays visible; the
    // background color must be present, since equals is called on it.
    Color bg = colors.getColor("BoxBg");
    if (bg.equals(this.infoColor))
      this.infoColor = ColorUtil.darken(this.infoColor); 
    if (bg.equals(this.highColor))
      this.highColor = ColorUtil.darken(this.highColor); 
    if (bg.equals(this.lowColor))
      this.lowColor = ColorUtil.darken(this.lowColor); 
  }
  
  @Override
  public void setBounds(int x, int y, int width, int height) {
    super.setBounds(x, y, width, height);
    int row = 0;
    // Each caption child goes in the first column, one row height per row and as wide as the
    // leading space; the values are placed in paint, so this row order must match the one used
    // there.
    findChild("label_high").setBounds(x + pageOffset(0), y + getRowHeight() * row, getLeadingSpace(), getRowHeight());
    row++;
    findChild("label_low").setBounds(x + pageOffset(0), y + getRowHeight() * row, getLeadingSpace(), getRowHeight());
    row++;
    findChild("label_limit").setBounds(x + pageOffset(0), y + getRowHeight() * row, getLeadingSpace(), getRowHeight());
    row++;
    findChild("label_reversal").setBounds(x + pageOffset(0), y + getRowHeight() * row, getLeadingSpace(), getRowHeight());
    row++;
    findChild("label_nextr_reversal").setBounds(x + pageOffset(0), y + getRowHeight() * row, getLeadingSpace(), getRowHeight());
    row++;
    findChild("label_session_last").setBounds(x + pageOffset(0), y + getRowHeight() * row, getLeadingSpace(), getRowHeight());
    row++;
    findChild("label_time").setBounds(x + pageOffset(0), y + getRowHeight() * row, getLeadingSpace(), getRowHeight());
    row++;
  }
  
  @Override
  public void setRenderer(ValueFormatter formatter) {
    super.setRenderer(formatter);
    this.highLabel.setNumberFormat(formatter);
    this.lowLabel.setNumberFormat(formatter);
    this.limitLabel.setNumberFormat(formatter);
    this.reversalLabel.setNumberFormat(formatter);
    this.nextReversalLabel.setNumberFormat(formatter);
    this.sessionLastLabel.setNumberFormat(formatter);
    this.netChangeLabel.setCustomFormatter(formatter);
  }
  
  public void setZoneConverter(ZoneConverter zoneConverter) {
    // Only the time label uses the zone converter.
    this.timeLabel.setLabelProvider(zoneConverter);
  }
}
