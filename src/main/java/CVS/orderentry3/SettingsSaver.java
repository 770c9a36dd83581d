/*
 * Background thread that writes the SobSettings XML tree to the ServiceLocator store; save()
 * starts it when called on the event thread.
 */
package CVS.orderentry3;

import CVS.quotes.LoadKey;
import CVS.quotes.ServiceLocator;

class SettingsSaver extends Thread {

	final SobSettings owner;

	SettingsSaver(SobSettings owner, String threadName) {
		super(threadName);
		this.owner = owner;
	}

	@Override
	public void run() {
		// dirty is cleared before the store call, so a change marked during the store stays
		// pending for the next save.
		owner.dirty = false;
		LoadKey key = new LoadKey("sob_settings.xml", false, true);
		ServiceLocator.getInstance().store(key, owner.rootNode);
	}
}
