/*
 * Wraps a symbol whose toString gives the contract's name when one is found, and the symbol itself
 * otherwise.
 */
package CVS.chart;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;

public class SymbolLabel {
	private String symbol;
	private String displayName;

	public SymbolLabel(String symbol) {
		this.symbol=symbol;
	}

	public String getSymbol() {
		return symbol;
	}

	@Override public String toString() {
		// Resolved once; falls back to the symbol when no contract name is found.
		if (this.displayName==null) {
			ContractFactory factory=ContractFactory.getInstance();
			Contract contract=factory.findContract(symbol);
			// The name is used only when the contract exists, can be resolved, has a nonzero
			// quantity and normalizes to a non-null result; a null name also falls back to the
			// symbol.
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
}
