/*
 * Turns every live strategy's parameters into one XML tree and saves it through the ServiceLocator
 * under a fixed key. saveStrategies walks the list while holding the list's lock, and toXml turns
 * each descriptor into a strategy node. The tree is saved only after the whole loop succeeds.
 * toXml writes each parameter as an attribute or a child element, then adds the sizing block from
 * writeParameters.
 */
package CVS.marketmaking.schedule;

import CVS.collections.ObjectListView;
import CVS.quotes.LoadKey;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

/**
 * Responsible for strategy list storing
 */
class StrategyStore extends StrategyXmlWriter {

	public StrategyStore() {
	}

    @Override
    public void release() {
        if (isReleased()) {
			return;
        }

        super.release();
	}

	/**
	 * Save all live strategies.
	 */
	public void saveStrategies(ObjectListView strategies) {
		try {
			XmlNode strats = new XmlNode("strategies");
	
			// The loop holds the backing list's monitor, so it shuts out any writer that also
			// synchronizes on that list.
			synchronized (strategies.getList()) {
		        // Each element is cast to Strategy, so an element of another type throws, is
		        // reported, and nothing is saved.
		        for (Strategy live : (Iterable<Strategy>) strategies) {
					XmlNode strat = toXml(live.getDescriptor());
					strats.addChild(strat);
		        }
			}
	
			// This runs only when every strategy has converted. An empty list still saves an empty
			// strategies root.
			ServiceLocator.getInstance().save(new LoadKey("mm_strategies.xml"), strats);
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "MM - save strategies");
		}
	}

	/**
	 * A failure stops at the failing field. It is reported and thrown on, so saveStrategies saves
	 * nothing for that call.
	 */
	public XmlNode toXml(StrategyParams params) {
		XmlNode strat = new XmlNode("strategy");
		try {
			// current settings version
			String version = String.valueOf(1);
			String sym = params.getSymbol();
			String exch = params.getVenue();
			String stype = params.getAccount();
			String curr = params.getCurrency();
			String desc = params.getLabel();
			String exprcont = PriceTypeUtil.formatInstrument(params.getBidQuote());
			String scr = PriceTypeUtil.formatInstrument(params.getAskQuote());
			String expr = PriceTypeUtil.formatPriceType(params.getEntryRule());
			String tcr = PriceTypeUtil.formatInstrument(params.getLastQuote());
			String tgt = PriceTypeUtil.formatPriceType(params.getExitRule());
			String sscr = PriceTypeUtil.formatInstrument(params.getHighQuote());
			String stg = PriceTypeUtil.formatPriceType(params.getStopRule());
			String zscr = PriceTypeUtil.formatInstrument(params.getLowQuote());
			String zg = PriceTypeUtil.formatPriceType(params.getTargetRule());
			
			// Symbol becomes the id attribute, while venue, account, currency and label go into
			// child elements named name, type, provider and account, so the tag names do not match
			// the getters.
			setAttribute(strat, "ver", version);
			setAttribute(strat, "id", sym);
			addChild(strat, "name", exch);
			addChild(strat, "type", stype);
			addChild(strat, "provider", curr);
			addChild(strat, "account", desc);
			setAttribute(strat, "contract", exprcont);
			setAttribute(strat, "xrelated", scr);
			setAttribute(strat, "xprice", expr);
			setAttribute(strat, "yrelated", tcr);
			setAttribute(strat, "yprice", tgt);
			setAttribute(strat, "zrelated", sscr);
			setAttribute(strat, "zprice", stg);
			setAttribute(strat, "wrelated", zscr);
			setAttribute(strat, "wprice", zg);
			
			XmlNode sizeNode = writeParameters(params.getSizing());
			strat.addChild(sizeNode);
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "MM - save strategy descriptor");
			throw new IllegalStateException(error);
		}
		return strat;
	}
}
