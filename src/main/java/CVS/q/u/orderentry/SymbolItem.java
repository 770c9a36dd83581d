/*
 * Entry in the strategy list: wraps a SymbolNode for one strategy type plus, for grouped
 * categories, the list of instruments offered as its children. The node's own children hold the
 * chosen subset, which SymbolItemDialog shows as checked.
 */
package CVS.q.u.orderentry;

import CVS.collections.ObjectListView;
import CVS.contract.StrategyType;

final class SymbolItem
{
    private SymbolNode node;
    private ObjectListView filteredChildren;
        
    /**
     * Constructor.
     * @param symbol Item symbol
     */
    public SymbolItem(StrategyType symbol)
    {
        this(new SymbolNode(symbol), null);
    }
    
    public SymbolItem(SymbolNode symbol)
    {
        this(symbol, null);
    }
    
    public SymbolItem(SymbolNode node, ObjectListView children)
    {
        this.node = node;
        this.filteredChildren = children;
    }
    
    public SymbolNode getNode()
    {
        return node;
    }
    
    public ObjectListView getChildren()
    {
        return node.getChildren();
    }
    
    /**
     * Returns false without an offered list; otherwise true when the node has chosen children
     * whose count differs from the offered count, so 3 offered and 2 chosen gives true, and none
     * chosen gives false.
     */
    public boolean isChildCountChanged()
    {
        if (filteredChildren == null)
            return false;
        
        int iFC = filteredChildren.size();
        int iNCC = node.hasChildren() ? node.getChildren().size() : 0;
        return ((iNCC != 0) && (iFC != iNCC));
    }

    public void setChildren(ObjectListView childNodes)
    {
        node.setChildren(childNodes);
    }
    
    public ObjectListView getFilteredChildren()
    {
        return filteredChildren;
    }
    
    /**
     * @return True if item has more than one child, false otherwise.
     */
    public boolean hasMultipleChildren()
    {
        return (filteredChildren != null) && (filteredChildren.size() > 1);
    }

    @Override
    public String toString()
    {
        return node.getSymbol().getDescription();
    }
    
    /**
     * Equality compares the strategy types by reference, not by equals.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof SymbolItem)
            return (this.node.getSymbol() == ((SymbolItem)obj).node.getSymbol());
        else
            return false;
    }
}
