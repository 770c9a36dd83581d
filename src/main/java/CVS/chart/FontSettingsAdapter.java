/*
 * Adapts one FontSettingsGroup of a ChartSettings3 to the FontSettings interface. Each method
 * picks the group's property name and delegates to the matching typed getter or setter. Setters
 * therefore trigger the settings' restart when the property exists, and getters return false, 0 or
 * null for a name the container lacks.
 */
package CVS.chart;

import CVS.ComponentsV2.font.FontSettings;

import java.util.Objects;

class FontSettingsAdapter implements FontSettings
{
	private FontSettingsGroup group;
	final ChartSettings3 settings;
	
	public FontSettingsAdapter(ChartSettings3 settings, FontSettingsGroup group)
	{
		// A null settings object fails here, at construction, rather than on first access.
		Objects.requireNonNull(settings);
		this.settings = settings;
		this.group = group;
	}

	public void setSize(int size)
	{
		settings.setInt(group.getSizeKey(), size);
	}

	public void setOverrideSize(boolean value)
	{
		settings.setBoolean(group.getOverrideSizeKey(), value);
	}

	public void setOverrideFamily(boolean value)
	{
		settings.setBoolean(group.getOverrideFamilyKey(), value);
	}

	public int getSize()
	{
		return(settings.getInt(group.getSizeKey()));
	}

	public void setFamily(String value)
	{
		settings.setString(group.getFamilyKey(), value);
	}

	public String getFamily()
	{
		return(settings.getString(group.getFamilyKey()));
	}

	public void setBold(boolean value)
	{
		settings.setBoolean(group.getBoldKey(), value);
	}

	public boolean isBold()
	{
		return(settings.getBoolean(group.getBoldKey()));
	}

	public boolean isOverrideSize()
	{
		return(settings.getBoolean(group.getOverrideSizeKey()));
	}

	public boolean isOverrideFamily()
	{
		return(settings.getBoolean(group.getOverrideFamilyKey()));
	}
}
