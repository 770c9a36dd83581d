/*
 * Formula block with four numeric input variables, a through d, tagged with the four-variable
 * arity.
 */
package algo.formula;

import CVS.K.algo.FormulaArity;

public class FourVarFormula extends VariableFormula {

    public FourVarFormula(String name, String label) {
        super(name, label, FormulaArity.FORMULA_4_VARS);
    }

    @Override
    public int getVarCount() {
        return 4;
    }
    
}
