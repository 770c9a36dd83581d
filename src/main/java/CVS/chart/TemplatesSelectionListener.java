/*
 * Forwards template list selection changes to the dialog as a 'Templates List Selection' command.
 * Events are skipped while the selection is still adjusting, so a drag yields one command once it
 * settles.
 */
package CVS.chart;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TemplatesSelectionListener implements ListSelectionListener
{
    final NewSpreadDialog owner;

    TemplatesSelectionListener(
        NewSpreadDialog owner )
    {
        Objects.requireNonNull( owner );
        this.owner = owner;
    }


    @Override
    public void valueChanged(
        ListSelectionEvent e )
    {
        if (!e.getValueIsAdjusting()) {
            owner.onCommand("Templates List Selection");
        }
    }

}
