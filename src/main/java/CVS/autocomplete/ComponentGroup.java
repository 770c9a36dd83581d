/*
 * Keeps an ordered list of chart components and is itself a component, so groups can nest and
 * painting recurses through the tree. Every add, insert and remove method first updates each
 * affected child's parent link and then changes the list, so parent names the group holding the
 * child.
 */
package CVS.autocomplete;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import java.awt.Graphics;

/**
 * A collection of {@link ChartComponent}s.
 * This itself is a {@link ChartComponent}.
 */
class ComponentGroup extends ChartComponent {
    private ObjectList children = new ObjectList();

    public ComponentGroup() {
        super();
    }

    public void addChild(ChartComponent child) {
        child.parent = this;
        this.children.add(child);
    }

    /**
     * Each element of the view must be a ChartComponent; if a cast fails, the loop stops before
     * the list changes, but children already visited keep their new parent.
     */
    public void addChildren(ObjectListView children) {
        for (int i = 0; i < children.size(); i++) {
            ((ChartComponent) children.get(i)).parent = this;
        }
        this.children.addAll(children);
    }

    public void insertChild(ChartComponent child, int pos) {
        child.parent = this;
        this.children.insert(child, pos);
    }

    public void insertChildren(ObjectListView children, int pos) {
        for (int i = 0; i < children.size(); i++) {
            ((ChartComponent) children.get(i)).parent = this;
        }
        this.children.insertAll(children, pos);
    }

    /**
     * Example: start 2 and length 3 detach children 2, 3 and 4, and then the same three are
     * removed from the list.
     */
    public void removeRange(int start, int length) {
        for (int i = start; i < start + length; i++) {
            ((ChartComponent) children.get(i)).parent = null;
        }
        this.children.removeRange(start, length);
    }

    public int size() {
        return children.size();
    }

    public ChartComponent getChild(int pos) {
        return (ChartComponent) children.get(pos);
    }

    public ChartComponent getLastChild() {
        return (ChartComponent) children.last();
    }

    public ObjectListView getChildren() {
        return children.getView();
    }

    public void removeAll() {
        for (int i = 0; i < children.size(); i++) {
            ((ChartComponent) children.get(i)).parent = null;
        }
        this.children.clear();
    }

    @Override
    public void paint(Graphics g) {
        // Children paint in list order, so later ones draw over earlier ones; the visibility flag
        // is not consulted here.
        for (int i = 0; i < children.size(); i++) {
            ((ChartComponent) children.get(i)).paint(g);
        }
    }

}
