/*
 * Base block for formula algorithms. It keeps the arity given at construction and returns it from
 * getType, and its initialize step adds no work of its own.
 */
package algo.formula;

import CVS.K.algo.AlgoBlock;
import CVS.K.algo.FormulaArity;

public abstract class FormulaAlgorithm extends AlgoBlock {

    private FormulaArity type;

    protected FormulaAlgorithm(String name, String label, FormulaArity type) {
        super(name, label);
        this.type = type;
    }
    
    public FormulaArity getType() {
        return type;
    }
    
    @Override
    protected void initialize() {
        
    }
    
}
