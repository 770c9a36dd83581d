package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyListener;
import CVS.xml.XmlNode;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A list of data views.
 */
class DataViewList extends LifecycleObject {

    /**
     * Lifecycle object list
     * @see CVS.collections.ObjectList
     */
        private ObjectList items;
        {
            this.items = new ObjectList(0);
        }
        
        /**
         * CTOR
         */
        public DataViewList() {
            super();
        }
        
        /* (non-Javadoc)
         * @see CVS.LifecycleObject#release()
         */
        @Override
        public void release() {
            if (isReleased2()) {
                return;
            }
            // The item list is released before this object. A second release returns early.
            this.items.release();
            super.release();
        }
        
        /**
         * Returns the number of items in the list
         * @return Item count
         */
        public int size() {
            return this.items.size();
        }
        
        /**
         * Returns item in the list
         * @param index The index for item
         * @return The item in the list
         */
        public DataView getItem(int index) {
            // The index must be below size(). The cast holds because addItem accepts only
            // DataView.
            return (DataView)this.items.get(index);
        }
        
        /**
         * Adds item to the list
         * @param item The item
         */
        public void addItem(DataView item) {
            this.items.add(item);
        }
        
        /**
         * Removes item from list
         * @param item Item to remove
         */
        public void removeItem(DataView item) {
            // Removal is by identity. An equal but different instance is not removed.
            this.items.removeIdentity(item);
        }
        
        /**
         * Finds item by name
         * @param name The name parameter
         * @return The first item with parameter matching name
         */
        public DataView findByName(String name) {
            // A null name finds nothing. The first view whose name equals the argument wins, so
            // later views with a duplicate name cannot be found by name.
            if (name==null) {return null;}
        
            for (int i = 0; i < this.items.size(); i++) {
                DataView item = (DataView)this.items.get(i);
                if (item.getName().equals(name)) {
                    return item;
                }
            }
            return null;
        }
        
        /**
         * Saves the state of the view to xml
         * @return The xml node that represents this view
         */
        public XmlNode saveState() {
            // Each view's property node is tagged with its name as id, which loadState uses to
            // match it back.
            XmlNode node = new XmlNode("dataViewSensitive");
        
            for (int i = 0; i < this.items.size() ; i++) {
                DataView item = (DataView)this.items.get(i);
        
                XmlNode kind = item.getProperties().getPropertyKind();
                kind.setAttribute("id", item.getName());
                node.addChild(kind);
            }
            return node;
        }
        
        /**
         * Loads the state of the view from xml
         * @param description Xml node
         */
        public void loadState(XmlNode description) {
            // A null node is ignored. Children whose id matches no current view are skipped, and
            // each matched view is refreshed after its properties are applied.
            if (description == null) {
                return;
            }
            
            Vector nodes = description.getChildren();
            for (int i = 0; i < nodes.size(); i++) {
                XmlNode node = (XmlNode)nodes.elementAt(i);
                DataView item = this.findByName(node.getAttribute("id"));
                if (item != null) {
                    item.getProperties().setPropertyKind(node);
                    item.refresh();
                }
            }
        }
        
        /**
         * Adds property listener fo all items
         * @param listener Property listener.
         */
        public void addListener(PropertyListener listener) {
            // The listener is attached to every property of every view present now. Views added
            // later do not get it, so removeListener must be given the same instance.
            for (int i = 0; i < this.items.size(); i++) {
                PropertyContainer container = ((DataView)this.items.get(i)).getProperties();
                Enumeration en = container.propertyNames();
                while (en.hasMoreElements()) {
                    container.getProperty((String)en.nextElement()).addChangeListener(listener);
                }
            }
        }
        
        /**
         * Removes given property listener from all items
         * @param listener Property listener
         */
        public void removeListener(PropertyListener listener){
            for (int i = 0; i < this.items.size(); i++) {
                PropertyContainer container = ((DataView)this.items.get(i)).getProperties();
                Enumeration en = container.propertyNames();
                while (en.hasMoreElements()) {
                    container.getProperty((String)en.nextElement()).removeChangeListener(listener);
                }
            }
        }
}
