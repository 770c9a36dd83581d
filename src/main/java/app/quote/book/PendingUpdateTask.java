/*
 * Collects contracts whose quotes changed and, on each scheduled run, refreshes the text of every
 * cell registered for them and queues a pair-cell UI update. addPending and clearPending hold
 * pendingLock. execute assigns a new set under that lock and works through the old one, so
 * contracts added during processing wait for the next run. Using a set means repeated updates to
 * one contract between runs cost one refresh.
 */
package app.quote.book;

import CVS.util.ScheduledTask;
import CVS.contract.Contract;
import mimevo.loader.CellSelection;
import mimevo.loader.ContractCell;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

class PendingUpdateTask extends ScheduledTask{

  private Set pendingFeatures;
  final MimeVo matrix;
  private Object pendingLock=new Object();

  PendingUpdateTask(MimeVo matrix) {
    super();
    this.matrix=Objects.requireNonNull(matrix);
    pendingFeatures=new HashSet();
  }

  public void addPending(Contract feature){
    synchronized(pendingLock){
      pendingFeatures.add(feature);
      }
  }

  public void clearPending(){
    synchronized(pendingLock){
      pendingFeatures.clear();
      }
    }

  @Override
  public void execute() {
    if(pendingFeatures.isEmpty())
      return;
    // swap in a fresh set so new updates can be queued while this batch is processed
    Set temp=pendingFeatures;
    synchronized(pendingLock){
      pendingFeatures=new HashSet();
      }
    Iterator it=temp.iterator();
    while(it.hasNext()){
      Contract feature=(Contract)it.next();
      CellSelection cellList=(CellSelection)matrix.featureCells.get(feature);
      if(cellList==null)
        continue;
      for(int j=0;j<cellList.size();j++){
        ContractCell cell=cellList.getCell(j);
        if(cell!=null)
          cell.updateTexts();
        // firePairCellUpdate returns at once for a null cell, so calling it outside the null check
        // has no effect in that case.
        matrix.firePairCellUpdate(cell);
        }
      }
    }
  }
