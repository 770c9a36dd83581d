package CVS.indicator.builder;

import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.xml.XmlNode;

import java.awt.Color;

/**
 * A container class for the color settings being used by the Editor Window.
 */
public class EditorColorSettings {
	
	/**
	 * the color settings object
	 */
	private PropertyContainer settings;
	
/********************************************************************/
	
	/**
	 * Constructs an instance of EditorColorSettings.
	 */
	public EditorColorSettings() {
		// Every key read by getColor, getBoolean, getInteger, buildColorScheme and
		// ColorSettingsPanel is created in createDefaultSettings. Renaming a key here means
		// renaming it at all those places.
		settings = createDefaultSettings();
	}
	
/********************************************************************/

	/**
	 * Loads the color settings from a XML node.
	 * 
	 * @param node the XML node where the settings are stored in
	 */
	public void loadSettings(XmlNode node) {
		// A null node keeps the current values.
		if (node == null)
			return;
			
		// A "properties" child is preferred and "container" is the alternative. With neither
		// child, the current values stay as they are.
		XmlNode settingsNode = node.getChild("properties");
		
		if (settingsNode == null) {
			settingsNode = node.getChild("container");
		}
		
		if (settingsNode!= null) {
			settings.setPropertyKind(settingsNode);
		}
	}
	
	/**
	 * Creates an XML representation of the settings.
	 * 
	 * @param name the name of the node.
	 */
	public XmlNode createSettingsNode(String name) {
		XmlNode node = new XmlNode(name);
		// The settings go in as the only child of a new node named by the caller.
		node.addChild(settings.getPropertyKind());
		return node;
	}

	/**
	 * Creates the default settings.
	 */
	private PropertyContainer createDefaultSettings() {
		PropertyGroup settingsGroup = new PropertyGroup();
		
		PropertyVisitor visitor = settingsGroup.getChangeListener();
		PropertyFactory factory = PropertyFactory.getInstance();
		
		// The names are lookup keys shared with ColorSettingsPanel and buildColorScheme. The order
		// of the visit calls has no effect on any lookup by name.
		visitor.visit(factory.colorProperty("fg color", Color.BLACK));
		visitor.visit(factory.colorProperty("bg color", Color.WHITE));
		visitor.visit(factory.colorProperty("sel fg color", new Color(255, 255, 255)));
		visitor.visit(factory.colorProperty("sel bg color", new Color(83, 109, 165)));
		visitor.visit(factory.colorProperty("line nr fg color", new Color(153, 153, 204)));
		visitor.visit(factory.colorProperty("line nr bg color", new Color(244, 244, 244)));
		
		// autocomplete settings
		
		visitor.visit(factory.colorProperty("autocomplete bg color", new Color(255, 255, 240)));
		visitor.visit(factory.colorProperty("autocomplete fg color", Color.BLACK));
		visitor.visit(factory.boolProperty("Show as you type", true));
		
		// indicator editor assistant settings
		visitor.visit(factory.boolProperty("Show Indicator Assistant", true));
		visitor.visit(factory.boolProperty("Show Function Assistant", true));

		// syntax highlighting
		
		visitor.visit(factory.colorProperty("operator color", new Color(255, 0, 0)));
		visitor.visit(factory.colorProperty("reserved color", new Color(0, 0, 255)));
		visitor.visit(factory.colorProperty("comment color", new Color(0, 128, 0)));

		// editor

		visitor.visit(factory.colorProperty("caret color", new Color(66, 130, 181)));
		// The font size property starts at 12.
		visitor.visit(factory.intProperty("font size", 12, 9, 36));
		
		return settingsGroup.getModel();
	}
	
/********************************************************************/
	
	/**
	 * Setter for the property container of settings.
	 * 
	 * @param settings the settings to take over
	 */
	public void setSettings(PropertyContainer settings) {
		// This object keeps its own container, so references obtained earlier from getSettings
		// stay valid. The values are taken over from the argument by copyFrom.
		this.settings.copyFrom(settings);
	}
	
	/**
	 * Getter for the property container of settings.
	 * 
	 * @return the property container
	 */
	public PropertyContainer getSettings() {
		return settings;
	}
	
/********************************************************************/

	/**
	 * Returns an editor setting of type {@code Color}.
	 * 
	 * @param key the name of the setting
	 * @return the setting associated with the parameter key
	 */
	public Color getColor(String key) {
		// Throws ClassCastException if the key names a property whose value is not a Color.
		return (Color)settings.getProperty(key).getValue();
	}
	
	/**
	 * Returns an editor setting of type {@code boolean}.
	 * 
	 * @param key the name of the setting
	 * @return the setting associated with the parameter key
	 */
	public boolean getBoolean(String key) {
		return (((Boolean)settings.getProperty(key).getValue()).booleanValue());
	}

	/**
	 * Returns an editor setting of type Integer, such as "font size". The cast fails for any other
	 * value type.
	 */
	public Integer getInteger(String key) {
		return ((Integer)settings.getProperty(key).getValue());
	}
	
	/**
	 * Builds a scheme based on the light theme, filling each slot from one editor setting. Several
	 * slots are then replaced by contrastingColor of their setting when isLowContrast reports the
	 * checked pair as too close.
	 */
	public CVS.autocomplete.ColorScheme buildColorScheme() {
		
		CVS.autocomplete.ColorScheme lightModeColorScheme = 
				new CVS.autocomplete.ColorScheme(
						CVS.autocomplete.ColorScheme.lightTheme);
		
		lightModeColorScheme.setBackground(getColor("fg color"));
		lightModeColorScheme.setForeground(getColor("bg color"));
		
		if(CVS.util.ColorUtil.isLowContrast(getColor("fg color"), getColor("fg color"))) {
			lightModeColorScheme.setBackground(CVS.util.ColorUtil.contrastingColor(getColor("fg color")));
		}
		
		lightModeColorScheme.setBorder(getColor("sel fg color"));
		lightModeColorScheme.setAccent(getColor("sel bg color"));
		
		if(CVS.util.ColorUtil.isLowContrast(getColor("sel fg color"), 
																				getColor("sel bg color"))) {
			lightModeColorScheme.setBorder(CVS.util.ColorUtil.contrastingColor(getColor("sel fg color")));
		}
		
		lightModeColorScheme.setCursor(getColor("comment color"));
		
		lightModeColorScheme.setErrorColor(getColor("line nr fg color"));
		lightModeColorScheme.setLinkColor(getColor("line nr bg color"));
		
		if(CVS.util.ColorUtil.isLowContrast(getColor("line nr fg color"), 
																				getColor("line nr bg color"))) {
			
			lightModeColorScheme.setErrorColor(CVS.util.ColorUtil.contrastingColor(getColor("line nr fg color")));
		}
		
		lightModeColorScheme.setHighlight(getColor("operator color"));
		lightModeColorScheme.setSelection(getColor("reserved color"));
		
		lightModeColorScheme.setGridColor(getColor("caret color"));
		
		// The caret slot is tested against "bg color", not against a color it is paired with in
		// the scheme.
		if(CVS.util.ColorUtil.isLowContrast(getColor("caret color"), getColor("bg color"))) {
			lightModeColorScheme.setGridColor(CVS.util.ColorUtil.contrastingColor(getColor("caret color")));
		}
		
		// autocomplete
		
		lightModeColorScheme.setShadowColor(getColor("autocomplete fg color"));
		lightModeColorScheme.setFrameColor(getColor("autocomplete bg color"));
		
		if(CVS.util.ColorUtil.isLowContrast(getColor("autocomplete fg color"), 
																				getColor("autocomplete bg color"))) {
			
			lightModeColorScheme.setShadowColor(CVS.util.ColorUtil.contrastingColor(
																					getColor("autocomplete fg color")));
		}
		
		return(lightModeColorScheme);
	}	
/********************************************************************/
	
}
