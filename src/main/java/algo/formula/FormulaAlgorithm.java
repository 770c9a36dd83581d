package algo.formula;

import CVS.engine.algo.AlgoBlock;
import CVS.engine.algo.FormulaArity;

/**
 * Base for formula blocks; it keeps the FormulaArity tag set by the subclass.
 */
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
