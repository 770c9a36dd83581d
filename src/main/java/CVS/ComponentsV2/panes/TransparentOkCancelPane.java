/*
 * Builds a bold Ok/Cancel pair of ColoredButtons on a transparent panel, with command names "Ok"
 * and "Cancel" and captions from the OrderEntry messages. Enter and Escape are bound through a
 * KeyboardManager to the same names, and setActionListener attaches one listener to both buttons
 * and the key bindings together. The setters and isButtonEnabled pick a button by command name;
 * other names are ignored by the setters and give false from isButtonEnabled.
 */
package CVS.ComponentsV2.panes;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.buttons.ColoredButton;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

public class TransparentOkCancelPane extends TransparentPanel {
    private ColoredButton okButton;
    private ColoredButton cancelButton;
    private KeyboardManager buttonBar;
    private StringActionListener listener;

    /**
     * Errors while building the buttons are reported, but the KeyboardManager and key bindings are
     * still created afterward.
     */
    public TransparentOkCancelPane() {
        try {
            Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);

            okButton = new ColoredButton("Ok");
            okButton.setCaption(Messages.getMessage("OrderEntry", "Ok"));
            okButton.setFont(font);

            cancelButton = new ColoredButton("Cancel");
            cancelButton.setCaption(Messages.getMessage("OrderEntry", "Cancel"));
            cancelButton.setFont(font);

            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            // Glue at both ends and between the buttons, plus a 5-pixel strut, spreads spare width
            // around a fixed minimum gap.
            add(Box.createHorizontalGlue());
            add(okButton);
            add(Box.createHorizontalStrut(5));
            add(Box.createHorizontalGlue());
            add(cancelButton);
            add(Box.createHorizontalGlue());

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "TransparentOkCancelPanel.TransparentOkCancelPanel() - ");
        }
        buttonBar = new KeyboardManager(this);
        addKeyBindings();
    }

    @Override
    public void dispose() {
        // Removes the listener stored by setActionListener from both buttons and buttonBar before
        // releasing them.
        this.removeActionListener(listener);
        buttonBar.release();
        okButton.dispose();
        cancelButton.dispose();
        super.dispose();
    }

    /**
     * Only the latest listener is kept in the field, and dispose removes only that one.
     */
    public void setActionListener(StringActionListener el) {
        listener = el;
        okButton.addActionListener(listener);
        cancelButton.addActionListener(listener);
        buttonBar.addActionListener(listener);
    }

    private void addKeyBindings() {
        buttonBar.registerAction(new KeyActionDescriptor("Ok", KeyEvent.VK_ENTER), JComponent.WHEN_IN_FOCUSED_WINDOW);
        buttonBar.registerAction(new KeyActionDescriptor("Cancel", KeyEvent.VK_ESCAPE), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // The null checks cover calls that arrive before the constructor assigns the buttons.
        if (okButton != null) {
            okButton.setFont(font);
        }
        if (cancelButton != null) {
            cancelButton.setFont(font);
        }
    }

    public void removeActionListener(StringActionListener el) {
        okButton.removeActionListener(el);
        cancelButton.removeActionListener(el);
        buttonBar.removeActionListener(el);
    }

    public void setButtonSize(Dimension size) {
        okButton.setSize2(size);
        cancelButton.setSize2(size);
    }

    /**
     * Names other than "Ok" and "Cancel" are ignored; a null name throws NullPointerException from
     * equals.
     */
    public void setButtonEnabled(String actionName, boolean isEnabled) {
        if (actionName.equals("Ok")) {
            okButton.setEnabled(isEnabled);
        } else {
            if (actionName.equals("Cancel")) {
                cancelButton.setEnabled(isEnabled);
            }
        }
    }

    public void setButtonLabel(String actionName, String label) {
        if (actionName.equals("Ok")) {
            okButton.setCaption(label);
        } else {
            if (actionName.equals("Cancel")) {
                cancelButton.setCaption(label);
            }
        }
    }

    /**
     * Returns false for any name other than "Ok" or "Cancel".
     */
    public boolean isButtonEnabled(String actionName) {
        if (actionName.equals("Ok")) {
            return okButton.isEnabled();
        } else {
            if (actionName.equals("Cancel")) {
                return cancelButton.isEnabled();
            }
        }
        return false;
    }
}
