/*
 * Writes the condition panel's value text and selected operator into the wizard's model whenever
 * the operator combo box fires an action, then refreshes the description. Events that arrive while
 * the panel's updating flag is set are dropped.
 */
package CVS.G.f.a.orderentry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class OperatorChangeListener implements ActionListener
{
    final ConditionPanel owner;

    OperatorChangeListener( ConditionPanel owner )
    {
        Objects.requireNonNull(  owner );
        this.owner = owner;
    }

    @Override
    public void actionPerformed( ActionEvent event )
    {
        if ( owner.updating == false ) {
            owner.owner.getFilterModel().setValue( owner.getValueText() );
            owner.owner.getFilterModel().setOperator( owner.getSelectedOperator() );
            owner.owner.updateDescription(); // update filter description
        }
    }
}
