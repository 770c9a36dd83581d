package CVS.chart;

import java.util.Objects;

import CVS.contract.Contract;
import CVS.util.RunnableTask;

/**
 * Runs after a contract change in NewOverlayChartDialog: the continuation panel follows the new
 * contract, enabled when the contract allows continuation for the primary chart's series.
 */
class OverlayContractChangedTask extends RunnableTask
{
    final NewOverlayChartDialog owner;

    OverlayContractChangedTask(NewOverlayChartDialog owner)
    {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void execute()
    {
        Contract contract = owner.getContract();
        owner.updateContinuationPanel(contract, contract != null && owner.validateContract(contract, owner.getSeriesName()));
    }
}
