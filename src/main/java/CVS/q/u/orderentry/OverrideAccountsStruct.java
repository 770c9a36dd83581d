/*
 * Keeps override entries in insertion order and indexes each one in one of two hash tables: by
 * contract when it has one, otherwise by product symbol. findAccount turns an order contract into
 * an AccountDescription. It first tries contract overrides (an exact key, then loose matches for
 * options, strategies and resolved or canonical forms), then product overrides filtered by the
 * type bitmask from getOverrideMask. toElement and fromElement convert to and from an XmlNode
 * tree, and addAccount and removeAccount keep the list and both indexes in step.
 */
package CVS.q.u.orderentry;

import CVS.quotes.ContractsApi;
import CVS.quotes.OptionChainCache;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.orderentry.OrderEntryAPI;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangesData;
import CVS.contract.FormulaInstrument;
import CVS.contract.Security;
import CVS.contract.Strategy;
import CVS.contract.StrategyType;
import CVS.xml.XmlNode;
import CVS.order.FeedSource;
import CVS.order.TradingMode;
import CVS.order.text.OeDefaults;
import CVS.orderentry2.AccountDescription;

import java.util.Iterator;
import java.util.Map;

/**
 * Used by the OverrideAccountsPane for keeping the list of override account/products
 *
 */
public class OverrideAccountsStruct
{

    /**
     * The order is the row order, and removeAccount's index refers to it.
     */
    private ObjectList accounts;

    /**
     * Each value is an ObjectList, because several overrides can share a key, for example one
     * paper and one live account for the same product.
     */
    private NullSafeHashtable accountsBySymbol;
    private NullSafeHashtable accountsByContract;


    public OverrideAccountsStruct()
    {
        accounts = new ObjectList();
        accountsBySymbol = new NullSafeHashtable();
        accountsByContract = new NullSafeHashtable();
    }

    /**
     * Each entry is rebuilt with the copy constructor and indexed again, so edits to this struct's
     * entries leave the source's entries alone. Contract, symbol and account objects are still
     * shared.
     */
    public OverrideAccountsStruct(OverrideAccountsStruct oa)
    {
        this();
        for (Object o : oa.accounts){
            OverrideAccount account = new OverrideAccount((OverrideAccount)o);
            accounts.add(account);
            indexAccount(account);
        }
    }


    public ObjectListView getAccountList()
    {
        return accounts.getView();
    }


    public AccountDescription findAccount(boolean pts, Contract contract)
    {
        // A null contract returns null before any lookup.
        if (contract == null)
            return null;

        ObjectList alist = (ObjectList) accountsByContract.get(contract);

        try {
            // On an exact-key miss, every contract key is scanned for a looser match.
            if (alist == null) {
                Security sym = contract.getInstrument();

                if (sym != null) {
                    ContractFactory factory = ContractFactory.getInstance();
                    ContractsApi api = ServiceLocator.getInstance().getContractsHandler();
                    // Records whether the factory can resolve the order contract; keys of the
                    // opposite kind are compared after resolveContract converts the order
                    // contract.
                    boolean canonical = factory.canResolve(contract);

                    for (Iterator iter = accountsByContract.entrySet().iterator(); iter.hasNext();) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        Contract key = (Contract) entry.getKey();
                        Security keySym = key.getInstrument();
                        // For two options whose getContract2 and timestamp both match, the order
                        // option is mapped through the perpetual chain cache. resolveChainOption
                        // is used when it has a settlement, resolveToChainOption otherwise, and
                        // the mapped contract is looked up. The scan does not stop at a hit, so
                        // each later qualifying key repeats the lookup and its result replaces
                        // alist.
                        if (factory.isOption(contract) && factory.isOption(key)){
                            ContractDetails opt1 = (ContractDetails) contract;
                            ContractDetails opt2 = (ContractDetails) key;
                            if (opt1.getContract2().equals(opt2.getContract2()) && 
                                opt1.getTimestamp()==opt2.getTimestamp()){
                                // map the option to its chain counterpart before the lookup
                                OptionChainCache chain = api.getPerpetualMapper();
                                Contract mappedContract;
                                if(opt1.getSettlement()!=null){
                                    mappedContract = chain.resolveChainOption(contract);
                                    alist = (ObjectList) accountsByContract.get(mappedContract);
                                } else {
                                    mappedContract = chain.resolveToChainOption(contract);
                                    alist = (ObjectList) accountsByContract.get(mappedContract);
                                }
                            }
                            continue;
                        }
                        // An option order never matches a non-option key.
                        if (factory.isOption(contract) && !factory.isOption(key)){
                            continue;
                        }
                        // Only keys whose resolvability differs from the order's are compared.
                        // Strategies must match leg by leg; other kinds need the same instrument.
                        // The order contract is then converted and looked up.
                        if (canonical != factory.canResolve(key)) {
                            if (factory.isStrategy(contract) && factory.isStrategy(key)) {
                                if (matchesLegs((Strategy) contract, (Strategy) key)) {
                                    Contract contractToUse = resolveContract(canonical, contract);
                                    alist = (ObjectList) accountsByContract.get(contractToUse);
                                }
                            }
                            else if (sym.equals(keySym)) {
                                Contract contractToUse = resolveContract(canonical, contract);
                                alist = (ObjectList) accountsByContract.get(contractToUse);
                            }
                        }
                    }
                }
            }
        }
        catch (Throwable t) {
            // A failure during the loose matching is reported and swallowed, and alist keeps
            // whatever was found so far.
            ErrorReporter.report(t, getClass(), "OverrideAccountsStruct - getAccount()");
        }

        // Once contract overrides are found, they alone decide: the first entry with the same PTS
        // flag that resolves to an AccountDescription wins. Otherwise the result is null, with no
        // fallback to product overrides.
        if (alist != null) {
            for (Object anAlist : alist) {
                OverrideAccount acc = (OverrideAccount) anAlist;
                // A PTS feed source marks a paper account, resolved in PAPER mode; any other
                // source uses LIVE.
                boolean altPts = acc.getAccount().getAccount()== FeedSource.PTS;
                if (pts!= altPts){
                    continue;
                }
                AccountDescription ld = OrderEntryAPI.getInstance(). getAccountForRefMode(acc.getAccount(), altPts?TradingMode.PAPER : TradingMode.LIVE);
                if (ld != null) {
                    return ld;
                }
            }
            return null;
        }

        // Fallback to product overrides, using the contract's kind bit and, for strategies, their
        // category.
        int mask = getOverrideMask(contract);
        StrategyType strategyType = null;
        if (contract instanceof Strategy) {
            strategyType = ((Strategy) contract).getCategory();
        }

        return findAccountByMask(pts, contract, mask, strategyType, null);
    }

    /**
     * Formulas and strategies are reduced to their first leg, with the instruments of the
     * remaining legs passed as the leg filter, and then looked up again. Strategy legs [X1, Y1,
     * Z1] become a lookup of X1 with legs [Y, Z]. Any exception is printed and yields null.
     */
    private AccountDescription findAccountByMask(boolean pts, Contract contract, int mask, StrategyType strategyType, ObjectListView legs)
    {
        if (contract == null)
            return null;
		try {
			if (contract instanceof FormulaInstrument){
				FormulaInstrument fo=(FormulaInstrument)contract;
				ObjectListView orderedLegs = fo.getOrderedLegs();
				ObjectList llegs = new ObjectList();
				Contract first=(Contract)orderedLegs.first();
				// Starts at 1 because leg 0 is the contract used for the lookup.
				for(int i=1;i<orderedLegs.size();i++){
					llegs.add(((Contract)orderedLegs.get(i)).getInstrument());
				}

				return findAccountByMask(pts, first, mask, strategyType, llegs.getView());
			}

			if (contract instanceof Strategy) {
				Strategy strategy = (Strategy) contract;
				ObjectListView orderedLegs = strategy.getLegs();
				ObjectList llegs = new ObjectList();
				Contract first=(Contract)orderedLegs.first();
				for(int i=1;i<orderedLegs.size();i++){
					llegs.add(((Contract)orderedLegs.get(i)).getInstrument());
				}
				return findAccountByMask(pts, first, mask, strategyType, llegs.getView());
			}

			Security symbol = contract.getInstrument();
			// Only product overrides for this instrument are considered; no list means null.
			ObjectList alist = (ObjectList) accountsBySymbol.get(symbol);
			if (alist == null)
				return null;

			for (Object anAlist : alist) {
				OverrideAccount acc = (OverrideAccount) anAlist;
				// type is a bitmask of the contract kinds the entry covers. Type 3 (future and
				// option) passes mask 2 but not mask 8, and mask 0 skips every entry.
				if ((acc.getType() & mask)<=0)
					continue;
				boolean altPts = acc.getAccount().getAccount()== FeedSource.PTS;
				if (pts!= altPts){
					continue;
				}
				// Strategies must also be covered by the entry's strategy list, including its leg
				// filter.
				if ((mask & 8) > 0) {
					if (!acc.matchesStrategy(strategyType, legs))
						continue;
				}

				// The first entry that passes is returned even when this resolves to null, unlike
				// the contract branch, which moves on to the next entry.
				return OrderEntryAPI.getInstance(). getAccountForRefMode(acc.getAccount(), altPts?TradingMode.PAPER : TradingMode.LIVE);
			}
			return null;
		}catch(Throwable e)
		{
			e.printStackTrace();
			return null;
		}
    }

    /**
     * Bits are 1 for future, 2 for option, 4 for formula, 8 for strategy and 0 for anything else.
     * The checks run in this order, so the first matching kind wins.
     */
    private int getOverrideMask(Contract contract)
    {
        ContractFactory factory = ContractFactory.getInstance();
        if (factory.isFuture(contract))
            return 1;
        else if (factory.isOption(contract))
            return 2;
        else if (factory.isFormula(contract))
            return 4;
        else if (factory.isStrategy(contract))
            return 8;
        else
            return 0;
    }




    public void addAccount(OverrideAccount account)
    {
        accounts.add(account);
        indexAccount(account);
    }

    public void removeAccount(int index)
    {
        OverrideAccount account;

        // The entry is read and removed while holding the list's lock; unindexing happens after
        // the lock is released.
        synchronized (accounts) {
            account = (OverrideAccount) accounts.get(index);
            accounts.removeRange(index, 1);
        }

        unindexAccount(account);
    }


    /**
     * Contract overrides store only the contract name and account. Symbol overrides also store the
     * type and a strategyTypes element, with one type child per SymbolNode and leg children for
     * its legs. An entry with neither still produces an empty override element.
     */
    public XmlNode toElement(String nodeName)
    {
        XmlNode res = new XmlNode(nodeName);
        for (Object account1 : accounts) {
            OverrideAccount account = (OverrideAccount) account1;
            XmlNode element = new XmlNode("override");
            if (account.getContract() != null) {
                element.setAttribute("contract", account.getContract().getName());
                element.addChild(OeDefaults.styles.toElement("account", account.getAccount()));
            }
            else
            if (account.getSymbol() != null) {
                element.setAttribute("symbol", account.getSymbol().getSymbolName());
                element.setAttribute("type", String.valueOf(account.getType()));
                element.addChild(OeDefaults.styles.toElement("account", account.getAccount()));
                XmlNode st = new XmlNode("strategyTypes");
                for (SymbolNode node : (Iterable<SymbolNode>) account.getStrategyTypes()) {
                    StrategyType type = node.getSymbol();
                    XmlNode tn = new XmlNode("type");
                    tn.setAttribute("id", type.getCode());
                    if(node.hasChildren()){
                        for(Security sym:(Iterable<Security>) node.getChildren()){
                            XmlNode p = new XmlNode("leg");
                            p.setAttribute("symbol", sym.getSymbolName());
                            tn.addChild(p);
                        }
                    }
                    st.addChild(tn);
                }
                element.addChild(st);
            }
            res.addChild(element);
        }
        return res;
    }

    public static OverrideAccountsStruct fromElement(XmlNode element)
    {
        if (element == null)
            return null;

        ContractFactory factory = ContractFactory.getInstance();

        ExchangesData ed = ExchangesData.getInstance();
        
        OverrideAccountsStruct accounts = new OverrideAccountsStruct();
        for (Iterator iter = element.getChildren().iterator(); iter.hasNext();) {
            XmlNode child = (XmlNode) iter.next();
            // Children with neither attribute are skipped. If both are present, the contract
            // branch runs last and overwrites the account, and indexAccount files the entry by
            // contract.
            if (child.getAttribute("symbol") != null || child.getAttribute("contract") != null) {
                OverrideAccount account = new OverrideAccount();
                if (child.getAttribute("symbol") != null) {
                    Security sym = ExchangesData.getInstance().getProductById(child.getAttribute("symbol"));
                    account.setSymbol(sym);
                    // A missing or non-numeric type makes parseInt throw, and nothing here catches
                    // it.
                    account.setType(Integer.parseInt(child.getAttribute("type")));
                    account.setAccount(OeDefaults.styles.parseAccount(child.getChild("account")));
                    XmlNode stRoot = child.getChild("strategyTypes");
                    ObjectList strategyTypes = new ObjectList();
                    if (stRoot != null) {
                        for (Iterator iter1 = stRoot.getChildren().iterator(); iter1.hasNext();) {
                            XmlNode stXml = (XmlNode) iter1.next();
                            StrategyType type = StrategyType.forCode(stXml.getAttribute("id"));
                            SymbolNode sn = new SymbolNode(type);
                            ObjectList legs = null;
                            for (Iterator iter2 = stXml.getChildren().iterator(); iter2.hasNext();) {
                                XmlNode leg = (XmlNode) iter2.next();
                                // Only "leg" children count. With none, legs stays null and the
                                // node gets null children.
                                if (!leg.getCode().equals("leg"))
                                    continue;
                                if (legs==null)
                                    legs = new ObjectList();
                                legs.add(ed.getProductById(leg.getAttribute("symbol")));
                            }
                            sn.setChildren(legs!=null?legs.getView():null);
                            strategyTypes.add(sn);
                        }
                    }
                    else {
                        // Without a strategyTypes element, every distinct strategy category the
                        // options cache lists for the product is allowed, with no leg filter.
                        ObjectListView strategies = ServiceLocator.getInstance().getQuoteHandler().getOptions().getCache().getStrategiesForSymbol(sym);
                        if (strategies != null) {
                            ObjectList types = new ObjectList();
                            for (Iterator iter1 = strategies.iterator(); iter1.hasNext();) {
                                Strategy strategy = (Strategy) iter1.next();
                                StrategyType type = strategy.getCategory();
                                // indexOf keeps each category only once.
                                if (types.indexOf(type) < 0) {
                                    types.add(type);
                                }
                            }
                            for (Iterator iter1 = types.iterator(); iter1.hasNext();) {
                                StrategyType type = (StrategyType) iter1.next();
                                strategyTypes.add(new SymbolNode(type));
                            }
                        }
                    }
                    account.setStrategyTypes(strategyTypes.getView());
                }
                if (child.getAttribute("contract") != null) {
                    account.setContract(factory.findContract(child.getAttribute("contract")));
                    account.setAccount(OeDefaults.styles.parseAccount(child.getChild("account")));
                }

                accounts.addAccount(account);
            }
        }
        return accounts;
    }


    private void indexAccount(OverrideAccount account)
    {
        if (account == null)
            return;
        // A set contract takes precedence over the symbol. An entry with neither stays in the list
        // but is in neither index, so findAccount never returns it.
        if (account.getContract() != null) {
            ObjectList alist = (ObjectList) accountsByContract.get(account.getContract());
            if (alist == null) {
                alist = new ObjectList();
                accountsByContract.put(account.getContract(), alist);
            }
            alist.add(account);
        }
        else if (account.getSymbol() != null) {
            ObjectList alist = (ObjectList) accountsBySymbol.get(account.getSymbol());
            if (alist == null) {
                alist = new ObjectList();
                accountsBySymbol.put(account.getSymbol(), alist);
            }
            alist.add(account);
        }
    }

    private void unindexAccount(OverrideAccount account)
    {
        if (account == null)
            return;
        if (account.getContract() != null) {
            ObjectList alist = (ObjectList) accountsByContract.get(account.getContract());
            if (alist == null)
                return;
            // Removal is by reference, so an equal but separate entry stays indexed.
            alist.removeIdentity(account);
            // Empty contract lists are dropped. Symbol lists stay even when empty, and
            // findAccountByMask then returns null for them.
            if (alist.size() == 0)
                accountsByContract.remove(account.getContract());
        }
        else if (account.getSymbol() != null) {
            ObjectList alist = (ObjectList) accountsBySymbol.get(account.getSymbol());
            if (alist == null)
                return;
            alist.removeIdentity(account);
        }
    }

    private boolean matchesLegs(Strategy o1, Strategy o2)
    {
        // The category must be non-null and equal, the leg counts equal, and the leg instruments
        // equal in order; [ES, NQ] against [NQ, ES] fails.
        if (o1.getCategory()==null || !o1.getCategory().equals(o2.getCategory())){
            return false;
        }
        ObjectListView orderedLegs1 = o1.getLegs();
        ObjectListView orderedLegs2 = o2.getLegs();
        if (orderedLegs1.size()!=orderedLegs2.size())
            return false;
        for(int i=0;i<orderedLegs1.size();i++){
            Contract leg1 = (Contract) orderedLegs1.get(i);
            Security l1=leg1.getInstrument();
            Contract leg2 = (Contract) orderedLegs2.get(i);
            Security l2=leg2.getInstrument();
            if(!l1.equals(l2))
                return false;
        }
        return true;
    }


    private Contract resolveContract(boolean canonical, Contract o2)
    {
        // A resolvable contract is filled in with resolveWithDefaults; any other contract is
        // canonicalized.
        if (canonical)
            return ContractFactory.getInstance().resolveWithDefaults(o2);
        else
            return ContractFactory.getInstance().canonicalize(o2);
    }

}
