package CVS.whatif.plotter;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.contract.Contract;
import CVS.contract.PriceEditor;
import CVS.orderentry.watermark.UiScale;
import CVS.ComponentsV2.editors.ButtonLayout;

import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;

////////////////////////////////////////////////////////////////////////////
// Inside the What If plotter dialog,
// one row with an underlying price spinner
////////////////////////////////////////////////////////////////////////////
class UnderlyingSpinnerRow extends TransparentPanel implements StringActionListener, StartStopListener
{
    ///////////////////////////
    // Data
    ///////////////////////////
    
    // Place to deliver the new price
    private UnderlyingValueListener listener;
    
    // Current values
    private AutoSizeLabel label;
    private PriceEditor spinner;
    
    
    ///////////////////////////
    // Construction
    ///////////////////////////
    
    /**
     * Initializes the row.
     * @param pl UnderlyingValueListener
     * @param con Contract
     * @param price double
     */
    public UnderlyingSpinnerRow(UnderlyingValueListener pl, Contract con, double price)
    {
        // The listener is notified only on the spinner's own action; it may be null and is cleared
        // on destroy.
        listener = pl;
        Font plain = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        Font bold = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        
        // Initialize label and spinner
        label = new AutoSizeLabel(con.toString());
        label.setFont(bold);
        spinner = new PriceEditor(
            "und",
            con.getPriceSymbol(),
            price);
        spinner.setFrameVisible(false);
        spinner.setEditorLayout(ButtonLayout.SPINNING_BUTTONS);
        // Editor width and height are passed through UiScale so the row scales with the UI.
        spinner.setFixedSize(UiScale.scaleDimension(100), UiScale.scaleFontSize(20));
        spinner.setFont(plain);
        
        // Listen to the spinner
        spinner.addListener((StringActionListener)this);
        spinner.addStartStopListener((StartStopListener)this);
        
        // Add content
        addContent();
    }//ctor
    
    
    ///////////////////////////
    // Destruction
    ///////////////////////////
    
    /**
     * Cleans up used resources.
     */
    @Override
    public void destroy()
    {
        if(canClose())
        {
            return;
        }
        // Listeners are removed before the spinner is destroyed, so no callback can arrive after
        // this row is torn down.
        spinner.removeStartStopListener((StartStopListener)this);
        spinner.removeListener((StringActionListener)this);
        spinner.destroy();
        listener = null;
        super.destroy();
    }//end destroy
    
    
    /**
     * Adds the content to this panel.
     */
    private void addContent()
    {
        // This panel
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        
        // Label and spinner
        add(label);
        // 5 pixel gap between the label and the spinner.
        add(Box.createHorizontalStrut(5));
        add(spinner);
    }//end addContent
    
    
    ///////////////////////
    // Spinner Event
    ///////////////////////
    
    @Override
    public void actionPerformed(String st)
    {
        // Other action strings are ignored; only the spinner's action name sends a new price.
        if(st.equals(spinner.getEditorName()))
        {
            // Copied to a local so a destroy during the call cannot cause a NullPointerException.
            UnderlyingValueListener pl = listener;
            if(pl != null)
            {
                pl.valueChanged(spinner.getValue());
            }
        }
    }//end actionPerformed
    
    
    /**
     * Required by StartStopListener; start and stop of spinning need no handling.
     */
    @Override
    public void onStart()
    {
        // Nothing to do
    }
    
    
    @Override
    public void onStop()
    {
        // Nothing to do
    }
    
}//end class UnderlyingSpinnerRow
