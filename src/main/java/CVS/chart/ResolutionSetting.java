/*
 * Holds the range and data key built by ResolutionPanel.getSetting; the owner is only
 * null-checked, never kept.
 */
package CVS.chart;

import java.util.Objects;

class ResolutionSetting implements NamedItem {
	int resolution;
	String chartKey;
	
    public ResolutionSetting(ResolutionPanel owner, int res, String key) {
	    Objects.requireNonNull(owner);
		resolution = res;
		chartKey = key;
    }
	
	@Override
    public int getRange() {
        return (resolution);
    }
    
	@Override
    public String getType() {
        return (chartKey);
    }
}
