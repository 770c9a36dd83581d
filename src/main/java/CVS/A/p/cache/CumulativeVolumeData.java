package CVS.A.p.cache;

import CVS.A.p.report.MessageParser;
import app.util.DateTime;
import app.util.XmlNode;

import java.util.Enumeration;
import java.util.Hashtable;

public class CumulativeVolumeData {

	protected String symbol = "";

	protected char baseCode = '\u0000';

	protected int tickIncrement = 1;

	protected float last = 0.0F;

	protected int lastSize = 0;

	protected int lastCumVolume = 0;

	protected long date = 0;

	protected Hashtable volumeByPrice = new Hashtable();

	public CumulativeVolumeData(String symbol) {
		this.symbol = symbol;
	}

	/**
	 * Adds the trade size to the volume at its price and keeps the running
	 * volume of consecutive trades at the same price.
	 */
	protected void addTrade(float price, int size) {
		Float boxedPrice = new Float(price);
		Integer foundSize = (Integer)this.volumeByPrice.get(boxedPrice);
		int intSize = (foundSize != null) ? foundSize.intValue() : 0;
		this.volumeByPrice.put(boxedPrice, new Integer(intSize + size));
		this.lastSize = size;
		if (price == this.last) {
			this.lastCumVolume += this.lastSize;
		} else {
			this.lastCumVolume = this.lastSize;
		}
		this.last = price;
		return;
	}

	public String getSymbol() {
		return this.symbol;
	}

	public long getDate() {
		return this.date;
	}

	public Hashtable getVolumeByPrice() {
		return this.volumeByPrice;
	}

	protected void setDate(long msecs) {
		this.date = msecs;
	}

	@Override
	public String toString() {
		String str = this.symbol + ";" + this.last + ";" + this.lastSize + ";" + this.lastCumVolume + ";";
		Enumeration e = this.volumeByPrice.keys();
		Float key;
		while (e.hasMoreElements()) {
			key = (Float)e.nextElement();
			str += key + "," + this.volumeByPrice.get(key) + ":";
		}
		return str;
	}

	/**
	 * Returns null unless the node is a CV record; its data attribute holds
	 * price,size pairs separated by colons.
	 */
	public static CumulativeVolumeData fromRecord(XmlNode n) {
		if (n.getTagName().equals("CV") == false) {
			return null;
		}
		CumulativeVolumeData cvRec = new CumulativeVolumeData(n.getAttribute("symbol"));
		cvRec.baseCode = n.getAttribute("basecode").charAt(0);
		cvRec.tickIncrement = Integer.parseInt(n.getAttribute("tickincrement"));
		cvRec.last = MessageParser.parseScaled(n.getAttribute("last"), cvRec.baseCode);
		cvRec.lastSize = Integer.parseInt(n.getAttribute("lastsize"));
		cvRec.lastCumVolume = Integer.parseInt(n.getAttribute("lastcvol"));
		String intervalMillisStr = n.getAttribute("date");
		if (intervalMillisStr != null) {
			DateTime ts = DateTime.fromString(intervalMillisStr);
			cvRec.date = ts.epochMillis();
		}
		String[] priceSizes = n.getAttribute("data").split(":");
		for (int i = 0; i < priceSizes.length; ++i) {
			if (priceSizes[i].length() == 0) {
				continue;
			}
			String[] tokens = priceSizes[i].split(",");
			Float priceF = new Float(MessageParser.parseScaled(tokens[0], cvRec.baseCode));
			Integer sizeI = new Integer(tokens[1]);
			cvRec.volumeByPrice.put(priceF, sizeI);
		}
		return cvRec;
	}

}
