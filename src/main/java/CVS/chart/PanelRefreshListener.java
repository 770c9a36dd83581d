/*
 * String-command listener that ignores the command text and calls the dialog's runWhenReady on
 * every action.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class PanelRefreshListener implements StringActionListener
{
    final NewSpreadDialog owner;
    PanelRefreshListener(
        NewSpreadDialog owner )
    {
        Objects.requireNonNull( owner );
        this.owner = owner;
    }

    @Override
    public void actionPerformed( String actionCommand )
    {
        owner.runWhenReady();
    }
}
