package CVS.G.f.a.filtereditor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Keys of the rule dialog's value editor: Enter acts as the Ok button and Escape as Cancel.
 */
class RuleKeyListener extends KeyAdapter {
    final FilterRuleDialog dialog;

    RuleKeyListener(final FilterRuleDialog dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public void keyPressed(final KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            evt.consume();
            dialog.actionPerformed("Ok");
        } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            evt.consume();
            dialog.actionPerformed("Cancel");
        }
    }
}
