/*
 * Accepts a contract only when ContractFactory cannot resolve it. If the check throws, the error
 * is reported and the contract is accepted.
 */
package CVS.orderentry6;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.util.ErrorReporter;
import CVS.util.ObjectFilter;

class ContractFilter implements ObjectFilter {

	public ContractFilter() {
		
	}

	
	public boolean accepts(Contract object) {
		try {
			ContractFactory factory = ContractFactory.getInstance();
			return !factory.canResolve(object);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass());
		}
		return true;
	}

	@Override
	public boolean accept(Object object) {
		// A non-Contract argument throws ClassCastException here, outside the try.
		return accepts((Contract) object);
	}
}
