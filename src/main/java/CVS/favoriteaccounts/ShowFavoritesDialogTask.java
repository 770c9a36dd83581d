/*
 * Opens the favorites dialog from a new AccountController over the application's active window,
 * then releases the controller once showDialog returns. FavoriteAccountsManager.refresh hands it
 * to ThreadSupport.
 */
package CVS.favoriteaccounts;

import CVS.CVSApplication;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * @see AccountController
 */
class ShowFavoritesDialogTask extends RunnableTask {

	ShowFavoritesDialogTask(FavoriteAccountsManager manager) {
		super();
		Objects.requireNonNull(manager);
	}

	/*
	 * @see CVS.util.RunnableTask#execute()
	 */
	@Override
	public void execute() {
		AccountController returnPanel = new AccountController();
		returnPanel.showDialog(
		        CVSApplication.getInstance().getActiveWindow2(), true);
		returnPanel.releaseDialog();
		returnPanel = null;
	}

}
