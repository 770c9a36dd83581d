package CVS.dom.connection;

import CVS.r.order.AccountSettings;

/**
 * Simple OrderKey
 */
public class SimpleOrderKey extends OrderKey {

	/**
	 * Constructor as a sibling of OrderKey.
	 * @param acctSetting Account settings.
	 */
	public SimpleOrderKey(AccountSettings acctSetting) {
		// Because OrderKey.equals checks the exact class, this never equals a plain OrderKey.
		super(acctSetting);
	}

}
