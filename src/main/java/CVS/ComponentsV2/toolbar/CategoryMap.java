package CVS.ComponentsV2.toolbar;

import CVS.test.InstanceMonitor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  Class to hold the data and relationship between the categories and tools 
 * 
 */

class CategoryMap  {
    
    //Categories
    private Hashtable groups;
    
    
    public CategoryMap() {
        //Construct
        
        //Instance monitor
        InstanceMonitor.getInstance().onInstanceCreated(this.getClass());  
        
        //Init
        this.groups = new Hashtable();
    }
    

    
    @Override
    protected void finalize() throws Throwable {
        //Instance monitor
         InstanceMonitor.getInstance().onInstanceReleased(this.getClass());              
        super.finalize();
    }
    
    /**
     * Hashtable.put with an equal key keeps the stored key and replaces its list, so adding a name
     * again empties that group.
     */
    public void addGroup(CategoryKey cat) {
        
        //Add group
        groups.put(cat, new Vector());
    }
    

    /**
     * Linear scan comparing names; returns the key object held in the table, or null.
     */
    public CategoryKey findGroup(String name) {
        
        //Get enumeration
        Enumeration en = this.groups.keys();
        
        //Iterate
        while (en.hasMoreElements()) {
            //Try to get key
            CategoryKey k = (CategoryKey) en.nextElement();     
            
            
            //Compare            
            if (k.getName().equals(name)) {
                return k;
            }
        }
        
        //Not found
        return null;
    }

    
    /**
     * Hashtable key order is unspecified, so groups come back in no fixed order.
     */
    public Enumeration getGroupKeys() {
        //Return
        return groups.keys();
    }

    
    /**
     * Unknown categories are ignored. The duplicate check uses identity, so two distinct entries
     * with the same name can both be added.
     */
    public void addItem(String categoryName, ToolEntry item) {
        
        //Get group
        CategoryKey group = findGroup(categoryName);
        if (group == null) {
            //Not found
            return;
        }
        
        //Add entry to category
        Vector items = (Vector) this.groups.get(group);
        
        //Check if item exists
        if (items.indexOf(item) < 0) {
            //Not exists
            items.addElement(item);            
        }
            
    }

    
    /**
     * Removes the first matching entry; an unknown category or an absent entry changes nothing.
     */
    public void removeItem(String categoryName, ToolEntry item) {
        //Remove entry
        
        //Get group
        CategoryKey group = findGroup(categoryName);
        if (group == null) {
            //Not found
            return;
        }
        
        //Get the item list of this entry
        Vector items = (Vector) this.groups.get(group);
        items.removeElement(item);
        
    }

    
    public void clearItems(String categoryName) {
        //Clear items
        
        //Get group
        CategoryKey group = findGroup(categoryName);
        if (group == null) {
            //Not found
            return;
        }        
        
        //Get the item list of this entry
        Vector items = (Vector) this.groups.get(group);
        items.clear();
    }

    
    /**
     * Returns null for an unknown category, so callers must check. The enumeration reads the live
     * list.
     */
    public Enumeration getItems(String categoryName) {
        
        //Get group
        CategoryKey group = findGroup(categoryName);
        if (group == null) {
            //Not found
            return null;
        }        
        
        //Get the item list of this entry        
        Vector items = (Vector) this.groups.get(group);
        
        //Return enumeration
        return items.elements();
    }

    /**
     * The first entry whose name matches is returned.
     */
    public ToolEntry findItem(String categoryName, String itemName) {
        
        //Get category
        CategoryKey key = findGroup(categoryName);
        if (key == null) {
            //Not exists
            return null;
        }
        
        
        //Get the item list of this entry        
        Vector items = (Vector) this.groups.get(key);
        
        //Iterate
        for (int i = 0; i < items.size(); i++) {
            //Get item
            ToolEntry item = (ToolEntry) items.elementAt(i);
            
            if (item.getName().equals(itemName)) {
                //Got           
                return item;
            }
        }
        
        //Not found
        return null;        
    }
    
    

    /**
     * Builds new lists but shares the key and entry objects, so changes made to an entry show in
     * both maps. Object.clone is not used.
     */
    @Override
    public Object clone() {
        //Create a copy clone with different references but same content
        CategoryMap copy = new CategoryMap();
        
        
        //Copy entry by entry
        Enumeration groupKeys = getGroupKeys();
        
        while (groupKeys.hasMoreElements()) {
            //Get group            
            CategoryKey group = (CategoryKey) groupKeys.nextElement();
            
            //Add group
            copy.addGroup(group);
            
            //Get items
            Enumeration items = getItems(group.getName());
            
            // getItems cannot return null here because the key came from this map.
            while (items.hasMoreElements()) {
                //Add next item
                ToolEntry item = (ToolEntry) items.nextElement();
                
                //Add as new reference same object
                copy.addItem(group.getName(), item);
            }
        }        
        
        
     
        //Done
        return copy;
    }    
    
}
