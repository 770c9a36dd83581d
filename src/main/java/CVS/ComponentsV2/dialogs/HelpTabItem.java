/*
 * Named ActionManager with no behavior of its own; the window argument is only null-checked.
 */
package CVS.ComponentsV2.dialogs;

import CVS.ComponentsV2.actions.ActionManager;

import java.util.Objects;

class HelpTabItem extends ActionManager {

	public HelpTabItem(HelpWindow helpWindow, String name) {
		super(name);
		Objects.requireNonNull(helpWindow);
	}
}
