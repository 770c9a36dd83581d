/*
 * Pairs a symbol with a coefficient for Expression and resolves the symbol's display name once.
 */
package CVS.chart;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;

public class Term {
	private String symbol;
	private String displayName;
	private double coefficient;

	public Term(String symbol, double coefficient) {
		this.symbol=symbol;
		this.coefficient=coefficient;
	}

	public String getSymbol() {
		return symbol;
	}

	public String getDisplayName() {
		// Resolved once; falls back to the symbol when no contract name is found.
		if (this.displayName==null) {
			ContractFactory factory=ContractFactory.getInstance();
			Contract contract=factory.findContract(symbol);
			// The contract name is used only when the contract is found, resolvable, not of zero
			// quantity and still non-null after normalize; in every other case, including a null
			// name, the symbol is shown.
			if (contract!=null && factory.canResolve(contract) && !factory.isZeroQuantity(contract)) {
				contract=factory.normalize(contract);
				if (contract!=null) {
					this.displayName=contract.getName();
				}
			}
			if (this.displayName==null) {
				this.displayName=this.symbol;
			}
		}
		return this.displayName;
	}

	/**
	 * Expression uses this sign to choose between the plus and minus joiners.
	 */
	public double getCoefficient() {
		return coefficient;
	}
}
