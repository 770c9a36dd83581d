package CVS.text;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

/**
 * A listener that listens to changes of the pip emphasizing
 * setting and updates the {@link #manager}.
 */
class EmphasisSettingListener implements PropertyListener {

	final EmphasisManager manager;

	EmphasisSettingListener(EmphasisManager manager) {
		// A manager is required because propertyChanged writes to it.
		if(manager == null) {
			throw new NullPointerException();
		}
		this.manager = manager;
	}

	@Override
	public void propertyChanged(Property p) {
		if(p == null) {
			return;
		}
		String name = p.getName();
		// Other properties are ignored. A null value would throw on unboxing.
		if("Emphasize pips FX/CFD".equals(name)) {
			manager.enabled = (Boolean)p.getValue();
		}
	}
}
