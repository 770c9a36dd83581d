package CVS.K.algo;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.util.Objects;

/**
 * A chain of block names.
 * */
class Chain extends LifecycleObject {
    private ObjectList names = new ObjectList();

    /**
     * The sorter is required but not kept.
     */
    public Chain(BlockSorter o){
    	Objects.requireNonNull(o);
        names = new ObjectList();
    }

    public Chain(BlockSorter o, ObjectListView names) {
    	Objects.requireNonNull(o);
        this.names = new ObjectList();
        // The names are copied into a new list, so a forked chain grows independently of its
        // source.
        this.names.addAll(names);
    }

    /**
     * Free memory.
     * */
    @Override
    public void release() {
        if(isReleased2())return;
        names.release();
        super.release();
    }

    /**
     * Append name to ordered nodes.
     * */
    public void addName(String name) {
        names.add(name);
    }

    public ObjectListView getNames() {
        return names.getView();
    }

    /**
     * Check whether given name is a node of this chain
     * @param name node name
     * @return TRUE when chain has a node of this name; else FALSE.
     * */
    public boolean containsName(String name) {
        // Names match by equality, not identity.
        return names.indexOfEqual(name)>=0;
    }
}
