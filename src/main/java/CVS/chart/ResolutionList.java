/*
 * Keeps the resolutions of a chart group as a list of ResolutionItem entries plus a cache of their
 * NamedItem values, both starting as the preset defaults. addResolution, removeItem and
 * setResolutions change both lists, and the items are resorted with ResolutionItemComparator after
 * each add or replace. After an add the cache can fall out of item order, so getResolutions and
 * containsResolution first call syncResolutions to rewrite it from the items. release frees each
 * item, then both lists.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.util.Sorter;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.util.Objects;

public class ResolutionList extends LifecycleObject {

    //resolution items
    private ObjectList items;
    //loaded resolutions
    private ObjectList resolutionCache = new ObjectList(IntervalPresets.defaultIntervals.length);

    ResolutionList(LayoutGroup owner) {
        super();
        Objects.requireNonNull(owner);
        //create internal list
        this.resolutionCache.addAll(IntervalPresets.defaultIntervals); 
        //create items
        items = new ObjectList(IntervalPresets.defaultIntervals.length);
        // The items keep the preset order here; they are sorted only on the first addResolution or
        // setResolutions call.
        for(int i = 0; i < IntervalPresets.defaultIntervals.length; ++i) {
            ResolutionItem item = new ResolutionItem(this);
            item.setResolution(IntervalPresets.defaultIntervals[i]);
            //add to the list
            items.add(item);
        }
        
    }

    /**
     * Items are released before the list that holds them; a second call returns at once.
     */
    @Override
    protected void release() {
        if(isReleased2())
            { return; }
        //release components
        for(int i = 0; i < items.size(); ++i) {
            ((ResolutionItem)items.get(i)).release();
        }
        //release list
        this.items.release();
        //release internal list
        resolutionCache.release();
        super.release();
    }

    public int size() {
        return items.size();
    }

    public ResolutionItem getItem(int index) {
        return (ResolutionItem)items.get(index);
    }

    /**
     * Both removals go by identity, so an equal but distinct resolution in the cache is left in
     * place.
     */
    public void removeItem(ResolutionItem item) {
        //remove from the cache
        resolutionCache.removeIdentity(item.getResolution());
        //remove from the list
        items.removeIdentity(item);
    }

    /**
     * The new resolution is appended to the cache unsorted while the items are resorted, so the
     * cache order can differ until the next syncResolutions. A duplicate is not checked for and is
     * added again.
     */
    public ResolutionItem addResolution(NamedItem res) {
        //add to the resolution cache
        resolutionCache.add(res);
        //create a new item
        ResolutionItem item = new ResolutionItem(this);
        item.setResolution(res);
        items.add(item);
        //sort items
        sortItems();
        return item;
    }

    private void sortItems() {
        Sorter.sort(items, new ResolutionItemComparator(this));
    }

    /**
     * Rewrites the cache so that index i holds the resolution of item i, which gives the sorted
     * item order. The cache is cleared first only when its size differs from the item count.
     */
    private void syncResolutions() {
        // synchronize the cache with the items
        if(resolutionCache.size() != items.size()) {
            resolutionCache.clear();
            resolutionCache.ensureCapacity(items.size());
        }
        synchronized(items) {
            for(int i = 0; i < items.size(); ++i) {
                ResolutionItem item = (ResolutionItem)items.get(i);
                resolutionCache.set(item.getResolution(), i);
            }
        }
    }

    /**
     * The cache is synced to the item order before its view is handed out.
     */
    public ObjectListView getResolutions() {
        syncResolutions();
        return resolutionCache.getView();
    }

    /**
     * The cache takes the given list as it is, while the old items are released and replaced by
     * new ones built from that list and then sorted.
     */
    public void setResolutions(ObjectListView resolutions) {
        //set resolutions
        this.resolutionCache.clear();
        this.resolutionCache.addAll(resolutions);
        //update items
        synchronized(items) {
            //release items
            for(int i = 0; i < items.size(); ++i) {
                ((ResolutionItem)items.get(i)).release();
            }
            items.clear();
            //create items
            for(int i = 0; i < resolutions.size(); ++i) {
                NamedItem n = (NamedItem)resolutions.get(i);
                ResolutionItem item = new ResolutionItem(this);
                item.setResolution(n);
                items.add(item);
            }
            //sort items
            sortItems();
        }
    }

    //check Content
    public boolean containsResolution(NamedItem res) {
        syncResolutions();
        // The lookup uses equality rather than identity, so a distinct object equal to a listed
        // resolution counts as contained.
        return (resolutionCache.indexOfEqual(res) >= 0);
    }
    
}
