package CVS.whatif.plotter;

////////////////////////////////////////////////////////////////////////////
// Interface for listeners that get called if the plotter settings
// are changed.
////////////////////////////////////////////////////////////////////////////
public interface SettingsListener
{
    /**
     * Called after plotter settings have changed.
     */
    public void settingsChanged();
    
}//end interface SettingsListener
