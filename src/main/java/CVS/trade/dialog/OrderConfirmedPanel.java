/*
 * Shows the screen that follows a confirmed order: a green check icon, a title, the amount paid
 * and a back button. show stores the order and the paid text. Pressing the button hands that
 * stored order to OrderActions.onContractRemoved. setFont derives the title, amount and button
 * fonts from one base font, and applyTheme only recolours the button.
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
import CVS.util.ImageTools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OrderConfirmedPanel extends TransparentPanel  {

    public static final Color GREEN = new Color(52, 162, 30);

    private final ColorButton closeButton;
    private final JLabel titleLabel;
    private final JLabel paidLabel;
    private final JLabel amountLabel;
    private final JLabel iconLabel;

    /**
     * Set only by show, so it is null until then; a close before any show passes null to the
     * handler.
     */
    private OptionData order;
    private final OrderActions handler;

    public OrderConfirmedPanel(OrderActions handler) {
        this.handler = handler;

        // The check icon is loaded at scale 40 and tinted with GREEN.
        ImageIcon c = ImageTools.colorizeIcon(IconLoader.loadIconScaled("ok", 40.0F), GREEN);
        this.iconLabel = new JLabel(c);

        this.titleLabel = LocalizedText.labelFor("order confirmed");
        this.paidLabel = new JLabel(LocalizedText.text("you paid") + ": ");
        this.amountLabel = new JLabel();

        // "close" is the command string that onAction checks; the user sees the localized "back"
        // text instead.
        this.closeButton = new ColorButton("close");
        closeButton.setText(LocalizedText.text("back"));
        closeButton.addFireListener(this::onAction);

        buildLayout();
    }

    @Override
    public void release() {
        if (this.canClose()) return;
        this.closeButton.dispose();
        super.release();
    }

    private void buildLayout() {
        JPanel cp = LayoutUtils.labelPair(paidLabel, amountLabel);

        this.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // With gridx fixed and gridy relative, each add goes into a new row below the previous
        // one.
        c.gridx = 0;

        // Spare height is split 0.3, 0.2 and 0.5 between icon, title and amount row. The title is
        // anchored south and the amount row north with a 10 px top gap, so the two sit together.
        c.weighty = 0.3;
        this.add(iconLabel, c);

        c.weighty = 0.2;
        c.anchor = GridBagConstraints.SOUTH;
        this.add(titleLabel, c);

        c.weighty = 0.5;
        c.anchor = GridBagConstraints.NORTH;
        c.insets = new Insets(10, 0, 0, 0);
        this.add(cp, c);

        // Weight 0 keeps the button at its preferred height. The 10 px bottom inset keeps it off
        // the panel edge.
        c.weighty = 0;

        c.insets = new Insets(0, 0, 10, 0);
        c.anchor = GridBagConstraints.CENTER;
        this.add(closeButton, c);
    }

    private void onAction(String command) {
        if(command.equals("close")) {
            // Only the "close" command reacts; any other command string is ignored.
            this.handler.onContractRemoved(this.order);
        }
    }

    public void show(OptionData c, String msg) {
        this.order = c;
        this.amountLabel.setText(msg);
    }


    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // Guards against a setFont call from the superclass constructor, before the labels exist.
        if(paidLabel == null) return;

        Font smallFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
        // The title is 5 points larger and the amount 3 points larger and bold, both capped at 36.
        // For example, a 14 pt base gives a 19 pt title and 17 pt amount, and a 34 pt base gives
        // 36 for both.
        Font largeFont = FontFactory.deriveFontBySize(font, Math.min(font.getSize() + 5, 36));
        Font amountFont = FontFactory.deriveFontBySize(smallFont, Math.min(font.getSize() + 3, 36));

        this.titleLabel.setFont(largeFont);
        this.paidLabel.setFont(font);
        this.amountLabel.setFont(amountFont);
        this.closeButton.setFont(smallFont);

        // Preferred and minimum size are set to the same width-based size, so the layout never
        // shrinks the button below it.
        Dimension d = LayoutUtils.wideSize(font);
        this.closeButton.setPreferredSize(d);
        this.closeButton.setMinimumSize(d);


    }

    public void applyTheme(LookSettings settings) {
        closeButton.setBackground(settings.getColor("background light accent color"));
    }
}
