package CVS.deviation;

import CVS.contract.Contract;

/**
 * Explains the deviations of a future: steps of the registry margin, counted in ticks of the
 * contract.
 */
class ContractTooltip implements TooltipProvider {
    private final Contract contract;

    ContractTooltip(Contract contract) {
        this.contract = contract;
    }

    @Override
    public String getTooltip() {
        if (contract == null) {
            return null;
        }
        return contract.getName() + ": price registry margin steps of tick size "
                + contract.getTickSize();
    }
}
