/*
 * Lazily created singleton holding UploadJob instances: runAll calls finish on each job in order,
 * and releaseAll cancels and releases each one.
 */
package CVS.crashreport;

import CVS.collections.ObjectList;

public class UploadHub {
   private static UploadHub instance;
   private ObjectList listeners = new ObjectList(2);

   private UploadHub() {
   }

   public static UploadHub getInstance() {
      return instance == null ? ensureInstance() : instance;
   }

   public static UploadHub ensureInstance() {
      if (instance == null) {
         instance = new UploadHub();
      }

      return instance;
   }

   public void addListener(UploadJob listener) {
      this.listeners.add(listener);
   }

   public void removeListener(UploadJob listener) {
      this.listeners.removeIdentity(listener);
   }

   public boolean hasListeners() {
      return this.listeners.size() > 0;
   }

   public void releaseAll() {
      // Walks from the end, so the indexes still to visit stay valid if a job's release removes it
      // from the list; the list is not cleared here.
      for(int i = this.listeners.size() - 1; i >= 0; --i) {
         UploadJob job = (UploadJob)this.listeners.get(i);
         job.cancel();
         job.release();
      }

   }

   public void runAll() {
      for(int i = 0; i < this.listeners.size(); ++i) {
         ((UploadJob)this.listeners.get(i)).finish();
      }

   }
}
