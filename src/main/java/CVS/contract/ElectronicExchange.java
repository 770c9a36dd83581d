package CVS.contract;

import CVS.collections.ObjectList;
import CVS.xml.XmlNode;

/**
* Represents a full electronic exchange.
*
*/
public class ElectronicExchange extends Exchange
{
// ------------------------------------------------------------
// constructors
// ------------------------------------------------------------
	protected ElectronicExchange(ExchangeRegistry registry, XmlNode n)
	{
		// Electronic exchanges are always built without a live feed.
		super(n, false);
	}
  
// ------------------------------------------------------------
// public interface
// ------------------------------------------------------------
  @Override
  protected ObjectList createQuoteBook()
  {
    // we can be sure this is ELECTRONIC by definition.
    ObjectList answer = new ObjectList(1);
    // A new one-entry list holding ELECTRONIC, rather than a lookup in ExchangesData.
    answer.add(TradingMode.ELECTRONIC);
    return answer;
  }   /* createQuoteBook */

}		/* end of class ElectronicExchange */
