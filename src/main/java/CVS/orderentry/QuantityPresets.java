package CVS.orderentry;

import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.xml.XmlNode;

/**
 * Defines the quantity presets and their checked state.
 */
public class QuantityPresets implements Cloneable {
	/**
	 * settings is the applied model; edits made through the option accessors go to pendingSettings
	 * until apply().
	 */
	private PropertyContainer settings;
	private PropertyGroup settingsStore = new PropertyGroup();
	private PropertyGroup pendingSettings ;
	private PropertyVisitor settingsRoot;


	// preset quantity keys
	private String[] presetNames = {
		"Preset quantity one",
		"Preset quantity two",
		"Preset quantity three",
		"Preset quantity four",
		"Preset quantity five",
		"Preset quantity six"
	};

	// check state keys
	private String[] checkNames = {
		"Check quantity one",
		"Check quantity two",
		"Check quantity three",
		"Check quantity four",
		"Check quantity five",
		"Check quantity six"
	};

	QuantityPresets() {
		settings = this.settingsStore.getModel ();
		settingsRoot = settingsStore.getChangeListener();

		createDefaults ();
		// pendingSettings stays null until an edit accessor is first called.
		pendingSettings = null;
	}

	private void createDefaults() {
		PropertyFactory factory = PropertyFactory.getInstance();

		// defaults for presets - integer, 1-2147483647
		for (String key : this.presetNames) {
			// Defaults are 1, 5, 10, 25, 50 and 100, each limited to 1 through Integer.MAX_VALUE.
			switch (key) {
				case "Preset quantity one": this.settingsRoot.visit(factory.intProperty(key, 1, 1, Integer.MAX_VALUE)); break;
				case "Preset quantity two": this.settingsRoot.visit(factory.intProperty(key, 5, 1, Integer.MAX_VALUE)); break;
				case "Preset quantity three": this.settingsRoot.visit(factory.intProperty(key, 10, 1, Integer.MAX_VALUE)); break;
				case "Preset quantity four": this.settingsRoot.visit(factory.intProperty(key, 25, 1, Integer.MAX_VALUE)); break;
				case "Preset quantity five": this.settingsRoot.visit(factory.intProperty(key, 50, 1, Integer.MAX_VALUE)); break;
				case "Preset quantity six": this.settingsRoot.visit(factory.intProperty(key, 100, 1, Integer.MAX_VALUE)); break;
			}
		}
		// defaults for checks - bool, true
		for (String key : this.checkNames) {
			this.settingsRoot.visit(factory.boolProperty(key, true));
		}
	}

	XmlNode toElement() {
		XmlNode doc = new XmlNode("qtyPresets");

		doc.addChild( this.settings.getPropertyKind ());

		return doc;
	}

	void fromElement(XmlNode kind) {
		// Only the first child is read; a null or empty element leaves the defaults in place.
		if (kind != null && kind.getChildCount() > 0) {
			// load the container
			this.settings.setPropertyKind ( (XmlNode)kind.getChildren ().firstElement ());
		}
	}

	/**
	 * Returns the checked state for the provided index.
	 *
	 * @param index int
	 * @return boolean
	 */
	public boolean isChecked(int index) {
		// Out-of-range indexes and missing properties read as unchecked.
		if (index >= 0 && index < checkNames.length) {
			Property check = settings.getProperty(checkNames[index]);

			if (check != null) {
				return ( (Boolean) check.getValue()).booleanValue();
			}
		}
		return false;
	}

	/**
	 * Returns the preset quantity for the provided index.
	 *
	 * @param index int
	 * @return String
	 */
	public String getPresetQuantity(int index) {
		// Out-of-range indexes and missing properties return null instead of a number.
		if (index >= 0 && index < presetNames.length) {
			Property preset = settings.getProperty(presetNames[index]);

			if (preset != null) {
				return "" + ( (Integer) preset.getValue()).intValue();
			}
		}
		return null;
	}

	/**
	 * Applies any unsaved changes to the underlying preferences.
	 */
	public void apply() {
		if (pendingSettings == null) {
			return;
		}

		// update the model
		settings.copyFrom(pendingSettings.getModel ());
	}

	/**
	 * Drops pending edits without applying them; the next edit accessor starts a new pending
	 * group.
	 */
	public void release() {
		if (pendingSettings != null) {
			pendingSettings.release();
			pendingSettings = null;
		}
	}

	/**
	 * Copies the provided settings.
	 *
	 * @param other QuantityPresets
	 */
	public void copyFrom(QuantityPresets other) {
		// Only other's applied settings are taken; its pending edits are not.
		settings.copyFrom(other.settings);
	}

	/**
	 * Returns the number of presets.
	 *
	 * @return int
	 */
	public int getPresetCount() {
		return presetNames.length;
	}

	/**
	 * Returns the number of check options.
	 *
	 * @return int
	 */
	public int getCheckCount() {
		return checkNames.length;
	}

	/**
	 * Creates a duplicate version.
	 *
	 * @return QuantityPresets
	 */
	public QuantityPresets copy() {
		// The new instance gets defaults first, then this instance's applied settings.
		QuantityPresets copy = new QuantityPresets();

		copy.copyFrom(this);

		return copy;
	}

	/**
	 * Returns the property that allows the given preset quantity option to be edited.
	 * @param index the index of the preset to edit
	 * @return the editable option
	 */
	public Property presetQuantityOption( int index ) {
		if( pendingSettings == null) {
			// Edits go to pendingSettings, created on first use, and reach settings only through
			// apply().
			pendingSettings = new PropertyGroup( settings);
		}
		// index must be from 0 to getPresetCount() - 1; other values throw from the array lookup.
		return pendingSettings.getModel().getProperty( presetNames[ index]);
	}

	/**
	 * Returns a property that allows the given preset checkbox to be edited.
	 * @param index the index of the checkbox to edit.
	 * @return the editable option
	 */
	public Property checkOption( int index) {
		if( pendingSettings == null) {
			pendingSettings = new PropertyGroup( settings);
		}
		return pendingSettings.getModel().getProperty( checkNames[ index]);		
	}

	@Override
	public Object clone() {
		// Builds a new instance through copy() rather than Object.clone.
		return copy();
	}
}
