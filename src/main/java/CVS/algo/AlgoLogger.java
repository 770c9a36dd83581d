package CVS.algo;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.LogFile;
import CVS.util.StringBuilderPool;
import CVS.util.StringSplitter;

import qst.trading.bridge.ITradingId;
import qst.trading.bridge.ITradingLogger;

/**
	Writes the trading algorithm logs to a file and keeps a list of attached loggers.
*/
public class AlgoLogger extends LifecycleObject implements ITradingLogger {

// properties
	
	private ITradingId tradingId;
	private ObjectList listeners = new ObjectList(2);
	private LogFile logWriter;
	
// construction

	public AlgoLogger(AlgoLogger2 algoLogger, ITradingId tradingId) {
		// The owning AlgoLogger2 is always registered as the first listener.
		listeners.add(algoLogger);
		this.tradingId = tradingId;
		// The cast requires a TradingId; any other ITradingId implementation throws
		// ClassCastException here.
		logWriter = new LogFile(buildTag((TradingId)tradingId), false);
	}

// release
	
	@Override
	public void release() {
		if(super.isReleased2())
			return;
		logWriter.release();
		listeners.release();
		tradingId = null;
		super.release();
	}

// implementation

	private String buildTag(TradingId tradingId) {
		StringBuilder sb = StringBuilderPool.borrow();
		try {
			// If the splitter yields "Moving", "Average", "Cross" with group "fx" and index 3, the
			// tag is "TAGMAC_fx_3"; tokens starting with other characters add nothing.
			sb.append("TAG");
			String algoName = tradingId.name();
			String group = tradingId.group();
			int index = tradingId.index();
			StringSplitter t = new StringSplitter(algoName);
			while(t.hasMore()) {
				String subname = t.nextToken();
				if(subname.isEmpty())
					continue;
				char c = subname.charAt(0);
				if(Character.isLetterOrDigit(c))
					sb.append(c);
			}
			t.release();
			sb.append('_');
			sb.append(group);
			sb.append('_');
			sb.append(index);
		} catch (Throwable t) {
			// we don't need to report this error!
		}
		String tag = sb.toString();
		StringBuilderPool.recycle(sb);
		return tag;		
	}
	
// ITradingLogger (from ITradingAlgo's)
	
	@Override
	public void log(String message) {
		// After release tradingId is null, so later calls are dropped silently.
		if(tradingId == null)
			return;
		// The file receives the message first, then each attached logger in the order added.
		logWriter.log(message);
		for (ITradingLogger logger : (Iterable<ITradingLogger>) listeners) {
			logger.log(message);
		}
	}
	
// attached loggers

	public void addLogger(ITradingLogger logger) {
		listeners.add(logger);
	}
	
	public void removeLogger(ITradingLogger logger) {
		listeners.remove(logger);
	}
}
