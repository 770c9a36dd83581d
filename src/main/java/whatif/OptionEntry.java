/*
 * Pairs one option contract with its own OptionGreeks calculator, named from the option's string
 * form, and a ScenarioKey made from the option's code and timestamp. GreeksCalculator creates one
 * entry per contract and releases it, which disposes the calculator.
 */
package whatif;

import CVS.LifecycleObject;
import CVS.whatif.ScenarioKey;
import CVS.contract.ContractDetails;
import CVS.G.greeks.OptionGreeks;

class OptionEntry extends LifecycleObject {

    private ScenarioKey position;
    private OptionGreeks calculator;


    public OptionEntry(GreeksCalculator parent, ContractDetails option) {
        super();

        calculator = new OptionGreeks(option.toString());
        position = new ScenarioKey(option.getCode(), option.getTimestamp());
    }


    @Override
    public void release() {
        // Guards against disposing the calculator a second time.
        if (isReleased2()) {
            return;
        }
        calculator.dispose();
        super.release();
    }


    public OptionGreeks getCalculator() {
        return calculator;
    }


    public ScenarioKey getPosition() {
        return position;
    }
}
