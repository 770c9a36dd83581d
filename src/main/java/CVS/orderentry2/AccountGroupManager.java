/*
 * Keeps the registry of account groups for one trading mode, keyed by group identifier, and moves
 * it between a per-mode XML settings file and the live accounts reached through the
 * AccountManagerView. load reads the saved groups and hands the order-group and contingency-group
 * sections to their managers; onUpdate writes the same three sections back. applyGroups pushes
 * saved weights onto live group accounts, rebuilds custom groups, registers newly seen named
 * groups and decides whether the synthetic entire-book group is offered. addGroup, updateGroup and
 * removeGroup change the same table, so they change what the next save writes.
 */
package CVS.orderentry2;

import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.order.AccountScope;
import CVS.order.TradingMode;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.AccountType;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryBase;
import CVS.quotes.LoadKey;
import CVS.quotes.ServiceLocator;
import CVS.r.order.MessageView;
import CVS.r.order.ScopeKey;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class AccountGroupManager extends OrderEntryBase
{
    /**
     * Either the paper or the live settings file, fixed at construction from the context's trading
     * mode.
     */
    private String settingsFileName;
    private AccountManagerView context;
    /**
     * Maps a group identifier (MessageView) to its AccountGroup; every read and write of group
     * settings in this class goes through this table.
     */
    private NullSafeHashtable groups;
    /**
     * Synthetic entire-book group built in the constructor; applyGroups takes it out of the
     * account store and adds it back only under the cancel-only condition.
     */
    private AccountGroup2 entireBookItem;

    public AccountGroupManager(AccountManagerView context)
    {
        super(60000L);

        settingsFileName = context.getTradingMode() == TradingMode.PAPER ? "paper_trading_settings.xml" :
                                                                           "live_trading_settings.xml";
        this.context = context;
        groups = new NullSafeHashtable();

        ScopeKey wrapper = new ScopeKey(this.context.getTradingMode(),
                                                           AccountScope.ENTIRE,
                                                           "Entire Book");

        entireBookItem = new AccountGroup2(wrapper, null, null, null, null);
        // Registers the entire-book entry up front so applyGroups finds its weights under this
        // descriptor.
        groups.put(entireBookItem.getDescriptor(),
                   new AccountGroup(true,
                                    entireBookItem.getDescriptor(),
                                    AccountType.ENTIRE_BOOK,
                                    new LinkedHashMap()));
    }

    @Override
    public void release()
    {
        // A second release does nothing.
        if (isReleased2())
            return;

        // Clearing context makes a later applyGroups return at once.
        groups.clear();
        context = null;

        super.release();
    }

    public void load()
    {
        LoadKey key = new LoadKey(settingsFileName,
                                  false,
                                  true);
        XmlNode root = ServiceLocator.getInstance().load(key);
        // Without a settings document the registry keeps only the entries it already has.
        if (root == null)
            return;

        XmlNode groupsNode = root.getChild("accountGroups");
        if (groupsNode != null)
        {
            Vector vector = groupsNode.getChildren();
            for (Iterator i = vector.iterator(); i.hasNext(); )
            {
                XmlNode node = (XmlNode) i.next();
                // Each group is parsed on its own: any failure, including a group with no accounts
                // child, is reported and only that group is skipped.
                try
                {
                    MessageView identifier = OeDefaults.styles.parseAccount(node.getChild("groupIdentifier"));
                    AccountType type = AccountType.fromString(node.getAttribute("type"));
                    LinkedHashMap weights = new LinkedHashMap();

                    XmlNode child = node.getChild("accounts");
                    XmlNode accountsNode = child;

                    Vector accounts = accountsNode.getChildren();
                    for (Iterator j = accounts.iterator(); j.hasNext(); )
                    {
                        XmlNode account = (XmlNode) j.next();

                        MessageView key2 = OeDefaults.styles.parseAccount(account);

                        // A missing weight attribute reads as 1, matching onUpdate leaving
                        // weight-1 accounts of the named group types out; a non-numeric weight
                        // throws and drops the whole group.
                        int quantity = 1;
                        if (account.getAttribute("weight") != null)
                            quantity = Integer.parseInt(account.getAttribute("weight"));

                        weights.put(key2, quantity);
                    }

                    AccountGroup group = new AccountGroup(true,
                                                          identifier,
                                                          type,
                                                          weights);
                    // A later group with an equal identifier replaces an earlier one, including
                    // the entire-book entry made in the constructor.
                    groups.put(identifier, group);
                }
                catch (Throwable exception)
                {
                    ErrorReporter.report(exception,
                                         getClass(),
                                         "load account group settings");
                }
            }
        }

        // The order-group and contingency-group sections belong to the other managers; this class
        // only passes the nodes on.
        XmlNode orderGroupsNode = root.getChild("orderGroups");
        if (orderGroupsNode != null)
            context.getOrdersManager().setOrderGroup(orderGroupsNode);

        XmlNode contingencyGroupsNode = root.getChild("contingencyGroups");
        if (contingencyGroupsNode != null)
            context.getContingenciesManager().setXmlState(contingencyGroupsNode);
    }

    @Override
    public void onUpdate()
    {
        // Rebuilds the whole settings document from the registry and the two managers' states,
        // then saves it under the same file key load reads.
        XmlNode root = new XmlNode("settings");

        XmlNode groupsNode = new XmlNode("accountGroups");
        for (Iterator i = groups.entrySet().iterator(); i.hasNext(); )
        {
            Map.Entry entry = (Map.Entry) i.next();
            // A failure while writing one group is reported and that group is left out, since its
            // node is only attached at the end; the other groups are still written.
            try
            {
                AccountGroup group = (AccountGroup) entry.getValue();
                if (shouldSave(group))
                {
                    AccountType type = group.getType();

                    XmlNode groupNode = new XmlNode("group");
                    groupNode.setAttribute("type",
                                           type.getCode());

                    groupNode.addChild(OeDefaults.styles.toElement("groupIdentifier",
                                                                             (MessageView) entry.getKey()));

                    XmlNode accountsNode = new XmlNode("accounts");
                    for (Iterator j = group.getWeights().entrySet().iterator(); j.hasNext(); )
                    {
                        Map.Entry weightsEntry = (Map.Entry) j.next();
                        if (isAccountIncluded(type,
                                              group.getIdentifier(),
                                              ((Integer) weightsEntry.getValue()).intValue()))
                        {
                            MessageView accountKey = (MessageView) weightsEntry.getKey();
                            XmlNode accountNode = OeDefaults.styles.toElement("account",
                                                                                        accountKey);
                            accountNode.setAttribute("weight",
                                                     String.valueOf(weightsEntry.getValue()));

                            accountsNode.addChild(accountNode);
                        }
                    }
                    groupNode.addChild(accountsNode);

                    groupsNode.addChild(groupNode);
                }
            }
            catch (Throwable exception)
            {
                ErrorReporter.report(exception,
                                     getClass(),
                                     "save account group settings");
            }
        }
        root.addChild(groupsNode);
        root.addChild(context.getOrdersManager().getOrderGroup("orderGroups"));
        root.addChild(context.getContingenciesManager().getXmlState("contingencyGroups"));

        LoadKey key = new LoadKey(settingsFileName,
                                  false,
                                  true);
        ServiceLocator.getInstance().save(key,
                                          root);
    }

    /**
     * Custom groups are always written; any other type only when some weight exceeds 1. Example:
     * weights {1, 1, 3} give a biggest value of 3 and the group is saved; {1, 1}, an empty map or
     * weights of 0 or below leave it at 1 and the group is dropped.
     */
    private boolean shouldSave(AccountGroup group)
    {
        try
        {
            if (group.getType() == AccountType.CUSTOM)
                return true;

            int biggestValue = 1;
            for (Iterator j = group.getWeights().entrySet().iterator(); j.hasNext(); )
            {
                Map.Entry entry = (Map.Entry) j.next();
                biggestValue = Math.max(biggestValue,
                                        ((Integer) entry.getValue()).intValue());
            }

            if (biggestValue == 1)
                return false;

            return true;
        }
        catch (Throwable exception)
        {
            // If the check throws, for example on a non-Integer weight, the group is saved rather
            // than lost.
            ErrorReporter.report(exception,
                                 getClass());
            return true;
        }
    }

    /**
     * Weight 1 is what load assumes when the attribute is absent, so such accounts are not written
     * for entire-book, sales, office, firm and risk groups; accounts of other group types, such as
     * custom, are written at any weight.
     */
    private boolean isAccountIncluded(AccountType type,
                                      MessageView groupDescriptor,
                                      int weight)
    {
        // An entire-book identifier without an account takes this branch, but the outcome equals
        // the general branch below: weight 1 is left out.
        if (type == AccountType.ENTIRE_BOOK &&
            groupDescriptor.getAccount() == null)
        {
            if (weight == 1)
                return false;
        }
        else if ((type == AccountType.ENTIRE_BOOK ||
                  type == AccountType.SALES || type == AccountType.OFFICE ||
                  type == AccountType.FIRM || type == AccountType.RISK) &&
                 weight == 1)
        {
            return false;
        }

        return true;
    }



    /**
     * Builds a new list of the registered groups in the table's iteration order; changing the list
     * leaves the registry alone, though the AccountGroup objects are shared.
     */
    public ObjectList getAccountGroups()
    {
        ObjectList list = new ObjectList();

        for (Iterator i = groups.entrySet().iterator(); i.hasNext(); )
        {
            Map.Entry entry = (Map.Entry) i.next();
            list.add(entry.getValue());
        }

        return list;
    }



    public void applyGroups()
    {
        if (context == null)
            return;

        AccountsManager desktop = context.getAccountsManager();

        /** Apply entire book weights **/
        HashMap weights = ((AccountGroup) groups.get(entireBookItem.getDescriptor())).getWeights();
        // The entire-book entry must still be registered, because its lookup above is dereferenced
        // directly.
        if (weights != null)
        {
            synchronized (weights)
            {
                for (Iterator i = weights.entrySet().iterator(); i.hasNext(); )
                {
                    Map.Entry entry = (Map.Entry) i.next();
                    MessageView symbol = (MessageView) entry.getKey();
                    // only accounts that are still part of the entire book get their weight
                    if (entireBookItem.containsDescriptor(symbol))
                        entireBookItem.setQuantityForDescriptor(symbol,
                                                                ((Integer) entry.getValue()).intValue());
                }
            }
        }
        // Entire-book members with no saved weight get their current quantity recorded, so the map
        // then holds a weight for every member.
        addDefaultWeights(entireBookItem,
                          weights);

        /** Rebuild custom groups from their saved weights **/
        desktop.getAccountStore().clearCategories(new AccountType[]{AccountType.CUSTOM});
        
        // Each custom entry yields a new AccountGroup2 added to the store, in place of those the
        // category clear removed.
        Iterator iterator = groups.entrySet().iterator();
        while (iterator.hasNext() )
        {
	        Map.Entry entry = (Map.Entry) iterator.next();
            AccountGroup group = (AccountGroup) entry.getValue();
            AccountType type = group.getType();
            if (type != AccountType.CUSTOM)
                continue;

            MessageView key = (MessageView) entry.getKey();

            AccountGroup2 merged = null;
            // A ScopeKey with an order and CUSTOM scope is reused as the new group's key; any
            // other key builds the group from its type and description.
            if ((key instanceof ScopeKey) &&
                ((ScopeKey) key).getOrder() != null &&
                ((ScopeKey) key).getScope() == AccountScope.CUSTOM)
                merged = new AccountGroup2((ScopeKey) key,
                                           null,
                                           null,
                                           null,
                                           null);
            else
                merged = new AccountGroup2(type,
                                           key.getDescription());

            boolean valid = true;

            Iterator weightIterator = group.getWeights().entrySet().iterator();
            while (weightIterator.hasNext() )
            {
                Map.Entry map = (Map.Entry) weightIterator.next();

                if (map == null)
                    continue;

                AccountDescription name = desktop.getAccountByKey((MessageView) map.getKey());
                if (name == null)
                {
                    // a missing account leaves the group disabled
                    valid = false;
                    continue;
                }

                // A nested group adds each of its members at the nested entry's weight; for
                // example, weight 2 on a group of accounts A and B gives A and B quantity 2 each.
                if (name instanceof AccountGroup2)
                {
                    ObjectListView accounts = ((AccountGroup2) name).getAccountList();
                    for (Iterator k = accounts.iterator(); k.hasNext(); )
                    {
                        AccountDescription member = (AccountDescription) k.next();
                        merged.addAccount(member);
                        merged.setQuantity(member,
                                           ((Integer) map.getValue()).intValue());
                    }
                }
                else
                {
                    merged.addAccount(name);
                    merged.setQuantity(name,
                                       ((Integer) map.getValue()).intValue());
                }
            }

            // The group is still added to the store when an account is missing, but disabled and
            // not saved, so isVisible hides it.
            merged.setEnabled(valid);
            group.setSaved(valid);

            desktop.getAccountStore().addOrder(merged);
        }

        /** Reset the saved flag of named groups **/
        iterator = groups.entrySet().iterator();
        // Marks named groups of the five managed types whose identifier has a title as unsaved;
        // the loop below sets saved again only for those still listed and enabled, so the others
        // become hidden through isVisible.
        while (iterator.hasNext())
        {
            Map.Entry entry = (Map.Entry) iterator.next();
            AccountType type = ((AccountGroup) entry.getValue()).getType();
            if ((type == AccountType.ENTIRE_BOOK ||
                 type == AccountType.RISK || type == AccountType.FIRM ||
                 type == AccountType.OFFICE ||
                 type == AccountType.SALES) &&
                    ((MessageView) entry.getKey()).getTitle() != null)
            {
                ((AccountGroup) entry.getValue()).setSaved(false);
			}
        }

        ObjectListView list = desktop.getAccountsOfTypes(null,
                                                         new AccountType[]{AccountType.SALES,
                                                                   AccountType.OFFICE,
                                                                   AccountType.FIRM,
                                                                   AccountType.RISK,
                                                                   AccountType.ENTIRE_BOOK});
        for (Iterator i = list.iterator(); i.hasNext(); )
        {
            AccountGroup2 item = (AccountGroup2) i.next();
            if (!item.isEnabled())
                continue;

            AccountGroup group = (AccountGroup) groups.get(item.getDescriptor());
            // A group seen for the first time is registered with every member at weight 1 and
            // saved; its live quantities are not touched.
            if (group == null)
            {
                ObjectListView members = item.getAccountList();
                LinkedHashMap map = new LinkedHashMap();

                for (Iterator j = members.iterator(); j.hasNext(); )
                {
                    AccountDescription member = (AccountDescription) j.next();
                    map.put(member.getDescriptor(),
                            1);
                }

                AccountGroup created = new AccountGroup(true,
                                                  item.getDescriptor(),
                                                  item.getAccountType(),
                                                  map);
                groups.put(item.getDescriptor(),
                           created);
                continue;
            }

            // Entire-book groups without a title keep their saved flag and weights as they are.
            if (group.getType() == AccountType.ENTIRE_BOOK &&
                group.getIdentifier().getTitle() == null)
                continue;

            group.setSaved(true);

            HashMap map = group.getWeights();
            if (map == null)
                continue;

            // Reuses the outer iterator variable, which the earlier loops have finished with.
            for (iterator = map.entrySet().iterator();
                 iterator.hasNext(); )
            {
                Map.Entry entry = (Map.Entry) iterator.next();
                MessageView key = (MessageView) entry.getKey();

                // Weights for accounts no longer in the group are removed from the saved map, so
                // the next save drops them.
                if (item.containsDescriptor(key))
                    item.setQuantityForDescriptor(key,
                                                  ((Integer) entry.getValue()).intValue());
                else
                    iterator.remove();
            }

            addDefaultWeights(item,
                              map);
        }

        // The synthetic entire book is offered only when there is more than one regular account
        // and more than one of them is cancel-only; the loop stops once the count reaches 2.
        // Example: three regular accounts, two of them cancel-only, re-add it; with one
        // cancel-only account it stays out.
        desktop.getAccountStore().removeOrder(entireBookItem);

        int cancelOnlyOrderCount = 0;

        if (desktop.countAccountsOfTypes(new AccountType[]{AccountType.REGULAR}) > 1)
        {
            ObjectListView regularAccounts = desktop.getRegularAccounts();

            if (regularAccounts != null && regularAccounts.size() > 0)
            {
                for (Iterator i = regularAccounts.iterator(); i.hasNext() &&
                         cancelOnlyOrderCount <= 1;)
                {
                    AccountDescription account = (AccountDescription) i.next();
                    if (account != null)
                        if (OrderEntryUtilities.isCancelOnlyOrder(account))
                            cancelOnlyOrderCount++;
                }
            }

            if (cancelOnlyOrderCount > 1)
                desktop.getAccountStore().addOrder(entireBookItem);
        }

        desktop.getAccountStore().sortGroups();
    }

    /**
     * For each current member missing from the map, records its present quantity as its weight;
     * existing entries are kept. Any failure, including a null map, is reported and the map keeps
     * what was added before it.
     */
    private void addDefaultWeights(AccountGroup2 group,
                                   HashMap map)
    {
        try
        {
            ObjectListView accounts = group.getAccountList();
            for (Iterator i = accounts.iterator(); i.hasNext(); )
            {
                AccountDescription account = (AccountDescription) i.next();

                if (!map.containsKey(account.getDescriptor()))
                    map.put(account.getDescriptor(),
                            group.getQuantity(account));
            }
        }
        catch (Throwable exception)
        {
            ErrorReporter.report(exception,
                                 getClass(),
                                 "Add default values for missing accounts");
        }
    }



    /**
     * A null group is ignored; a group whose identifier is already registered replaces the
     * previous one.
     */
    public void addGroup(AccountGroup group)
    {
        if (group != null)
            groups.put(group.getIdentifier(),
                       group);
    }

    public void removeGroup(AccountGroup group)
    {
        groups.remove(group.getIdentifier());
    }

    public void updateGroup(AccountGroup group)
    {
        // The registered object is updated in place so its holders see the change; an unregistered
        // group is not added, though the live account is still rebuilt below.
        AccountGroup existing = (AccountGroup) groups.get(group.getIdentifier());
        if (existing != null)
            existing.copyFrom(group);

        OrderEntryAPI api = OrderEntryAPI.getInstance();
        AccountDescription base = api.getAccountForRefMode(group.getIdentifier(),
                                                              context.getTradingMode());

        if (base instanceof AccountGroup2)
        {
            AccountGroup2 simple = (AccountGroup2) base;
            // The live group is emptied and refilled from the weights: regular accounts at their
            // weight, nested groups expanded into members at the entry's weight, and unresolved
            // keys or other account kinds skipped.
            simple.clearAccounts();

            HashMap map = group.getWeights();
            for (Iterator i = map.entrySet().iterator(); i.hasNext(); )
            {
                Map.Entry entry = (Map.Entry) i.next();

                AccountDescription name = api.getAccountForRefMode((MessageView) entry.getKey(),
                                                                   context.getTradingMode());
                if (name == null)
                    continue;

                if (name.getAccountType() == AccountType.REGULAR)
                {
                    simple.addAccount(name);
                    simple.setQuantity(name,
                                       ((Integer) entry.getValue()).intValue());
                }
                else if (name instanceof AccountGroup2)
                {
                    ObjectListView accounts = ((AccountGroup2) name).getAccountList();
                    for (Iterator j = accounts.iterator(); j.hasNext(); )
                    {
                        AccountDescription member = (AccountDescription) j.next();
                        simple.addAccount(member);
                        simple.setQuantity(member,
                                           ((Integer) entry.getValue()).intValue());
                    }
                }
            }
        }
    }



    public AccountGroup2 getEntireBookItem()
    {
        return entireBookItem;
    }

    /**
     * Whether the account is shown: a managed group is shown once saved (see applyGroups), any
     * other account always.
     */
    public boolean isVisible(AccountDescription account)
    {
        if (!(account instanceof AccountGroup2))
            return true;

        AccountGroup group = (AccountGroup) groups.get(account.getDescriptor());
        return group == null || group.isSaved();
    }

    public boolean isEntireBookForAllLogins(AccountDescription account)
    {
        try
        {
            // True for the synthetic entire book itself or for an entire-book group account with
            // no registered AccountGroup; anything other than an AccountGroup2 gives false.
            AccountGroup2 group = null;

            if (account instanceof AccountGroup2)
                group = (AccountGroup2) account;

            if (group == null)
                return false;

            if (group == entireBookItem)
                return true;

            return (group.getAccountType() == AccountType.ENTIRE_BOOK &&
                    groups.get(group.getDescriptor()) == null);
        }
        catch (Throwable exception)
        {
            // On failure the account is treated as not being the entire book.
            ErrorReporter.report(exception,
                                 getClass(),
                                 "Is entire book for all logins. Account= " + account);
            return false;
        }
    }

    /**
     * Tries 1, 2, 3 and so on, returning the first value that is neither an order group nor has
     * contingency state; with 1 and 2 taken it returns "3".
     */
    public String nextGroupId()
    {
        OrdersManager orders = context.getOrdersManager();
        ContingenciesManager contms = context.getContingenciesManager();
        for (long i = 1; i < Long.MAX_VALUE; i++)
        {
            String value = String.valueOf(i);
            if (orders.findOrderGroup(value) == null &&
                contms.getStateFor(value) == null)
                return value;
        }

        // no free id found
        return "";
    }
}
