/*
 * Formula block with two numeric input variables, a and b, tagged with the two-variable arity.
 */
package algo.formula;

import CVS.K.algo.FormulaArity;

public class TwoVarFormula extends VariableFormula {

    public TwoVarFormula(String name, String label) {
        super(name, label, FormulaArity.FORMULA_2_VARS);
    }

    @Override
    public int getVarCount() {
        return 2;
    }
    
}
