/*
 * Toggles the "Fill gaps in Bid/Ask" preference for a price ladder pane and reloads its contract
 * so the new setting applies. performFillGapsSwitch logs the event, unloads the contract, stores
 * the inverted flag, loads the same contract again and notifies listeners. Any throwable is
 * reported, not propagated. release disposes the pane.
 */
package CVS.ladder.view2;

import CVS.contract.Contract;

public class FillGapsAction extends CVS.ladder.view.AbstractFillGapsAdapter
{
    private PriceLadderPane ladder;
    private LogPanel logPanel;

    public FillGapsAction(PriceLadderPane paneLadder, CVS.ladder.view.MarketDepthPreferences pref, LogPanel panelLog)
    {
        super(pref);
        this.ladder = paneLadder;
        this.logPanel = panelLog;
    }

    @Override
    public void release()
    {
        if (isReleased2())
            return;
        ladder.dispose();
        ladder = null;
        logPanel = null;
        super.release();
    }

    public void performFillGapsSwitch()
    {
        try
        {
            boolean enabled = settings.getBoolean("Fill gaps in Bid/Ask");
            // The field gets the new value, the inverse of the stored one.
            fillGaps = !enabled;

            // The log wording follows the old value: true logs that gaps will be removed.
            if (enabled)
            {
                logPanel.log("\n");
                logPanel.log("EVENT: Mouse wheel clicked");
                logPanel.log(" - ACTION: Unload contract");
                logPanel.log(" - ACTION: Remove gaps in Bid/Ask");
                logPanel.log(" - ACTION: Load contract");
            } else
            {
                logPanel.log("\n");
                logPanel.log("EVENT: Mouse wheel clicked");
                logPanel.log(" - ACTION: Unload contract");
                logPanel.log(" - ACTION: Include gaps in Bid/Ask");
                logPanel.log(" - ACTION: Load contract");
            }
            // The contract is captured before unloading so the same one is reloaded, and the
            // setting is written between unload and load so the load sees it.
            Contract c = ladder.getContract();
            ladder.unloadContract();
            settings.setBoolean("Fill gaps in Bid/Ask", fillGaps);
            ladder.loadContract(c);
            notifyListeners();
        } catch (Throwable t)
        {
            CVS.util.ErrorReporter.report(t, this.getClass(), "PL: performe fill gaps switch");
        }
    }
}
