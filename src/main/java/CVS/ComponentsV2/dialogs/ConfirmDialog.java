/*
 * Shows a message label above a pair of OK and Cancel buttons and records whether OK was pressed.
 * A ConfirmDialogListener attached to the button pane sets okPressed on "Ok" and requests closing
 * on either button, so wasConfirmed and isConfirmed report the result after the popup closes. The
 * second constructor relabels the buttons through their command ids "Ok" and "Cancel" before
 * layout. setFont sizes the buttons from the font, so it runs last in both constructors.
 */
package CVS.ComponentsV2.dialogs;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.panes.TransparentOkCancelPane;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class ConfirmDialog extends PopupContent {
    private final StringActionListener listener;
    private final JLabel label;
    private final TransparentOkCancelPane buttons;
    /**
     * Package-private so the listener can set it; nothing in this class resets it to false, so it
     * stays true once OK has been pressed.
     */
    boolean okPressed;

    public ConfirmDialog(String text) {
        this.label = new JLabel(text);
        this.buttons = new TransparentOkCancelPane();
        this.listener = new ConfirmDialogListener(this);
        this.buttons.setActionListener(this.listener);
        layoutComponents();
        setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }

    public ConfirmDialog(String text, String okLabel, String cancelLabel) {
        this.label = new JLabel(text);
        this.buttons = new TransparentOkCancelPane();
        this.listener = new ConfirmDialogListener(this);
        this.buttons.setActionListener(this.listener);
        // Buttons are addressed by command id, so the pane still sends "Ok" and "Cancel" whatever
        // text is shown.
        this.buttons.setButtonLabel("Ok", okLabel);
        this.buttons.setButtonLabel("Cancel", cancelLabel);
        layoutComponents();
        setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }

    @Override
    public void destroy() {
        // Teardown runs only when canClose() reports false; otherwise the listener stays attached
        // and the buttons stay alive.
        if (this.canClose()) {
            return;
        }
        this.buttons.removeActionListener(this.listener);
        this.buttons.destroy();
        super.destroy();
    }

    private void layoutComponents() {
        setLayout(new GridBagLayout());
        GridBagConstraints cst = new GridBagConstraints();
        // The same constraints object is reused: both children share column 0, and the label alone
        // gets the 5 and 10 pixel vertical insets because they are zeroed before the buttons are
        // added.
        cst.gridx = 0;
        cst.insets.top = 5;
        cst.insets.bottom = 10;
        this.add(this.label, cst);
        cst.insets.top = 0;
        cst.insets.bottom = 0;
        this.add(this.buttons, cst);
        this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        this.setBackground(Color.WHITE);
    }

    public boolean wasConfirmed() {
        return this.okPressed;
    }

    /**
     * The same as wasConfirmed.
     */
    public boolean isConfirmed() {
        return this.okPressed;
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // Reached with a null label when the superclass constructor calls setFont before the
        // fields exist; only super.setFont applies then.
        if (this.label == null) {
            return;
        }
        this.label.setFont(font);
        // The buttons use a bold variant, and their size is scaled from its point size between
        // 120–300 wide and 25–55 tall.
        font = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
        this.buttons.setFont(font);
        int size = font.getSize();
        int w = (int)SwingUtils2.linearScale(120.0, 300.0, size);
        int h = (int)SwingUtils2.linearScale(25.0, 55.0, size);
        this.buttons.setButtonSize(new Dimension(w, h));
    }
}
