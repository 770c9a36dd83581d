/*
 * A menu entry for one zone choice. The id serves as the list label and as the stored selection
 * key, while the visible value joins an optional offset region with either the city list or the
 * "General" message for the id. The display name is cached and reset whenever the region changes.
 * For example, region "(GMT +1)" with cities "Berlin, Paris" shows "(GMT +1) Berlin, Paris".
 */
package CVS.q.c.timezone;

import CVS.i18n.Messages;
import CVS.ui.overlay.menu.ListItem;

import java.util.TimeZone;

class ZoneOption implements ListItem {

	private String id;
	private String region;
	private String cityList;
	private String displayName;
	private TimeZone timeZone;
	
	public ZoneOption(String id) {
		this(id, null);
	}

	public ZoneOption(String id, String region) {
		this(id, null, region, null);
	}
	
	public ZoneOption(String id, String cityList, String region, TimeZone zone) {
		this.id = id;
		this.region = region;
		this.cityList = cityList;
		this.timeZone = zone;
	}
	
	public TimeZone getTimeZone() {
		return timeZone;
	}

	@Override
	public String getLabel() {
		return id;
	}

	@Override
	public String getValue() {
		buildDisplayName();
		return displayName;
	}

	@Override
	public String toString() {
		return getValue();
	}
	
	private void buildDisplayName() {
		if (displayName == null) {
			// Fixed options such as Default have no city list, so their text comes from the
			// message table.
			String regionName = cityList != null ? cityList : Messages.getMessage("General", id);
			
			if (region != null) {
				displayName = region + " " + regionName;
			} else {
				displayName = regionName;
			}
		}
	}
	
	void setRegion(String exchangeRegion) {
		this.region = exchangeRegion;
		this.displayName = null;
	}

	void clearRegion() {
		this.region = null;
		this.displayName = null;
	}
}
