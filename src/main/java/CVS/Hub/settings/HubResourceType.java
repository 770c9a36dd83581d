/*
 * Kinds of hub resources, each paired with the label string returned by getLabel.
 */
package CVS.Hub.settings;

public enum HubResourceType {
	
	FRAME("frame"),
	INDICATOR("indicator"),
	WORKSPACE("workspace"),
	TRADING_ALGORITHM("TradingAlgo");
	
	private String label;
	
	private HubResourceType(String aLabel) {
		label = aLabel;
	}
	
	public String getLabel() {
		return label;
	}

}
