/*
 * Sends the edit action to the owning panel on a left-button double click, so double-clicking a
 * property behaves like the toolbar's edit button; other buttons and click counts are ignored.
 */
package CVS.chart.indicatorbuilder;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

    class EditOnDoubleClickListener extends MouseListenerAdapter {

        final IndicatorPropertiesPanel owner;

        EditOnDoubleClickListener(IndicatorPropertiesPanel owner) {
            Objects.requireNonNull(owner);
            this.owner = owner;
        }

        @Override
        public void handleClicked(MouseEvent e) {
            if((e.getButton() == MouseEvent.BUTTON1) && (e.getClickCount()==2))
                owner.handleAction ("id_edit_property"); //$NON-NLS-1$
        }

    }
