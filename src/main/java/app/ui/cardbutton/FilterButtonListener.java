/*
 * Component listener that calls its filter button's updateIcon on every resize, so the icon keeps
 * matching the width. requireNonNull rejects a null owner at construction.
 */
package app.ui.cardbutton;

import CVS.ComponentsV2.listener.ComponentListenerAdapter;

import java.awt.event.ComponentEvent;
import java.util.Objects;

class FilterButtonListener extends ComponentListenerAdapter {

    final CardFilterButton owner;

    FilterButtonListener(CardFilterButton owner) {

        this.owner = Objects.requireNonNull(owner);

    }

    @Override
    public void handleResized(ComponentEvent e) {

        owner.updateIcon();

    }

}
