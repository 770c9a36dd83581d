/*
 * Horizontal row holding an Ok and a Cancel icon button for ContingencyDialog, whose owner must be
 * non-null. The "Ok" command name is the string the dialog's onCommand tests for.
 */
package CVS.ladder.view;

import CVS.IconLoader;
import CVS.ComponentsV2.ControlPane;
import CVS.i18n.Messages;

import java.util.Objects;
import javax.swing.BoxLayout;

class ContingencyButtons extends ControlPane
{
    final ContingencyDialog owner;

    ContingencyButtons(ContingencyDialog owner )
    {
        super(BoxLayout.X_AXIS);
        this.owner = Objects.requireNonNull(owner);

        addLabeledIconButton("Ok", Messages.getMessage("General", "Ok"),
                IconLoader.loadIcon("ok"));

        addLabeledIconButton("Cancel", Messages.getMessage("General", "Cancel"),
                IconLoader.loadIcon("cancel"));

        onAction();
    }
}
