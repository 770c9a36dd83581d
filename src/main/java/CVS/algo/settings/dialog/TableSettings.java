package CVS.algo.settings.dialog;

import CVS.ComponentsV2.ThemeColors;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;

/**
 * Table settings of the algo table, extending {@link CVS.ComponentsV2.model.TableSettings} with a grid color.
 */
public class TableSettings extends CVS.ComponentsV2.model.TableSettings {

	/**
	 * The base defaults are visited first, and the grid color is added after them. Any failure is
	 * reported and swallowed, so the grid color property can be missing while the base defaults
	 * stay in place.
	 */
	@Override
	protected void addExtraDefaults(PropertyVisitor pv) {
		super.addExtraDefaults(pv);
		try {
			// Add the table grid color setting
			pv.visit(PropertyFactory.getInstance().colorProperty("grid color", ThemeColors.computeGridColorAgainst(
					getOddBackground(), getEvenBackground())));
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Algo Trading - Add aditional properties");
		}
	}

	/**
	 * @see CVS.LifecycleObject#release()
	 */
	@Override
	public void release() {
		if (isReleased2()) return;
		super.release();
	}

	@Override
	public XmlNode toXml() {
		return super.toXml();
	}

	/**
	 * Saves the table settings as a child of the given node.
	 * 
	 * @param xmlNode
	 * 		the parent node of the table settings
	 * @return
	 * 		the parent node, or null if saving failed
	 */
	public XmlNode saveTableSettings(XmlNode xmlNode) {
		try {
			// The version attribute is set on the child node. It is not set on the caller's node.
			XmlNode child = toXml();
			child.setAttribute("version", "1.0");
			// The child is attached last, so a failure while building it leaves the parent node
			// untouched.
			xmlNode.addChild(child);

		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Algo Trading - save the table settings to XML");
			// Callers get null instead of an exception, including when the given parent node is
			// null.
			return null;
		}
		return xmlNode;
	}

	/**
	 * Reads the table settings from the "table_settings" child of the given node.
	 * 
	 * @param xmlNode
	 * 		the parent node of the table settings
	 */
	@Override
	public void loadFromXml(XmlNode xmlNode) {
		try {
			// Only the "table_settings" child is read. Any error, including a null node, is
			// reported and swallowed rather than passed to the caller.
			super.loadFromXml(xmlNode.getChild("table_settings"));	
			
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Algo Trading - load the table settings from XML");
		}
	}
	
	/**
	 * @param color
	 * 		the new grid color
	 */
	public void setGridColor(Color color){
		// The key must match the "grid color" name used in addExtraDefaults.
		setSetting("grid color", color);
	}
}
