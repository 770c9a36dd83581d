package CVS.whatif.plotter;

import CVS.util.RunnableTask;

/**
 * Opens the settings dialog of the owner when run.
 */
class ShowSettingsTask extends RunnableTask
{
    /**
     * Task that runs openSettings for its owner; SettingsIconButton uses it to reach the event
     * thread.
     */
    final SettingsIconButton owner;
    
    
    ShowSettingsTask(SettingsIconButton setOwner)
    {
        owner = setOwner;
    }//ctor
    
    
    @Override
    protected void execute()
    {
        owner.openSettings();
    }//end execute
    
}//end class ShowSettingsTask
