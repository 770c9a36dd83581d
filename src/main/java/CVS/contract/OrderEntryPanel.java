/*
 * Shows a popup with a message, optional Buy and Sell buttons and an OK button. The constructor
 * splits the text on newlines, wraps each segment to the usable screen width and lays the lines
 * out as labels. The buttons report through the shared action listener to onCommand, where Buy and
 * Sell place an order for the quote model's underlying contract and OK hides the popup. dispose()
 * removes the listeners that buildLayout attached.
 */
package CVS.contract;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ComponentsV2.panes.OkPane;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.mapping.SoundEvent;
import CVS.mapping.SoundsManager;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderRequest;
import CVS.order.Side;
import CVS.order.StopTrigger;
import CVS.quotes.QuoteModel;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.order.action.OrderActionFactory;
import CVS.action.Action2;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

/**
 * Popup panel to enter orders
 * This popup is displayed when dealing on monetary value columns
 */
public class OrderEntryPanel extends PopupContent {
    /**
     * Used for labels and buttons and for measuring text while wrapping, so it is set before any
     * line is wrapped.
     */
    protected Font font;
    protected ControlPane inputPanel;
    /**
     * Played in beforeShow when not null.
     */
    private SoundEvent registration = null;

    /**
     * quotes is assigned after the private constructor has built the layout; it is only read
     * later, when an order is placed.
     */
    public OrderEntryPanel(String details, QuoteModel quotes, boolean actionEnabled) {
        this(details, actionEnabled);
        this.quotes = quotes;
    }

    private OrderEntryPanel(String details, boolean actionEnabled) {
        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        setWindowType(WindowConstants.DISPOSE_ON_CLOSE);

        inputPanel = new OkPane(BoxLayout.X_AXIS);
        inputPanel.addListener(getActionListener());

        ObjectList lines = new ObjectList(1);
        // Failures, such as null details, are swallowed and only the lines gathered so far are
        // shown.
        try {
            int pos = 0;
            // Each segment before a newline is wrapped, while the text after the last newline, or
            // the whole text when there is none, is added as one line unwrapped; "a\nb" wraps "a"
            // and adds "b".
            while ((pos = details.indexOf("\n")) >= 0) {
                String wrapped = details.substring(0, pos);
                wrapLines(wrapped, lines);
                details = details.substring(pos + 1);
            }
            lines.add(details);
        }
        catch (Throwable caught) {
            int x = 5;
            x++;
        }

        // Lines are left-aligned because centered is false.
        buildLayout(lines, false, actionEnabled);

        lines.release();
    }

    @Override
    public void dispose() {
        // All three buttons exist here because the constructor always runs buildLayout, which
        // creates Buy and Sell even when they are not shown.
        inputPanel.removeListener(getActionListener());
        inputPanel.disposeControls();

        buyButton.removeFireListener(getActionListener());
        sellButton.removeFireListener(getActionListener());
        okButton.removeFireListener(getActionListener());

        super.dispose();
    }

    protected void buildLayout(ObjectList lines, boolean centered, boolean actionEnabled) {
        // put the labels into the panel

        ComponentPanel linesPanel = new ComponentPanel();
        linesPanel.setLayout(new BoxLayout(linesPanel, BoxLayout.Y_AXIS));

        // Glue before and after every line spreads the labels evenly over the panel height.
        linesPanel.add(Box.createVerticalGlue());

        for (int index = 0; index < lines.size(); index++) {
            ComponentPanel linePanel = new ComponentPanel();
            JLabel label = new JLabel((String) lines.get(index));
            label.setFont(font);
            linePanel.setLayout(new BoxLayout(linePanel, BoxLayout.X_AXIS));

            // Without centering only the trailing glue is added, so the label sits at the left.
            if (centered) linePanel.add(Box.createHorizontalGlue());
            linePanel.add(label);
            linePanel.add(Box.createHorizontalGlue());
            linesPanel.add(linePanel);
            linesPanel.add(Box.createVerticalGlue());
        }

        linesPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // define the buy & sell buttons

        ComponentPanel buttonPanel = new ComponentPanel();
        buttonPanel.setLayout(new GridLayout(1, 2, 5, 5));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        // The name passed to ComponentButton is the command onCommand matches.
        buyButton = new ComponentButton("BUY_BUTTON");
        buyButton.setFont(font);
        buyButton.setFixedSize(60, 20);
        buyButton.setForeground(Color.BLUE);
        buyButton.setText(Messages.getMessage("OrderEntry", "Buy"));
        buyButton.addFireListener(getActionListener());
        buttonPanel.add(buyButton);

        sellButton = new ComponentButton("SELL_BUTTON");
        sellButton.setFont(font);
        sellButton.setFixedSize(60, 20);
        sellButton.setForeground(Color.RED);
        sellButton.setText(Messages.getMessage("OrderEntry", "Sell"));
        sellButton.addFireListener(getActionListener());
        buttonPanel.add(sellButton);

        // define the ok button

        ComponentPanel okPanel = new ComponentPanel();
        okPanel.setLayout(new BoxLayout(okPanel, BoxLayout.X_AXIS));
        okPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        okPanel.add(Box.createHorizontalGlue());

        okButton = new ComponentButton("OK_BUTTON");
        okButton.setFont(font);
        okButton.setFixedSize(80, 25);
        okButton.setText(Messages.getMessage("General", "OK"));
        okButton.addFireListener(getActionListener());
        okButton.setUI(StyledButtonUI.createConfirmation());
        okPanel.add(okButton);

        okPanel.add(Box.createHorizontalGlue());

        // assemble the components

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(linesPanel);
        // Buy and Sell are only shown when actions are enabled.
        if (actionEnabled) add(buttonPanel);
        add(okPanel);
    }

    /**
     * The limit is the usable screen width of this component's graphics configuration minus 50
     * pixels. Each pass takes the longest fitting prefix cut at a space, and the rest keeps its
     * leading space: "aaa bbb ccc" with room for only "aaa bbb" gives "aaa bbb" and then " ccc".
     */
    private void wrapLines(String line, ObjectList lines) {
        // break the line into parts and add the parts to the list
        int screenWidth = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration()).width - 50;
        FontMetrics metrics = FallbackFont.getMetrics(font);

        while (line.length() > 0) {
            String part = breakLine(line, metrics, screenWidth);
            // An empty part means no prefix cut at a space fits, for example when the remaining
            // text's only space is its first character; the rest is then added whole and the loop
            // stops.
            if (part == null || part.length() == 0) {
                lines.add(line);
                break;
            } else {
                lines.add(part);
                line = line.substring(part.length());
            }
        }
    }

    /**
     * Cuts the text from the last space onward until it fits. A too-wide piece with no space is
     * returned whole, so a line can exceed the width; each pass shortens the candidate, so the
     * loop always ends.
     */
    private String breakLine(String candidate, FontMetrics metrics, int screenWidth) {
        // find the largest part of the string that will fit into the screenWidth

        while (metrics.stringWidth(candidate) > screenWidth) {
            int pos = candidate.lastIndexOf(' ');
            if (pos < 0) return candidate;
            candidate = candidate.substring(0, pos);
        }

        return candidate;
    }

    @Override
    protected void onCommand(String name) {
        // Names are the button names set in buildLayout; any other command goes to the superclass.
        if (name.equals("BUY_BUTTON"))
            placeOrder(Side.BUY);
        else if (name.equals("SELL_BUTTON"))
            placeOrder(Side.SELL);
        else if (name.equals("OK_BUTTON")) {
            hidePopup();
        } else
            super.onCommand(name);
    }


    /**
     * Play the registered announcement & give the focus to
     * the Ok button
     */
    @Override
    protected void beforeShow() {
        okButton.requestFocusInWindow();

        if (registration != null) {
            SoundsManager.getInstance().playEventAt(registration, this);
        }
        super.beforeShow();
    }

    /**
     * Given the data from the quotes display, build an order & send it.
     */
    private void placeOrder(Side orderType) {
        // Without a quote model the buttons do nothing.
        QuoteModel quotes = this.quotes;
        if (quotes == null) return;

        // Uses the first of the quote fields "ls", "st" and "ps" that is not NaN; if all three are
        // NaN, NaN is passed to buildOrder.
        double price = quotes.getValueFor("ls");
        if (Double.isNaN(price)) price = quotes.getValueFor("st");
        if (Double.isNaN(price)) price = quotes.getValueFor("ps");
        Contract contract = quotes.getUnderlying();

        OrderEntryAPI api = OrderEntryAPI.getInstance();
        // The account is resolved from a request built on the same quotes with the ON_LAST trigger
        // the order itself uses.
        AccountDescription account = OrderEntrySettings.getInstance().resolveDefaultAccount(new OrderRequest(quotes, StopTrigger.ON_LAST));

        MultiLegOrder basicOrder = OrderEntryFactory.buildOrder(account, StopTrigger.ON_LAST, orderType, contract, price);

        // With no account the event carries a null view.
        MessageView view = (account != null ? account.getDescriptor() : null);
        // When buildOrder returns null, nothing is sent.
        if (basicOrder != null) {
            Action2 action = OrderActionFactory.createAction(account, basicOrder, new OrderEvent(view, "Monetary Value Window", "user action", "Monetary Value Window"));
            api.getSession().execute(action, null);
        }
    }

    private ComponentButton okButton;
    private ComponentButton sellButton;
    private ComponentButton buyButton;
    /**
     * Null until the public constructor assigns it; read only by placeOrder.
     */
    private QuoteModel quotes = null;
}
