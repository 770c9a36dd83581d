/*
 * Serves reqAccountDetails. calculate accepts exactly three parameters and submits an
 * AccountDetailsTask to the QELAccountDetails context. runRequest, documented as running there,
 * checks the provider and account, looks the account up, and reports the field named by the third
 * parameter. Results and failures both leave through reportError, so the caller receives a single
 * text message either way.
 */
package CVS.k.b.a.a.orders;

import CVS.k.server.QelServer;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.orderentry2.AccountDescription;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

public class AccountDetailsRequest
	extends AbstractFunction {

	public AccountDetailsRequest(String input, String[] parameters, QelServer host) {
		super(input, parameters, host);
	}

	@Override
	public String getName() {
		return "reqAccountDetails";
	}

	@Override
	public void calculate(String... params) {
		if (params == null) {
			reportError("Invalid arguments");
			return;
		}
		// Parameters are positional: provider, account and field code, in that order.
		if (params.length != 3) {
			reportError("Invalid number of arguments");
		} else {
			AccountDetailsTask task = new AccountDetailsTask(this, params);
			ContextRegistry.getOrCreateInstance().getContext("QELAccountDetails").submit(task);
		}
	}

	/**
	 * Runs the request; scheduled on the request context.
	 * 
	 * @param cmdParams	Command parameters
	 */
	void runRequest(String[] cmdParams) {
		try {
			String provider = cmdParams[0].trim();
			if (provider == null || (provider.length() == 0)) {
				this.reportError("Provider not specified");
				return;
			}
			String account = cmdParams[1].trim();
			if (account == null || (account.length() == 0)) {
				this.reportError("Account not specified");
				return;
			}
			// The provider and account must match a known account; otherwise the request stops
			// with an error naming the account text.
			AccountDescription acnt = PositionDetailUtils.findAccount(provider, account);
			if (acnt == null) {
				this.reportError("Invalid account '" + account + "'");
				return;
			}
			
			String param = cmdParams[2].trim();
			if (param == null || (param.length() == 0)) {
				this.reportError("Parameter not specified");
				return;
			}
			// NM reports the account's name and RP its short name; any other non-empty code
			// reaches the end without reporting anything.
			if (param.equals("NM")) {
				this.reportError(acnt.getName());
			} else if (param.equals("RP")) {
				this.reportError(acnt.getShortName());
			}
		} catch (Throwable x) {
			ErrorReporter.report(x, this.getClass(), "accountDetailsTask");
			this.reportError( "Exception when trying to obtain the account details.");
		}
	}

}
