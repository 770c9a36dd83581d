/*
 * Keeps a growable list of strings addressed by id, where id 40 maps to slot 0. Reads outside the
 * filled range return an empty string, and writes pad the list with empty strings up to the target
 * slot. Both accessors are synchronized on the instance.
 */
package CVS;

import CVS.collections.ObjectList;

import java.util.Objects;

class AncestorHandler
{
    private ObjectList values;
    
    AncestorHandler(Provisioning contingency)
    {
        Objects.requireNonNull(contingency);
        this.values = new ObjectList(1);
    }
    
    // ids start at 40, stored from index 0
    private int toIndex(int k)
    {
        return k - 40;
    }
    
    public synchronized String getText(int k)
    {
        int index = this.toIndex(k);
        
        if (index < 0 || index >= this.values.size()) return "";
        
        return (String)this.values.get(index);
    }
    
    public synchronized void setText(int k, String data)
    {
        int index = this.toIndex(k);
        
        if (index < 0) return;
        
        if (data == null) data = "";
        
        // Padding lets setText(45, x) on an empty list fill slots 0 to 4 with empty strings before
        // the value is written at slot 5.
        while (this.values.size() <= index)
        {
            this.values.add("");
        }
        
        this.values.set(data, index);
    }
}
