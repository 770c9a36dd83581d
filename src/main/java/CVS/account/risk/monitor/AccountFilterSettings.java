package CVS.account.risk.monitor;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

/**
 * Settings for account filter logic such as different filter options
 * for 1st Level Account Filter.
 */
class AccountFilterSettings extends LifecycleObject{

    // should accounts with no orders and no positions be shown in the
    // account monitor. true, account should be displayed, false otherwise
    private boolean showEmptyAccounts = true;


    public AccountFilterSettings() {
    }
    
    @Override
    public void release(){
    	if(isReleased2())
    		return;
    	super.release();
    }

    /**
     * Copy data from another object.
     *
     * @param settings the object to copy data from.
     */
    public void copyFrom(final AccountFilterSettings settings){
        // Copying from null or from itself leaves this object unchanged.
        if(settings == null || settings == this){
            return;
        }
        
        this.showEmptyAccounts = settings.showEmptyAccounts;
    }

    /**
     * Make a copy of this object
     *
     * @return a cloned copy of this object
     */
    @Override
    public Object clone(){
        // Builds a fresh instance and copies only showEmptyAccounts, so the clone starts its own
        // lifecycle instead of sharing this object's state.
        AccountFilterSettings settings = new AccountFilterSettings();
        settings.copyFrom(this);
        return settings;
    }

    /**
     * Retrieve an indication of whether Account Monitor should display empty
     * accounts.
     *
     * @return true if account monitor will display empty accounts.
     */
    public boolean getShowEmptyAccounts(){
        return showEmptyAccounts;
    }

    /**
     * Set an indication of whether Account Monitor should display empty accounts.
     *
     * @param show true to show empty accounts in Account Monitor, false otherwise.
     */
    public void setShowEmptyAccounts(boolean show){
        this.showEmptyAccounts = show;
    }

    /**
     * Load settings from XML.
     *
     * @param node XML node to extract data from.
     */
    public void loadFromXML(XmlNode node){
        try{
            // A missing "layerOneFilter" element keeps the current value, which is true by
            // default.
            XmlNode child = node.getChild("layerOneFilter");
            
            if(child == null){
                return;
            }
            
            String value = child.getAttribute("displayAccountsWithNoOrdersOrPositions");
            
            if(value != null){
                // Any text other than "true" (ignoring case) gives false.
                showEmptyAccounts = Boolean.parseBoolean(value);
            }
        }catch(Throwable t){
            // Any failure is reported and swallowed, so the previous setting stays in effect.
            ErrorReporter.report(t, this.getClass(), "Load filtering from XML");
        }
    }

    /**
     * Save settings to XML.
     *
     * @param node XML node to save data to.
     */
    public void saveToXML(XmlNode node){
        try{
            // These element and attribute names must match the ones loadFromXML reads. Each call
            // appends another child element.
            XmlNode child = new XmlNode("layerOneFilter");
            child.setAttribute("displayAccountsWithNoOrdersOrPositions", String.valueOf(showEmptyAccounts));
            node.addChild(child);
        }catch(Throwable t){
            ErrorReporter.report(t, this.getClass(), "Save filtering to XML");
        }
    }
}
