/*
 * Task scheduled through SwingUtils.invokeLater that reruns FavoriteAccountsBox.initialize on the
 * event thread; a null owner is rejected at construction.
 */
package CVS.favorites.widgets;

import CVS.util.RunnableTask;

import java.util.Objects;

class PadInitTask extends RunnableTask {
	final FavoriteAccountsBox owner;

	PadInitTask(final FavoriteAccountsBox owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	protected void execute() {
		this.owner.initialize();
	}
}
