/*
 * Tracks, for each owner window, the ordered list of modal dialogs shown over it, so that a dialog
 * can wait its turn. register appends a dialog once, unregister removes it by identity and drops
 * emptied lists, and waitUntilTopmost polls until the dialog heads its owner's list. Every map
 * access holds this object's lock, and all three public methods ignore a null owner.
 */
package CVS.ComponentsV2.window;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.SwingUtils;

import java.awt.Window;
import java.util.Hashtable;

/**
 * Responsible for bookkeeping for modal dialogs
 * that belong to other windows.  A modal dialog being
 * shown off the event thread waits until it is the
 * first registered dialog of its owner.
 */
class ModalWindowRegistry extends LifecycleObject
{
    /**
     * Volatile so that the double-checked lazy creation in getInstance publishes a fully built
     * instance.
     */
    private static volatile ModalWindowRegistry instance = null;
    private Hashtable dialogsByWindow; // <Window window, ObjectList>
    
    private ModalWindowRegistry()
    {
        super();
        dialogsByWindow = new Hashtable(5);
    }
    
    public static ModalWindowRegistry getInstance()
    {
        if (instance == null)
        {
            synchronized (ModalWindowRegistry.class)
            {
                if (instance == null)
                {
                    instance = new ModalWindowRegistry();
                }
            }
        }
        return instance;
    }
    
    public void register(ContentDialog dialog, Window owner)
    {
        if (owner == null)
        {
            return;
        }
        synchronized (this)
        {
            ObjectList list = (ObjectList) dialogsByWindow.get(owner);
            if (list == null)
            {
                list = new ObjectList(1);
                dialogsByWindow.put(owner, list);
            }
            // Registering a dialog that is already present keeps its first position instead of
            // adding a duplicate.
            if (list.indexOf(dialog) < 0)
            {
                list.add(dialog);
            }
        }
    }
    
    public void unregister(ContentDialog dialog, Window owner)
    {
        if (owner == null)
        {
            return;
        }
        synchronized (this)
        {
            ObjectList list = (ObjectList) dialogsByWindow.get(owner);
            
            if (list == null)
            {
                return;
            }
            // Removes by identity; an owner whose list becomes empty is dropped from the map.
            list.removeIdentity(dialog);
            if (list.size() == 0)
            {
                dialogsByWindow.remove(owner);
            }
        }
    }
    
    public void waitUntilTopmost(ContentDialog dialog, Window owner)
    {
        if (owner == null)
        {
            return;
        }
        // Never waits on the event thread, because sleeping there would stop event dispatch.
        if (SwingUtils.isOnEventThread())
        {
            return;
        }
        ContentDialog topone = null;
        boolean first = true;
        do
        {
            if (!first)
            {
                try
                {
                    // Polls every 100 ms; any throwable from the sleep, such as an interruption,
                    // ends the wait early.
                    Thread.sleep(100);
                }
                catch (Throwable t)
                {
                    return;
                }
            }
            else
            {
                first = false;
            }
            // The loop stops when this dialog is first in the list, or when the owner has no list
            // at all.
            topone = topDialog(owner);
        } while (topone != dialog && topone != null);
    }
    
    private ContentDialog topDialog(Window owner)
    {
        synchronized (this)
        {
            ObjectList list = (ObjectList) dialogsByWindow.get(owner);
            if (list == null)
            {
                return null;
            }
            return (ContentDialog) list.first();
        }
    }
    
}
