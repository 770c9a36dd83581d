package CVS.A.unregister;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.quotes.AbstractDataSetPair;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Pushes each drained batch of names and one update id to the registered quote and data-set pairs.
 */
public class TaskFlusher extends LifecycleObject {
    private Hashtable listeners;
    private KeySource keySource;
    private FlushLoop loopTask;
    private BatchSender sender;
    private Counter counter;

    @Override
    public void release() {
        // Repeated calls do nothing, so releasing twice is harmless.
        if (isReleased2()) {
            return;
        }
        loopTask.markFinished();
        sender.release();
        counter.release();
        listeners = null;
        keySource = null;
        super.release();
    }

    final void flush() {
        // Any failure is swallowed so it never escapes into the flush loop thread; the remaining
        // pairs in that pass are skipped.
        try {
            // The fields are read once into locals because release() sets them to null; a pass
            // that races with release then returns early.
            Hashtable localListeners = listeners;
            KeySource localKeySource = keySource;
            if (localListeners == null || localKeySource == null) {
                return;
            }
            // The id and the batch are taken even when no pair matches the key, so both advance on
            // every pass.
            int updateId = counter.nextValue();
            String[] batch = sender.drainNames();
            Contract key = localKeySource.getKey();
            // Without a current key every registered pair is updated
            if (key != null) {
                AbstractDataSetPair pair = (AbstractDataSetPair) localListeners.get(key);
                if (pair != null) {
                    if (pair.getQuotes() != null) {
                        pair.getQuotes().simulateUpdate(batch, updateId);
                    }
                    if (pair.getDataSet() != null) {
                        pair.getDataSet().simulateUpdate(batch, updateId);
                    }
                }
            } else {
                Collection pairs = localListeners.values();
                Iterator it = pairs.iterator();
                while (it.hasNext()) {
                    AbstractDataSetPair pair = (AbstractDataSetPair) it.next();
                    if (pair.getQuotes() != null) {
                        pair.getQuotes().simulateUpdate(batch, updateId);
                    }
                    if (pair.getDataSet() != null) {
                        pair.getDataSet().simulateUpdate(batch, updateId);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }
}
