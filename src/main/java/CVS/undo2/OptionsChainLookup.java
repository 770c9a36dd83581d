package CVS.undo2;

import CVS.contentpanes.CVSModulesFactory;
import CVS.options.chain.ContractPane;
import CVS.options.chain.OptionsBasicPanel;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;

/**
 * OptionsChainLookup is a helper class for undo-redo commands on
 * Option Chain components. It's main functionality is to
 * retrieve existing (open) frames in mdi with the help of frameIds.
 *
 */
public class OptionsChainLookup
{

    /**
     * Default constructor
     */
    private OptionsChainLookup()
    {
    }

    /**
     * Retrieves an Options Chain ContentPane in mdi with
     * frame id = frameId, if it is open, otherwise it
     * returns null.
     *
     * @param frameId
     * @return an Options Chain ContentPane in mdi with
     * frame id = frameId, if it is open, otherwise it
     * returns null.
     */
    public static ContractPane getChainPane(String frameId)
    {
        try
        {
            AbstractContentPane pane = CVSModulesFactory.getInstance().findOpenFrame(frameId);
            // Only OptionsBasicPanel frames qualify; any other type, or no open frame, returns
            // null.
            if (pane != null && pane instanceof OptionsBasicPanel)
            {
                return ((OptionsBasicPanel) pane).getOptionsChain();
            }
            return null;
        }
        catch (Exception e)
        {
            // Failures are reported and turned into null, so callers handle them the same way as a
            // closed frame.
            ErrorReporter.report(e, OptionsChainLookup.class,
                    "UNDO - get Options Chain ContentPane");
            return null;
        }
    }
}
