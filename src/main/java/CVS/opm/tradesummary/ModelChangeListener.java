/*
 * Called by the open positions model after each rebuild of its rows.
 */
package CVS.opm.tradesummary;

public interface ModelChangeListener
{
      void onModelChanged();

}
