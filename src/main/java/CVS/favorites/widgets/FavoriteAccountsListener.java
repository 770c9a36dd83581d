/*
 * Callbacks through which the pad, its mouse handler and the feature watcher reach
 * FavoriteAccountsBox, which implements them.
 */
package CVS.favorites.widgets;

import CVS.favoriteaccounts.AccountItem;
import CVS.favoriteaccounts.FavoritesContext;

interface FavoriteAccountsListener {
	void selectAccount(AccountItem model);

	void hidePad();

	void showPad();

	void setEnabled(final boolean enabled);

	FavoritesContext getMode();
}
