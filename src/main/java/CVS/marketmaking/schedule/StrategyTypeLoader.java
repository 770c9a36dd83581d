/*
 * Reads the stored strategy types from the node loaded under the key "mm_types.xml". getTypes
 * loads once: it upgrades each child node in place, then reads its id, name and parameters into a
 * list that release frees. Children that fail to read or have no parameters are skipped.
 */
package CVS.marketmaking.schedule;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.LoadKey;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

class StrategyTypeLoader extends StrategyXmlReader
{

	// types

	private ObjectList types;

	// cons

	public StrategyTypeLoader()
	{}

	// lifecycle

	@Override
	public void release()
	{
		if(isReleased2()) return;

		if(types != null) types.release();

		super.release();
	}

	// service

	public ObjectListView getTypes()
	{
		// Only the first call loads. Later calls return a view of the same list, even if that
		// first load failed and left it empty.
		if(types != null) return types.getView();

		types = new ObjectList();
		synchronized(types) {
			try {
				XmlNode root = ServiceLocator.getInstance().loadNode(new LoadKey("mm_types.xml"));
				if(root != null) {
					types.ensureCapacity(root.getChildCount());
					for(XmlNode child : (Vector<XmlNode>)root.getChildren()) {
						StrategyType type = readSuspend(child);
						if(type != null) {
							types.add(type);
						}
					}
				}
			} catch(Throwable error) {
				ErrorReporter.report(error, getClass(), "MM - load types");
			}
		}
		return types.getView();
	}

	// io

	public StrategyType readSuspend(XmlNode root)
	{
		// Any failure while reading is reported and yields null, as does a null parameter result.
		StrategyType type = null;
		try {
			readSchedule(root);

			String id = root.getAttribute("id");
			String name = root.getChild("name").getValue();
			StrategyDescriptor params = readParameters(root.getChild("params"));

			if(params != null) type = new StrategyType(id, name, params);
		} catch(Throwable error) {
			ErrorReporter.report(error, getClass(), "MM - load strategy type");
		}

		return type;
	}

	/**
	 * Upgrades, in place, a node whose version is not 1. A "ver" of "1.0" counts as 1 and a
	 * missing one as 0. A non-numeric value makes parseInt throw, so the node is reported and left
	 * unpatched.
	 */
	private void readSchedule(XmlNode root)
	{
		try {
			int currentVersion = 1;

			int storedVersion = 0;

			// get version
			String verText = root.getAttribute("ver");
			if(verText != null) {
				if(verText.equals("1.0")) {
					storedVersion = 1;
				} else {
					storedVersion = Integer.parseInt(verText);
				}
			}

			// update
			if(storedVersion != currentVersion) {
				XmlNode params = root.getChild("params");

				// fix kind

				if(params != null) {
					// Without oneside="true" (case ignored) both sides are kept. With it, the type
					// node's price attribute selects bids when it parses to BID, and asks for
					// anything else, including a missing attribute.
					QuoteMode mode = QuoteMode.BIDS_AND_ASKS;
					String oneSide = params.getAttribute("oneside");
					if(oneSide != null && oneSide.equalsIgnoreCase("true")) {
						String side = root.getAttribute("price");
						PriceSide priceSide = PriceTypeUtil.parseSide(side);
						if(priceSide == PriceSide.BID) mode = QuoteMode.BIDS_ONLY;
						else mode = QuoteMode.ASKS_ONLY;
					}

					// set kind

					switch(mode) {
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

					// patch bformula

					if(params.getChild("bformula") == null) {
						String formula = params.getChild("formula").getValue();

						XmlNode bformula = new XmlNode("bformula");
						bformula.setCdata(formula);
						params.addChild(bformula);
					}

					// patch aformula

					if(params.getChild("aformula") == null) {
						String formula = params.getChild("formula").getValue();
						String spread = params.getAttribute("spread");

						XmlNode aformula = new XmlNode("aformula");
						// The ask formula is the old formula plus the spread text. For example,
						// "mid" with spread "0.5" gives "mid + 0.5", and a missing spread gives
						// "mid + null".
						aformula.setCdata(formula+" + "+spread);
						params.addChild(aformula);
					}
				}

				// set version

				root.setAttribute("ver", String.valueOf(currentVersion));
			}
		} catch(Throwable error) {
			ErrorReporter.report(error, getClass(), "MM - patch type node");
		}
	}
}
