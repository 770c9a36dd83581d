/*
 * Builds a single Ok button on ControlPane with a confirmation style and the "ok" icon, and lets
 * both Enter and Escape fire "Ok" in the focused window through an OkListener. handleAction drops
 * the action while the button is disabled, and dispose detaches the listener before the base class
 * disposes.
 */
package CVS.ComponentsV2.panes;

import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.event.KeyEvent;
import javax.swing.JComponent;

public class OkPane extends ControlPane {
    private OkListener listener;
    private KeyboardManager buttonBar;

    public OkPane(int orientation) {
        this(orientation,0,"Ok");
    }
    public OkPane(int orientation, int padding) {
        this(orientation,padding,"Ok");
    }
    public OkPane(int orientation, String okLabel){
        this(orientation,0,okLabel);
    }
    /**
     * The command name is always "Ok"; okLabel is only the General message key for the caption.
     * Failures are reported, leaving the pane partly built.
     */
    public OkPane(int orientation, int padding, String okLabel) {
        super(orientation,padding);
        try {

            addLabeledIconButton("Ok", Messages.getMessage("General",okLabel), IconLoader.loadIcon("ok"));

            setControlUI("Ok", StyledButtonUI.createConfirmation());

            buttonBar = new KeyboardManager(this);
            buttonBar.registerAction(new KeyActionDescriptor("Ok", KeyEvent.VK_ENTER),JComponent.WHEN_IN_FOCUSED_WINDOW);
            // Escape also fires "Ok", the pane's only action.
            buttonBar.registerAction(new KeyActionDescriptor("Ok", KeyEvent.VK_ESCAPE),JComponent.WHEN_IN_FOCUSED_WINDOW);

            listener = new OkListener(this);
            buttonBar.addActionListener(listener);

            onAction();
        } catch (Throwable e) {
            ErrorReporter.report(e,getClass(),"Controls - create the Ok pane");
        }
    }
    @Override
    public void dispose() {
        try {
            buttonBar.removeActionListener(listener);
            buttonBar.release();
        } catch (Throwable e) {
            ErrorReporter.report(e,getClass(),"Controls - release the OK pane");
        }
        super.dispose();
    }

    final void handleAction(String actionName){
        if(isControlEnabled(actionName)) { fireAction(actionName); }
    }
}
