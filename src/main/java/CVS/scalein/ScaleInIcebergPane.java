package CVS.scalein;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.ButtonLayout;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.contract.Contract;
import CVS.contract.PriceEditor;
import CVS.i18n.Messages;
import CVS.order.Side;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;

/**
 * Setup pane for an iceberg scale-in. It holds the side, a quantity, a lot count and a from/to
 * price range; the width of the range in ticks sets the number of levels.
 */
class ScaleInIcebergPane extends FocusStore {

  private RangeListener listener;

  private AlgoLoadResult changeHandler;

  private IntegerEditor qtySpinner;

  private IntegerEditor lotsSpinner;

  private PriceEditor fromField;

  private PriceEditor toField;

  private ScaleInSettings settings;

  private Contract product;

  /** the last "from" value */
  private double lastFrom;

  /** the last "to" value */
  private double lastTo;

  /** the last "qty" value */
  private int lastQty;

  /**
   * Construct the setup pane.
   * @param listener the range listener
   * @param product the product
   * @param side the order side
   * @param price the anchor price
   * @param settings the settings
   */
  public ScaleInIcebergPane(RangeListener listener, Contract product, Side side, double price, 
      ScaleInSettings settings) {
    super();
    this.listener = listener;
    this.settings = settings;
    this.product = product;
    this.fromField = new PriceEditor("From Changed", product.getPriceSymbol());
    this.fromField.setPadding(6);
    this.toField = new PriceEditor("To Changed", product.getPriceSymbol());
    this.toField.setPadding(6);
    // Quantity runs from 1 to 10000. Lots start with a 1..1 range, which loadSettings or a
    // quantity change widens up to the quantity.
    this.qtySpinner = new IntegerEditor("Qty Changed", 1, 1, 10000);
    this.qtySpinner.setPadding(4);
    this.qtySpinner.setFieldVisible(false);
    this.qtySpinner.setFieldEditable(false);
    this.lotsSpinner = new IntegerEditor("Lots Changed", 1, 1, 1);
    this.lotsSpinner.setEditorLayout(ButtonLayout.SPINNING_BUTTONS);
    this.lotsSpinner.setPadding(4);
    this.lotsSpinner.setFieldVisible(false);
    this.lotsSpinner.setFieldEditable(false);
    this.buildSetupPane(side, product);
    this.loadSettings(product, side, price);
    // Listeners are attached only after loadSettings, so the values it sets reach no handler.
    this.changeHandler = new AlgoLoadResult(this);
    this.qtySpinner.addListener(this.changeHandler);
    this.lotsSpinner.addListener(this.changeHandler);
    this.fromField.addListener(this.changeHandler);
    this.toField.addListener(this.changeHandler);
  }

  @Override
  public void destroy() {
    if (this.canClose())
      return;
    this.qtySpinner.removeListener(this.changeHandler);
    this.lotsSpinner.removeListener(this.changeHandler);
    this.fromField.removeListener(this.changeHandler);
    this.toField.removeListener(this.changeHandler);
    this.changeHandler = null;
    this.fromField.destroy();
    this.toField.destroy();
    this.qtySpinner.destroy();
    this.lotsSpinner.destroy();
    this.listener = null;
    super.destroy();
  }

  /**
   * Build the window.
   * @param side the order side
   * @param product the product
   */
  private void buildSetupPane(Side side, Contract product) {
    try {
      JLabel sideLabel = new JLabel(side == Side.BUY ? Messages.getMessage("Properties",
      "Buy") : Messages.getMessage("Properties", "Sell"));
      JLabel eachLabel = new JLabel(Messages.getMessage("General", "id_each"));
      JLabel nameLabel = new JLabel(product.getName());
      JLabel fromLabel = new JLabel(Messages.getMessage("General", "id_from"));
      JLabel toLabel = new JLabel(Messages.getMessage("General", "id_to"));
      JLabel qtyLabel = new JLabel(Messages.getMessage("General", "id_in_clips_of"));
      Font plain = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      Font bold = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
      this.qtySpinner.setFont(plain);
      this.toField.setFont(plain);
      this.fromField.setFont(plain);
      this.lotsSpinner.setFont(plain);
      eachLabel.setFont(bold);
      sideLabel.setFont(bold);
      nameLabel.setFont(bold);
      qtyLabel.setFont(bold);
      fromLabel.setFont(bold);
      toLabel.setFont(bold);
      this.fromField.setEditable(false);
      this.toField.setEditable(false);
      this.fromField.setValidateOnLeave(false);
      this.toField.setValidateOnLeave(false);
      sideLabel.setForeground(side == Side.BUY ? Color.BLUE : Color.RED);
      ComponentPanel builder = new ComponentPanel();
      builder.setLayout(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      int pLen = this.getFontMetrics(plain).stringWidth(" ");
      gbc.anchor = GridBagConstraints.WEST;
      gbc.insets = new Insets(0, 0, pLen, pLen);
      /* build the first row */
      gbc.gridx = 0;
      gbc.gridy = 0;
      builder.add(sideLabel, gbc);
      gbc.gridx = 1;
      gbc.gridy = 0;
      builder.add(this.qtySpinner, gbc);
      gbc.gridx = 2;
      gbc.gridy = 0;
      builder.add(qtyLabel, gbc);
      gbc.gridx = 3;
      gbc.gridy = 0;
      builder.add(this.lotsSpinner, gbc);
      gbc.gridx = 5;
      gbc.gridy = 0;
      builder.add(eachLabel, gbc);
      gbc.gridx = 6;
      gbc.gridy = 0;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      builder.add(nameLabel, gbc);
      gbc.gridwidth = 1;
      /* build the second row */
      gbc.gridx = 0;
      gbc.gridy = 1;
      builder.add(fromLabel, gbc);
      gbc.gridx = 1;
      gbc.gridy = 1;
      builder.add(this.fromField, gbc);
      gbc.gridx = 4;
      gbc.gridy = 1;
      builder.add(toLabel, gbc);
      gbc.gridx = 5;
      gbc.gridy = 1;
      gbc.gridwidth = 2;
      builder.add(this.toField, gbc);
      this.setLayout(new BorderLayout(5, 5));
      this.add(builder, BorderLayout.WEST);
    } catch (Throwable exp) {
      ErrorReporter.report(exp, this.getClass(), "Scale-in Iceberg: setup pane");
    }
  }

  /**
   * When the field value changes, update the visual elements.
   * @param action the event type
   */
  void onFieldChanged(String action) {
    // Only quantity, from and to changes act here. A lots change alone does nothing; lots reach
    // the settings only with the next save. The snapshot is taken even when the rebuild is
    // refused, so the same values do not act twice.
    try {
      if (this.hasChanged())
        if (action.equals("Qty Changed")) {
          // Keeps the lot count within 1..qty.
          this.lotsSpinner.setRange(1, this.qtySpinner.getValue());
          this.onRangeChanged();
          this.snapshot();
        }
        else if (action.equals("From Changed")
            || action.equals("To Changed")) {
          this.onRangeChanged();
          this.snapshot();
        }
    } catch (Throwable exp) {
      ErrorReporter.report(exp, this.getClass(), "Scale-in Iceberg: event in setup pane");
    }
  }

  /**
   * Fires when the range changes.
   */
  private void onRangeChanged() {
    try {
      // An out-of-range or NaN price leaves the settings untouched and the listener uninformed.
      if (this.canRequestRebuild()) {
        this.saveSettings();
        if (this.listener != null)
          this.listener.onRangeChanged();
      }
    } catch (Throwable exp) {
      ErrorReporter.report(exp, this.getClass(), "Scale-in Iceberg: event range changed");
    }
  }

  /**
   * Check if it is possible to request a rebuild.
   * @return true if it is possible to request rebuild of the leg set
   */
  private boolean canRequestRebuild() {
    boolean ok = false;
    try {
      double to = this.getTo();
      double from = this.getFrom();
      // A NaN price, or any failure during the check, refuses the rebuild.
      if (!Double.isNaN(to) && !Double.isNaN(from)) {
        double tickSize = this.product.getTickSize();
        double diff = Math.abs(to - from);
        // The range may span at most 400 ticks, inclusive. With a 0.25 tick that is a price
        // difference of 100.0.
        double maxDiff = 400.0 * tickSize;
        /* it's ok */
        if (Double.compare(diff, maxDiff) <= 0)
          ok = true;
      }
    } catch (Throwable exp) {
      ErrorReporter.report(exp, this.getClass(),
          "Scale-in Iceberg: check if the rebuild can be requested");
    }
    return ok;
  }

  /**
   * Load the settings from the data model.
   * @param product the product
   * @param side the order side
   * @param price the anchor price
   */
  private void loadSettings(Contract product, Side side, double price) {
    try {
      if (this.settings == null)
        return;
      /* iceberg quantity, number of quantities */
      int qty = this.settings.getIcebergQty();
      this.qtySpinner.setValue(qty);
      // The maximum is raised first, so the stored lot count is set against 1..qty rather than the
      // initial 1..1 range.
      this.lotsSpinner.setMaximum(qty);
      this.lotsSpinner.setValue(this.settings.getIcebergLots());
      /* from and to price */
      double ts = product.getTickSize();
      this.fromField.setPriceValue(ts);
      this.fromField.setValue(price);
      /* number of levels */
      int levels = this.settings.getIcebergLevels();
      // Zero or negative stored levels become a single level, with to equal to from.
      if (levels < 1)
        levels = 1;
      double to = price;
      // Buys step down from the anchor and sells step up. Price 100, tick 0.5 and 5 levels give to
      // = 98.0 for a buy and 102.0 for a sell.
      if (side == Side.BUY)
        to -= (ts * (levels - 1));
      else
        to += (ts * (levels - 1));
      this.toField.setPriceValue(ts);
      this.toField.setValue(to);
    } catch (Throwable exp) {
      ErrorReporter.report(exp, this.getClass(), "Scale-in Iceberg: load from settings");
    }
  }

  /**
   * Save the settings into the data model.
   */
  private void saveSettings() {
    try {
      if (this.settings == null)
        return;
      double from = this.fromField.getValue();
      double to = this.toField.getValue();
      double ts = this.fromField.getRoundedValue();
      // This is the inverse of loadSettings. From 100, to 98 and step 0.5 give round(4.0) + 1 = 5
      // levels; rounding absorbs floating error in the difference. The from field's step serves as
      // the tick size.
      int levels = (int) Math.round(Math.abs(to - from) / ts) + 1;
      int qty = this.qtySpinner.getValue();
      int lots = this.lotsSpinner.getValue();
      this.settings.setIcebergLevels(levels);
      this.settings.setIcebergQty(qty);
      this.settings.setIcebergLots(lots);
    } catch (Throwable exp) {
      ErrorReporter.report(exp, this.getClass(), "Scale-in Iceberg: save to settings");
    }
  }

  /**
   * Return the from price.
   * @return the from price
   */
  public double getFrom() {
    return this.fromField.getValue();
  }

  /**
   * Return the to price.
   * @return the to price
   */
  public double getTo() {
    return this.toField.getValue();
  }

  /**
   * Set the range.
   * @param from the from price
   * @param to the to price
   */
  public void setRange(double from, double to) {
    // Saves directly, without the 400-tick check, the change snapshot or a listener call.
    this.fromField.setValue(from);
    this.toField.setValue(to);
    this.saveSettings();
  }

  /**
   * Return the quantity per order.
   * @return the quantity
   */
  public int getQty() {
    return this.qtySpinner.getValue();
  }

  /**
   * Return the number of orders per series.
   * @return the number of orders
   */
  public int getLots() {
    return this.lotsSpinner.getValue();
  }

  /**
   * Check if the state has changed since last time.
   * @return true if there's a change
   */
  private boolean hasChanged() {
    // The snapshot fields start at zero and are not set at construction, so the first event after
    // loading normally counts as a change. Doubles are compared exactly, and lots are not part of
    // the check.
    boolean bool = false;
    if (this.lastFrom != this.getFrom() || this.lastTo != this.getTo()
        || this.lastQty != this.getQty())
      bool = true;
    return bool;
  }

    /**
   * Takes the current values as the baseline, so only later edits count as changes.
   */
  public void reset() {
    this.snapshot();
  }

  /**
   * Takes the rebuilt values as the baseline and repaints the pane.
   */
  public void refresh() {
    this.snapshot();
    this.revalidate();
    this.repaint();
  }

/**
   * Snapshot the state.
   */
  private void snapshot() {
    this.lastFrom = this.getFrom();
    this.lastTo = this.getTo();
    this.lastQty = this.getQty();
  }

}
