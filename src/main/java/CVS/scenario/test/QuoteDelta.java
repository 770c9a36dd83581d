/*
 * Holds an integer tick offset for each short quote field code, all starting at zero.
 * ContingencyQuote.update reads these offsets through getValue to shift configured baseline
 * prices. load reads each code's value from an XML attribute named by its OrderFieldRegistry upper
 * name, and toElement writes the same codes back into a "delta" element, so the set of keys in
 * `values` decides what is read and written.
 */
package CVS.scenario.test;

import CVS.sequence.player.VariableStore;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

final class QuoteDelta implements VariableStore {

	public QuoteDelta() {

		this.values = new HashMap();

		this.keyMap = OrderFieldRegistry.getInstance();

		// Seeding the seven codes here means getValue on any of them returns 0 rather than failing
		// on a missing entry.
		this.reset(); // Initialize values
	}

	public void close() {

		// A second close leaves state unchanged.
		if (this.closed) {

			return;
		}

		this.closed = true;
	}

	@Override
	public void reset() {

		values.put("ls", 0);
		values.put("bd", 0);
		values.put("ak", 0);
		values.put("hg", 0);
		values.put("lw", 0);
		values.put("op", 0);
		values.put("st", 0);
	}

	@Override
	public void setValue(String key, int value) {

		// A key outside the seeded codes is added to the map and from then on is also loaded and
		// written out.
		this.values.put(key, value);
	}

	@Override
	public int getValue(String key) {

		Object value = this.values.get(key);

		// A key that was never set yields null here, and unboxing it throws NullPointerException.
		return ((Integer) value).intValue();
	}
	
	public void load(XmlNode elem) {

		Set keys = this.values.keySet();

		Iterator iter = keys.iterator();

		while (iter.hasNext()) {

			String key = (String) iter.next();

			String key2 = this.keyMap.toUpperName(key);

			String sValue = elem.getAttribute(key2);

			try {
				// A missing attribute (null) or non-integer text throws; the error is reported,
				// the key keeps its previous value, and the remaining keys are still read.
				int ivalue = Integer.parseInt(sValue);

				this.values.put(key, ivalue);
			} catch (Exception e) {

				ErrorReporter.report(e, this.getClass());
			}
		}
	}

	public XmlNode toElement() {

		XmlNode elem = new XmlNode("delta");

		Set keys = values.keySet();

		for (Iterator iter = keys.iterator(); iter.hasNext();) {

			String key = (String) iter.next();

			String key2 = this.keyMap.toUpperName(key);

			elem.setAttribute(key2, ((Integer) values.get(key)).toString());
		}
		
		return elem;
	}

	@Override
	public boolean equals(Object o) {

		if (!(o instanceof QuoteDelta)) {

			return false;
		}

		QuoteDelta that = (QuoteDelta) o;

		Set keySet = this.values.keySet();

		for (Iterator iterator = keySet.iterator(); iterator.hasNext();) {

			String key = (String) iterator.next();

			Object object = this.values.get(key);

			Object object2 = that.values.get(key);

			// Only this object's keys are compared, so a key the other object lacks gives null and
			// makes the objects unequal.
			if (!object.equals(object2)) {

				return false;
			}
		}

		return true;
	}

	@Override
	public String toString() {

		XmlNode elem = this.toElement();

		return elem.toString();
	}
	
	private HashMap values;
	private boolean closed = false;
	private OrderFieldRegistry keyMap;
}
