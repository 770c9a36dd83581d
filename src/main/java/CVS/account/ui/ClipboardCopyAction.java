/*
 * Captures the account manager, the account, the value visibility flag and the field options when
 * created. On copyToClipboard it places an AccountTransferable built from them on the system
 * clipboard, provided the provisioning feature flag is granted.
 */
package CVS.account.ui;

import CVS.Provisioning;
import CVS.LifecycleObject;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.collections.NullSafeHashtable;

import java.awt.Toolkit;

/**
 * Transfers account selection and values into clipboard.
 */
class ClipboardCopyAction extends LifecycleObject {
    private OrderEntryAPI accountManager;
    private AccountDescription account;
    private boolean showValues;

    private NullSafeHashtable options;

    public ClipboardCopyAction(OrderEntryAPI accountManager, AccountDescription account, boolean showValues, NullSafeHashtable options) {
        this.accountManager = accountManager;
        this.account = account;
        this.showValues = showValues;
        this.options = options;
    }

    @Override
    public void release() {
        // Returns early once isReleased2 reports true, so a repeated release call does not reach
        // the superclass again.
        if (isReleased2()) return;
        super.release();
    }

    /**
     * Copies account details to clipboard.
     */
    public void copyToClipboard() {
        if (!Provisioning.getInstance().hasFeature(4611686018427387905L)) return;

        AccountTransferable transferable = new AccountTransferable(this, accountManager, account, showValues, options);
        // The transferable is both the contents and the owner, so it learns through lostOwnership
        // when a later copy replaces it.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, transferable);
    }
}
