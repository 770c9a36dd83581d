/*
 * Lets OrderEntryPopup map a mouse point to a row, column, contract and in-cell position, reach
 * the row data provider, and attach the menu.
 */
package CVS.q.j.orderentry;

import CVS.contract.Contract;

import javax.swing.JPopupMenu;

public interface PopupTable
{
    public ContractDataProvider getOrderModel();

    public int rowAt(int x, int y);
    public int columnAt(int x, int y);
    public Contract contractAt(int rowIndex);
    public int columnForX(int x);
    public int rowForY(int y);

    public void attachPopup(JPopupMenu popup);
}
