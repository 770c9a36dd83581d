/*
 * Releases the recaps, settings and source that a closed trades recap dialog still holds, as a
 * task the dialog posts from its release.
 */
package CVS.trades.recap2;

import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.Objects;

class DialogReleaseTask extends RunnableTask {

    final TradesRecapDialog dialog;

    DialogReleaseTask ( TradesRecapDialog dial ) {
        this.dialog = Objects.requireNonNull(dial);
    }
    
    @Override
    protected void execute () {
        // Each field is set to null after its release, so a second run skips it; an exception from
        // one release skips the fields after it and is reported, not thrown.
        try {
            if ( dialog.recapData != null ) {
                dialog.recapData.release ();
                dialog.recapData = null;
            }
            if ( dialog.retiredData != null ) {
                dialog.retiredData.release ();
                dialog.retiredData = null;
            }
            if ( dialog.previousData != null ) {
                dialog.previousData.release ();
                dialog.previousData = null;
            }
            if ( dialog.settings != null ) {
                dialog.settings.release ();
                dialog.settings = null;
            }
            if ( dialog.source != null ) {
                dialog.source.release ();
                dialog.source = null;
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), 
                "OPM - release trades recap dialog"
            );
        }
    }

}
