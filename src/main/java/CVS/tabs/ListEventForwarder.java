/*
 * Adapts ValueListener to a SelectList: each valueChanged call is passed unchanged to the list's
 * fireEvent, which notifies its registered listeners.
 */
package CVS.tabs;

import CVS.collections.ObjectListView;

import java.util.Objects;

class ListEventForwarder implements ValueListener {
    final SelectList list;

    ListEventForwarder(SelectList list) {
        Objects.requireNonNull(list);
        this.list = list;
    }

    @Override
    public void valueChanged(String key, ObjectListView response) {
        list.fireEvent(key, response);
    }
}
