/*
 * Holds ints in a growable list indexed directly by key. Unset or negative keys read as 0, and a
 * write past the end pads the list with zeros first. Both methods synchronize on the instance.
 */
package CVS;

import CVS.collections.IntList;

import java.util.Objects;

class KeyHandler
{
    private IntList values;
    
    KeyHandler(Provisioning contingency)
    {
        Objects.requireNonNull(contingency);
        this.values = new IntList();
    }
    
    public synchronized int getValue(int k)
    {
        if (k < 0 || k >= this.values.size()) return 0;
        
        return this.values.get(k);
    }
    
    public synchronized void setValue(int k, int value)
    {
        if (k < 0) return;
        
        while (this.values.size() <= k)
        {
            this.values.add(0);
        }
        
        this.values.set(value, k);
    }
}
