package CVS.util;

import java.util.Objects;

/**
 * Body of an EventNotifier's thread: every 100 ms, when the notifier was started since the last
 * look, it pauses it and calls its listeners once, so a burst of events gives one notification.
 */
class EventNotifierLoop implements Runnable {

	final EventNotifier notifier;

	EventNotifierLoop(EventNotifier notifier) {
		this.notifier = Objects.requireNonNull(notifier);
	}

	@Override
	public void run() {
		while (true) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
			synchronized (notifier.lock) {
				if (!notifier.isRunning()) {
					continue;
				}
				notifier.setRunning(false);
				notifier.notifyListeners();
			}
		}
	}
}
