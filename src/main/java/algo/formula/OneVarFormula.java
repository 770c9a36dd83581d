/*
 * Formula block with a single numeric input variable, a, tagged with the one-variable arity.
 */
package algo.formula;

import CVS.K.algo.FormulaArity;

public class OneVarFormula extends VariableFormula {

    public OneVarFormula(String name, String label) {
        super(name, label, FormulaArity.FORMULA_1_VAR);
    }
    
    @Override
    public int getVarCount() {
        return 1;
    }
    
}
