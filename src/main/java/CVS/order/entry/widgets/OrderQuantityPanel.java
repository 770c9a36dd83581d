package CVS.order.entry.widgets;

import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.editors.CurrencyField;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.CurrencyCode;
import CVS.contract.StockInstrument;
import CVS.orderentry.OrderEditorPanel;
import CVS.orderentry.OrderMode;
import CVS.util.ErrorReporter;
import CVS.util.LogManager;
import CVS.order.Side;

import java.awt.Font;

import javax.swing.JComponent;

/**
 * Order quantity panel.
 */
class OrderQuantityPanel extends LifecycleObject {

   /**
    * symbol passed to the action listeners.
    */
   private String symbol;

   /**
    * the order side.
    */
   private Side side;

   /**
    * Last price passed to updatePrice, and NaN until then. A NaN or zero value blocks the
    * conversion of a monetary amount into a quantity.
    */
   private double lastPrice;

   /**
    * Field to display and capture the order quantity.
    */
   private OrderEditorPanel quantityField;

   /**
    * Radio button for order quantity.
    */
   private RadioButton quantityRadio;

   /**
    * Component to display the monetary value of the order quantity.
    */
   private MonetaryValueLabel2 monetaryValueLabel;

   /**
    * Field to display and capture the monetary value of the order.
    */
   private CurrencyField monetaryField;

   /**
    * Radio button for monetary value.
    */
   private RadioButton monetaryRadio;

   /**
    * component to connect the various components and respond to events.
    */
   private QuantityFieldListener2 selectionListener;

   /**
    * List of listeners notified when the quantity changes.
    */
   private ObjectList actionListeners;

   /**
    * Constructor. Create a new instance of the order quantity panel.
    *
    * @param symbol   The symbol passed to the action listeners.
    * @param _model       The stock instrument.
    * @param side     the order side (buy, sell etc)
    * @param quantity The initial order quantity.
    * @param maxQty   The maximum allowed order quantity.
    * @param mode     The order mode (place order,replace order).
    */
   public OrderQuantityPanel(String symbol, StockInstrument _model, Side side, int quantity, int maxQty, OrderMode2 mode) {

      // A mode of PLACE_ORDER maps to OrderMode.PLACE_ORDER; every other mode maps to
      // REPLACE_ORDER.
      this.symbol = symbol;
      this.side = side;
      this.lastPrice = Double.NaN;

      // setup components.
      OrderMode _mode = mode == OrderMode2.PLACE_ORDER ? OrderMode.PLACE_ORDER : OrderMode.REPLACE_ORDER;
      // The name strings given to the fields and radios are the values QuantityFieldListener2
      // dispatches on, so they must change together.
      quantityField = new OrderEditorPanel("Quantity Field", quantity, maxQty, Integer.MAX_VALUE, maxQty, _model, _mode); //$NON-NLS-1$
      quantityField.setEditable(false);
      // Null when the currency lookup failed.
      CurrencyCode type = resolveMonetaryType(_model);
      monetaryField = new CurrencyField("Monetary Field", type); //$NON-NLS-1$
      monetaryValueLabel = new MonetaryValueLabel2(_model);
      quantityRadio = new RadioButton("Quantity Radio", ""); //$NON-NLS-1$
      monetaryRadio = new RadioButton("Monetary Radio", ""); //$NON-NLS-1$

      RadioGroup group = new RadioGroup();
      group.addRadio(quantityRadio);
      group.addRadio(monetaryRadio);
      quantityRadio.setSelected(true);

      // attach the listeners
      selectionListener = new QuantityFieldListener2(this);
      // One listener serves all four components and routes by source name. Because the quantity
      // radio starts selected, the final updateEnabledState enables only the quantity field.
      quantityField.addActionListener(selectionListener);
      monetaryField.addListener(selectionListener);
      quantityRadio.addActionListener(selectionListener);
      monetaryRadio.addActionListener(selectionListener);

      // create collection of action listeners.
      actionListeners = new ObjectList(1);

      // full update of the related components.
      updateEnabledState();
   }

   /**
    * Release resources used by this object.
    */
   @Override
   public void release() {
      // Returns early on a second call, so release runs once.
      if (isReleased2()) {
         return;
      }

      actionListeners.release();

      // The listener is detached before the components are destroyed.
      quantityField.removeActionListener(selectionListener);
      monetaryField.removeListener(selectionListener);
      quantityRadio.removeActionListener(selectionListener);
      monetaryRadio.removeActionListener(selectionListener);
      monetaryValueLabel.destroy();
      monetaryField.destroy();
      quantityField.destroy();
      monetaryRadio.dispose();
      quantityRadio.dispose();

      super.release();
   }

   /**
    * Add a listener notified when the quantity changes.
    *
    * @param listener The listener to add.
    */
   public void addActionListener(StringActionListener listener) {
      actionListeners.add(listener);
   }

   public void removeActionListener(StringActionListener listener) {
      actionListeners.remove(listener);
   }

   /**
    * Notify the action listeners with the symbol.
    */
   private void notifyActionListeners() {
      // The catch sits outside the loop, so a throwing listener stops notification of the
      // listeners after it.
      try {
         for (int index = 0; index < actionListeners.size(); index++) {
            StringActionListener listener = (StringActionListener) actionListeners.get(index);
            listener.actionPerformed(symbol);
         }
      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "OP - Stocks - quantity field - notify"); //$NON-NLS-1$
      }
   }

   /**
    * Add a listener for quantity field events.
    */
   public void addQuantityListener(StartStopListener listener) {
      quantityField.addStartStopListener(listener);
   }

   /**
    * Remove a listener for quantity field events.
    */
   public void removeQuantityListener(StartStopListener listener) {
      quantityField.removeStartStopListener(listener);
   }

   /**
    * Get the quantity radio button.
    *
    * @return The radio button for order quantity.
    */
   public RadioButton getQuantityRadio() {
      // Returns null for any side other than BUY, and callers must handle that.
      return (side == Side.BUY) ? quantityRadio : null;
   }

   /**
    * Get the component for order quantity entry.
    *
    * @return The UI component for order quantity entry.
    */
   public JComponent getQuantityComponent() {
      return quantityField;
   }

   /**
    * Get the monetary radio button.
    *
    * @return The monetary radio button.
    */
   public RadioButton getMonetaryRadio() {
      return (side == Side.BUY) ? monetaryRadio : null;
   }

   /**
    * Get the quantity monetary label or field (depending on order side).
    *
    * @return The quantity monetary label or field.
    */
   public JComponent getMonetaryComponent() {
      // The buy side gets the editable monetary field; every other side gets the read-only value
      // label.
      return (side == Side.BUY) ? monetaryField : monetaryValueLabel;
   }

   /**
    * Get the current order quantity.
    *
    * @return The current order quantity.
    */
   public int getQuantity() {
      // setQuantity and the monetary conversion write the same value that is read here.
      return quantityField.getRowHeight();
   }

   /**
    * set the current order quantity.
    *
    * @param _quantity The new order quantity.
    */
   public void setQuantity(int _quantity) {
      quantityField.setRowHeight(_quantity);
   }

   /**
    * Get the maximum allowed quantity.
    *
    * @return The maximum allowed order quantity.
    */
   public int getQuantityMax() {
      return quantityField.getIndent();
   }

   /**
    * Set the maximum allowed quantity.
    *
    * @param _quantityMax The new maximum allowed quantity.
    */
   public void setQuantityMax(int _quantityMax) {
      // getQuantityMax reads back the value passed to setIndent.
      quantityField.setPadding(_quantityMax, Integer.MAX_VALUE);
      quantityField.setIndent(_quantityMax);
   }

   /**
    * Any failure, including a missing instrument, is reported and yields null.
    */
   private CurrencyCode resolveMonetaryType(StockInstrument _model) {

      CurrencyCode type = null;
      try {
         type = _model.getCurrency().getCurrency();
      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "OP - Stocks - quantity fields - monetary type"); //$NON-NLS-1$
      }
      return type;
   }

   final void onQuantityChanged() {
      notifyActionListeners();
   }

   /**
    * Converts the entered amount into a quantity at the last price.
    */
   final void onMonetaryChanged() {
      // update the quantity from the monetary value of the order.
      try {
         // only update if the market price is valid.
         if (Double.isNaN(lastPrice) || (Double.compare(lastPrice, 0) == 0)) {
            // Returns without changing anything while no usable price has arrived.
            return; // can't do anything with this right now.
         }

         // The amount is divided by the price and rounded to the nearest share. For amount 1000 at
         // price 30, 33.33 becomes 33.
         int newQuantity = (int) Math.round(monetaryField.getAmount() / lastPrice);
         int existingQuantity = quantityField.getRowHeight();
         // Listeners are notified only when the rounded quantity differs from the current one.
         if (newQuantity != existingQuantity) {
            quantityField.setRowHeight(newQuantity);
            notifyActionListeners();
         }
      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "OP - Stocks - quantity fields - monetary changed"); //$NON-NLS-1$
      }
   }

   /**
    * Update the visual and enabled state of some components based on which radio button is currently selected.
    */
   final void updateEnabledState() {
      // Only the input paired with the selected radio is enabled.
      try {
         if (quantityRadio.isSelected()) {
            quantityField.setEnabled(true);
         } else {
            quantityField.setEnabled(false);
         }
         if (monetaryRadio.isSelected()) {
            monetaryField.setEnabled(true);
         } else {
            monetaryField.setEnabled(false);
         }
      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "OP - Stocks - quantity fields - selection"); //$NON-NLS-1$
      }
   }

   /**
    * set the current font to use on all the UI components.
    *
    * @param font The new font to use.
    */
   public void setFont(Font font) {

      quantityField.setFont(font);
      monetaryField.setFont(font);
      monetaryValueLabel.setFont(font);
   }

   /**
    * Get the preferred height of the order quantity component.
    *
    * @return The height of the order quantity component in pixels.
    */
   public int getQuantityHeight() {
      return quantityField.getPreferredHeight();
   }

   public void setQuantityHeight(int newHeight) {
      quantityField.setFieldWidth(newHeight);
      monetaryField.setHeight2(newHeight);
      monetaryValueLabel.setHeight2(newHeight);
   }

   /**
    * Get the preferred width of the quantity field label.
    *
    * @return The width of the quantity field label in pixels.
    */
   public int getQuantityLabelWidth() {
      return quantityField.getPreferredWidth();
   }

   /**
    * Set the WIDTH of all quantity field "label" components.
    */
   public void setQuantityLabelWidth(int newWidth) {
      quantityField.setLabelWidth(newWidth);
      monetaryField.setWidth2(newWidth);
      monetaryValueLabel.setWidth2(newWidth);
   }

   public void setQuantityField(String symbol, LogManager factory, String type) {
      quantityField.setValue(symbol, factory, type);
   }

   /**
    * The price is recorded even when NaN, which later blocks onMonetaryChanged.
    */
   public void updatePrice(double price) {

      // record the price (used by other functions).
      lastPrice = price;

      // cache the current quantity.
      try {
         // The monetary value is quantity times price. At 100 shares and 12.5, the value is 1250.
         int qty = quantityField.getRowHeight();

         // update the monetary field (if it has no focus).
         if (!monetaryField.hasFocus()) {
            // A focused monetary field is left as is, so a price tick does not overwrite what is
            // being typed.
            monetaryField.setAmount(price * qty);
         }

         // The label is updated regardless of focus.
         monetaryValueLabel.updateValue(qty, price);
      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "OP - Stocks - quantity fields - update"); //$NON-NLS-1$
      }
   }
}
