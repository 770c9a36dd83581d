/*
 * Serves reqAccounts. calculate accepts exactly one provider parameter and submits an AccountsTask
 * to the QELAccounts context. runRequest decodes the provider, picks paper or live trading mode,
 * fetches the list, and reports a bracketed list of matching account ids. Every outcome, whether a
 * result or an error, is sent through reportError.
 */
package CVS.k.b.a.a.orders;

import CVS.collections.ObjectListView;
import CVS.order.text.codec.BuySellCodec;
import CVS.order.FeedSource;
import CVS.order.TradingMode;
import CVS.k.server.QelServer;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

public class AccountsRequest
	extends AbstractFunction {

	public AccountsRequest(String input, String[] parameters, QelServer host) {
		super(input, parameters, host);
	}

	@Override
	public String getName() {
		return "reqAccounts";
	}

	@Override
	public void calculate(String... params) {
		if (params == null) {
			reportError("Invalid arguments");
			return;
		}
		if (params.length != 1) {
			reportError("Invalid number of arguments");
		} else {
			AccountsTask task = new AccountsTask(this, params);
			ContextRegistry.getOrCreateInstance().getContext("QELAccounts").submit(task);
		}
	}

	/**
	 * Runs the request; scheduled on the request context.
	 * 
	 * @param cmdParams	Command parameters
	 */
	void runRequest(String[] cmdParams) {
		try {
			// get provider
			String param = cmdParams[0].trim();
			if (param == null || (param.length() == 0)) {
				this.reportError("Provider not specified");
				return;
			}
			// A provider text that cannot be decoded yields null here and ends the request with an
			// error.
			FeedSource prov = BuySellCodec.decodeFeedSource(param);
			if (prov == null) {
				this.reportError("Provider could not be determined");
				return;
			}
			// get accounts
			OrderEntryAPI api = OrderEntryAPI.getInstance();
			// PTS is the only provider that switches to paper mode; every other provider reads the
			// live list.
			TradingMode tradingMode = TradingMode.LIVE;
			if (prov.equals(FeedSource.PTS)) {
				tradingMode = TradingMode.PAPER;
			} 
			// Each element of this list is later cast to AccountDescription, so the list is
			// expected to hold only accounts.
			ObjectListView acnts = api.getCurrentOrders(tradingMode);
			if (acnts == null || acnts.size() == 0) {
				this.reportError("No accounts were found.");
			} else {
				String repr = this.buildAccountsJson(acnts, prov);
				// A null result means buildAccountsJson already reported its own failure, so
				// nothing more is sent.
				if (repr != null) {
					this.reportError(repr);
				}
			}
		} catch (Throwable x) {
			ErrorReporter.report(x, this.getClass(), "accountsTask");
			this.reportError("Exception when trying to obtain the accounts.");
		}
	}

	/**
	 * Builds text such as [{AC:"X"},{AC:"Y"}] from the accounts whose provider is prov. The key is
	 * unquoted, and the builder comes from a shared pool.
	 */
	private String buildAccountsJson(ObjectListView acnts, FeedSource prov) {
		try {
            StringBuilder repr = StringBuilderPool.borrow();
			repr.append("[");
			for (AccountDescription acnt : (Iterable<AccountDescription>) acnts) {
				// only the accounts of the requested provider
				if (acnt.getProvider() != prov) {
					continue;
				}
				repr.append("{");
				repr.append("AC:");
				repr.append("\"");
				repr.append(acnt.getId());
				repr.append("\"},");
			}
			// Replace the last comma with the closing bracket.
			if (repr.toString().charAt(repr.length() - 1) == ',') {
				repr.replace(repr.length() - 1, repr.length(), "]");
			} else {
				// Empty list.
				repr.append("]");
			}
			// The String is taken before the builder goes back to the pool, because a recycled
			// builder may be reused.
			String s = repr.toString();
            StringBuilderPool.recycle(repr);
            return s;
		} catch (Throwable x) {
			ErrorReporter.report(x, this.getClass(), "getReprOfAccounts");
			this.reportError("Exception when obtaining the representation of accounts.");
		}
		return null;
	}
	
}
