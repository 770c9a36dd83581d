/*
 * Task that fires one table-cell update for a changed ContractCell: position (0, row count) in the
 * feature model for type 0, or (row count, 0) in the formula model for type 1. Spread cells and
 * other types fire nothing.
 */
package app.quote.book;

import CVS.util.RunnableTask;
import mimevo.loader.SpreadMatrixData;
import mimevo.loader.ContractCell;

import java.util.Objects;

class SingleCellUpdate extends RunnableTask{

  final MimeVoBase matrix;
  final ContractCell cell;

  SingleCellUpdate(MimeVoBase matrix,ContractCell cell) {
    super();
    this.matrix=Objects.requireNonNull(matrix);
    this.cell=cell;
  }

  @Override
  public void execute(){
    if(cell.isSpread())
      return;
    int base=cell.getRowCount();
    SpreadMatrixData data=matrix.getOwner();

    if(cell.getType()==0)
      data.getFeatureModel().fireTableCellUpdated(0,base);
    if(cell.getType()==1)
      data.getFormulaModel().fireTableCellUpdated(base,0);
    }

  }
