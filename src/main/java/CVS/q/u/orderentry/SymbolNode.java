/*
 * Holds one strategy type and an optional list of child items; children stay null until
 * setChildren, and hasChildren treats null and empty the same.
 */
package CVS.q.u.orderentry;

import CVS.collections.ObjectListView;
import CVS.contract.StrategyType;

class SymbolNode
{
    private StrategyType symbol;
    private ObjectListView children;
    
    /**
     * Constructor
     * @param symbol Group's symbol
     */
    public SymbolNode(StrategyType symbol)
    {
        this.symbol = symbol;
    }
    
    public StrategyType getSymbol()
    {
        return symbol;
    }
    
    /**
     * May be null; check hasChildren before calling size.
     */
    public ObjectListView getChildren()
    {
        return children;
    }
    
    public void setChildren(ObjectListView children)
    {
        this.children = children;
    }
    
    /**
     * @return True if this symbol has children, false otherwise.
     */
    public boolean hasChildren()
    {
        return (children != null) && (children.size() > 0);
    }
}
