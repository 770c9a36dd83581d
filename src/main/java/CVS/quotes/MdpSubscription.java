package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.Strategy;

import java.util.Objects;

/**
 * The single shared quote state of one MDP strategy: its top of book trade state and its bid/ask
 * state, each with its own usage count (topDepth and bidAsk).
 */
class MdpSubscription extends LifecycleObject {

	final MdpStrategyDataSource owner;
	private final Strategy source;
	final QuoteDataSource4 mdpFeed;
	final CombinedBidAskModel depthHandler;
	private int topDepth;
	private int bidAsk;

	public MdpSubscription(MdpStrategyDataSource owner, Strategy strategy, DataSource2 context) {
		this.owner = Objects.requireNonNull(owner);
		this.source = strategy;
		this.mdpFeed = new QuoteDataSource4(strategy, context);
		this.depthHandler = new CombinedBidAskModel(strategy, context);
	}

	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		mdpFeed.release();
		depthHandler.release();
		super.release();
	}

	public Strategy getSource() {
		return source;
	}

	public QuoteDataSource4 getMdpFeed() {
		return mdpFeed;
	}

	public CombinedBidAskModel getDepthHandler() {
		return depthHandler;
	}

	public void incrementTopDepth() {
		topDepth++;
	}

	/**
	 * Usage counts never go below 0.
	 */
	public void decrementTopDepth() {
		topDepth = Math.max(0, topDepth - 1);
	}

	public int getTopDepth() {
		return topDepth;
	}

	public void incrementBidAsk() {
		bidAsk++;
	}

	public void decrementBidAsk() {
		bidAsk = Math.max(0, bidAsk - 1);
	}

	public int getBidAsk() {
		return bidAsk;
	}
}
