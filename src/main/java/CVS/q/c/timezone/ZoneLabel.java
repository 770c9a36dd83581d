/*
 * Caches the label and description text for one contract's converter. Each is rebuilt lazily after
 * setOption clears it, or, for the Default option, when the global timestamp mode has changed
 * since the last rebuild. Exchange uses the exchange zone name and offset captured at
 * construction, and Local uses the local names. Default picks the local text only in LOCAL mode,
 * and any other option takes its text from its own TimeZone. Label and description record the mode
 * separately, so each detects its own staleness.
 */
package CVS.q.c.timezone;

import CVS.GeneralSettings;
import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.TimeBasis;
import CVS.contract.TimeOffsets;

class ZoneLabel extends LifecycleObject {
	
	private ZoneOption option;
	
	private String localLabel = TimeOffsets.defaultZoneName();
	private String originLabel;
	private String label;
	
	/**
	 * Timestamp mode recorded at the last label rebuild for Default.
	 */
	private TimeBasis lastZoneType;

	/**
	 * The timestamp mode recorded at the last description rebuild for Default.
	 */
	private TimeBasis lastDescriptionZoneType;

	private String localDefault;
	private String originDescription;
	private String description;

	public ZoneLabel(Contract zoneData) {
		super();
		this.originLabel = ZoneCatalog.labelFor(zoneData);
		this.localDefault = ZoneCatalog.currentZoneLabel();
		this.originDescription = ZoneCatalog.descriptionFor(zoneData);
	}

	@Override
	public void release() {
		if (isReleased2()) return;
		
		super.release();
		this.localLabel = null;
		this.originLabel = null;
		this.label = null;
		this.localDefault = null;
		this.originDescription = null;
		this.description = null;
	}

	public void setOption(ZoneOption option) {
		this.option = option;
		
		clearLabel();
		clearDescription();
	}

	public String getLabel() {
		updateLabel();
		return label;
	}

	public String getDescription() {
		updateDescription();
		return description;
	}

	private void clearLabel() {
		label = null;
	}
	
	private void clearDescription() {
		description = null;
	}
	
	private boolean isLabelStale() {
		if (label == null) return true;
		
		String zoneName = option == null ? null : option.getLabel();
		TimeBasis loggedType = GeneralSettings.getInstance().getTimestampMode();
		// Mode changes are ignored for other options because their text does not depend on the
		// mode.
		if (loggedType != lastZoneType && "Default".equals(zoneName))
			return true;
		
		return false;
	}

	private boolean isDescriptionStale() {
		if (description == null) return true;
		
		String zoneName = option == null ? null : option.getLabel();
		TimeBasis loggedType = GeneralSettings.getInstance().getTimestampMode();
		if (loggedType != lastDescriptionZoneType && "Default".equals(zoneName))
			return true;
		
		return false;
	}
	
	private void updateLabel() {
		if (isLabelStale()) {
			String zoneName = option == null ? null : option.getLabel();
			
			String newLabel = originLabel;
			if ("Exchange".equals(zoneName)) {
				newLabel = originLabel;
				
			} else if ("Default".equals(zoneName)) {
				TimeBasis timeMode = GeneralSettings.getInstance().getTimestampMode();
				// Any mode other than LOCAL, such as EXCHANGE, keeps the exchange zone name.
				if (timeMode == TimeBasis.LOCAL) {
					newLabel = localLabel;
				}

				lastZoneType = timeMode;
				
			} else if ("Local".equals(zoneName)) {
				newLabel = localLabel;
				
			} else {
				// City options built by ZoneCatalog carry the TimeZone that this name comes from.
				newLabel = TimeOffsets.zoneName(option.getTimeZone());
			}
			
			this.label = newLabel;
		}
	}
	
	private void updateDescription() {
		if (isDescriptionStale()) {
			String zoneName = option == null ? null : option.getLabel();
			
			String newDescription = originDescription;
			if ("Exchange".equals(zoneName)) {
				newDescription = originDescription;
				
			} else if ("Default".equals(zoneName)) {
				TimeBasis timeMode = GeneralSettings.getInstance().getTimestampMode();
				// Any mode other than LOCAL keeps the exchange offset text captured at
				// construction.
				if (timeMode == TimeBasis.LOCAL) {
					newDescription = localDefault;
				}

				lastDescriptionZoneType = timeMode;
				
			} else if ("Local".equals(zoneName)) {
				newDescription = localDefault;
				
			} else {
				newDescription = ZoneCatalog.formatOffset(option.getTimeZone());
			}
			
			this.description = newDescription;
		}
	}
}
