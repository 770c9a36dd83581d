/*
 * Caches IdNamePair values in two separate hashtables, one keyed by long and one by int, so the
 * same number stored under the two key types maps to different entries. release returns early if
 * already released; otherwise it turns off Provisioning.verbose and empties both tables before the
 * parent release.
 */
package CVS;

import java.util.Hashtable;
import java.util.Objects;

@SuppressWarnings("unchecked")
class KeyedObjectCache extends LifecycleObject
{
    private Hashtable longKeyed;
    private Hashtable intKeyed;
    
    public KeyedObjectCache(Provisioning contingency)
    {
        super();
        Objects.requireNonNull(contingency);
        this.longKeyed = new Hashtable();
        this.intKeyed = new Hashtable();
    }
    
    @Override
    public void release()
    {
        if (isReleased2()) return;
        
        Provisioning.verbose = false;
        this.longKeyed.clear();
        this.intKeyed.clear();
        super.release();
    }
    
    public void putByLongKey(long key, IdNamePair value)
    {
        this.longKeyed.put(key, value);
    }
    
    public void putByIntKey(int key, IdNamePair value)
    {
        this.intKeyed.put(key, value);
    }
    
    public IdNamePair getByLongKey(long key)
    {
        return (IdNamePair)this.longKeyed.get(key);
    }
    
    public IdNamePair getByIntKey(int key)
    {
        return (IdNamePair)this.intKeyed.get(key);
    }
}
