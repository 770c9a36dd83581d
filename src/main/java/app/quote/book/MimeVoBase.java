/*
 * Holds the state shared by spread matrix views: body cells in two lists, row and column header
 * cells, the two header values, the enable flags and the list of active cell indices. It answers
 * positional lookups over these lists and refreshes header and per-contract cells. It wraps cell
 * changes into SingleCellUpdate or PairCellUpdate tasks handed to SwingUtils.runLargeOperation.
 * getCellsForFeature is left to subclasses, and refreshFeature depends on it.
 */
package app.quote.book;

import CVS.util.SwingUtils;
import CVS.collections.ObjectList;
import CVS.collections.IntList;
import mimevo.loader.ContractOps;
import mimevo.loader.SpreadMatrixData;
import CVS.contract.Contract;
import mimevo.loader.ContractCell;
import mimevo.loader.CellSelection;

public abstract class MimeVoBase implements MatrixView{

  protected ObjectList primaryCells;
  protected ObjectList secondaryCells;
  
  protected ObjectList rowHeaders;
  protected ObjectList columnHeaders;
  
  protected CellValue rowValue;
  protected CellValue columnValue;

  protected boolean hasPrimary;
  protected boolean hasSecondary;
  protected SpreadMatrixData owner;
  protected IntList indexList;
  
  protected MimeVoBase(SpreadMatrixData owner,CellValue headX,CellValue headY,boolean hasPrimary,boolean hasSecondary){
    this.owner=owner;
    // headY becomes the row value and headX the column value.
    this.rowValue=headY;
    this.columnValue=headX;
    this.hasPrimary=hasPrimary;
    this.hasSecondary=hasSecondary;
    primaryCells=new ObjectList();
    secondaryCells=new ObjectList();
    rowHeaders=new ObjectList();
    columnHeaders=new ObjectList();
    indexList=new IntList();
    }
  
  
  @Override
  public ContractCell getRow(int index){
    // An index equal to or past the header count yields null.
    if(index>getRowCount()-1)
      return null;
    return (ContractCell)rowHeaders.get(index);
    }

  @Override
  public int getRowCount(){
    return rowHeaders.size();
    }

  @Override
  public ContractCell getColumn(int index){
    if(index>getColumnCount()-1)
      return null;    
    return (ContractCell)columnHeaders.get(index);
    }


  @Override
  public int getColumnCount(){
    return columnHeaders.size();
    }

  @Override
  public ContractCell getCell(int x, int y, boolean type){
	  int exp=0;
    if(type){//MAIN MODEL
      if(x>getColumnCount()-1)
        return null;
      if(y>getRowCount()-1)
        return null;
      if(y<x)
        return null;
      if(!isSecondaryEnabled()&&isPrimaryEnabled()){
        exp=x*getRowCount()+y;
        if(exp>=0&&exp<secondaryCells.size())
          return (ContractCell)secondaryCells.get(exp);
        return null;
        }
      exp=x*getRowCount()+y;
      if(exp>=0&&exp<primaryCells.size())
        return (ContractCell)primaryCells.get(exp);
      return null;
      }
    else{//FORMULA MODEL
      if(x>getColumnCount()-1)
        return null;
      if(y>getRowCount()-1)
        return null;
      if(y<x)
        return null;
      if(!isSecondaryEnabled()&&isPrimaryEnabled())
        return null;
      exp=x*getRowCount()+y;
      if(exp>=0&&exp<secondaryCells.size())
        return (ContractCell)secondaryCells.get(exp);
      return null;
      }
    }

  @Override
  public void resetAll() {   
    for(int i=0;i<primaryCells.size();i++){
      ContractCell cell=(ContractCell)primaryCells.get(i);
      if(cell!=null)
        cell.updateTexts();
      }
    for(int i=0;i<secondaryCells.size();i++){
      ContractCell cell=(ContractCell)secondaryCells.get(i);
      if(cell!=null)
        cell.updateTexts();
      }
    for(int i=0;i<rowHeaders.size();i++){
      ContractCell cell=(ContractCell)rowHeaders.get(i);
      if(cell!=null)
        cell.updateTexts();
      }
    for(int i=0;i<columnHeaders.size();i++){
      ContractCell cell=(ContractCell)columnHeaders.get(i);
      if(cell!=null)
        cell.updateTexts();
      }
    }

  public boolean isSecondaryEnabled(){
    return hasSecondary;
    }

  public boolean isPrimaryEnabled(){
    return hasPrimary;
    }


  public SpreadMatrixData getOwner() {
    return owner;
  }

  @Override
  public void refreshFeature(Contract feature){
	  // The contract is resolved through ContractOps before the lookup, and contracts with no
	  // registered cells are ignored.
	  Contract realFeature=ContractOps.resolveContract(feature);
    CellSelection cellList=getCellsForFeature(realFeature);
    if(cellList==null)
      return;
    for(int i=0;i<cellList.size();i++){
      ContractCell cell=cellList.getCell(i);
      cell.updateCalcResult();
      fireSingleCellUpdate(cell);
      }
    }

  @Override
  public void refreshAll(){
    for(int i=0;i<rowHeaders.size();i++){
      ContractCell cell=(ContractCell)rowHeaders.get(i);
      if(cell!=null){
        cell.updateCalcResult();
        fireSingleCellUpdate(cell);
        }
      }
    for(int i=0;i<columnHeaders.size();i++){
      ContractCell cell=(ContractCell)columnHeaders.get(i);
      if(cell!=null){
        cell.updateCalcResult();
        fireSingleCellUpdate(cell);
        }
      }
    }

  /**
   * Null cells are ignored; otherwise the table update runs as a SingleCellUpdate task, while
   * firePairCellUpdate does the same with PairCellUpdate.
   */
  public void fireSingleCellUpdate(ContractCell cell){
    if(cell==null)
      return;
    SwingUtils.runLargeOperation(new SingleCellUpdate(this,cell));
    }

  public void firePairCellUpdate(ContractCell cell){
    if(cell==null)
      return;
    SwingUtils.runLargeOperation(new PairCellUpdate(this,cell));
    }

  }
