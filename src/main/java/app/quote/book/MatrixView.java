/*
 * Contract for a spread matrix of contract cells: positional lookups of header rows, columns and
 * body cells, lookup by contract, refresh and reset of shown values, and a start, dispose and
 * active-index lifecycle.
 */
package app.quote.book;

import CVS.collections.IntList;
import CVS.contract.Contract;
import mimevo.loader.ContractCell;
import mimevo.loader.CellSelection;

public interface MatrixView{

  int getRowCount();
  int getColumnCount();
  ContractCell getRow(int index);
  ContractCell getColumn(int index);
  ContractCell getCell(int x,int y,boolean main);
  public void refreshFeature(Contract feature);
  public void refreshAll();
  public void resetAll();
  public CellSelection getCellsForFeature(Contract feature);
  public void start();
  public void dispose();
  void updateChangedIndices(IntList list);
  }
