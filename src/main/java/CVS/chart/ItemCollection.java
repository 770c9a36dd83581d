/*
 * Adds and removes BoundedPanel items, and checks whether a panel is held.
 */
package CVS.chart;

interface ItemCollection {
    void addItem(BoundedPanel panel);
    void removeItem(BoundedPanel panel);
    boolean containsItem(BoundedPanel panel);
}
