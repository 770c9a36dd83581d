/*
 * Provides a panel for choosing a trading account, shown either as a combo box or, when lists are
 * allowed, as a searchable list toggled by a checkbox. The constructors resolve a starting
 * account; buildControls then creates the label, combo, favorites box and optional checkbox and
 * list, and buildLayout places them in a GridBag. buildControls must run before buildLayout,
 * because the layout reads the label, viewType and listView it sets. Selection changes from the
 * combo (through putObject) and from the list (through RefreshListener) both go to
 * notifyListeners, which passes this pane's name to each registered StringActionListener.
 * setViewType swaps the visible components and then informs ViewTypeListeners.
 */
package CVS.order.entry.widgets;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.orderentry.DisplayMode;
import CVS.orderentry.AccountType;
import CVS.orderentry.AccountsComboBox;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.favoriteaccounts.FavoritesContext;
import CVS.favorites.widgets.FavoriteAccountsBox;
import CVS.accounts.combo.AccountsList;
import CVS.r.order.MessageView;
import CVS.order.TradingMode;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;

/**
 * Panel holding the account label, the combo and, optionally, the list view; it implements
 * ValueListener to receive the combo's selection callbacks.
 */
class AccountPreviewPane
        extends TransparentPanel
        implements ValueListener {

    /**
     * Passed as the argument of every action callback, so a listener shared by several panes can
     * tell which pane fired.
     */
    private String name;
    private LabelPosition labelPosition;
    private final boolean includeEfp;
    private JLabel label;
    private AccountsComboBox combo;
    private FavoriteAccountsBox accountSource;
    /**
     * StringActionListeners told of selection changes; created first in buildControls.
     */
    private ObjectList listeners;
    /**
     * Starts as COMBO, becomes LIST at construction only for a TEMP account when lists are
     * allowed, and is set to null by destroy.
     */
    private volatile ViewType viewType = ViewType.COMBO;
    private CVSCheckBox listCheckBox;
    /**
     * When false there is no checkbox and no viewTypeListeners list, and setViewType refuses LIST.
     */
    private final boolean allowList;
    /**
     * Exists only when allowList is true; otherwise addViewTypeListener drops listeners and
     * fireViewTypeChanged does nothing.
     */
    private ArrayList viewTypeListeners;
    private AccountsList listView;
    /**
     * Read only by computeListHeight; null gives the fixed height of 150.
     */
    private Component parentWindow;

    public AccountPreviewPane(
            String labelName, LabelPosition labelPosition,
            MessageView messageView) {
        // Delegates with no parent, no EFP accounts and no list option.
        this(null, labelName, labelPosition, messageView, false, false);
    }

    public AccountPreviewPane(
            Component parent,
            String labelName, LabelPosition labelPosition,
            MessageView messageView,
            boolean withEfp, boolean withList) {
        this.parentWindow = parent;
        this.name = labelName;
        this.labelPosition = labelPosition;
        this.includeEfp = withEfp;
        this.allowList = withList;
        TradingMode mode = OrderEntryController.getInstance().getTradingMode();
        // The starting account is looked up from the message view for the controller's current
        // trading mode.
        AccountDescription v1 = OrderEntryAPI.getInstance().getAccountForRefMode(messageView, mode);
        buildControls(v1);
        buildLayout();
    }

    /**
     * Takes the starting group directly; it goes to buildControls as an AccountDescription.
     */
    public AccountPreviewPane(
            Component parent,
            String labelName,
            LabelPosition labelPosition,
            AccountGroup2 v1,
            boolean withEfp, boolean withList) {
        this.parentWindow = parent;
        this.name = labelName;
        this.labelPosition = labelPosition;
        this.includeEfp = withEfp;
        this.allowList = withList;
        buildControls(v1);
        buildLayout();
    }

    @Override
    public void destroy() {
        // Teardown proceeds only when canClose() reports false; otherwise nothing is released.
        if (canClose()) {
            return;
        }
        super.destroy();
        // The favorites box wraps the combo, so it is released before refreshComboItems disposes
        // the combo.
        if (accountSource != null) {
            accountSource.release();
            accountSource = null;
        }
        // Empties the combo, unregisters this pane from it and disposes it.
        refreshComboItems();

        if (listeners != null) {
            listeners.release();
        }
        label = null;
        labelPosition = null;
        if (listView != null) {
            listView.destroy();
        }
        if (viewTypeListeners != null) {
            viewTypeListeners.clear();
        }
        viewType = null;
    }

    private void buildControls(AccountDescription v1) {
        // Any exception is reported and swallowed, so the constructor still goes on to
        // buildLayout.
        try {
            // Created before anything else because createListView below may call notifyListeners,
            // which iterates this list.
            listeners = new ObjectList(1);
            initComboField(v1);
            // Needs the combo, so initComboField must come first.
            accountSource = new FavoriteAccountsBox(combo, FavoritesContext.PLACE);
            Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            label = new JLabel(Messages.getMessage("OrderEntry", "Account"));
            label.setFont(font);

            if (allowList) {
                viewTypeListeners = new ArrayList(1);
                listCheckBox = new CVSCheckBox("idShowAccountsList", Messages.getMessage("OrderEntry", "id_show_accounts_list"));
                listCheckBox.setFont(font);
                listCheckBox.setOpaque(false);
                listCheckBox.setFixedSize((Dimension) null);
                // A TEMP account opens in list mode; the checkbox is checked here, before its
                // listener is attached, so this does not trigger setViewType.
                if (v1 != null && v1.getAccountType()==AccountType.TEMP) {
                    int listHeight = computeListHeight();
                    createListView(v1, listHeight);
                    listCheckBox.setSelected(true);
                    viewType = ViewType.LIST;
                }

                // Attached after the initial state is set, so only user toggles switch the view.
                listCheckBox.addCheckListener(new ListToggleListener(this));
            }

        } catch (Exception e) {
            ErrorReporter.report(e, getClass());
        }
    }

    private void buildLayout() {
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // LEFT and TOP add the label with the same constraints; their difference comes from the
        // row and column that layoutCombo gives the combo. A null position leaves the label out.
        if (labelPosition == LabelPosition.LEFT) {
            c.weightx = 0.1;
            c.anchor = GridBagConstraints.WEST;
            add(label, c);
        } else if (labelPosition == LabelPosition.TOP) {
            c.weightx = 0.1;
            c.anchor = GridBagConstraints.WEST;
            add(label, c);
        }
        if (viewType == ViewType.LIST && listView != null) {
            layoutList(c);
        } else {
            layoutCombo(c);
        }
    }

    /**
     * Grid: the checkbox sits in column 1 of the label's row, the search panel (weight 0.99) and
     * the show-selected checkbox share row 1, and the scroll pane spans both columns in row 2,
     * taking all extra height. The constraints object is reused, so each field is reset before
     * every add.
     */
    private void layoutList(GridBagConstraints c) {
        if (allowList && listCheckBox != null) {
            c.gridx = 1;
            c.weightx = 0.01;
            c.anchor = GridBagConstraints.WEST;
            add(listCheckBox, c);
        }
        c.gridx = 0;
        c.gridy = 1;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.99;
        add(listView.getSearchPanel(), c);
        c.gridx = 1;
        c.weightx = 0.01;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        add(listView.getShowSelectedCheckBox(), c);
        c.gridy = 2;
        c.gridx = 0;
        c.gridwidth = 2;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        add(listView.getScrollPane(), c);
    }

    /**
     * Also removes the checkbox, which layoutCombo adds again at its combo-mode position.
     */
    private void removeListView() {
        remove(listView.getScrollPane());
        remove(listView.getShowSelectedCheckBox());
        remove(listView.getSearchPanel());
        remove(listCheckBox);
    }

    private void layoutCombo(GridBagConstraints c) {
        if (allowList && listCheckBox != null) {
            c.gridx = 1;
            c.anchor = GridBagConstraints.EAST;
            add(listCheckBox, c);
        }
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // LEFT puts the combo beside the label (row 0, column 1); TOP puts it below (row 1, column
        // 0); either way it spans two columns.
        c.gridy = labelPosition == LabelPosition.LEFT ? 0 : 1;
        c.gridwidth = 2;
        c.gridx = labelPosition == LabelPosition.LEFT ? 1 : 0;
        add(combo, c);
    }

    private void removeComboView() {
        remove(combo);
        remove(listCheckBox);
    }

    /**
     * For a TEMP group with at least one member, the combo's initial selection is the group's
     * first member; a null or empty member list keeps the group itself.
     */
    private void initComboField(AccountDescription v1) {
        if (v1 instanceof AccountGroup2
                && v1.getAccountType()==AccountType.TEMP) {
            ObjectListView list = ((AccountGroup2) v1).getAccountList();
            if (list != null && list.size() > 0) {
                v1 = (AccountDescription) list.first();
            }
        }
        combo = createComboBox(v1);
    }

    public void setLabelColor(Color color) {
        label.setForeground(color);
    }


    /**
     * This pane registers as the combo's listener, so selections arrive through putObject.
     */
    private AccountsComboBox createComboBox(AccountDescription v1) {
        AccountsComboBox s = new AccountsComboBox("regular field");
        populateCombo(s, v1, includeEfp);
        s.addComboListener(this);
        return s;
    }

    /**
     * Called only from destroy; a null combo, such as one left by a failed buildControls, is
     * skipped.
     */
    private void refreshComboItems() {
        if (combo == null) {
            return;
        }
        combo.removeAllItems();
        combo.removeComboListener(this);
        combo.dispose();
    }

    private void createListView(AccountDescription v1, int listHeight) {
        listView = new AccountsList("list", v1, listHeight);
        // List selection changes reach notifyListeners through RefreshListener.
        listView.addListener(new RefreshListener(this));
        // For a null or non-trading account, listeners are notified at once, as soon as the list
        // exists.
        if (v1==null || !v1.isTrading()) {
            notifyListeners();
        }
    }

    ViewType getViewType() {
        return viewType;
    }

    /**
     * Does nothing for null, for the current type, or for LIST when lists are not allowed. Each
     * switch carries the selection across: from the list's group to the combo as its first member,
     * and from the combo's item into the list. The list is created on the first switch to LIST.
     * Errors are reported, not thrown.
     */
    void setViewType(ViewType type) {
        if (viewType == type || type == null) {
            return;
        }
        try {
            if (type==ViewType.LIST && !allowList) {
                return;
            }

            viewType = type;
            if (viewType == ViewType.COMBO) {
                label.setText(Messages.getMessage("OrderEntry", "Account"));
                // Without a list view only the label text changes.
                if (listView != null) {
                    AccountGroup2 groups = listView.getSelection();
                    AccountDescription v1 = null;
                    if (groups != null && groups.getAccountList() != null) {
                        v1 = (AccountDescription) groups.getAccountList().first();
                    }
                    removeListView();
                    listView.resetFilter();
                    layoutCombo(new GridBagConstraints());
                    // v1 stays null when the list has no selection or its group has no member
                    // list.
                    combo.setSelectedItem(v1);
                }
            } else if (viewType == ViewType.LIST) {
                label.setText(Messages.getMessage("OrderEntry", "Accounts"));
                AccountDescription selected = (AccountDescription) combo.getSelectedItem();
                if (listView == null) {
                    createListView(selected, computeListHeight());
                    removeComboView();
                    layoutList(new GridBagConstraints());
                } else {
                    listView.resetFilter();
                    removeComboView();
                    layoutList(new GridBagConstraints());
                    // An existing list is re-shown with its filter reset and the combo's account
                    // selected.
                    listView.selectAccount(selected);
                }
            }

            // Lays out the swapped components before listeners hear of the change.
            validate();
            fireViewTypeChanged(viewType);

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "PreviewAccountPane.setType() "+viewType);
        }
    }

    /**
     * Fills the screen height left under the parent: usable height 1040 with a parent 700 tall
     * gives 1040 - 700 - 30 = 310. A parent taller than the usable height minus 30 gives zero or
     * less.
     */
    private int computeListHeight() {
        if (parentWindow == null) {
            return 150;
        }
        GraphicsConfiguration graphics = getGraphicsConfiguration();
        ScreenHelper helper = ScreenHelper.getInstance();
        Rectangle screen = helper.getUsableBounds(graphics);

        int h = screen.height;
        Rectangle mainRect = parentWindow.getBounds();
        return h - mainRect.height - 30 ;
    }

    /**
     * In LIST mode this returns the list's group selection, or null if no list exists; otherwise
     * it returns the combo item.
     */
    public AccountDescription getSelectedAccount() {
        if (viewType == ViewType.LIST) {
            if (listView != null) {
                return listView.getSelection();
            } else {
                return null;
            }
        } else {
            return (AccountDescription) combo.getSelectedItem();
        }
    }

    /**
     * Keeps the current-orders accounts for the trading mode, skipping AccountGroup2 entries
     * unless group placement is enabled. The requested account stays selected only if it is among
     * them; otherwise the first kept account is selected. The combo is then sized: at least one
     * font line high and at most half the screen wide (a desired width of 900 on a 1600-wide
     * screen gives 800).
     */
    private void populateCombo(AccountsComboBox s, AccountDescription v1, boolean efp) {
        if (s == null) {
            return;
        }
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        if (api == null) {
            return;
        }
        TradingMode mode = OrderEntryController.getInstance().getTradingMode();
        ObjectListView accounts = api.getCurrentOrders(mode);
        ObjectList subset = new ObjectList();
        // A null request counts as found, so null is passed on as the selection.
        boolean requestedFound = (v1 == null);

        for (Iterator i = accounts.iterator(); i.hasNext(); ) {
            AccountDescription item = (AccountDescription) i.next();
            if (!isGroupViewPlacementEnabled() && item instanceof AccountGroup2) {
                continue;
            }
            subset.add(item);
            // Matched by identity, not equals.
            if (v1 == item) {
                requestedFound = true;
            }
        }
        // With nothing to show, the combo is emptied and left unsized.
        if (subset.size() == 0) {
            s.removeAllItems();
            return;
        }
        if (!requestedFound) {
            v1 = (AccountDescription) subset.first();
        }
        if (efp) {
            s.setAccountsWithMode(subset.getView(), v1, DisplayMode.TRADING_OR_CARE_OR_EFP);
        } else {
            s.setAccountsWithMode(subset.getView(), v1, DisplayMode.TRADING_OR_CARE);
        }

        FontMetrics metrics = getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        if (metrics.getHeight() > s.getPreferredSize().getHeight()) {
            s.setFixedHeight(metrics.getHeight());
        }

        Dimension screenSize = ScreenHelper.getInstance().getScreenSize(
                getGraphicsConfiguration() );
        int desiredWidth = s.computeWidth();
        // A zero screen width leaves the width unfixed.
        if (screenSize.width > 0) {
            s.setFixedWidth(Math.min(desiredWidth, (int) (screenSize.width * 0.5)));
        }
    }

    private boolean isGroupViewPlacementEnabled() {
        // True only when the setting's value equals Boolean.TRUE.
        return OrderEntrySettings.getInstance().getValue("Place Group Orders when in Group View").equals(Boolean.TRUE);
    }

    public boolean isComboFocused() {
        // Reads the field once into a local so the null check and the call use the same combo.
        AccountsComboBox combo = this.combo;
        return combo != null && combo.isResetting();
    }

    public int getPreferredHeight() {
        return getPreferredSize().height;
    }

    /**
     * Does not call the superclass; only the child controls are enabled or disabled.
     */
    @Override
    public void setEnabled(boolean state) {
        combo.setEnabled(state);
        if (listCheckBox != null) {
            listCheckBox.setEnabled(state);
        }
        if (listView != null) {
            listView.setEnabled(state);
        }
    }

    public void addActionListener(StringActionListener listener) {
        listeners.add(listener);
    }

    public void removeActionListener(StringActionListener listener) {
        listeners.removeIdentity(listener);
    }

    /**
     * Package-private so RefreshListener can call it. An exception from one listener is reported,
     * and the remaining listeners still run.
     */
    final void notifyListeners() {
        for (Iterator i = listeners.iterator(); i.hasNext(); ) {
            StringActionListener item = (StringActionListener) i.next();
            try {
                item.actionPerformed(name);
            } catch (Exception e) {
                ErrorReporter.report(e, getClass(),
                        "OrderEntry/PreviewAccountPane - "+"actionPerformed: " + name);
            }
        }
    }

    /**
     * Both arguments are ignored; listeners re-read getSelectedAccount.
     */
    public void onSelectionChanged(final String value, final AccountDescription v1) {
        notifyListeners();
    }

    /**
     * The only ValueListener callback used is putObject; string values are ignored.
     */
    @Override
    public void putString(String value1, String value2) {
    }

    /**
     * Boolean values are ignored as well.
     */
    @Override
    public void putBoolean(String value1, boolean value2) {
    }

    public void addViewTypeListener(ViewTypeListener listener) {
        // Null listeners are dropped, and so is every listener when lists are not allowed.
        if (viewTypeListeners == null || listener == null) {
            return;
        }
        viewTypeListeners.add(listener);
    }

    private void fireViewTypeChanged(ViewType type) {
        if (viewTypeListeners == null) {
            return;
        }
        // Each listener is called in its own try block, so a Throwable in one does not stop the
        // rest.
        for (Iterator i = viewTypeListeners.iterator(); i.hasNext(); ) {
            ViewTypeListener item = (ViewTypeListener) i.next();
            try {
                item.onViewTypeChanged(type);
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(), "notify viewTypeChange to " + type);
            }
        }
    }

    @Override
    public void putObject(String value1, Object value2) {
        // The combo's value is cast to AccountDescription; any other type throws
        // ClassCastException.
        onSelectionChanged(value1, (AccountDescription) value2);
    }
}
