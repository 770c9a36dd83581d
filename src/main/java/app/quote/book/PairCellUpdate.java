/*
 * Runnable task that tells table models which cells around a changed ContractCell need redrawing.
 * Spread cells mark a two-by-two block ending at (cell.index, cell.size) in the contract or cursor
 * model. Other cells mark a two-by-two block starting at twice the cell's row count: in the table
 * or main model for type 0, and in the summary or option model for type 1. The alternate-layout
 * setting chooses between each pair of models.
 */
package app.quote.book;

import CVS.util.RunnableTask;
import mimevo.loader.SpreadMatrixData;
import mimevo.loader.ContractCell;

import java.util.Objects;

class PairCellUpdate extends RunnableTask{
  final MimeVoBase matrix;
  final ContractCell cell;


  PairCellUpdate(MimeVoBase matrix,ContractCell cell) {
    super();
    this.matrix=Objects.requireNonNull(matrix);
    this.cell=cell;
  }

  @Override
  public void execute(){
    SpreadMatrixData data=matrix.getOwner();

    // Example: index 4 and size 6 mark (4,6), (3,6), (3,5) and (4,5).
    if(cell.isSpread()){
	  if(matrix.owner.getDataSource().getSettings().isAlternateLayout()){
		  data.getContractModel().fireTableCellUpdated(cell.index,cell.size);
	    data.getContractModel().fireTableCellUpdated(cell.index-1,cell.size);
	    data.getContractModel().fireTableCellUpdated(cell.index-1,cell.size-1);
	    data.getContractModel().fireTableCellUpdated(cell.index,cell.size-1);
	    
	    }else{
    	
    	  data.getCursorModel().fireTableCellUpdated(cell.index,cell.size);
		    data.getCursorModel().fireTableCellUpdated(cell.index-1,cell.size);
		    data.getCursorModel().fireTableCellUpdated(cell.index-1,cell.size-1);
		    data.getCursorModel().fireTableCellUpdated(cell.index,cell.size-1);
		    
		}
      }else{
        // The doubled row count is where the block starts: a row count of 3 gives base 6 and marks
        // slots 6 and 7 against 0 and 1, since exp stays 0.
        int base=cell.getRowCount();
        int exp=0;
        // Types other than 0 and 1 fire nothing.
        if(cell.getType()==0){
          base=2*base;
          if(matrix.owner.getDataSource().getSettings().isAlternateLayout()){
        	  data.getTableModel().fireTableCellUpdated(exp,base);
              data.getTableModel().fireTableCellUpdated(exp+1,base);
              data.getTableModel().fireTableCellUpdated(exp,base+1);
              data.getTableModel().fireTableCellUpdated(exp+1,base+1);
	      }else{
            data.getMainModel().fireTableCellUpdated(exp,base);
            data.getMainModel().fireTableCellUpdated(exp+1,base);
            data.getMainModel().fireTableCellUpdated(exp,base+1);
            data.getMainModel().fireTableCellUpdated(exp+1,base+1);
            }
          }
        if(cell.getType()==1){
          base=2*base;
          if(matrix.owner.getDataSource().getSettings().isAlternateLayout()){
        	  data.getSummaryModel().fireTableCellUpdated(base,exp);
              data.getSummaryModel().fireTableCellUpdated(base+1,exp);
              data.getSummaryModel().fireTableCellUpdated(base,exp+1);
              data.getSummaryModel().fireTableCellUpdated(base+1,exp+1);
	        
	      }else{
            data.getOptionModel().fireTableCellUpdated(base,exp);
            data.getOptionModel().fireTableCellUpdated(base+1,exp);
            data.getOptionModel().fireTableCellUpdated(base,exp+1);
            data.getOptionModel().fireTableCellUpdated(base+1,exp+1);
            }
          }
        }
    }
  }
