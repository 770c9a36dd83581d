package CVS.G.f.a.orderentry;

import CVS.ComponentsV2.listener.AncestorListenerAdapter;

import java.util.Objects;

import javax.swing.event.AncestorEvent;

class ButtonBarAncestorListener extends AncestorListenerAdapter
{
    final WizardButtonBar buttonBar;

    ButtonBarAncestorListener( WizardButtonBar buttonBar )
    {
        super();
        Objects.requireNonNull(  buttonBar );
        this.buttonBar = buttonBar;
    }

    @Override
    public void handleAdded( final AncestorEvent event )
    {
        // Each time the bar is added to a displayed hierarchy, it passes the NEXT command to the
        // bar's listeners through fireAction.
        buttonBar.fireAction( WizardButtonBar.NEXT );
    }
}
