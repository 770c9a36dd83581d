/*
 * Pairs a boolean flag with an int index, both set by the constructor and only read afterwards.
 */
package CVS.look.settings2;

/** a flag paired with an index */
public class ProductKey
{
    private boolean flag;
    private int index;

    public ProductKey(boolean flag, int index)
    {
        this.flag = flag;
        this.index = index;
    }

    public boolean getFlag() { return flag; }
    public int getIndex() { return index; }
}
