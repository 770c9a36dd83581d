/*
 * Converts server timestamps into display time for one contract, based on the selected zone
 * option, and passes label and description requests to a ZoneLabel built from the same contract.
 * setOption gives the option to both this converter and its labels, so the time and the text stay
 * in step. "Exchange" returns the time unchanged, "Default" follows the global timestamp mode,
 * "Local" applies the local basis offset, and any other option converts through GMT into that
 * option's own TimeZone.
 */
package CVS.q.c.timezone;

import CVS.GeneralSettings;
import CVS.LifecycleObject;
import CVS.contract.AssetClass;
import CVS.contract.Contract;
import CVS.contract.TimeBasis;
import CVS.contract.TimeOffsets;

/**
 * Zone display information for time axis
 */
class ExchangeAwareZone extends LifecycleObject implements ZoneConverter {
	
	private ZoneOption option;
	private Contract zoneData;
	private ZoneLabel labels;
	
	public ExchangeAwareZone(Contract zoneData) {
		this.zoneData = zoneData;
		this.labels = new ZoneLabel(zoneData);
	}

	@Override
	public void release() {
		if (isReleased2()) return;
		
		super.release();
		this.labels.release();
		this.zoneData = null;
		this.option = null;
	}

	public void setOption(ZoneOption option) {
		this.option = option;
		this.labels.setOption(option);
	}
	
	@Override
	public long convertTime(long serverTime) {
		// Until setOption is called, or after release, the input time is returned unchanged.
		if (zoneData == null || option == null)
			return serverTime;
		
		String zoneName = option.getLabel();
		if ("Exchange".equals(zoneName)) {
			return serverTime;
		}
		
		long displayTime = serverTime;
		if ("Default".equals(zoneName)) {
			TimeBasis timeMode = GeneralSettings.getInstance().getTimestampMode();
			
			if (timeMode == TimeBasis.EXCHANGE) {
				displayTime = serverTime;
			} else {
				displayTime = TimeOffsets.applyBasisOffset(serverTime, timeMode, zoneData);
			}
			
		} else if ("Local".equals(zoneName)) {
			displayTime = TimeOffsets.applyBasisOffset(serverTime, TimeBasis.LOCAL, zoneData);
			
		} else {
			AssetClass calendar = TimeOffsets.calendarOf(zoneData);
			// The exchange-to-GMT offset is subtracted and the target zone offset added; for
			// example 36000000 with an offset of 3600000 gives 32400000, and a delta of -18000000
			// then gives 14400000.
			long gmtTime = serverTime - TimeOffsets.exchangeToGmtOffset(serverTime, TimeOffsets.basisOf(zoneData), calendar);
			
			long delta = TimeOffsets.zoneOffset(option.getTimeZone());
			displayTime = gmtTime + delta;
		}
		
		return displayTime;
	}

	@Override
	public String getLabel() {
		return labels.getLabel();
	}

	@Override
	public String getDescription() {
		return labels.getDescription();
	}
}
