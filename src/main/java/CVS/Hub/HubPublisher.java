/*
 * Publishes a workspace item to the hub: publishSubject starts a PublishDialog on the
 * application's graphics configuration and reports any failure instead of throwing. isKnownFrame
 * checks a frame name against a fixed list of frame names.
 */
package CVS.Hub;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.contentpanes.CVSModulesFactory;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.GraphicsConfiguration;

public class HubPublisher extends LifecycleObject {
	private final static String[] hubFrameNames = new String[] { "Block Trades", "Charts",
			CVSModulesFactory.dataSuiteName, "Depth Of Market", "Quote Pages", "Forward Curve", "News",
			"Options", "Options All Months", "Options Chain", "P&F Charts", "Price Ladder", "Quote Board",
			"Quote Monitor", "Snapshot Quote", "Show RFQ", "Spread Charts", "Spread Matrix", "Ticker",
			"Time & Sales", "Trade Blotter" };

	/**
	 * Linear scan that ignores case, so "charts" gives true; null or an unlisted name gives false.
	 */
	public static boolean isKnownFrame(String frameName) {
		boolean isTracked = false;
		for (String knownFrameName : hubFrameNames) {
			if (knownFrameName.equalsIgnoreCase(frameName)) {
				isTracked = true;
				break;
			}
		}
		return isTracked;
	}

	@Override
	public void release() {
		if (this.isReleased2()) {
			return;
		}
		super.release();
	}

	public void publishSubject(XmlNode subject) {
		try {
			GraphicsConfiguration graphicsConfig = CVSApplication.getInstance().getGraphicsConfiguration();
			PublishDialog dialog = new PublishDialog(this, graphicsConfig, subject);
			dialog.start();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "HUB - publish subject");
		}
	}

}
