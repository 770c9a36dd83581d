/*
 * Runnable task that calls FavoriteAccountsManager.save when it runs. rebuildIndex creates one and
 * schedules it after each change.
 */
package CVS.favoriteaccounts;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Call {@link FavoriteAccountsManager#save()}.
 *
 * @see FavoriteAccountsManager
 */
class SaveFavoritesTask extends RunnableTask {

	final FavoriteAccountsManager	manager;

	SaveFavoritesTask(FavoriteAccountsManager manager) {
		super();
		Objects.requireNonNull(manager);
		this.manager = manager;
	}

	/*
	 * @see CVS.util.RunnableTask#execute()
	 */
	@Override
	public void execute() {
		manager.save();
	}

}
