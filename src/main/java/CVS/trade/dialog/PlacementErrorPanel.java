/*
 * Shows a warning icon, a localized placement error message and a back button for an order that
 * could not be placed. The order and the OrderActions handler are fixed at construction. Pressing
 * the button passes the order back to onContractUpdated. setFont and applyTheme style only the
 * message and the button.
 */
package CVS.trade.dialog;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.IconLoader;
import CVS.eventbased.strikes.OptionData;
import CVS.look.settings.LookSettings;
import CVS.options.view.ColorButton;
import CVS.ui.format.LayoutUtils;
import CVS.ui.format.LocalizedText;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;

public class PlacementErrorPanel extends TransparentPanel {

    private final JLabel errorLabel;
    private final JLabel warningIcon;

    private final ColorButton cancelButton;

    private final OptionData order;
    private final OrderActions handler;

    public PlacementErrorPanel(OptionData order, OrderActions handler) {
        this.order = order;
        this.handler = handler;

        this.warningIcon = new JLabel(IconLoader.loadIconScaled("Message Warning", 40.0F));
        this.errorLabel = LocalizedText.labelFor("placement error");

        // "cancel" is the command string that onAction checks; the user sees the localized "back"
        // text instead.
        this.cancelButton = new ColorButton("cancel");
        cancelButton.setText(LocalizedText.text("back"));
        cancelButton.addFireListener(this::onAction);

        buildLayout();
    }

    @Override
    public void release() {
        if (this.canClose()) return;
        this.cancelButton.dispose();
        super.release();
    }

    private void buildLayout() {
        this.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // Rows stack vertically, and spare height is split 0.4 above for the icon and 0.6 for the
        // message, which is anchored to the top of its cell.
        c.gridx = 0;

        c.weighty = 0.4;
        this.add(warningIcon, c);

        c.weighty = 0.6;
        c.anchor = GridBagConstraints.NORTH;
        this.add(errorLabel, c);

        // The NORTH anchor carries over to the button. With weight 0 it gets no extra height, so
        // it sits right under the message.
        c.weighty = 0;
        this.add(cancelButton, c);
    }

    private void onAction(String command) {
        if(command.equals("cancel")) {
            this.handler.onContractUpdated(this.order);
        }
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // Guards against a setFont call from the superclass constructor, before the labels exist.
        if(errorLabel == null) return;

        Font smallFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);


        // Only the preferred size is set here, so the layout may still shrink the button below
        // this width.
        Dimension d = LayoutUtils.wideSize(font);
        this.cancelButton.setPreferredSize(d);
        this.errorLabel.setFont(smallFont);
        this.cancelButton.setFont(smallFont);

    }


    public void applyTheme(LookSettings settings) {
        cancelButton.setBackground(settings.getColor("background light accent color"));
        Color fg = settings.getColor("foreground");
        errorLabel.setForeground(fg);
    }
}
