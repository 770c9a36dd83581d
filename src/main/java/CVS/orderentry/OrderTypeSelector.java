/*
 * Shows three radio buttons labelled STD, MIN and MIC side by side, standing for selector indexes
 * 0, 1 and 2. Every radio sends its action to actionPerformed, which compares the current index
 * with lastSelected. It forwards the old and new index to the single SelectionListener only when
 * they differ, then records the new one. setSelectedIndex only changes which radio is selected;
 * lastSelected moves only in actionPerformed. The tooltips show the instrument's quantity factor,
 * a tenth of it and a hundredth of it.
 */
package CVS.orderentry;

import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.contract.ProductContract;
import CVS.i18n.Messages;
import CVS.order.text.OrderEntryUtilities;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.util.HashMap;

import javax.swing.BoxLayout;

/*
* The action for this class is RESPONSABILITY OF LISTENERS
*
*/
class OrderTypeSelector extends TransparentPanel implements StringActionListener
{
   /**
    * One listener only; cleared in dispose so that later radio actions are dropped by the null
    * check in actionPerformed.
    */
   private SelectionListener listener;

   // BUTTONS
   private RadioButton stdRadio, minRadio, micRadio;

   /**
    * Index last reported to the listener; starts at 0 to match stdRadio, and is the fallback when
    * no radio reports as selected.
    */
   private int lastSelected;

   public OrderTypeSelector(final ProductContract instrument, SelectionListener listener)
   {
      super();

      this.listener = listener;

      // Provisional height until the owner calls setHeight2.
      this.setHeight2( 20);

      this.stdRadio = new RadioButton("STD", Messages.getMessage("OrderEntry", "id_fx_std_radio"));
      this.minRadio = new RadioButton("MIN", Messages.getMessage("OrderEntry", "id_fx_min_radio"));
      this.micRadio = new RadioButton("MIC", Messages.getMessage("OrderEntry", "id_fx_mic_radio"));

      // GROUP
      RadioGroup radioGroup = new RadioGroup();
      radioGroup.addRadio(this.stdRadio);
      radioGroup.addRadio(this.minRadio);
      radioGroup.addRadio(this.micRadio);

      this.stdRadio.setSelected(true);
      this.lastSelected = 0;


      // special background color (make sure no opaque background)
      this.stdRadio.setOpaque(false);
      this.minRadio.setOpaque(false);
      this.micRadio.setOpaque(false);

      // LAYOUT
      this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

      this.add( this.stdRadio);
      this.add( this.minRadio);
      this.add( this.micRadio);

      // Initial width is the plain sum of the radio widths; setFont later adds a 5-pixel gap per
      // radio.
      this.setWidth2( this.stdRadio.getPreferredWidth() + this.minRadio.getPreferredWidth() + this.micRadio.getPreferredWidth() );

      // bind
      this.stdRadio.addActionListener( this );
      this.minRadio.addActionListener( this );
      this.micRadio.addActionListener( this );

      // Runs last because it needs all three radios to exist.
      updateTooltips( instrument );
   }

	@Override
	public void dispose()
	{
		if( canClose())
		{
			return;
		}
		// Listeners are detached before the radios are destroyed so no action reaches a
		// half-disposed selector.
		this.stdRadio.removeActionListener(this);
		this.minRadio.removeActionListener(this);
		this.micRadio.removeActionListener(this);
		
		this.stdRadio.destroy();
      this.minRadio.destroy();
      this.micRadio.destroy();
      this.listener = null;
      
      super.dispose();
	}

   /**
    * Applies the font to the radios and resizes the panel to fit them.
    */
   @Override
   public void setFont(Font f)
   {
      super.setFont(f);
      // Example: radio widths 30, 32 and 30 give 30+5+32+5+30+5 = 107; if no radio exists yet the
      // width is left unchanged.
      int neededWidth = 0;
      if (this.stdRadio != null)
      {
         this.stdRadio.setFont(f);
         neededWidth += this.stdRadio.getPreferredWidth();
         neededWidth += 5;
      }
      if (this.minRadio != null)
      {
         this.minRadio.setFont(f);
         neededWidth += this.minRadio.getPreferredWidth();
         neededWidth += 5;
      }
      if (this.micRadio != null)
      {
         this.micRadio.setFont(f);
         neededWidth += this.micRadio.getPreferredWidth();
         neededWidth += 5;
      }
      if (neededWidth > 0)
      {
         this.setWidth2(neededWidth);
      }
   }

   public int getOptionCount()
   {
      // Returns the highest index, not the number of radios; QuantitySpinner.setValue2 uses it as
      // the upper bound for decimals.
      return 2; // highest selectable index (std, min, mic)
   }

   public int getSelectedIndex()
   {
      // The first selected radio in STD, MIN, MIC order wins.
      if( this.stdRadio.isSelected())
         return 0;
      if( this.minRadio.isSelected())
         return 1;
      if( this.micRadio.isSelected())
         return 2;
      return this.lastSelected;
   }

   public void setSelectedIndex(int index)
   {
      // Indexes other than 0, 1 and 2 are ignored; neither lastSelected nor the listener is
      // touched here.
      if( index == 0)
         this.stdRadio.setSelected(true);
      else if( index == 1)
         this.minRadio.setSelected(true);
      else if( index == 2)
         this.micRadio.setSelected(true);
   }


   public void updateTooltips(ProductContract instrument)
   {
      try
      {
         // Integer division: factor 1000 gives 1000, 100 and 10, while factor 50 gives 50, 5 and
         // 0.
         int qtyFactor = OrderEntryUtilities.getQuantityFactor(instrument);

         // STD
         HashMap<String, String> parameters = new HashMap<String, String>(1);
         parameters.put("nr", String.valueOf(qtyFactor));
         this.stdRadio.setToolTipText(Messages.getMessage("OrderEntry", "id_fx_std_tooltip", parameters));

         // MIN
         parameters = new HashMap<String, String>(1);
         parameters.put("nr", String.valueOf(qtyFactor / 10));
         this.minRadio.setToolTipText(Messages.getMessage("OrderEntry", "id_fx_min_tooltip", parameters));

         // MIC
         parameters = new HashMap<String, String>(1);
         parameters.put("nr", String.valueOf(qtyFactor / 100));
         this.micRadio.setToolTipText(Messages.getMessage("OrderEntry", "id_fx_mic_tooltip", parameters));
      }
      catch( Throwable thrown)
      {
         // A failure part-way through leaves the remaining tooltips unchanged.
         ErrorReporter.report( thrown, this.getClass(), "SF - update selector: " + instrument);
      }
   }

   /**
    *
    * Notifies the listener when the selected radio changes
    *
    */
   @Override
   public void actionPerformed(String actionCmd)
   {
      // A local copy means the null check and the call below use the same reference.
      SelectionListener listener = this.listener;
      if( listener == null) return;
      try
      {
         // View others types
         int lastIndex = this.lastSelected;
         int currentIndex = this.getSelectedIndex();
         // Clicking the radio that is already selected produces no notification.
         if( lastIndex == currentIndex)
         {
            // no real change
            return;
         }

         // NOTIFY listeners
         listener.selectionChanged(lastIndex, currentIndex);

         // remenber
         this.lastSelected = currentIndex;
      }
      catch( Throwable oops)
      {
         ErrorReporter.report( oops, this.getClass(), "SF - notify from selector");
      }
   }

   /**
    * 	Enables or disables the panel together with its radios.
    */
   @Override
   public void setEnabled(boolean enabled)
   {
      super.setEnabled(enabled);

      // propagate to the radios
      if( this.stdRadio != null) this.stdRadio.setEnabled(enabled);
      if( this.minRadio != null) this.minRadio.setEnabled(enabled);
      if( this.micRadio != null) this.micRadio.setEnabled(enabled);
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
