/*
 * Check-box menu item tied to a non-null ContinuationMenu; it stores the period label that
 * MenuItemAction reads when the item fires.
 */
package CVS.chart;

import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;

class ContinuationMenuItem extends JCheckBoxMenuItem {
    
    String period;
    final ContinuationMenu owner;
    
    public ContinuationMenuItem(ContinuationMenu owner, AbstractAction action, String period) {
        super(action);
        Objects.requireNonNull( owner );
        this.owner = owner;
        this.period = period;
    }
}
