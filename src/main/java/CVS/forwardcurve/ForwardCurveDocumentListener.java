/*
 * Forwards every text change from the curve rows (insert, remove or attribute change) to the
 * panel, so its Ok button state is re-evaluated.
 */
package CVS.forwardcurve;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ForwardCurveDocumentListener implements DocumentListener {

    final ForwardCurvePanel panel;

    /**
     * The panel is required and stays fixed for the listener's life.
     */
    protected ForwardCurveDocumentListener( ForwardCurvePanel panel ) {
        Objects.requireNonNull( panel );
        this.panel = panel;
    }

    @Override
    public void insertUpdate( DocumentEvent event ) {
        panel.refreshOkState();
    }

    @Override
    public void removeUpdate( DocumentEvent event ) {
        panel.refreshOkState();
    }

    @Override
    public void changedUpdate( DocumentEvent event ) {
        panel.refreshOkState();
    }
}
