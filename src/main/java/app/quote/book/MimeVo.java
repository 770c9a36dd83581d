/*
 * Builds the body cells of a spread matrix from row and column contract lists, subscribes to
 * quotes for the cells currently in use and turns quote changes into batched UI updates. start
 * calls the subclass's buildLayout, then createCells, then attaches a repeating PendingUpdateTask.
 * updateChangedIndices swaps the set of active cell indices, releasing old subscriptions and
 * fetching quotes for the new ones. Quote callbacks only queue the changed contract, and the timer
 * task later refreshes every cell registered for it in featureCells.
 */
package app.quote.book;

import CVS.quotes.QuoteModel;
import CVS.quotes.BidAskMode;
import CVS.quotes.ServiceLocator;
import CVS.quotes.SyntheticQuoteListener;
import CVS.util.TimerRegistry;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.IntList;
import mimevo.loader.ContractOps;
import mimevo.loader.SpreadMatrixData;
import mimevo.loader.ContractCell;
import mimevo.loader.CellSelection;
import CVS.contract.Contract;

import java.util.HashMap;

public abstract class MimeVo extends MimeVoBase implements SyntheticQuoteListener{

  protected int rowFeatureCount;
  protected int columnFeatureCount;
  
  protected ObjectList columnFeatures;
  protected ObjectList rowFeatures;
  protected ObjectListView rowObservers;
  protected ObjectListView columnObservers;
  
  /**
   * Maps each contract to the CellSelection of cells that show it. It is not created here, so it
   * must be assigned before createCells runs, because registerCell reads it.
   */
  protected HashMap featureCells;
  
	protected PendingUpdateTask updateTask=new PendingUpdateTask(this);

  public MimeVo(SpreadMatrixData owner,CellValue headX,CellValue headY,boolean hasPrimary,boolean hasSecondary){
    super(owner,headX,headY,hasPrimary,hasSecondary);    
    }

  @Override
  public void start(){
    // Order matters: createCells reads rowFeatures, columnFeatures and the two counts, so these
    // must be in place once buildLayout returns.
    buildLayout();
    createCells();
    TimerRegistry.getInstance().getGroup("Spread Matrix Update Timer").attachRepeating(updateTask,100L,1000L);    
    }

  @Override
  public synchronized void dispose(){
    // Cancelling first stops the timer from refreshing cells while they are torn down. The empty
    // index list makes updateChangedIndices release every active cell and subscribe to nothing.
    updateTask.cancel();
    updateChangedIndices(new IntList());
    if(rowObservers!=null){
      for(int i=0;i<rowObservers.size();i++){
        QuoteModel quote=(QuoteModel)rowObservers.get(i);
        quote.removeListener(this);
        }
      rowObservers=null;
      }

    if(columnObservers!=null){
      for(int i=0;i<columnObservers.size();i++){
        QuoteModel quote=(QuoteModel)columnObservers.get(i);
        quote.removeListener(this);
        }
      columnObservers=null;
      }
    if(rowFeatures!=null)
      ServiceLocator.getInstance().getQuoteHandler().unregisterQuotes(rowFeatures.getView(),BidAskMode.TOP_BID_ASK);
    rowFeatures=null;
    if(columnFeatures!=null)
      ServiceLocator.getInstance().getQuoteHandler().unregisterQuotes(columnFeatures.getView(),BidAskMode.TOP_BID_ASK);
    columnFeatures=null;
    // Drops contracts queued by quote callbacks that arrived during teardown.
    updateTask.clearPending();
    }

  @Override
  public synchronized void updateChangedIndices(IntList indices){
    ObjectList removed=new ObjectList();
    // Walks backwards so removeRange(i,1) does not shift entries still to be visited. primaryCells
    // belongs to hasSecondary and secondaryCells to hasPrimary, matching how createCells fills
    // them.
    for(int i=indexList.size()-1;i>=0;i--){
      int exp=indexList.get(i);
      if(hasSecondary&&primaryCells.size()>exp){
        ContractCell cell=(ContractCell)primaryCells.get(exp);
        if(cell!=null){
          QuoteModel quote=cell.getQuote();
          if(quote!=null)
             quote.removeListener(this);
          cell.clear();
          removed.add(cell.getContract());
          }
        }
      if(hasPrimary&&secondaryCells.size()>exp){
        ContractCell cell=(ContractCell)secondaryCells.get(exp);
        if(cell!=null){
          QuoteModel quote=cell.getQuote();
          if(quote!=null)
             quote.removeListener(this);
          cell.clear();
          removed.add(cell.getContract());
          }
        }
      indexList.removeRange(i,1);
      }
    ObjectListView list=removed.getView();
    ServiceLocator.getInstance().getQuoteHandler().unregisterQuotes(list,BidAskMode.TOP_BID_ASK);
    ObjectList subscribed=new ObjectList();
    for(int i=0;i<indices.size();i++){
      int exp=indices.get(i);
      indexList.add(exp);
      // Each index must lie within the enabled cell lists, since get is called here without a size
      // check.
      if(hasSecondary){
        ContractCell cell=(ContractCell)primaryCells.get(exp);
        if(cell!=null){
          cell.activate();
          subscribed.add(cell.getContract());
          }
        }
      if(hasPrimary){
        ContractCell cell=(ContractCell)secondaryCells.get(exp);
        if(cell!=null){
          cell.activate();
          subscribed.add(cell.getContract());
          }
        }
      }
    // Quotes come back for the whole batch. Each one gets this listener and is pushed to every
    // cell registered for its underlying contract; quotes with no registered cells are skipped.
    list=ServiceLocator.getInstance().getQuoteHandler().fetchQuotes(subscribed.getView(),BidAskMode.TOP_BID_ASK);
    for(int i=0;i<list.size();i++){
      QuoteModel quote=(QuoteModel)list.get(i);
      quote.addListener(this);
      CellSelection cellList=(CellSelection)featureCells.get(quote.getUnderlying());
      if(cellList==null)
        continue;
      for(int j=0;j<cellList.size();j++){
        ContractCell cell=cellList.getCell(j);
        cell.setQuote(quote);
        }
      }
    }

  @Override
  public void onFieldInserted(QuoteModel underlying,String bidAsk,double value,long regionID,int regionType){}
  @Override
  public void onFieldDeleted(QuoteModel underlying,String bidAsk,double value,long regionID,int regionType){}
  @Override
  public void onFieldReplaced(QuoteModel underlying,String bidAsk,double oldValue,double newValue,long regionID,int regionType){}

  @Override
  public void onUnderlyingUpdated(QuoteModel underlying,ObjectListView changedFields){
    // A change to any one of the seven listed field names is enough, and the loop stops at the
    // first match.
    boolean quoteChanged=false;
    for(int i=0;i<changedFields.size();i++){
      String name=(String)changedFields.get(i);
      if(name.equals("ak")){
        quoteChanged=true;
        break;
        }
      if(name.equals("bd")){
        quoteChanged=true;
        break;
        }
      if(name.equals("ls")){
        quoteChanged=true;
        break;
        }
      if(name.equals("vl")){
        quoteChanged=true;
        break;
        }
      if(name.equals("aksz")){
        quoteChanged=true;
        break;
        }
      if(name.equals("bdsz")){
        quoteChanged=true;
        break;
        }
      if(name.equals("lssz")){
        quoteChanged=true;
        break;
        }
      }
    if(quoteChanged){
    	// Only queues the contract; the repeating PendingUpdateTask does the refresh, so several
    	// updates to one contract between runs lead to a single refresh.
    	updateTask.addPending(underlying.getUnderlying());
      
      }
    }

  protected void createCells(){
    primaryCells=new ObjectList();
    secondaryCells=new ObjectList();
    // A cell is created for every (i,j) pair so list position stays i*columnFeatureCount+j; for
    // example, with 3 columns, row 1 column 2 lands at index 5. Pairs with i>j get a cell with a
    // null contract, which registerCell leaves out of featureCells.
    for(int i=0;i<rowFeatureCount;i++){
      for(int j=0;j<columnFeatureCount;j++){
        ContractCell matrixCell=null;
        ContractCell middleCell=null;
        Contract primary=(Contract)rowFeatures.get(i);
        Contract secondary=(Contract)columnFeatures.get(j);

        if(isSecondaryEnabled()){
          Contract spread=null;
          if(i>j)
            spread=null;
          else
            spread=ContractOps.createSpread(primary,secondary);

          matrixCell=new ContractCell(owner.getDataSource(),spread,(byte)2);
          // setRowCount receives the cell's own position in its list, read before the add.
          matrixCell.setRowCount(primaryCells.size());
          primaryCells.add(matrixCell);
          if(matrixCell!=null){
            registerCell(matrixCell);
            }
          }

        if(isPrimaryEnabled()){
          Contract join=null;
          if(i>j)
            join=null;
          else
            join=ContractOps.combineContracts(primary,secondary);

          middleCell=new ContractCell(owner.getDataSource(),join,(byte)2);
          middleCell.setRowCount(secondaryCells.size());
          secondaryCells.add(middleCell);
          if(middleCell!=null){
            registerCell(middleCell);
            }
          }
        }
      }
    }

  @Override
  public CellSelection getCellsForFeature(Contract feature){
    return (CellSelection)featureCells.get(feature);
    }

  /**
   * Does nothing for a null quote or a quote without an underlying contract; otherwise it hands
   * the quote to each cell registered for that contract.
   */
  protected void refreshForObserver(QuoteModel quote){
    if(quote==null)
      return;
      if(quote.getUnderlying()==null)
        return;
      CellSelection cellList=(CellSelection)featureCells.get(quote.getUnderlying());
      if(cellList!=null){
        for(int j=0;j<cellList.size();j++){
          ContractCell cell=cellList.getCell(j);
          cell.setQuote(quote);
          }
        }
    }

  /**
   * Groups cells by contract, creating the CellSelection on first use. Cells with a null contract
   * are not registered, so no lookup through featureCells reaches them.
   */
  protected void registerCell(ContractCell cell){
    if(cell==null)
      return;
    if(cell.getContract()!=null){
      CellSelection cellList=(CellSelection)featureCells.get(cell.getContract());
      if(cellList==null){
        cellList=new CellSelection();
        featureCells.put(cell.getContract(),cellList);
        }
      cellList.addCell(cell);
      }
    }

  public abstract void buildLayout();

 }
