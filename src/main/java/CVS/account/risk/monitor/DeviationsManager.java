/*
 * Keeps one ArmDataCache per account of the rows currently shown and shares the current
 * DeviationSettings with them. setActiveRows reconciles the account-to-cache table with the
 * visible rows and attaches each cache to its rows. applySettings copies in new settings and
 * queues an ApplySettingsTask on the ARM context, which pushes them to every cache in the
 * background. release tears down the order-entry listener, every cache and the settings.
 */
package CVS.account.risk.monitor;

import CVS.LifecycleObject;
import CVS.orderentry2.AccountDescription;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.contract.CurrencyCode;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

class DeviationsManager extends LifecycleObject {

    /**
     * Package-visible for ApplySettingsTask, which snapshots the values while synchronized on this
     * table; release uses the same lock.
     */
    Hashtable deviationsByRow;

    /**
     * ApplySettingsTask reads this when it runs, so any copy made before then is the one applied.
     */
    DeviationSettings settings;
    private ActiveRowsListener listener;

    public DeviationsManager() {
        deviationsByRow = new Hashtable();
        settings = new DeviationSettings();
        listener = new ActiveRowsListener();
    }

    @Override
    public void release() {
        if (isReleased2()) return;

        listener.release();

        synchronized (deviationsByRow) {
            Iterator iterator = deviationsByRow.values().iterator();
            while (iterator.hasNext()) {
                ArmDataCache cache = (ArmDataCache) iterator.next();
                cache.release();
            }
            deviationsByRow.clear();
        }

        settings.release();

        super.release();
    }

    public void applySettings(DeviationSettings settings) {
        // Copies values into the existing object instead of replacing it, so the shared reference
        // stays the same.
        this.settings.copyFrom(settings);
        
        ApplySettingsTask task = new ApplySettingsTask(this);
        ContextRegistry.getOrCreateInstance().getContext("ARM").addTask(task);
    }

    /**
     * Keeps one cache per account of the given rows and attaches it to each row.
     */
    public void setActiveRows(ObjectListView arrayListView) {
        try {
            ObjectList toAdd = new ObjectList();
            ObjectList toRemove = new ObjectList();
            HashSet processedRows = new HashSet();
            ObjectList filteredRows = new ObjectList();

            // Iterates under the list's own lock. Released rows are skipped here and are never
            // attached later.
            synchronized (arrayListView.getList()) {
                Iterator iterator = arrayListView.iterator();
                while (iterator.hasNext()) {
                    DataRow row = (DataRow) iterator.next();
                    if (row.isReleased2()) continue;

                    filteredRows.add(row);

                    AccountDescription account = row.getAccount().getAccount();
                    // processedRows records every account seen, and is used below to decide which
                    // cached accounts are stale.
                    processedRows.add(account);
                    Object cache = deviationsByRow.get(account);
                    if (cache == null) {
                        CurrencyCode currency = row.getAccount().getCurrency();
                        toAdd.add(new ArmDataSpec(account, currency));
                    }
                }
            }

            // Stale accounts are collected first and removed afterwards, so the table is not
            // modified while its keys are being enumerated.
            Enumeration accounts = deviationsByRow.keys();
            while (accounts.hasMoreElements()) {
                AccountDescription account = (AccountDescription) accounts.nextElement();
                if (processedRows.contains(account) == false) {
                    toRemove.add(account);
                }
            }

            if (toRemove.size() > 0) {
                for (int i = 0; i < toRemove.size(); i++) {
                    AccountDescription account = (AccountDescription) toRemove.get(i);
                    ArmDataCache cache = (ArmDataCache) deviationsByRow.remove(account);
                    // Stale caches are released and dropped from the table before any new ones are
                    // created.
                    cache.release();
                }
            }

            if (toAdd.size() > 0) {
                for (int i = 0; i < toAdd.size(); i++) {
                    ArmDataSpec spec = (ArmDataSpec) toAdd.get(i);
                    // Each new cache is built with the shared ActiveRowsListener and stored under
                    // the spec's source account.
                    ArmDataCache cache = new ArmDataCache(spec, listener);
                    deviationsByRow.put(spec.getSource(), cache);
                }
            }

            // A second pass over the rows kept above gives each one its account's cache, with the
            // current settings applied, as its worst-loss calculator. Rows released in the
            // meantime are skipped.
            for (int i = 0; i < filteredRows.size(); i++) {
                DataRow row = (DataRow) filteredRows.get(i);
                if (row.isReleased2()) continue;

                AccountDescription account = row.getAccount().getAccount();
                ArmDataCache cache = (ArmDataCache) deviationsByRow.get(account);
                cache.applySettings(settings);
                row.setWorstLossCalc(cache);
            }

            // The temporary lists are released here. If an exception is thrown earlier, they are
            // not released and the error is only reported.
            toAdd.release();
            toRemove.release();
            filteredRows.release();
            processedRows.clear();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "ARM - deviations manager - set active rows set");
        }
    }


}
