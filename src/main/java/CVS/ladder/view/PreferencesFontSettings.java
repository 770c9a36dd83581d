package CVS.ladder.view;

import CVS.ComponentsV2.font.FontSettings;

import java.util.Objects;

/**
 * Reads and writes one font group (ColumnPanel keys) through MarketDepthPreferences by key; it
 * holds no values itself.
 */
class PreferencesFontSettings implements FontSettings {
	private final MarketDepthPreferences settings;
	private final ColumnPanel group;

	PreferencesFontSettings(MarketDepthPreferences settings, ColumnPanel group) {
		Objects.requireNonNull(settings);
		this.settings = settings;
		this.group = group;
	}

	@Override
	public void setSize(int size) {
		settings.setValue(group.getSizeKey(), Integer.valueOf(size));
	}

	@Override
	public void setOverrideSize(boolean override) {
		settings.setBoolean(group.getOverrideSizeKey(), override);
	}

	@Override
	public void setOverrideFamily(boolean override) {
		settings.setBoolean(group.getOverrideFamilyKey(), override);
	}

	@Override
	public int getSize() {
		Object value = settings.getValue(group.getSizeKey());
		return (value instanceof Integer) ? ((Integer) value).intValue() : settings.getFontSize();
	}

	@Override
	public void setFamily(String family) {
		settings.setValue(group.getFamilyKey(), family);
	}

	@Override
	public String getFamily() {
		Object value = settings.getValue(group.getFamilyKey());
		return (value == null) ? null : value.toString();
	}

	@Override
	public void setBold(boolean bold) {
		settings.setBoolean(group.getBoldKey(), bold);
	}

	@Override
	public boolean isBold() {
		return (settings.getBoolean(group.getBoldKey()));
	}

	@Override
	public boolean isOverrideSize() {
		return (settings.getBoolean(group.getOverrideSizeKey()));
	}

	@Override
	public boolean isOverrideFamily() {
		return (settings.getBoolean(group.getOverrideFamilyKey()));
	}
}
