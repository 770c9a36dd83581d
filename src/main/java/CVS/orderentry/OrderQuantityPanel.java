/*
 * Combines a numeric quantity spinner with a STD/MIN/MIC radio selector to enter an order quantity
 * for an instrument. An integer quantity in base units is divided by the instrument's quantity
 * factor for display, and the selector index is also the number of decimals the field shows;
 * getScaledQuantity multiplies back and rounds. The panel is the selector's SelectionListener, so
 * a radio change calls selectionChanged. For new orders the user has not typed in, that method
 * rescales the shown value by the ratio of the two step sizes. The constructor applies range, lot
 * size and quantity only after both children and the instrument are assigned, because setQuantity
 * also drives the selector.
 */
package CVS.orderentry;

import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.contract.ProductContract;
import CVS.order.text.OrderEntryUtilities;
import CVS.util.ErrorReporter;
import CVS.util.LogManager;
import CVS.util.MathUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

class OrderQuantityPanel extends TransparentPanel implements SelectionListener
{
   private OrderMode2 mode; // PLACE or REPLACE
   private LayoutStyle style; // COMPLETE or SIMPLIFIED

   // COMPONENTS
   private QuantitySpinner quantityField;
   private OrderTypeSelector selector;

   private ProductContract instrument;

   /**
    * Package-private because QuantitySpinner reads it directly as the multiplier on each arrow
    * step.
    */
   int lotSize;

   /**
    * Computed once in the constructor from the mode and never updated.
    */
   private boolean scaleInitialValue;

   /**
    * Constructor
    */
   public OrderQuantityPanel(final String label, int size, int min, int max, int lotSize, final ProductContract instrument, OrderMode2 mode, LayoutStyle style  )
   {
      super();

      this.mode = mode;
      this.style = style;

      this.quantityField = new QuantitySpinner( this, label);
      // Passing this as the listener routes every real radio change to selectionChanged.
      this.selector = new OrderTypeSelector( instrument, this);

      this.lotSize = lotSize;
      // Must be assigned before setRange and setQuantity below, which both read its quantity
      // factor.
      this.instrument = instrument;

      this.setLayout( new BorderLayout());

      this.add(this.quantityField, BorderLayout.CENTER);
      // In SIMPLIFIED style the selector still exists and still receives setSelectedIndex; it is
      // only left out of the layout.
      if (this.style == LayoutStyle.COMPLETE)
      {
         this.add(this.selector, BorderLayout.NORTH);
      }

      // VOLUME SCALE
      this.setRange(min, max);
      this.setLotSize(lotSize);
      this.setQuantity(size);

      this.scaleInitialValue = this.canScaleInitialValue();
   }

	@Override
	public void dispose()
	{
		if( canClose())
		{
			return;
		}
		this.selector.dispose();
		this.quantityField.dispose();
		super.dispose();
	}


   public void setInstrument(ProductContract instrument)
   {
      this.instrument = instrument;
      // Only the tooltips pick up the new quantity factor; the field's value and range stay as
      // last applied.
      this.selector.updateTooltips( instrument);
   }

   /**
    * Sets the font.
    */
   @Override
   public void setFont(Font f)
   {
      super.setFont(f);

      // Null checks cover calls made before the constructor has assigned the children.
      if (this.quantityField != null) this.quantityField.setFont(f);
      if (this.selector != null) this.selector.setFont(f);
   }

   /** GETS THE THEORETICAL HEIGHT OF THE QUANTITY FIELD */
   public int getFieldHeight()
   {
      return this.quantityField.getPreferredSize().height;
   }

   /** SETS THE HEIGHT OF BOTH COMPONENTS */
   public void setFieldHeight(int height2)
   {
      this.quantityField.setHeight2( height2);
      this.selector.setHeight2( height2);
   }

   /** GETS THE THEORETICAL WIDTH OF THE VISIBLE COMPONENTS */
   public int getPreferredWidth()
   {
      int qtyWidth = this.quantityField.getPreferredSize().width;
      int selWidth = this.selector.getPreferredSize().width;
      // In SIMPLIFIED style the selector is not shown, so its width is ignored.
      if (this.style == LayoutStyle.COMPLETE)
      {
         return Math.max(qtyWidth, selWidth);
      }
      else
      {
         return qtyWidth;
      }
   }

   /** SETS THE WIDTH OF BOTH COMPONENTS */
   public void setFieldWidth(int width2)
   {
      this.quantityField.setWidth2( width2);
      this.selector.setWidth2( width2);
   }

   public int getScaledQuantity()
   {
      // Example: factor 1000 and a field value of 1.25 give 1250; rounding absorbs values such as
      // 1.2499999.
      int qtyFactor = OrderEntryUtilities.getQuantityFactor(this.instrument);
      return (int) Math.round(this.quantityField.getValue() * (double) qtyFactor);
   }

   public void setQuantity( int quantity)
   {
      double realValue = 0;
      int decimals = 0;
      double qtyFactor = OrderEntryUtilities.getQuantityFactor( this.instrument);
      // Example: quantity 1250 with factor 1000 displays as 1.25; a zero factor with a zero
      // quantity gives NaN.
      realValue = (double) quantity / qtyFactor;

      // On NaN the selector is left alone and the value is applied with zero decimals.
      if( !Double.isNaN(realValue))
      {
         decimals = MathUtil.significantDecimals(realValue);
         // The decimal count is reused as the selector index; values outside 0..2 are ignored by
         // the selector.
         this.selector.setSelectedIndex(decimals);
      }

      // APPLY
      this.quantityField.applyValue(realValue, decimals);
   }

   public void setRange( int minQty, int maxQty)
   {
      double volumeFactor = OrderEntryUtilities.getQuantityFactor( this.instrument);
      // Floating division, so min 1000 and max 5000000 with factor 1000 give a range of 1.0 to
      // 5000.0.
      this.quantityField.setRange( minQty / volumeFactor,
                                   maxQty / volumeFactor);
   }

   public int getLotSize()
   {
      return this.lotSize;
   }

   public void setLotSize(int lotSize)
   {
      if (this.lotSize == lotSize)
      {
         return;
      }
      this.lotSize = lotSize;
   }

   public int getSelectedIndex()
   {
      return this.selector.getSelectedIndex();
   }

   public int getOptionCount()
   {
      return this.selector.getOptionCount();
   }

   public void addListener(StringActionListener listener)
   {
      this.quantityField.addListener( listener);
   }

   public void removeListener(StringActionListener listener)
   {
      this.quantityField.removeListener( listener);
   }

   public void addFieldListener(StartStopListener e)
   {
      this.quantityField.addListener( e);
   }

   public void removeFieldListener(StartStopListener e)
   {
      this.quantityField.removeListener( e);
   }

   public void setEditable(boolean isEditable)
   {
      // Editability is expressed only as committing the typed text when focus is lost.
      this.quantityField.setCommitOnFocusLost( isEditable);
   }

   public void onMessage(String s, LogManager f, String infoMessage)
   {
   }

   /**
    * LISTENER METHODS
    */
   @Override
   public void selectionChanged(int beforeSelectedIndex, int newSelectedIndex)
   {
      try
      {
         // Captured before any rescale so the check below can tell whether the value moved.
         double lastValue = this.quantityField.getValue();

         // (POSSIBILITY 1) User changed the options => REAL RATIO MAINTAINED BY DEFAULT
         // (POSSIBILITY 2) User changed the options => QTY RATIO MAINTAINED (instead of real value)
         // NEW REBALANCE FOR POSSIBILITY "QTY RATIO"
         if ( !this.quantityField.hasListeners()) // NOT EDITED, NOT SENDED
         {
            if (this.scaleInitialValue)
            {
               // =================================
               // CORRECT VALUE IF NECESSARY
               // =================================
               double beforeScale = this.quantityField.getValueFor(beforeSelectedIndex);
               double newScale = this.quantityField.getValueFor(newSelectedIndex);
               // ADJUST QUANTITY TO CORRECT RATIO
               double balancedValue = (this.quantityField.getValue() * newScale) / beforeScale;
               // The new index doubles as the decimal count for the rescaled value.
               this.quantityField.applyValue(balancedValue, newSelectedIndex);
            }
         }
         // Double.compare treats two NaN values as equal, so an empty field that stays empty fires
         // nothing.
         if (Double.compare(lastValue, this.quantityField.getValue()) != 0) // changed for some reason
         {
            this.quantityField.fire();
         }
      }
      catch (Throwable oops)
      {
         // Failures are reported, not rethrown, leaving the field as it stood when the error
         // occurred.
         ErrorReporter.report(oops, this.getClass(), "QTY - selection changed");
      }
   }

   /**
    * Only new orders rescale the initial value when the selection changes.
    */
   private boolean canScaleInitialValue()
   {
      boolean dontConvertZeroFactor = false;
      if (this.mode == OrderMode2.PLACE_ORDER)
      {
         try
         {
            dontConvertZeroFactor = true;
         }
         catch (Throwable oops)
         {
            ErrorReporter.report(oops, this.getClass(), "QTY - can scale initial value?");
         }
      }
      return dontConvertZeroFactor;
   }

   public void setFieldForeground(Color color)
   {
      // Colours apply to the inner text field, not to the spinner wrapper.
      this.quantityField.getField().setForeground(color);
   }

   public Color getFieldBackground()
   {
      return this.quantityField.getField().getBackground();
   }

   /**
    * Enables or disables the panel together with its inner components.
    */
   @Override
   public void setEnabled(boolean enabled)
   {
      super.setEnabled(enabled);

      // Change inner components availability
      if( this.quantityField != null) this.quantityField.setEnabled(enabled);
      // Both children follow the panel's enabled state so the arrows and radios cannot be used
      // while disabled.
      if( this.selector != null) this.selector.setEnabled(enabled);
   }

   /*
      Returns whether or not this component is enabled.
   */
   @Override
   public boolean isEnabled()
   {
      return super.isEnabled();
   }
}
