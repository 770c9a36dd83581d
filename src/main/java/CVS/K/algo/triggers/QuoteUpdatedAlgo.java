/*
 * Quote-updated trigger block with no parameters. It declares a "quote" data input, a "quote" data
 * output, an "in" signal and an "out" signal, and its runtime is a QuoteUpdatedAlgo2 built from
 * this block.
 */
package CVS.K.algo.triggers;

import CVS.K.algo.ConditionType;
import CVS.K.algo.Algorithm3;
import CVS.K.algo.InputType;
import CVS.K.algo.PortFactory;

public class QuoteUpdatedAlgo extends KindedAlgo {

    public QuoteUpdatedAlgo(String internalName, String publicName) {
        super(internalName, publicName, ConditionType.QUOTE_UPDATED);
    }

    @Override
    protected void defineOutputs() {
    }

    @Override
    protected void defineInputs() {
        PortFactory factory = getChildBlocks();

        addInput(factory.createVariable("quote", InputType.QUOTE));
        addOutput(factory.createParameter("quote", InputType.QUOTE));

        addInputSignal(factory.createConstant("in"));
        addOutputTarget(factory.createString("out"));
    }

    @Override
    protected Algorithm3 createContext() {
        return new QuoteUpdatedAlgo2(this);
    }
}
