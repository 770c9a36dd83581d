/*
 * Drop target for the ticker's content panel; drags over it always accept a copy. drop reads
 * contract name strings from the contracts flavor, looks each one up, and appends them to the
 * model's names. It then hands the combined vector to AddSymbolsTask, which sets it on the model.
 * dropContract instead appends one contract taken from a component stream and sets the list
 * directly. Text drops are ignored.
 */
package CVS.ticker;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.dnd.ComponentStream;
import CVS.ComponentsV2.dnd.ContractDropHandler;
import CVS.ComponentsV2.dnd.ContractsTransferable;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.IOException;
import java.util.Iterator;
import java.util.Objects;
import java.util.Vector;

class TickerDropHandler extends ContractDropHandler {


    final TickerPanel tickerPanel;

    TickerDropHandler(TickerPanel p){
        Objects.requireNonNull(p);
        this.tickerPanel=p;
    }

    @Override
    public void dropContract(ComponentStream data, Point windowPoint) {

        // The current quotes are copied into a vector sized one larger, so the dropped contract
        // lands after the existing ones in their order.
        ObjectListView lst=tickerPanel.model.getQuotes();
        Vector v=new Vector(lst.size()+1);
        Iterator iter=lst.iterator();
        while(iter.hasNext()){
            Contract c=(Contract)iter.next();
            v.add(c);
        }
        Contract c=data.lookupEntry();
        v.add(c);
        tickerPanel.model.setContracts(v);
    }

    @Override
    public void dropText(String text, Point windowPoint) {
        // nothing
    }

    @Override
    public synchronized void drop(DropTargetDropEvent dtde) {
        try {

            dtde.acceptDrop(DnDConstants.ACTION_COPY);
            Transferable tr = dtde.getTransferable();
            // The data is an ObjectList of strings, each resolved to a Contract through
            // ContractFactory.
            ObjectList data=(ObjectList)tr.getTransferData(ContractsTransferable.contractsFlavor);

            Vector w=this.tickerPanel.model.getNames();
            for(String s:(Iterable<String>)data){
                Contract e=ContractFactory.getInstance().findContract(s);
                w.add(e);
            }
            // The list update runs as a large operation rather than inline in the drop callback.
            AddSymbolsTask task=new AddSymbolsTask(tickerPanel,w);
            SwingUtils.runLargeOperation(task);
            dtde.dropComplete(true);
        }catch (UnsupportedFlavorException | IOException t){
            ErrorReporter.report(t,getClass());
            dtde.dropComplete(false);
        }
    }

    @Override
    public synchronized void dragEnter(DropTargetDragEvent e) {
        e.acceptDrag(DnDConstants.ACTION_COPY);
    }

    @Override
    public synchronized void dragOver(DropTargetDragEvent e) {
        e.acceptDrag(DnDConstants.ACTION_COPY);
    }
}
