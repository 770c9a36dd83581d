/*
 * Receives onDataLoaded after OperationsManager completes a reset-driven reload.
 */
package CVS.q.u.v.opm;

public interface OperationsListener {
  public void onDataLoaded();
}
