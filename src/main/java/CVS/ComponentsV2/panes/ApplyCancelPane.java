/*
 * Builds a two-button Apply/Cancel bar on ControlPane, with Enter bound to Apply and Escape to
 * Cancel across the focused window. Key presses reach handleAction through an ApplyCancelListener
 * registered on a KeyboardManager, and they are fired only when the matching button is enabled.
 * dispose undoes that registration before the base class disposes.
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

public class ApplyCancelPane extends ControlPane {
    private ApplyCancelListener listener;
    private KeyboardManager buttonBar;

    public ApplyCancelPane(int orientation, int padding) {
        this(orientation, padding, "Apply", "Cancel");
    }

    /**
     * The command names stay "Apply" and "Cancel" whatever labels are passed; the labels only
     * serve as General message keys for the captions. Any failure is reported and leaves the pane
     * partly built.
     */
    public ApplyCancelPane(int orientation, int padding, String applyLabel, String cancelLabel) {
        super(orientation, padding);
        try {
            addTextButton("Apply", Messages.getMessage("General", applyLabel));
            addTextButton("Cancel", Messages.getMessage("General", cancelLabel));

            setControlUI("Apply", StyledButtonUI.createConfirmation());
            setControlUI("Cancel", StyledButtonUI.createRegular());

            buttonBar = new KeyboardManager(this);
            buttonBar.registerAction(new KeyActionDescriptor("Apply", KeyEvent.VK_ENTER), JComponent.WHEN_IN_FOCUSED_WINDOW);
            buttonBar.registerAction(new KeyActionDescriptor("Cancel", KeyEvent.VK_ESCAPE), JComponent.WHEN_IN_FOCUSED_WINDOW);

            listener = new ApplyCancelListener(this);
            buttonBar.addActionListener(listener);
            addIcons();
            onAction();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Controls - create the Apply Cancel pane");
        }
    }

    @Override
    public void dispose() {
        // If construction failed before buttonBar was set, this throws and is reported, and
        // super.dispose() still runs.
        try {
            buttonBar.removeActionListener(listener);
            buttonBar.release();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), " Controls - release the Apply Cancel pane");
        }
        super.dispose();
    }

    final void handleAction(String actionName) {
        if (isControlEnabled(actionName)) {
            fireAction(actionName);
        }
    }

    private void addIcons() {
        setControlIcon("Apply", IconLoader.loadIcon("ok"));
        setControlIcon("Cancel", IconLoader.loadIcon("cancel"));
    }
}
