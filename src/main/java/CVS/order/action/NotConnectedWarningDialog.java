/*
 * Builds a confirmation dialog for placing orders while the server connection is down. Two
 * localized warning texts sit above a centred checkbox, with vertical glue between them, inside a
 * panel with a 10-pixel empty border in the dialog's centre. The checkbox is the component taken
 * from the order entry setting named hideNotConnectedToServerWarning, not one created here.
 */
package CVS.order.action;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.orderentry.OrderEntrySettings;
import CVS.i18n.Messages;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class NotConnectedWarningDialog extends ConfirmationDialog {
    /**
     * Warning dialog shown when the server connection is down, with a
     * checkbox to stop displaying the warning.
     */
    public NotConnectedWarningDialog() {
        // The title is empty; the confirm button uses the localized Continue placing text and the
        // cancel button the literal Cancel.
        super("", Messages.getMessage("OrderEntry", "Continue placing"), "Cancel");

        ComponentPanel compPanel = new ComponentPanel();
        compPanel.setLayout(new BoxLayout(compPanel, BoxLayout.Y_AXIS));
        compPanel.add(Box.createVerticalGlue());

        StyledTextPanel textPanel = new StyledTextPanel();
        // Each message starts its own block of the same kind, so the two texts appear as separate
        // blocks.
        textPanel.startBlock((byte) 3);
        String text = Messages.getMessage("OrderEntry", "not_connected_to_server_warning");
        textPanel.appendText(text);
        textPanel.startBlock((byte) 3);
        text = Messages.getMessage("OrderEntry", "not_connected_to_server_warning_proceed");
        textPanel.appendText(text);
        compPanel.add(new InfoPanel2(textPanel));
        compPanel.add(Box.createVerticalGlue());

        String propName = "hideNotConnectedToServerWarning";
        // The setting's component is cast to CVSCheckBox, so that property must produce one; its
        // text is then replaced with the localized don't-display label.
        CVSCheckBox checkbox = (CVSCheckBox) OrderEntrySettings.getInstance().getSettings().getProperty(propName).getOrCreateComponent();
        checkbox.setText(Messages.getMessage("OrderEntry", "dont_display_warning"));
        ComponentPanel checkboxPanel = new ComponentPanel();
        checkboxPanel.setLayout(new BoxLayout(checkboxPanel, BoxLayout.X_AXIS));
        // Glue on both sides centres the checkbox horizontally.
        checkboxPanel.add(Box.createHorizontalGlue());
        checkboxPanel.add(checkbox);
        checkboxPanel.add(Box.createHorizontalGlue());
        compPanel.add(checkboxPanel);
        compPanel.add(Box.createVerticalGlue());
        compPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(compPanel, BorderLayout.CENTER);
    }
}
