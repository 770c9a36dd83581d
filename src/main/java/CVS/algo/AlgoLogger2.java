package CVS.algo;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.DebugLogger;

import qst.trading.bridge.ITradingLogger;

/**
 * Each line goes to stderr, then to the debug archive, then to every listener in the order they
 * were added.
 */
public class AlgoLogger2
	extends LifecycleObject
	implements ITradingLogger {
	/* Attached listeners for events.
	*/
	private ObjectList	listeners = new ObjectList(1); // <ITradingLogger>

/* Closes the object.
*/
@Override
public void release() {
	if (isReleased2()) return;

	/* Cleanup data.
	*/
	listeners.clear();

	/* Parent call.
	*/
	super.release();
}

/* Create the object instance.
*/
public AlgoLogger2() {
	super();
}

@Override
public void log(String text) {
	/* Publish to the list of loggers.
	*/
	System.err.println(text);
	DebugLogger.archiveLog(text);
	for (ITradingLogger logger : (Iterable<ITradingLogger>) listeners) {
		logger.log(text);
	}
}

/**
 * A logger added twice receives each line twice.
 */
public void addListener(ITradingLogger logger) {
	listeners.add(logger);
}

public void removeListener(ITradingLogger logger) {
	listeners.removeIdentity(logger);
}
} /* AlgoLogger2 */
