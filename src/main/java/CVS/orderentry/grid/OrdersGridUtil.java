/*
 * Converts an OrderGridItem to and from an XmlNode tree. toXml reads the row's MultiLegOrder and
 * writes a gridOrder element with two children. The account child carries the row description
 * under accountRepr, and the spreadEntry child holds order-level attributes plus orderLegN
 * children for the legs. fromXml reads the same names back into a new MultiLegOrder, looks up the
 * account and each leg's contract, and hands them to the OrderGridItem constructor. Prices are
 * formatted with a character taken from the premium leg's contract, and both directions report any
 * Throwable and return null.
 */
package CVS.orderentry.grid;

import CVS.FeatureGate;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.SecurityCache;
import CVS.orderentry2.AccountDescription;
import CVS.order.entry3.ContractUtil;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.PriceCodec;
import CVS.order.TimeInForce;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderEntryUtilities;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

public class OrdersGridUtil
{
  /**
   * Needs a row whose spread order is non-null. With a null order, getLegCount throws, the outer
   * catch reports it with the row's text, and null is returned.
   */
  public static XmlNode toXml(OrderGridItem gridItem)
  {
  	
    try
    {
      MultiLegOrder spreadOrder = gridItem.getSpreadOrder();
      
      
      XmlNode xmlGridItem = new XmlNode("gridOrder");
      
      
      MessageView account = gridItem.getAccount();
      
      XmlNode xmlAccountRef = OeDefaults.styles.toElement("account", account);
      XmlNode xmlAccountUID = new XmlNode("accountRepr");
      xmlAccountUID.setAttribute("accountRepr", gridItem.getDescription());
      xmlAccountRef.addChild(xmlAccountUID);
      xmlGridItem.addChild(xmlAccountRef);
      
      
      XmlNode xmlSpreadEntry = new XmlNode("spreadEntry");
      Contract leg = null;
      
      // Stays a space unless the premium leg (getCurrentLeg) has a contract. Premium and limit are
      // formatted with whatever it ends up as.
      char priceFormatCharacter = ' ';
      
      int legCount = spreadOrder.getLegCount();
      xmlSpreadEntry.setAttribute("legCount", String.valueOf(legCount));
      int legIter = 0;
      for (legIter = 0; legIter < legCount; legIter++) {
        // A leg that throws is reported and left out, but legCount still records the full count,
        // so fromXml finds a gap at that index.
        try {
          XmlNode legTag = new XmlNode("orderLeg" + legIter);
          legTag.setAttribute("buySell", OeDefaults.BuySellCodec.encode(spreadOrder.getLegInstrument(legIter)));
          legTag.setAttribute("quantity", String.valueOf(spreadOrder.getLegQuantity(legIter)));
          leg = spreadOrder.getLegSecurity(legIter);
          if (leg != null) {
            legTag.setAttribute("contract", leg.toString());
          }
          // An option leg, one whose security is a ContractDetails, also gets a strike formatted
          // with its instrument's spread code. fromXml treats a present strike as the sign of an
          // option.
          boolean isOption = spreadOrder.getLegSecurity(legIter) instanceof ContractDetails;
          if (isOption) {
            char formatChar = leg != null ? leg.getInstrument().getSpreadCode() : ' ';
            legTag.setAttribute("strike", PriceCodec.formatValue(formatChar, OrderEntryUtilities.getOptionStrike(spreadOrder.getLegSecurity(legIter))));
          }
          if (legIter == spreadOrder.getCurrentLeg()) {
            if (leg != null) {
              // For the premium leg, the price format is the contract's price symbol, or the
              // instrument's yield code when the leg is an option.
              priceFormatCharacter = leg.getPriceSymbol();
              if (isOption) {
                priceFormatCharacter = leg.getInstrument().getYieldCode();
              }
            }
          }
          legTag.setAttribute("putCall", OeDefaults.BuySellCodec.encode(OrderEntryUtilities.getOptionType(spreadOrder.getLegSecurity(legIter))));
          // openClose holds the encoded leg price; fromXml decodes it with decodeOpenClose into
          // setLegPrice.
          legTag.setAttribute("openClose", OeDefaults.BuySellCodec.encode(spreadOrder.getLegPrice(legIter)));
          xmlSpreadEntry.addChild(legTag);
        } catch (Throwable t) { 
        	ErrorReporter.report(t, OrdersGridUtil.class, "OrdersGridUtil.fromOrderGridToXML - while processing legs at index: " + legIter);
        }
      }
      xmlSpreadEntry.setAttribute("premiumLeg", String.valueOf(spreadOrder.getCurrentLeg()));
      // NaN premium and stop price are omitted. minQty is written only for FAK with a positive
      // sequence.
      if (!Double.isNaN(spreadOrder.getPrice())) {
        xmlSpreadEntry.setAttribute("premium", PriceCodec.formatValue(priceFormatCharacter, spreadOrder.getPrice()));
      }
      xmlSpreadEntry.setAttribute("lifetime", OeDefaults.BuySellCodec.encode(spreadOrder.getTimeInForce()));
      if ((TimeInForce.FAK == spreadOrder.getTimeInForce()) && 
        (spreadOrder.getSequence() > 0)) {
        xmlSpreadEntry.setAttribute("minQty", "" + spreadOrder.getSequence());
      }
      xmlSpreadEntry.setAttribute("orderType", OeDefaults.BuySellCodec.encode(spreadOrder.getRouting()));
      if (!Double.isNaN(spreadOrder.getStopPrice())) {
        xmlSpreadEntry.setAttribute("limit", PriceCodec.formatValue(priceFormatCharacter, spreadOrder.getStopPrice()));
      }
      xmlGridItem.addChild(xmlSpreadEntry);
      
      return xmlGridItem;
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, OrdersGridUtil.class, "OrdersGridUtil.fromOrderGridToXML: orderGridItem: " + gridItem.toString());
    }
    
    return null;
  }
  
  /**
   * Reports and returns null when any step outside the guarded premium-leg, premium and
   * min-quantity parses throws, including a missing account or spreadEntry child. It also returns
   * null, without a report, when a leg's contract is not in SecurityCache.
   */
  public static OrderGridItem fromXml(XmlNode gridXml)
  {
    try
    {
      MultiLegOrder newSpreadOrder = new MultiLegOrder();
      Contract leg = null;
      
      char priceFormatCharacter = ' ';
      

      XmlNode accountRefXml = gridXml.getChild("account");
      MessageView accountRef = OeDefaults.styles.parseAccount(accountRefXml);
      AccountDescription accountrequest = OrderEntryAPI.getInstance().getAccountForRef(accountRef);
      String description = accountRefXml.getChild("accountRepr").getAttribute("accountRepr");
      

      XmlNode spreadEntryTag = gridXml.getChild("spreadEntry");
      // Defaults to the new order's current leg, so the premium-leg match below still has a value
      // if premiumLeg is absent or unparsable.
      int previousPremiumLeg = newSpreadOrder.getCurrentLeg();
      try {
        newSpreadOrder.setCurrentLeg(previousPremiumLeg = Integer.parseInt(spreadEntryTag.getAttribute("premiumLeg")));
      }
      catch (Throwable t)
      {
        ErrorReporter.report(t, OrdersGridUtil.class, "OrdersGridUtil.fromXMLToOrderGridItem - while processing premium leg ");
      }
      newSpreadOrder.setLegCount(Integer.parseInt(spreadEntryTag.getAttribute("legCount")));
      Vector tags = spreadEntryTag.getChildren();
      // The saved legCount bounds the leg indexes, since toXml may leave out a failing leg. A
      // missing index is skipped.
      for (int legIter = 0; legIter < newSpreadOrder.getLegCount(); legIter++) {
        XmlNode legXml = spreadEntryTag.getChild("orderLeg" + legIter);
        if (legXml != null) {
          newSpreadOrder.setLegInstrument(legIter, OeDefaults.BuySellCodec.decodeBuySell(legXml.getAttribute("buySell")));
          newSpreadOrder.setLegQuantity(legIter, Integer.parseInt(legXml.getAttribute("quantity")));
          String contractDescriptor = legXml.getAttribute("contract");
          leg = SecurityCache.getInstance().getSecurity(contractDescriptor);
          if (leg == null) {
            return null;
          }
          newSpreadOrder.setLegSecurity(legIter, leg);
          double strike = Double.NaN;
          String strikeString = legXml.getAttribute("strike");
          if (strikeString != null)
            strike = PriceCodec.parseValue(leg.getInstrument().getSpreadCode(), strikeString);
          // Mirrors toXml: a parsed strike marks an option, so prices use its yield code,
          // otherwise the price symbol. Both are read from the cached contract before it is
          // replaced.
          if (legIter == previousPremiumLeg) {
            priceFormatCharacter = leg.getPriceSymbol();
            if (!Double.isNaN(strike))
              priceFormatCharacter = leg.getInstrument().getYieldCode();
          }
          if (!Double.isNaN(strike)) {
            // The cached contract is swapped for ContractUtil.priceOrder's result, built from the
            // base contract, the decoded putCall and the strike.
            newSpreadOrder.setLegSecurity(legIter, ContractUtil.priceOrder(leg, null, null, null, OeDefaults.BuySellCodec.decodePutCall(legXml.getAttribute("putCall")), strike));
          }
          newSpreadOrder.setLegPrice(legIter, OeDefaults.BuySellCodec.decodeOpenClose(legXml.getAttribute("openClose")));
        }
      }
      try {
        newSpreadOrder.setPrice(PriceCodec.parseValue(priceFormatCharacter, spreadEntryTag.getAttribute("premium")));
      }
      catch (Throwable t) {
        ErrorReporter.report(t, OrdersGridUtil.class, "OrdersGridUtil.fromXMLToOrderGridItem - while processing premium");
      }
      TimeInForce lifetime = OeDefaults.BuySellCodec.decodeTimeInForce(spreadEntryTag.getAttribute("lifetime"));
      newSpreadOrder.setTimeInForce(lifetime);
      if ((TimeInForce.FAK == lifetime) && 
        (spreadEntryTag.getAttribute("minQty") != null)) {
        String minQuantity = spreadEntryTag.getAttribute("minQty");
        try {
          int minQty = Integer.parseInt(minQuantity);
          // Applied only when positive and below Integer.MAX_VALUE. For example "0" or "-5" leave
          // the sequence as it was, and non-numeric text is reported and ignored.
          if ((minQty > 0) && (minQty < Integer.MAX_VALUE))
            newSpreadOrder.setSequence(minQty);
        }
        catch (Throwable t) {
          ErrorReporter.report(t, OrdersGridUtil.class, "OrdersGridUtil.fromXMLToOrderGridItem - while processing min quantity");
        }
      }
      newSpreadOrder.setOrderType(OeDefaults.BuySellCodec.decodeOrderType(spreadEntryTag.getAttribute("orderType")));
      if (spreadEntryTag.getAttribute("limit") != null) {
        newSpreadOrder.setStopPrice(PriceCodec.parseValue(priceFormatCharacter, spreadEntryTag.getAttribute("limit")));
      }
      // The saved description then replaces the one the constructor derived from the account
      // request, and is set even when accountrequest is null.
      OrderGridItem gridItem = new OrderGridItem(newSpreadOrder, accountrequest, accountRef);
      gridItem.setDescription(description);
      
      return gridItem;
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, OrdersGridUtil.class, "fromOrdersGridToXML");
    }
    
    return null;
  }
  
  public static final boolean isAvailable()
  {
    return FeatureGate.isBuildCodeBa();
  }
}
