/*
 * Default trigger of ThrottledReloader: every call marks a reload pending and restarts the waiting
 * period by stamping lastRequestTime under the reloader's lock.
 */
package CVS.opm.tradesummary;

import java.util.Objects;

class PendingReloadRequest
    implements ReloadRequest
{
      final ThrottledReloader owner;

      PendingReloadRequest(ThrottledReloader reloader)
      {
            super();
            Objects.requireNonNull(reloader);
            this.owner = reloader;
      }

      @Override
      public void trigger()
      {
            synchronized (owner) {
                owner.pending = true;
                owner.lastRequestTime = System.currentTimeMillis();
            }
      }
}
