package CVS.M.frame;

import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the user whether to go on when a frame has hit its instance limit. It can be called from
 * any thread; the dialog is always shown on the event thread.
 */
public class FrameLimitPrompt {

    private Component owner;
    private String frameName;
    private String workspaceName;
    /**
     * volatile because the event thread writes it and the thread that called showLimitDialog reads
     * it.
     */
    private volatile boolean confirmed;

    /**
     * @param owner         the component the frame limit dialog is shown over
     * @param frameName     the name of the frame that has reached its limit
     * @param workspaceName the name of the workspace being opened
     */
    public FrameLimitPrompt(Component owner, String frameName, String workspaceName) {
        this.owner = owner;
        this.frameName = frameName;
        this.workspaceName = workspaceName;
    }

    public void clear() {
        owner = null;
        frameName = null;
        workspaceName = null;
    }

    /**
     * Shows the frame limit dialog on the event thread and stores whether the user confirmed it.
     */
    public void showLimitDialog() {
        if (!ThreadSupport.isOnEventThread()) {
            // The task calls this method again on the event thread, where the else branch shows
            // the dialog.
            ThreadSupport.invokeAndWait(new ShowPromptTask(this));
        } else {
            try {
                // Reset first so a failure or a dismissal without a button leaves the answer as
                // "not confirmed".
                confirmed = false;

                HashMap<String, Object> placeHolders = new HashMap<>(2);
                String displayName = CVSModulesFactory.toDisplayName(frameName);
                placeHolders.put("frameName", Messages.getMessage("MenuItems", displayName));
                placeHolders.put("workspaceName", workspaceName);
                String dialogMessage = null;

                // A limit of 0 means the frame may not be opened at all, which needs a different
                // message from "limit reached".
                if (CVSModulesFactory.getInstance().getInstanceLimit(frameName, true) == 0)
                    dialogMessage = Messages.getMessage("General", "id_mobile_frame_not_allowed", placeHolders);
                else
                    dialogMessage = Messages.getMessage("General", "id_mobile_frame_limit", placeHolders);

                if (dialogMessage != null) {
                    FrameLimitDialog d = new FrameLimitDialog(dialogMessage);
                    d.showPopupOnTop(owner, true);
                    // Read only after showPopupOnTop returns, then the popup is closed.
                    confirmed = d.isConfirmed();
                    d.close();
                }

            } catch (Exception e) {
                ErrorReporter.report(e, getClass());
            }
        }
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
