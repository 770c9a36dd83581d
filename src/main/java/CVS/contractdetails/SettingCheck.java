package CVS.contractdetails;

import CVS.Provisioning;

public class SettingCheck {

	/**
	 * checks whether the provisioning limit 21 is -1.
	 */
	public static final boolean isUnavailable() {
		// Any value other than -1, including 0, counts as available.
		int mode = Provisioning.getInstance().getLimit(21);
		return mode == -1;
	}

}
