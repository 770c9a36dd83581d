package CVS.q.u.v.bws;

import CVS.AppVersion;
import CVS.BuildType;
import CVS.Provisioning;
import CVS.orderentry.OrderEntryBase;
import CVS.dom.connection.CVSOrder;
import app.order.text.OrderStatusHelper;
import CVS.collections.NullSafeHashtable;
import CVS.contract.Security;
import CVS.contract.Contract;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.quotes.BidAskMode;
import CVS.quotes.LoadKey;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.order.Side;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

/**
 *    Contains the user-specified BWS settings for processing
 *    orders
 **/
public class BwsSettings extends OrderEntryBase 
{
  /**
   * Created lazily by getInstance and replaced once released; only getInstance creates it.
   */
  private static BwsSettings instance = null;
  /**
   * Keys are symbols or contract names; getThresholdFor looks up both kinds in this one table.
   */
  private NullSafeHashtable thresholds;       // Hashtable<String> --> Integer
  private int defaultThreshold;

  private PropertyContainer settings;


  private BwsSettings() 
  {
    super(60000L);
    thresholds = new NullSafeHashtable();
    // Default tolerance in ticks for any symbol without its own entry; load resets to the same
    // value.
    defaultThreshold = 5;

    settings = buildSettings();
  }


  /**
   * Releases the object.
   **/
  @Override
  public synchronized void release() 
  {
    // Release runs once; later calls return at once.
    if (isReleased2()) return;
    thresholds.clear();
    super.release();
  }


  /**
   *  Returns the singleton application instance
   **/
  public static synchronized BwsSettings getInstance() 
  {
    // The BWS feature must be provisioned, otherwise the settings are not accessible
    
    Provisioning p = Provisioning.getInstance();
    // Provisioning is checked on every call, not only when the instance is created.
    long bwsFlag = 1152921504606849024L;
    if (!p.hasFeature(bwsFlag)) 
    {
      throw new RuntimeException(
                  "BWS feature is not available");
    }
    
    // A released instance is never handed out again; a fresh one starts with default thresholds.
    if (instance == null || instance.isReleased2())
    {
      instance = new BwsSettings();
    }
    return instance;
  }


  public void load() 
  {    
    // When disabled, nothing is read and the current values stay as they are.
    if (!isEnabled()) { return; }

    // Clearing first means a missing file or missing section leaves the defaults, not stale
    // entries.
    thresholds.clear();
    defaultThreshold = 5;

    LoadKey key = new LoadKey("bws_global_settings.xml", false, true);
    XmlNode node = ServiceLocator.getInstance().loadXml(key);
    if (node == null) { return; }

    XmlNode table = node.getChild("cross_criteria");
    
    if (table != null) 
    {
      // Integer.parseInt throws NumberFormatException on a missing or non-numeric attribute, and
      // load does not catch it.
      defaultThreshold = Integer.parseInt(
          table.getAttribute("default_threshold"));

      Vector rows = table.getChildren();
      for (int i = 0; i < rows.size(); i++) 
      {
        XmlNode cnode = (XmlNode) rows.elementAt(i);
        // A row without a symbol attribute passes null here, which overwrites the default
        // threshold.
        setThreshold( 
              cnode.getAttribute("symbol"), 
              Integer.parseInt(cnode.getAttribute("threshold")));
      }
    }

    XmlNode pnode = node.getChild("properties");
    // Settings may sit under either element name; "properties" is used when both exist.
    if( pnode == null )
      pnode = node.getChild("container");
    if( pnode != null )
      settings.setPropertyKind( pnode );    
  }


  /**
   * Saves the thresholds and the settings.
   **/
  @Override
  public void onUpdate() 
  {
    if (!isEnabled()) { return; }

    // Element and attribute names must match what load reads, or saved thresholds are lost on
    // reload.
    XmlNode table = new XmlNode("cross_criteria");   
    table.setAttribute(
        "default_threshold", String.valueOf(defaultThreshold));

    for (Enumeration e = getSymbols(); e.hasMoreElements(); ) 
    {
      String symbol = (String) e.nextElement();
      int threshold = getThreshold(symbol);

      XmlNode cnode = new XmlNode("commodity");      
      cnode.setAttribute("symbol", symbol);
      cnode.setAttribute("threshold", String.valueOf(threshold));

      table.addChild(cnode);
    }        

    // Save as a combined document
    XmlNode settingsNode = settings.getPropertyKind();         
    // load only looks for its sections as direct children of this root.
    XmlNode totalNode = new XmlNode("bws_settings");
    totalNode.addChild(table);
    totalNode.addChild(settingsNode);
    
    // Same key as load, so a save overwrites the file that load reads.
    LoadKey key = new LoadKey("bws_global_settings.xml", false, true);
    ServiceLocator.getInstance().saveXml(key, totalNode);   
  }


  public void setThreshold(String symbol, int value) 
  {
    if (symbol == null)
      defaultThreshold = value;
    else
      thresholds.put(symbol, value);
  }


  public int getThreshold(String symbol) 
  {
    if (symbol == null)
      return defaultThreshold;
    Integer threshold = (Integer) thresholds.get(symbol);
    return (threshold != null) ? 
                threshold.intValue() : defaultThreshold;
  }


  /**
   * A contract name entry wins over an entry for its instrument symbol, and the default applies
   * only when neither exists.
   */
  public int getThresholdFor(Contract contract) 
  {
    if (contract == null)
      return defaultThreshold;

    // look up the contract first, then its instrument symbol
    Integer value = (Integer) thresholds.get(contract.getName());   
    if (value != null)
      return value.intValue();
    else
    {
      // Expects a non-null instrument; a null one throws here.
      Security instr = contract.getInstrument();
      value = (Integer) thresholds.get(instr.getSymbol());
    }

    return (value != null) ? 
              value.intValue() : defaultThreshold;    
  }


  public Enumeration getSymbols() 
  {
    return thresholds.keys();
  }

  
  /**
   *  Determines if the two orders are within the BWS tolerance settings.
   *
   *  @return True if the orders can be crossed for BWS, false otherwise.
   **/
  public boolean isWithinTolerance(CVSOrder oe1, CVSOrder oe2)
  {
    // Two orders can be crossed if their price difference in ticks is
    // within the threshold. Thresholds are set per symbol, with a default
    // value for any symbol not explicitly listed.

    if( !isEnabled() )
      return OrderStatusHelper.isMatchingPair(oe1, oe2);
    // Orders that fail the pairing check are never crossed, whatever their prices.
    if( !OrderStatusHelper.isMatchingPair (oe1, oe2) )
      return false;

    try
    {
      Contract contract = oe1.getContract();
      double a1 = oe1.getPrice();
      double a2 = oe2.getPrice();
      // neither order has a price - they can be crossed
      if (Double.isNaN(a1) && Double.isNaN(a2))
        return true; 
      else // a missing price is replaced by a reference price from the quote
      {
        // At most one price is substituted here, because the case where both are NaN returned
        // above.
        if (Double.isNaN(a1))          
          a1 = getReferencePrice(contract, oe1.getBuySell());
        else if (Double.isNaN(a2))
          a2 = getReferencePrice(contract, oe2.getBuySell());
        
        // calculate the price difference in ticks
        double diff = Math.abs(a1 - a2);
        if (Double.isNaN(diff))
          return false;
        // Example: tick size 0.25, prices 100.00 and 100.75, diff 0.75, 3 ticks, allowed with the
        // default of 5.
        int ticks = (int)Math.round(diff / contract.getTickSize());

        // compare the price difference with tolerance setting of the user
        int tolerance = getThresholdFor(contract);
        return (ticks <= tolerance);
      }
    }
    catch (Throwable x)
    {
      // Any failure, including one in the quote lookup, is reported and the orders are treated as
      // not crossable.
      ErrorReporter.report( x, this.getClass() );
    }

    return false;
  }


  private double getReferencePrice(Contract contract, Side side)
  {
    // ask for a buy, bid for a sell; falls back to other quote fields when missing

    QuoteModel qmodel = ServiceLocator.getInstance().getQuoteHandler().findQuote(contract, BidAskMode.TOP_BID_ASK);
  
    // Each lookup falls through to the next key only while the price is still NaN, so the result
    // can still be NaN.
    String key = side == Side.BUY ? "ak" : "bd";
    double price = qmodel.getValueFor(key); 
  
    if( Double.isNaN(price) )
      price = qmodel.getValueFor("ls"); 
    if( Double.isNaN(price) )
      price = qmodel.getValueFor("st"); 
    if( Double.isNaN(price) )
      price = qmodel.getValueFor("ps");
    
    return price;
  }

  /**
   * Depends only on the build, not on provisioning, so getInstance may still throw when this
   * returns true.
   */
  public static boolean isEnabled()
  {    
    // enable developer's mode if build type is "eclipse"
    boolean isBwsAvailable = (AppVersion.getProductType() == 18) || 
      (AppVersion.isDevelOrTest() && (AppVersion.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE) );
    
    return isBwsAvailable;
  }


  private PropertyContainer buildSettings() 
  {    
    PropertyGroup group = new PropertyGroup();
    PropertyVisitor visitor = group.getChangeListener();    
    PropertyFactory factory = PropertyFactory.getInstance();

    // These names are the keys that getSetting looks up, so renaming one breaks every caller.
    visitor.visit( factory.boolProperty("Highlight the order for", true));        
    // Default 10, limited to the range 1 to Integer.MAX_VALUE.
    visitor.visit( factory.intProperty("Highlight order time", 10, 1, Integer.MAX_VALUE));    
    visitor.visit( factory.boolProperty("Audio alarm", false));
    visitor.visit( factory.colorProperty("Highlight color", Color.GREEN) );
        
    return group.getModel(); 
  }



  /**
   * Returns a setting property by name
   **/
  public Property getSetting(String propertyName) 
  {
    return settings.getProperty(propertyName); 
  }


}
