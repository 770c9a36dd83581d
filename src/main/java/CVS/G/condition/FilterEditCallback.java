/*
 * Pushes each text change from an editor model into the owning FilterManager's filter engine,
 * replacing the conditions tied to one attribute with the new text and then telling the engine's
 * listeners.
 */
package CVS.G.condition;

import app.expr.model.Listener;
import CVS.G.filter.manager.FilterException;

import java.util.Objects;

class FilterEditCallback implements Listener {

    final String attribute;
    final FilterManager owner;

    /**
     * Only the owner is checked for null; the attribute is stored as given and later picks which
     * selectable components are removed.
     */
    FilterEditCallback(FilterManager owner, String attribute) {
        this.attribute = attribute;
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void onChange(String text) {
        (owner).filters.removeSelectableComponents(attribute);
        if (text.equals("")) {
            (owner).filters.notifyListeners();
        } else {
            try {
                owner.filters.clearRule();
                // The display text is read again after setComponent, so the first branch reapplies
                // the whole combined expression rather than only the new text.
                if (owner.filters.getDisplayText() != ""
                        && owner.filters.getDisplayText() != text) {
                    (owner).filters.setComponent(text);
                    (owner).applyExpression((owner).filters.getDisplayText());
                } else {
                    (owner).filters.setComponent(text);
                    (owner).applyExpression(text);
                }
            } catch (FilterException exception) {
                // A failure is printed and listeners are still notified below.
                exception.printStackTrace();
            }
            (owner).filters.notifyListeners();
        }
    }

}
