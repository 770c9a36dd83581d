package CVS.whatif;

import CVS.ComponentsV2.buttons.CellGridPanel;
import CVS.util.ScheduledTask;
import CVS.util.TimerRegistry;

import java.awt.Color;

import javax.swing.BorderFactory;

/**
 * Button that schedules a repeating task while it is held pressed.
 */
class RepeatButton extends CellGridPanel {

	/* Repeating task. */
	private ScheduledTask repeatTask;

	/**
	 * Build a new repeat button.
	 * <p>
	 * Only the text of the component is required here.
	 * 
	 * @param name
	 *            Button text.
	 */
	public RepeatButton(String name) {
		super(name);

		/* Set it empty. */
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		/* RepeatButton dimensions are fixed. */
		setFixedSize(20, 20);
		setColors(Color.BLACK, Color.BLUE);
		setFocusPainted(false);
		repeatTask = null;

		return;
	}

	@Override
	public void dispose() {
		/* Pass over to super. */
		super.dispose();
		return;
	}

	@Override
	protected void onPress() {

		/* Ignore presses while disabled. */
		if (!enabled) {
			return;
		}

		// Each press creates a fresh task: first repeat after 500 ms, then every 300 ms until
		// release.
		repeatTask = new ViewRefreshTask(this);

		try {
			// A scheduling failure is ignored; the press then simply does not repeat.
			TimerRegistry.getInstance().getDefaultGroup().scheduleRepeating(repeatTask, 500L, 300L);
		} catch (Throwable t) {
		}

		return;
	}

	@Override
	protected void onRelease() {

		// A release with no task is a no-op, and clearing the field makes a second release
		// harmless too.
		if (repeatTask != null) {
			try {
				repeatTask.cancel();
			} catch (Throwable t) {
			}
			repeatTask = null;
		}

		return;
	}

	/* Our enable status (button requires special handling). */
	private boolean enabled = true;

	@Override
	public void setEnabled(boolean enabled) {
		// This flag gates fireAction; the colours alone give the disabled look.
		this.enabled = enabled;

		if (enabled) {
			setColors(Color.BLACK, Color.BLUE);
		}

		/* Disabled generates a gray arrow. */
		else {
			setColors(Color.GRAY, Color.GRAY);
		}

		/* Schedule repaint. */
		repaint();

		return;
	}

	@Override
	public void fireAction() {
		// While disabled, actions are dropped without notice.
		if (enabled) {
			super.fireAction();
		}

		return;
	}
}
