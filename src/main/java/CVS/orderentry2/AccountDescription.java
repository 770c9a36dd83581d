package CVS.orderentry2;

import CVS.clearing.firms.Firm;
import CVS.clearing.firms.FirmCache;
import CVS.r.order.AccountSettings;
import CVS.r.order.MessageView;
import CVS.r.order.ScopeKey;
import CVS.r.order.Security;
import CVS.order.text.codec.BuySellCodec;
import CVS.order.AccountScope;
import CVS.order.FeedSource;
import CVS.order.TradingMode;
import CVS.orderentry.AccountType;
import CVS.orderentry.OrderEntryAPI;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.xml.XmlNode;

import java.io.Serializable;
import java.util.Objects;

public class AccountDescription implements Serializable {
    private MessageView descriptor;

    private AccountType accountType;

    private String id;
    private String name;
    private String salesCode;
    private String officeCode;
    private String firmCode;
    private AccountSettings settings;
    // Cached display strings; reset when the id or the settings change.
    private String displayName;
    private String longName;
    private String nickname;
    private String tag;

    private boolean trading = true;
    private boolean risk = false;
    private boolean efp = false;
    private boolean care = false;

    // Order-handling features of the account on its order server. Nothing in the tree sets them
    // yet, so every account reads as a plain one.
    private boolean efpDestination;
    private boolean pntEnabled;
    private boolean notHeld;
    private boolean marketMaking;
    private boolean bestRest;
    private boolean clientLink;
    private boolean parksOrders;

    /**
     * For subclasses that set their own fields; the id stays null.
     */
    protected AccountDescription() {
        this ((String) null);
    }

    public AccountDescription(String id) {
        this (AccountType.REGULAR, id);
    }

    public AccountDescription(AccountType type, String id) {
        this (type, id, null, null, null, null);
    }

    public AccountDescription(String id, String name, String salesCode, String officeCode, String firmCode) {
        this (AccountType.REGULAR, id, name, salesCode, officeCode, firmCode);
    }

    public AccountDescription(AccountType type, String id, String name, String salesCode, String officeCode, String firmCode) {
        this.accountType = type;
        this.id = id;
        this.name = name;
        this.salesCode = salesCode;
        this.officeCode = officeCode;
        this.firmCode = firmCode;
        // Runs last because createDescriptor reads id and settings. Settings are still null here,
        // and a subclass override runs before the subclass's own field initializers.
        this.descriptor = createDescriptor();
    }

    public AccountDescription(MessageView descriptor, String name, String salesCode, String officeCode, String firmCode) {
        // Only Security and ScopeKey descriptors set a type. Any other descriptor, or a scope not
        // listed below, leaves accountType null.
        if (descriptor instanceof Security)
            accountType = AccountType.REGULAR;

        else if (descriptor instanceof ScopeKey) {
            ScopeKey groupDescription = (ScopeKey) descriptor;

            if (groupDescription.getScope() == AccountScope.SALES)
                accountType = AccountType.SALES;
            else if (groupDescription.getScope() == AccountScope.OFFICE)
                accountType = AccountType.OFFICE;
            else if (groupDescription.getScope() == AccountScope.FIRM)
                accountType = AccountType.FIRM;
            else if (groupDescription.getScope() == AccountScope.CUSTOM)
                accountType = AccountType.CUSTOM;
            else if (groupDescription.getScope() == AccountScope.ENTIRE)
                accountType = AccountType.ENTIRE_BOOK;
            else if (groupDescription.getScope() == AccountScope.TEMP)
                accountType = AccountType.TEMP;
        }

        this.descriptor = descriptor;
        // The id is taken from the descriptor, and the descriptor is kept as given rather than
        // rebuilt.
        this.id = descriptor.getDescription();
        this.name = name;
        this.salesCode = salesCode;
        this.officeCode = officeCode;
        this.firmCode = firmCode;
    }

    // Flags: 1 trading, 2 risk, 4 efp, 8 care.
    public AccountDescription(String id, String name, String salesCode, String officeCode, String firmCode, int flags) {
        // Every flag is overwritten, including the default trading = true. Flags 9 gives trading
        // and care; flags 0 clears all four.
        this(AccountType.REGULAR, id, name, salesCode, officeCode, firmCode);

        this.trading = (flags & 0x1) > 0;
        this.risk = (flags & 0x2) > 0;
        this.efp = (flags & 0x4) > 0;
        this.care = (flags & 0x8) > 0;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public AccountType getType() {
        return accountType;
    }

    public String getId() {
        return id;
    }

    /**
     * The descriptor is not rebuilt, so it keeps the earlier id until setSettings runs.
     */
    public void setId(String id) {
        this.id = id;
        this.displayName = null;
        this.longName = null;
    }

    public String getName() {
        return name;
    }

    public MessageView getDescriptor() {
        return descriptor;
    }

    protected MessageView createDescriptor() {
        if (settings == null)
            return new Security(null, null, id);

        return new Security(settings.getMode(), settings.getString(AccountSettings.firmKey), id, settings.getUserName());
    }

    public FeedSource getProvider() {
        if (descriptor != null)
            return descriptor.getAccount();

        return null;
    }

    public FeedSource getFeedSource() {
        return getProvider();
    }

    public FeedSource getSource() {
        return getProvider();
    }

    public MessageView getAccount() {
        return descriptor;
    }

    public MessageView getView() {
        return descriptor;
    }

    public MessageView getMessageView() {
        return descriptor;
    }

    public MessageView getAccountKey() {
        return descriptor;
    }

    /**
     * The key of the book that holds this account's orders and positions: its descriptor.
     */
    public MessageView getBook() {
        return descriptor;
    }

    public MessageView getAccountRef() {
        return descriptor;
    }

    public MessageView getAccountId() {
        return descriptor;
    }

    public MessageView getProfile() {
        return descriptor;
    }

    /**
     * The provider class of the account (QOR, CQG, PTS...).
     */
    public FeedSource getAccountClass() {
        return getProvider();
    }

    /**
     * The connection (login group) the account belongs to.
     */
    public AccountSettings getGroup() {
        return settings;
    }

    /**
     * Whether the account is loaded and its connection is online.
     */
    public boolean isConnected() {
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        return api != null && api.isAccountLive(this, getTradingMode());
    }

    /**
     * PTS accounts trade on paper, those of any other provider live; null without a provider.
     */
    public TradingMode getTradingMode() {
        FeedSource provider = getProvider();
        if (provider == null)
            return null;

        return provider == FeedSource.PTS ? TradingMode.PAPER : TradingMode.LIVE;
    }

    public String getSalesCode() {
        return salesCode;
    }

    public String getOfficeCode() {
        return officeCode;
    }

    public String getFirmCode() {
        return firmCode;
    }

    public void setSettings(AccountSettings settings) {
        this.settings = settings;
        // A new descriptor changes equals, so an instance already used as a key may no longer
        // match. Both cached names depend on settings or the descriptor and are cleared.
        this.descriptor = createDescriptor();
        this.longName = null;
        this.displayName = null;
    }

    public AccountSettings getSettings() {
        return settings;
    }

    @Override
    public int hashCode() {
        // Follows equals, which compares descriptors; falls back to the identity hash when the descriptor is null.
        return descriptor != null ? Objects.hashCode(descriptor.getDescription()) : super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;

        // Equality compares descriptors only, not id, name or flags. A null descriptor here ends
        // in the catch, is reported, and gives false.
        if (object instanceof AccountDescription) {
            try {
                AccountDescription vod = (AccountDescription) object;
                return descriptor.equals(vod.descriptor);
            }

            catch (Throwable t) {
                ErrorReporter.report(t, getClass(), "Account Identifier is null in CVSAccountDescription");
            }
        }

        return false;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    private String buildDisplayName() {
        // Identifier, then "@title" and " - name" where available.
        StringBuilder buffer = StringBuilderPool.borrow();
        // Example: id "A1", title "X", name "Bob" gives "A1@X - Bob". A blank or whitespace-only
        // name is left off.
        buffer.append(id);

        String title = descriptor != null ? descriptor.getTitle() : null;
        if (title != null)
            buffer.append("@").append(title);

        if (name != null && name.trim().length() > 0)
            buffer.append(" - ").append(name);

        String name = buffer.toString();
        // The builder goes back to the pool only after toString has copied its contents.
        StringBuilderPool.recycle(buffer);
        return name;
    }

    public String getDisplayName() {
        // Allow derived classes to override the generated name.
        if (displayName == null)
            displayName = buildDisplayName();

        return displayName;
    }

    /**
     * Not cached: the display name without the " - name" part.
     */
    public String getShortName() {
        StringBuilder buffer = StringBuilderPool.borrow();
        buffer.append(id);

        String title = descriptor != null ? descriptor.getTitle() : null;
        if (title != null)
            buffer.append("@").append(title);

        String name = buffer.toString();
        StringBuilderPool.recycle(buffer);
        return name;
    }

    private String buildLongName() {
        try {
            // Uses toString, so a subclass label is used here. Entire-book accounts get no
            // settings suffix; any failure falls back to the plain display name.
            if (settings == null || getAccountType() == AccountType.ENTIRE_BOOK)
                return toString();

            StringBuilder buffer = StringBuilderPool.borrow();
            buffer.append(toString()).append(" (");
            buffer.append(settings.toString()).append(")");

            String name = buffer.toString();
            StringBuilderPool.recycle(buffer);
            return name;
        }

        catch (Throwable t) {
            ErrorReporter.report(t, getClass());
            return toString();
        }
    }

    public String getLongName() {
        if (longName == null)
            longName = buildLongName();

        return longName;
    }

    public boolean isTrading() {
        return trading;
    }

    public boolean isCare() {
        return care;
    }

    public boolean canTrade() {
        // An account flagged care can trade even with the trading flag off.
        return trading || care;
    }

    public boolean isEfp() {
        return efp;
    }

    public boolean isRisk() {
        return risk;
    }

    public boolean isReadOnly() {
        return !canTrade();
    }

    public boolean isEfpDestination() {
        return efpDestination;
    }

    public boolean isPntEnabled() {
        return pntEnabled;
    }

    public boolean isNotHeld() {
        return notHeld;
    }

    public boolean isMarketMaking() {
        return marketMaking;
    }

    public boolean isBestRest() {
        return bestRest;
    }

    public boolean isClientLink() {
        return clientLink;
    }

    public boolean parksOrders() {
        return parksOrders;
    }

    /**
     * The clearing firm of the firm code, among the firms loaded for this account's login.
     */
    public Firm getFirm() {
        return FirmCache.getInstance().findFirm(settings, getFirmCode());
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public static XmlNode toXml(AccountDescription descriptor) {
        XmlNode node = null;
        if (descriptor != null) {
            node = new XmlNode("account");

            try {
                // A failure part way through returns the node holding only the attributes set so
                // far; a null account gives a null node.
                node.setAttribute("id", descriptor.getId());
                node.setAttribute("name", descriptor.getName());

                node.setAttribute("provider", BuySellCodec.toName(descriptor.getDescriptor().getAccount()));
                node.setAttribute("firmId", descriptor.getDescriptor().getTitle());
                node.setAttribute("username", descriptor.getDescriptor().getSummary());

                node.setAttribute("salescode", descriptor.getSalesCode());
                node.setAttribute("officecode", descriptor.getOfficeCode());
                node.setAttribute("firmcode", descriptor.getFirmCode());

                node.setAttribute("trading", descriptor.isTrading() + "");
                node.setAttribute("risk", descriptor.isRisk() + "");
                node.setAttribute("efp", descriptor.isEfp() + "");
                node.setAttribute("care", descriptor.isCare() + "");
            }

            catch (Throwable t) {
                ErrorReporter.report(t, AccountDescription.class, "Account Descriptor - to XML");
            }
        }

        return node;
    }

    /**
     * Every account read back is REGULAR. A missing flag attribute parses as false, so a node
     * without flags yields an account that cannot trade.
     */
    public static AccountDescription fromXml(XmlNode node) {
        AccountDescription description = null;
        if (node != null) {
            try {
                String accountID = node.getAttribute("id");
                String clientName = node.getAttribute("name");

                FeedSource accountProvider = BuySellCodec.fromName(node.getAttribute("provider"));
                String firmID = node.getAttribute("firmId");
                String userName = node.getAttribute("username");

                String salesCode = node.getAttribute("salescode");
                String officeCode = node.getAttribute("officecode");
                String firmCode = node.getAttribute("firmcode");

                String trading = node.getAttribute("trading");
                String risk = node.getAttribute("risk");
                String efp = node.getAttribute("efp");
                String care = node.getAttribute("care");

                int flags = 0;
                // Bits match the flags constructor: 1 trading, 2 risk, 4 efp, 8 care.
                if (Boolean.parseBoolean(trading))
                    flags |= 1;

                if (Boolean.parseBoolean(risk))
                    flags |= 2;

                if (Boolean.parseBoolean(efp))
                    flags |= 4;

                if (Boolean.parseBoolean(care))
                    flags |= 8;

                description = new AccountDescription(accountID, clientName, salesCode, officeCode, firmCode, flags);

                // The constructor built a descriptor with no provider, firm or user; this replaces
                // it so those values survive a round trip through toXml.
                description.descriptor = new Security(accountProvider, firmID, accountID, userName);
            }

            catch (Throwable t) {
                ErrorReporter.report(t, AccountDescription.class, "Account Descriptor - from XML");
            }
        }

        return description;
    }
}
