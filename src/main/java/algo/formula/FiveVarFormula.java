/*
 * Formula block with five numeric input variables, a through e, tagged with the five-variable
 * arity.
 */
package algo.formula;

import CVS.K.algo.FormulaArity;

public class FiveVarFormula extends VariableFormula {

    public FiveVarFormula(String name, String label) {
        super(name, label, FormulaArity.FORMULA_5_VARS);
    }

    @Override
    public int getVarCount() {
        return 5;
    }
    
}
