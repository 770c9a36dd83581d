package CVS.chart;

import java.util.Objects;

import CVS.contract.Contract;
import CVS.util.RunnableTask;

/**
 * Runs after a contract change in NewChartDialog: the continuation filter follows the new
 * contract, enabled when the contract allows a filter for the selected chart type.
 */
class ContractChangeTask extends RunnableTask
{
    final NewChartDialog owner;

    ContractChangeTask(NewChartDialog owner)
    {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void execute()
    {
        Contract contract = owner.getSource();
        owner.updateForContractChange(contract, contract != null && owner.canUseFilter(contract, owner.getSelectedKey()));
    }
}
