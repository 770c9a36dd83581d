/*
 * Logical AND block with two input signals, a and b, and an output signal, result. AndTask
 * evaluates it, and the block defines no data outputs or parameters.
 */
package algo.logic;

import CVS.K.algo.Algorithm3;
import CVS.K.algo.LogicalOperator;
import CVS.K.algo.PortFactory;

public class AndAlgorithm extends LogicAlgorithm {

    public AndAlgorithm(String name, String label) {
        super(name, label, LogicalOperator.AND);
    }

    @Override
    protected void defineOutputs() {
        
    }

    @Override
    protected void defineInputs() {
        PortFactory factory = getChildBlocks();
        addInputSignal(factory.createConstant("a"));
        addInputSignal(factory.createConstant("b"));
        // The signal AndTask fires once both inputs have been signalled.
        addOutputTarget(factory.createString("result"));
    }

    @Override
    protected Algorithm3 createContext() {
        return new AndTask(this);
    }

}
