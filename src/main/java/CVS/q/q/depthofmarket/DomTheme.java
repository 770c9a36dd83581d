package CVS.q.q.depthofmarket;

import CVS.ladder.view.DefaultLadderTheme;
import CVS.ladder.view.MarketDepthPreferences;
import CVS.util.ErrorReporter;
import CVS.workspace.ResourceDescriptor;

// moduleTheme class
public class DomTheme
  extends DefaultLadderTheme
{
    // -----------------------------------------
    // constructors
    
    // default
    public DomTheme(String themeName)
    {
        // super
        super(themeName);
    }
    
    // -----------------------------------------
    // workers
    
    // save as default
    @Override
    public void save()
    {
        // create settings
        LadderSettings settings = new LadderSettings(new ResourceDescriptor("Depth Of Market", "Depth Of Market"));
        
        // load
        settings.load();
        
        // update with colors
        settings.getPreferences().importColors(this);
        
        // store changes
        settings.save();
    }
    
    // save to market depth preferences
    public void saveTo(MarketDepthPreferences prefs)
    {
        // Failures are reported and not thrown, so the caller is not told whether the colors were
        // imported.
        try
        {
            // apply
            prefs.importColors(this);
        }
        catch (Throwable t)
        {
            // The message text is fixed and does not follow the class name.
            ErrorReporter.report(t, getClass(), "CVSDoMModuleTheme.saveTo() - ");
        }
    }
    
    // -----------------------------------------
} // end of class
