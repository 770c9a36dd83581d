/*
 * Saves a prepared give-up document under the same key saveItems uses, on a worker thread, so a
 * save started on the event thread runs off it.
 */
package CVS.clearing.firms;

import CVS.quotes.LoadKey;
import CVS.quotes.ServiceLocator;
import CVS.util.WorkerThread;
import CVS.xml.XmlNode;

import java.util.Objects;

class SaveGiveUpsTask extends WorkerThread {
	final XmlNode document;
	
	SaveGiveUpsTask(GiveUpManager state, String name, XmlNode doc) {
		super(name);
		document = doc;
		Objects.requireNonNull(state);
	}
	
	@Override
	public void doWork() {
		LoadKey loadKey = new LoadKey("oe_user_giveup_settings.xml", false, true);
		ServiceLocator.getInstance().save(loadKey, document);
	}
}
