/*
 * Builds an Ok/Cancel button bar on ControlPane, each button with a caption from the General
 * messages and an icon, either the one supplied or a loaded default. Enter fires "Ok" and Escape
 * fires "Cancel" anywhere in the focused window, routed through an OkCancelListener into
 * handleAction, which drops actions for disabled buttons. The shorter constructors fill in X_AXIS
 * layout, zero padding and the "Ok"/"Cancel" label keys before reaching the full one.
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

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class OkCancelPane extends ControlPane {
    private OkCancelListener listener;
    private KeyboardManager buttonBar;

    public OkCancelPane() {
        this(BoxLayout.X_AXIS, 0, "Ok", "Cancel");
    }

    public OkCancelPane(int orientation) {
        this(orientation, 0, "Ok", "Cancel");
    }

    public OkCancelPane(int orientation, int padding) {
        this(orientation, padding, "Ok", "Cancel");
    }

    public OkCancelPane(String okLabel, String cancelLabel) {
        this(BoxLayout.X_AXIS, 0, okLabel, cancelLabel);
    }

    public OkCancelPane(int orientation, String okLabel, String cancelLabel) {
        this(orientation, 0, okLabel, cancelLabel);
    }

    public OkCancelPane(int orientation, int padding, String okLabel, String cancelLabel) {
        this(orientation, padding, okLabel, cancelLabel, null, null);
    }

    /**
     * Command names are always "Ok" and "Cancel"; okLabel and cancelLabel are only message keys
     * for the captions. A null icon falls back to the loaded "ok" or "cancel" icon. Failures are
     * reported and leave the pane partly built.
     */
    public OkCancelPane(int orientation, int padding, String okLabel, String cancelLabel, ImageIcon okIcon, ImageIcon cancelIcon) {
        super(orientation, padding);
        try {
            if (okIcon != null) {
                addLabeledIconButton("Ok", Messages.getMessage("General", okLabel), okIcon);
            } else {
                addLabeledIconButton("Ok", Messages.getMessage("General", okLabel), IconLoader.loadIcon("ok"));
            }

            if (cancelIcon != null) {
                addLabeledIconButton("Cancel", Messages.getMessage("General", cancelLabel), cancelIcon);
            } else {
                addLabeledIconButton("Cancel", Messages.getMessage("General", cancelLabel), IconLoader.loadIcon("cancel"));
            }

            setControlUI("Ok", StyledButtonUI.createConfirmation());
            setControlUI("Cancel", StyledButtonUI.createRegular());

            buttonBar = new KeyboardManager(this);
            buttonBar.registerAction(new KeyActionDescriptor("Ok", KeyEvent.VK_ENTER), JComponent.WHEN_IN_FOCUSED_WINDOW);
            buttonBar.registerAction(new KeyActionDescriptor("Cancel", KeyEvent.VK_ESCAPE), JComponent.WHEN_IN_FOCUSED_WINDOW);

            listener = new OkCancelListener(this);
            buttonBar.addActionListener(listener);

            onAction();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Controls - create the OK Cancel pane");
        }
    }

    @Override
    public void dispose() {
        try {
            // Throws and is reported if construction stopped before buttonBar existed;
            // super.dispose() runs either way.
            buttonBar.removeActionListener(listener);
            buttonBar.release();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Controls - release the OK Cancel pane");
        }
        super.dispose();
    }

    final void handleAction(String actionName) {
        if (isControlEnabled(actionName)) {
            fireAction(actionName);
        }
    }

    /**
     * Applies the font to both buttons and then gives them one shared size.
     */
    public void updateFont(Font font) {
        setControlFont("Ok", font);
        setControlFont("Cancel", font);

        FontMetrics fm = FallbackFont.getMetrics(font);
        // Width is 60 plus the widest of the General "Ok" and "Cancel" messages and a 35-pixel
        // floor, e.g. widths of 14 and 38 give 98, and two captions narrower than 35 give 95.
        int width = 60 + MathUtil.maxOf(new int[]{
                fm.stringWidth(Messages.getMessage("General", "Ok")),
                fm.stringWidth(Messages.getMessage("General", "Cancel")),
                35
        });

        // Height is the font's line height plus 10, e.g. 16 gives 26.
        int height = fm.getHeight() + 10;
        setControlSize("Ok", width, height);
        setControlSize("Cancel", width, height);
        onAction();
    }
}
