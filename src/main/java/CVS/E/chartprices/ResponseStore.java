/*
 * Answers every quote request with the last response parsed from text, ignoring the query. Most
 * other interface methods return fixed values. load parses the text, and when the root is not
 * named response it wraps the root in a response element with id 1 and status ok. This gives
 * pasted fragments the shape of a full response.
 */
package CVS.E.chartprices;

import CVS.connection.Options;
import CVS.quotes.ConnectableQuoteSource;
import CVS.quotes.ConnectionState;
import CVS.quotes.StateListener2;
import CVS.xml.XmlNode;
import CVS.xml.XmlParser2;

public class ResponseStore implements ConnectableQuoteSource {
	private XmlNode response=null;
	XmlParser2 parser=new XmlParser2();

	@Override
	public void addStateListener(StateListener2 listener) {
	}

	@Override
	public void removeStateListener(StateListener2 listener) {
	}

	@Override
	public ConnectionState getState() {
		return null;
	}

	@Override
	public String getDisplayName() {
		return null;
	}

	@Override
	public int getCode() {
		return 0;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public void setName(String name) {
	}

	/**
	 * Query, filter and options are ignored; the result is whatever the last load stored, which is
	 * null when parsing gave null.
	 */
	@Override
	public XmlNode requestQuoteWith(String query, XmlNode filter,
			Options options) {
		return response;
	}
	@Override
	public XmlNode requestQuote(final String query,final XmlNode filter) {
		return requestQuoteWith(query,filter,null);
	}

	@Override
	public XmlNode parseQuote(XmlNode node) {
		return null;
	}

	@Override
	public XmlNode formatQuote(XmlNode node) {
		return null;
	}

	@Override
	public boolean isQuoteValid(XmlNode node) {
		return true;
	}
	
	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public void reset() {
		
	}
	
	public void load(String str) {
		response=parser.parse(str);
		if(response==null) return;
		// A root whose code is "response" is kept as it is; any other root, such as a bare chart
		// element, becomes the only child of a new response.
		if(response.getCode().equals("response")) return;
		wrapResponse();
	}
	private void wrapResponse() {
		XmlNode newResp=new XmlNode("response");
		newResp.setAttribute("id", "1");
		newResp.setAttribute("status", "ok");
		newResp.addChild(response);
		response=newResp;
	}
	
	/**
	 * Parsing replaces the stored response as a side effect, so any later request returns this
	 * result.
	 */
	public XmlNode parse(String str) {
		load(str);
		return response;
	}

}
