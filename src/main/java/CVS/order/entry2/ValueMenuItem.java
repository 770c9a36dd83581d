/*
 * Menu item carrying an arbitrary value; as a MenuMarker, saveItems drops it instead of keeping
 * it.
 */
package CVS.order.entry2;

import javax.swing.JMenuItem;

class ValueMenuItem extends JMenuItem implements MenuMarker {
    private Object value;


    public ValueMenuItem() {
        super();
    }


    public Object getValue() {
        return value;
    }


    public void setValue(Object value) {
        this.value = value;
    }
}
