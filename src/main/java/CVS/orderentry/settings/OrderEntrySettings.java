/*
 * Holds the order entry options (button layout, confirmation mode, quantity source, one account
 * per trading mode) and tells registered SettingsListener objects when they change. The
 * constructor sets defaults, some of them taken from ThemeRules and FeatureGate. Values can then
 * be replaced by a toNode/loadFromNode XML round trip, by copySettingsFrom, by patchFromNode from
 * backup data, or by single setters. Most setters compare before assigning and call
 * onSettingsUpdated on every listener only when the value really changes, while setAccount calls
 * onAccountUpdated instead. The SpreadLeggerSettings methods map the confirmation and quantity
 * choices to and from that other settings type.
 */
package CVS.orderentry.settings;

import CVS.LifecycleObject;
import CVS.FeatureGate;
import CVS.collections.ObjectList;
import CVS.order.TradingMode;
import CVS.order.text.OeDefaults;
import CVS.quantity.spread.SpreadLeggerSettings;
import CVS.r.order.MessageView;
import CVS.theme.ThemeRules;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Iterator;

/**
 * All the configurable settings for QuoteMonitor order entry.
 *
 */
public class OrderEntrySettings extends LifecycleObject {

    //Layout 
    private boolean displayBuySellButtons;
    /**
     * Which side of the quote each button sits on. It is written to XML by its key and becomes
     * UNDEFINED when a loaded key matches neither real layout.
     */
    private ButtonPosition buySellButtonsPosition;
    private boolean showPricesSelector;
    private boolean usePlusToBuyAndMinusToSell;

    //Override 
    private boolean overrideAccount;
    /**
     * Whether placing an order goes straight through or through review. It is forced to REVIEW
     * whenever FeatureGate.isExtendedFeatureOn() is true at construction or during loadFromNode.
     */
    private PlaceOrderConfirmation placeOrderConfirmation;
    /**
     * Where the order quantity comes from. customQuantity matters only when this is CUSTOM_SIZE,
     * which is the case the status bar controller checks for.
     */
    private PlaceOrderQtySource placeOrderQtySource;
    /**
     * setCustomQuantity ignores negative values; zero is accepted and is the starting value.
     */
    private int customQuantity;
    private boolean synchGroupedFrames;

    //Account
    private MessageView liveAccount;
    /**
     * Accounts are kept per trading mode, one slot for LIVE and one for PAPER. Both start null and
     * stay null until setAccount, copySettingsFrom or loadFromNode supplies one.
     */
    private MessageView paperAccount;

    /**
     * Holds the SettingsListener objects. Both notify methods call them by index from first to
     * last.
     */
    private ObjectList listeners;  


    /**
     * Defaults are: buttons hidden and laid out sell on bid, the prices selector and grouped-frame
     * sync following the theme mode, no account override, and the default quantity source with a
     * custom quantity of 0.
     */
    public OrderEntrySettings(){


        super();
       
        this.displayBuySellButtons = false;
        this.buySellButtonsPosition = ButtonPosition.SELL_ON_BID_BUY_ON_ASK;
        this.showPricesSelector = ThemeRules.isHighMode();
        this.usePlusToBuyAndMinusToSell = false;

        this.overrideAccount = false;
        this.placeOrderConfirmation = PlaceOrderConfirmation.DEFAULT;
        // With the extended feature gate on, the DEFAULT confirmation is replaced by REVIEW.
        // loadFromNode applies the same rule after reading, so a saved value cannot undo it while
        // the gate is on.
        if(FeatureGate.isExtendedFeatureOn()){
	  this.placeOrderConfirmation=PlaceOrderConfirmation.REVIEW;
	}
	this.placeOrderQtySource = PlaceOrderQtySource.DEFAULT;
        this.customQuantity = 0;
        this.synchGroupedFrames = ThemeRules.isFeatureMode();
     
        this.listeners = new ObjectList(1);
    }


    @Override
    public void release(){


        // Skips all cleanup when isReleased2() reports true. Otherwise the listener list is
        // released before the base class.
        if(isReleased2()){
            return;
        }

        listeners.release();
        super.release();
    }

    /**
     * Copies all the setting from the specified object.
     */
    public void copySettingsFrom(OrderEntrySettings source){



        try {

            // Null and self copies return here, inside the try, so listeners are not notified for
            // them.
            if((source == null) | (source == this)){
                return;
            }


            this.displayBuySellButtons = source.displayBuySellButtons;
            this.showPricesSelector = source.showPricesSelector;
            this.usePlusToBuyAndMinusToSell = source.usePlusToBuyAndMinusToSell;

            this.overrideAccount = source.overrideAccount;
            this.placeOrderConfirmation = source.placeOrderConfirmation;
            this.placeOrderQtySource = source.placeOrderQtySource;
            this.customQuantity = source.customQuantity;
            this.synchGroupedFrames = source.synchGroupedFrames;

            // Accounts become shared references with the source, not copies of the MessageView
            // objects.
            this.liveAccount = source.liveAccount;
            this.paperAccount = source.paperAccount;

            this.buySellButtonsPosition = source.buySellButtonsPosition;

	} catch(Throwable x){

            // A failure part way through leaves the fields copied before it in place, and
            // listeners are still notified afterwards.
            ErrorReporter.report(x, getClass(), "QM - update order entry settings");
        }

        //-- notify listeners settings updated
        notifySettingsUpdated();
    }

    /**
     * Serializes this object to an XmlNode tree.
     */
    public XmlNode toNode(){



        XmlNode node;
        XmlNode subnode;
	String value;

        // Every value is written as attribute text: booleans through String.valueOf, enums as
        // fixed words that loadFromNode reads back, and the accounts as optional child elements.
        node = new XmlNode("order_entry_settings");

        try {

            node.setAttribute("displayBuySellButtons", String.valueOf(displayBuySellButtons));
            node.setAttribute("buySellButtonsPosition", buySellButtonsPosition.getKey());
            node.setAttribute("showPricesSelector", String.valueOf(showPricesSelector));
            node.setAttribute("usePlusToBuyAndMinusToSell", String.valueOf(usePlusToBuyAndMinusToSell));

            node.setAttribute("overrideAccount", String.valueOf(overrideAccount));

	    // PLACE is written as place, REVIEW as review, and anything else (DEFAULT) as default.
	    value = "default";
	    if(placeOrderConfirmation == PlaceOrderConfirmation.PLACE){
		value = "place";

	    } else if(placeOrderConfirmation == PlaceOrderConfirmation.REVIEW){
		value = "review";
	    }
            node.setAttribute("placeOrderConfirmation", value);

	    // AVAILABLE_SIZE is written as available, CUSTOM_SIZE as custom and DEFAULT as default.
	    value = "default";
	    if(placeOrderQtySource == PlaceOrderQtySource.AVAILABLE_SIZE){
		value = "available";
	    } else if (placeOrderQtySource == PlaceOrderQtySource.CUSTOM_SIZE){
		value = "custom";
	    }
            // The attribute is named placeOrderQtySrc, not after the field, and loadFromNode reads
            // the same name.
            node.setAttribute("placeOrderQtySrc", value);

            node.setAttribute("customQuantity", String.valueOf(customQuantity));
            
            node.setAttribute("synchGroupedFrames", String.valueOf(synchGroupedFrames));

            // An account is written only when it is set, so a null account leaves no account_live
            // or account_paper child.
            if(liveAccount != null){
                subnode = OeDefaults.styles.toElement("account_live", liveAccount);
                node.addChild(subnode);
            }

            if(paperAccount != null){
                subnode = OeDefaults.styles.toElement("account_paper", paperAccount);
                node.addChild(subnode);
            }

        } catch(Throwable x){

            // On failure the partly filled node is still returned, holding whatever attributes
            // were set before the error.
            ErrorReporter.report(x, getClass(), "QM - save order entry settings");            
        }

        return node;
    }

    /**
     * Restores the configuration from the specified XmlNode tree.
     */
    public void loadFromNode(final XmlNode node){
      


        String value;
        XmlNode subnode;

        //-- load properties
        try {

            // A null node returns before any notification. Any other node always ends with
            // notifySettingsUpdated, even after an error.
            if(node == null){
                return;
            }

            // Every attribute is optional, and a missing one keeps the current value.
            // Boolean.parseBoolean turns anything other than a case-insensitive true into false.
            value = node.getAttribute("displayBuySellButtons");
            if(value != null){
         	displayBuySellButtons = Boolean.parseBoolean(value);
            }

            value = node.getAttribute("buySellButtonsPosition");
            if(value != null){
              if(ButtonPosition.SELL_ON_BID_BUY_ON_ASK.getKey().equals(value)){
                 buySellButtonsPosition = ButtonPosition.SELL_ON_BID_BUY_ON_ASK;
              } else if(ButtonPosition.BUY_ON_BID_SELL_ON_ASK.getKey().equals(value)){
                 buySellButtonsPosition = ButtonPosition.BUY_ON_BID_SELL_ON_ASK;
              } else {
                 // An unrecognized key becomes UNDEFINED rather than keeping the current layout.
                 // The settings pane shows UNDEFINED as sell on bid.
                 buySellButtonsPosition = ButtonPosition.UNDEFINED;
              }
            }

            value = node.getAttribute("showPricesSelector");
            if(value != null){
               showPricesSelector = Boolean.parseBoolean(value);
            }

            value = node.getAttribute("usePlusToBuyAndMinusToSell");
            if(value != null){
                usePlusToBuyAndMinusToSell = Boolean.parseBoolean(value);
            }

            value = node.getAttribute("overrideAccount");
            if(value != null){
                overrideAccount = Boolean.parseBoolean(value);
            }

            value = node.getAttribute("placeOrderConfirmation");
            if(value != null){
		if(value.equals("place")){
		    placeOrderConfirmation = PlaceOrderConfirmation.PLACE;

		} else if (value.equals("review")){
		    placeOrderConfirmation = PlaceOrderConfirmation.REVIEW;

		} else{
                    // Any word other than place or review, default included, resets confirmation
                    // to DEFAULT.
                    placeOrderConfirmation = PlaceOrderConfirmation.DEFAULT;
		}
            }

            // This runs even when the attribute is missing, so while the gate is on a stored place
            // or default is always replaced by REVIEW.
            if(FeatureGate.isExtendedFeatureOn()){
                placeOrderConfirmation = PlaceOrderConfirmation.REVIEW;
            }

            value = node.getAttribute("placeOrderQtySrc");
            if(value != null){
		// Only "default", "available" and "custom" change the source; any other value leaves it as it is.
		if(value.equals("available")){
		    placeOrderQtySource = PlaceOrderQtySource.AVAILABLE_SIZE;

		} else if(value.equals("custom")){
		    placeOrderQtySource = PlaceOrderQtySource.CUSTOM_SIZE;

		} else if(value.equals("default")){
		    placeOrderQtySource = PlaceOrderQtySource.DEFAULT;
		}
            }

            value = node.getAttribute("customQuantity");
            if(value != null){
		// A non-numeric value throws here. The catch reports it, and synchGroupedFrames and both
		// accounts are then left unread. For example, customQuantity="ten" leaves those three
		// values as they were.
		customQuantity = Integer.parseInt(value);
            }

            value = node.getAttribute("synchGroupedFrames");
            if(value != null){
                synchGroupedFrames = Boolean.parseBoolean(value);
            }

            subnode = node.getChild("account_live");
            if(subnode != null){
                // Accounts are parsed by OeDefaults.styles, the same object toNode uses to write
                // them.
                liveAccount = OeDefaults.styles.parseAccount(subnode);  
            }

            subnode = node.getChild("account_paper");
            if(subnode != null){
                paperAccount = OeDefaults.styles.parseAccount(subnode);
            }

        } catch (Throwable x){

            ErrorReporter.report(x, getClass(), "QM - load order entry settings");

        }

        notifySettingsUpdated();
    }

    /**
     * Patches the configuration from the specified XmlNode tree (that contains the backup).
     */
    public void patchFromNode(final XmlNode node){
 

      
        // Reads backup data from two places: the Table_Properties container for the button flag,
        // and the Order_Entry child for confirmation and quantity. Unlike loadFromNode, it does
        // not notify listeners.
        XmlNode subnode;
        String value;

        //order entry tool settings are retrieved from
        //several places in the backups
        //process each individual source
        try {

            //-- get display buy and sell buttons from properties 
            subnode = findPropertyNode(node, "id_display_buy_sell_buttons");
            if(subnode !=  null){

                value = subnode.getAttribute("value");
                if(value != null){
                    // Only an exact true switches the buttons on; false or any other value leaves
                    // the current setting.
                    if(value.equals("true")){
                        displayBuySellButtons = true;
                    }
                }
           }

            //-- get order entry settings (spread leg)
            subnode = node.getChild("Order_Entry");
            if(subnode != null){

                // A temporary SpreadLeggerSettings parses the Order_Entry XML, its values are
                // mapped in, and it is released right after.
                SpreadLeggerSettings slSettings = new SpreadLeggerSettings();
                slSettings.loadFromXml(subnode);
                loadFromSpreadLedgerSettings(slSettings);
                slSettings.release();
            }


        } catch(Throwable x){

            ErrorReporter.report(x, getClass(), "QM - patch order entry settings");
        }
    }

    //Looks through the container of a Table_Properties node for propertyName
    //Returns the node where name attribute == propertyName
    private XmlNode findPropertyNode(final XmlNode node, String propertyName){

        String value;
        XmlNode subnode;
        XmlNode container;
        Iterator i;

        // Stays null unless the node is a Table_Properties element whose container child holds an
        // element with a matching name attribute. The first match wins.
        XmlNode answer = null;

        try {        

            //-- check node
            if(node == null){
                return answer;
            }

            //check if Table_Properties
            value = node.getCode();
            if(!value.equals("Table_Properties")){
                return answer;
            }

            //-- get container
            container = node.getChild("container");
            if(container == null){
                return answer;
            }

            //-- find config node
            i = container.getChildren().iterator();
            // Scans the container's children in order and skips any child without a name
            // attribute.
            while(i.hasNext()){
 
                subnode = (XmlNode)i.next();

                value = subnode.getAttribute("name");
                if(value != null){
                    if(value.equals(propertyName)){
                        answer = subnode;
                        break;
                    }
                }

            }

        } catch(Throwable x){

            ErrorReporter.report(x, getClass(), "QM - order entry settings - fetch property node");
        }

        return answer;
    }

    /**
     * Only ever turns review on: a true review flag sets REVIEW, and false leaves the current
     * value. For the quantity, the available-size flag wins over the use-size flag, and if neither
     * is set the source and the custom quantity stay as they are. Listeners are not notified.
     */
    public void loadFromSpreadLedgerSettings(SpreadLeggerSettings settings){


        try {

            
            //-- review orders before placing
            if(settings.isReviewOrdersBeforePlacing()){
                this.placeOrderConfirmation = PlaceOrderConfirmation.REVIEW;
            }

            //-- default qty source
            if(settings.isUseSpreadAvailableSizeAsQty()){
                this.placeOrderQtySource = PlaceOrderQtySource.AVAILABLE_SIZE;

            } else if(settings.isUseSizeAsQty()){
                this.placeOrderQtySource = PlaceOrderQtySource.CUSTOM_SIZE;
                // The custom quantity is taken only together with CUSTOM_SIZE.
                this.customQuantity = settings.getSizeToUseAsQty();
            }


        } catch(Throwable x){

            ErrorReporter.report(x, getClass(), "QM - order entry settings - load from spread legger settings");
        }


    }

    /**
     * Writes the choices as flags, and exactly one of the three quantity flags is true, matching
     * the current source. Example: CUSTOM_SIZE with quantity 50 gives default false, available
     * false and setUseSizeAsQty(true, 50).
     */
    public void saveToSpreadLedgerSettings(SpreadLeggerSettings settings){


        try {

  
            //-- review orders before placing
            settings.setReviewOrdersBeforePlacing(this.placeOrderConfirmation == PlaceOrderConfirmation.REVIEW);


           //-- default qty source
            settings.setUseDefaultQtyFromOEPrefsAsQty(this.placeOrderQtySource == PlaceOrderQtySource.DEFAULT);
            settings.setUseSpreadAvailableSizeAsQty(this.placeOrderQtySource == PlaceOrderQtySource.AVAILABLE_SIZE);
            // The custom quantity is passed even when the flag is false.
            settings.setUseSizeAsQty(this.placeOrderQtySource == PlaceOrderQtySource.CUSTOM_SIZE, this.customQuantity);

                   

        } catch(Throwable x){

            ErrorReporter.report(x, getClass(), "QM - order entry settings - save to spread legger settings");
        }


    }

    public void addListener(SettingsListener listener){

        listeners.add(listener);
    }

    public void removeListener(SettingsListener listener){

        // Removal is by identity, so only the exact instance that was added is taken off.
        listeners.removeIdentity(listener);
    }

    private void notifySettingsUpdated(){


        SettingsListener listener;

        try {

            // The try wraps the whole loop, so an exception from one listener stops the remaining
            // listeners from being called for this change.
            for(int i = 0; i < listeners.size(); i++){

                listener = (SettingsListener)listeners.get(i);
                listener.onSettingsUpdated();
            }

        } catch(Throwable x){

            ErrorReporter.report(x, getClass(), "QM - order entry settings - notify listeners - settings updated");
        }


    }

    private void notifyAccountUpdated(TradingMode mode, MessageView account){

        SettingsListener listener;

        try {

            // As with settings updates, one failing listener ends the loop for the listeners after
            // it.
            for(int i = 0; i < listeners.size(); i++){

                listener = (SettingsListener)listeners.get(i);
                listener.onAccountUpdated(mode, account);
            }

        } catch(Throwable x){

            ErrorReporter.report(x, getClass(), "QM - order entry settings - notify listeners - account updated");
        }
    }


    public boolean getDisplayBuySellButtons(){
        return displayBuySellButtons;
    }

   public ButtonPosition getButtonPosition(){ 
        return buySellButtonsPosition;
    }

    public void setDisplayBuySellButtons(boolean displayBuySellButtons){

        // Setters of this kind return early when the value is unchanged, so listeners are called
        // only on a real change.
        if(this.displayBuySellButtons == displayBuySellButtons){
            return;            
        }

        this.displayBuySellButtons = displayBuySellButtons;
        notifySettingsUpdated();
    }

    public void setButtonPosition(ButtonPosition buySellButtonsPosition){

        if(this.buySellButtonsPosition == buySellButtonsPosition){
            return;
        }

        this.buySellButtonsPosition = buySellButtonsPosition;
        notifySettingsUpdated();
    }

    public boolean getShowPricesSelector(){
        return showPricesSelector;
    }

    public void setShowPricesSelector(boolean showPricesSelector){

        if(this.showPricesSelector == showPricesSelector){
            return;
        }

        this.showPricesSelector = showPricesSelector;
        notifySettingsUpdated();
    }

    public boolean getUsePlusToBuyAndMinusToSell(){

        return usePlusToBuyAndMinusToSell;
    }

    public void setUsePlusToBuyAndMinusToSell(boolean usePlusToBuyAndMinusToSell){

        if(this.usePlusToBuyAndMinusToSell == usePlusToBuyAndMinusToSell){
            return;
        }

        this.usePlusToBuyAndMinusToSell = usePlusToBuyAndMinusToSell;
        notifySettingsUpdated();
    }


    public PlaceOrderConfirmation getPlaceOrderConfirmation(){

        return placeOrderConfirmation;
    }

    public void setPlaceOrderConfirmation(PlaceOrderConfirmation value){


        // A null confirmation is ignored, so this setter never makes the field null.
        if(value == null){
            return;
        } else if(value == this.placeOrderConfirmation){
            return;
        }

        this.placeOrderConfirmation = value;
        notifySettingsUpdated();
    }

    public PlaceOrderQtySource getPlaceOrderQtySource(){
        return placeOrderQtySource;
    }

    public void setPlaceOrderQtySource(PlaceOrderQtySource value){


        // A null source is ignored in the same way, keeping the field non-null through this
        // setter.
        if(value == null){
            return;
            
        } else if(value == this.placeOrderQtySource){
            return;
        }

        this.placeOrderQtySource = value;
        notifySettingsUpdated();
    }

    public int getCustomQuantity(){
        return customQuantity;
    }

    public void setCustomQuantity(int value){
       
        // Negative values are ignored; 0 is allowed.
        if(value < 0){
            return;
            
        } else if(value == this.customQuantity){
            return;
        }

        this.customQuantity = value;
        notifySettingsUpdated();
    }

    public boolean getSynchGroupedFrames(){
        return synchGroupedFrames;
    }

    public void setSynchGroupedFrames(boolean value){

        // Assigns without the equality check or notification the other setters use, so listeners
        // are not called for this change.
        this.synchGroupedFrames = value;
    }

    public boolean getOverrideAccount(){
        return overrideAccount;
    }

    public void setOverrideAccount(boolean overrideAccount){

        if(this.overrideAccount == overrideAccount){
            return;
        }

        this.overrideAccount = overrideAccount;
        notifySettingsUpdated();
    }

    /**
     * Only LIVE and PAPER have an account slot; any other mode, or null, yields null.
     */
    public MessageView getAccount(TradingMode tmode){

        MessageView answer = null;

        if(tmode == TradingMode.LIVE){

            answer = this.liveAccount;

        } else if(tmode == TradingMode.PAPER){

            answer = this.paperAccount;
        }

        return answer;
    }

    public void setAccount(MessageView account, TradingMode tmode){

        if(tmode == TradingMode.LIVE){

            this.liveAccount = account;

        } else if(tmode == TradingMode.PAPER){

            this.paperAccount = account;
        }

        // Listeners are told the mode and account even when the mode matched neither slot and
        // nothing was stored. There is no equality check, so each call notifies.
        notifyAccountUpdated(tmode, account);
    }

}
