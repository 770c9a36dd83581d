package yieldcurve;

import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;
import CVS.y.yields.ParYield;

import java.util.Vector;

/**
 * Fetches historical par-yield data for a given instrument from the server
 */
public class YieldFetcher {

	/**
	 * Volatile so the double-checked lazy creation in getInstance hands other threads a fully
	 * built instance.
	 */
	private static volatile YieldFetcher instance = null;
	
	public static YieldFetcher getInstance() {
		if (instance == null) {
			synchronized(YieldFetcher.class) {
				if (instance == null) {
					instance = new YieldFetcher();
				}
			}
		}
		return instance;
	}
	
	//- Constructor -//
	
	private YieldFetcher() { }
	
	//- Fetch -//
	
	/**
	 * Fetch the yield for given par yield bond with the default day range
	 * @param yield ParYield object
	 * @return Yield data, or empty list if failed
	 */
	public YieldSeries fetchYield(ParYield yield) {
		// A range of 0 is sent to the server as is and leaves the series at the list's default
		// capacity.
		return fetchYield(yield, 0);
	}
	
	/**
	 * Fetch the yield for given instrument over given day range
	 * @param yield ParYield object
	 * @param daysRange Number of days asked for
	 * @return Yield for each day asked for, or empty if failed
	 */
	public YieldSeries fetchYield(ParYield yield, int daysRange) {
		// Created before the try so that any failure still returns a series and never null.
		YieldSeries series = new YieldSeries(daysRange);
		try {
			// build request
			XmlNode msg = new XmlNode("yield");
			msg.setAttribute("contract", yield.getBond().getName());
			msg.setAttribute("daysRange", String.valueOf(daysRange));
			// communicate with server
			ServiceLocator locator = ServiceLocator.getInstance();
			XmlNode request = locator.sendRequest(msg);
			request.setAttribute("id", locator.getName());
			XmlNode response = locator.unwrap(locator.sendMessage(request));
			// parse response
			if (response != null) {
				Vector<XmlNode> nodes = response.getChildren();
				for (XmlNode node : nodes) {
					series.addPoint(parsePoint(node));
				}
			}
		} catch(Throwable t) {
			// log a message
			ErrorReporter.report(t, getClass(), "DPY - fetch the yield for " + yield);
		}
		// done
		return series;
	}
	
	//- Internals -//
	
	private YieldPoint parsePoint(XmlNode node) {
		// Any parse failure is logged and yields null.
		try {
			// The d attribute is read as yyyy-MM-dd: year from chars 0-3, month from 5-6, day from
			// 8 to the end. The separators at 4 and 7 are never checked.
			String date = node.getAttribute("d");
			// extract date
			int year = Integer.parseInt(date.substring(0, 4));
			String element = date.substring(5, 7);
			// A leading zero is dropped, so "09" becomes 9. A short or missing date throws and
			// ends in the catch.
			if (element.charAt(0) == '0') { element = element.substring(1); }
			int month = Integer.parseInt(element);
			element = date.substring(8);
			if (element.charAt(0) == '0') { element = element.substring(1); }
			int day = Integer.parseInt(element);
			// extract yield
			double yield = Double.parseDouble(node.getAttribute("y"));
			// done
			return new YieldPoint(year, month, day, yield);
		} catch(Throwable t) {
			// log a message
			ErrorReporter.report(t, getClass(), "DPY - build yield data from " + node);
		}
		// failed
		return null;
	}
}
