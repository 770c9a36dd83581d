/*
 * Keeps shared order book settings as one XML tree of per-account "shares" nodes, held by a
 * singleton that loads itself on creation. Loading tries the ServiceLocator cache, then the
 * settings file, then an empty root, and then notifies registered listeners; on the event thread
 * it hands this work to a SettingsLoader. Getters and setters find an account's node through
 * findNode, which matches on a uid built by loginKey, and the setters create the node when it is
 * missing. save prunes the tree to accounts of the LIVE book, sends it to the cache, and stores it
 * only while dirty is set.
 */
package CVS.orderentry3;

import CVS.quotes.LoadKey;
import CVS.quotes.ServiceLocator;
import CVS.CVSApplication;
import CVS.collections.ObjectListView;
import CVS.order.FeedSource;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.SharedOrderBookManager;
import CVS.r.order.AccountSettings;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.ThreadSupport;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;
import java.util.Vector;

/**
 * Access to Shared Order Book settings.
 */
public class SobSettings {
    /**
     * Fallback file that load reads only when the ServiceLocator cache returns no sob_settings.xml
     * response.
     */
    public static final String settingsPath = CVSApplication.getWorkingFolder()+ "settings" + File.separator + "sob_settings.xml";

    private static volatile SobSettings instance;

    /**
     * Root "sob_settings" element; each child is a "shares" node with provider, user and uid
     * attributes plus "item" children. It is assigned by load.
     */
    XmlNode rootNode;

    /**
     * False while a load runs or before the first load finishes; save does nothing until this is
     * true.
     */
    protected boolean loaded = false;

    protected Object lock = new Object();

    protected Vector listeners;

    /**
     * Set by setAutoEnabled when the value changes and cleared just before a store; save stores
     * the tree only while this is true.
     */
    volatile boolean dirty = false;

    private SobSettings() {
        listeners = new Vector();
    }

    /**
     * The instance is built and load is called before it is published. On the event thread load
     * only starts a SettingsLoader, so the returned instance may still report isLoaded() false.
     */
    public static SobSettings getInstance() {
        if (instance == null) {
            SobSettings tmp_instance = new SobSettings();
            tmp_instance.load();
            instance = tmp_instance;
        }

        return instance;
    }

    public boolean isAutoEnabled(AccountSettings account) {
        XmlNode accountNode = findNode(account);

        if (accountNode != null) {

            String autoEnabled = accountNode.getAttribute("autoenable");

            // Boolean.valueOf accepts "true" in any letter case; any other text, a missing
            // attribute or a missing account node all read as false.
            return (autoEnabled != null) && Boolean.valueOf(autoEnabled);
        }

        return false;
    }

     public boolean isAllAccounts(AccountSettings account) {
         XmlNode accountNode = findNode(account);

         if (accountNode != null) {

             String allAccounts = accountNode.getAttribute("all_accounts");

             return (allAccounts != null) && Boolean.valueOf(allAccounts);
         }

         return false;
     }

    public void setAllAccounts(AccountSettings account, boolean allAccounts) {
        XmlNode accountNode = findNode(account);

        // Unlike setAutoEnabled this leaves dirty unchanged, so save sends the new value to the
        // cache but stores it only if something else set dirty.
        if (accountNode == null) accountNode = createNode(account);

        accountNode.setAttribute("all_accounts" , String.valueOf(allAccounts));
    }

    public void setAutoEnabled(AccountSettings account, boolean autoEnabled) {
        try {
            XmlNode accountNode = findNode(account);

            if (accountNode == null) accountNode = createNode(account);

            String existing_auto = accountNode.getAttribute("autoenable");

            // Marks dirty only on a real change, meaning an absent attribute or text that differs
            // ignoring case. For example, an existing "TRUE" with autoEnabled true leaves dirty as
            // it was.
            if ((existing_auto == null) || (!String.valueOf(autoEnabled).equalsIgnoreCase(existing_auto)))
                setDirty(true);

            accountNode.setAttribute("autoenable", String.valueOf(autoEnabled));
        }
        catch(Throwable T) {
            ErrorReporter.report(T, getClass());
        }
    }

    final void load() {
        // On the event thread the work goes to a SettingsLoader, whose doWork calls load again
        // from its own thread and so passes this check.
        if (ThreadSupport.isOnEventThread()) {
            new SettingsLoader(this, "Load SOB Settings").start();
            return;
        }

        try {
            synchronized(lock) {
                loaded = false;

                // Sources are tried in order: cached response, then the file at settingsPath, then
                // a new empty root, so rootNode is non-null after any load that does not throw.
                rootNode = ServiceLocator.getInstance().getCachedResponse("sob_settings.xml");

                if (rootNode == null) {
                    XmlFile settings = new XmlFile(settingsPath);
                    rootNode = settings.load();

                    if (rootNode == null) {
                        rootNode = new XmlNode("sob_settings");
                    }
                }

                loaded = true;

                // Listeners run while lock is held and on the loading thread, which is the
                // SettingsLoader thread when load began on the event thread.
                notifyListeners();
            }
        } catch (Throwable t) {
            // On failure loaded stays false, so later save calls return early.
            ErrorReporter.report(t, getClass(), "exception while loading SOB settings");
        }
    }

    public void clearItems(AccountSettings account) {
        XmlNode accountNode = findNode(account);

        if (accountNode == null) return;

        // Removes all of the account's items. An account without a node is left alone and no node
        // is created.
        accountNode.clearChildren();
    }

    private XmlNode createNode(AccountSettings account) {
        // These identity attributes are the ones findNode reads, so the new node is found by uid
        // on the next lookup.
        XmlNode accountNode = new XmlNode("shares");
        accountNode.setAttribute("provider", account.getMode().toString());
        accountNode.setAttribute("user", account.getString(AccountSettings.usernameKey));
        accountNode.setAttribute("uid", loginKey(account));
        rootNode.addChild(accountNode);

        return accountNode;
    }

    /**
     * @param  itemType if "gr" then name is not used, just group is pertinent here
     */
    public void addItem(AccountSettings account, String itemType, String itemSymbol, String group) {
        XmlNode accountNode = findNode(account);

        if (accountNode == null) accountNode = createNode(account);

        // Group items store only type and group; itemSymbol is ignored for them.
        if ("gr".equals(itemType)) {
            XmlNode item = new XmlNode("item");
            item.setAttribute("type", "gr");
            item.setAttribute("group", group);
            accountNode.addChild(item);
        } else {
            XmlNode item = new XmlNode("item");
            item.setAttribute("type", itemType);
            item.setAttribute("group", group);
            item.setAttribute("name", itemSymbol);
            accountNode.addChild(item);
        }
    }

    public void setDirty(boolean isDirty) {
        this.dirty = isDirty;
    }

    public void save() {
        try {
            // Precondition: a load has completed. Otherwise only a message is printed and nothing
            // is sent or stored.
            if (!loaded) {
                System.err.println("[" + System.currentTimeMillis() + "] Trying to save SOB settings before they are loaded");
                return;
            }

            // Only accounts in the LIVE trading book are kept; nodes for any other account are
            // dropped when the children are rebuilt below.
            ObjectListView accounts_on_disk = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE).getAccounts();

            Vector shared_accounts = new Vector();

            for(int i = 0; i < accounts_on_disk.size(); i++) {
                AccountSettings current_live_settings = (AccountSettings)accounts_on_disk.get(i);

                if (current_live_settings != null) {
                    // findNode may also write a uid onto a node that lacked one.
                    XmlNode node = findNode(current_live_settings);

                    if (node != null) {
                        shared_accounts.add(node);
                    } else {
                        FeedSource feed_source = current_live_settings.getMode();
                        // A live account with no node is reported only when the shared order book
                        // supports its feed source; no node is created for it.
                        if (SharedOrderBookManager.getInstance().supports(feed_source) && (node == null)) {
                            EventReporter.report("SOB settings not found or not defined for: " +
                                    current_live_settings,
                                    getClass(),
                                    "SharedOrderBookSettings.save()");
                        }
                    }
                }
            }

            // The children are replaced by the collected nodes, in the LIVE book's account order.
            rootNode.clearChildren();

            for(int k = 0; k < shared_accounts.size(); k++) {
                rootNode.addChild((XmlNode)shared_accounts.get(k));
            }

            // The tree is sent to the cache on every save, dirty or not; only the store below
            // depends on dirty.
            ServiceLocator.getInstance().sendCachedRequest("sob_settings.xml", rootNode);

            // On the event thread the store runs on a SettingsSaver thread. Elsewhere it runs
            // inline, clearing dirty before storing just as SettingsSaver does.
            if (ThreadSupport.isOnEventThread()) {
                if (dirty) {
                    new SettingsSaver(this, "Save SOB").start();
                }
            } else {
                if (dirty) {
                    dirty = false;

                    LoadKey key = new LoadKey("sob_settings.xml", false, true);
                    ServiceLocator.getInstance().store(key, rootNode);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "exception saving SOB settings");
        }
    }

    /**
     * Returns null when provider, username or uid is null, or when no child matches.
     */
    public XmlNode findNode(AccountSettings acct) {
        Vector accounts = rootNode.getChildren();

        String provider = acct.getMode().toString();
        String username = acct.getString(AccountSettings.usernameKey);
        String uid      = loginKey(acct);

        if ((provider == null) || (username == null) || (uid == null))
            return null;

        for(Object child: accounts) {

            XmlNode account = (XmlNode) child;

            try {
                String p = account.getAttribute("provider");
                String u = account.getAttribute("user");
                String id = account.getAttribute("uid");

                // A node without a uid falls back to matching on provider and user, and gets the
                // uid written on its first match. For example, a node with the account's provider
                // and user gains the loginKey uid, and later lookups compare only that uid.
                if (id == null || id.length() == 0) {
                    if (provider.equals(p) && username.equals(u)) {
                        account.setAttribute("uid", uid);
                        return account;
                    }
                } else {
                    if (id.equals(uid)) {
                        return account;
                    }
                }

            } catch (Exception e) {
                // A child that throws is reported and skipped; the search continues with the next
                // node.
                ErrorReporter.report(e, this.getClass(), "SharedOrderBookSettings.getNodeForLoginInfo(" + acct + ")");
            }
        }

        return null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void addListener(SettingsListener l) {
    	listeners.add(l);
    }

    public void removeListener(SettingsListener l) {
    	listeners.remove(l);
    }

    private void notifyListeners() {
    	// Called only from load, with lock held, in registration order.
    	for(int i=0; i<listeners.size(); i++)
    	((SettingsListener)listeners.get(i)).onSettingsChanged();
    }

    /**
     * Joins username, firm, host, provider and port with no separator; for example, ann, f1, h, p
     * and 9000 give "annf1hp9000".
     */
    private static final String loginKey(AccountSettings acct) {
        StringBuffer buf = new StringBuffer();
        buf.append(acct.getString(AccountSettings.usernameKey));
        buf.append(acct.getString(AccountSettings.firmKey));
        buf.append(acct.getString(AccountSettings.hostKey));
        buf.append(acct.getString(AccountSettings.providerKey));
        buf.append(acct.getString(AccountSettings.portKey));
        return buf.toString();
    }
}
