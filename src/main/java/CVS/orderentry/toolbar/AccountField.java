package CVS.orderentry.toolbar;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.order.TradingMode;
import CVS.orderentry.AccountsComboBox;
import CVS.orderentry.OrderContextProvider;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.favorites.widgets.FavoriteAccountsBox;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import CVS.util.SwingUtils;

import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JComponent;

/**
 * <code>AccountField</code> provides the control to handle
 * switching between accounts.
 */
@SuppressWarnings("serial")
class AccountField extends ComponentPanel implements OrderContextProvider
{

    // PRIVATE MEMBERS

    // Display
    private boolean disposed = false;
    /**
     * Package-visible because SelectAccountTask reads and sets its selection directly.
     */
    AccountsComboBox accountCombo;

    // Accessories
    private String title;
    /**
     * Receivers of the title when the user picks an account; released on dispose.
     */
    private ObjectList listeners;
    private FavoriteAccountsBox accountSync;
    /**
     * Cleared by stopListening while the combo is changed programmatically.
     */
    private boolean listening = true;
    boolean paperTrading;

    // Listeners
    private AccountComboListener comboListener;
    private AccountFieldListener accountEventListener;

    /**
     * Registers with the API when one exists, and always with the controller; dispose undoes both.
     */
    public AccountField(String title)
    {
        this.title = title;
        this.listeners = new ObjectList(1);

        // Create event listeners
        comboListener = new AccountComboListener(this);
        // Created before the combo, since createAccountCombo registers comboListener on it.
        accountEventListener = new AccountFieldListener(this);

        // Add api listener to receive broadcasts that account selection should change
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        if(api != null) {
            api.addEventListener(accountEventListener);
        }

        // Add controller listener to receive notification of changes in controller state
        OrderEntryController controller = OrderEntryController.getInstance();
        controller.addListener(accountEventListener);

        // Initialize the account control state
        paperTrading = (controller.getTradingMode() == TradingMode.PAPER);

        // Initialize controls
        accountCombo = createAccountCombo();
        // The favourites box wraps the combo, so the combo must exist first; layout then adds the
        // combo itself.
        accountSync = createAccountSync(accountCombo);

        // Layout display
        layoutComponents();
    }

    @Override
    public boolean canClose() {
        return disposed;
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }

        // Set first so a nested or repeated call returns early.
        disposed = true;

        // Account Combo
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        if(api != null) {
            api.removeEventListener(accountEventListener);
        }

        // Remove from controller updates
        OrderEntryController controller = OrderEntryController.getInstance();
        controller.removeListener(accountEventListener);

        // Free combo
        releaseCombo(accountCombo);

        // Release the Account Sync Handler
        releaseAccountSync(accountSync);
        // Cleared only after releaseCombo has used it to detach from the combo.
        comboListener = null;
        listeners.release();
    }

    /**
     * Refresh the available accounts on the combo box with the current accounts list from
     * OrderEntryAPI, along with the selected account, all of which is queried from API and OrderEntryController.
     */
    final void refreshAccountCombo(AccountsComboBox acb)
    {   // If the combo box is not created, ignore the calling
        // Does nothing without a combo or an API; the list update itself is queued to run later on
        // the Swing thread.
        if(acb==null) {
            return;
        }

        // Get the current accounts list from the API
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        if(api==null) {
            return;
        }
        // Accounts follow the controller's current trading mode.
        ObjectListView accounts = api.getCurrentOrders(OrderEntryController.getInstance().getTradingMode());

        // Get the account to select
        AccountDescription acctToSelect = OrderEntryController.getInstance().getCurrentAccountState();

        // Set the account list and select account
        SwingUtils.invokeLater(new AccountComboRefresh(this,accounts,acb,acctToSelect));
    }

    /**
     * Frees an account combo control.  This method should be called at the time
     * of disposal of the component to ensure that memory is not leaked.
     *
     * @param combo combo control to be disposed of
     */
    private void releaseCombo(TextComboBox combo)
    {
        // Input validation
        if(combo!=null) {
            combo.removeAllItems();
            combo.removeComboListener(comboListener);
            combo.dispose();
        }
    }

    //
    // OrderContextProvider implementation
    //

    @Override
    public AccountDescription getModel()
    {
        return (AccountDescription)accountCombo.getSelectedItem();
    }

    /**
     * Arranges the GUI components within this container.
     */
    private void layoutComponents()
    {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(accountCombo);
    }

    //
    // Private methods
    //

    /**
     * Handles the various action events from the various controls by this class
     *
     * @param id event that has occurred
     */
    final void handleComboAction(String id)
    {

        // Only events from the accounts combo are handled; the id matches the name passed to
        // AccountsComboBox.
        if(id.equals("Accounts Combo")) {

            // Ignore the action while the combo's selection mode is 0
            if(accountCombo.getSelectionMode()==0) {
                return;
            }

            // Switch the current account to reflect the combo box selection
            OrderEntryController.getInstance().setAccount(getModel(),OrderEntryController.getInstance().getTradingMode());

            // Notify the listeners
            notifyListeners();
        }
    }

    /**
     * Notifies all the attached listeners of an action event
     */
    private void notifyListeners()
    {
        // Each listener gets the field title; a listener that throws is reported and does not stop
        // the rest.
        for(StringActionListener l: (Iterable<StringActionListener>)listeners) {
            try {
                l.actionPerformed(title);
            } catch (Exception ex) {
                ErrorReporter.report(ex,getClass(),"OrderEntry/Toolbar/AccountField - actionPerformed: "+title);
            }
        }
    }

    /**
     * Clears the listening flag while the combo is updated programmatically,
     * until <code>startListening()</code> is called.
     */
    final void stopListening()
    {
        listening = false;
    }

    /**
     * Sets the listening flag again.
     */
    final void startListening()
    {
        listening = true;
    }

    final boolean isListening()
    {
        return listening;
    }

    /**
     * Returns the combo box for this toolbar
     *
     * @return the combo box for this toolbar
     */
    public AccountsComboBox getAccountCombo()
    {
        return accountCombo;
    }

    /**
     * Returns the indication of component eligibility to receive a keyboard focus
     *
     * @return no focus
     */
    @Override
    public boolean isFocusable()
    {
        // Kept out of keyboard focus; FocusEditorTask sends focus to the combo editor instead.
        return false;
    }

//***********************************************
// Accessors
//***********************************************

     /**
     * Accesses the child component
     * @return child component
     */
    public Component getComboComponent()
    {
        return accountCombo.getEditorComponent();
    }

    /**
     * Adds the component to the combo
     *
     * @param comp Component object to be added
     */
    public void addComponent(JComponent comp)
    {
        accountCombo.setOwnerComponent(comp);
    }

//***********************************************
// Support Methods
//***********************************************

    @Override
    public void setEnabled(boolean state)
    {
        super.setEnabled(state);
        // accountCombo is null until the constructor creates it.
        if(accountCombo!=null) {
            accountCombo.setEnabled(state);
        }
    }

//***********************************************
// Busy handlers
//***********************************************

    private int pendingUpdates=0;
    /**
     * Guards pendingUpdates; each change queues the enable or disable task chosen from the new
     * count.
     */
    private Object updateLock=new Object();

    // Tasks that enable/disable the field
    private RunnableTask enableTask=new EnableAccountFieldTask(this);     // Enable the combo box
    private RunnableTask disableTask=new DisableAccountFieldTask(this);   // Disable the combo box

    /**
     * A count above zero queues the disable task, zero or less the enable task. From 0,
     * pushBusy gives 1 and disables; popBusy back to 0 enables.
     */
    public void pushBusy()
    {
        synchronized(updateLock) {
            pendingUpdates++;
            SwingUtils.invokeNowOrLater(pendingUpdates>0?disableTask:enableTask);
        }
    }
    public void popBusy()
    {
        synchronized(updateLock) {
            pendingUpdates--;
            SwingUtils.invokeNowOrLater(pendingUpdates>0?disableTask:enableTask);
        }
    }

//***********************************************
// Support Routines
//***********************************************

    /**
     * Creates and initializes a new combo box for this toolbar
     * @return the combo box for accounts
     */
    private AccountsComboBox createAccountCombo()
    {
        // The listener is attached right after; the queued fill runs later, with listening
        // switched off.
        AccountsComboBox combo = new AccountsComboBox("Accounts Combo",true,true);
        refreshAccountCombo(combo);
        combo.addComboListener(comboListener);
        return combo;
    }

    /**
     * Creates and initialize an instance of the account sync control
     *
     * @param combo combo control to be attached to the account sync control
     * @return new instance of the account sync control
     */
    private FavoriteAccountsBox createAccountSync(AccountsComboBox combo)
    {
        // Null when there is no combo; releaseAccountSync accepts that.
        FavoriteAccountsBox sync = null;
        if (combo != null) {
            sync = new FavoriteAccountsBox(combo);
        }
        return sync;
    }

    /**
     * Frees a previously created account sync control
     *
     * @param sync account sync control to release
     */
    private void releaseAccountSync(FavoriteAccountsBox sync)
    {
        if (sync != null) {
            sync.release();
        }
    }
}
