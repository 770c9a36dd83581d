/*
 * Holds the chart's colors and integer options in two arrays indexed by ColorKey and IntKey, with
 * hardcoded defaults set in the constructor. toXml and loadFromXml convert to and from XML, where
 * each entry is a "color" or "int" child with id and value attributes, colors being packed RGB
 * integers. loadDefault and saveDefault read and write the shared "ForwardCurve_default.xml"
 * through the ServiceLocator cache. release nulls both arrays, so an instance must not be read or
 * written after release.
 */
package CVS.forwardcurve;

import CVS.LifecycleObject;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Vector;

class ForwardCurveSettings extends LifecycleObject {
	/**
	 * Array lengths equal the enum sizes, so each key's index must be unique and below that size.
	 */
	private Color []colors;
	private int []ints;
	
	public ForwardCurveSettings() {
		colors = new Color[ColorKey.values().length];
		colors[ColorKey.BACKGROUND.getIndex()] = Color.BLACK;
		colors[ColorKey.FOREGROUND.getIndex()] = Color.WHITE;
		colors[ColorKey.GRID.getIndex()] = new Color(20, 20, 20);
		colors[ColorKey.SCALE.getIndex()] = Color.RED;
		colors[ColorKey.SCROLL.getIndex()] = Color.LIGHT_GRAY;
		colors[ColorKey.TOOLTIP_BACKGROUND.getIndex()] = Color.ORANGE;
		colors[ColorKey.TOOLTIP_FOREGROUND.getIndex()] = Color.BLACK;

		ints = new int[IntKey.values().length];
		ints[IntKey.FONT_SIZE.getIndex()] = 12;
		ints[IntKey.PRICES_SCALE_WIDTH.getIndex()] = 100;
		ints[IntKey.TRANSPARENCY.getIndex()] = 0;
	}
	
	@Override
	public void release() {
		if(isReleased2()) return;
		colors = null;
		ints = null;
		super.release();
	}
	
	@Override
	public Object clone() {
		// Builds a fresh instance with defaults and then overwrites every slot, without going
		// through Object.clone.
		ForwardCurveSettings copy = new ForwardCurveSettings();
		copy.copyFrom(this);
		return copy;
	}
	
	public void copyFrom(ForwardCurveSettings other) {
		// Copying from itself or from null does nothing; otherwise both objects must be
		// unreleased, because the loops read the other's arrays and write into this one.
		if(other == this || other == null) return;
		
		for(int i = 0; i < other.colors.length; i++) colors[i] = other.colors[i];
		for(int i = 0; i < other.ints.length; i++) ints[i] = other.ints[i];
	}
	
	public void loadFromXml(XmlNode xml) {
		try {
			Vector<XmlNode> children = xml.getChildren();
			
			// Unknown element codes, unknown ids and missing attributes are skipped, and a later
			// entry with the same id overwrites an earlier one.
			for(XmlNode child : children) {
				if(child.getCode().equals("color")) {
					String s_id = child.getAttribute("id");
					if(s_id == null) continue;
					
					ColorKey id = ColorKey.fromKey(s_id);
					if(id == null) continue;
					
					String s_value = child.getAttribute("value");
					if(s_value == null) continue;
					
					// A non-numeric value throws, which ends the loop: entries already applied
					// stay, later ones are skipped, and the error is reported.
					int value = Integer.parseInt(s_value);
					
					// new Color(int) uses only the low 24 bits and makes the color opaque; for
					// example -16777216, the getRGB value of opaque black, yields black.
					setColor(id, new Color(value));
				} else if(child.getCode().equals("int")) {
					String s_id = child.getAttribute("id");
					if(s_id == null) continue;
					
					IntKey id = IntKey.fromKey(s_id);
					if(id == null) continue;
					
					String s_value = child.getAttribute("value");
					if(s_value == null) continue;
					
					int value = Integer.parseInt(s_value);
					
					setInt(id, value);
				}
			}
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "load from xml");
		}
	}

	public XmlNode toXml() {
		XmlNode settings = new XmlNode("settings");
		
		try {
			{
				ColorKey []keys = ColorKey.values();
				for(int i = 0; i < keys.length; i++) {
					ColorKey key = keys[i];
					Color value = getColor(key);
					
					XmlNode xmlKey = new XmlNode("color");
					xmlKey.setAttribute("id", key.getKey());
					// getRGB packs alpha into the top byte, so opaque colors are written as
					// negative numbers.
					xmlKey.setAttribute("value", String.valueOf(value.getRGB()));
					
					settings.addChild(xmlKey);
				}
			}
			
			{
				IntKey []keys = IntKey.values();
				for(int i = 0; i < keys.length; i++) {
					IntKey key = keys[i];
					int value = getInt(key);
					
					XmlNode xmlKey = new XmlNode("int");
					xmlKey.setAttribute("id", key.getKey());
					xmlKey.setAttribute("value", String.valueOf(value));
					
					settings.addChild(xmlKey);
				}
			}
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "save to xml");
		}
		
		return settings;
	}
	
	static ForwardCurveSettings loadDefault() {
		XmlNode xml = ServiceLocator.getInstance().getCachedResponse("ForwardCurve_default.xml");
		ForwardCurveSettings settings = new ForwardCurveSettings();
		
		// Without a cached default, the constructor values are returned.
		if (xml != null)
			settings.loadFromXml(xml);

		return settings;
	}
	
	static void saveDefault(ForwardCurveSettings settings) {
		XmlNode xml = settings.toXml();
		ServiceLocator.getInstance().sendCachedRequest("ForwardCurve_default.xml", xml);
	}
	
	public Color getColor(ColorKey key) {
		return colors[key.getIndex()];
	}
	
	public void setColor(ColorKey key, Color value) {
		colors[key.getIndex()] = value;
	}
	
	public int getInt(IntKey key) {
		return ints[key.getIndex()];
	}
	
	public void setInt(IntKey key, int value) {
		ints[key.getIndex()] = value;
	}
	
	/**
	 * Only five of the seven colors reach the theme; the tooltip colors are not carried, and
	 * FOREGROUND maps to "Values Color".
	 */
	public void applyToTheme(ForwardCurveTheme theme) {
		theme.getSetting("Background Color").setValue(getColor(ColorKey.BACKGROUND));
		theme.getSetting("Grid Color").setValue(getColor(ColorKey.GRID));
		theme.getSetting("Scale Color").setValue(getColor(ColorKey.SCALE));
		theme.getSetting("Scroll Color").setValue(getColor(ColorKey.SCROLL));
		theme.getSetting("Values Color").setValue(getColor(ColorKey.FOREGROUND));
	}
}
