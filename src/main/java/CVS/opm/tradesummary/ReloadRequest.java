/*
 * Decides how a reload request sets a ThrottledReloader's pending flag and time stamp.
 */
package CVS.opm.tradesummary;

public interface ReloadRequest
{
      void trigger();
}
