/*
 * Shows upload progress both as the message of a waiting popup and as a LabelPanel registered with
 * the application's workspaces frame. Callers drive it through the UploadProgress methods:
 * enterState resets the percent to 0, setProgress updates it, and exitState sets it to 100. Each
 * of these calls rebuilds the text from the current state and percent. disposeWindow unregisters
 * and releases the label when the upload ends.
 */
package CVS.util;

import CVS.CVSApplication;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.state.WaitingThread;
import CVS.crashreport.LabelPanel;
import CVS.crashreport.UploadJob;
import CVS.crashreport.UploadProgress;
import CVS.crashreport.UploadState;
import CVS.i18n.Messages;
import CVS.workspace.StartupPhase;
import CVS.workspace.WorkspacesFrame;

import java.awt.Component;

public class ProgressDialog extends WaitingThread implements UploadProgress
{
    private UploadState state;
    /**
     * Clamped by setProgress to the range -1 to 100; -1 switches the text to a rotating spinner
     * instead of a percentage.
     */
    private int percent; // 0-100, -1 = unknown

    private LabelPanel listener;
    private WorkspacesFrame eventBus;
    private UploadJob handler;

    public ProgressDialog(
            Component owner, UploadJob handler)
    {
        super(owner);
        
        this.enableLogo();
        this.state = UploadState.IDLE;
        this.percent = 0;
        this.handler = handler;
        this.listener = new LabelPanel();

        this.eventBus = CVSApplication.getInstance().getWorkspacesFrame();
        // The label is registered before the first rebuildWindow call, which writes to it.
        this.eventBus.addComponent(this.listener, StartupPhase.BEFORE_OE);

        this.rebuildWindow();
    }

    @Override
	public void setProgress(int percent)
    {
        // For example 150 becomes 100 and -7 becomes -1.
        this.percent = Math.max(-1, Math.min(100, percent));
        this.rebuildWindow();
    }

    @Override
	public void enterState(UploadState state)
    {
        // A null state is treated as IDLE, which produces an empty message.
        if (null == state)
        {
            state = UploadState.IDLE;
        }
        this.state = state;
        this.percent = 0;
        this.rebuildWindow();
    }

    @Override
	public void exitState(UploadState state)
    {
        if (null == state)
        {
            state = UploadState.IDLE;
        }
        this.state = state;
        this.percent = 100;
        this.rebuildWindow();
    }

    @Override
	public UploadState currentState()
    {
        return this.state;
    }

    private void rebuildWindow()
    {
        // IDLE leaves the text empty because it matches no label and is not a working state.
        String txt = "";
        if (UploadState.IDLE != this.state)
        {
            if (UploadState.INIT == this.state)
            {
                txt += Messages.getMessage(
                        "General", "Initializing") + "...";
            }
            else if (UploadState.DISPOSE == this.state)
            {
                // DISPOSE shows Finish only after exitState has set the percent to 100.
                if (this.percent == 100)
                {
                    txt += Messages.getMessage(
                            "General", "Finish");
                }
                else
                {
                    txt += Messages.getMessage(
                            "General", "Disposing") + "...";
                }
            }
            else if (UploadState.PREPARING_FOR_ZIP == this.state)
            {
                txt += Messages.getMessage(
                        "General", "Preparing for Zip") + "...";
            }
            else if (UploadState.ZIP == this.state)
            {
                txt += Messages.getMessage(
                        "General", "Ziping");
            }
            else if (UploadState.PREPARING_FOR_UPLOAD == this.state)
            {
                txt += Messages.getMessage(
                        "General", "Preparing for Upload") + "...";
            }
            else if (UploadState.UPLOAD == this.state)
            {
                txt += Messages.getMessage(
                        "General", "Uploading");
            }
        }

        if (isWorkingState(this.state))
        {
            txt += "... ";
            // An unknown percent advances a spinner through - \ | / by reading the last character
            // of the previous message, so each update moves it one step; a message ending in \ is
            // followed by |, and one ending in / wraps back to -.
            if (this.percent == -1)
            {
                String p = "-";
                String oldMsg = this.getMessage();
                if (null != oldMsg)
                {
                    if (oldMsg.endsWith("-"))
                    {
                        p = "\\";
                    }
                    else if (oldMsg.endsWith("\\"))
                    {
                        p = "|";
                    }
                    else if (oldMsg.endsWith("|"))
                    {
                        p = "/";
                    }
                    else if (oldMsg.endsWith("/"))
                    {
                        p = "-";
                    }
                }
                txt += p;
            }
            else
            {
                // Known progress reads like "Uploading... 42%".
                txt += this.percent + "%";
            }
        }
        this.setMessage(txt);
        // The panel text gets a leading space; the popup message keeps the plain text that the
        // spinner reads back.
        this.listener.setText(" " + txt);
    }

    private boolean isWorkingState(UploadState state)
    {
        return UploadState.ZIP == state ||
               UploadState.UPLOAD == state;
    }

    @Override
	public void reset()
    {
        // Only brings an existing popup to the front; nothing happens if the window has not been
        // created.
        PopupContent w = this.getWindow();

        if (null != w)
        {
            w.bringToFront(); 
        }
    }

    public void disposeWindow()
    {
        this.eventBus.removeComponent(this.listener);
        this.eventBus = null;
        this.listener.release();
    }
}
