/*
 * Holds no fields, so copying, loading and saving change nothing, and clone gives a new instance
 * equal to a default one.
 */
package CVS.algo.settings.dialog;

import CVS.LifecycleObject;
import CVS.xml.XmlNode;

public class StyleSettings extends LifecycleObject {
	
	
	public StyleSettings() {
		super();
	}
	
	/**
	 * @see CVS.LifecycleObject#release()
	 */
	@Override
	public void release() {
		// Later release calls return here.
		if (isReleased2()) return;
		super.release();
	}
	
	public void copyFrom(StyleSettings source) {
		if (source == null || source == this) return;
	}
	
	/**
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		StyleSettings copy = new StyleSettings();
		copy.copyFrom(this);
		return copy;
	}
	
	public void loadFromXml(XmlNode source) {
		
	}

	public void saveToXml(XmlNode target) {
		
	}	
}
