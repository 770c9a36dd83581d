/*
 * Callback that receives a DomBook through onStateChanged.
 */
package CVS.quotes;

public interface StateListener
//============================
{
  void onStateChanged(DomBook arg);

}
