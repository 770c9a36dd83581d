/*
 * Recognises reqAccounts(...) text and builds an AccountsRequest from it, returning null for text
 * that does not match. It defines no parseArguments of its own, so createFunction splits the
 * parameters with the method inherited from FunctionFactory.
 */
package CVS.k.b.a.a.orders;

import CVS.k.server.QelServer;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.b.a.functions.FunctionFactory;

public class AccountsRequestParser
	extends FunctionFactory {
	
	public AccountsRequestParser() {
		super();
	}
	
	@Override
	public String getFunctionName() {
		return "reqAccounts";
	}

	@Override
	public AbstractFunction createFunction(String input, QelServer server) {
		if (!matchesCommand(input)) {
			return null;
		}
		String[] params = parseArguments(input);
		AbstractFunction retVal = new AccountsRequest(input, params, server);
		return retVal;
	}
	
	private static final boolean matchesCommand(String cmdText) {
		boolean retVal = false;
		if (cmdText != null) {
			if (cmdText.startsWith("reqAccounts(") && cmdText.endsWith(")")) {
				retVal = true;
			}
		}
		return retVal;
	}
	
}
