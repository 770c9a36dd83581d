package CVS.order.entry.widgets;

import CVS.ComponentsV2.TransparentPanel;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.contract.StockInstrument;
import CVS.util.ErrorReporter;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.border.EtchedBorder;

/**
 * Label to display the monetary value of an order based on the most recent price for the instrument.
 */
class MonetaryValueLabel2 extends TransparentPanel {

   /**
    * The label to use as the "value label".
    */
   private JLabel label;

   /**
    * The monetary type for this component.
    */
   private CurrencyCode monetaryType;

   /**
    * Constructor. Create a new instance of monetary value label.
    *
    * @param model The instrument model for this component.
    */
   public MonetaryValueLabel2(StockInstrument model) {

      // create the label.
      label = new JLabel();

      // determine the monetary information for this instrument.
      this.monetaryType = resolveMonetaryType(model);

      // layout components.
      setFixedSize(100, 20);
      // The size is fixed at 100 by 20, and the leading glue pushes the text against the right
      // edge.
      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      add(Box.createHorizontalGlue());
      add(label);
      add(Box.createHorizontalStrut(3));
      setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
   }

   /**
    * Release resources used by this object.
    */
   @Override
   public void destroy() {
      if (canClose()) {
         return;
      }
      super.destroy();
   }

   /**
    * Returns null on any failure, and updateValue then shows the plain quantity.
    */
   private CurrencyCode resolveMonetaryType(StockInstrument model) {

      CurrencyCode type = null;
      try {
         type = model.getCurrency().getCurrency();
      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "OP - Stocks - parse type for quantity monetary value"); //$NON-NLS-1$
      }
      return type;
   }

   /**
    * Update the display of the monetary value of an order quantity.
    *
    * @param quantity The current order quantity.
    * @param price The current market price for the instrument.
    */
   public void updateValue(int quantity, double price) {

      // With a currency, the text is quantity times price formatted as money: 100 at 12.5 gives
      // 1250. Without a currency, the bare quantity is shown, for example "100".
      if (monetaryType != null) {
         try {
            // determine the monetary value for this quantity.
            double monetaryValue = quantity * price;
            Money money = new Money(monetaryType, monetaryValue);
            String text = money.toString();
            label.setText(text);
         } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OP - Stocks - update quantity monetary value"); //$NON-NLS-1$
         }
      } else {
         // no monetary type, just display the order quantity itself.
         label.setText(String.valueOf(quantity));
      }

   }

   /**
    * Set the current font to use on the label.
    *
    * @param _font The font to use.
    */
   @Override
   public void setFont(Font _font) {
      // The label is null when this runs before the constructor has assigned it.
      super.setFont(_font);
      if (label != null)
         label.setFont(_font);
   }
}
