/*
 * Modal popup for editing a contract-specific override. It offers a contract field filtered by
 * InstrumentRights and a combo of tradable accounts for the current trading mode, sorted with
 * AccountComparator. The caller builds it (empty, or seeded from an existing OverrideAccount),
 * shows it, checks isConfirmed, reads getOverrideAccount and then disposes it. onCommand checks
 * both inputs before it sets the confirmed flag.
 */
package CVS.q.u.orderentry;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.cache.InstrumentRights;
import CVS.i18n.Messages;
import CVS.util.Sorter;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.order.TradingMode;
import CVS.order.FeedSource;
import CVS.r.order.MessageView;
import CVS.accounts.combo.AccountComboBox;
import CVS.accounts.combo.AccountComparator;
import CVS.accounts.combo.AssociatedAccounts;
import CVS.orderentry2.AccountDescription;
import CVS.contract.ContractField;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class OverrideAccountDialog extends PopupContent
{

    /**
     * Set only by an "Ok" that passes validation; Cancel or any other way of closing leaves it
     * false.
     */
    private boolean confirmed;
    private OkCancelPane buttonBar;

    private ContractField contractField;
    private AccountComboBox accountCombo;

    public OverrideAccountDialog(OverrideAccount account)
    {
        buildUi();
        // A null account means a new override and leaves the fields empty.
        if (account!=null){
            contractField.setContract(account.getContract());
            MessageView descriptor = account.getAccount();
            // The stored descriptor is turned back into an AccountDescription so the combo can
            // select it: paper mode when its feed source is PTS, live mode otherwise.
            AccountDescription d = OrderEntryAPI.getInstance(). getAccountForRefMode(descriptor, (descriptor.getAccount()==FeedSource.PTS?TradingMode.PAPER : TradingMode.LIVE));
            accountCombo.setSelectedItem(d);
        }
    }

    @Override
    public void dispose()
    {
        if (canClose())
            return;

        accountCombo.dispose();
        contractField. dispose();
        super. dispose();
    }


    private void buildUi()
    {
        contractField = new ContractField("");

        contractField.setFilter(new InstrumentRights());

        ComponentPanel p1 = new ComponentPanel();
        p1.setLayout(new BoxLayout(p1, BoxLayout.X_AXIS));
        p1.add(Box.createHorizontalStrut(5));
        p1.add(new AutoSizeLabel(Messages.getMessage("OrderEntry", "Contract")));
        p1.add(Box.createHorizontalStrut(5));
        p1.add(contractField);
        p1.add(Box.createHorizontalGlue());

        accountCombo = new AccountComboBox("");
        // Accounts come from the regular-orders list for the controller's current trading mode,
        // and only those that canTrade are kept.
        ObjectListView accounts = OrderEntryAPI.getInstance(). getRegularOrders(OrderEntryController.getInstance(). getTradingMode());
        ObjectList aList = new ObjectList();
        for (Object account1 : accounts) {
            AccountDescription account = (AccountDescription) account1;
            if (account.canTrade())
                aList.add(account);
        }
        // The association data exists only to feed the comparator, and it is released as soon as
        // the order is fixed.
        AssociatedAccounts assoc = new AssociatedAccounts(aList.iterator());
        Sorter.sort(aList, new AccountComparator(assoc));
        assoc. release();


        accountCombo.setAccounts(aList.getView());
        accountCombo.resizeToContents();
        // Height is the font's line height plus 6 px; a 14 px line gives a 20 px combo.
        accountCombo.setFixedHeight(FallbackFont.getMetrics(accountCombo.getFont()).getHeight()+6);

        ComponentPanel p2 = new ComponentPanel();
        p2.setLayout(new BoxLayout(p2, BoxLayout.X_AXIS));
        p2.add(Box.createHorizontalStrut(5));
        p2.add(new AutoSizeLabel("Account"));
        p2.add(Box.createHorizontalStrut(5));
        p2.add(accountCombo);
        p2.add(Box.createHorizontalGlue());

        ComponentPanel p = new ComponentPanel();
        p.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        p.add(p1);
        p.add(Box.createVerticalStrut(5));
        p.add(p2);


        buttonBar = new OkCancelPane(BoxLayout.X_AXIS, 10);
        buttonBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Button events go to the popup's own action listener.
        buttonBar.addListener(getActionListener());

        setLayout(new BorderLayout());
        add(p, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }

    /**
     * Only contract and account are set. Symbol, type and strategy types stay at their defaults,
     * and because the contract is set, the struct indexes the entry by contract. The cast assumes
     * a selected item, which the "Ok" check has confirmed.
     */
    public OverrideAccount getOverrideAccount()
    {
        OverrideAccount a = new OverrideAccount();
        a.setContract(contractField.getContract());
        a.setAccount(((AccountDescription) accountCombo.getSelectedItem()).getDescriptor());
        return a;
    }


    public boolean isConfirmed()
    {
        return confirmed;
    }


    @Override
    protected void onCommand(String cmd)
    {
        // Checks run in order: the selected item must be one of the combo's accounts (typed text
        // may not match any), then a contract must be set. Each failure shows a modal error and
        // returns, so the dialog stays open and unconfirmed.
        if (cmd.equals("Ok")){
            AccountDescription d = (AccountDescription) accountCombo.getSelectedItem();
            if (!accountCombo.containsAccount(d)){
                String text = "Invalid Account: " + accountCombo.getText();
                new MessageWindow(text, true, MessageWindow.errorLevel).showPopupTitled(this, "Error", true);
                return;
            }
            if (contractField.getContract() == null) {
                String text = "Contract is missing";
                new MessageWindow(text, true, MessageWindow.errorLevel).showPopupTitled(this, "Error", true);
                return;
            }
            confirmed = true;
            hidePopup();
        }
        else if (cmd.equals("Cancel")) {
            hidePopup();
        }
        else {
            super.onCommand(cmd);
        }
    }
}
