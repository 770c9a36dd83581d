/*
 * Builds a popup that asks whether to reconnect and place a triggered conditional order. It shows
 * the order summary, its account, the trigger time and Yes, Edit and No buttons. All three buttons
 * share one ConfirmationButtonListener, which hides the popup and writes the approved flag that
 * callers read through isApproved. Edit opens an order definition popup and, if that is approved,
 * rebuilds the whole content so it shows the changed order. dispose detaches the shared listener
 * from each button before the base class disposes the popup.
 */
package CVS.conditionalorders;

import CVS.CVSApplication;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.IconLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

class ConditionalOrderConfirmDialog extends PopupContent {

    /**
     * Package-private so ConfirmationButtonListener can read the order's ID and account for its
     * log lines; editOrder also passes it to the edit popup.
     */
    ConditionalOrder order;
    /**
     * Kept as a field so buildLayout can format it again when editOrder rebuilds the content.
     */
    private long triggerTimestamp;
    private Font font;
    private ComponentButton yesButton;
    private ComponentButton noButton;
    private ComponentButton editButton;
    /**
     * Written directly by ConfirmationButtonListener: Yes sets it to true, while No and Edit set
     * it to false.
     */
    boolean approved;
    /**
     * Stored so dispose can remove the same instance that buildLayout registered on the three
     * buttons.
     */
    private ConfirmationButtonListener buttonListener;

    public ConditionalOrderConfirmDialog(ConditionalOrder order, long timestamp) {
        this.order = order;
        triggerTimestamp = timestamp;
        // The font must be set before buildLayout runs, because every label built there uses it.
        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        buildLayout();

        setResizable(true);
    }

    @Override
    public void dispose() {
        if (canClose()) return;

        // release the button listeners
        yesButton.removeFireListener(buttonListener);
        noButton.removeFireListener(buttonListener);
        editButton.removeFireListener(buttonListener);

        super.dispose();
    }

    /**
     * Creates every component anew on each call, including the three buttons and their shared
     * listener, which editOrder relies on after removeAll. The icon sits left of a column holding
     * the summary and account row, the trigger time row, a 20 pixel gap and the question; the
     * buttons go along the bottom.
     */
    private void buildLayout() {
        ConditionalOrderSummary infoPanel;
        ComponentPanel infoPanel2;
        ComponentPanel rootPanel;
        ComponentPanel mainPanel;
        ComponentPanel detailsPanel;
        ComponentPanel messagePanel;
        ComponentPanel buttonPanel;
        ComponentPanel informationPanel;
        AutoSizeLabel label1;
        AutoSizeLabel label2;
        JLabel iconLabel;
        Dimension buttonSize;

        infoPanel2 = new ComponentPanel();
        infoPanel2.setLayout(new BoxLayout(infoPanel2, BoxLayout.X_AXIS));

        infoPanel = new ConditionalOrderSummary(order);
        detailsPanel = new ComponentPanel();
        detailsPanel.setLayout(new BoxLayout(detailsPanel, BoxLayout.Y_AXIS));
        // The account is shown as description, then " - ", then account. label1 is reused for the
        // question label once this one is added.
        label1 = new AutoSizeLabel("Account: " +
                              order.getMessageView().getDescription() + " - " +
                              order.getMessageView().getAccount());
        label1.setFont(font);
        detailsPanel.add(label1);
        // Vertical glue pushes the account label to the top of its column, next to the summary.
        detailsPanel.add(Box.createVerticalGlue());

        infoPanel2.add(infoPanel);
        infoPanel2.add(Box.createHorizontalStrut(15));
        infoPanel2.add(detailsPanel);
        // Glue takes any extra width, so the summary and the account stay at the left edge.
        infoPanel2.add(Box.createHorizontalGlue());
        infoPanel2.add(Box.createHorizontalStrut(5));

        messagePanel = new ComponentPanel();
        messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.X_AXIS));
        label1 = new AutoSizeLabel("You are disconnected from " +
                              order.getMessageView().getAccount() +
                              ", would you like to reconnect and place the order?");
        label1.setFont(font);

        messagePanel.add(Box.createHorizontalStrut(5));
        messagePanel.add(label1);
        messagePanel.add(Box.createHorizontalGlue());
        messagePanel.add(Box.createHorizontalStrut(5));

        buttonPanel = new ComponentPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

        // The same 125 by 25 size is set as preferred, minimum and maximum, so BoxLayout neither
        // stretches nor shrinks the buttons.
        buttonSize = new Dimension(125, 25);
        buttonListener = new ConfirmationButtonListener(this);
        // This text matches a string ConfirmationButtonListener compares commands against, so the
        // two must be changed together; the visible text then becomes just Yes.
        yesButton = new ComponentButton("Press Yes to continue connecting and place the order");
        yesButton.setText("Yes");
        yesButton.setToolTipText("Press Yes to continue connecting and place the order");
        yesButton.setPreferredSize(buttonSize);
        yesButton.setMaximumSize(buttonSize);
        yesButton.setMinimumSize(buttonSize);
        yesButton.addFireListener(buttonListener);

        noButton = new ComponentButton("Press No to disable conditional order");
        noButton.setText("No");
        noButton.setToolTipText("Press No to disable conditional order");
        noButton.setPreferredSize(buttonSize);
        noButton.setMaximumSize(buttonSize);
        noButton.setMinimumSize(buttonSize);
        noButton.addFireListener(buttonListener);

        editButton = new ComponentButton("Press edit to change this conditional order");
        editButton.setText("Edit");
        editButton.setToolTipText("Press edit to change this conditional order");
        editButton.setPreferredSize(buttonSize);
        editButton.setMaximumSize(buttonSize);
        editButton.setMinimumSize(buttonSize);
        editButton.addFireListener(buttonListener);

        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(yesButton);
        // Glue on both sides of Edit keeps Yes at the left, Edit in the middle and No at the
        // right; the panel border adds the outer margins.
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(editButton);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(noButton);

        // order.formatTimestamp turns the raw trigger time passed to the constructor into display
        // text.
        label2 = new AutoSizeLabel("Order triggered timestamp: " +
                              order.formatTimestamp(triggerTimestamp));
        label2.setFont(font);

        informationPanel = new ComponentPanel();
        informationPanel.setLayout(new BoxLayout(informationPanel, BoxLayout.X_AXIS));
        informationPanel.add(Box.createHorizontalStrut(5));
        informationPanel.add(label2);
        informationPanel.add(Box.createHorizontalGlue());
        informationPanel.add(Box.createHorizontalStrut(5));

        mainPanel = new ComponentPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.add(infoPanel2);
        mainPanel.add(informationPanel);
        mainPanel.add(Box.createVerticalStrut(20));
        mainPanel.add(messagePanel);

        rootPanel = new ComponentPanel();
        rootPanel.setLayout(new BoxLayout(rootPanel, BoxLayout.X_AXIS));
        iconLabel = new JLabel("");
        iconLabel.setIcon(IconLoader.getIcon("Confirmation large"));
        rootPanel.add(iconLabel);
        rootPanel.add(Box.createHorizontalStrut(10));
        rootPanel.add(mainPanel);
        // Empty borders give margins of 10 pixels at the top and sides and 20 at the bottom of the
        // content, and 10 around the button row except at its top.
        rootPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 20, 10));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

        // Setting the layout again on a rebuild is harmless, because removeAll has already emptied
        // the popup.
        this.setLayout(new BorderLayout());
        add(rootPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Stays false unless Yes was pressed. Callers read it once the popup has been hidden.
     */
    public boolean isApproved() {
        return approved;
    }

    /**
     * isApproved is read as soon as showPopupTitled returns. If the edit is approved, removeAll
     * and buildLayout rebuild the content from the edited order. revalidate recomputes the layout
     * for the swapped components, and repaint redraws them.
     */
    final void editOrder() {
        OrderDefinitionPanel odp = new OrderDefinitionPanel(order);
        odp.showPopupTitled(CVSApplication.getInstance().
                            getActiveWindow2(),
                            "Edit Order Definition", true);
        if (odp.isApproved()) {
            removeAll();
            buildLayout();
            revalidate();
            repaint();
        }
    }
}
