/*
 * Editable combo box for picking an account. It keeps every account it is given in accountIndex
 * and shows in its model only those that pass the group filter (unless groups are shown) and the
 * visibility filter, sorted by AccountComparator; typing narrows and re-sorts the list through
 * rebuildVisibleData. Listeners hear a selection only when it differs from lastSelected or the
 * commit is forced, and after setAccountsWithMode getSelectedItem reports lastSelected until
 * rebuildAccounts runs. The constructor registers preference listeners, an account listener and
 * optionally a repeating refresh task, which dispose removes. fireEnter flags accounts with
 * pending portfolio entries, working off the event thread.
 */
package CVS.orderentry;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.r.order.AccountSettings;
import CVS.accounts.combo.AccountComparator;
import CVS.accounts.combo.MatchType;
import CVS.accounts.combo.AssociatedAccounts;
import CVS.order.ConnectionState;
import CVS.order.EventType;
import CVS.order.TradingMode;
import CVS.workspace.AbstractContentPane;
import CVS.properties.PropertyContainer;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.PositionWrapper;
import CVS.dom.connection.Portfolio;
import CVS.dom.connection.SymbolKey;
import CVS.dom.connection.TradingSession;
import CVS.q.u.orderbook.OrderTracker;
import CVS.util.ErrorReporter;
import CVS.util.ObjectFilter;
import CVS.util.Sorter;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;
import CVS.util.TimerRegistry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComponent;
import javax.swing.event.ListDataEvent;

@SuppressWarnings({"rawtypes", "unchecked"})
public class AccountsComboBox extends TextComboBox {

    public final static Color COLOR_BLUE = new Color(0, 83, 166);
    public final static Color COLOR_GREEN = new Color(0, 134, 0);
    public final static Color COLOR_PURPLE = new Color(134, 0, 134);
    public final static Color COLOR_RED = new Color(255, 0, 0);
    // Every account passed in, including ones the filters hide; the visible model is rebuilt from
    // it.
    OrderTracker accountIndex;

    ObjectList favoriteAccounts;
    ObjectList recentAccounts;

    // The selection last reported to listeners; commitSelection compares against it to avoid
    // repeating a notification.
    volatile AccountDescription lastSelected = null;
    // While true, getSelectedItem returns lastSelected instead of the model's selection.
    // setAccountsWithMode sets it and rebuildAccounts clears it.
    private volatile boolean useLastSelected = false;
    // top level component used by the popup
    JComponent ownerComponent; 
	boolean groupedView;	
    private OrderEntryAPI sobManager;
    private ObjectFilter accountFilter;
    volatile boolean showAccGroups;
    volatile boolean regularFollowedByGroups;
    volatile boolean showRiskAccounts;
    volatile boolean showEfpAccounts;
    volatile DisplayMode displayMode;
    AccountVisibilityFilter accountVisibilityFilter;
    
    Font plainFont;
    Font boldFont;
    
    private AccountsPreferenceListener preferenceListener;
    
    AccountsComboBoxEditor editor;
    private AccountSelectionListener focusListener;


    AccountComboState popupHelper;
    private AccountCellRenderer renderer;
    private AccountListener sobListener;
    private DispatchTask orderEntryWindow;
    // Popup width wider than the combo (0: the combo's width) and list row height (0: the
    // renderer's own).
    private int popupWidth = 0;
    private int itemHeight = 0;
    // True only while doLayout runs, so getSize reports the real width to the layout.
    private boolean layingOut = false;
    
    public AccountsComboBox(String caption) {
    	this(caption, false, false);
    }
    
	public AccountsComboBox(String caption, boolean groupedView, boolean isRefreshable) {
        super(caption);

        try {

        	plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        	boldFont = FontFactory.deriveFontByStyle(plainFont, FontStyle.STYLE_BOLD);
            // setModel is overridden and runs here before accountIndex and the two lists exist, so
            // the override creates the index itself and skips the null lists.
            setModel(new VectorComboBoxModel());
            
            accountFilter = OrderFilters.regularFilter();
            accountVisibilityFilter = new AccountVisibilityFilter(this);
            

            OrderEntrySettings preferences = OrderEntrySettings.getInstance();
            // Unboxing throws if a preference value is null; the catch below then reports it and
            // the remaining setup is skipped.
            showAccGroups = (Boolean)preferences.getValue("show acc groups");
            showRiskAccounts = (Boolean)preferences.getValue("show_risk_accounts");
            showEfpAccounts = (Boolean)preferences.getValue("show_efp_accounts");
            preferenceListener = new AccountsPreferenceListener(this);
            
            this.groupedView = groupedView;
            popupHelper = new AccountComboState(this);

            if (accountIndex == null) {
            	accountIndex = new OrderTracker();
            }

            focusListener = new AccountSelectionListener(this);
            
            favoriteAccounts = new ObjectList();
            recentAccounts = new ObjectList();

            // EditorInstaller runs on the event thread, and the constructor waits for it before
            // going on to the renderer and listeners.
            SwingUtils.invokeAndWait(new EditorInstaller(this));

            renderer = new AccountCellRenderer(this, "");
            setRenderer(renderer);
            setEditable(true);
            addComboListener(this.focusListener);
            
            // Width is fixed at 180 for both maximum and preferred size, keeping the current
            // heights.
            setMaximumSize(new Dimension(180, getMaximumSize().height));
            setPreferredSize(new Dimension(180, getPreferredSize().height));

            sobManager = OrderEntryAPI.getInstance();
            // Account updates are observed only when an OrderEntryAPI instance exists; dispose
            // checks the same condition before unregistering.
            if (sobManager != null) {
                sobListener = new AccountListener(this);
                sobManager.addObserver(sobListener);
                OrderEntryController.getInstance().addAccountListener(sobListener);                
            }

            // Refreshable combos start their repeating refresh task right away.
            if (isRefreshable) {
            	refreshLayout();
            } 
            
            PropertyContainer settings = preferences.getSettings();
            settings.getProperty("show acc groups").addChangeListener(preferenceListener);                
            settings.getProperty("show_risk_accounts").addChangeListener(preferenceListener);
            settings.getProperty("show_efp_accounts").addChangeListener(preferenceListener);
            
            addPopupMenuListener(new PopupCloseListener(this));

	        regularFollowedByGroups = (Boolean)OrderEntrySettings.getInstance().getValue("Regular account followed by groups");
	        settings.getProperty("Regular account followed by groups").addChangeListener(preferenceListener);
	        
		} catch (Exception e) {
			// Any failure is reported and leaves the combo only partly set up.
			ErrorReporter.report(e, getClass());
		} 
    }


	public void refreshLayout() {
	    // A new DispatchTask is attached to run every 500 ms only when none exists or the last one
	    // is no longer scheduled, so repeated calls don't stack tasks.
	    if (orderEntryWindow == null || !orderEntryWindow.isScheduled()) {
	    	orderEntryWindow = new DispatchTask(this);
	    	TimerRegistry.getInstance().getGroup("Order Entry").attachRepeating(orderEntryWindow, 500L, 500L);
	    }
	}

    @Override
    public void dispose() {
    	// Undoes the constructor's registrations: the four preference listeners, the refresh task,
    	// the account observers and the combo listener, then releases both lists and the index
    	// before the parent's dispose.
    	PropertyContainer settings = OrderEntrySettings.getInstance().getSettings();
        settings.getProperty("show acc groups").removeChangeListener(preferenceListener);
    	settings.getProperty("Regular account followed by groups").removeChangeListener(preferenceListener);
    	settings.getProperty("show_risk_accounts").removeChangeListener(preferenceListener);
    	settings.getProperty("show_efp_accounts").removeChangeListener(preferenceListener);
    	
    	accountVisibilityFilter = null;
    	
    	displayMode = null;

    	if (orderEntryWindow != null) {
    		orderEntryWindow.cancelSafely();
    	}
		if (sobManager != null) {
	        sobManager.removeObserver(sobListener);
	        OrderEntryController.getInstance().removeAccountListener(sobListener);
		}

		removeComboListener(focusListener);		
		
		favoriteAccounts.release();
		recentAccounts.release();

		accountIndex.release();
		super.dispose();
    }
	
    @Override
    public synchronized void setModel(ComboBoxModel p) {
        super.setModel(p);
        // The index is rebuilt from the new model's items, and favorites and recents are cleared.
        // During construction the index and lists are still null, which is why each is checked.
        if (accountIndex == null) {
        	accountIndex = new OrderTracker();
        } else {
        	accountIndex.clearAll();
        }
        
        for (int i = 0; i < getItemCount(); i++) {
            accountIndex.addOrder((AccountDescription)getItemAt(i));
        }
        
        if (favoriteAccounts != null) {
        	favoriteAccounts.clear();
        }

        if (recentAccounts != null) {
        	recentAccounts.clear();
        }
    }
    
	public synchronized void setAccounts(ObjectListView accounts, AccountDescription selection) {
		setAccountsWithMode(accounts, selection, DisplayMode.ALL);
    }
	
	public synchronized void setAccountsWithMode(ObjectListView accounts, AccountDescription selection, DisplayMode mode) {
        try {

            // The overridden removeAllItems also clears the index, favorites, recents and
            // lastSelected.
            removeAllItems();

            if (recentAccounts == null) {
            	recentAccounts = new ObjectList();
            }

            // A null list returns before displayMode changes; an empty list returns after it is
            // set, leaving the combo empty.
            if (accounts == null) {
                return;
            }
            
            if (mode == null) {
            	mode = DisplayMode.ALL;
            }
            
            displayMode = mode;

            ObjectList accountList = new ObjectList(10);
            accountList.addAll(accounts);
            
            if (accountList.size() == 0) {
                return;
            }

            // A selection that is not among the new accounts is dropped.
            if (selection != null) {
                if (accountList.indexOf(selection) < 0) {
                    selection = null;
                }
            }

            // The selection, possibly null, is recorded as recent.
            recentAccounts.add(selection);

            editor.getTextField().setText("");
            accountIndex.clearAll();
            // The index gets every account, filtered or not; filtering happens only when the
            // visible model is built.
            accountIndex.ensureCapacity(accountList.size());
            accountIndex.addOrders(accountList.getView());
            // the editor looks its text up again among these accounts
            editor.lastText = null;
            
            lastSelected = selection;
            
            // lastSelected keeps the selection only if it would be visible: a group account is
            // dropped while groups are off, and any account the visibility filter rejects is
            // dropped. accountChanged below still receives the original selection.
            if (selection != null) {
            	if (!showAccGroups && !accountFilter.accept(selection)) {
            		lastSelected = null;
            	} else if (!accountVisibilityFilter.accepts(selection)) {
            		lastSelected = null;
            	}
            }
            
            // From here on getSelectedItem returns lastSelected, possibly null, until
            // rebuildAccounts clears the flag.
            useLastSelected = true;
            // The selection is handed to DeferredSelection through SwingUtils.invokeNowOrLater,
            // then fireEnter refreshes the shared-account flags.
            accountChanged(selection);
            fireEnter();
           } catch (Throwable failure) {
        	   ErrorReporter.report(failure, getClass());
           }
    }

    private void accountChanged(AccountDescription newAccount) {
		DeferredSelection selector = new DeferredSelection(this, newAccount);
        SwingUtils.invokeNowOrLater(selector);
    }

    
    synchronized void rebuildAccounts(AccountDescription account) {
    	try {
    		
    		// Calls the parent's removeAllItems directly, bypassing this class's override, which
    		// would also clear the index this method reads next.
    		super.removeAllItems();
	        
	        ObjectListView accountList = accountIndex.getOrders();
	        Vector temp = new Vector(accountList.size());
	        
	        Iterator ii = accountList.iterator();
	        while (ii.hasNext()) {
	        	AccountDescription description = (AccountDescription)ii.next();
	            // The same rule as addItem and rebuildVisibleData: group accounts pass only while
	            // showAccGroups is on, and every account must pass the visibility filter.
	            if (showAccGroups || accountFilter.accept(description)) {
	            	if (accountVisibilityFilter.accepts(description)) {
	            		temp.addElement(description);
	            	}
	            }
	        }
	        
	        // AssociatedAccounts is built from the kept accounts for the comparator and released
	        // right after sorting. The comparator's second argument is the inverse of
	        // regularFollowedByGroups.
	        AssociatedAccounts resources = new AssociatedAccounts(temp.iterator());
	        
	        // sort the collection
	        Sorter.sort(temp, new AccountComparator(resources, !regularFollowedByGroups));
	        
	        resources.release();

	        // super.setModel skips this class's override, which would rebuild the index from the
	        // visible items alone and clear favorites and recents.
	        super.setModel(new VectorComboBoxModel(temp));

	        // A hidden account clears both lastSelected and the model's selection; a visible one
	        // becomes both. A null account also clears both. The editor is recolored in each case.
	        if (account != null) {
	            if (!showAccGroups && !accountFilter.accept(account)) {
	            	lastSelected = null;
	                super.setSelectedItem(null);
	        		editor.refreshColors();
	            } else if (!accountVisibilityFilter.accepts(account)) {
	        		lastSelected = null;
	                super.setSelectedItem(null);
        			editor.refreshColors();
	        	} else {
	                lastSelected = account;
	                super.setSelectedItem(account);
	                editor.refreshColors();
	            }
	            
	        } else {
	        	lastSelected = account;
	            super.setSelectedItem(account);
	            editor.refreshColors();
	        }

            // The model's selection is again what getSelectedItem returns.
            useLastSelected = false;
		} catch (Throwable failure) {
			ErrorReporter.report(failure, getClass());
		} 
    }

    // The item is always indexed but shown only when it passes the filters, so a hidden account
    // can appear after a later rebuild once the filters change.
    @Override
    public synchronized void addItem(Object item) {
        if (showAccGroups || accountFilter.accept(item)) {
        	if (accountVisibilityFilter.accepts((AccountDescription)item)) {
        		super.addItem(item);
        	}
        }
        accountIndex.addOrder((AccountDescription)item);
    }

    // The same index is used for the model and the tracker. Because hidden items are not inserted
    // into the model, the two positions need not match.
    @Override
    public synchronized void insertItemAt(Object item, int index) {
        if (showAccGroups || accountFilter.accept(item)) {
        	if (accountVisibilityFilter.accepts((AccountDescription)item)) {
        		super.insertItemAt(item, index);
        	}
        }
        accountIndex.insertOrder((AccountDescription)item, index);
    }

    // The item is removed from the model, from the index and, by identity, from both lists.
    @Override
    public synchronized void removeItem(Object item) {
        super.removeItem(item);
        accountIndex.removeOrder((AccountDescription)item);
        if (favoriteAccounts != null) {
            favoriteAccounts.removeIdentity((AccountDescription)item);
        }
        if (recentAccounts != null) {
            recentAccounts.removeIdentity((AccountDescription)item);
        }
    }
    
    // The account at index is read from the visible model before it is removed, so the index and
    // the favorite and recent lists drop that same account.
    @Override
    public synchronized void removeItemAt(int index) {
        AccountDescription item = (AccountDescription)getItemAt(index);
        super.removeItemAt(index);
        
        if (favoriteAccounts != null) {
            favoriteAccounts.removeIdentity(item);
        }
        
        if (recentAccounts != null) {
            recentAccounts.removeIdentity(item);
        }

        accountIndex.removeOrder(item);
    }

    // Also clears the index, favorites, recents and lastSelected; code that must keep the index
    // calls super.removeAllItems instead, as rebuildAccounts does.
    @Override
    public synchronized void removeAllItems() {
        super.removeAllItems();
        accountIndex.clearAll();
        
        if (favoriteAccounts != null) {
            favoriteAccounts.clear();
        }
        
        if (recentAccounts != null) {
            recentAccounts.clear();
        }
        
        lastSelected = null;
    }

    private boolean groupsOnly = false;
    
    void rebuildVisibleData(boolean forceGroups) {
        try {
        	// Repeated calls with forceGroups true return at once while groupsOnly is already
        	// true; a false call always rebuilds and resets groupsOnly.
        	if (forceGroups && groupsOnly == forceGroups) {
        		return;
        	}
        	groupsOnly = forceGroups;
        	
            // beginUpdate and endUpdate bracket the change only when canUpdate allows it.
            boolean incremental = canUpdate();
            if (incremental) {
                beginUpdate();
            }

            String typed = editor.getTextField().getText();
            if (typed == null) {
                typed = "";
            }

            Object selected = getSelectedItem();

            // With nothing selected or nothing typed, every account passing the filters is listed
            // instead of only text matches; for example, an empty editor lists all of them.
            if ((selected == null) || (typed.length() == 0)) {
            	forceGroups = true;
            }
            
            // The text is upper-cased before MatchType.match sees it.
            typed = typed.toUpperCase();
            
            ObjectListView accountList = accountIndex.getOrders();
            Vector temp = new Vector(accountList.size());
            AccountDescription e = null;

            for (int k = 0; k < accountList.size(); k++) {
                // A failure on one entry prints its trace and skips only that entry.
                try {
                    e = (AccountDescription)accountList.get(k);
    	        if (e == null) {
    	            continue;
    	        }
                    if (showAccGroups || accountFilter.accept(e)) {
                    	if (accountVisibilityFilter.accepts(e)) {
	        	            if (forceGroups || (MatchType.match(e, typed) != MatchType.NOT_FOUND)) {
                                temp.addElement(e);
                            }
                    	}
                    }
                } catch(Throwable tt) {
                    tt.printStackTrace();
                }
            }
                        
            VectorComboBoxModel model = (VectorComboBoxModel)getModel();
            model.removeAllElements();
            
	        AssociatedAccounts resources = new AssociatedAccounts(temp.iterator());
            if (forceGroups) {
                // Forced rebuilds sort without text; other rebuilds also pass the typed text to
                // the comparator.
                Sorter.sort(temp, new AccountComparator(resources, !regularFollowedByGroups));
            } else {
                // also rank by the typed text
                Sorter.sort(temp, new AccountComparator(resources, !regularFollowedByGroups, typed));
            }
            resources.release();


            model.addElements(temp);
            // The earlier selection is restored after the model is refilled, and setSelectedItem
            // also recolors the editor.
            setSelectedItem(selected);
            if (incremental) {
                endUpdate();
            }
        } catch (Throwable failure) {
            ErrorReporter.report(failure, getClass(), "exception for AccountsComboBox.rebuildVisibleData(" + forceGroups + ")");
        }
    }

    @Override
    public void setPopupVisible(boolean visible) {
    	// Does nothing when the popup is already in the requested state; otherwise the update
    	// batch is ended after showing or hiding it.
    	if (isPopupVisible() == visible) {
            return;
    	}
        super.setPopupVisible(visible);
        endUpdate();
    }

    @Override
    protected void fireSelectionChanged() {
        commitSelection(false);
    }

    // Listeners are notified only when force is set, or when the selection is non-null and differs
    // from lastSelected; reselecting the same account sends nothing. Without force and with
    // canUpdate false, only the editor colors change.
    protected void commitSelection(boolean force) {
        try {
            editor.refreshColors();
            if (force || canUpdate()) {
                Object item = getSelectedItem();
                if (force || (item != null && !item.equals(lastSelected))) {
                    lastSelected = (AccountDescription)getSelectedItem();
                    super.fireSelectionChanged();
                }
                popupHelper.reset();
            }
        } catch (Throwable failure) {
            ErrorReporter.report(failure, getClass());
        }
    }

    // While useLastSelected is set, this returns lastSelected even when it is null.
    public synchronized Object getSelectedItem() {
        return (useLastSelected) ? lastSelected : super.getSelectedItem();
    }

    public synchronized void setSelectedItem(Object newSelection) {
        super.setSelectedItem(newSelection);
        editor.refreshColors();
    }

    @Override
    public void contentsChanged(ListDataEvent e) {
        super.contentsChanged(e);
        editor.refreshColors();
    }

    public String getTypedText() {
        return editor.getTextField().getText();
    }

    public byte getSelectionMode() {
        return popupHelper.getState();
    }

    private boolean resetting = false;
    public boolean isResetting() {
        return resetting;
    }

    // resetting is true only if the popup was closed when this ran. The editor's item is written
    // back and selected inside an update batch, then the commit is forced, so listeners hear even
    // an unchanged selection.
    private void fireEscape() {
        resetting = !isPopupVisible();
        popupHelper.beginEdit();

        Object item = editor.getItem();
        if (item != null) {
            editor.setItem(item);
        }

        boolean incremental = canUpdate();
        if (incremental) {
            beginUpdate();
        }

        item = editor.getItem();
        if (item != null) {
            setSelectedItem(item);
        }

        if (incremental) {
            endUpdate();
        }
        endUpdate();

        commitSelection(true);

        popupHelper.reset();
        resetting = false;
    }

    public void actionPerformed(ActionEvent ev) {
        String line = ev.getActionCommand();
        // Only an action whose command equals the typed text triggers fireEscape; the parent
        // handler runs in every case.
        if (getTypedText().equals(line)) {
            fireEscape();
        }
        super.actionPerformed(ev);
    }

    final boolean isAccessible(AccountDescription account) {
        // Any failure, including a null sobManager, yields false.
        try {
            return sobManager.isAccessibleFor(account, OrderEntryController.getInstance().getTradingMode());
        } catch(Throwable pp) {}
        return false;
    }

    
    public Component getEditorComponent() {
    	return editor.getTextField();
    }
    
    public void setOwnerComponent(JComponent ownerComponent) {
    	this.ownerComponent = ownerComponent;
    }

    /**
     * Height of each row of the popup list.
     */
    public void setItemHeight(int height) {
    	itemHeight = height;
    	if (renderer != null) {
    		renderer.setHeight2(height);
    	}
    }

    private int getItemHeight() {
    	// An explicit height wins; otherwise the renderer's preferred height is used, or
    	// getRowHeight when there is no renderer.
    	if (itemHeight > 0) {
    		return itemHeight;
    	}
    	return renderer != null ? renderer.getPreferredSize().height : getRowHeight();
    }

    /**
     * The popup is the combo's width unless setPopupSize asked for a wider one.
     */
    public int getPopupWidth() {
    	return Math.max(popupWidth, super.getSize().width);
    }

    /**
     * The height of the rows the popup shows at most.
     */
    public int getPopupHeight() {
    	// For example, at most 8 rows of 20 pixels give 160.
    	return getMaximumRowCount() * getItemHeight();
    }

    /**
     * The width applies the next time the popup opens; the height becomes the number of rows it
     * shows at most (at least one).
     */
    public void setPopupSize(int width, int height) {
    	popupWidth = width;
    	if (height > 0) {
    		// The height becomes a row count: 200 with 18-pixel rows gives 11 rows, and anything
    		// under one row still gives 1. A zero or negative height leaves the row count
    		// unchanged.
    		setMaximumRowCount(Math.max(1, height / Math.max(1, getItemHeight())));
    	}
    }

    // The combo UI sizes the popup from getSize(), so outside its own layout the combo reports
    // the popup width; the layout itself still sees the real size.
    @Override
    public void doLayout() {
    	try {
    		layingOut = true;
    		super.doLayout();
    	} finally {
    		layingOut = false;
    	}
    }

    @Override
    public Dimension getSize() {
    	Dimension size = super.getSize();
    	// The width is widened only when popupWidth exceeds the real width and no layout is
    	// running.
    	if (!layingOut && popupWidth > size.width) {
    		size.width = popupWidth;
    	}
    	return size;
    }

	// EditorFocusTask runs once, 10 ms later, in the "Order Entry" timer group.
	private void scheduleReset() {
		EditorFocusTask runnable = new EditorFocusTask(this);

		TimerRegistry registry = TimerRegistry.getInstance();
		registry.getGroup("Order Entry").attachOnce(runnable, 10L);
	}
	
	
    @Override
    protected void onKeyPressed(KeyEvent e) {
	}

	@Override
	protected void handleKey(KeyEvent e) {
	    // While the popup is open, each key starts an update batch that onKeyReleased closes.
	    if (isPopupVisible()) {
	        beginUpdate();
	    }
	}
	
	@Override
	protected void onKeyReleased(KeyEvent e) {
    	char key = e.getKeyChar();

        boolean popupOpened = false;
        // A typing key opens a closed popup.
        if (isTypingKey(e)) {
            if (!isPopupVisible()) {
                showPopup();
                popupOpened = true;
            }
        }

        String typed = editor.getTextField().getText();
        // Filters the list when the popup was just opened or a typing key arrives while it is
        // open.
        if (popupOpened || (isTypingKey(e) && isPopupVisible())) {
            int index = editor.getTextField().getCaretPosition();
            boolean incremental = canUpdate();

            if (incremental) {
                beginUpdate();
            }

            // Selecting the editor's item can replace the editor text, so the typed text and caret
            // position are saved beforehand and restored afterwards.
            setSelectedItem(editor.getItem());
            editor.getTextField().setText(typed);
            rebuildVisibleData(false);

            // The popup is hidden and shown again over the filtered list, with popupHelper
            // suppressed first.
            popupHelper.suppress();
            hidePopup();
            showPopup();

            if (incremental) {
                endUpdate();
            }
            editor.getTextField().setText(typed);
            editor.getTextField().setCaretPosition(index);
        }

        endUpdate();

        // Enter also queues FocusAfterUpdate on the event thread.
        if (key == KeyEvent.VK_ENTER) {
        	SwingUtils.invokeLater(new FocusAfterUpdate(this));
        }	    
	}

	
	@Override
	protected void onFocusGained() {
		AbstractContentPane.focusRequested = true;
		
        editor.selectAll();
                
        try {
        	String s = editor.getTextField().getText();
        	// An empty editor forgets lastSelected, so the next commit notifies even for the same
        	// account.
        	if (s == null || s.length() == 0) {
        		lastSelected = null;
        	}
        } catch(Throwable pp) {
        	ErrorReporter.report(pp, getClass(), "focus gained: reset last selected item");
        }
	}
	
	@Override
	protected void onFocusLost() {
		AbstractContentPane.focusRequested = false;
		
		hidePopup();
		
        // put the selected account's label back into the editor if the typed text differs
        AccountDescription temp = (AccountDescription)getSelectedItem();
        if (temp != null) {
            String t = temp.toString();
            // Is the combo still tracking this account?
            boolean trackedAccount = accountIndex.isTracked(temp);
            if (trackedAccount) {
                if ((t == null) || !t.equals(getTypedText())) {
                    editor.getTextField().setText(t);
                }
            }
        }
        
        // notify the listeners if the selection changed without being committed
        if (getSelectedItem() != lastSelected) {
            commitSelection(true);
        }
        
        // an account that is not tracked is cleared from the editor and reported as an error
        if (OrderEntryAPI.isAnyConnected() == false && !accountIndex.isTracked(temp)) {
        	// report only if the editor is not empty
        	String t = editor.getTextField().getText();
        	if (temp != null && t.trim().length() > 0) {
	        	// The error goes to OrderEntryNotificator as an ERROR-state PositionWrapper
	        	// labelled "Error". Then the editor and selection are cleared and an editor reset
	        	// is scheduled.
	        	String message = "Invalid account: " + temp;
	    		PositionWrapper wrapper = new PositionWrapper();
	    		wrapper.setState(EventType.ERROR);
	    		wrapper.setLabel("Error");
	    		wrapper.setMessage(message);
	    		OrderEntryNotificator.getInstance().postMessage(wrapper);
	            editor.getTextField().setText("");
	            setSelectedItem(null);
	            scheduleReset();
        	}
        }
	}


    // Letters, digits, minus, Backspace and Delete without modifiers count as typing. For example,
    // Shift+Delete, the arrow keys and Enter do not.
    private boolean isTypingKey(KeyEvent ev) {
        if (Character.isLetterOrDigit(ev.getKeyChar())) {
            return true;
        }

        if (ev.getKeyCode() == KeyEvent.VK_MINUS) {
            return true;
        }

        if (ev.getKeyCode() == KeyEvent.VK_DELETE && ev.getModifiers() == 0) {
            return true;
        }

        if (ev.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
            return true;
        }

        return false;
    }

    private Object lock = new Object();
    
    public void fireEnter() {
        // Does nothing unless the shared-account icon preference is on. Off the event thread it
        // recomputes the flags directly; on the event thread it starts a DeferredRefresh instead.
        if (!(Boolean)OrderEntrySettings.getInstance().getValue("Display icon to indicate shared accounts")) {
            return;
        }

        if (!SwingUtils.isOnEventThread()) {
            if (OrderEntryAPI.getInstance() == null) {
                return;
            }
            
            try {
                // The lock keeps one thread's clearFlags from interleaving with another thread's
                // flagging.
                synchronized (lock) {
                	
                	// All flags are cleared first, then set again for each pending entry found.
                	accountIndex.clearFlags();

                    // Only the LIVE-mode book is scanned. When it is null the copy stays empty and
                    // the loop is skipped.
                    Account account = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE);
                    // iterate over a copy of the connections
                    ObjectList cloned = new ObjectList();
                    if (account != null) {
                        cloned.addAll(account.getSettingsList());
                    }
                    
                    for (AccountSettings ai: (Iterable<AccountSettings>) cloned) {
                    	TradingSession connection = account.getSession(ai);
                        // Only CONNECTED sessions with a subscribed portfolio contribute.
                        if (connection != null && connection.getConnectionState() == ConnectionState.CONNECTED) {
                        	Portfolio portfolio = connection.getPortfolio();
	                        if (portfolio != null && portfolio.isSubscribed()) {
	                        
		                        for (SymbolKey sym : (Iterable<SymbolKey>) portfolio.getEntries()) {
		                            try {
		                                if (sym.isPending()) {
		                                    AccountDescription accountDescription = null;
		                                            
		                                    // When the entry uses its source, a SALES-prefixed
		                                    // description for that source is flagged, along with
		                                    // every account in the group whose sales code equals
		                                    // the source. Otherwise a description built from the
		                                    // entry's account is flagged.
		                                    if (sym.isUseSource()) {
		                                    	accountDescription = new AccountDescription(AccountType.SALES.getPrefix() + sym.getSource(), "", sym.getSource(), sym.getSymbol(), null);
		                                    	
		                                        // flag the descriptions with the same sales code
		                                        Iterator it = account.getAccountsManager().getAccountsForGroup(ai).iterator();
		                                        while (it.hasNext()) {
		                                            AccountDescription description = (AccountDescription)it.next();
		                                            if (sym.getSource().equals(description.getSalesCode())) {
		                                                description.setSettings(ai);
		                                                accountIndex.setFlagged(description, true);
		                                            }
		                                        }
		                                    } else {
		                                    	accountDescription = new AccountDescription(sym.getAccount(), "", sym.getSource(), sym.getSymbol(), null);
		                                    }
		                                    
		                                    accountDescription.setSettings(ai);
		                                    accountIndex.setFlagged(accountDescription, true);
		                                }
		                            } catch (Exception uu) {
		                                // A failing entry is reported and only that entry is
		                                // skipped.
		                                ErrorReporter.report(uu, getClass());
		                            }
		                        }
	                    	}
                        }
                    }
                }
            } catch (Exception nn) {
            	nn.printStackTrace();
                ErrorReporter.report(nn, getClass());
            }
        } else {
        	DeferredRefresh refresh = new DeferredRefresh(this, "AccountsComboBox SOB refresh");
        	refresh.start();
        }        
    }
    
    @Override
    public void setFont(Font p) {
        /*
         * The editor field and the renderer may still be null here.
         */
        super.setFont(p);
        // A null font still goes to the parent but leaves plainFont and boldFont unchanged.
        if (p != null) {
        	plainFont = p;
        	boldFont = FontFactory.deriveFontByStyle(p, FontStyle.STYLE_BOLD); 
            if (editor != null) {
                editor.setFont(plainFont);
            }
            if (renderer != null) {
            	renderer.setFont(plainFont);
            }        	
        }
    }
    
    public void setCaretPosition(int p) {
    	if (editor != null) {
	    	if (editor.editorField != null) {
	    		editor.editorField.setCaretPosition(p);
	    	}
    	}
    }
    
    public ObjectListView getAccountList() {
    	return accountIndex.getOrders();
    }
    
    // s is one measured slot plus 3. Both feature groups on give 3s, neither gives s, and one
    // alone gives 2s. Then come 3 pixels of padding, one more measured width, 6 pixels, and 20
    // more when over 8 accounts are indexed. If measureWidth returned 14: 17+3+14+6 = 40, or 60
    // with more than 8 accounts. A failure yields 25.
    public int computeAdditionalWidth() {
    	int width = 0;
    	try {
            boolean f7 = CVS.FeatureGate.isDevOrEclipseFeatureSeven();
            boolean f = CVS.FeatureGate.isDevOrEclipseFeatureTen() || CVS.FeatureGate.isDevOrEclipseFeatureEleven(); 
            
            // 12 is used when plainFont is not set.
            int plainSize = 12;
            if (plainFont != null) {
            	plainSize = plainFont.getSize();
            }
            
            int s = measureWidth(plainSize) + 3;
            int p = 3;
            
        	if (f7 && f) {
        		width = 3*s;
        	} else if (!f7 && !f) {
        		width = s;
        	} else {
        		width = 2*s;
        	}
        	
        	if (width > 3) {
        		width += p;
        	}
        	
        	width += measureWidth(plainSize);
        	
        	width += 6;
        	if (this.accountIndex != null) {
            	if (accountIndex.size() > 8) {
            		width += 20;
            	}
        	}
    	} catch (Throwable p) {
    		ErrorReporter.report(p, getClass(), "AccountsComboBox.computeAdditionalWidth()");
    		width = 25; 
    	}
    	return width;
    }
    
    final int measureWidth(int fontSize) {
    	return SwingUtils2.scaleSize(14, fontSize);
    }


	@Override
	public int computeWidth() {
		// The parent's width plus the extra width computed above.
		int width = super.computeWidth();
		width += computeAdditionalWidth();
		return width;
	}

	// refreshes the editor colors
    CVS.util.RunnableTask updater = new ComboRefresher(this);

}
