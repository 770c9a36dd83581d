package CVS.quotes.monitor;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

/**
 * Passes each toggle of the timestamp date check boxes to their panel.
 */
class DateSelectionListener implements CheckListener {
    final DateDisplayPanel owner;

    DateSelectionListener( DateDisplayPanel owner ) {
        Objects.requireNonNull( owner );
        this.owner = owner;
    }

    @Override
    public void checkPerformed( String name, boolean checked ) {
        owner.onCheckChanged( name );
    }
}
