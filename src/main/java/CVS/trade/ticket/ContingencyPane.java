/*
 * Shows a "Contingency" label beside a ContingencyEditor and exposes the editor's state to the
 * trade ticket. setTicket copies the order parameters of the editor's draft into the incoming
 * ticket and binds the editor to it; getTicket commits the editor's edits back before returning
 * that same ticket. The pane's height depends on the font size and on whether a contingency row is
 * present. It is recomputed on font changes and on every onAction callback from the editor.
 */
package CVS.trade.ticket;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.accounts.combo.ContingencyEditor;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.order.OrderFeature;
import CVS.orderentry2.AccountDescription;
import CVS.r.order.MultiLegOrder;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;

public class ContingencyPane extends ComponentPanel {
    /**
     * Field initializers run in textual order, so this context exists before contingencyEditor is
     * created with it on the next field; swapping the two would hand the editor a null context.
     */
    private ContingencyEditorContext editorContext = new ContingencyEditorContext(this);

    MultiLegOrder ticket;
    private AccountDescription account;
    private AutoSizeLabel contingencyLabel;
    private ContingencyEditor contingencyEditor = new ContingencyEditor(editorContext);

    /**
     * Both fields are initialized before this body runs, so buildPane can add the editor straight
     * away.
     */
    public ContingencyPane() {
        buildPane();
        resizeComponents(FontFactory.getInstance().resolveDefaultSize());
    }

    @Override
    public void dispose() {
        // When canClose() returns true, disposal stops here and neither the editor nor the
        // superclass is disposed.
        if (canClose())
            return;

        contingencyEditor.dispose();

        super.dispose();
    }

    private void buildPane() {
        try {

            ComponentPanel panel = new ComponentPanel();
            panel.setLayout(new BorderLayout(0, 0));
            contingencyLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Contingency"));

            panel.add(contingencyLabel, BorderLayout.NORTH);

            contingencyEditor.setOpaque(false);
            setLayout(new BorderLayout(5, 5));
            add(panel, BorderLayout.WEST);
            add(contingencyEditor, BorderLayout.CENTER);

        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Trade Ticket - ContingencyPane - build contingency pane");
        }
    }

    /** Set ticket, then account */
    public void setData(AccountDescription acc, MultiLegOrder ticket) {
        // setTicket binds the editor to the new ticket before setAccount selects the account in
        // that editor.
        setTicket(ticket);
        setAccount(acc);
    }

    public boolean isContingencyValid() {
        return contingencyEditor.hasRows();
    }

    public boolean isContingencyEnabled() {
        return contingencyEditor.isRowAdded();
    }

    /**
     * Clears the contingency editor
     */
    public void clearContingency() {
        contingencyEditor.clear();
    }

    public void setAccount(AccountDescription account) {
        this.account = account;
        contingencyEditor.setSelectedItem(account);
    }

    public AccountDescription getAccount() {
        return account;
    }

    public MultiLegOrder getTicket() {
        // Every call syncs the draft and commits it into the bound ticket, so a read also applies
        // any pending edits.
        contingencyEditor.syncDraft();
        contingencyEditor.commit();
        return ticket;
    }

    public void setTicket(MultiLegOrder ticket) {
        try {

            // copy the order parameters of the editor's draft into the ticket
            MultiLegOrder drftTicket = contingencyEditor.getDraft();
            // The copy runs only when both a draft and a ticket exist; the incoming ticket's own
            // values are overwritten by the draft's.
            if (drftTicket != null && ticket != null) {
                ticket.setValidUntil(drftTicket.getValidUntil());
                ticket.setNotional(drftTicket.getNotional());
                ticket.setPriority(drftTicket.getPriority());
                ticket.setMultiplier(drftTicket.getMultiplier());
                ticket.setSecurityId(drftTicket.getSecurityId());
                ticket.setTargetAllocations(drftTicket.getTargetAllocations());
                ticket.setTargetStrategy(drftTicket.getTargetStrategy());
                ticket.setOrderOrigin(drftTicket.getOrderOrigin());
                ticket.setAllocations(drftTicket.getAllocations());
                ticket.setExecutionStrategy(drftTicket.getExecutionStrategy());
                ticket.setExchange(drftTicket.getExchange());
                ticket.setFillCount(drftTicket.getFillCount());
                ticket.setTickSize(drftTicket.getTickSize());

                ObjectListView accList = drftTicket.getAccountList();
                // A null account list in the draft leaves the ticket's accounts unchanged; a
                // non-null list, even an empty one, replaces them entirely.
                if (accList != null) {
                    ticket.clearAccounts();
                    for (OrderFeature entry : (Iterable<OrderFeature>) accList) {
                        ticket.addAccount(entry);
                    }
                }
            }

            // A null ticket is still stored, but the editor keeps its previous binding; if the
            // copy above throws, the ticket field is not updated.
            this.ticket = ticket;
            if (ticket != null)
                contingencyEditor.bind(null, ticket);

        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "TT - update ticket in contigency pane");
        }
    }

    public void updateFont(Font font) {
        try {
            Font oldFont = contingencyLabel.getFont();
            // Skips all work when neither the size nor the family changes; a style-only change is
            // therefore ignored.
            if (oldFont.getSize() == font.getSize() && FontFactory.isSameFamily(oldFont, font))
                return;

            Font plainFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_PLAIN);
            contingencyLabel.setFont(plainFont);
            contingencyEditor.applyFont(plainFont);
            // Sizes come from the requested font's size, while the label and editor receive the
            // plain-style derivative.
            resizeComponents(font.getSize());

        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Trade Ticket - ContingencyPane - update font size");
        }
    }

    private void resizeComponents(int fontSize) {
        try {

            Font font = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), fontSize);
            FontMetrics metric = FallbackFont.getMetrics(font);
            int height = metric.getHeight();
            // Label width is six "W" widths plus 20 pixels of padding; for example, a "W" 10
            // pixels wide gives 80.
            int width = metric.stringWidth("W") * 6 + 20;
            contingencyLabel.setFixedSize(width, height);
            contingencyEditor.setFont(font);

            // Without a contingency row, the height is line height plus 20, with a minimum of 30
            // for lines under 20 pixels. With a row, it scales with the font size: status 2 at
            // size 12 gives 90 and other statuses give 60. At size 10, integer division gives 75
            // and 50.
            int h = height < 20 ? 30 : height + 20;
            if (isContingencyEnabled()) {
                if (contingencyEditor.getStatus() == 2)
                    h = fontSize * 90 / 12;
                else
                    h = fontSize * 60 / 12;
            }

            setHeight2(h);

        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Trade Ticket - ContingencyPane - update component sizes");
        }
    }

    public void updateLayout(LayoutStyle layoutStyle) {
        if (contingencyEditor != null) {
            // Only TWO_COLUMNS lays the editor out side by side; every other style stacks it;
            // layoutStyle must be non-null because equals is called on it.
            boolean stacked = !layoutStyle.equals(LayoutStyle.TWO_COLUMNS);
            contingencyEditor.setStacked(stacked);
        }
    }

    @Override
    public void onAction() {
        // Resizing first lets the height follow a row that was just added or removed in the
        // editor; the label's current font size is reused.
        resizeComponents(contingencyLabel.getFont().getSize());
        super.onAction();
    }
}
