/*
 * Moves keyboard focus into the quick filter's value input when onBegin fires. A plain JTextField
 * is focused directly and a UnitField through its inner text field; any other input kind gets no
 * focus request. onMove and onEnd do nothing.
 */
package CVS.G.f.a.orderentry;

import CVS.ComponentsV2.listener.RangeListener;
import app.ui.input.UnitField;

import java.util.Objects;

import javax.swing.JTextField;

class FocusOnFieldListener implements RangeListener
{
    final QuickFilterWizard owner;

    FocusOnFieldListener( QuickFilterWizard owner )
    {
        Objects.requireNonNull(  owner );
        this.owner = owner;
    }

    @Override
    public void onMove( int start, int end ){}

    @Override
    public void onBegin()
    {
        if ( owner.conditionPanel.getValueField() instanceof JTextField ) {
            (( JTextField ) owner.conditionPanel.getValueField()).requestFocusInWindow();
        } else if ( owner.conditionPanel.getValueField() instanceof UnitField ) {
            (( UnitField ) owner.conditionPanel.getValueField()).getTextField().requestFocusInWindow();
        }
    }

    @Override
    public void onEnd(){}
}
