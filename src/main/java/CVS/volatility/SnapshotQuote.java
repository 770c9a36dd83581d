/*
 * A quote whose values can be saved to and restored from XML. toXml writes a "quote" element with
 * an isTrading attribute, a "price" child holding price fields as text and a "values" child
 * holding size fields. loadFromXml reads the same layout, decoding prices with PriceCodec and this
 * quote's format character, and sizes as plain doubles. One constructor starts from a live quote
 * through copyState; the other leaves the fields for loadFromXml to fill.
 */
package CVS.volatility;

import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

public class SnapshotQuote extends QuoteModel {
  
  public SnapshotQuote(Contract contract, QuoteModel model) {
    super(contract);
    copyState(model, true);
  }
  
  public SnapshotQuote(Contract contract) {
    super(contract);
  }
  
  /**
   * Turns size text into a double; empty text, or anything Double.parseDouble rejects (null
   * through the caught exception), gives NaN, so "12.5" yields 12.5 and "abc" yields NaN.
   */
  private double parseNumber(String value) {
    try {
      if(value.isEmpty()){
        return Double.NaN;
      }
      return Double.parseDouble(value);
    } catch(Throwable e){
      return Double.NaN;
    }
  }
  
  /**
   * Fields are set one at a time inside a single try, so a failure partway is reported, earlier
   * fields keep their new values and later ones stay as they were.
   */
  public void loadFromXml(XmlNode node) {
    try {
      // Boolean.valueOf gives true only for "true" in any letter case; a missing or different
      // attribute sets the quote as not trading.
      setTrading(Boolean.valueOf(node.getAttribute("isTrading")).booleanValue());
      
      // A missing price or values child leaves that whole group of fields unchanged.
      XmlNode pnode = node.getChild("price");
      if (pnode != null) {
        String ask = pnode.getAttribute("ask");
        String best = pnode.getAttribute("best");
        String bestNetChange = pnode.getAttribute("best_net_change");
        String bid = pnode.getAttribute("bid");
        String close = pnode.getAttribute("close");
        String close1 = pnode.getAttribute("close_1");
        String close2 = pnode.getAttribute("close_2");
        String dhlMax = pnode.getAttribute("dhl_max");
        String dhlMin = pnode.getAttribute("dhl_min");
        String high = pnode.getAttribute("high");
        String initialSettlement = pnode.getAttribute("initial_settlement");
        String last = pnode.getAttribute("last");
        String low = pnode.getAttribute("low");
        String netChange = pnode.getAttribute("net_change");
        String open = pnode.getAttribute("open");
        String open1 = pnode.getAttribute("open_1");
        String open2 = pnode.getAttribute("open_2");
        String previousSettlement = pnode.getAttribute("previous_settlement");
        String settlement = pnode.getAttribute("settlement");
        
        // Each price is decoded with this quote's own format character.
        getField("ak").setValue(PriceCodec.parseValue(getFormatChar(), ask));
        getField("best").setValue(PriceCodec.parseValue(getFormatChar(), best));
        getField("ncbest").setValue(PriceCodec.parseValue(getFormatChar(),
          bestNetChange));
        getField("bd").setValue(PriceCodec.parseValue(getFormatChar(), bid));
        getField("cl").setValue(PriceCodec.parseValue(getFormatChar(), close));
        getField("cl1").setValue(PriceCodec.parseValue(getFormatChar(), close1));
        getField("cl2").setValue(PriceCodec.parseValue(getFormatChar(), close2));
        getField("dhlmax").setValue(PriceCodec.parseValue(getFormatChar(),
          dhlMax));
        getField("dhlmin").setValue(PriceCodec.parseValue(getFormatChar(),
          dhlMin));
        getField("hg").setValue(PriceCodec.parseValue(getFormatChar(), high));
        getField("ist").setValue(PriceCodec.parseValue(getFormatChar(),
          initialSettlement));
        getField("ls").setValue(PriceCodec.parseValue(getFormatChar(), last));
        getField("lw").setValue(PriceCodec.parseValue(getFormatChar(), low));
        getField("nc").setValue(PriceCodec.parseValue(getFormatChar(), netChange));
        getField("op").setValue(PriceCodec.parseValue(getFormatChar(), open));
        getField("op1").setValue(PriceCodec.parseValue(getFormatChar(), open1));
        getField("op2").setValue(PriceCodec.parseValue(getFormatChar(), open2));
        getField("ps").setValue(PriceCodec.parseValue(getFormatChar(),
          previousSettlement));
        getField("st").setValue(PriceCodec.parseValue(getFormatChar(), settlement));
      }
      
      pnode = node.getChild("values");
      if (pnode != null) {
        String askSize = pnode.getAttribute("ask_size");
        String bidSize = pnode.getAttribute("bid_size");
        String centiSeconds = pnode.getAttribute("centi_seconds");
        String impliedAskSize = pnode.getAttribute("implied_ask_size");
        String impliedBidSize = pnode.getAttribute("implied_bid_size");
        String openInterest = pnode.getAttribute("open_interest");
        String outrightAskSize = pnode.getAttribute("outright_ask_size");
        String outrightBidSize = pnode.getAttribute("outright_bid_size");
        String tradeSize = pnode.getAttribute("trade_size");
        String tradingDay = pnode.getAttribute("trading_day");
        String volume = pnode.getAttribute("volume");
        
        // Sizes go through parseNumber instead of PriceCodec, so a blank or malformed size becomes
        // NaN.
        getSize("aksz").setValue(parseNumber(askSize));
        getSize("bdsz").setValue(parseNumber(bidSize));
        getSize("cts").setValue(parseNumber(centiSeconds));
        getSize("imaksz").setValue(parseNumber(impliedAskSize));
        getSize("imbdsz").setValue(parseNumber(impliedBidSize));
        getSize("oi").setValue(parseNumber(openInterest));
        getSize("outaksz").setValue(parseNumber(outrightAskSize));
        getSize("outbdsz").setValue(parseNumber(outrightBidSize));
        getSize("lssz").setValue(parseNumber(tradeSize));
        getSize("td").setValue(parseNumber(tradingDay));
        getSize("vl").setValue(parseNumber(volume));
      }
    }
    catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "Snapshot Quote - load from XML");
    }
  }
  
  /**
   * The children are attached only after every attribute is set, so on failure the error is
   * reported and the returned node may carry only isTrading.
   */
  public XmlNode toXml() {
    XmlNode qnode = new XmlNode("quote");
    try {
      qnode.setAttribute("isTrading", String.valueOf(isTrading()));
      
      XmlNode node = new XmlNode("price");
      // The XML attribute names differ from the field keys; loadFromXml maps each price attribute
      // back to the same key it is read from here.
      node.setAttribute("ask", getText("ak"));
      node.setAttribute("best", getText("best"));
      node.setAttribute("best_net_change", getText("ncbest"));
      node.setAttribute("bid", getText("bd"));
      node.setAttribute("close", getText("cl"));
      node.setAttribute("close_1", getText("cl1"));
      node.setAttribute("close_2", getText("cl2"));
      node.setAttribute("dhl_max", getText("dhlmax"));
      node.setAttribute("dhl_min", getText("dhlmin"));
      node.setAttribute("high", getText("hg"));
      node.setAttribute("initial_settlement", getText("ist"));
      node.setAttribute("last", getText("ls"));
      node.setAttribute("low", getText("lw"));
      node.setAttribute("net_change", getText("nc"));
      node.setAttribute("open", getText("op"));
      node.setAttribute("open_1", getText("op1"));
      node.setAttribute("open_2", getText("op2"));
      node.setAttribute("previous_settlement", getText("ps"));
      node.setAttribute("settlement", getText("st"));
      
      XmlNode vnode = new XmlNode("values");
      // Sizes are written through getSizeText and read back through parseNumber.
      vnode.setAttribute("ask_size", getSizeText("aksz"));
      vnode.setAttribute("bid_size", getSizeText("bdsz"));
      vnode.setAttribute("centi_seconds", getSizeText("cts"));
      vnode.setAttribute("implied_ask_size", getSizeText("imaksz"));
      vnode.setAttribute("implied_bid_size", getSizeText("imbdsz"));
      vnode.setAttribute("open_interest", getSizeText("oi"));
      vnode.setAttribute("outright_ask_size", getSizeText("outaksz"));
      vnode.setAttribute("outright_bid_size", getSizeText("outbdsz"));
      vnode.setAttribute("percent_net_change", getSizeText("pnc"));
      vnode.setAttribute("trade_size", getSizeText("lssz"));
      vnode.setAttribute("trading_day", getSizeText("td"));
      vnode.setAttribute("volume", getSizeText("vl"));
      
      qnode.addChild(node);
      qnode.addChild(vnode);
    }
    catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "Snapshot Quote - save to XML");
    }
    return qnode;
  }
}
