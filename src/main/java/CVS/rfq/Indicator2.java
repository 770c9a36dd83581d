package CVS.rfq;

/**
 * Passes the RFQ context menu commands to the view.
 */
class Indicator2 implements MenuEventListener {
	final RfqView2 view;

	Indicator2(RfqView2 view) {
		this.view = view;
	}

	@Override
	public void onMenuEvent(MenuEvent2 me) {
		view.handleMenuAction(me);
	}

}
