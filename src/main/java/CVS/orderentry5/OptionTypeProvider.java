/*
 * Each call reads the panel afresh, so answers always follow the panel's current contract and
 * put/call text; nothing is cached here.
 */
package CVS.orderentry5;

import CVS.contract.Contract;
import CVS.contract.OptionType;
import CVS.priceselector.StrikeHost;

import java.util.Objects;

/**
 * Provides the contract and the put/call type of an order leg panel.
 */
class OptionTypeProvider implements StrikeHost {

    final OrderLegPanel panel;

    OptionTypeProvider(OrderLegPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public Contract getInstrument() {
        return panel.getContract();
    }

    @Override
    public OptionType getOptionSide() {
        OptionType optionType = null;
        String value = panel.getPutCall();
        // Only the exact strings "C" and "P" map to an option type; null, lowercase letters or any
        // other text give null.
        if (value != null) {
            if (value.equals("C")) {
                optionType = OptionType.C;
            } else if (value.equals("P")) {
                optionType = OptionType.P;
            }
        }
        return optionType;
    }
}
