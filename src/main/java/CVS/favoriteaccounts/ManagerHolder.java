package CVS.favoriteaccounts;

/**
 * Holds the singleton.
 *
 * @see FavoriteAccountsManager
 */
class ManagerHolder {

	/**
	 * Created when this class is first initialized, through getInstance.
	 */
	static FavoriteAccountsManager	instance;
	static {
		instance = new FavoriteAccountsManager();
	}

	ManagerHolder() {
		super();
	}
}
