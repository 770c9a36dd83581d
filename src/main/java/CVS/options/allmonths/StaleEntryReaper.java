/*
 * Periodically expires registered Expirable entries. The constructor registers the reaper as a
 * repeating task on the default timer group with 500 ms timings. Each run of execute expires
 * entries whose timestamp is more than 2000 ms old. Entries are added only once, removed by
 * identity, and access to the list is synchronized on the reaper.
 */
package CVS.options.allmonths;

import CVS.collections.ObjectList;
import CVS.util.ScheduledTask;
import CVS.util.TimerRegistry;

class StaleEntryReaper extends ScheduledTask {
   private boolean disposed;
   private ObjectList entries;

   public StaleEntryReaper() {
      this.disposed = false;
      this.entries = new ObjectList();
      TimerRegistry.getInstance().getDefaultGroup().attachRepeating(this, 500L, 500L);
   }

   @Override
   public void cancelSafely() {
      synchronized (this) {
         if (this.disposed) {
            return;
         }

         // Setting the flag under the lock makes later execute runs and repeated cancels return
         // early.
         this.disposed = true;
         this.entries.release();
      }
      this.cancel();
      super.cancelSafely();
   }

   @Override
   public synchronized void execute() {
      if (this.disposed) {
         return;
      }

      long now = System.currentTimeMillis();
      ObjectList expired = null;

      // collect first, expire afterwards, so entries may unregister while expiring
      for (int i = 0; i < this.entries.size(); ++i) {
         Expirable entry = (Expirable)this.entries.get(i);
         // An entry stamped at 1000 expires at now 3500, because the age of 2500 exceeds 2000; an
         // age of exactly 2000 does not expire it.
         if (entry != null && now - entry.getTimestamp() > 2000L) {
            if (expired == null) {
               expired = new ObjectList(1);
            }

            expired.add(entry);
         }
      }

      if (expired != null) {
         // The reaper never removes expired entries itself, so an entry expires again on each
         // later run unless it unregisters or renews its timestamp.
         for (int i = 0; i < expired.size(); ++i) {
            ((Expirable)expired.get(i)).expire();
         }

         expired.release();
      }
   }

   public synchronized void addEntry(Expirable entry) {
      // The membership check stops duplicates, so each entry is expired at most once per run.
      if (this.entries.indexOf(entry) < 0) {
         this.entries.add(entry);
      }
   }

   public synchronized void removeEntry(Expirable entry) {
      this.entries.removeIdentity(entry);
   }
}
