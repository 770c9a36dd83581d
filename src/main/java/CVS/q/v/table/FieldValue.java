/*
 * Holds a label, amount and sign source as public mutable fields.
 */
package CVS.q.v.table;

import java.util.Objects;

class FieldValue {
	
	public String label;
	public double amount;
	public ValueSign source;
	
	FieldValue(RiskMatrixModel riskMatrixModel) {
		super();
		// Throws NullPointerException on a null model, which is then not stored.
		Objects.requireNonNull(riskMatrixModel);
	}

}
