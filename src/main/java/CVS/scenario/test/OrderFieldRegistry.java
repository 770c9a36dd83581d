/*
 * Builds a two-way lookup between lowercase quote field codes and their uppercase forms. The
 * lookup is filled once, when the single shared instance is created. toMessage turns a quote into
 * an XML message whose attribute names are the uppercase codes. It records five formatted prices,
 * a server-time timestamp and the contract's text form.
 */
package CVS.scenario.test;

import CVS.quotes.QuoteModel;
import CVS.quotes.ServerTime;
import CVS.contract.ComContract;
import CVS.contract.ContractConverter;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.contract.Tagged;
import CVS.contract.ContractDetails;
import CVS.xml.XmlNode;

import java.util.HashMap;

/**
 * Maps quote field codes between lower- and upper-case forms and describes quotes as XML messages.
 */
public final class OrderFieldRegistry {
  //~ Instance fields ........................................................................................................................

  private HashMap upperToLower = new HashMap();
  private HashMap lowerToUpper = new HashMap();


  /**
   * This shared instance is created lazily and replaced only when a new one is forced.
   */
  private static OrderFieldRegistry instance;

  //~ Methods ................................................................................................................................

  public static OrderFieldRegistry getInstance() {
    return getInstance(false);
  }

  /**
   * Passing true discards the current instance, so the next instance rebuilds both maps from
   * scratch.
   */
  public static OrderFieldRegistry getInstance(boolean forceNew) {
    if (forceNew)
      instance = null;
    if (instance == null)
      instance = new OrderFieldRegistry();
    return instance;
  }


  private OrderFieldRegistry() {
    registerAll();
  }

  /**
   * Maps a lower-case field code to its upper-case form.
   *
   * @param name lower-case field code
   *
   * @return upper-case field code
   */
  String toUpperName(
    final String name
  ) {
    // A code that was never registered yields null.
    return (String) lowerToUpper.get(name);
  }


  public XmlNode toMessage(
    final QuoteModel symbol
  ) {
    final Contract cntrct = symbol.getUnderlying();
    final char pricePrefix = cntrct.getPriceSymbol();
    // The element name starts as "F" and changes for two contract kinds. ContractDetails is
    // checked first, so a contract of both kinds gets "O".
    String pref = "F";
    if (cntrct instanceof ContractDetails) {
      pref = "O";
    }
    else if (cntrct instanceof Tagged) {
      pref = "D";
    }
    XmlNode message = new XmlNode(pref);
    {
      // Each price is read by its lowercase code and stored under the uppercase attribute. For
      // example, "ls" becomes the attribute "LS".
      final double v = symbol.getValueFor("ls");
      message.setAttribute(
        toUpperName("ls"),
        PriceCodec.formatPrice(pricePrefix, v)
      );
    }
    {
      final double v = symbol.getValueFor("st");
      message.setAttribute(
        toUpperName("st"),
        PriceCodec.formatPrice(pricePrefix, v)
      );
    }
    {
      final double v = symbol.getValueFor("ps");
      message.setAttribute(
        toUpperName("ps"),
        PriceCodec.formatPrice(pricePrefix, v)
      );
    }
    {
      final double v = symbol.getValueFor("bd");
      message.setAttribute(
        toUpperName("bd"),
        PriceCodec.formatPrice(pricePrefix, v)
      );
    }
    {
      final double v = symbol.getValueFor("ak");
      message.setAttribute(
        toUpperName("ak"),
        PriceCodec.formatPrice(pricePrefix, v)
      );
    }

    // The "lsts" timestamp is used while the quote is trading; otherwise the "stts" timestamp is
    // used.
    long tsts = symbol.getTimestamp("lsts");

    if (!symbol.isTrading()) {
      tsts = symbol.getTimestamp("stts");
    }

    // The chosen timestamp is converted to server seconds and written as a decimal string.
    final long ts = ServerTime.getInstance().toServerSeconds(tsts);
    message.setAttribute(toUpperName("ts"), String.valueOf(ts));

    if (cntrct instanceof ComContract) {
      // ComContract instances get the converter's server string. Every other contract falls back
      // to toString.
      message.setAttribute("irasymbol", ContractConverter.toServerString((ComContract) cntrct));
    }
    else {

      message.setAttribute("irasymbol", cntrct.toString());

    }
    return message;
  }

  private void register(
    final String name
  ) {
    // Both maps are keyed by case-folded input, so "Op1" registers the same pair as "op1".
    upperToLower.put(name.toUpperCase(), name.toLowerCase());
    lowerToUpper.put(name.toLowerCase(), name.toUpperCase());
  }

  /**
   * Registers all available data attributes.
   */
  private void registerAll() {
    // A code used by toMessage must be registered here, or its attribute name would be null.
    register("ts");
    register("bd");
    register("bdsz");
    register("ak");
    register("aksz");
    register("ls");
    register("lssz");
    register("vl");
    register("oi");
    register("hg");
    register("lw");
    register("ps");
    register("nc");
    register("op");
    register("op1");
    register("op2");
    register("cl");
    register("cl1");
    register("cl2");
    register("st");

    // timestamps
    register("opts");
    register("clts");
    register("bdts");
    register("akts");
    register("lsts");
    register("hgts");
    register("lwts");
    // "opts" was already registered above; registering it again overwrites the same map entries
    // with identical values.
    register("opts");
    register("op1ts");
    register("op2ts");
    register("clts");
    register("cl1ts");
    register("cl2ts");
    register("stts");
    register("psts");

    register("td");
    register("cts");
  }
}
