/*
 * Keeps per-leg price labels for a multi-leg order up to date. The constructor builds one bid
 * label and one ask label per leg, picks the quote source and registers a PreviewTickListener with
 * the quote engine. Quote events then refresh the labels, except the bid labels under the realtime
 * snapshot source, which a one-shot SnapshotLabelTask fills instead. release unregisters the
 * listener and drops references, and later refreshes return early.
 */
package CVS.order.cxlr;

import CVS.LifecycleObject;
import CVS.Provisioning;
import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ExchangesData;
import CVS.contract.Security;
import CVS.r.order.MultiLegOrder;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.VirtualPLEngine;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.TimerRegistry;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class PreviewLastTickController extends LifecycleObject{
    MultiLegOrder orders;//holder of multi-leg order to screen
    private VirtualPLEngine quoteSet;//holder of quotes streaming
    /**
     * Indexed by leg; package access lets SnapshotLabelTask write these labels too.
     */
    ObjectList bidLabels;//ui labels displaying last price
    /**
     * Indexed by leg; refreshSourceLabels writes the combined text here.
     */
    private ObjectList askLabels;//ui labels displaying bid/ask text
    private ObjectList sourceLabels;
    /**
     * Holds a title label and glue; StatusMessagePanel shows it when no message text is set.
     */
    private ComponentPanel panel;//panel returned by getPanel
    private PreviewTickListener quoteHandler;//listens for quote updates
    
    public PreviewLastTickController(MultiLegOrder pn,VirtualPLEngine quotes){
        orders=pn;
        quoteSet=quotes;
        sourceLabels=new ObjectList(1);
        // Each list's capacity equals the leg count, so a two-leg order gets two right-aligned
        // labels in each.
        bidLabels=new ObjectList(pn.getLegCount());
        JLabel labels;
        for (int i=0;i<pn.getLegCount();i++){
            labels=new JLabel("",SwingConstants.RIGHT);
            bidLabels.add(labels);
        }
        askLabels=new ObjectList(pn.getLegCount());
        for (int i=0;i<pn.getLegCount();i++){
            labels=new JLabel("",SwingConstants.RIGHT);
            askLabels.add(labels);
        }
        // Runs before the listener is registered, so the source is chosen before any quote event
        // can arrive.
        determineTickSource();
        panel=new ComponentPanel();
        //stack children vertically
        panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
        JLabel title=new JLabel();
        panel.add(title);
        panel.add(Box.createHorizontalGlue());
        quoteHandler=new PreviewTickListener(this);//monitor quote updates
        // The listener references this controller, so release must remove it again.
        quoteSet.addListener(quoteHandler);
    }
    @Override
    public void release(){
        if (isReleased2()){
            return;
        }
        bidLabels.release();
        askLabels.release();
        // Removal happens before quoteSet is cleared, since the engine reference is needed to
        // unregister.
        quoteSet.removeListener(quoteHandler);
        quoteHandler=null;
        sourceLabels.release();
        quoteSet=null;
        orders=null;
        super.release();
    }
    public JLabel getBidLabel(int index){
        return (JLabel)bidLabels.get(index);
    }
    public JLabel getAskLabel(int index){
        return (JLabel)askLabels.get(index);
    }
    public JComponent getPanel(){
        return panel;
    }
    /**
     * Written by determineTickSource and read by PreviewTickListener and refreshBidAsk; it
     * defaults to the quote permissions source.
     */
    QuoteSource quoteSource=QuoteSource.QSERVER_QUOTE_DEFAULT_PERMISSIONS;
    /**
     * Field initializers run before the constructor body, so determineTickSource can already
     * schedule this task from the constructor.
     */
    private SnapshotLabelTask snapshotTask=new SnapshotLabelTask(this);//timer
    public void determineTickSource(){
        //choose between realtime snapshots and the default quote
        //permissions as the source of the last price labels
        boolean isSnapshot=false;
        // A null order, first-leg contract or instrument returns from the method before any
        // assignment, so quoteSource keeps its current value.
        try{
            MultiLegOrder pn=orders;
            if (pn==null){
                return;
            }
            Contract contract=pn.getLegSecurity(0);
            if (contract==null){
                return;
            }
            Security filter=contract.getInstrument();
            if (filter==null){
                return;
            }
            //find out if snapshot is permitted given the feature
            isSnapshot=contract.isPerpetual()&&Provisioning.getInstance().hasFeature(6917529027641082112L)&&
                filter.getPrecision()==2&&
                ExchangesData.getInstance().isCmeFutures(filter)&&
                OrderEntryController.getInstance().getTradingMode()==TradingMode.LIVE;
        }catch(Throwable e){
            // A failure is reported and leaves isSnapshot false, so the default source is used.
            ErrorReporter.report(e,getClass(),"PreviewLastTickController.determineTickSource()");
        }
        // Snapshot is chosen only when all of these hold: a perpetual contract, the provisioning
        // feature, an instrument precision of 2, a CME futures instrument and live trading mode.
        if (isSnapshot){
            this.quoteSource=QuoteSource.QSERVER_REALTIME_SNAPSHOT;
        }else{
            this.quoteSource=QuoteSource.QSERVER_QUOTE_DEFAULT_PERMISSIONS;
        }
        // The lock and the isScheduled check keep repeat calls from attaching the task twice; it
        // is attached once to the "Order Entry" group with delay 1000.
        if (this.quoteSource==QuoteSource.QSERVER_REALTIME_SNAPSHOT){
            synchronized (snapshotTask){
                if (!snapshotTask.isScheduled()){
                    TimerRegistry.getInstance().getGroup("Order Entry").attachOnce(snapshotTask,1000);
                }   
            }
        }
    }
    /**
     * Writes each leg's getPLText into the bid labels, and is skipped after release, under the
     * snapshot source, or when the order or engine is gone.
     */
    final void refreshBidAsk(){
        if (isReleased2()){
            return;
        }
        if (this.quoteSource==QuoteSource.QSERVER_REALTIME_SNAPSHOT){
            //don't update this panel from the quote, rely on
            //snapshot responses instead
            return;
        }
        // Local copies keep the null check and the loop on the same references even if release
        // clears the fields meanwhile.
        VirtualPLEngine quotes=quoteSet;
        MultiLegOrder pn=orders;
        if (pn==null||quotes==null){
            return;
        }
        //now iterate over legs and put the text into each label
        for (int i=0;i<pn.getLegCount();i++){
            JLabel label=(JLabel)bidLabels.get(i);
            if (label!=null){
                label.setText(quotes.getPLText(i));
            }
        }
    }
    /**
     * Runs under either source. For each leg it writes the daily text, "B/", the total text and
     * "A", so "1.25" and "1.30" give "1.25B/1.30A".
     */
    final void refreshSourceLabels(){
        if (isReleased2()){
            return;
        }
        JLabel label;
        VirtualPLEngine quotes=quoteSet;
        MultiLegOrder pn=orders;
        if (pn==null||quotes==null){
            return;
        }
        StringBuilder sb;
        for (int i=0;i<pn.getLegCount();i++){
            label=(JLabel)askLabels.get(i);
            if (label!=null){
                sb=StringBuilderPool.borrow();
                sb.append(quotes.getDailyPLText(i));
                sb.append("B/");
                sb.append(quotes.getTotalPLText(i));
                sb.append("A");
                label.setText(sb.toString());
            }
        }
    }
}
