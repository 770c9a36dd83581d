package CVS.orderentry.notifications;

import CVS.ComponentsV2.DualListPanel;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.i18n.Messages;
import CVS.order.TradingMode;

import java.util.Objects;
import java.util.Vector;

/** The CrossWarningAccountList consists of the left/right panels */
class CrossWarningAccountList extends DualListPanel {

	/** Reference to parent panel */
	final CrossWarningPanel owner;

	/**
	 * Pass the owner or root reference if present explicitly and set it as final.
	 */
	CrossWarningAccountList(CrossWarningPanel owner, Vector displayed, Vector tabOptions, int width, int height, boolean map)
	{
		super(displayed, tabOptions, width, height, map);
		this.owner = Objects.requireNonNull(owner); 
		setAvailableTitle(Messages.getMessage("OrderEntry", "Available Accounts"));
		setDisplayedTitle(Messages.getMessage("OrderEntry", "Selected Accounts"));
		// One renderer serves both lists, so available and selected accounts are drawn alike.
		AccountListCellRenderer renderer=new AccountListCellRenderer(owner);
		setDisplayedRenderer(renderer);
		setAvailableRenderer(renderer);
	}

	/**
	 * Internal method to move the selected account left. If the selected
	 * account is still live, the dual-list panel method is called; otherwise
	 * the account is removed from the displayed list.
	 *
	 * @return  next item selected, or null if no account is selected
	 */
	protected CrossWarningAccountItem findMoveLeftTarget() {
		// get and store the selected index
		CrossWarningAccountItem item = (CrossWarningAccountItem)getSelectedDisplayed();
		if (item != null) {
			// The account is looked up again in live mode, because the stored reference may no
			// longer match a live account.
			AccountDescription account2 = OrderEntryAPI.getInstance().getAccountForRefMode(item.getAccount(), TradingMode.LIVE);
			boolean live = OrderEntryAPI.getInstance().isAccountLive(account2, TradingMode.LIVE);
            // Only a found, live account goes back to the available list.
            if (account2 != null && live) {
				return (CrossWarningAccountItem)super.moveLeft();
			} else {
				// if the user cannot find the account, then also dump it from the
				// cross warnings list (since they can't use it now).  If they dump
				// it, the cross warnings won't be able to 'activate' on that account.
				removeDisplayed(item);
				// The dropped item is returned as the moved item even though it was not added to
				// the available side.
				return item;
			}
		}
		return null;
	}

	/**
	 * Moves the selected account left, checking first whether it is still live.
	 */
	@Override
	protected Object moveLeft() {
		return findMoveLeftTarget();
	}

}
