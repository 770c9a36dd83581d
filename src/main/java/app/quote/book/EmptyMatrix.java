/*
 * MatrixView with no rows, columns or cells: both counts are zero, every lookup returns null, and
 * every lifecycle and refresh call does nothing. It keeps the SpreadMatrixData it is given but
 * never reads it. Callers using it must handle null from getRow, getColumn, getCell and
 * getCellsForFeature.
 */
package app.quote.book;

import CVS.collections.IntList;
import mimevo.loader.SpreadMatrixData;
import mimevo.loader.ContractCell;
import mimevo.loader.CellSelection;
import CVS.contract.Contract;

public class EmptyMatrix implements MatrixView{

  private SpreadMatrixData owner;
  
  public EmptyMatrix(SpreadMatrixData owner){
    this.owner=owner;
    }
    
  @Override
  public void dispose() {   
    }

  @Override
  public void refreshFeature(Contract feature){
    }

  @Override
  public void refreshAll(){
    }

  @Override
  public ContractCell getRow(int index){
    return null;
    }

  @Override
  public int getRowCount(){
    return 0;
    }

  @Override
  public CellSelection getCellsForFeature(Contract feature){
    return null;
    }

  @Override
  public ContractCell getCell(int x, int y, boolean type){
    return null;
    }
  
  @Override
  public ContractCell getColumn(int index){
    return null;
    }


  @Override
  public int getColumnCount(){
    return 0;
    }
  @Override
  public void start() {      
    }
  @Override
  public void resetAll() {     
    }  
  @Override
  public void updateChangedIndices(IntList indices) {
    }

  }
