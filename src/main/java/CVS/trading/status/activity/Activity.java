/*
 * Base for timestamped records of what a strategy did. Each record takes its id from a static
 * counter and stores its creation time in milliseconds. toString builds "Activity [symbol]: time -
 * details" in a pooled builder, and subclasses supply only the details text.
 */
package CVS.trading.status.activity;

import CVS.marketmaking.schedule.StrategyParams;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.Timestamps;

public abstract class Activity {
	private static int nextId = 0;

	private int id = nextId++;

	private StrategyParams strategy;

	private long timestamp;

	public Activity(StrategyParams strategy) {
		this.strategy = strategy;
		this.timestamp = System.currentTimeMillis();
	}

	public int getId() {
		return id;
	}

	public StrategyParams getStrategy() {
		return strategy;
	}

	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public final String toString() {
		StringBuilder buf = StringBuilderPool.borrow();
		try {
			buf.append("Activity [");
			buf.append(strategy.getSymbol());
			buf.append("]: ");
			buf.append(Timestamps.timestampFor(timestamp));
			buf.append(" - ");
			buf.append(describeDetails());
		} catch (Throwable cause) {
			ErrorReporter.report(cause, getClass(), "MM - activity - to string");
		}
		String rv = buf.toString();
		StringBuilderPool.recycle(buf);
		return rv;
	}

	protected abstract String describeDetails();
}
