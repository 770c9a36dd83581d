package CVS.undo2;

import CVS.contentpanes.CVSModulesFactory;
import CVS.ui.options.OptionsContentPane;
import CVS.ui.options.OptionsPanel;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;

/**
 * OptionsPaneLookup is a helper class for undo-redo commands on
 * Options components. It's main functionality is to
 * retrieve existing (open) frames in mdi with the help of frameIds.
 *
 *
 * @see CVS.workspace.AbstractContentPane
 */
public class OptionsPaneLookup
{

    /**
     * Default constructor
     */
    private OptionsPaneLookup()
    {
    }

    /**
     * Retrieves an Options ContentPane in mdi with
     * frame id = frameId, if it exists, otherwise it
     * returns null.
     *
     * @param frameId
     * @return an Options ContentPane in mdi with
     * frame id = frameId, if it exists, otherwise
     * returns null.
     */
    public static OptionsContentPane getPane(String frameId)
    {
        try
        {
            AbstractContentPane pane = CVSModulesFactory.getInstance().findOpenFrame(frameId);
            // Only OptionsPanel frames qualify; any other type, or no open frame, returns null.
            if (pane != null && pane instanceof OptionsPanel)
            {
                return ((OptionsPanel) pane).getContentPane();
            }
            return null;
        }
        catch (Exception e)
        {
            // Failures are reported and turned into null, so callers handle them the same way as a
            // closed frame.
            ErrorReporter.report(e, OptionsPaneLookup.class,
                    "UNDO - get Options ContentPane");
            return null;
        }
    }
}
