/*
 * Exposes the rows of a TreeLayout as table rows and a list of TableColumn2 entries as columns.
 * When the TreeLayout's auto layout is on, model column 0 is a grouping column showing each node's
 * toString, and the listed columns shift right by one. Editing a special-instructions cell passes
 * isCellEditable's account feature check, then a confirmation dialog built by
 * buildInstructionMessage, then normalization and truncation. Finally an update action is
 * submitted to the order entry session. The table reference is set by OrderTable's constructor.
 */
package CVS.deviations.table;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.model.TableModelBase;
import CVS.i18n.Messages;
import CVS.r.order.AdapterFeatures;
import CVS.order.FeedSource;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.order.action.OrderActionFactory;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.order.columns.ContractTimeZone;
import CVS.order.columns.OrderColumn;
import CVS.order.columns.OrderFieldFormatter;
import CVS.order.columns.TableColumn2;
import app.order.text.OrderStatusHelper;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;
import CVS.util.TextUtils;
import CVS.action.Action2;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Table model showing the rows of the grouping model for the displayed columns,
 * optionally preceded by a grouping column. Only the special instructions
 * column can be edited.
 */

public class OrderTableModel extends TableModelBase {

     /**
      * Localized header of the grouping column, read once when the class loads.
      */
     private static final String groupingHeader = Messages.getMessage("TableHeaders", "id_grouping");

     /**
      * TableColumn2 entries in display order, excluding the grouping column; setColumns replaces
      * them as a whole.
      */
     private ArrayList columns;
    /**
     * Supplies the rows and, through its auto layout flag, whether the grouping column exists.
     */
    private TreeLayout groupingModel = new TreeLayout(this);
    private OrderTable table;

    public OrderTableModel() { columns = new ArrayList(); }

    public void setTable(OrderTable table) { this.table = table; }

    public OrderTable getTable() { return table; }

    public TreeLayout getGroupingModel() { return groupingModel; }

    @Override
    public int getColumnCount() {
        // Example: five displayed columns give 6 with the grouping column and 5 without.
        if (groupingModel.isAutoLayout()) { return columns.size() + 1; }

        return columns.size();
    }

    @Override
    public String getColumnName(int column) {
        // With the grouping column, index 3 names the third listed column; indices past the list
        // end throw from the list.
        if (groupingModel.isAutoLayout()) {
            if (column == 0) { return groupingHeader; }

            TableColumn2 col = (TableColumn2) columns.get(column - 1);
            assert col != null;
            return col.getHeader();
        }
        TableColumn2 col = (TableColumn2) columns.get(column);
        assert col != null;
        return col.getHeader();
    }

    public TableColumn2 getColumn(int column) {
        // In grouping mode only index 0 gives null, and other indices go straight to the list.
        // Without grouping, any index outside the list gives null, which isCellEditable checks
        // for.
        if (groupingModel.isAutoLayout()) {
            if (column == 0) { return null; }

            return (TableColumn2) columns.get(column - 1);
        }
        if (column > columns.size() - 1 || column < 0) { return null; }

        return (TableColumn2) columns.get(column);
    }

    public TreeNode2 getRow(int row) {
        return groupingModel.getItemAt(row);
    }

    @Override
    public int getRowCount() {
        return groupingModel.getRowCount();
    }

    @Override
    public Object getValueAt(int row, int column) {
        TreeNode2 item = groupingModel.getItemAt(row);
        assert item != null;
        // Grouping column cells show the node's toString; other cells show the node's text for the
        // column's field.
        if (groupingModel.isAutoLayout()) {
            if (column == 0) { return item.toString(); }

            return item.getText(getColumn(column).getColumn());
        }
        return item.getText(getColumn(column).getColumn());
    }

    /**
     * Looks up by column object instead of index. In grouping mode a null column or the GROUPING
     * field gives the node's toString; without grouping the column must not be null.
     */
    public Object getValue(int row, TableColumn2 column) {
        TreeNode2 item = groupingModel.getItemAt(row);
        assert item != null;
        if (groupingModel.isAutoLayout()) {
            if (column != null && column.getColumn() != OrderColumn.GROUPING) return item.getText(column.getColumn());
            return item.toString();
        }
        return item.getText(column.getColumn());
    }

    public void setColumns(Iterable iter) {
        // The assertion checks the event thread only when assertions are enabled.
        assert SwingUtils.isOnEventThread();
        columns.clear();
        for (Iterator iter2 = iter.iterator(); iter2.hasNext();) {
            TableColumn2 col = (TableColumn2) iter2.next();
            columns.add(col);
        }
        // A single structure-change notice follows the whole replacement, so listeners see the new
        // column set at once.
        this.fireTableStructureChanged();
    }

    /**
     * Only the special instructions column is editable, and only when the
     * account of the order allows updates of the special instructions.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        // Only cells whose column field is SPECIAL_INSTRUCTIONS, on OrderItem or PositionItem
        // rows, can pass. The answer then comes from the account's
        // allowUpdateOnSpecialInstructionsFlag feature, and a missing feature record means false.
        try{
            TableColumn2 col = getColumn(column);
            if (col == null) { return false; }
            if (OrderColumn.SPECIAL_INSTRUCTIONS != col.getColumn()) {
                return false;
            }
            TreeNode2 treeNode = groupingModel.getItemAt(row);
            if ( treeNode == null){
                return false;
            }else if ( treeNode instanceof OrderItem) {
                OrderItem oTreeNode = (OrderItem)treeNode;
                CVSOrder order = oTreeNode.getRawOrder();
                if (order != null) {
                    AccountDescription ad = order.getAccountRef();
                    AdapterFeatures feature = OrderEntryAPI.getInstance().getAccountRecord(ad);
                    if (feature != null){
                        return feature.getBoolean(AdapterFeatures.allowUpdateOnSpecialInstructionsFlag);
                    }
                }
                return false;
            }else if (treeNode instanceof PositionItem) {
                PositionItem pTreeNode = (PositionItem)treeNode;
                OrderEntry oEntry = pTreeNode.getOrder();
                // A position needs an order entry with an account name before its account is
                // looked up.
                if (oEntry == null || oEntry.getAccountName() == null)return false;
                AccountDescription ad = oEntry.getAccount();
                AdapterFeatures feature = OrderEntryAPI.getInstance().getAccountRecord(ad);
                if (feature != null){
                    return feature.getBoolean(AdapterFeatures.allowUpdateOnSpecialInstructionsFlag);
                }
            }
            return false;
        }catch (Throwable t){
            // Any failure is reported and treated as not editable.
            ErrorReporter.report(t, getClass());
            return false;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        try{
            // A null or non-String value counts as an empty string, that is, a request to clear
            // the instructions.
            String newInstructions = "";
            if (value != null && value instanceof String) {
                newInstructions = (String) value;
            }
            // The same check that governs editing guards the write, so a disallowed cell is left
            // unchanged.
            if ( !isCellEditable(row, column)) { return; }

            TreeNode2 treeNode = groupingModel.getItemAt(row);
            String orderId = null;
            CVSOrder dami = null;
            OrderEntry entry = null;
            if ( treeNode == null){
                return;
            }else if ( treeNode instanceof OrderItem) {
                OrderItem oTreeNode = (OrderItem)treeNode;
                dami = oTreeNode.getRawOrder();
                if (dami == null) { return; }

                // The identifier only feeds the confirmation text. An unplaced order without an id
                // is shown with the localized Unplaced label in parentheses, and a position uses
                // its account name.
                orderId = dami.getThisOrderId();
                if (OrderStatusHelper.isUnplaced(dami) && (orderId == null)) { orderId = "(" + Messages.getMessage("OrderEntry", "Unplaced") + ")"; }
            }else if (treeNode instanceof PositionItem) {
                PositionItem pTreeNode = (PositionItem)treeNode;
                entry = pTreeNode.getOrder();
                if (entry == null)return;
                orderId = entry.getAccountName();
            }
            // Without an identifier nothing is changed.
            if (orderId == null) { return; }

            // skip if the same instructions are set
            String nowInstr = treeNode.getText(OrderColumn.SPECIAL_INSTRUCTIONS);
            // Equal text means nothing to submit; the comparison uses the raw value, before
            // trimming.
            if (nowInstr != null && nowInstr.equals(newInstructions)) { return; }

            // newInstructions is never null here, so this proceeds when there is current text or
            // the new text is non-empty; clearing a cell whose text is already null shows no
            // dialog.
            if ((nowInstr != null) || (newInstructions != null && newInstructions.length() != 0)) {
                // The feed source comes from the order's account or, for a position, its
                // contract's account, and sets the character limit; a limit of 0 or less means no
                // truncation below.
                FeedSource order_Type = null;
                if ( dami != null && dami.getAccount() != null){
                    order_Type = dami.getAccount().getAccount();
                }else if ( entry != null && entry.getContract() != null){
                    order_Type = entry.getContract().getAccount();

                }
                int maxChars = OrderEntryUtilities.getSpecialInstrMaxCharForType(order_Type);
                String dialogMessage = buildInstructionMessage(newInstructions, orderId, maxChars);

                Component c = CVSApplication.getInstance().getActiveWindow2();
                ConfirmationDialog confirm = new ConfirmationDialog(dialogMessage, true);
                confirm.showDialog(c, Messages.getMessage("General", "Acknowledge"), true);
                // Nothing is submitted unless the user confirms.
                if (confirm.wasConfirmed()) {
                    // needs to be truncated?
                    if (newInstructions!=null && newInstructions.length()>0){
                        newInstructions = newInstructions.trim();
                        newInstructions = TextUtils.replaceControlChars(newInstructions);
                        newInstructions = newInstructions.replace("  ", " ");
                        if ((maxChars > 0) && (newInstructions.length() > maxChars)) {
                            newInstructions = newInstructions.substring(0, maxChars);
                        }
                    }
                    // Orders and position entries each get their own kind of update action.
                    if ( dami != null){
                        setSpecialInstructions(dami, newInstructions);
                    }else if ( entry != null){
                         setSpecialInstructions(entry, newInstructions);
                    }

                    // Signals the cell change right after the submission.
                    fireTableCellUpdated(row, column);
                }
            }
            return;
        }catch (Throwable t){
            ErrorReporter.report(t, getClass());
        }
    }

    /**
     * Builds an update action for the order carrying the new text and submits it to the session
     * with a null second argument.
     */
    private void setSpecialInstructions( CVSOrder orderToEdit, String instructions) {
        Action2 orderUpdate = OrderActionFactory.createAction(orderToEdit, instructions);
        OrderEntryAPI.getInstance().getSession().submit(orderUpdate, null);
    }

    /**
     * Same submission, for a position's order entry.
     */
    private void setSpecialInstructions( OrderEntry oEntry, String instructions) {
        Action2 orderUpdate = OrderActionFactory.createAction(oEntry, instructions);
        OrderEntryAPI.getInstance().getSession().submit(orderUpdate, null);
    }

    // Builds the confirmation message for a change of the special instructions.
    private String buildInstructionMessage(String newInstr, String orderId, int maxChars) {
        // The pooled builder is returned to the pool after toString, so nothing may keep a
        // reference to it.
        StringBuilder sb = StringBuilderPool.borrow();
        // This reduces to non-null and non-empty, tested before trimming: all-blank text takes the
        // change branch and ends up quoted as empty.
        if ((newInstr != null && (newInstr == null || newInstr.length() != 0))) {
            newInstr = newInstr.trim();
            newInstr = TextUtils.replaceControlChars(newInstr);
            newInstr = newInstr.replace("  ", " ");

            int length = newInstr.length();
            OrderFieldFormatter formatter = ContractTimeZone.getInstance();
            // Over the limit, the message names the order, warns about the limit with maxChars
            // filled in, and shows the text cut to maxChars and wrapped at 40 characters; a limit
            // of 20 with 30 characters shows only the first 20.
            if ((maxChars > 0) && (length > maxChars)) {
                // Placeholder values are filled into the localized messages by name.
                HashMap<String, String> cep = new HashMap<String, String>(1);
                cep.put("orderId", orderId);
                sb.append(Messages.getMessage("OrderEntry", "id_special_instr_change", cep));
                sb.append("\n");
                newInstr = newInstr.substring(0, maxChars);
                if (formatter != null) { newInstr = formatter.wrapText(newInstr, 40, ' '); }
                cep.clear();
                cep.put("maxChars", "" + maxChars);
                sb.append(Messages.getMessage("OrderEntry", "id_special_instr_maxchars", cep));
                sb.append( "\n");
                sb.append('"');
                sb.append(newInstr);
                sb.append("\"\n");
            }else {
                // special instructions changed and we are below max characters
                HashMap<String, String> cep = new HashMap<String, String>(1);
                // Within the limit, the message shows the whole normalized text, wrapped at 40
                // characters when a formatter exists.
                cep.put("orderId", orderId);
                sb.append(Messages.getMessage("OrderEntry", "id_special_instr_change_to", cep));
                sb.append( "\n");
                if (formatter != null) { newInstr = formatter.wrapText(newInstr, 40, ' '); }
                sb.append('"');
                sb.append(newInstr);
                sb.append("\"\n");
            }
        }else {
            // now clearing the instructions
            HashMap<String, String> cep = new HashMap<String, String>(1);
            // Null or empty text produces the clear message for the order.
            cep.put("orderId", orderId);
            sb.append( Messages.getMessage("OrderEntry", "id_special_instr_clear", cep));
            sb.append("\n");
        }
        // Every variant ends with the request to confirm.
        sb.append(Messages.getMessage("OrderEntry", "id_continue_confirmation"));
        String str = sb.toString();
        StringBuilderPool.recycle(sb);
        return str;
    }

}
