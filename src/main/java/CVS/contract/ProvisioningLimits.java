/*
 * Holds nine data limits for an account in one array, indexed as the field comment lists, behind a
 * lazily created singleton. loadLimits first resets every limit to zero. It then fills them either
 * from the Provisioning service or from the child elements of an XML node. getLimit reads them
 * back.
 */
package CVS.contract;

import CVS.Provisioning;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

/**
 * This class encapsulates the historical quote and time and sales limits 
 * that might be placed on an account.
 */
public class ProvisioningLimits{
  
  private static ProvisioningLimits instance = null;
  
  // indexes: 0 daily, 1 weekly, 2 monthly, 3 minutely, 4 tick, 5 volume,
  // 6 price change, 7 time and sales, 8 price range
  private long[] limits;
  
  private ProvisioningLimits(){
    limits = new long[9];
    resetLimits();
  }
  
  /**
   * The instance is created on the first call and returned on every later call.
   */
  static ProvisioningLimits getInstance(){
    if(instance == null){
      instance = new ProvisioningLimits();
    }
    return instance;
  }
  private void resetLimits(){
    for (int i = 0; i < limits.length; i++) {
      limits[i] = 0;
    }
  }
  
  void loadLimits(XmlNode provLimitsNode) {
  	// Zeroing first means any limit that the source does not supply reads as 0.
  	resetLimits();
    Provisioning provisioning = Provisioning.getInstance();
  	// Provisioning values are used when no node is given or Provisioning has already loaded, and
  	// the XML is then ignored.
  	if (provLimitsNode == null || provisioning.isLoaded()) { 
      limits[7] = provisioning.getLimit(20);
      limits[4] = provisioning.getLimit(25);
      
      limits[3] = provisioning.getLimit(24);
      
      limits[0] = provisioning.getLimit(21);
      limits[1] = provisioning.getLimit(22);
      limits[2] = provisioning.getLimit(23);
      
      // the volume, price change and price range limits follow the tick limit when their feature is provisioned
      if (provisioning.hasFeature(6917529027641212928L)) {
        limits[5] = provisioning.getLimit(25);
      } else {
        limits[5] = 0;
      }
      if (provisioning.hasFeature(6917529027641344000L)) {
        limits[6] = provisioning.getLimit(25);
      } else {
        limits[6] = 0;
      }
      if (provisioning.hasFeature(6917529031936049152L)) {
        limits[8] = provisioning.getLimit(25);
      } else {
        limits[8] = 0;
      }
      
  	}else{
  	  boolean foundTimeSales = false;
  	  boolean foundVolume = false;
  	  boolean foundPrice = false;
  	  boolean foundRange = false;;
  	  try{
  	    Vector children = provLimitsNode.getChildren();
  	    XmlNode childXml;
  	    for (int i = 0; i < children.size(); i++) {
  	      childXml = (XmlNode)children.elementAt(i);
  	      String value = childXml.getAttribute("value"); //$NON-NLS-1$
  	      // A non-numeric or missing value throws here and ends the loop. Limits already read are
  	      // kept, and the fallbacks below are skipped.
  	      long limit = Long.parseLong(value);
  	      // 0 and -1 swap their meaning
  	      if (limit == 0)
  	        limit = -1;
  	      else if(limit == -1)
  	        limit = 0;

  	      String type = childXml.getAttribute("type"); //$NON-NLS-1$
  	      // Types not listed below are ignored.
  	      if (type.equals("time_and_sales")) {  //$NON-NLS-1$
  	        limits[7] = limit;
  	        foundTimeSales = true;
  	      } else if (type.equals("tick")) {  //$NON-NLS-1$
  	        limits[4] = limit;
  	      } else if (type.equals("volume")) {
  	        limits[5] = limit;
  	        foundVolume = true;
  	      } else if (type.equals("pchange")) {
  	        limits[6] = limit;
  	        foundPrice = true;
  	      } else if (type.equals("prange")) {
  	        limits[8] = limit;
  	        foundRange = true;
  	      }else if (type.equals("minutely")) { //$NON-NLS-1$
  	        limits[3] = limit;
  	      } else if (type.equals("daily")) { //$NON-NLS-1$
  	        limits[0] = limit;
  	      } else if (type.equals("weekly")) { //$NON-NLS-1$
  	        limits[1] = limit;
  	      } else if (type.equals("monthly")) { //$NON-NLS-1$
  	        limits[2] = limit;
  	      }
  	    }
  	    // Types absent from the node take the tick limit, which is itself 0 when there was no
  	    // "tick" child.
  	    if(!foundTimeSales)
  	      limits[7] = 
  	        limits[4];
  	    if(!foundVolume)
  	      limits[5] = 
  	        limits[4];
  	    if(!foundPrice)
  	      limits[6] =
  	        limits[4];
  	    if(!foundRange)
  	      limits[8] =
  	        limits[4];
  	    
  	  }catch (Throwable t) {
  	    ErrorReporter.report(t, getClass(), "init provisioning limits");  //$NON-NLS-1$
  	  }
    }
  }
  

	public long getLimit(int interval){
    // An index outside 0..8 gives 0 instead of throwing.
    if(interval < 0 || interval >= limits.length)
      return 0;
		return limits[interval];
	}

  public long getYearCount(long days) {
    // Rounds up to whole years: 365 days gives 1 and 366 gives 2. A value of 0 gives 1, because (0
    // - 1) / 365 truncates to 0.
    return (days - 1) / 365 + 1;
  }
	
}
