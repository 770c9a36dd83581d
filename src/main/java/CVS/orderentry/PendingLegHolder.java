package CVS.orderentry;

import CVS.orderentry2.PositionWrapper;

/**
 * Holds a pending leg together with a flag.
 */
class PendingLegHolder {

	public PositionWrapper leg;
	public boolean flag;

	/**
	 * Constructor.
	 * @param controller the owning notificator
	 * @param leg the pending leg
	 * @param price the flag stored with the leg
	 */
	public PendingLegHolder( OrderEntryNotificator controller, PositionWrapper leg, boolean price ) {
        // The controller argument is not stored, and flag holds the value passed as price.
        super();
		this.leg = leg;
		this.flag = price;
	}
	
}
