package CVS.quotes.monitor;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.FeatureGate;
import CVS.contract.ContractTextField2;
import CVS.contract.ProductCategory;
import CVS.contract2.FeatureType;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.FocusListener;
import java.util.Objects;

import javax.swing.BorderFactory;

class ContractEditorField extends ContractTextField2 
{ 
   QuoteModel value;
   final QuoteTable table;
   
   /**
    * Construct a {@code ContractEditorField}.
    */
   public ContractEditorField(final QuoteTable table) 
   { 
       super(2, true, true);
       this.table = Objects.requireNonNull(table);
       
       // Without the QUOTE feature, the XL category cannot be entered in this field.
       if(!FeatureGate.isMarketMakingAllowed(FeatureType.QUOTE))
          disableCategory(ProductCategory.XL);
       
       // Add an outer line showing the editable text field.
       setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
           
       addFocusListener(new ContractEditorFocusListener(this));
   }
   
   /**
    * Set the value of this cell editor.
    *
    * @param value The value to be set.
    */
   public void setValue(final QuoteModel value)
   {
       this.value = value;

       // A null row clears the text at once; other rows are shown later on the event thread.
       if(value == null)
           this.setText("");
       else
       {
           // The task reads value when it runs, so only the latest row set is shown.
           SwingUtils.invokeLater(new ContractEditorRefreshTask(this));
       }
   }
   
   /**
    * Drops the row and the focus listener added in the constructor, when the table is released.
    */
   void cleanup()
   {
       value = null;
       FocusListener[] listeners = getFocusListeners();
       for (int i = 0; i < listeners.length; i++)
       {
           if (listeners[i] instanceof ContractEditorFocusListener)
               removeFocusListener(listeners[i]);
       }
   }

   /**
    * Set the font of this component.
    *
    * @param font Font to be used.
    */
   @Override
   public void setFont(final Font font)
   {
       // The font argument is ignored; this field always uses the default plain font.
       super.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
   }
}
