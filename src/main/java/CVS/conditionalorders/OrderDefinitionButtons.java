/*
 * Control pane holding the Ok and Cancel labeled icon buttons of the order definition popup. Their
 * keys "Ok" and "Cancel" are the strings OrderDefinitionPanel.actionPerformed compares against.
 */
package CVS.conditionalorders;

import CVS.ComponentsV2.ControlPane;
import CVS.i18n.Messages;
import CVS.IconLoader;

import java.util.Objects;
import javax.swing.BoxLayout;

class OrderDefinitionButtons extends ControlPane {
	final OrderDefinitionPanel panel;
	OrderDefinitionButtons(OrderDefinitionPanel panel){
		super(BoxLayout.X_AXIS);
		Objects.requireNonNull(panel);
		this.panel = panel;
		addLabeledIconButton("Ok", Messages.getMessage("General", "Ok"), IconLoader.loadIcon("ok"));
		addLabeledIconButton("Cancel", Messages.getMessage("General", "Cancel"), IconLoader.loadIcon("cancel"));
		onAction();
	}

}
