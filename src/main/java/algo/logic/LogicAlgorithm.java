/*
 * Base block for logic gates. It keeps the LogicalOperator given by a subclass, returns it from
 * getType, and adds no work at initialize.
 */
package algo.logic;

import CVS.K.algo.AlgoBlock;
import CVS.K.algo.LogicalOperator;

public abstract class LogicAlgorithm extends AlgoBlock {

    private LogicalOperator type;

    protected LogicAlgorithm(String name, String label, LogicalOperator type) {
        super(name, label);
        this.type = type;
    }

    public LogicalOperator getType() {
        return type;
    }

    @Override
    protected void initialize() {
        
    }

}
