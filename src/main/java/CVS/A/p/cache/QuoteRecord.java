package CVS.A.p.cache;

import CVS.A.p.report.LayerTableRecord;
import CVS.A.p.report.MessageParser;
import app.util.XmlNode;

import java.io.Serializable;

/**
 * Contains information for an request quote
 */
public class QuoteRecord implements Serializable {

	protected String symbol = "";

	protected int askCount = 0;

	protected int bidCount = 0;

	protected float[] askPrices = new float[10];

	protected int[] askSizes = new int[10];

	protected float[] bidPrices = new float[10];

	protected int[] bidSizes = new int[10];

	protected char baseCode = '\u0000';

	protected long expiration = 0;

	public String getSymbol() {
		return this.symbol;
	}

	/**
	 * Sets the base code unless it is the unknown marker '?'.
	 */
	public void setBaseCode(char c) {
		if (c != '?') {
			this.baseCode = c;
		}
	}

	/**
	 * Builds a record from a layer table snapshot.
	 */
	public static QuoteRecord fromSnapshot(LayerTableRecord rec) {
		QuoteRecord newRecord = new QuoteRecord();
		newRecord.symbol = rec.getIdentifier2();
		newRecord.baseCode = rec.getIdentifier();
		newRecord.askCount = rec.getLowerCount();
		newRecord.bidCount = rec.getUpperCount();
		System.arraycopy(rec.getUpperValues(), 0, newRecord.askPrices, 0, newRecord.askCount);
		System.arraycopy(rec.getUpperCodes(), 0, newRecord.askSizes, 0, newRecord.askCount);
		System.arraycopy(rec.getLowerValues(), 0, newRecord.bidPrices, 0, newRecord.bidCount);
		System.arraycopy(rec.getLowerCodes(), 0, newRecord.bidSizes, 0, newRecord.bidCount);
		return newRecord;
	}

	/**
	 * Builds a record from the attributes of a message node; price and size
	 * lists are comma separated.
	 */
	public static QuoteRecord fromFields(XmlNode node) {
		QuoteRecord newRecord = new QuoteRecord();
		newRecord.symbol = node.getAttribute("symbol");
		newRecord.baseCode = node.getAttribute("basecode").charAt(0);
		newRecord.askCount = Integer.parseInt(node.getAttribute("askcount"));
		newRecord.bidCount = Integer.parseInt(node.getAttribute("bidcount"));
		String prices = node.getAttribute("askprices");
		if (prices != null) {
			String[] tokens = prices.split(",");
			for (int i = 0; i < tokens.length && i < newRecord.askPrices.length; ++i) {
				if (tokens[i].length() > 0) {
					newRecord.askPrices[i] = MessageParser.parseScaled(tokens[i], newRecord.baseCode);
				}
			}
		}
		String codes = node.getAttribute("asksizes");
		if (codes != null) {
			String[] tokens = codes.split(",");
			for (int i = 0; i < tokens.length && i < newRecord.askSizes.length; ++i) {
				if (tokens[i].length() > 0) {
					newRecord.askSizes[i] = Integer.parseInt(tokens[i]);
				}
			}
		}
		prices = node.getAttribute("bidprices");
		if (prices != null) {
			String[] tokens = prices.split(",");
			for (int i = 0; i < tokens.length && i < newRecord.bidPrices.length; ++i) {
				if (tokens[i].length() > 0) {
					newRecord.bidPrices[i] = MessageParser.parseScaled(tokens[i], newRecord.baseCode);
				}
			}
		}
		codes = node.getAttribute("bidsizes");
		if (codes != null) {
			String[] tokens = codes.split(",");
			for (int i = 0; i < tokens.length && i < newRecord.bidSizes.length; ++i) {
				if (tokens[i].length() > 0) {
					newRecord.bidSizes[i] = Integer.parseInt(tokens[i]);
				}
			}
		}
		return newRecord;
	}

}
