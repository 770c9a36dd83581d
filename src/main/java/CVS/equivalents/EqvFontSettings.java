/*
 * Adapts the FontSettings interface onto an EqvSettings property set: each getter and setter reads
 * or writes one named property through EqvSettings.getProperty and setProperty, so a font editor
 * given this adapter changes the settings in place.
 */
package CVS.equivalents;

import CVS.ComponentsV2.font.FontSettings;

import java.util.Objects;

class EqvFontSettings implements FontSettings {
	final EqvSettings settings;

	EqvFontSettings(EqvSettings settings) {
		super();
		Objects.requireNonNull(settings);
		this.settings = settings;
	}

	@Override
	public void setSize(int size) {
		settings.setProperty("Font Size", size);
	}

	@Override
	public void setOverrideSize(boolean override) {
		settings.setProperty("Override Font Size", override);
	}

	@Override
	public void setOverrideFamily(boolean override) {
		settings.setProperty("Override Font Family", override);
	}

	@Override
	public int getSize() {
		// Getters unbox the stored value directly; when EqvSettings.getProperty returns null after
		// a reported failure, unboxing throws NullPointerException.
		return (Integer) settings.getProperty("Font Size");
	}

	@Override
	public void setFamily(String family) {
		settings.setProperty("Font Family", family);
	}

	@Override
	public String getFamily() {
		return (String) settings.getProperty("Font Family");
	}

	@Override
	public void setBold(boolean bold) {
		settings.setProperty("Bold", bold);
	}

	@Override
	public boolean isBold() {
		return (Boolean) settings.getProperty("Bold");
	}

	@Override
	public boolean isOverrideSize() {
		return (Boolean) settings.getProperty("Override Font Size");
	}

	@Override
	public boolean isOverrideFamily() {
		return (Boolean) settings.getProperty("Override Font Family");
	}
}
