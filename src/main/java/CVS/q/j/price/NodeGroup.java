/*
 * Temporary bucket used while DerivativeIndexer builds its tree. It holds one code as its key and
 * a growable list of issuer strings, initially sized for two.
 */
package CVS.q.j.price;

import CVS.collections.ObjectList;

import java.util.Objects;

class NodeGroup {

    public NodeGroup(DerivativeIndexer owner, String key) {

        Objects.requireNonNull(owner);


        this.key = key;
        items = new ObjectList(2);
    }


    /**
     * Releases the item list; buildTree calls this only after turning the items into leaves.
     */
    public void clear() {
        items.release(); // Clear list!
    }



    public String getKey() {
        return key;
    }

    public ObjectList getItems() {
        return items;
    }




    @Override
    public String toString() {
        return key;
    }





    public String key;
    public ObjectList items;
}
