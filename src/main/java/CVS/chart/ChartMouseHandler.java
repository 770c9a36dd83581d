/*
 * Mouse listener that asks the new spread dialog to refresh its templates on every mouse press;
 * the dialog reference must be non-null.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

class ChartMouseHandler extends MouseListenerAdapter
{
    final NewSpreadDialog owner;

    ChartMouseHandler(
        NewSpreadDialog owner )
    {
        super();
        Objects.requireNonNull( owner );
        this.owner = owner;
    }


    @Override
    public void handlePressed( MouseEvent e )
    {
        owner.refreshTemplates();
    }

}
