/*
 * Loads market-making strategies from the mm_strategies.xml resource and keeps them as Strategy
 * objects in one list, built on the first getStrategies call and handed out as a view afterwards.
 * Each child node goes through readSuspend, which first upgrades an old-format node in place with
 * readSchedule, then reads its text values, reads the descriptor with readParameters, parses the
 * main and four related contracts with their price kinds, and builds StrategyParams. Nodes that
 * fail produce null and are skipped, and failures are reported to ErrorReporter rather than
 * thrown.
 */
package CVS.marketmaking.schedule;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.quotes.LoadKey;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

class StrategyManager extends StrategyXmlReader
{
  // ==================================================================
  // Fields
  // ==================================================================
  private ObjectList strategies;

  // ==================================================================
  // Constructor
  // ==================================================================
  public StrategyManager()
  {
  }

  // ==================================================================
  // Overrides
  // ==================================================================
  @Override
  public void release()
  {
    if(isReleased2()) return;

    // The list exists only after getStrategies has run, hence the null check.
    if(strategies != null) strategies.release();
    super.release();
  }

  // ==================================================================
  // Entry point
  // ==================================================================
  public ObjectListView getStrategies()
  {
    // Once the list exists, calls return it without reloading, even if the first load stopped
    // partway.
    if(strategies != null) return strategies.getView();
    strategies = new ObjectList();

    synchronized(strategies)
    {
      try
      {
        XmlNode root = ServiceLocator.getInstance().load(new LoadKey("mm_strategies.xml"));
        if(root != null)
        {
          // Presizes for every child, though children that yield no params are left out.
          strategies.ensureCapacity(root.getChildCount());

          for(final XmlNode child : (Vector<XmlNode>) root.getChildren())
          {
            StrategyParams params = readSuspend(child);
            // null params mean the node lacked a required part or failed to parse; it is skipped
            // and the remaining children still load.
            if(params != null)
            {
              Strategy strategy = new Strategy(params);
              strategies.add(strategy);
            }
          }
        }
      }
      catch(Throwable ex)
      {
        // A failure here ends the loop; strategies added before it stay in the list.
        ErrorReporter.report(ex, getClass(), "MM - load strategies");
      }
    }

    return strategies.getView();
  }

  // ==================================================================
  // Load strategy
  // ==================================================================
  public StrategyParams readSuspend(final XmlNode node)
  {
    // Stays null unless every step succeeds, so callers get null for any bad node.
    StrategyParams params = null;

    try
    {
      // ---------------------------------------------------
      // Upgrade nodes written in an older format.
      // ---------------------------------------------------
      readSchedule(node);

      // ---------------------------------------------------
      // Read and parse common attributes
      // ---------------------------------------------------
      final String id = node.getAttribute("id");
      // If getChild yields null for a missing name, type, provider or account child, getValue
      // throws; the catch reports it and the method returns null.
      final String name = node.getChild("name").getValue();
      String type = node.getChild("type").getValue();
      // A type child with no value becomes "" so StrategyParams gets an empty string rather than
      // null.
      if(type == null) type = "";

      final String provider = node.getChild("provider").getValue();
      final String account = node.getChild("account").getValue();
      final String contract = node.getAttribute("contract");
      final String xRelated = node.getAttribute("xrelated");
      final String xPrice = node.getAttribute("xprice");
      final String yRelated = node.getAttribute("yrelated");
      final String yPrice = node.getAttribute("yprice");
      final String zRelated = node.getAttribute("zrelated");
      final String zPrice = node.getAttribute("zprice");
      final String wRelated = node.getAttribute("wrelated");
      final String wPrice = node.getAttribute("wprice");

      // ---------------------------------------------------
      // Read descriptor object
      // ---------------------------------------------------
      StrategyDescriptor descriptor = readParameters(node.getChild("params"));

      // ---------------------------------------------------
      // Parse values
      // ---------------------------------------------------
      Contract mainContract = PriceTypeUtil.parseInstrument(contract);
      // The related contracts and price kinds are not checked; whatever parseInstrument and
      // parsePriceType return, null included, goes into StrategyParams.
      Contract xContract = PriceTypeUtil.parseInstrument(xRelated);
      PriceKind xKind = PriceTypeUtil.parsePriceType(xPrice);
      Contract yContract = PriceTypeUtil.parseInstrument(yRelated);
      PriceKind yKind = PriceTypeUtil.parsePriceType(yPrice);
      Contract zContract = PriceTypeUtil.parseInstrument(zRelated);
      PriceKind zKind = PriceTypeUtil.parsePriceType(zPrice);
      Contract wContract = PriceTypeUtil.parseInstrument(wRelated);
      PriceKind wKind = PriceTypeUtil.parsePriceType(wPrice);

      // ---------------------------------------------------
      // Verify
      // ---------------------------------------------------
      if(mainContract == null) return params;
      // Only the main contract and the descriptor are required; params is still null at these
      // returns.
      if(descriptor == null) return params;

      // ---------------------------------------------------
      // Prepare strategy parameters
      // ---------------------------------------------------
      params = new StrategyParams(id, name, type, provider, account, mainContract, xContract, xKind, yContract, yKind, zContract, zKind, wContract, wKind, descriptor);
    }
    catch(Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "MM - load strategy descriptor");
    }

    return params;
  }

  // ==================================================================
  // Upgrade strategy nodes written in an older format.
  // ==================================================================
  private void readSchedule(final XmlNode node)
  {
    try
    {
      // ---------------------------------------------------
      // A node without a version attribute counts as
      // version 0.
      // ---------------------------------------------------
      int current = 1;
      int version = 0;

      // ---------------------------------------------------
      // If the node already has the current version
      // there is nothing to patch.
      // ---------------------------------------------------
      String ver = node.getAttribute("ver");
      if(ver != null)
      {
        // "1.0" counts as 1; any other value must be an integer, and a non-numeric one throws
        // NumberFormatException, which is reported and leaves the node unpatched.
        if(ver.equals("1.0")) version = 1;
        else version = Integer.parseInt(ver);
      }
      // Any other value, a higher number included, runs the upgrade.
      if(version == current) return;

      // ---------------------------------------------------
      // Older nodes have a single formula plus "oneside"
      // and "price" attributes instead of separate bid and
      // ask formulas.
      // ---------------------------------------------------
      XmlNode params = node.getChild("params");
      // Without a params child nothing is patched, but ver is still set to current.
      if(params != null)
      {
        // ---------------------------------------------------
        // Resolve new side.
        // If "oneside" is true and "price" is bid selects
        // bids only and rejects asks side. Otherwise selects
        // "asks only" mode. If false or not present both
        // sides are used.
        // ---------------------------------------------------
        QuoteMode side = QuoteMode.BIDS_AND_ASKS;
        String oneSide = params.getAttribute("oneside");
        // oneside="TRUE" with a price that parseSide reads as BID gives BIDS_ONLY; oneside true
        // with any other price, unparseable included, gives ASKS_ONLY.
        if(oneSide != null && oneSide.equalsIgnoreCase("true"))
        {
          PriceSide matchSide = PriceTypeUtil.parseSide(node.getAttribute("price"));
          if(matchSide == PriceSide.BID) side = QuoteMode.BIDS_ONLY;
          else side = QuoteMode.ASKS_ONLY;
        }

        // ---------------------------------------------------
        // Patch parameters
        // ---------------------------------------------------
        switch(side)
        {
          // okind is written on every upgrade, replacing any value already there.
          case BIDS_ONLY:
            params.setAttribute("okind", "bids");
            break;

          case ASKS_ONLY:
            params.setAttribute("okind", "asks");
            break;

          case BIDS_AND_ASKS:
            params.setAttribute("okind", "bids and asks");
            break;
        }

        // ---------------------------------------------------
        // The old formula is used for the bid formula.
        // Unless the price is bid, the spread is subtracted.
        // ---------------------------------------------------
        if(params.getChild("bformula") == null)
        {
          // The spread comes from params, the price from the strategy node. With formula "F" and
          // spread "0.5": price ask gives bformula "F - 0.5" and aformula "F"; price bid gives "F"
          // and "F + 0.5"; any other price gives "F - 0.5" and "F + 0.5".
          String formula = params.getChild("formula").getValue();
          String spread = params.getAttribute("spread");
          String price = node.getAttribute("price");

          // The text goes into a new child as CDATA; the old formula child is kept.
          XmlNode bnode = new XmlNode("bformula");
          if(PriceTypeUtil.parseSide(price) == PriceSide.BID) bnode.setCdata(formula);
          else bnode.setCdata(formula + " - " + spread);
          params.addChild(bnode);
        }

        // ---------------------------------------------------
        // The old formula is used for the ask formula.
        // Unless the price is ask, the spread is added.
        // ---------------------------------------------------
        if(params.getChild("aformula") == null)
        {
          // The getChild null checks mean a rerun after a partial upgrade adds each formula at
          // most once.
          String formula = params.getChild("formula").getValue();
          String spread = params.getAttribute("spread");
          String price = node.getAttribute("price");

          XmlNode anode = new XmlNode("aformula");
          if(PriceTypeUtil.parseSide(price) == PriceSide.ASK) anode.setCdata(formula);
          else anode.setCdata(formula + " + " + spread);
          params.addChild(anode);
        }
      }

      // ---------------------------------------------------
      // Set actual version to node, so it is not
      // patched again.
      // ---------------------------------------------------
      node.setAttribute("ver", String.valueOf(current));
    }
    catch(Throwable ex)
    {
      // A reported failure skips the ver update, so the node is upgraded again on its next read;
      // readSuspend still goes on with the node as it stands.
      ErrorReporter.report(ex, getClass(), "MM - patch strategy node");
    }
  }
}
