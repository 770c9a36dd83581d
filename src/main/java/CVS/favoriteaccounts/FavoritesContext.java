package CVS.favoriteaccounts;

/**
 * Favorites Contexts.
 *
 * @see FavoriteAccountsManager
 */
public enum FavoritesContext {
	/**
	 * PLACE makes buildItems apply the order-entry rules; VIEW does not.
	 */
	PLACE, VIEW;
}
