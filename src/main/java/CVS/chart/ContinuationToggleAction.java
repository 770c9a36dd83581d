/*
 * Action listener that copies the state of the dialog's continuation checkbox into two
 * parameter-set properties whenever the action fires.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.ActionListenerAdapter;

import java.awt.event.ActionEvent;
import java.util.Objects;

class ContinuationToggleAction extends ActionListenerAdapter
{
    final NewSpreadDialog owner;

    ContinuationToggleAction(
        NewSpreadDialog owner )
    {
        super();
        Objects.requireNonNull( owner );
        this.owner = owner;
    }


    @Override
    public void handleAction(
        ActionEvent e )
    {
        // The checkbox is read at action time. When it is checked, 'Continuation By Same Month' is
        // set true and 'Limit to:' false; when it is unchecked, the reverse.
        final boolean selected = owner.continuationCheckBox.isSelected();

        // 'Limit to:' always takes the opposite of
        // 'Continuation By Same Month'
        owner.paramSet.getProperty( "Continuation By Same Month" ).setValue( Boolean.valueOf( selected ));
        owner.paramSet.getProperty( "Limit to:" ).setValue( Boolean.valueOf( ! selected ));
    }

}
