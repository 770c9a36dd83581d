/*
 * Feeds pasted response text into the inherited XmlQuoteSource request path. Each fetch first
 * loads the text into a ResponseStore, and getXmlClient returns that store as the client, so
 * requests read the stored response. Every contract resolves to Contract.DEFAULT.
 */
package CVS.E.chartprices;

import CVS.contract.Contract;
import CVS.quotes.BarType2;
import CVS.quotes.ConnectableQuoteSource;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.RefreshMode;
import CVS.quotes.ReportBarReader;
import CVS.quotes.XmlQuoteSource;
import CVS.xml.XmlNode;

public class PriceDataSource extends XmlQuoteSource {
	private ResponseStore store=new ResponseStore();
	@Override
	protected ConnectableQuoteSource getXmlClient() {
		return store;
	}

	@Override
	protected Contract resolveContract(Contract contract) {
		return Contract.DEFAULT;
	}
	
	/**
	 * The store must be loaded before the process is created, so the request it makes sees the
	 * current text.
	 */
	public ReportBarReader fetchChart(String str) {
		store.load(str);
		return createPooledProcess(null, null, BarType2.DAILY, 0, null, 0L,RefreshMode.DELAYED, null, null, null);
	}
	
	public DailyBarRecord fetchBar(String str) {
		store.load(str);
		 return createSession(null,BarType2.DAILY,0,null,0L,RefreshMode.DELAYED,false,null,null,null);
	}
	
	public XmlNode parseResponse(final String resp) {
		return store.parse(resp);
	}
	

}
