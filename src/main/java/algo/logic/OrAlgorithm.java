/*
 * Logical OR block with input signals a and b and output signal result. OrTask evaluates it, and
 * the block defines no data outputs or parameters.
 */
package algo.logic;

import CVS.K.algo.Algorithm3;
import CVS.K.algo.LogicalOperator;
import CVS.K.algo.PortFactory;

public class OrAlgorithm extends LogicAlgorithm {

    public OrAlgorithm(String name, String label) {
        super(name, label, LogicalOperator.OR);
    }

    @Override
    protected void defineOutputs() {
        
    }

    @Override
    protected void defineInputs() {
        PortFactory factory = getChildBlocks();
        addInputSignal(factory.createConstant("a"));
        addInputSignal(factory.createConstant("b"));
        // Fired by OrTask when either input is signalled.
        addOutputTarget(factory.createString("result"));
    }

    @Override
    protected Algorithm3 createContext() {
        return new OrTask(this);
    }

}
