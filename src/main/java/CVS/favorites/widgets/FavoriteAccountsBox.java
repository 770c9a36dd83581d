/*
 * Attaches a favorite-accounts popup to an account combo box. initialize builds an
 * AccountDropdownPad and a PopupPad anchored on the combo box's editor component. It then creates
 * a FavoritesFeatureWatcher, which enables or disables the popup through setEnabled. The box is
 * the FavoriteAccountsListener for the pad and the watcher: picking a favorite selects the
 * matching combo entry, or warns that the account is disconnected. release tears down the watcher,
 * the popup and the pad, in that order.
 */
package CVS.favorites.widgets;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.listener.PopupPad;
import CVS.LifecycleObject;
import CVS.i18n.Messages;
import CVS.orderentry.AccountsComboBox;
import CVS.favoriteaccounts.AccountItem;
import CVS.favoriteaccounts.FavoriteAccountsManager;
import CVS.favoriteaccounts.FavoritesContext;
import CVS.orderentry2.AccountDescription;
import CVS.r.order.MessageView;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Component;
import java.util.HashMap;

public class FavoriteAccountsBox extends LifecycleObject implements
		FavoriteAccountsListener {
	private AccountsComboBox comboBox;
	private FavoritesFeatureWatcher featureHandler;
	private PopupPad popup;
	private AccountDropdownPad pad;
	private FavoritesContext mode;

	public FavoriteAccountsBox(
			final AccountsComboBox comboBox) {

		this.comboBox = comboBox;
		// The one-argument form defaults the context to VIEW.
		this.mode = FavoritesContext.VIEW;
		this.initialize();
	}

	public FavoriteAccountsBox(
			final AccountsComboBox comboBox, final FavoritesContext mode) {
		this.comboBox = comboBox;
		this.mode = mode;
		this.initialize();
	}

	@Override
	public void release() {
		// A second release returns at once, so teardown runs only once.
		if (this.isReleased2())
			return;
		super.release();

		try {

			// The watcher goes first so that no further setEnabled call reaches a popup that is
			// being released.
			if (this.featureHandler != null) {
				this.featureHandler.release();
				this.featureHandler = null;
			}
			if (this.popup != null) {
				this.popup.release();
				this.popup = null;
			}
			if (this.pad != null) {
				this.pad.destroy();
				this.pad = null;
			}
			this.comboBox = null;
			this.mode = null;
		} catch (Exception e) {
			ErrorReporter.report(e, this.getClass(), "Release");
		}
	}

	final void initialize() {
		// Components must be built on the event thread; reschedule otherwise.
		if (!SwingUtils.isOnEventThread()) {
			SwingUtils.invokeLater(new PadInitTask(this));
			return;
		}

		// If release happens before the rescheduled task runs, nothing is built.
		if (this.isReleased2())
			return;

		try {
			this.pad = new AccountDropdownPad(this.comboBox, this);
			Component c = this.comboBox.getEditor()
					.getEditorComponent();

			// The pad must exist before the popup. The watcher is created last because its
			// constructor immediately calls setEnabled on this box, and only a non-null popup
			// passes that state on.
			this.popup = new PopupPad(c, this.pad, -1, 0);
			this.popup.setText("   ");
			this.featureHandler = new FavoritesFeatureWatcher(this);
		} catch (Exception e) {
			ErrorReporter.report(e, this.getClass(), "Variable initialization");
		}
	}

	private void showDisconnectedError(final String account) {
		try {
			// The message is filled from a parameter named account that holds the item's text, and
			// is shown as a warning dialog over the combo box.
			final HashMap<String, String> params = new HashMap<String, String>(1);
			params.put("account", account);
			final String msg = Messages.getMessage("OrderEntry", "id_account_is_dissconected", params);

			new MessageWindow(msg, true, MessageWindow.warningLevel)
					.showMessage(comboBox,
							Messages.getMessage("OrderEntry", "Error"),
							true);
		} catch (Exception e) {
			ErrorReporter.report(
					e,
					this.getClass(),
					"Showing an error dialog when a disconnected account is selected");
		}
	}

	@Override
	public void selectAccount(AccountItem model) {
		try {

			if (model != null) {
				// The popup is hidden directly, so unlike hidePad this does not refresh the
				// favorites manager. A match selects that combo entry; an index of -1 means no
				// entry holds the favorite's account, and a warning is shown instead.
				this.popup.hidePad();
				int index = this.findItemIndex(model);
				if (index >= 0)
					this.comboBox.setSelectedIndex(index);
				else
					this.showDisconnectedError(model.toString());
			}
		} catch (Exception e) {
			ErrorReporter.report(e, this.getClass(), "Dropdonw pad account selection");
		}
	}

	@Override
	public void hidePad() {
		if (this.popup != null)
			this.popup.hidePad();
		// The manager is refreshed even when the popup is null.
		FavoriteAccountsManager.getInstance().refresh();
	}

	@Override
	public void showPad() {
		if (this.popup != null)
			this.popup.refresh();
	}

	/**
	 * Scans the combo items in order and returns the first whose descriptor equals the favorite's
	 * account. Returns -1 for non-favorites, items without an account, no match, or any failure,
	 * such as an item that is not an AccountDescription.
	 */
	private int findItemIndex(AccountItem model) {
		try {
			if (model.isFavorite()) {
				MessageView mv = model.getAccount();

				if (mv != null) {
					for (int i = 0; i < this.comboBox.getItemCount(); i++)
						if (mv.equals(((AccountDescription) this.comboBox.getItemAt(i)).getDescriptor()))
							return i;

					return -1;
				}
			}
			return -1;
		} catch (Exception e) {
			ErrorReporter.report(e, this.getClass());
			return -1;
		}
	}

	@Override
	public void setEnabled(final boolean enabled) {
		if (this.popup != null)
			this.popup.setEnabled(enabled);
	}

	@Override
	public FavoritesContext getMode() {
		return this.mode;
	}
}
