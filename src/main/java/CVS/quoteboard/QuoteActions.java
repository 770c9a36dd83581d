/*
 * Context-menu handler for the quote board that offers three localized actions: edit, delete and
 * contract lookup. Each action sends the grid row and column of the clicked cell back to the
 * QuoteBoard given at construction. Any other action id goes to ContractActionHandler.
 */
package CVS.quoteboard;

import CVS.collections.ObjectList;
import CVS.contextmenu.ContractActionHandler;
import CVS.contextmenu.MenuItemData;
import CVS.contextmenu.MenuTarget;
import CVS.i18n.Messages;
import CVS.quotes.QuoteModel;

import java.util.Iterator;

class QuoteActions extends ContractActionHandler {
    /**
     * The menu entries this handler offers. They are built once in the constructor and handed out
     * through actionIterator.
     */
    private ObjectList actions;
    private QuoteBoard board;

    public QuoteActions(QuoteBoard board) {
        super(board);
        this.board = board;
        actions = new ObjectList(3);
        actions.add(new MenuItemData("edit", Messages.getMessage("General", "Edit"), null));
        actions.add(new MenuItemData("delete", Messages.getMessage("QuotesMonitor", "Delete Contract"), null));
        actions.add(new MenuItemData("lookup", Messages.getMessage("Properties", "Contract Lookup"), null));
    }

    @Override
    public void release() {
        // A second call returns here, so the list is not released twice. The handler releases its
        // own list and drops the board before the superclass release runs.
        if (isReleased2()) {
            return;
        }
        actions.release();
        board = null;
        super.release();
    }

    public Iterator actionIterator() {
        return actions.iterator();
    }

    /**
     * Every known id casts target to QuoteCellRef, so menus routed here must carry a QuoteCellRef.
     * The calls use the board reference, which release sets to null.
     */
    @Override
    public void onAlarmRequested(String actionId, QuoteModel quote, MenuTarget target) {
        if (actionId == "edit") {
            QuoteCellRef cellRef = (QuoteCellRef) target;
            OptionCell cell = cellRef.getContract();
            int row = cellRef.getRow();
            int column = cellRef.getColumn();
            board.editCell(row, column, cell);
        } else if (actionId == "delete") {
            QuoteCellRef cellRef = (QuoteCellRef) target;
            cellRef.getContract();
            int row = cellRef.getRow();
            int column = cellRef.getColumn();
            board.removeCell(row, column);
        } else if (actionId == "lookup") {
            QuoteCellRef cellRef = (QuoteCellRef) target;
            cellRef.getContract();
            int row = cellRef.getRow();
            int column = cellRef.getColumn();
            board.showLookupForCell(row, column);
        } else {
            super.onAlarmRequested(actionId, quote, target);
        }
    }
}
