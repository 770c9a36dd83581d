/*
 * Holds the override account for each trading mode, one for paper and one for live, for the
 * account summary. Accounts read from a workspace node are kept as raw XML nodes and parsed
 * lazily, either on the first getAccount for that mode or on save. setAccount replaces the
 * resolved value directly. The override flag is not a field: it is a boolean property in the
 * shared property store, so isOverride, equals and hashCode read it from there each time.
 */
package CVS.accountsummary;

import CVS.LifecycleObject;
import CVS.xml.XmlNode;
import CVS.order.TradingMode;
import CVS.order.text.OeDefaults;
import CVS.r.order.MessageView;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;

import java.util.Objects;

public class AccountSettings extends LifecycleObject {
    private final PropertyContainer store;
    private MessageView paperAccount;
    private MessageView liveAccount;

    private XmlNode paperAccountKey;
    private XmlNode liveAccountKey;

    public AccountSettings(PropertyContainer store) {
        this.store = store;
    }

    /**
     * Builds the property definition, defaulting to false, under the same name that isOverride and
     * setOverride look up in the store.
     */
    public static Property getOverrideSetting() {
        return PropertyFactory.getInstance().boolProperty("Override Account", false);
    }

    @Override
    public void release() {
        // A repeated release returns early. Only the parsed accounts are dropped; the XML nodes
        // stay in place.
        if (isReleased2()) return;
        paperAccount = null;
        liveAccount = null;
        super.release();
    }

    public MessageView getAccount(TradingMode tradingmode) {
        // A null mode, or any mode other than PAPER or LIVE, yields null.
        if (tradingmode == null) return null;

        if (tradingmode.equals(TradingMode.PAPER)) {
            // The cached value wins, so an account passed to setAccount is returned rather than
            // the loaded node being parsed again.
            if (paperAccount == null)
                paperAccount = OeDefaults.styles.parseAccount(paperAccountKey);
            return paperAccount;
        } else if (tradingmode.equals(TradingMode.LIVE)) {
            if (liveAccount == null)
                liveAccount = OeDefaults.styles.parseAccount(liveAccountKey);
            return liveAccount;
        }
        return null;
    }

    public void setAccount(MessageView account) {
        // The account's own mode, from getOrder, picks the slot. Null accounts, null modes and
        // other modes are ignored.
        if (account == null) return;
        TradingMode order = account.getOrder();
        if (order == null) return;

        if (order.equals(TradingMode.PAPER)) {
            paperAccount = account;
        } else if (order.equals(TradingMode.LIVE)) {
            liveAccount = account;
        } 
    }

    public boolean isOverride() {
        return (Boolean) store.getProperty("Override Account").getValue();
    }

    public void setOverride(boolean override) {
        store.getProperty("Override Account").setValue(Boolean.valueOf(override));
    }

    /**
     * Accounts that were set, resolved or loaded are written. The element names must match those read
     * in loadAccounts.
     */
    public void saveAccounts(XmlNode wsNode) {
        if (paperAccount == null && paperAccountKey != null)
            paperAccount = OeDefaults.styles.parseAccount(paperAccountKey);
        if (liveAccount == null && liveAccountKey != null)
            liveAccount = OeDefaults.styles.parseAccount(liveAccountKey);
        if (paperAccount != null)
            wsNode.addChild(OeDefaults.styles.toElement("Paper Trading Account", paperAccount));
        if (liveAccount != null)
            wsNode.addChild(OeDefaults.styles.toElement("Live Trading Account", liveAccount));
    }

    public void loadAccounts(XmlNode wsNode) {
        // Only stores the child nodes, without parsing. Cached accounts are not cleared, so an
        // account already resolved keeps precedence over the new nodes in getAccount and
        // saveAccounts.
        paperAccountKey = wsNode.getChild("Paper Trading Account");
        liveAccountKey = wsNode.getChild("Live Trading Account");
    }

    /**
     * Copies resolved accounts and the loaded account nodes. The override flag lives in the property
     * store and is not copied.
     */
    public void copyFrom(AccountSettings settings) {
        this.paperAccount = settings.paperAccount;
        this.liveAccount = settings.liveAccount;
        this.paperAccountKey = settings.paperAccountKey;
        this.liveAccountKey = settings.liveAccountKey;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AccountSettings other = (AccountSettings) obj;
        // Compares the override flag and the resolved accounts only. Unparsed nodes are ignored,
        // so two settings whose accounts are still unresolved compare equal whenever their flags
        // match.
        if (isOverride() != other.isOverride())
            return false;
        if (paperAccount == null) {
            if (other.paperAccount != null)
                return false;
        } else if (!paperAccount.equals(other.paperAccount))
            return false;
        if (liveAccount == null) {
            if (other.liveAccount != null)
                return false;
        } else if (!liveAccount.equals(other.liveAccount))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same three values as equals, so equal settings hash alike.
        result = prime * result + Boolean.hashCode(isOverride());
        result = prime * result + Objects.hashCode(liveAccount);
        result = prime * result + Objects.hashCode(paperAccount);
        return result;
    }
}
