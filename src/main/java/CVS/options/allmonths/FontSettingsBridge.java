/*
 * Adapts ChartSettings to the FontSettings interface by mapping each getter and setter onto a
 * named property of the owner: Font Size, Override Font Size, Override Font Family, Font Family
 * and Bold. Setters box their value and go through setProperty, so unknown names and unchanged
 * values are ignored. The int and boolean getters unbox the result of getProperty, so a null
 * result makes them throw NullPointerException.
 */
package CVS.options.allmonths;

import CVS.ComponentsV2.font.FontSettings;

import java.util.Objects;

class FontSettingsBridge implements FontSettings {

	/**
	 * Checked non-null in the constructor; the bridge holds no values of its own, and every value
	 * lives in the owner's properties.
	 */
	final ChartSettings owner;

	FontSettingsBridge(final ChartSettings owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void setSize(int size) {
		owner.setProperty("Font Size", Integer.valueOf(size));
	}

	@Override
	public void setOverrideSize(boolean overrideSize) {
		owner.setProperty("Override Font Size", Boolean.valueOf(overrideSize));
	}

	@Override
	public void setOverrideFamily(boolean overrideFamily) {
		owner.setProperty("Override Font Family", Boolean.valueOf(overrideFamily));
	}

	@Override
	public int getSize() {
		return ((Integer) owner.getProperty("Font Size")).intValue();
	}

	@Override
	public void setFamily(final String family) {
		owner.setProperty("Font Family", family);
	}

	@Override
	public String getFamily() {
		return (String) owner.getProperty("Font Family");
	}

	@Override
	public void setBold(final boolean bold) {
		owner.setProperty("Bold", Boolean.valueOf(bold));
	}

	@Override
	public boolean isBold() {
		return ((Boolean) owner.getProperty("Bold")).booleanValue();
	}

	@Override
	public boolean isOverrideSize() {
		return ((Boolean) owner.getProperty("Override Font Size")).booleanValue();
	}

	@Override
	public boolean isOverrideFamily() {
		return ((Boolean) owner.getProperty("Override Font Family")).booleanValue();
	}
}
