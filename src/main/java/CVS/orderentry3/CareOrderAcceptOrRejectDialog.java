/*
 * Shows a popup for deciding on a care order: read-only rows for the order, its account, who
 * entered it and its instructions, then a free-text reject reason field and a button pane chosen
 * by the mode. The constructor fixes the mode, builds the button pane and reason field, and then
 * lays everything out. The pane's commands come back through the popup action listener into
 * onCommand. Accept and reject each build an order action with an OrderEvent and run it on the
 * OrderEntryAPI session, while postpone only reports an event. All three then ask the popup to
 * close.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.panes.OkPane;
import CVS.ComponentsV2.panes.YesNoCancelPane;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEvent;
import CVS.order.action.OrderActionFactory;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderLinkType;
import app.order.text.OrderStatusHelper;
import CVS.i18n.Messages;
import CVS.util.EventReporter;
import CVS.action.Action2;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class CareOrderAcceptOrRejectDialog extends PopupContent {
    /**
     * Decides the title, which buttons exist and which command counts as reject in onCommand; the
     * constructor replaces a null mode with ACCEPT_OR_REJECT.
     */
    private AcceptRejectMode mode;
    private CVSOrder order;
    private ControlPane buttons;
    /**
     * Shown in both modes; its text, possibly empty, is passed unchanged as the reject reason.
     */
    private JTextField rejectReason;
    private Font font;

    /**
     * Defaults to the three-button accept, reject or postpone form.
     */
    public CareOrderAcceptOrRejectDialog(CVSOrder zorder) {
        this(zorder, AcceptRejectMode.ACCEPT_OR_REJECT);
    }

    /**
     * zorder must be non-null and have an account reference, because buildContent reads its
     * account id and name during construction.
     */
    public CareOrderAcceptOrRejectDialog(CVSOrder zorder, AcceptRejectMode mode) {
        super();
        this.order = zorder;
        this.mode = mode;
        if (this.mode == null) {
            this.mode = AcceptRejectMode.ACCEPT_OR_REJECT;
        }
        this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        this.setFont(this.font);
        if (this.mode == AcceptRejectMode.ACCEPT_OR_REJECT) {
            this.setTitle(Messages.getMessage("OrderEntry",
                "Accept Or Reject Care order"));
            // Accept, Reject and Postpone are only labels; onCommand treats the commands Yes, No
            // and Cancel as accept, reject and postpone.
            this.buttons = new YesNoCancelPane(
                0,
                "Accept", "Reject", "Postpone");
        }
        else if (this.mode == AcceptRejectMode.REJECT) {
            this.setTitle(Messages.getMessage("OrderEntry",
                "Reject Care order"));
            // This mode has a single button whose command is Ok, which onCommand treats as reject;
            // the styling call below addresses the button by that Ok key.
            this.buttons = new OkPane(0, "Reject");
            this.buttons.setControlUI("Ok",
                                      StyledButtonUI.createRegular());
        }
        // Routes every button command to onCommand through the popup's action listener; dispose
        // removes this same listener.
        this.buttons.addListener(this.getActionListener());
        // The 30 columns set the preferred width, and the titled border below names the field.
        this.rejectReason = new JTextField(30);
        this.rejectReason.setAutoscrolls(true);
        this.rejectReason.setFont(this.font);
        TitledBorder rborder = BorderFactory.createTitledBorder(
            Messages.getMessage("OrderEntry", "Care Order Reject Reason"));
        rborder.setTitleFont(this.font);
        this.rejectReason.setBorder(rborder);
        // Must run last, after the buttons and reason field exist, because it adds both to the
        // layout.
        this.buildContent();
    }

    @Override
    public void dispose() {
        if (this.canClose()) {
            return;
        }
        this.buttons.removeListener(this.getActionListener());
        this.buttons.dispose();
        this.order = null;
        this.mode = null;
        super.dispose();
    }

    private void buildContent() {
        // Builds a vertical stack of the details panel, the reason field and then the buttons,
        // with fixed struts between them.
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // order information panel.
        TransparentPanel o_row = new TransparentPanel();
        o_row.setLayout(new BoxLayout(o_row, BoxLayout.X_AXIS));
        AutoSizeLabel ocaption = new AutoSizeLabel(
            Messages.getMessage("OrderEntry", "Care Order") + ": ");
        ocaption.setFont(this.font);
        AutoSizeLabel ovalue = new AutoSizeLabel(
            OrderStatusHelper.describeOrderPrefixed(this.order, true));
        ovalue.setFont(this.font);
        o_row.add(ocaption);
        o_row.add(Box.createHorizontalStrut(3));
        o_row.add(ovalue);
        // Glue after the value keeps the caption and value packed to the left of the row.
        o_row.add(Box.createHorizontalGlue());
        // account information panel.
        AccountDescription acc = this.order.getAccountRef();
        TransparentPanel a_row = new TransparentPanel();
        a_row.setLayout(new BoxLayout(a_row, BoxLayout.X_AXIS));
        AutoSizeLabel a_caption = new AutoSizeLabel(
            Messages.getMessage("OrderEntry", "Account #"));
        a_caption.setFont(this.font);
        AutoSizeLabel avalue = new AutoSizeLabel(acc.getId());
        avalue.setFont(this.font);
        AutoSizeLabel n_caption = new AutoSizeLabel(
            Messages.getMessage("OrderEntry", "Account Name") + ": ");
        n_caption.setFont(this.font);
        AutoSizeLabel n_value = new AutoSizeLabel(acc.getName());
        n_value.setFont(this.font);
        a_row.add(a_caption);
        a_row.add(Box.createHorizontalStrut(3));
        a_row.add(avalue);
        a_row.add(Box.createHorizontalStrut(10));
        a_row.add(n_caption);
        a_row.add(Box.createHorizontalStrut(3));
        a_row.add(n_value);
        a_row.add(Box.createHorizontalGlue());
        // entered by
        TransparentPanel e_row = new TransparentPanel();
        e_row.setLayout(new BoxLayout(e_row, BoxLayout.X_AXIS));
        AutoSizeLabel e_caption = new AutoSizeLabel(
            Messages.getMessage("OrderEntry", "Entered By") + ": ");
        e_caption.setFont(this.font);
        AutoSizeLabel e_value = new AutoSizeLabel(
            this.order.getTag(OrderLinkType.ENTERED_BY));
        e_value.setFont(this.font);
        e_row.add(e_caption);
        e_row.add(Box.createHorizontalStrut(3));
        e_row.add(e_value);
        e_row.add(Box.createHorizontalGlue());
        // instructions
        TransparentPanel i_row = new TransparentPanel();
        i_row.setLayout(new BoxLayout(i_row, BoxLayout.X_AXIS));
        AutoSizeLabel i_caption = new AutoSizeLabel(
            Messages.getMessage("OrderEntry", "Instructions") + ": ");
        i_caption.setFont(this.font);
        // The order type is shown as the instructions; a null type is shown as a dash so the label
        // is never built from null.
        String text = this.order.getOrderType();
        if (text == null) {
            text = "-";
        }
        AutoSizeLabel i_value = new AutoSizeLabel(text);
        i_value.setFont(this.font);
        i_row.add(i_caption);
        i_row.add(Box.createHorizontalStrut(3));
        i_row.add(i_value);
        i_row.add(Box.createHorizontalGlue());
        ComponentPanel uPanel = new ComponentPanel();
        uPanel.setLayout(new BoxLayout(uPanel, BoxLayout.Y_AXIS));
        uPanel.add(o_row);
        uPanel.add(Box.createVerticalStrut(10));
        uPanel.add(a_row);
        uPanel.add(Box.createVerticalStrut(10));
        uPanel.add(e_row);
        uPanel.add(Box.createVerticalStrut(10));
        uPanel.add(i_row);
        uPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        this.add(uPanel);
        this.add(Box.createVerticalStrut(10));
        this.add(this.rejectReason);
        this.add(Box.createVerticalStrut(15));
        this.add(this.buttons);
        this.add(Box.createVerticalStrut(30));
    }

    /**
     * Yes means accept in either mode. Reject is matched by mode: No in the three-button form and
     * Ok in the reject-only form. An Ok in accept-or-reject mode therefore falls through to the
     * superclass.
     */
    @Override
    protected void onCommand(String action) {
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        if (action.equals("Yes")) {
            OrderEvent evt = new OrderEvent(
                this.order.getAccount(), this,
                "CareOrderAcceptOrRejectDialog -> Accept button",
                "user action", null);
            Action2 orderAction = OrderActionFactory.createAction4(this.order, evt);
            api.getSession().execute(orderAction, null);
            this.requestClose();
        }
        else if ((this.mode == AcceptRejectMode.ACCEPT_OR_REJECT && action.equals("No"))
            || (this.mode == AcceptRejectMode.REJECT && action.equals("Ok"))) {
            // Read at click time, so the reason is whatever is typed when reject is pressed; an
            // empty field gives an empty reason.
            String text = this.rejectReason.getText();
            OrderEvent evt = new OrderEvent(
                this.order.getAccount(), this,
                this.mode + " CareOrderAcceptOrRejectDialog -> Reject button",
                "user action", null);
            Action2 orderAction = OrderActionFactory.createAction(this.order, text, evt);
            api.getSession().execute(orderAction, null);
            this.requestClose();
        }
        else if (action.equals("Cancel")) {
            OrderEvent evt = new OrderEvent(
                this.order.getAccount(), this,
                "CareOrderAcceptOrRejectDialog -> Postpone button",
                "user action", null);
            // Postpone sends nothing to the session; it only reports the order and event text,
            // then closes.
            EventReporter.report("Postpone Care Order",
                                 this.getClass(), this.order + " " + evt);
            this.requestClose();
        }
        else {
            // Commands not matched above go to the popup's default handling.
            super.onCommand(action);
        }
    }
}
