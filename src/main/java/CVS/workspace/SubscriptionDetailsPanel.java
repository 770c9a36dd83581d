/*
 * Builds a popup that cannot be resized, explaining upgrades, downgrades and fees from localized
 * messages, with an Ok button that closes it. The constructor sets the title and creates the
 * OkButtonListener before calling buildLayout, so the Ok pane can register that listener. The
 * layout stacks an etched text panel above the button pane.
 */
package CVS.workspace;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.panes.OkPane;
import CVS.i18n.Messages;

import java.awt.Color;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.border.EtchedBorder;

/**
 * Popup which displays Subscriptions > Subscription Details information.
 */
public class SubscriptionDetailsPanel extends PopupContent {
    private OkButtonListener okListener;

    /**
     * Create a new feature popup.
     */
    public SubscriptionDetailsPanel() {
        setTitle(Messages.getMessage("General", "Subscription Details"));
        // Must come before buildLayout, which hands this field to the Ok pane; if the order were
        // swapped, the pane would receive null.
        okListener = new OkButtonListener(this);
        buildLayout();
        setResizable(false);
    }

    @Override
    public void release() {
        super.release();
    }

    //build layout method
    private void buildLayout() {
        ComponentPanel mainPanel = new ComponentPanel();
        mainPanel.setBorder(new EtchedBorder());


        StyledTextPanel infoPanel = new StyledTextPanel();
        // Values for the semicolumn and lineSeparator placeholders, used by every message fetched
        // below.
        HashMap<String, String> replacements = new HashMap<String, String>(2);
        replacements.put("semicolumn", ":");
        replacements.put("lineSeparator", "\n");

        infoPanel.startBlock();
        // The true flag emphasizes each section heading, as appendHighlighted does for feature
        // names.
        infoPanel.appendText(Messages.getMessage("General", "id_upgrades", replacements), true);
        infoPanel.appendText(Messages.getMessage("General", "id_upgrades_description", replacements));

        infoPanel.startBlock();
        infoPanel.startBlock();
        infoPanel.appendText(Messages.getMessage("General", "id_downgrades", replacements), true);
        infoPanel.appendText(Messages.getMessage("General", "id_downgrades_description", replacements));

        infoPanel.startBlock();
        Color infoColor = Color.RED.darker();
        infoPanel.startBlock();
        infoPanel.appendText(Messages.getMessage("General", "id_subscription_fees_details", replacements), infoColor);

        InfoPanel2 infoIcon = new InfoPanel2(infoPanel);
        mainPanel.add(infoIcon);

        OkPane ok = new OkPane(0);
        ok.addListener(okListener);

        // Stacks, top to bottom: the bordered text, a 5-pixel gap, the Ok pane and a trailing
        // 5-pixel gap.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(mainPanel);
        add(Box.createVerticalStrut(5));
        add(ok);
        add(Box.createVerticalStrut(5));
    }

}
