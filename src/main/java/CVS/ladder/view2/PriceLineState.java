/*
 * Stored view settings of a price ladder: column widths, preferences, layout settings and the
 * colour layer the frame uses. Most storage lives in the superclass. This class supplies ladder
 * preferences and default column widths through two factory hooks and adds the mode field. It
 * wraps XML save and load so that failures are reported instead of thrown. clone builds a fresh
 * state for the same owner and copies both the superclass settings and the mode.
 */
package CVS.ladder.view2;

import CVS.chainpanel.QccbSettings;
import CVS.ladder.view.MarketDepthPreferences;
import CVS.ladder.view.ViewSettings;
import CVS.util.ErrorReporter;
import CVS.workspace.ResourceDescriptor;
import CVS.xml.XmlNode;

/**
 * mode defaults to FORE and belongs only to this class, so copying between states must go through
 * copyFrom to carry it.
 */
public class PriceLineState 
extends ViewSettings
{
    
    
    
//------------------------------------------------------------------------------------------//
    public PriceLineState(ResourceDescriptor rd)
    {
        super(rd);
    }

    /** The FORE or BACK colour layer the frame shows the ladder in. */
    private ColorLayer mode = ColorLayer.FORE;

    /** Settings of the quick contract button shown while the ladder is linked to an RFQ. */
    public QccbSettings getModel()
    {
        // Returns the superclass layout settings under the name the quick contract button code
        // uses.
        return getLayoutSettings();
    }

    public ColorLayer getMode()
    {
        return mode;
    }

    public void setMode(ColorLayer mode)
    {
        this.mode = mode;
    }

    /** Tells the preference listeners to apply the current values again. */
    public void refresh()
    {
        // Fires on the shared preferences object, so every listener registered there reapplies its
        // values.
        getPreferences().fireUpdated();
    }
    
    
    
//------------------------------------------------------------------------------------------//
    @Override
    public void release()
    {
        // Adds no cleanup of its own; the guard keeps the superclass release to a single run.
        if(isReleased2()) return;
        
        super.release();
    }
    
//------------------------------------------------------------------------------------------//
    @Override
    public Object clone()
    {
        // The copy is made through the constructor with the same owner descriptor, then copyFrom
        // fills in the settings and mode.
        PriceLineState newState = new PriceLineState(getOwner());
        
        newState.copyFrom(this);
        
        return newState;
    }

//------------------------------------------------------------------------------------------//
    public void copyFrom(PriceLineState state)
    {
        // copy basic parameters
        super.copySettingsFrom(state);
        // mode is a private field of this class, so the superclass copy cannot carry it.
        // buildSettings only writes what the superclass writes, so mode survives clone but not an
        // XML round trip.
        mode = state.mode;
    }
    
//------------------------------------------------------------------------------------------//
    @Override
    protected MarketDepthPreferences createPreferences()
    {
        // Supplies ladder preferences in place of the generic market-depth ones.
        return new LadderPreferences();
    }

//------------------------------------------------------------------------------------------//
    @Override
    protected void initColumns()
    {
        // Every data column starts 50 pixels wide; the PL column gets 100.
        setColumnWidth("askSize", 50);
        setColumnWidth("bidSize", 50);
        setColumnWidth("price", 50);
        setColumnWidth("cumulativeAsk", 50);
        setColumnWidth("cumulativeBid", 50);
        setColumnWidth("bidOrders", 50);
        setColumnWidth("askOrders", 50);
        setColumnWidth("PL", 100);
    }
    
//------------------------------------------------------------------------------------------//
//                             Save to xml
//------------------------------------------------------------------------------------------//
    @Override
    public XmlNode buildSettings()
    {
        // Stays null if the superclass throws, so callers receive null instead of an exception.
        XmlNode xg = null;
        
        // save settings
        try
        {
            // let the superclass save the settings
            xg = super.buildSettings();
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, this.getClass(), "PL - save settings to xml");
        }
             
        return xg;
    }

//------------------------------------------------------------------------------------------//
//                             Load from xml
//------------------------------------------------------------------------------------------//
    
    @Override
    public void applySettings(XmlNode root)
    {
        // On failure, settings applied before the error are kept and the error is only reported.
        try
        {
            // let the superclass load the settings
            super.applySettings(root);
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, this.getClass(), "PL - load settings from xml");
        }
    }
    
}
