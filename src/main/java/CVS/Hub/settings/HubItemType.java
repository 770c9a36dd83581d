/*
 * Lists the hub item kinds with their display labels and maps a label back to its constant,
 * ignoring case.
 */
package CVS.Hub.settings;

public enum HubItemType {
	
	ACCOUNT_INFORMATION("Account Information"),
	ORDERS_AND_POSITIONS_MONITOR("Orders & Positions Monitor"),
	ACCOUNT_RISK_MONITOR("Account Risk Monitor");
	
	private String label;
	
	private static HubItemType[] cachedValues;
	
	private HubItemType(String aLabel) {
		label = aLabel;
	}
	
	public String getLabel() {
		return label;
	}
	
	/**
	 * Returns null for an unknown or null label; the values array is cached on first use, which
	 * avoids cloning it on every lookup.
	 */
	public static HubItemType fromLabel(String aLabel) {
		if(cachedValues == null)
			cachedValues = values();
		
		for (HubItemType resource : cachedValues)
			if (resource.getLabel().equalsIgnoreCase(aLabel))
				return resource;
		
		return null;
	}

}
