/*
 * Action lookup for the help window's ColumnLayoutPanel; findAction returns a new HelpTabItem for
 * any requested name.
 */
package CVS.ComponentsV2.dialogs;

import CVS.ComponentsV2.actions.ActionLookup;
import CVS.ComponentsV2.actions.ActionManager;

import java.util.Objects;

class HelpTabFactory extends ActionLookup {

	final HelpWindow helpWindow;

	HelpTabFactory(HelpWindow helpWindow) {
		this.helpWindow = Objects.requireNonNull(helpWindow);
	}

	@Override
	public ActionManager findAction(String name) {
		return new HelpTabItem(helpWindow, name);
	}
}
