package CVS.oe.scenario;

import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

/**
 * The ScenarioTesterWindow is a Singleton holder for the scenario tester dialog.
 * The first call to getWindow() will create the dialog instance.
 */
public class ScenarioTesterWindow
{
    /**
     * return the single dialog instance and create it on the
     * first call to this method.
     */
    public final static ScenarioTesterDialog getWindow()
    {
        // When disabled, no dialog is ever created and callers get null.
        if ( !enabled )
            return null;

        if ( window == null )
        {
            // The dialog is a Swing component, so it is built on the event thread. invokeAndWait
            // blocks until the creator has stored it in window.
            if ( !ThreadSupport.isOnEventThread() )
            {
                ScenarioTesterCreator worker = new ScenarioTesterCreator();
                try
                {
                    ThreadSupport.invokeAndWait( worker );
                }
                catch (Exception e)
                {
                    // If creation fails, window stays null and null is returned.
                    ErrorReporter.report( e, ScenarioTesterWindow.class );
                }
            }
            else
                window = new ScenarioTesterDialog();
        }
        return window;
    }

    public final static void show()
    {
        ScenarioTesterDialog dialog  = getWindow();
        if ( dialog != null && !dialog.isVisible() )
            dialog.setVisible(true);
    }

    /**
     * The Singleton instance attribute
     */
    static ScenarioTesterDialog window = null;

    /**
     * defines if the class provides the tester dialog or not
     */
    private static boolean enabled = true;

}
