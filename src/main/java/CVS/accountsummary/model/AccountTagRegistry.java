/*
 * Keeps one shared, lazily built set of the account balance fields that the account summary
 * supports, with three of them included only when FeatureGate.isNotBuildCode51Too allows.
 * getInstance builds it with double-checked locking on the volatile instance, and clearInstance
 * drops it so the next call rebuilds the set and re-reads the gate. PieChart uses containsTag to
 * discard loaded slices whose field is not listed, and createTagItems turns every tag into a
 * BalanceFieldItem sorted by its string form.
 */
package CVS.accountsummary.model;

import CVS.FeatureGate;
import CVS.accountsummary.ui.BalanceFieldItem;
import CVS.order.AccountField;
import CVS.order.FeedSource;
import CVS.util.Sorter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/** the sharable registry of supported-account tags definitions */
public class AccountTagRegistry {

	/**
	 * volatile so the double-checked locking in getInstance and clearInstance publishes a fully
	 * built registry to other threads.
	 */
	private static volatile AccountTagRegistry instance;

	private HashSet tags;
	private TagComparator comparator = new TagComparator();

    /**
     * Singleton instance retriever.
     */
    public static AccountTagRegistry getInstance()
    {
        if (instance == null)
        {
            synchronized (AccountTagRegistry.class)
            {
                if (instance == null)
                {
                	instance = new AccountTagRegistry();
                }
            }
        }
        return instance;
    }

    public static void clearInstance()
    {
        if (instance != null)
        {
            synchronized (AccountTagRegistry.class)
            {
                if (instance != null)
                {
                    instance.clearFields();
                    instance = null;
                }
            }
        }
    }

    /**
     * Singleton constructor.
     */
    private AccountTagRegistry()
    {
    	initTags();
    }

    private void clearFields()
    {
    	// Fields are cleared before the instance reference is dropped; a thread still holding the
    	// old reference would then see null fields.
    	tags = null;
    	comparator = null;
    }

    private void initTags()
    {
    	// A HashSet keeps duplicates out, but its iteration order is unspecified, which is why
    	// createTagItems sorts its output.
    	tags = new HashSet();

    	tags.add(AccountField.CURRENT_MAINTENANCE_MARGIN);
    	tags.add(AccountField.CURRENT_INITIAL_MARGIN);
    	tags.add(AccountField.CURRENT_MAINTENANCE_MARGIN_INCL_ORDERS);
    	tags.add(AccountField.CURRENT_INITIAL_MARGIN_INCL_ORDERS);
    	tags.add(AccountField.MTM_TOTAL_OPEN_TRADE_EQUITY);
    	tags.add(AccountField.SOD_ENDING_BALANCE);    	
    	tags.add(AccountField.EQUITIES_MARKET_VALUE);

    	// The gate is read only when the set is built, so a change in its result takes effect
    	// after clearInstance and a new getInstance.
    	if(FeatureGate.isNotBuildCode51Too()) {
    		tags.add(AccountField.INTRADAY_COMMISSIONS_APPLIED);
    	}
    	
    	tags.add(AccountField.MTM_TOTAL_ACCOUNT_EQUITY);
    	
    	if(FeatureGate.isNotBuildCode51Too()) {
    		tags.add(AccountField.INTRADAY_FEES_APPLIED);
    	}
    	
    	tags.add(AccountField.LONG_OPTION_VALUE);    	

    	if(FeatureGate.isNotBuildCode51Too()) {
    		tags.add(AccountField.NET_CASH_OPERATIONS);
    	}

    	tags.add(AccountField.SHORT_OPTION_VALUE);
    	tags.add(AccountField.GROSS_FUTURES_PROFIT_LOSS);
    	tags.add(AccountField.NET_OPTION_VALUE);
    	tags.add(AccountField.LONG_OPTION_PREMIUM);
    	tags.add(AccountField.SECURITIES_ON_DEPOSIT);
    	tags.add(AccountField.SHORT_OPTION_PREMIUM);
    	tags.add(AccountField.NET_OPTION_PREMIUM);
    	tags.add(AccountField.EQUITIES_PURCHASE);
    	tags.add(AccountField.NET_LIQUIDATION_VALUE);
    	tags.add(AccountField.EQUITIES_SALE);
    	tags.add(AccountField.MARGIN_CREDIT);
    	tags.add(AccountField.EQUITIES_PURCHASE_SALE);
    	tags.add(AccountField.POTENTIAL_OPTION_PREMIUM_PURCHASE);
    	tags.add(AccountField.POTENTIAL_EQUITY_PURCHASE);
    	tags.add(AccountField.PURCHASING_POWER);
    	tags.add(AccountField.MTM_ENDING_BALANCE);
    	tags.add(AccountField.EQUITIES_PURCHASING_POWER);
    	tags.add(AccountField.SOD_TOTAL_OPEN_TRADE_EQUITY);
    }

    /** Tests if the given TAG is included in the registry */
    public boolean containsTag(AccountField tag)
    {
        // A null tag is reported as absent instead of being looked up.
        return (tag != null && tags.contains(tag)) ? true : false;
    }

	/** Creates a sorted vector list of BalanceFieldItem elements generated from the tags collection */
	public static Vector createTagItems(FeedSource feed)
	{
		Iterator iter = getInstance().tags.iterator();
		Vector v = new Vector();
		BalanceFieldItem item;
		AccountField tag;
		while (iter.hasNext()) {
			tag = (AccountField)iter.next();
			item = new BalanceFieldItem(tag, feed);
			v.add(item);
		}
		// The sort fixes a stable display order, alphabetical by each item's toString, regardless
		// of the set's order.
		Sorter.sort(v, getInstance().comparator);
		return v;
	}

}
