/*
 * Reapplies the frame's active contract by reporting it as replaced by itself, and does nothing
 * when no contract is active.
 */
package CVS.chart;

import java.util.Objects;

class ChartSelectionAction
    extends CVS.util.WorkerThread
{
    final ChartFrame toolbar;
    ChartSelectionAction( ChartFrame toolbar, String name )
    {
        super( name );
        this.toolbar = Objects.requireNonNull(toolbar);
    }

    @Override
    public void doWork()
    {
        CVS.contract.Contract contract = toolbar.getActiveContract();
        if( null != contract )
        {
            toolbar.onContractReplaced( contract, contract );
        }
    }
};
