package CVS.mdp.wizard;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

/**
 * Connects the settings page's provider combo to the page: putObject calls onProviderChanged
 * whatever the key or value, while string and boolean updates are ignored.
 */
class ProviderChangeListener implements ValueListener {
	
	final MdpSettingsPage page;
	
	ProviderChangeListener(MdpSettingsPage page){
		Objects.requireNonNull(page);
		this.page = page;
	}

	@Override
	public void putString(String key, String value) {
	}

	@Override
	public void putBoolean(String key, boolean value) {
	}

	@Override
	public void putObject(String key, Object value) {
		this.page.onProviderChanged();
	}

}
