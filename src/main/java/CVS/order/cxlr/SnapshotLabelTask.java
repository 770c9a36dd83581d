/*
 * Timer task that fills the controller's bid labels from quote snapshots, used under the realtime
 * snapshot source, where refreshBidAsk leaves those labels alone.
 */
package CVS.order.cxlr;

import CVS.r.order.MultiLegOrder;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.quotes.SpecializedSnapshotApi;
import CVS.util.ScheduledTask;

import java.util.Objects;

import javax.swing.JLabel;

class SnapshotLabelTask extends ScheduledTask{
    final PreviewLastTickController owner;//preview tick ui panel
    
    SnapshotLabelTask(PreviewLastTickController context){
        Objects.requireNonNull(context);
        owner=context;
    }
    @Override
    public void execute(){
        try{
            // Returns without work once the controller's order has been cleared by release.
            MultiLegOrder pn=owner.orders;
            if (pn==null){
                return;
            }
            SpecializedSnapshotApi snaps=ServiceLocator.getInstance().getAccountHandler();
            String value;
            //now iterate over at most 3 legs to retrieve pricing for each one
            for (int i=0;i<pn.getLegCount()&&i<3;i++){
                // Only the first three legs are fetched, so a five-leg order leaves labels 3 and 4
                // unchanged.
                JLabel label=(JLabel)owner.bidLabels.get(i);
                if (label!=null){
                    //now do a snapshot retrieval
                    QuoteModel model=snaps.quote(
                        pn.getLegSecurity(i));
                    if (model!=null){
                        // Shows the first non-empty text of "ls", "st" and "ps", otherwise an
                        // empty string; empty "ls" and "st" of "1.2" show "1.2".
                        value="";
                        if (!"".equals(model.getText("ls"))){
                            value=model.getText("ls");
                        }else if (!"".equals(model.getText("st"))){
                            value=model.getText("st");
                        }else if (!"".equals(model.getText("ps"))){
                            value=model.getText("ps");
                        }
                        label.setText(""+value);
                    }
                }
            }
        }catch (Exception exc){
            // An exception stops the remaining legs for this run and is only printed.
            exc.printStackTrace();
        }
    }
}
