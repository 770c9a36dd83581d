/*
 * Keeps, for each CFD contract, a list of XML nodes added through addListener; removeListener
 * takes out the whole list for a contract and hands it back to the caller. Every access to the map
 * holds the map's own lock, and release empties it.
 */
package CVS.A.subscription;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.CfdContract;
import CVS.xml.XmlNode;

import java.util.HashMap;

public class ListenerRegistry extends LifecycleObject {

    // <editor-fold defaultstate="collapsed" desc="Data members">

    private HashMap listeners = new HashMap();

    // </editor-fold>

    //
    // #region Public API
    //

    @Override
    public synchronized void release() {
        if(isReleased2()) {
            return;
        }

        synchronized(listeners) {
            listeners.clear();
        }
        super.release();
    }

    public void addListener(CfdContract contract, XmlNode node) {
        synchronized(listeners) {
            ObjectList list = (ObjectList) listeners.get(contract);
            if(list == null) {
                // Each contract's list is created on first use, sized for one node.
                list = new ObjectList(1);
                listeners.put(contract, list);
            }

            list.add(node);
        }
    }

    public ObjectList removeListener(CfdContract contract) {
        ObjectList list;
        synchronized(listeners) {
            // HashMap.remove gives null when nothing was registered for the contract.
            list = (ObjectList) listeners.remove(contract);
        }
        return list;
    }

    //
    // Public API
    // #endregion
    //
}
