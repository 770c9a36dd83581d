/*
 * Callback receiving the contract behind a chart point the user selected.
 */
package CVS.chart2;

import CVS.cache.ContractCode;

public interface SelectionListener {
   public void selectionOccurred(ContractCode contract);
}
