/*
 * Repeating timer task that BrowserContentPane creates and schedules at the reload interval from
 * its settings.
 */
package CVS.browser;

import CVS.GeneralSettings;
import CVS.util.ScheduledTask;
import CVS.workspace.ColorRole;

import java.util.Objects;

class PdfReloadTask extends ScheduledTask {

    final BrowserContentPane owner;

    PdfReloadTask(BrowserContentPane owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    // Frames in the background only mark a reload that is done when they come to the front
    @Override
    public void execute() {
        if (owner.focusState == ColorRole.FORE) {
            // In front, a reload happens only when the current URL does not end in .pdf and the
            // general setting for opening pdf files in the local browser is true.
            if (!owner.browser.getURL().toString().endsWith(".pdf")) {
                if (((Boolean) GeneralSettings.getInstance().getProperties().getProperty("Use local browser to open '*.pdf' files").getValue()).booleanValue()) {
                    owner.browser.reload();
                }
            }
        } else if (owner.focusState == ColorRole.BACK) {
            // Focus states other than FORE and BACK do nothing.
            owner.reloadPending = true;
        }
    }
}
