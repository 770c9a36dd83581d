/*
 * Holds one override entry: either a specific contract, or a product symbol with a type bitmask
 * and a list of SymbolNode entries that name strategy types, each optionally limited to certain
 * leg symbols, plus the account descriptor to use. Copies share the contract, symbol and account
 * references, but each copy fills its own strategy list through setStrategyTypes. matchesStrategy
 * lets the lookup code decide whether a strategy order is covered by this entry.
 */
package CVS.q.u.orderentry;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.Security;
import CVS.contract.StrategyType;
import CVS.r.order.MessageView;

/**
 * Represents single local override account/product data used by the OverrideAccountsStruct
 *
 */
class OverrideAccount
{

    private Security symbol;
    private Contract contract;
    private int type;
    /**
     * Holds SymbolNode items (matchesStrategy casts to them); it is created once in the
     * constructor and afterwards only cleared and refilled.
     */
    private ObjectList strategyTypes;
    private MessageView account;

    public OverrideAccount()
    {
        strategyTypes = new ObjectList();
    }

    public OverrideAccount(OverrideAccount account)
    {
        // this() must run first so strategyTypes exists before copyFrom clears and refills it.
        this();
        copyFrom(account);
    }

    public void copyFrom(OverrideAccount o)
    {
        contract = o.contract;
        symbol = o.symbol;
        type = o.type;
        account = o.account;
        setStrategyTypes(o.getStrategyTypes());
    }

    public Security getSymbol()
    {
        return symbol;
    }

    public void setSymbol(Security symbol)
    {
        this.symbol = symbol;
    }

    public Contract getContract()
    {
        return contract;
    }

    public void setContract(Contract contract)
    {
        this.contract = contract;
    }


    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public MessageView getAccount()
    {
        return account;
    }

    public void setAccount(MessageView account)
    {
        this.account = account;
    }

    public void setStrategyTypes(ObjectListView types)
    {
        // Clearing first makes this a replace, not an append.
        strategyTypes. clear();
        strategyTypes.addAll(types);
    }
    
    public ObjectListView getStrategyTypes()
    {
        return strategyTypes.getView();
    }

    /**
     * Only the first node whose type is t (compared by identity) decides the result, and no node
     * means false. With no leg filter, or a node without children, it matches; otherwise one equal
     * selected leg is enough. For example, children [A, B] with selectedLegs [C, B] gives true,
     * and [C] alone gives false.
     */
    public boolean matchesStrategy(StrategyType t, ObjectListView selectedLegs)
    {
        for (Object strategyType1 : strategyTypes) {
            SymbolNode sn = (SymbolNode) strategyType1;
            if (sn.getSymbol() == t) {
                if (selectedLegs == null || !sn.hasChildren())
                    return true;

                ObjectListView v = sn.getChildren();
                for (Object aVSL : selectedLegs) {
                    Security sym = (Security) aVSL;
                    int p = v.indexOfEqual(sym);
                    if (p >= 0)
                        return true;
                }
                return false;
            }
        }
        return false;
    }

}
