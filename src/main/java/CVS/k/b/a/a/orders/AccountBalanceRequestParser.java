/*
 * Turns command text that begins with accountBalance! into an AccountBalanceRequest.
 * createFunction returns null for any other text; otherwise parseArguments drops the prefix and
 * splits the rest on @ to get the request's parameters.
 */
package CVS.k.b.a.a.orders;

import CVS.k.server.QelServer;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.b.a.functions.FunctionFactory;

public class AccountBalanceRequestParser
	extends FunctionFactory {

	@Override
	public String getFunctionName() {
		return "accountBalance";
	}

	@Override
	public AbstractFunction createFunction(String input, QelServer server) {
		if (!matchesCommand(input)) {
			return null;
		}
		String[] params = parseArguments(input);
		AbstractFunction retVal = new AccountBalanceRequest(input, params, server);
		return retVal;
	}
	
	private static final boolean matchesCommand(String cmdText) {
		boolean retVal = false;
		if (cmdText != null) {
			if (cmdText.startsWith("accountBalance!")) {
				retVal = true;
			}
		}
		return retVal;
	}

	@Override
	public String[] parseArguments(String input) {
		// remove function prefix accountBalance!
		StringBuffer params = new StringBuffer(input);
		// Deletes the name plus the one '!' separator, so accountBalance!A@B leaves A@B, which
		// splits to [A, B]. A bare accountBalance! leaves an empty string, which splits to a
		// one-element array holding "".
		params.delete(0, getFunctionName().length() + 1);
		String args = params.toString();
		return args.split("@");
	}

}
