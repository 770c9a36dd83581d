/*
 * Defines the action set for a frame with no content: one ordered action using the display name
 * for Empty, plus a Set Content action stored under that key, then reloadActions applies them.
 * isFillGaps supplies the toolbar XML resource name.
 */
package CVS.q.frames;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;

public class EmptyToolbar extends ActionManager {

	public EmptyToolbar(String s) {
		super(s);
		ToolbarAction empty = new ToolbarAction(CVSModulesFactory
				.toDisplayName("Empty"), "", 'm');
		orderedActions.add(empty);

		actions.put("Set Content", new ToolbarAction(empty, "Set Content",
				Messages.getMessage("General", "Set Content"), Messages
						.getMessage("General", "Set a content for the frame"),
				"New Frame", "New Frame large", false, true));

		reloadActions();
	}

	@Override
	public String isFillGaps() {
		return "toolsbar_empty.xml";
	}
}
