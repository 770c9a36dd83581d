/*
 * Thread-shared store of firm lists keyed by account settings. Writes go through putFirms and
 * removeFirms, which only submit a CacheUpdateTask to the "EFPCounterFirms" context, so a read
 * right after a write may still see old data. Reads take the same lock as the task and hand out
 * copies or single firms. After each applied change the task calls notifyListeners, which runs the
 * registered CacheCallbacks outside the lock.
 */
package CVS.clearing.firms;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.r.order.AccountSettings;
import CVS.util.ContextRegistry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class FirmCache {

    /**
     * Guards firmsByKey; the package-private update task synchronizes on it as well.
     */
    final Object lock = new Object();

    /**
     * Maps AccountSettings to an ObjectList of Firm, so the key's equals and hashCode decide which
     * account matches.
     */
    HashMap firmsByKey = new HashMap();

    /**
     * Called by CacheUpdateTask after it releases the lock; callbacks run on the task's thread, in
     * list order.
     */
    final void notifyListeners() {

        if (listeners.size() > 0) {
            int index, count;
            CacheCallback listener;

            for (index = 0, count = listeners.size(); index < count; index++) {
                listener = (CacheCallback) this.listeners.get(index);

                listener.run();
            }
        }
    }

    public static FirmCache getInstance() {
        return CacheHolder.instance;
    }
    private LinkedList listeners;

    FirmCache() {
        listeners = new LinkedList();

    }

    public void putFirms(AccountSettings currentAccount, ObjectList firms) {
        if ((firms == null) || (firms.size() < 1)) {
            return;
        }

        // The task gets its own copy, so later changes to the caller's list do not affect what is
        // stored.
        ObjectList copyForThread = new ObjectList(firms.size());
        copyForThread.addAll(firms.getView());

        CacheUpdateTask r = new CacheUpdateTask(this, currentAccount, copyForThread, false);

        ContextRegistry.getOrCreateInstance().getContext("EFPCounterFirms").submit(r);

    }

    public void removeFirms(AccountSettings currentAccount) {
        CacheUpdateTask r = new CacheUpdateTask(this, currentAccount, null, true);

        ContextRegistry.getOrCreateInstance().getContext("EFPCounterFirms").submit(r);
    }

    public ObjectListView getFirms(AccountSettings currentAccount) {

        if (currentAccount == null) {
            return null;
        }

        // A null result means no account, no cached data, or an empty list for that account.
        ObjectList exchMapCopy = null;
        synchronized (lock) {
            if (firmsByKey.size() == 0) {
                return null;
            }
            ObjectList accountFirms = (ObjectList) firmsByKey.get(currentAccount);

            if ((accountFirms == null) || (accountFirms.size() == 0)) {
                return null;
            }

            // Copying under the lock lets callers iterate the result without holding the lock
            // while an update task refills the stored list.
            exchMapCopy = new ObjectList(accountFirms.size());
            exchMapCopy.addAll(accountFirms.getView());
        }

        return (exchMapCopy == null) || (exchMapCopy.size() == 0) ? null : exchMapCopy.getView();

    }

    /**
     *
     * @param currentAccount this parameter is required only to make the code faster.
     * With this given, we only search for firms in the firms assigned to that account
     */
    public Firm findFirm(AccountSettings currentAccount, String firmId) {

        // With no account, the search falls back to scanning every account.
        if (currentAccount == null) {
            return findFirmById(firmId);
        }
        if (firmId == null) {
            return null;
        }

        synchronized (lock) {

            ObjectList accountFirms = (ObjectList) firmsByKey.get(currentAccount);
            if ((accountFirms == null) || (accountFirms != null) && (accountFirms.size() == 0)) {
                return null;
            }
            for (Iterator i = accountFirms.iterator(); i.hasNext();) {
                Firm f = (Firm) i.next();

                if (firmId.equals(f.getId())) {
                    return f;
                }
            }
            return null;
        }
    }

    /**
     * This function is very slow. It is advisable to use {@link #findFirm(AccountSettings, String)} function instead.
     */
    public Firm findFirmById(String firmId) {
        if (firmId == null) {
            return null;
        }
        synchronized (lock) {

            // Returns the first match in HashMap iteration order, which is unspecified, so an id
            // stored under several accounts may yield any of them.
            for (Iterator accs = firmsByKey.entrySet().iterator(); accs.hasNext();) {
                Map.Entry e = (Map.Entry) accs.next();
                ObjectList firms = (ObjectList) e.getValue();
                for (Iterator i = firms.iterator(); i.hasNext();) {
                    Firm f = (Firm) i.next();

                    if (firmId.equals(f.getId())) {
                        return f;
                    }
                }
            }
            return null;
        }
    }
}
