/*
 * Translates instrument symbols that begin with "." into their mapped form by asking a remote
 * service, and caches each answer. translate builds a one-instrument request (buildRequest), sends
 * it through ServiceLocator (queryResult), takes the response's children (fetchTranslations) and
 * checks that the first one belongs to the requested symbol (matchTranslation). Failed lookups are
 * cached as the string "null", so each symbol is queried at most once unless an exception
 * interrupts the lookup. Once released, the cache is dropped and every call returns null.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Hashtable;
import java.util.Vector;

class ContractTranslator
extends LifecycleObject
{
	/**
	 * Maps each requested symbol to its translation, or to the marker "null" when the lookup
	 * failed; release sets it to null.
	 */
	private Hashtable cache;

	public ContractTranslator()
	{
		super();
		cache = new Hashtable();
	}

	@Override
	public void release()
	{
		// Makes a second release a no-op, so super.release runs once.
		if (isReleased2()) {
			return;
		}
		super.release();
		if (cache != null) {
			cache.clear();
			cache = null;
		}
	}

	public String translate(String symbol)
	{
		// Checked before the cache is touched, since release leaves cache null.
		if (isReleased2()) {
			return null;
		}

		if (symbol == null || symbol.isEmpty()) {
			return null;
		}

		// symbols we look up for translation start with a "."
		if (!symbol.startsWith(".")) {
			return null;
		}

		try {
			// now check our cache
			if (cache.containsKey(symbol)) {
				String cvs = (String) cache.get(symbol);
				// A cached "null" marker means an earlier lookup failed; it is mapped back to null
				// without another request.
				return (cvs == "null") ? null : cvs;
			}

			String[] symbols = new String[1];
			symbols[0] = symbol;
			Vector results = fetchTranslations(symbols);
			String cvsSymbol = matchTranslation(symbol, results);

			// An empty answer, or the text "null" in any case, counts as a failure: for example,
			// an answer of "NULL" stores the marker and returns null.
			if (cvsSymbol != null && !cvsSymbol.isEmpty() && !cvsSymbol.equalsIgnoreCase("null")) {
				cache.put(symbol, cvsSymbol);
			} else {
				// keep track of failure so we don't look up again
				cache.put(symbol, "null");
				cvsSymbol = null;
			}

			return cvsSymbol;
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "Contracts - transalte EXC to CVS: " + symbol);
		}
		return null;
	}

	/**
	 * Only the first result is examined, and its "id" must equal the requested symbol exactly;
	 * otherwise the result is null.
	 */
	private String matchTranslation(String symbol, Vector results)
	{
		if (results == null || results.size() == 0) {
			return null;
		}
		XmlNode result = (XmlNode) results.firstElement();
		if (result == null) {
			return null;
		}
		// make sure the symbol that was translated matches the one requested
		if (symbol.equals(result.getAttribute("id"))) {
			return result.getAttribute("translated");
		}
		return null;
	}

	// returns the child elements of the translation response
	private Vector fetchTranslations(String... symbols)
	{
		XmlNode request = buildRequest(symbols);
		XmlNode response = queryResult(request);
		return (response == null) ? null : response.getChildren();
	}

	/**
	 * The request is wrapped in an envelope and sent, and the unwrapped body is returned only when
	 * a response arrived and passes isValidResponse; otherwise the result is null.
	 */
	private XmlNode queryResult(XmlNode request)
	{
		if (request == null) {
			return null;
		}

		ServiceLocator locator = ServiceLocator.getInstance();
		XmlNode envelope = locator.toEnvelope(request);
		XmlNode response = locator.sendMessage(envelope);
		if (response != null && locator.isValidResponse(response)) {
			return locator.unwrapResponse(response);
		}

		return null;
	}

	/**
	 * Builds a "translate" element with source "QST" and one "instrument" child per symbol, each
	 * carrying the symbol as its "id".
	 */
	private XmlNode buildRequest(String... symbols)
	{
		if (symbols == null) {
			return null;
		}
		XmlNode request = new XmlNode("translate");
		request.setAttribute("source", "QST");
		for(int i = 0; i < symbols.length; i++) {
			XmlNode child = new XmlNode("instrument");
			child.setAttribute("id", symbols[i]);
			request.addChild(child);
		}
		return request;
	}
}
