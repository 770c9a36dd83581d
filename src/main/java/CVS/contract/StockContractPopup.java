package CVS.contract;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.derivatives2.DerivativeSymbolCache;
import CVS.derivatives2.ProductType;
import CVS.quotes.MatchFilter;
import CVS.quotes.MatchPosition;
import CVS.quotes.MatchScope;
import CVS.quotes.NamedSource;
import CVS.quotes.ServerAPI;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;

import java.util.Enumeration;

import javax.swing.text.JTextComponent;

/**
 * pop up selection window for stock symbols
 * 
 * stocks are collected from the quote search service and from the symbol
 * records of the exchange directory. when pricing is not available a symbol
 * record is only offered if it has a valid derivative entry, see
 * {@link #hasMatch(Exchange3, SecurityRecord)}
 */
class StockContractPopup extends ContractPopupBase {

    // Fields
    private ExchangeCheck exchangeCheck;// exchange check
    // service
    private ObjectList contracts = new ObjectList();

    // CONSTRUCTOR
    /**
     * constructor
     */
    public StockContractPopup(String label, ProductCategory productCategory,
	    JTextComponent textComp, PopupSelectionMode mode,
	    CVS.ComponentsV2.Alignment2 popupAlignment,	    ExchangeCheck exchangeCheck) {
	super(label, productCategory, textComp, mode, popupAlignment);
	// reference data
	this.exchangeCheck = exchangeCheck;
    }

    // METHODS
    /**
     * releases this resource
     */
    @Override
    public void release() {
	// check if already released
	if (isReleased2()) {
	    // release() can be called more than once; calls after the first return here, so the
	    // contracts list is not released twice.
	    return;
	}
	// free up
	contracts.release();
	// reset reference
	exchangeCheck = null;
	// call upon super
	super.release();
    }

    /**
     * find selected items matching the given text returns an ObjectList, which
     * must be recycled by caller when finished
     */
    private ObjectList searchStocks(String txt) {

	// result container
	ObjectList items = new ObjectList(0);

	// create local reference. when closing during call, the member variable
	// will be set to null
	try {// start try

	    // flag
	    final ExchangeCheck check = exchangeCheck;
	    // The field is read once into a local because release() may set it to null while a search
	    // is running. A missing check counts as pricing available.
	    boolean pricingEnabled = check == null
		    || check.isAvailable();

	    // consult the quote search service first when pricing is enabled
	    if (pricingEnabled) {

		// get a list of stocks starting with this string and add those
		// to the list of potential selections. make sure to receive an
		// independent list and dispose it properly when completed
		ServerAPI serverAPI = ServerAPI.getInstance();
		// The search service hands back its own list, which this method must release once the
		// contracts have been copied out.
		final ObjectList names = serverAPI.getQuoteHandler()
			.getFutures().searchStocks(
				new MatchFilter(txt, MatchScope.ID,
					MatchPosition.START));

		// check if found match for the start expression
		items.ensureCapacity(items.size() + names.size());
		// The list grows by names.size(), so the ensureCapacity call above makes room for every
		// result at once.
		for (int i = 0; i < names.size(); i++) {
		    // iterate selection and fill list of potentials
		    final NamedSource named = (NamedSource) names.get(i);
		    final Contract contract = named.getSource();
		    items.add(contract);
		}

		// dispose selection
		names.release();
	    }

	    // get symbol registry
	    final ExchangeDirectory registry = ExchangeDirectory.getInstance();

	    // get list of all symbols
	    final Enumeration eName = registry.exchangeKeys();
	    // This directory pass always runs, whether or not pricing is enabled, so its instruments
	    // are added after any quote search results.
	    while (eName.hasMoreElements()) {

		// get exchange
		final String name = (String) eName.nextElement();
		final Exchange3 exchange = registry.getExchange(name);
		if (exchange == null) {
		    continue;
		}

		// get list of matches for this exchange
		// must be recycled by caller
		final ObjectList securityRecords = registry
			.getSymbols(name);
		// When an exchange has no symbol list, nothing is released for it. Only lists actually
		// received are released after the loop.
		if (securityRecords == null) {
		    continue;
		}
		// iterate list and find string matches for the given filter
		for (int i = 0; i < securityRecords.size(); i++) {

		    // get contract and filter for Stock(s) then resolve. this
		    // performs the validation and the conversion into the
		    // instrument
		    final SecurityRecord securities = (SecurityRecord) securityRecords
			    .get(i);
		    // Only records of product type OUTRIGHT_S are offered as stocks. All other product
		    // types from the directory are ignored.
		    if (securities.getExchange() != ProductType.OUTRIGHT_S) {
			continue;
		    }
		    // check for start expression
		    if (!securities.getSymbol().startsWith(txt)) {
			// This is a case-sensitive prefix match. buildItems passes the text already
			// upper-cased, so symbols stored in lower case never match.
			continue;
		    }
		    // check if contract has a valid derivative entry
		    final boolean isValid = pricingEnabled
			    || hasMatch(exchange, securities);
		    // check result
		    if (!isValid) {
			// With pricing enabled every prefix match passes. Without pricing, a record is kept
			// only if the derivative index lists at least one entry for it.
			continue;
		    }

		    // get instrument and add to list of valid securities
		    final Instrument2 instrument = InstrumentUtils
			    .fromSecurity(securities);

		    // add instrument
		    items.add(instrument);

		} // end for all items

		// dispose list of records
		securityRecords.release();

	    }// end while has more exchanges
	} // end try
	catch (Throwable ex) {
	    // Any failure is reported and the partly filled list is still returned, so matches found
	    // before the failure remain visible.
	    ErrorReporter.report(ex, getClass(), "Stocks - search for: " + txt);
	} // end catch

	// finished, return to caller
	return items;
    }

    /*
     * search stocks and exchanges
     */
    private ObjectList searchExchanges(String txt) {

	// result container
	ObjectList items = new ObjectList(1);

	// For txt "ABC", codeString is "S.ABC". Per-exchange lookups then append the exchange key,
	// giving "S.ABC.<exchange>".
	try {// start try

	    // collect strings with the data string se provided.
	    final String codeString = "S" + "." + txt;

	    // get a list of stocks starting with this string and add those to
	    // the list of potential selections.
	    final ServerAPI serverAPI = ServerAPI.getInstance();
	    final ObjectList names = serverAPI.getQuoteHandler()
		    .getFutures().searchStocks(
			    new MatchFilter(txt, MatchScope.ID,
				    MatchPosition.START));

	    // check for contract match by name
	    boolean hasMatch = false;
	    // An exact name match among the quote search results is required before the symbol
	    // registry pass below runs.
	    for (int i = 0; i < names.size(); i++) {
		NamedSource named = (NamedSource) names.get(i);
		Contract contract = (Contract) named.getSource();
		if (contract != null) {
		    Security currentStock = contract.getInstrument();
		    if (currentStock != null) {
			if (currentStock.getName().equals(txt)) {
			    // exit on match
			    hasMatch = true;
			    break;
			} // end if equals
		    } // end if not null
		} // end if not null
	    } // end for all int quotes
	    // cleanup
	    names.release();

	    // check for match
	    if (hasMatch) {

		// try resolving name directly
		StockInstrument stock = StockContractParser
			.parseGuiString(codeString);
		if (stock != null) {

		    // we have a matching instrument and a list of exchanges.
		    // get a list of matching quote records through the symbol
		    // directory.
		    SymbolRegistry symbolRegistry = SymbolRegistry.getInstance();
		    // Each exchange contributes an instrument only if it has a symbol record for txt and
		    // "S.txt.<exchange>" parses to an instrument.
		    final Enumeration eName = symbolRegistry.getExchangeKeys();

		    // enqueue items to loop
		    while (eName.hasMoreElements()) {

			// get exchange
			final String exchangeName = (String) eName
				.nextElement();
			Exchange2 exchange = symbolRegistry
				.getExchange(exchangeName);
			if (exchange == null) {
			    continue;
			} // end if null

			final ExchangeSymbol rec = symbolRegistry.findSymbol(
				exchange, txt);

			if (rec == null) {
			    continue;
			} // end if null
			// verify exchange is correct
			String suffix = codeString + "." + exchangeName;
			// get parsed stock instrument
			StockInstrument exchangeStock = StockContractParser
				.parseGuiString(suffix);
			if (exchangeStock == null) {
			    continue;
			} // end if null

			// add instrument
			items.add(exchangeStock);

		    }// end while has more names

		} // end if stock is not null

	    }// end if we have a contract match
	    // check that we were successful. if so we have a matching stock
	    // for which a list of matching exchanges must be found.
	    Instrument2 stockInstrument = InstrumentUtils
		    .parseInstrument(codeString);
	    // This directory pass depends only on "S.txt" resolving to an instrument, not on hasMatch
	    // above. It checks plain exchange symbols first, then each segment.
	    if (stockInstrument != null) {

		// get symbol registry
		final ExchangeDirectory registry = ExchangeDirectory
			.getInstance();

		// get list of all symbols
		final Enumeration eName = registry.exchangeKeys();

		// enqueue items to loop
		while (eName.hasMoreElements()) {

		    // get exchange
		    final String name = (String) eName.nextElement();			
		    final Exchange3 exchange = registry.getExchange(name);
		    if (exchange == null) {
			continue;
		    }

		    // check for non segment symbols
		    final SecurityRecord symbol = registry.findSymbol(exchange,
			    txt);
		    if (symbol != null) {

			// get a valid instrument for this exchange
			final Instrument2 instrument = InstrumentUtils
				.parseInstrument(codeString + "." + name);

			// double check next
			if (instrument != null) {

			    // add this instrument to the list of valid
			    // securities.
			    items.add(instrument);

			}// end if not null

		    } // end if not null

		    // get list of segments from this exchange
		    final ObjectListView segments = exchange.getSegments();
		    // Segment symbols are looked up separately from the plain exchange symbol. A segment
		    // adds an item only when both its record and its instrument exist.
		    if (segments != null && segments.size() > 0) {

			// get symbol for each segment
			for (ExchangeSegment segment : (Iterable<ExchangeSegment>) segments) {

			    // check for symbol
			    final SecurityRecord segmentSymbol = registry
				    .findSegmentSymbol(exchange, segment,
					    txt);

			    // check result
			    if (segmentSymbol == null) {
				continue;
			    }

			    // check instrument for this symbol
			    final Instrument2 segmentInstrument = InstrumentUtils
				    .fromSecurity(segmentSymbol);
			    // check instrument.
			    if (segmentInstrument == null) {
				continue;
			    }

			    // add to result list
			    items.add(segmentInstrument);

			} // end for
		    } // end if has segments
		} // end while has more names

	    }

	    // finished, return to caller
	    return items;

	} // end try
	catch (Throwable ex) {
	    // Errors are reported, and whatever items were collected so far are still returned.
	    ErrorReporter.report(ex, getClass(),
		    "Stocks - search exchanges for: " + txt);
	} // end catch

	// finished, return to caller
	return items;
    }

    // PROTECTED METHODS
    /**
     * find contracts and instruments matching the input text string. if no
     * stock matches and the text ends with a dot, the exchanges for the
     * stock are searched.
     */
    @Override
    protected ObjectList buildItems(String txt) {

	// Any failure, including a null txt, ends up in the catch below and produces an empty list.
	try {// start try

	    // convert to upper case
	    String upper = txt.toUpperCase();
	    // strip leading prefix for stock instruments
	    if (upper.startsWith("S.")) {
		// The prefix is stripped after upper-casing, so "s.abc." becomes "ABC." here.
		upper = upper.substring(2);
	    } // end if

	    // search stocks for the input string
	    ObjectList items = searchStocks(upper);

	    // search exchanges for input string
	    if (items.size() == 0 && upper.endsWith(".")) {
		// This fallback runs only when no stock matched and the input ends with a dot. "ABC." is
		// searched as "ABC".
		upper = upper.substring(0, upper.length() - 1);
		ObjectList exchanges = searchExchanges(upper);
		// Exchange results are copied into items before their own list is released.
		items.addAll(exchanges.getView());
		exchanges.release();
	    }

	    // finished, return to caller
	    return items;

	} // end try
	catch (Throwable ex) {
	    ErrorReporter.report(ex, getClass(),
		    "Stock: get contracts for popup");
	} // end catch
	  // empty list as default
	return new ObjectList(0);

    }

    /**
     * Returns null, so this popup never preselects an entry.
     */
    @Override
    protected Contract findSelected(ObjectListView reference) {
	// stock popup does not provide a selected item.
	return null;
    }

    /**
     * compares trade sort contracts by underlying, tick table, timestamp and
     * option type, all other contracts by name
     */
    @Override
    protected int compareContracts(Contract contract1, Contract contract2) {

	// easy
	if (contract1 == contract2) {
	    // Null contracts sort after all non-null ones.
	    return 0;
	} else if (contract1 == null) {
	    return 1;
	} else if (contract2 == null) {
	    return -1;
	} // end if

	// compare based on trade sort
	if (contract1 instanceof OptionPosition && contract2 instanceof OptionPosition) {

	    // cast
	    OptionPosition ts1 = (OptionPosition) contract1;
	    OptionPosition ts2 = (OptionPosition) contract2;

	    // compare underlying
	    if (ts1.getContract2().equals(ts2.getContract2())) {

		// in the same table
		DateTime table1 = ts1.getTickTable();
		DateTime table2 = ts2.getTickTable();
		if (table1.equals(table2)) {

		    // get values
		    long timestamp1 = ts1.getTimestamp();
		    long timestamp2 = ts2.getTimestamp();

		    // compare
		    if (timestamp1 == timestamp2) {
			// internal compare of call put
			if (ts1.getOptionType() == ts2.getOptionType()) {
			    return 0;
			} else {
			    // Within the same underlying, tick table and timestamp, a PUT sorts before the
			    // other type.
			    return ts1.getOptionType() == OptionType.PUT ? -1
				    : 1;
			} // end if
		    } else if (timestamp1 < timestamp2) {
			return -1;
		    } else {
			return 1;
		    } // end if
		    // in different tables
		} else if (table1.getMillis() < table2.getMillis()) {
		    return -1;
		} else {
		    return 1;
		} // end if

		// different underlying
	    } else {
		// Different underlyings fall back to plain name order, the same as contracts that are not
		// OptionPosition.
		return contract1.getName().compareTo(contract2.getName());
	    } // end if

	} // end if
	  // as default compare the strings

	return contract1.getName().compareTo(contract2.getName());

    }

    // PUBLIC METHODS
    /**
     * gives back true if the popup handles the given text.
     * <p>
     * rule: input starts with S. or s. and contains no further dot except one
     * at the end
     */
    @Override
    public boolean isAccepted(String txt) {

	boolean accepted = false;
	if (CVS.FeatureGate.isStockPopupEnabled()) {// start if
	    // Only the first dot after the prefix matters. "S.ABC" and "S.ABC." are accepted, while
	    // "S.A.B" and "S.AB.C" are rejected.
	    if (txt.startsWith("S.") || txt.startsWith("s.")) {
		// Searching starts at index 2, so the dot of the "S." prefix is not counted.
		int idx = txt.indexOf('.', 2);// we start looking after S. part
		if (idx < 0) {
		    accepted = true;
		} else if (idx == txt.length() - 1) {
		    accepted = true;
		}
	    }
	} // end if

	// finished, return to caller
	return accepted;
    }

    @Override
    public boolean canSelect(String txt) {
	// Selection needs at least two characters, for example the bare prefix "S.".
	return txt.length() >= 2;
    }

    // PRIVATE
    /*
     * check if this symbolRecord contains a valid derivative
     */
    private boolean hasMatch(Exchange3 exchange,
	    SecurityRecord securityRecord) {

	// flag
	boolean isValid = false;
	// get matching derivative records
	final DerivativeSymbolCache index = ExchangeDirectory.getInstance()
		.getDerivativeIndex();
	// A null lookup result counts as no match. A non-null list is released once its size has been
	// read.
	final ObjectList securityDerivatives = index
		.listPlainEntries(exchange, securityRecord);

	// test for matches
	if (securityDerivatives != null) {
	    // check for matches
	    isValid = securityDerivatives.size() > 0;
	    securityDerivatives.release();
	} // end

	// finished, return to caller
	return isValid;
    }

}
