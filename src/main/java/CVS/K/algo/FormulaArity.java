/*
 * Formula kinds that differ only by variable count, from one to five.
 */
package CVS.K.algo;

public enum FormulaArity
{
	FORMULA_1_VAR,
	FORMULA_2_VARS,
	FORMULA_3_VARS,
	FORMULA_4_VARS,
	FORMULA_5_VARS
}
