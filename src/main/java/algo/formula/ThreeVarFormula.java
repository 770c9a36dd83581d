/*
 * Formula block with three numeric input variables, a through c, tagged with the three-variable
 * arity.
 */
package algo.formula;

import CVS.K.algo.FormulaArity;

public class ThreeVarFormula extends VariableFormula {

    public ThreeVarFormula(String name, String label) {
        super(name, label, FormulaArity.FORMULA_3_VARS);
    }

    @Override
    public int getVarCount() {
        return 3;
    }
    
}
