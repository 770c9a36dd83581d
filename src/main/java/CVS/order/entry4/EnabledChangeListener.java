/*
 * Property listener that MultiLineLabel attaches to itself: it ignores every property except
 * enabled, then calls refreshText, which rebuilds the label's HTML so the text colour switches
 * between the normal and disabled label foreground.
 */
package CVS.order.entry4;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

class EnabledChangeListener implements PropertyChangeListener {
    final MultiLineLabel owner;

    EnabledChangeListener(MultiLineLabel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (!evt.getPropertyName().equals("enabled")) {
            return;
        }
        owner.refreshText();
    }
}
