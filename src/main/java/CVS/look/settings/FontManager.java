package CVS.look.settings;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.font.FontSettings;

import java.util.Objects;

/**
 * The font part of a LookSettings seen as FontSettings: reads and writes the fontSize,
 * overrideFontSize, fontFamily and overrideFontFamily properties. The look has no bold setting, so
 * its font is never bold.
 */
class FontManager implements FontSettings {
	private final LookSettings settings;

	FontManager(LookSettings settings) {
		Objects.requireNonNull(settings);
		this.settings = settings;
	}

	@Override
	public void setSize(int size) {
		settings.setPropertyValue("fontSize", Integer.valueOf(size));
	}

	@Override
	public void setOverrideSize(boolean override) {
		settings.setPropertyValue("overrideFontSize", Boolean.valueOf(override));
	}

	@Override
	public void setOverrideFamily(boolean override) {
		settings.setPropertyValue("overrideFontFamily", Boolean.valueOf(override));
	}

	/**
	 * Falls back to the factory's default size when the property holds no Integer.
	 */
	@Override
	public int getSize() {
		Object value = settings.getPropertyValue("fontSize");
		return (value instanceof Integer) ? ((Integer) value).intValue() : FontFactory.getInstance().resolveDefaultSize();
	}

	@Override
	public void setFamily(String family) {
		settings.setPropertyValue("fontFamily", family);
	}

	@Override
	public String getFamily() {
		Object value = settings.getPropertyValue("fontFamily");
		return (value == null) ? FontFactory.defaultFamily.toString() : value.toString();
	}

	/**
	 * The look keeps no bold flag; the request is ignored.
	 */
	@Override
	public void setBold(boolean bold) {
	}

	@Override
	public boolean isBold() {
		return false;
	}

	@Override
	public boolean isOverrideSize() {
		return Boolean.TRUE.equals(settings.getPropertyValue("overrideFontSize"));
	}

	@Override
	public boolean isOverrideFamily() {
		return Boolean.TRUE.equals(settings.getPropertyValue("overrideFontFamily"));
	}
}
