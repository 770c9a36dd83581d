package CVS.accounts.combo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * Model of the checkable accounts list: one AccountItem per trading account of the selection's
 * trading mode, sorted, of which a filtered part is visible. Checked items are the accounts of the
 * owner's selection.
 */
class ColumnPanel extends AbstractListModel {

    final AccountsList owner;
    /** every account item, in sorted order */
    private final List<AccountItem> items = new ArrayList<>();
    /** the items shown, a sub-sequence of items */
    private final List<AccountItem> visibleItems = new ArrayList<>();

    ColumnPanel(AccountsList owner) {
        this.owner = owner;
        load();
    }

    /**
     * Reads the trading accounts again; items are checked when the owner's selection holds them.
     * All of them become visible.
     */
    void load() {
        releaseItems();
        try {
            AccountSelection selection = owner.accountSelection;
            ObjectListView source = OrderEntryAPI.getInstance().getAccounts(selection.getMarketType());
            ObjectList accounts = new ObjectList(source == null ? 1 : source.size() + 1);
            if (source != null) {
                for (int i = 0; i < source.size(); i++) {
                    AccountDescription account = (AccountDescription) source.get(i);
                    if (account != null && account.isTrading())
                        accounts.add(account);
                }
            }
            AssociatedAccounts accountParents = new AssociatedAccounts(accounts.iterator());
            Sorter.sort(accounts, new AccountComparator(accountParents));
            accountParents.release();
            for (Object o : accounts) {
                AccountDescription account = (AccountDescription) o;
                items.add(new AccountItem(owner, account, selection.containsAccount(account)));
            }
            accounts.release();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AccountsList - load accounts");
        }
        visibleItems.addAll(items);
        fireChanged();
    }

    @Override
    public int getSize() {
        return visibleItems.size();
    }

    @Override
    public Object getElementAt(int index) {
        return visibleItems.get(index);
    }

    AccountItem getItem(int index) {
        return index >= 0 && index < visibleItems.size() ? visibleItems.get(index) : null;
    }

    /**
     * @return the visible row of the account, or -1 when it is not shown
     */
    int indexOfAccount(AccountDescription account) {
        if (account == null)
            return -1;
        for (int i = 0; i < visibleItems.size(); i++) {
            if (account.equals(visibleItems.get(i).account))
                return i;
        }
        return -1;
    }

    /**
     * Shows the accounts matching the text by id, name or description; blank text shows all.
     */
    void filter(String text) {
        visibleItems.clear();
        boolean hasFilter = text != null && text.trim().length() > 0;
        for (AccountItem item : items) {
            if (!hasFilter || MatchType.match(item.account, text.trim()).getCode() > 0)
                visibleItems.add(item);
        }
        fireChanged();
    }

    /** shows the checked accounts only */
    void showSelectedOnly() {
        visibleItems.clear();
        for (AccountItem item : items) {
            if (item.selected)
                visibleItems.add(item);
        }
        fireChanged();
    }

    /**
     * Checks or unchecks the item of a visible row, and adds or removes its account in the
     * owner's selection.
     */
    void toggle(int index) {
        AccountItem item = getItem(index);
        if (item == null)
            return;
        item.selected = !item.selected;
        if (item.selected)
            owner.accountSelection.addAccount(item.account);
        else
            owner.accountSelection.removeAccount(item.account);
        fireContentsChanged(this, index, index);
    }

    /** unchecks every account and empties the owner's selection */
    void clearChecked() {
        for (AccountItem item : items)
            item.selected = false;
        owner.accountSelection.clearAccounts();
        fireChanged();
    }

    private void fireChanged() {
        fireContentsChanged(this, 0, Math.max(0, visibleItems.size() - 1));
    }

    private void releaseItems() {
        int size = visibleItems.size();
        visibleItems.clear();
        for (AccountItem item : items)
            item.release();
        items.clear();
        if (size > 0)
            fireIntervalRemoved(this, 0, size - 1);
    }

    void release() {
        releaseItems();
    }
}
