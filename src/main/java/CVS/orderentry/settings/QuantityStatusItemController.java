/*
 * Keeps a status-bar quantity item and OrderEntrySettings in step in both directions. Edits in the
 * item arrive through quantityChanged and go into the settings' custom quantity. Settings changes
 * arrive through onSettingsUpdated, which refreshes the number shown; when the quantity source
 * switches to or away from CUSTOM_SIZE, it also rebuilds the status bar to add or remove the item.
 * Rebuilding runs on the event thread, rescheduled through RebuildStatusBarTask when called from
 * another thread. release unregisters from both sides.
 */
package CVS.orderentry.settings;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.order.TradingMode;
import CVS.r.order.MessageView;
import CVS.tabs.StatusBar;
import CVS.tabs.StatusBarItem;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.util.Iterator;

/**
 * Controller class used to manage the qty status item displayed in
 * the status bar.
 */
public class QuantityStatusItemController extends LifecycleObject implements QuantityListener, SettingsListener {

    //-- state
    private StatusBar statusBar;
    private OrderEntrySettings settings;
    /**
     * The last result of isCustomQuantityEnabled. onSettingsUpdated compares against it so the bar
     * is rebuilt only when the state flips.
     */
    private boolean customQuantityEnabled;

    //-- components
    private QuantityStatusItem qtyStatusItem;        
   

    public QuantityStatusItemController(StatusBar statusBar, OrderEntrySettings settings){

        super();    
       
        this.statusBar = statusBar;
        this.settings = settings;

        //-- init status item
        try {

            
            qtyStatusItem = new QuantityStatusItem();
            qtyStatusItem.setQuantity(settings.getCustomQuantity());
            qtyStatusItem.addListener(this);

            //-- listens to settings changes (to update the state of the status item)
            settings.addListener(this);            
            
        } catch(Throwable x){

            ErrorReporter.report(x, getClass(), "QM - quantity status item controller - init");
        }

        // No rebuild happens here. The bar gains or loses the item only when a later settings
        // change flips this flag.
        this.customQuantityEnabled = isCustomQuantityEnabled();
    }

    @Override
    public void release(){

        if(isReleased2()){
            return;
        }

        try {

              // Unregisters from both the settings and the item before releasing the item. The
              // references are cleared afterwards even if this fails.
              settings.removeListener(this);

              qtyStatusItem.removeListener(this);
              qtyStatusItem.release();
            
	 } catch(Throwable x) {
            
            ErrorReporter.report(x, getClass(), "QM - quantity status item controller - release");            
        }
       
        this.statusBar = null;
        this.settings = null;

        //-- call base release
        super.release();
    }

    private boolean isCustomQuantityEnabled(){

        boolean flag = false;

        try {

            // True only for CUSTOM_SIZE; an error is reported and counts as false.
            PlaceOrderQtySource source = settings.getPlaceOrderQtySource();
            if(source == PlaceOrderQtySource.CUSTOM_SIZE){
                flag = true;
            }

        } catch(Throwable x){

            ErrorReporter.report(x, getClass(), "QM - determine if custom qty is enabled");
        }


        return flag;
    }

    /**
     * Update the settings based on the status item.
     */
    @Override
    public void quantityChanged(int newQuantity){


        try {
            
            // The comparison avoids redundant writes. setCustomQuantity notifies listeners, this
            // controller included, and onSettingsUpdated then sets the same number on the item.
            // setCustomQuantity drops negative values.
            if(settings.getCustomQuantity() != newQuantity){
                settings.setCustomQuantity(newQuantity);
            }

        } catch(Throwable x){            

            ErrorReporter.report(x, getClass(), "QM - update settings based on the qty status item");
        }
    }

    /**
     * Receive notifications about settings changes.
     */
    @Override
    public void onSettingsUpdated() {


        boolean currentState;

        try {

            //-- update the quantity displayed on the status bar
            qtyStatusItem.setQuantity(settings.getCustomQuantity());

            //-- determine if the custom quantity is enabled
            currentState = isCustomQuantityEnabled();
            // Example: the source goes from DEFAULT to CUSTOM_SIZE. The current state true differs
            // from the stored false, so the flag is updated and the bar is rebuilt to insert the
            // item.
            if(currentState != customQuantityEnabled){
                customQuantityEnabled = currentState;
                rebuildStatusBar();
            }

        } catch(Throwable x){

            ErrorReporter.report(x, getClass(), "QM - status item controller - settings udpated");
        }
    }

    /**
     * Empty method required by the settings change listener.
     */
    @Override
    public void onAccountUpdated(TradingMode tmode, MessageView account) {
    }

    final void rebuildStatusBar(){

        // When called off the event thread, this only schedules a RebuildStatusBarTask through
        // ThreadSupport.invokeLater, and that task calls this method again.
        if(!ThreadSupport.isOnEventThread()){
            ThreadSupport.invokeLater(new RebuildStatusBarTask(this));
            return;
        }


           
        Iterator i;
        StatusBarItem item;
        ObjectList itemList;
        boolean processed = false;
        
        try {

             
            i = statusBar.itemIterator();
            // Items are copied into a working list and edited there; the bar is then cleared and
            // refilled in that order.
            itemList = new ObjectList(2);
            itemList.addAll(i);
            

            // Only two cases change the list: adding the missing item while custom quantity is on,
            // and removing it while custom quantity is off. Otherwise the bar is refilled
            // unchanged.
            if(itemList.indexOf(qtyStatusItem) < 0){

                if(customQuantityEnabled){

                        // Example: items [A, account item, B] become [A, account item, quantity,
                        // B], right after the first AccountStatusItem. With no account item, the
                        // quantity item goes at the end.
                        for(int q = 0; q < itemList.size(); q++){

                            //quantity shows up right after account
                            item = (StatusBarItem)itemList.get(q);
                            if(item instanceof AccountStatusItem){
                                itemList.insert(qtyStatusItem, q+1);
                                processed = true;
                                break;
                            }
                        }

                        //-- add qty status item
                        if(!processed){
                            itemList.add(qtyStatusItem);
                        }

                }

            } else if(!customQuantityEnabled){

                //-- remove qty status item
                itemList.removeIdentity(qtyStatusItem);
            }

           //-- rebuild items
            statusBar.clearItems();
            for(int q = 0; q < itemList.size(); q++){

                item = (StatusBarItem)itemList.get(q);
                statusBar.addItem(item);
            }
                           
            statusBar.applyFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            // Only the temporary list is released; the items themselves stay on the bar.
            itemList.release();
            
        } catch(Throwable x){

             ErrorReporter.report(x, getClass(), "QM - status item controller - rebuild status bar");
        }          
          
    }

}
