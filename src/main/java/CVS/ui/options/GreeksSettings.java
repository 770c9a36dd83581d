package CVS.ui.options;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/** containing the greeks settings for the options module. */

public class GreeksSettings extends LifecycleObject{

    // properties

    /** price type used to calculate the greeks. */
    private PriceType priceType;

    /** list of overwritten models. a hashmap is used instead of a
     * regular list, so it is easy to determine whether there is a
     * model for the current tab.
     */
    private HashMap overwrittenModels;

    /** currently selected option tab, may be null.
     */
    private String optionTab;

    // misc property

    /** may be set to true to disable the reading of the overwritten
	greeks from the xml-data. */
    private boolean loadDisabled;

    public GreeksSettings(){
        priceType = PriceType.CURRENT;

        // Keys are option tab names and values are model names.
        overwrittenModels = new HashMap(1);

        // by default, the option tab is set to null.
        optionTab = null;
        // By default, overwritten models are read from XML.
        loadDisabled = false;
    }

    public void release(){
        if(isReleased2()) return;
        
        overwrittenModels.clear();

        super.release();
    }

    public PriceType getPriceType(){ return priceType; }

    /** sets the price type for the greeks. */
    public void setPriceType(PriceType newType){ priceType = newType; }

    /** this method can be set to update the option tab. this method should
	be set when a new option tab is selected. when the model has to
	overwritten for the given option tab, just call the put-method. */
    public void setOptionTab(String newTab){ optionTab = newTab; }

    /** method overwrites the disable-mode. */
    public void setLoadDisabled(boolean newDisableMode){
	loadDisabled = newDisableMode;
    }

    /** may be called to put a model for the currently selected option tab.
	determination is based on the current setting of the object. */
    public void putModel(String newModel){
	// Without a selected tab, put and remove are ignored.
	if(optionTab != null)
	    overwrittenModels.put(optionTab.toString(), newModel);
    }

    /** remove old model. method does nothing whenn the key was
	currently not found in the hashtable. */
    public void removeModel(){
	if(optionTab != null)
	    overwrittenModels.remove(optionTab.toString());
    }

    /** may be called to check if greeks were overwritten for a given
	tab.
	
	@param tab name of the option tab. a null-value is allowed, in
	which case the method will always return null.
	@return the overwritten model for the current option tab. */
    public String getModel(String tab){
	// A null tab or a tab without an entry gives null.
	if((tab != null) && (overwrittenModels.containsKey(tab)))
	    return (String) overwrittenModels.get(tab);
	else
	    return null;
    }

    /** Each setter above applies its change at once, so there is no pending edit to commit. */
    public void commit(){
    }

    /** clear the current map, taking away all models. */
    public void clearModels(){ overwrittenModels.clear(); }

    /** create greek node, containing all settings. */
    public XmlNode toXml(){
	// Writes <greeks> with a price_type node (id "volatility") and overwritten_greeks holding
	// option_tab nodes with id and model. loadFromXml reads exactly these names.
	XmlNode subnode, result;

	subnode = new XmlNode("price_type");
	subnode.setAttribute("id","volatility");
	subnode.setAttribute(
	    "value",
	    (priceType == PriceType.CURRENT) ? "current" : "settlement"
	);

	result = new XmlNode("overwritten_greeks");
	{
	    Map.Entry entry;
	    Iterator i;
	    String option_tab, model;
	    XmlNode overNode;

	    for(i = overwrittenModels.entrySet().iterator(); i.hasNext(); ){
		entry = (Map.Entry) i.next();
		option_tab = (String) entry.getKey();
		model = (String) entry.getValue();
		overNode = new XmlNode("option_tab");
		overNode.setAttribute("id",option_tab);
		overNode.setAttribute("model",model);
		result.addChild(overNode);
	    }
	}

	XmlNode greekNode;
	greekNode = new XmlNode("greeks");
	greekNode.addChild(subnode);
	greekNode.addChild(result);
	return greekNode;
    }

    /** load all data from given source. only the fields that
	contain data are changed.

	@param root provides greek node. */
    public void loadFromXml(XmlNode root){
	try{
	    Vector items;
	    Iterator i;
	    XmlNode item;
	    String id, value;

	    // root is expected to be the greeks node written by toXml, not its parent.
	    items = root.getChildren();
	    for(i = items.iterator(); i.hasNext(); ){
		item = (XmlNode) i.next();

		if(item.getCode().equals("price_type")){
		    id = item.getAttribute("id");
		    // A missing id or value skips the item, and an unknown value keeps the current price
		    // type.
		    if(id == null) continue;

		    if(id.equals("volatility")){
			value = item.getAttribute("value");
			if(value == null) continue;
			
			if(value.equals("current"))
			    priceType = PriceType.CURRENT;
			else if(value.equals("settlement"))
			    priceType = PriceType.SETTLEMENT;
		    }
		}

		/* overwritten greeks associate tabs to their greek
		   model. this list is only set when loading is not
		   disabled. */
		if(item.getCode().equals("overwritten_greeks") ){
		    // When loading is disabled, the models in memory are kept unchanged.
		    if(loadDisabled) continue;
		    
		    Iterator j;
		    XmlNode tab;
		    String option_tab, model;
		    
		    // The stored models are replaced as a whole, even by an empty list. Entries without id
		    // or model are skipped, and for a duplicate id the last one wins.
		    overwrittenModels.clear();

		    for(j = item.getChildren().iterator(); j.hasNext(); ){
			tab = (XmlNode) j.next();
			option_tab = tab.getAttribute("id");
			if(option_tab == null) continue;
			model = tab.getAttribute("model");
			if(model == null) continue;
			overwrittenModels.put(option_tab,model);
		    }
		}
	    }
	}catch(Throwable ex){
	    // On any error, settings read before it stay applied and the error is reported.
	    ErrorReporter.report(
		ex,
		this.getClass(),
		"AO-GR: load from xml"
	    );
	}
    }

} // end of class: greek settings
