/*
 * Shows a popup asking whether a multi-leg order may be rearranged: it lists the legs of the
 * original order, then shows the changed order in bold, above Yes, No and Cancel buttons. The
 * constructor builds everything through buildLayout, which calls buildContentPane, then
 * buildMessagePanel, which in turn calls buildLegsPane and buildOrderLabel. Button commands reach
 * onCommand, which sets the answered and accepted flags and requests closing. Callers read
 * isAnswered and isAccepted afterwards, so Cancel can be told apart from No.
 */
package CVS.orderentry5;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.YesNoCancelPane;
import CVS.IconLoader;
import CVS.contract.StrategyType;
import CVS.i18n.Messages;
import CVS.order.text.OrderTextFormatter;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Confirmation for multi leg orders.
 *
 */
public class MultiLegConfirmation extends PopupContent {

    // The buttons
    private YesNoCancelPane buttonPanel;

    // Has the order been accepted
    private boolean accepted;

    // Has the answer been given
    private boolean answered;

    /**
     * Creates a new multi leg order confirmation.
     * @param original Original order we were trying to convert
     * @param changed Changed order
     */
    public MultiLegConfirmation(MultiLegOrder original, MultiLegOrder changed) {
        // Set up the popup window
        setWindowType(2);
        setTitle(Messages.getMessage("TableHeaders", "id_strategy"));
        try {
            // Any failure while building is reported rather than thrown, so the popup object is
            // still returned to the caller.
            buildLayout(original, changed);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "MultiLegOrderConfirmation.MultiLegOrderConfirmation() - ");
        }
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        // The shared action listener is detached from the buttons before the button pane and then
        // the popup itself are disposed.
        buttonPanel.removeListener(getActionListener());
        buttonPanel.dispose();
        super.dispose();
    }

    /**
     * Builds the dialog's layout and content.
     */
    private void buildLayout(MultiLegOrder original, MultiLegOrder changed) {
        // Create the content pane
        buttonPanel = new YesNoCancelPane(0);
        // The buttons use the same listener as the popup, so their names "Yes", "No" and "Cancel"
        // are the commands that onCommand matches.
        buttonPanel.addListener(getActionListener());
        buttonPanel.updateFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        // Set control size
        buttonPanel.setControlSize("Yes", 120, 30);
        buttonPanel.setControlSize("No", 120, 30);
        buttonPanel.setControlSize("Cancel", 120, 30);
        // Build the message
        JPanel messagePanel = buildContentPane(original, changed);
        // Layout
        setLayout(new BorderLayout());
        // The message goes on top and the buttons at the bottom, all inside a 10 pixel empty
        // margin.
        add(messagePanel, BorderLayout.NORTH);
        add(buttonPanel, BorderLayout.SOUTH);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    /**
     * Builds the content pane
     */
    private JPanel buildContentPane(MultiLegOrder original, MultiLegOrder changed) {
        // Create the outer panel
        JPanel panel = buildMessagePanel(original, changed);
        // Wrap in outer pane
        JPanel wrapPanel = new JPanel();
        wrapPanel.setLayout(new BoxLayout(wrapPanel, BoxLayout.Y_AXIS));
        wrapPanel.add(panel);
        // The 20 pixel bottom border keeps a gap between the message and the buttons.
        wrapPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 20, 10));
        return wrapPanel;
    }

    /**
     * Builds inner content of the multi leg order.
     */
    private JPanel buildMessagePanel(MultiLegOrder original, MultiLegOrder changed) {
        // The changed order's strategy category fills the "type" placeholder of the localized
        // message, so a missing strategy throws here and the constructor reports it.
        StrategyType type = changed.getStrategy().getCategory();
        HashMap<String, String> args = new HashMap<>(1);
        args.put("type", type.toString());
        String orderTypeStr = Messages.getMessage("OrderEntry", "id_order_ticket_rearrange_legs_message", args);
        String questionStr = Messages.getMessage("OrderEntry", "id_order_ticket_rearrange_legs_confirmation");

        JLabel icon = new JLabel(IconLoader.loadIcon("Confirmation large"));
        JLabel orderType = new JLabel(orderTypeStr);
        JPanel legsPane = buildLegsPane(original);
        JLabel question = new JLabel(questionStr);
        JLabel changedOrder = buildOrderLabel(changed);
        // getFont is overridden, so these labels always use the default plain font.
        orderType.setFont(getFont());
        question.setFont(getFont());

        // Build the grid pane (this is used for positioning the icon vertically to match the text)
        JPanel gridPane = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // The icon sits in column 0 and spans the four text rows, with a 10 pixel gap to its
        // right.
        c.gridheight = 4;
        c.insets = new Insets(0, 0, 0, 10);
        gridPane.add(icon, c);
        c.gridheight = 1;
        // Vertical gaps are derived from the line height, e.g. height 16 gives 8 below the
        // message, 16 below the legs and 8 below the question and the order.
        int h = getFontMetrics(getFont()).getHeight();
        c.insets = new Insets(0, 0, h / 2, 0);
        // With relative placement the message lands beside the icon at column 1, row 0.
        gridPane.add(orderType, c);
        // Fixing gridx to 1 stacks each later label under the previous one in the text column.
        c.gridx = 1;
        c.gridy = GridBagConstraints.RELATIVE;
        c.insets = new Insets(0, 0, h, 0);
        gridPane.add(legsPane, c);
        c.insets = new Insets(0, 0, h / 2, 0);
        gridPane.add(question, c);
        gridPane.add(changedOrder, c);
        return gridPane;
    }

    /**
     * Builds label for changed order.
     */
    private JLabel buildOrderLabel(MultiLegOrder order) {
        // The pooled builder is given back right after toString, so it must not be used after that
        // point.
        StringBuilder sb = StringBuilderPool.borrow();
        sb.append(OrderTextFormatter.describeSide(order.getInstrument()));
        sb.append(" ");
        sb.append(order.getQuantity());
        sb.append(" ");
        sb.append(order.getStrategy());
        sb.append(" ");
        // "@" is added even when the price is NaN, so the label then ends in "@" with no number;
        // leg labels instead drop both the "@" and the price.
        sb.append("@");
        if (!Double.isNaN(order.getPrice())) {
            sb.append(order.getPrice());
        }
        String s = sb.toString();
        StringBuilderPool.recycle(sb);
        JLabel changedOrder = new JLabel(s);
        changedOrder.setFont(FontFactory.deriveFontByStyle(getFont(), FontStyle.STYLE_BOLD));
        return changedOrder;
    }

    /**
     * Builds a pane containing the order legs.
     */
    private JPanel buildLegsPane(MultiLegOrder original) {
        // The bold font is derived from the plain default font returned by getFont.
        Font font = FontFactory.deriveFontByStyle(getFont(), FontStyle.STYLE_BOLD);
        JPanel legsPane = new JPanel();
        legsPane.setLayout(new BoxLayout(legsPane, BoxLayout.Y_AXIS));
        // An exception stops the loop, and the pane is returned with the legs added so far.
        try {
            // Indices stay within getLegCount, so getLeg never hits its null out-of-range case
            // here.
            for (int i = 0; i < original.getLegCount(); ++i) {
                OrderLeg leg = original.getLeg(i);
                StringBuilder sb = new StringBuilder();
                sb.append(OrderTextFormatter.describeSide(leg.getInstrument()));
                sb.append(" ");
                sb.append(leg.getQuantity());
                sb.append(" ");
                sb.append(leg.getSide());
                sb.append(" ");
                if (!Double.isNaN(leg.getPrice())) {
                    sb.append("@");
                    sb.append(leg.getPrice());
                }
                JLabel label = new JLabel(sb.toString());
                label.setFont(font);
                legsPane.add(label);
                legsPane.add(Box.createHorizontalGlue());
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "MLO - build legs pane");
        }
        return legsPane;
    }

    /**
     * Checks if the user has answered the confirmation.
     */
    public boolean isAnswered() {
        // True after Yes or No, and false after Cancel.
        return answered;
    }

    /**
     * Checks if the user has accepted the order.
     */
    public boolean isAccepted() {
        // Only Yes sets this flag, so it is false after No, after Cancel and before any answer.
        return accepted;
    }

    @Override
    protected void onCommand(String command) {
        switch (command) {
            case "Yes":
                accepted = true;
                answered = true;
                requestClose();
                break;
            case "No":
                answered = true;
                requestClose();
                break;
            // Cancel closes the popup without setting either flag.
            case "Cancel":
                requestClose();
                break;
            default:
                // Unrecognised commands fall through to the base popup's handling.
                super.onCommand(command);
                break;
        }
    }

    /**
     * Returns the preferred font.
     */
    @Override
    public Font getFont() {
        return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    }
}
