package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Strategy;
import CVS.contract.StrategyType;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;
import zennevio.UdsResponse;
import zennevio.UdsUtils;

/**
 * The UDS (user-defined strategy) API. It places the strategies through the connected order
 * routing gateway that supports them, tells their strategy type, and gives each placed request
 * the strategy contract that the server announces for its legs.
 */
public class UserDataHandler extends EventSourceBase {
	private final UdsProxy proxy = new UdsProxy();
	private final StrategyTypeResolver typeResolver = new StrategyTypeResolver();
	/** Accepted requests still waiting for their strategy contract. */
	private final ObjectList pending = new ObjectList(1);
	private boolean enabled;

	UserDataHandler() {
		super("UDSAPI");
	}

	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		proxy.stop();
		proxy.release();
		typeResolver.release();
		pending.release();
		super.release();
	}

	@Override
	protected void doOpen() {
		proxy.start();
		enabled = true;
	}

	@Override
	protected void doStart() {
		enabled = false;
		proxy.stop();
		pending.clear();
	}

	@Override
	protected void doStop() {
		doStart();
	}

	@Override
	protected void applySettings(TimedFlag flag) {
		doStart();
		doOpen();
	}

	@Override
	protected void applyProperties(Completable completable) {
		doStart();
		doOpen();
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Places the request through the active gateway. An accepted request gets its strategy
	 * contract once the server announces it.
	 */
	public UdsResponse sendRequest(UdsRequest request) {
		UdsResponse response = proxy.placeOrder(request);
		if (response != null && response.accepted) {
			pending.add(request);
		}
		return response;
	}

	/** The named strategy that the legs make, else the generic type of their ratios. */
	public StrategyType getStrategyType(UdsRequest request) {
		StrategyType type = typeResolver.toStrategyType(request);
		return type != null ? type : typeResolver.toGenericStrategy(request);
	}

	/**
	 * A strategy contract the server created: the first waiting request with the same legs gets
	 * it as its contract.
	 */
	public void handleNewContract(XmlNode message) {
		try {
			ContractFactory factory = ContractFactory.getInstance();
			Contract contract = factory.findContractByName(message.getAttribute("contract"));
			Strategy strategy = contract == null ? null : factory.asStrategy(contract);
			UdsRequest legs = strategy == null ? null : UdsUtils.fromStrategy(strategy);
			if (legs == null) {
				return;
			}
			for (int i = 0; i < pending.size(); i++) {
				UdsRequest request = (UdsRequest) pending.get(i);
				if (sameLegs(request.getSnapshot(), legs.getSnapshot())) {
					request.setContract(strategy);
					pending.removeRange(i, 1);
					break;
				}
			}
			legs.release();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "UDS API - new strategy contract");
		}
	}

	/** Pushed UDS messages carry codes starting with "UDS". */
	public boolean isUserDataTopic(String topic) {
		return topic != null && topic.startsWith("UDS");
	}

	/** A pushed UDS message: the strategy contract it announces goes to its waiting request. */
	public void handleUpdate(XmlNode message) {
		if (enabled) {
			handleNewContract(message);
		}
	}

	private static boolean sameLegs(ObjectListView a, ObjectListView b) {
		if (a.size() != b.size()) {
			return false;
		}
		for (int i = 0; i < a.size(); i++) {
			UdsEntry x = (UdsEntry) a.get(i);
			UdsEntry y = (UdsEntry) b.get(i);
			if (x.getSide() != y.getSide() || x.getQuantity() != y.getQuantity()
					|| !x.getInstrument().equals(y.getInstrument())) {
				return false;
			}
		}
		return true;
	}
}
