package CVS.accounts.combo;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.util.Sorter;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;

/** A panel showing the accounts list together with a search field used to
 * filter it and a check box restricting the list to the selected accounts. */

public class AccountsList extends TransparentPanel implements StringActionListener {

    private final JScrollPane scrollPane;
    private final TransparentPanel searchPanel;

    /** group list title */
    String title;

    /** an editor supporting the filtering functionality */
    private EditorField searchField;

    /** a label describing the search filter input field */
    private AutoSizeLabel searchLabel;

    /** the groups list */
    private OffsetContingency accountList;

    /** selection based on the items checked on list representation */
    AccountSelection accountSelection;

    /** selection based on the list state when the user requests it */
    private volatile AccountSelection cachedSelection;

    /**
     * Instances of this class will be notified when the filter input
     * field state changes.
     */
    private ArrayList listeners;

    final JCheckBox showSelectedCheckBox;

    /** the delay used when the filter input field is edited. */
    private final FilterDelay searchDelay;

    /**
     * Builds the selection from selectedAccount. An AccountSelection is reused as the live
     * selection. Any other group adds only its first trading account after sorting. A single
     * trading account is added directly. A null or non-trading argument leaves the selection
     * empty. maxHeight caps the scroll pane height.
     */
    public AccountsList(String title, final AccountDescription selectedAccount, final int maxHeight) {
        super();
        this.title = title;
        listeners = new ArrayList(2);
        // Registered first, so it runs before any listener added through addListener.
        listeners.add((StringActionListener)this::refreshIfShowingSelected);
        // Non-empty search text reaches the list only through this delay, by way of applySearch,
        // not on every edit.
        searchDelay = new FilterDelay(700, this::applySearch);
        accountSelection = new AccountSelection(this, OrderEntryController.getInstance().getTradingMode());
        if (selectedAccount != null && selectedAccount.isTrading()) {
            if (selectedAccount instanceof AccountGroup2) {
                // Reusing the argument means checks made in this list change the object the caller
                // passed in.
                if (selectedAccount instanceof AccountSelection)
                    accountSelection = (AccountSelection)selectedAccount;
                else {
                    ObjectListView accountList = ((AccountGroup2)selectedAccount).getAccountList();
                    if (accountList != null && accountList.size() > 0) {
                        // The group's list is copied so that sorting does not reorder the group
                        // itself.
                        ObjectList accounts = new ObjectList(accountList.size());
                        accounts.addAll(accountList);
                        AssociatedAccounts accountParents = new AssociatedAccounts(accounts.iterator());
                        // The comparator reads accountParents, so it is released only after
                        // sorting. The sort order decides which trading account gets selected.
                        Sorter.sort(accounts, new AccountComparator(accountParents));
                        accountParents.release();
                        /** the first trading account of the sorted group is selected */
                        for (Object o : accounts) {
                            AccountDescription account = (AccountDescription)o;
                            if (account.isTrading()) {
                                accountSelection.addAccount(account);
                                break;
                            }
                        }
                        // The temporary copy is released once the first trading account has been
                        // picked.
                        accounts.release();
                    }
                }
            }
            else
                accountSelection.addAccount(selectedAccount);
        }
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        showSelectedCheckBox = new JCheckBox(Messages.getMessage("OrderEntry", "id_show_selected_accounts"));
        showSelectedCheckBox.setFont(font);
        showSelectedCheckBox.setOpaque(false);
        showSelectedCheckBox.setActionCommand("show_selected_accounts");
        showSelectedCheckBox.addActionListener(this::onShowSelectedAction);
        ColumnPanel accountListPanel = new ColumnPanel(this);
        accountList = new OffsetContingency(this, accountListPanel);
        accountList.setFont(font);
        accountList.setVisibleRowCount(8);
        scrollPane = new JScrollPane(accountList, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        if (accountSelection.getAccountList() != null) {
            // Scrolls to the first selected account. An index below zero means the account is not
            // in the panel, so the view falls back to the top row.
            int index = accountListPanel.indexOfAccount((AccountDescription)accountSelection.getAccountList().first());
            if (index < 0)
                index = 0;
            accountList.ensureIndexIsVisible(index);
        }
        searchField = new EditorField("search_action");
        searchField.setFont(font);
        // Text left in the field when it loses focus is not committed.
        searchField.setCommitOnFocusLost(false);
        // Changes arrive in actionPerformed with the "search_action" command given to the field
        // above.
        searchField.addChangeListener(this);
        searchField.setEnabled(true);
        searchLabel = new AutoSizeLabel(Messages.getMessage("General", "id_search") + ": ");
        // The cast picks the Dimension overload for the null argument.
        searchField.setFixedSize((Dimension)null);
        searchPanel = new TransparentPanel();
        searchPanel.setLayout(new GridBagLayout());
        GridBagConstraints gridConstraints = new GridBagConstraints();
        // The label keeps the default constraints, and the field added below takes all extra
        // width.
        searchPanel.add(searchLabel, gridConstraints);
        gridConstraints.weightx = 1;
        gridConstraints.fill = GridBagConstraints.HORIZONTAL;
        searchPanel.add(searchField, gridConstraints);

        // Ten lines of the list font; for example, a 16-pixel line height gives 160.
        setHeight2(10 * accountList.getFontMetrics(accountList.getFont()).getHeight());
        int preferredWidth = (int)SwingUtils2.linearScale(400, 1200, font.getSize());
        int maxVisibleRows = (int)SwingUtils2.linearScale(150, 300, font.getSize());
        // The height never exceeds the maxHeight passed by the caller.
        int preferredHeight = Math.min(maxVisibleRows, maxHeight);
        Dimension preferredSize = new Dimension(preferredWidth, preferredHeight);
        scrollPane.setPreferredSize(preferredSize);
        // Setting the minimum equal to the preferred size keeps the layout from shrinking the
        // scroll pane.
        scrollPane.setMinimumSize(preferredSize);
    }

    /** release used resources. After release only release can be invoked. */
    public @Override
    void release() {
        if (canClose())
            /** release already performed */
            return;
        // The cleanup below is wrapped so that a failure is reported rather than thrown out of
        // release.
        super.release();
        try {
            searchField.removeChangeListener(this);
            searchField.dispose();
            searchField = null;
            accountList.release();
            accountList = null;
            // Detaches every action listener, including onShowSelectedAction, so clicks after
            // release do nothing.
            Arrays.stream(showSelectedCheckBox.getListeners(ActionListener.class)).forEach(showSelectedCheckBox::removeActionListener);
            listeners.clear();
            listeners = null;
            accountSelection = null;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "AccountsList.release()");
        }
    }

    /**
     * Selects the given entry if it exists.
     * @param accountIndex the list value that must be rendered selected
     */
    public void selectAccount(Object accountIndex) {
        if (canClose())
            /** object released, called after release invoked */
            return;
        // The second argument also scrolls the selected value into view.
        accountList.setSelectedValue(accountIndex, true);
    }

    /** resets to the initial status the groups list panel */
    public void resetFilter() {
        if (canClose())
            /** object released, called after release invoked */
            return;
        accountList.reset();
        searchField.setText(null);
        searchField.setEnabled(true);
        // setSelected fires no action event, so the unfiltered list is restored by the explicit
        // filter call below.
        showSelectedCheckBox.setSelected(false);
        accountList.filter(null);
    }

    /** @return current selection */
    public AccountGroup2 getSelection() {
        // Returns null after release or when nothing is selected. Until the first change, the live
        // selection itself is cached and returned. After each change, a new copy replaces the
        // cache.
        if (accountSelection == null)
            return null;
        if (accountSelection.size() == 0)
            return null;
        if (accountSelection.changed) {
            accountSelection.changed = false;
            cachedSelection = new AccountSelection(this, accountSelection);
        }
        if (cachedSelection == null) {
            accountSelection.changed = false;
            cachedSelection = accountSelection;
        }
        return cachedSelection;
    }

    /**
     * Adds a listener that will be notified when the filter state is
     * requested to change.
     * @param listener  a not null listener that will be notified of
     * filter changes
     */
    public void addListener(StringActionListener listener) {
        // Listeners offered after release, and null listeners, are ignored.
        if (canClose()) return;
        if (listener != null)
            listeners.add(listener);
    }

    /**
     * Notifies all listeners about the action argument.
     * @param action the action passed to each listener
     */
    void notifyListeners(String action) {
        if (canClose())
            return;
        // Nothing is notified while the list is not on screen.
        if (accountList != null && !accountList.isShowing())
            /** filtering is not applied in any GUI element */
            return;
        for (StringActionListener listener : (ArrayList<StringActionListener>)listeners) {
            // Each listener runs in its own try, so one failure does not stop the others.
            try {
                listener.actionPerformed(action);
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(), "AccountsList.notifyListeners for action " + action);
            }
        }
    }

    /**
     * This object is registered to receive text change notifications
     * from the search field editor. The action command
     * is "search_action".
     */
    public @Override
    void actionPerformed(String o) {
        if (canClose()) return;
        if (o != null) {
            if ("search_action".equals(o)) {
                String searchCriteria = searchField.getText();
                // Blank text clears the filter at once, without waiting for the delay.
                if (searchCriteria == null || searchCriteria.trim().length() == 0) {
                    /** user have not entered any filtering criteria set to no show filter */
                    accountList.filter(searchCriteria);
                } else
                    /** a delay before proceeding to search */
                    searchDelay.start();
            } else if ("clear_selection".equals(o)) {
                /** the previous selection is deleted */
                accountList.clearCheckedAccounts();
                // Filters again so that a "show selected" view drops the accounts that were just
                // unchecked.
                applyShowSelectedFilter();
            }
        }
    }

    private void applySearch() {
        if (canClose())
            /** object released, called after release invoked */
            return;
        // This runs after the delay, so release and visibility are checked again at that point.
        if (accountList != null && accountList.isShowing())
            accountList.filter(searchField.getText());
    }

    /**
     * Filters the accounts list according to the value
     * of the show accounts check box.
     * @param e action performed on check box
     */
    private void onShowSelectedAction(ActionEvent e) {
        if (e.getActionCommand().equals("show_selected_accounts"))
            applyShowSelectedFilter();
    }

    /**
     * Sets the filter on accounts list according to the value
     * of the show accounts check box.
     */
    private void applyShowSelectedFilter() {
        try {
            // While only selected accounts are shown, searching is disabled. Unchecking applies
            // the current search text again.
            if (showSelectedCheckBox.isSelected()) {
                accountList.showSelectedOnly();
                searchField.setEnabled(false);
            } else {
                accountList.filter(searchField.getText());
                searchField.setEnabled(true);
            }
        } catch (Throwable t) {
            // Keeps the search field usable after a failure; the field is null once released.
            if (searchField != null)
                searchField.setEnabled(true);
            ErrorReporter.report(t, getClass(), "AccountsList.filterByShowAccountsCheckBoxSelected()");
        }
    }

    /**
     * Refresh the account list to contain only those accounts
     * that had been selected if "show selected" check box is selected.
     * This method is invoked as a listener of account selection.
     * @param ignore ignored
     */
    private void refreshIfShowingSelected(String ignore) {
        // Only the show-selected view needs refreshing; any other view is left as it is.
        if (showSelectedCheckBox != null && showSelectedCheckBox.isSelected())
            accountList.showSelectedOnly();
    }

    /** @return the scroll pane containing the accounts list */
    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    /** @return check box allowing to display only selected accounts */
    public JCheckBox getShowSelectedCheckBox() {
        return showSelectedCheckBox;
    }

    /** @return a panel including controls allowing to filter the list content */
    public TransparentPanel getSearchPanel() {
        return searchPanel;
    }

}
