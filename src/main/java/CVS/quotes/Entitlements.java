package CVS.quotes;

import CVS.contract.Contract;
import CVS.contract.QuoteMode;
import CVS.contract.Security;

/**
 * The user's market data entitlements: whether a contract's quotes come delayed or in real time,
 * and, through the contract validator, whether its exchange and the contract itself are allowed.
 */
public class Entitlements {
	private static final Entitlements INSTANCE = new Entitlements();

	public static Entitlements getInstance() {
		return INSTANCE;
	}

	private Entitlements() {
	}

	/** Reads the validation entitlement of the logged in user. */
	public void init() {
		ContractValidator.getInstance().refreshEnabled();
	}

	/** Drops the entitlements at logout. */
	public void clear() {
		ContractValidator.getInstance().resetEnabled();
	}

	public boolean isDelayed(Contract contract) {
		Security security = contract == null ? null : contract.getInstrument();
		return security != null && security.getQuoteFeed() == QuoteMode.DELAYED;
	}

	/** A real-time contract whose feed is live. */
	public boolean isRealtime(Contract contract) {
		Security security = contract == null ? null : contract.getInstrument();
		return security != null && security.getQuoteFeed() == QuoteMode.REALTIME && security.isLive();
	}

	public boolean isContractAllowed(Contract contract) {
		return ContractValidator.getInstance().isContractAllowed(contract);
	}

	public boolean isExchangeValidated(Contract contract) {
		return ContractValidator.getInstance().isExchangeValidated(contract);
	}
}
