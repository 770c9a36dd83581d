/*
 * Shows a message label stacked above an OK button panel, as popup content. The constructor builds
 * the label and buttons, attaches an AcknowledgeDialogListener to the buttons, lays them out, and
 * then applies the default plain font, which also sizes the buttons. handleAction asks the popup
 * to close only for the command "Ok". destroy detaches the listener and tears down the buttons
 * before the superclass teardown.
 */
package CVS.ComponentsV2.dialogs;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.TransparentOkPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class AcknowledgeDialog extends PopupContent {
    private final StringActionListener buttonListener;
    private final JLabel label;
    private final TransparentOkPanel buttons;

    public AcknowledgeDialog(String text) {
        label = new JLabel(text);
        buttons = new TransparentOkPanel();
        buttonListener = new AcknowledgeDialogListener(this);
        buttons.addListener(this.buttonListener);
        layoutComponents();
        setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }

    @Override
    public void destroy() {
        // Teardown runs only when canClose() reports false; when it reports true the method
        // returns without detaching or destroying anything.
        if (canClose()) {
            return;
        }
        buttons.removeListener(buttonListener);
        buttons.destroy();
        super.destroy();
    }

    private void layoutComponents() {
        setLayout(new GridBagLayout());
        GridBagConstraints cst = new GridBagConstraints();
        // One constraints object is reused for both children: gridx 0 stacks them in a single
        // column, and the insets are reset before the buttons are added so only the label gets 5
        // pixels above and 10 below.
        cst.gridx = 0;
        cst.insets.top = 5;
        cst.insets.bottom = 10;
        add(label, cst);
        cst.insets.top = 0;
        cst.insets.bottom = 0;
        add(buttons, cst);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setBackground(Color.WHITE);
    }

    /**
     * Any command other than "Ok" is ignored.
     */
    void handleAction(String value) {
        if (value.equals("Ok")) {
            requestClose();
        }
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // Guards calls made while the superclass constructor is still running, before the fields
        // are assigned; in that case only super.setFont takes effect.
        if (label == null) {
            return;
        }
        label.setFont(font);
        // The buttons get a bold variant, and their width and height are scaled from its point
        // size between the 120–300 and 25–55 ranges.
        font = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
        buttons.setFont(font);
        int size = font.getSize();
        int w = (int)SwingUtils2.linearScale(120.0, 300.0, size);
        int h = (int)SwingUtils2.linearScale(25.0, 55.0, size);
        buttons.setButtonSize(new Dimension(w, h));
    }
}
