/*
 * Runs as a LargeOperation. doWork dumps the order entry frames and then captures every
 * displayable frame. complete opens a tech support popup over the owning PopupContent and destroys
 * the panel once showPopupTitled returns.
 */
package CVS.ComponentsV2;

import CVS.crashreport.TechSupportPanel;
import CVS.i18n.Messages;
import CVS.orderentry.dump.CacheDump;
import CVS.util.ErrorReporter;
import CVS.util.LargeOperation;
import CVS.util.ScreenshotCapture;

import java.awt.Frame;
import java.util.Objects;

class ScreenshotAction extends LargeOperation {
    final PopupContent owner;

    ScreenshotAction(PopupContent popup, boolean useThreadPool) {
        super(useThreadPool);
        this.owner = Objects.requireNonNull(popup);
    }

    @Override
    public void prepare() {
    }

    @Override
    public void doWork() {
        CacheDump.dumpOrderEntryFrames();
        ScreenshotCapture capture = ScreenshotCapture.getInstance();
        try {
            int count = 0;
            // The array is sized for all frames, so when some frames are not displayable its
            // trailing slots stay null.
            Frame[] visibleFrames = new Frame[Frame.getFrames().length];
            for (Frame f : Frame.getFrames()) {
                if (f.isDisplayable()) {
                    visibleFrames[count++] = f;
                }
            }
            capture.captureApp(visibleFrames);
        } catch (Exception e) {
            ErrorReporter.report(e, this.getClass(),
                    "ComponentsV2/CVSWindowContent - window_actionPerformed / ACTION_TAKE_SCREENSHOT");
        }
        // reset runs after the capture whether or not the capture threw an Exception, since the
        // catch above swallows it.
        ScreenshotCapture.reset();
    }

    @Override
    public void complete() {
        TechSupportPanel support = new TechSupportPanel();
        support.showPopupTitled(owner, Messages.getMessage("General", "upload_window_title"), true);
        support.destroy();
    }
}
