/*
 * Collects contracts waiting to be unregistered, in one list per BidAskMode, and hands them to a
 * callback on a repeating timer. Other threads add or remove contracts while holding the lock of
 * that mode's list. Each run calls the gate's unregister, moves every non-empty list into a
 * private batch, passes the batch to the callback and then calls endUnregister. cancelSafely stops
 * the timer, releases the lists and drops the gate and callback, after which runs do nothing.
 */
package CVS.quotes;

import CVS.collections.LazySortedList;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;
import CVS.util.TimerRegistry;

import java.util.Hashtable;

class UnregisterTask extends ScheduledTask {
  private Hashtable pendingByType;
  private RegistrationGate cycle;
  private UnregisterCallback callback;

  public UnregisterTask(RegistrationGate cycle, UnregisterCallback callback) {
    this.cycle = cycle;
    this.callback = callback;
    try {
      BidAskMode[] types = BidAskMode.values();
      this.pendingByType = new Hashtable(types.length);
      for (int idx = 0; idx < types.length; idx++) {
        this.pendingByType.put(types[idx], new LazySortedList());
      }
      // 10 * 1000 = 10000, used both as the first delay and as the period in the "SRV" timer
      // group.
      long seconds = 10 * 1000;
      TimerRegistry.getInstance().getGroup("SRV").attachRepeating(this, seconds, seconds);
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "FX API - create unregister task");
    }
  }

  @Override
  public void cancelSafely() {
    if (this.isCancelled()) {
      return;
    }
    try {
      // The map lock keeps clearAll from walking the lists while they are being released.
      if (!this.isFinished()) {
        this.cancel();
      }
      synchronized (this.pendingByType) {
        BidAskMode[] types = BidAskMode.values();
        for (int idx = 0; idx < types.length; idx++) {
          ObjectList list = (ObjectList) this.pendingByType.get(types[idx]);
          list.release();
        }
        this.pendingByType.clear();
      }
      this.cycle = null;
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "FX API - release unregister task");
    }
    this.callback = null;
    super.cancelSafely();
  }

  public void addContract(ObjectListView contracts, BidAskMode type) {
    try {
      ObjectList list = (ObjectList) this.pendingByType.get(type);
      // Only this mode's list is locked, so additions for other modes and a running execute on
      // other modes are not blocked.
      synchronized (list) {
        list.addAll(contracts);
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "FX API - add contracts to unregister task");
    }
  }

  public boolean removeContract(Contract contract, BidAskMode type) {
    try {
      ObjectList list = (ObjectList) this.pendingByType.get(type);
      synchronized (list) {
        // Only the first equal entry is removed. Returns true only when one was found; false means
        // absent or an error was reported.
        int index = list.indexOfEqual(contract);
        if (index >= 0) {
          list.removeRange(index, 1);
          return true;
        }
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "FX API - remove contract from unregister task");
    }
    return false;
  }

  public void clearAll() {
    try {
      synchronized (this.pendingByType) {
        BidAskMode[] types = BidAskMode.values();
        for (int idx = 0; idx < types.length; idx++) {
          ObjectList list = (ObjectList) this.pendingByType.get(types[idx]);
          list.clear();
        }
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "FX API - clear unregister task");
    }
  }

  @Override
  public void execute() {
    if (this.isCancelled()) {
      return;
    }
    // Copied into locals because cancelSafely can set the fields to null while this run is in
    // progress.
    UnregisterCallback callback = this.callback;
    RegistrationGate cycle = this.cycle;
    if (callback == null || cycle == null) {
      return;
    }
    // unregister comes before the batches and endUnregister after them. endUnregister still runs
    // if a batch throws, but is skipped if the task was cancelled in the meantime.
    cycle.unregister();
    try {
      BidAskMode[] types = BidAskMode.values();
      for (int idx = 0; idx < types.length; idx++) {
        ObjectList pending = (ObjectList) this.pendingByType.get(types[idx]);
        if (pending == null || pending.size() == 0) {
          continue;
        }
        ObjectList batch = new ObjectList(pending.size());
        // Copy and clear under the list's lock, then call the callback outside it, so other
        // threads are not held up during the callback. Contracts added during the callback wait
        // for the next run.
        synchronized (pending) {
          batch.addAll(pending.getView());
          pending.clear();
        }
        // The batch is released right after the callback returns, so the callback must not keep
        // the view it was given.
        callback.handleContracts(batch.getView(), types[idx]);
        batch.release();
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "FX: execute unregister task");
    }
    if (this.isCancelled()) {
      return;
    }
    cycle.endUnregister();
  }
}
