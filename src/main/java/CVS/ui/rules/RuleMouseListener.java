package CVS.ui.rules;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/*********************************************************************************************************************
 *
 * RuleMouseListener - a double click on a rule in the list edits that rule, the same as the edit button.
 *
 ********************************************************************************************************************/
class RuleMouseListener extends MouseAdapter {
    final RuleListPanel owner;

    RuleMouseListener(RuleListPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2)
            owner.onCommand("edit_rule");
    }
}
