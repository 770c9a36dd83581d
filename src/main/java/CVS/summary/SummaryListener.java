/*
 * Callback the model runs on each listener when the displayed values should be redrawn.
 */
package CVS.summary;

public interface SummaryListener {
   void onModelChanged();
}
