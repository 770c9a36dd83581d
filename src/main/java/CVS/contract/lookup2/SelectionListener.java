/*
 * Callback with no arguments, which StrategiesSelector.selectionChanged invokes on each registered
 * listener.
 */
package CVS.contract.lookup2;

public interface SelectionListener
{
  public void changed();
}
