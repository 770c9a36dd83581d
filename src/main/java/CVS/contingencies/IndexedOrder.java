/*
 * Immutable pairing of a TestTask with an integer index, set once in the constructor and read
 * through getters.
 */
package CVS.contingencies;

class IndexedOrder
{
    private final int index;
    private final TestTask order;
    
    public IndexedOrder(TestTask order, int index)
    {
        this.index = index;
        this.order = order;
    }
    
    public int getIndex()
    {
        return index;
    }
    
    public TestTask getOrder()
    {
        return order;
    }
}
