/*
 * Gives the provider the contract at a table row and a way to repaint the table.
 */
package CVS.q.j.orderentry;

import CVS.contract.Contract;

public interface ContractTableModel
{
    public Contract contractAt(int rowIndex);
    public void fireTableDataChanged();
}
