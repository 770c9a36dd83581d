/*
 * Builds the clipboard actions: one "Copy to clipboard" entry added to the ordered list, plus "As
 * Image" and "As Text" entries built from it and bound to the ctrlShiftInsert and ctrlInsert
 * keystrokes, then calls reloadActions.
 */
package CVS.workspace;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;

public class BidChaseContingency extends ActionManager {

	public BidChaseContingency(String actionsCategory) {
		super(actionsCategory);
		ToolbarAction a0 = new ToolbarAction("Copy to clipboard", "", (char) 0);
		orderedActions.add(a0);
		actions.put("As Image", new ToolbarAction(a0, "As Image", "As Image", "As Image", null, null,
				KeyStrokes.ctrlShiftInsert, 'i', false, true));
		actions.put("As Text", new ToolbarAction(a0, "As Text", "As Text", "As Text", null, null, KeyStrokes.ctrlInsert,
				'c', false, true));

		reloadActions();
	}

}
