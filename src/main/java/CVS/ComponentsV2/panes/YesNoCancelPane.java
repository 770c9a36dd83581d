/*
 * Builds a Yes/No/Cancel button bar on ControlPane with a confirmation-styled Yes, icons on all
 * three, and a remembered selection that receives focus. Enter fires "Yes" and Escape fires
 * "Cancel" in the focused window via a YesNoCancelListener and handleAction, which drops actions
 * for disabled buttons; "No" has no key. The constructor and selectAction set selectedAction, and
 * a YesNoCancelAncestorListener refocuses it each time an ancestor is added. dispose removes both
 * listeners and releases the key bindings.
 */
package CVS.ComponentsV2.panes;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;
import javax.swing.JComponent;

public class YesNoCancelPane extends ControlPane {
    /**
     * Package-private so the ancestor listener can read it; null means no focus request when an
     * ancestor is added.
     */
    String selectedAction = null;
    private YesNoCancelListener listener;
    private KeyboardManager buttonBar;
    private YesNoCancelAncestorListener ancestorListener;

    public YesNoCancelPane(int orientation) {
        this(orientation, 0, "Yes", "No", "Cancel");
    }

    public YesNoCancelPane(int orientation, int padding) {
        this(orientation, padding, "Yes", "No", "Cancel");
    }

    public YesNoCancelPane(int orientation, String yesLabel, String noLabel, String cancelLabel) {
        this(orientation, 0, yesLabel, noLabel, cancelLabel);
    }

    /**
     * Command names are always "Yes", "No" and "Cancel"; the label arguments are only General
     * message keys for the captions. Failures are reported, leaving the pane partly built.
     */
    public YesNoCancelPane(int orientation, int padding, String yesLabel, String noLabel, String cancelLabel) {
        super(orientation, padding);
        try {
            addTextButton("Yes", Messages.getMessage("General", yesLabel));
            addTextButton("No", Messages.getMessage("General", noLabel));
            addTextButton("Cancel", Messages.getMessage("General", cancelLabel));

            setControlUI("Yes", StyledButtonUI.createConfirmation());
            setControlUI("No", StyledButtonUI.createRegular());
            setControlUI("Cancel", StyledButtonUI.createRegular());

            // The initial selection is the noLabel argument, which is "No" for the constructors
            // that supply default labels.
            this.selectedAction = noLabel;

            buttonBar = new KeyboardManager(this);
            buttonBar.registerAction(new KeyActionDescriptor("Yes", KeyEvent.VK_ENTER), JComponent.WHEN_IN_FOCUSED_WINDOW);
            buttonBar.registerAction(new KeyActionDescriptor("Cancel", KeyEvent.VK_ESCAPE), JComponent.WHEN_IN_FOCUSED_WINDOW);

            listener = new YesNoCancelListener(this);
            buttonBar.addActionListener(listener);

            ancestorListener = new YesNoCancelAncestorListener(this);
            addAncestorListener(ancestorListener);

            addIcons();
            onAction();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Controls - create the Yes No Cancel pane");
        }
    }

    @Override
    public void dispose() {
        try {
            removeAncestorListener(ancestorListener);
            buttonBar.removeActionListener(listener);
            buttonBar.release();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Controls - release the Yes No Cancel pane ");
        }
        super.dispose();
    }

    /**
     * Accepts only the three command names and ignores others; a null name throws
     * NullPointerException. The choice is stored so the ancestor listener can refocus it later.
     */
    public void selectAction(String actionName) {
        if (actionName.equals("Yes") || actionName.equals("No") || actionName.equals("Cancel")) {
            this.selectedAction = actionName;
            requestControlFocus(actionName);
        }
    }

    final void handleAction(String actionName) {
        if (isControlEnabled(actionName)) {
            fireAction(actionName);
        }
    }

    private void addIcons(){
        setControlIcon("Yes", IconLoader.loadIcon("ok"));
        setControlIcon("No", IconLoader.loadIcon("Close Modern Large"));
        setControlIcon("Cancel", IconLoader.loadIcon("cancel"));
    }

    public void updateFont(Font font) {
        setControlFont("Yes", font);
        setControlFont("No", font);
        setControlFont("Cancel", font);

        FontMetrics fm = FallbackFont.getMetrics(font);
        // Width is 60 plus the widest of the three General captions and 35, e.g. Yes 20, No 15 and
        // Cancel 40 give 100; height is the line height plus 10.
        int width = 60 + MathUtil.maxOf(new int[]{
                fm.stringWidth(Messages.getMessage("General", "Cancel")),
                fm.stringWidth(Messages.getMessage("General", "Yes")),
                fm.stringWidth(Messages.getMessage("General", "No")),
                35
        });

        int height = fm.getHeight() + 10;
        setControlSize("Yes", width, height);
        setControlSize("No", width, height);
        setControlSize("Cancel", width, height);
        onAction();
    }
}
