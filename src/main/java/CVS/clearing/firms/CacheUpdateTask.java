/*
 * Applies one queued change to a FirmCache: it either replaces an account's firm list or drops
 * that account's entry. FirmCache builds the task with its own copy of the firms and submits it to
 * the "EFPCounterFirms" context, so execute runs later, off the caller's thread. Map changes
 * happen while holding the cache's lock. Listeners are notified only after that lock is released.
 */
package CVS.clearing.firms;

import CVS.collections.ObjectList;
import CVS.r.order.AccountSettings;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.Iterator;
import java.util.Objects;

class CacheUpdateTask extends RunnableTask {

    private AccountSettings key;
    private ObjectList firms;
    private boolean remove;
    final FirmCache cache;

    CacheUpdateTask(FirmCache cache, AccountSettings key, ObjectList firms, boolean remove) {
        super();

        Objects.requireNonNull(cache);
        this.cache = cache;
        this.key = key;
        this.firms = firms;
        this.remove = remove;
    }

    @Override
    public void execute() {


        if (!remove) {
            storeFirms();
        } else {
            removeEntry();
        }

    }

    private void storeFirms() {
        // Null or empty lists are ignored, so they neither clear the stored list nor notify
        // listeners.
        if ((firms == null) || (firms != null) && (firms.size() == 0)) {
            return;
        }

        //for the efp firms, set firms readable labels
        updateFirmRepresentation();

        synchronized (cache.lock) {


            ObjectList allFirmsOfAccount = (ObjectList) cache.firmsByKey.get(key);

            if (allFirmsOfAccount == null) {
                allFirmsOfAccount = new ObjectList();
                cache.firmsByKey.put(key, allFirmsOfAccount);
            }

            // The existing list object is refilled in place rather than replaced, so the map keeps
            // one list per key; readers copy it under the same lock.
            allFirmsOfAccount.clear();

            allFirmsOfAccount.addAll(firms.getView());
        }

        cache.notifyListeners();
    }

    private void removeEntry() {
        synchronized (cache.lock) {


            ObjectList oldFirms = (ObjectList) cache.firmsByKey.get(key);

            if (oldFirms != null) {
                oldFirms.clear();
                oldFirms = null;
            }

            cache.firmsByKey.remove(key);
        }
        cache.notifyListeners();
    }

    private void updateFirmRepresentation() {
        // Each firm is assumed to be a DisplayFirm. Any Throwable from the cast or the loops is
        // reported and swallowed, so storing continues with the labels as they are.
        try {

            boolean isEFPExch = true;

            for (Iterator i = firms.iterator(); i.hasNext();) {
                Firm f = (Firm) i.next();

                String firmId = f.getId();

                // Relabelling happens only if every id is exactly three characters and unchanged
                // by upper-casing. For example, "AB1" and "XYZ" qualify, while a single "abc" or
                // "ABCD" anywhere leaves all labels alone.
                if ((firmId.length() != 3) || (!firmId.equals(firmId.toUpperCase()))) {
                    isEFPExch = false;
                    break;
                }

            }
            if (!isEFPExch) {
                return;
            }

            //if is efp, we create labels in reversed (id - name) format
            for (Iterator i = firms.iterator(); i.hasNext();) {
                Firm f = (Firm) i.next();
                DisplayFirm df = (DisplayFirm) f;

                df.updateReversedLabel();

            }

        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "update representation for EFP firms for " + key);
        }
    }
}
