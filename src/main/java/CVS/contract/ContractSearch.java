package CVS.contract;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.ActionValueList;
import CVS.ComponentsV2.Alignment2;
import CVS.derivatives2.ProductType;
import CVS.y.render.RenderableItemRenderer;
import CVS.quotes.MatchFilter;
import CVS.quotes.MatchPosition;
import CVS.quotes.MatchScope;
import CVS.quotes.NamedSource;
import CVS.quotes.ServerAPI;
import CVS.quotes.StockQuotesApi;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;
import CVS.util.Sorter;

import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.ListCellRenderer;
import javax.swing.text.JTextComponent;

/**
 * A search based on the description instead of the code. The text
 * before the search tag selects the product group to search in.
 */
class ContractSearch
extends ContractPopupBase {

	public ContractSearch(String start, ProductCategory inst, JTextComponent ctrl, PopupSelectionMode mode, Alignment2 alignment) {super(start, inst, ctrl, mode, alignment);}

	@Override
	public void release() {
		// A second release returns here, so the list teardown in the base class runs only once.
		if (isReleased2()) {
			return;
		}

		super.release();
	}

	/**
	 * We show & refresh the list only for a search text. Apart from
	 * the search tag, the text must have more characters ...
	 */
	@Override
	public boolean isAccepted(String text) {
		boolean valid = false;
		// The search tag must follow a non-empty prefix. For example "S.?" is accepted, while ".?"
		// and ".?X" are not.
		if (text != null  &&  text.length() > ".?".length()) {
			valid = text.indexOf(".?") > 0; // not equal to zero
		}
		return valid;
	}

	/**
	 * We are only interested in search results.
	 */
	@Override
	public boolean canSelect(String value) {
		boolean accepted = false;
		// Unlike isAccepted, this also needs at least one character after the tag. "S.?" is
		// rejected and "S.?A" is accepted.
		if (value != null && value.length() > ".?".length()) {
			int index = value.indexOf(".?");
			if (index > 0) {
				accepted = value.length() > index + ".?".length();
			}
		}
		return accepted;
	}

	/**
	 * Perform the search. The prefix before the search tag selects
	 * commodities, fx, CFDs, stocks or another product type.
	 */
	@Override
	protected ObjectList buildItems(String match) {
		// Null or empty input yields null. Every other input yields a list, which may be empty.
		if (match == null  ||  match.length() == 0) {
			return null;
		}

		ObjectList roots = new ObjectList();
		try {
			int pos = match.indexOf(".?");
			if (pos > 0) {
				// The prefix is upper-cased so "fx" and "FX" choose the same branch. The text
				// after the tag is upper-cased too, to match the upper-cased names.
				String info = match.substring(0, pos).toUpperCase();
				String text = match.substring(pos + ".?".length()).toUpperCase();
				SearchResult results = null;
				if (info.equals("F")) {
					results = searchCommoditiesByText(text);
				} else if (info.equals("FX")) {
					results = handleAction(text);
				} else if (info.equals("CFD")) {
					results = searchCfdByText(text);
				} else if (info.equals("S")) {
					results = searchStocksByText(text);
					// combine search on stocks with the outright equities ...
					SearchResult others = searchEquitiesByText(ProductType.OUTRIGHT_S, text);
					// The equity rows are appended after the stock rows within each bucket.
					// Afterwards the merged result owns all of them.
					if (others != null) {
						if (results == null) {
							results = others;	// just equities
						} else {
							// add the results as one & then release the instance
							results.primary.addAll(others.primary.getView());
							results.secondary.addAll(others.secondary.getView());
							// Release only after both addAll calls, because the views read from
							// this instance.
							others.release();	// no longer required here
						}
					}
				} else {
					// interpret product code for additional markets ...
					ProductType product = null;
					ProductType [] products = null;
					products = ProductType.outrightProducts();
					for (int index = 0; index < products.length; index++) {
						if (products[index].getCode().equals(info)) {
							product = products[index];
							break;
						}
					}
					// This second scan runs even after an outright match. If a code exists in both
					// tables, the derivative product wins.
					products = ProductType.derivativeProducts();
					for (int index = 0; index < products.length; index++) {
						if (products[index].getCode().equals(info)) {
							product = products[index];
							break;
						}
					}
					// An unknown prefix leaves results null, so an empty list is returned.
					if (product != null) {
						results = searchEquitiesByText(product, text);
					}
				}
				// Primary matches always precede secondary matches in the popup.
				if (results != null) {
					// join & release temporary instance ...
					roots.ensureCapacity( results.primary.size() + results.secondary.size() );
					roots.addAll( results.primary.getView() );
					roots.addAll( results.secondary.getView() );
					// important to release the returned object
					results.release();
				}
			}
		} catch (Throwable tw) {
			// we are interested to know whenever the search fails
			ErrorReporter.report( tw,
					this.getClass(), "Contracts - search by description for: "+match);
		}
		return roots;
	}

	/**
	 * No matching row is preselected.
	 */
	@Override
	protected Contract findSelected(ObjectListView rows) {
		// No preselection, so the user has to pick a row explicitly.
		return null;
	}

	/**
	 * This method must return:
	 * <i>-1</i> if the first argument should be placed before the second argument;
	 * <i> 1</i> if the first argument should be placed after the second argument;
	 * <i> 0</i> if both arguments are equivalent.
	 */
	@Override
	protected int compareContracts(Contract o1, Contract o2) {
		return 0;
	}

	/**
	 * @see #compareContracts(Contract, Contract)
	 */
	@Override
	protected ObjectComparator createComparator() {
		return null;
	}

	/**
	 * We render more details for the matches ...
	 */
	@Override
	protected ContractItem createItem(Contract data, boolean bold) {
		// The bold flag is ignored; every match becomes a selectable search row.
		return new ContractSearchRow(this, data); // allow to select row
	}

	/**
	 * Search all commodities after the given text. We will use a case-insensitive
	 * search only.
	 */
	private SearchResult searchCommoditiesByText(String text) {
		SearchResult found = new SearchResult();
		try {
			ObjectList starts = null;
			ObjectList picks = null;
			// search the local lists ...
			Iterator iterator = ExchangesData.getInstance().iterateProducts();
			while (iterator.hasNext()) {
				Security member = (Security) iterator.next();
				// Index 0 means the short name starts with the text and goes to the primary
				// bucket. A later index means it only contains the text and goes to the secondary
				// bucket.
				int index = member.getNameShort().toUpperCase().indexOf( text, 0 );
				if (index == 0) {
					// bucket it, no risk of duplicates in the local list ...
					if (starts == null) {
						starts = new ObjectList();
					}
					starts.add(member);
				} else if (index > 0) {
					if (picks == null) {
						picks = new ObjectList();
					}
					picks.add(member);
				}
			}

			// build the filter list from both pools, starts & picks ...
			ContractFactory factory = ContractFactory.getInstance();

			if (starts != null) {
				// The most recently updated securities come first, and equal times fall back to
				// code order.
				ObjectComparator sorter = new VolumeNameComparator();
				Sorter.sort(starts, sorter);
				// append to sender & release after processing ...
				found.primary.ensureCapacity( found.primary.size() + starts.size() );
				for (int index = 0; index < starts.size(); index++) {
					// Securities without a matching contract are dropped silently.
					Contract member = factory.findContract( ((Security) starts.get(index)).getCode() );
					if (member != null) {
						found.primary.add(member);
					}
				}
				// The sorted local list is released once its contracts have been copied into the
				// result.
				starts.release();
			}

			if (picks != null) {
				ObjectComparator sorter = new VolumeNameComparator();
				Sorter.sort(picks, sorter);
				// append to sender & release after processing ...
				found.secondary.ensureCapacity( picks.size() );
				for (int index = 0; index < picks.size(); index++) {
					Contract member = factory.findContract( ((Security) picks.get(index)).getCode() );
					if (member != null) {
						found.secondary.add(member);
					}
				}
				picks.release();
			}
		} catch (Throwable tw) {
			// we are interested to know if the search fails
			ErrorReporter.report( tw,
					this.getClass(), "Contracts - search commodities after text: "+text);
		}
		return found;
	}

	/**
	 * Search in the matching exchanges for instruments matching the given text.
	 */
	private SearchResult handleAction(String text) {
		SearchResult found = new SearchResult();
		try {
			ObjectList starts = null;
			ObjectList picks = null;

			// The same prefix/contains split as the commodity search, applied to every registered
			// exchange.
			ExchangeRegistry access = ExchangeRegistry.getInstance();
			Enumeration exchanges = access.getExchangeKeys();
			while (exchanges.hasMoreElements()) {
				String exchange = (String) exchanges.nextElement();
				// each source record is a Security object
				ObjectList records = access.getContractsFor(exchange);

				for (int index = 0; index < records.size(); index++) {
					Security member = (Security) records.get(index);
					int index1 = member.getNameShort().toUpperCase().indexOf(text, 0);
					if (index1 == 0) {
						// bucket it, no risk of duplicates in the local list ...
						if (starts == null) {
							starts = new ObjectList();
						}
						starts.add(member);
					} else if (index1 > 0) {
						if (picks == null) {
							picks = new ObjectList();
						}
						picks.add(member);
					}
				}
			}

			// build the filter list from both pools, starts & picks ...
			if (starts != null) {
				ObjectComparator sorter = new VolumeNameComparator();
				Sorter.sort(starts, sorter);
				// append to sender & release sorted local list ...
				found.primary.ensureCapacity( found.primary.size() + starts.size() );
				for (int index = 0; index < starts.size(); index++) {
					// Securities that cannot be turned into an FX contract are left out.
					FxContract fxContract = FxContractFactory.fromContract((Security)starts.get(index));
					if (fxContract != null) {
						found.primary.add(fxContract);
					}
				}
				starts.release();
			}

			if (picks != null) {
				ObjectComparator sorter = new VolumeNameComparator();
				Sorter.sort(picks, sorter);
				// append to sender & release after processing ...
				found.secondary.ensureCapacity( found.secondary.size() + picks.size() );
				for (int index = 0; index < picks.size(); index++) {
					FxContract fxContract = FxContractFactory.fromContract((Security)picks.get(index));
					if (fxContract != null) {
						found.secondary.add(fxContract);
					}
				}
				picks.release();
			}
		} catch (Throwable tw) {
			// we are interested to know if the search fails
			ErrorReporter.report( tw,
					this.getClass(), "Contracts - search fx after text: "+text);
		}
		return found;
	}

	/**
	 * Search all CFD exchanges for instruments matching the given text.
	 */
	private SearchResult searchCfdByText(String text) {
		SearchResult found = new SearchResult();
		try {
			ObjectList starts = null;
			ObjectList moves = null;

			// The same prefix/contains split, applied to every CFD exchange.
			CfdRegistry registry = CfdRegistry.getInstance();
			Enumeration exchanges = registry.getExchangeIds();
			while (exchanges.hasMoreElements()) {
				String exchange = (String) exchanges.nextElement();
				ObjectList records = registry.getSymbolsOnExchange(exchange);

				for (int index = 0; index < records.size(); index++) {
					Security member = (Security) records.get(index);
					int index1 = member.getNameShort().toUpperCase().indexOf(text, 0);
					if (index1 == 0) {
						// bucket it, no risk of duplicates in the local list ...
						if (starts == null) {
							starts = new ObjectList();
						}
						starts.add(member);
					} else if (index1 > 0) {
						if (moves == null) {
							moves = new ObjectList();
						}
						moves.add(member);
					}
				}
			}

			// build the filter list from both pools, starts & moves ...
			if (starts != null) {
				ObjectComparator sorter = new VolumeNameComparator();
				Sorter.sort(starts, sorter);
				// append to sender & release sorted local list ...
				found.primary.ensureCapacity( found.primary.size() + starts.size() );
				for (int index = 0; index < starts.size(); index++) {
					// Securities that cannot be turned into a CFD contract are left out.
					CfdContract contract = CfdContracts.fromContract((Security)starts.get(index));
					if (contract != null) {
						found.primary.add(contract);
					}
				}
				starts.release();
			}

			if (moves != null) {
				ObjectComparator sorter = new VolumeNameComparator();
				Sorter.sort(moves, sorter);
				// append to sender & release after processing ...
				found.secondary.ensureCapacity( found.secondary.size() + moves.size() );
				for (int index = 0; index < moves.size(); index++) {
					CfdContract contract = CfdContracts.fromContract((Security)moves.get(index));
					if (contract != null) {
						found.secondary.add(contract);
					}
				}
				moves.release();
			}
		} catch (Throwable tw) {
			// we are interested to know if the search fails
			ErrorReporter.report( tw,
					this.getClass(), "Contracts - search CFD after text: "+text);
		}
		return found;
	}

	/**
	 * Search stocks with the quote search. Matches on the code come
	 * first, then matches at the start of the name, symbol, display
	 * name or market, and last matches at a word start within those.
	 */
	private SearchResult searchStocksByText(String text) {
		SearchResult found = new SearchResult();
		// Empty text returns an empty result without querying the quote service.
		if (text.length() > 0) {
			try {
				StockQuotesApi access = ServerAPI.getInstance().getQuoteHandler().getFutures();
				ObjectList records = null;
				MatchFilter filter = null;
				// Up to two characters, only matches at the start are requested. With three or
				// more characters, matches anywhere in the content are requested too. For example
				// "AB" finds prefixes only, while "ABC" can also find "XABC".
				if (text.length() > 2) {
					filter = new MatchFilter(text, MatchScope.ALL, MatchPosition.CONTENT);
				} else {
					filter = new MatchFilter(text, MatchScope.ALL, MatchPosition.START);
				}
				records = access.searchStocks(filter);

				// separate records ...
				ObjectList starts = new ObjectList();
				ObjectList picks = new ObjectList();
				ObjectList moves = new ObjectList();
				for (int index = 0; index < records.size(); index++) {
					// we use the record for a separate contract next ...
					Contract m = ( (NamedSource) records.get(index) ).getSource();
					if (m != null) {
						Security c = m.getInstrument();
						String code = c.getCode();
						String name = c.getNameShort().toUpperCase();
						String symbol = null;
						String display = null;
						String market = null;
						// found an instrument descriptor ...
						if (c instanceof ContractDescriptor) {
							ContractDescriptor d = (ContractDescriptor) c;
							symbol = d.getSymbol();
							if (symbol != null) {
								symbol = symbol.toUpperCase();
							}
							display = d.getDisplayName();
							if (display != null) {
								display = display.toUpperCase();
							}
							market = d.getMarketCode();
							if (market != null) {
								market = market.toUpperCase();
							}
						}

						// The tests run in order and the first hit decides the bucket. A record
						// the service returned that fits none of them is dropped.
						if ( code.startsWith(text) ) {
							starts.add(m); // code has precedence over the descriptor ...
						} else  if ( name.startsWith(text) ) {
							picks.add(m);
						} else if (symbol != null && symbol.startsWith(text)) {
							picks.add(m);
						} else if (display != null && display.startsWith(text)) {
							picks.add(m);
						} else if (market != null && market.startsWith(text)) {
							picks.add(m);
						} else if ( containsWordStart(name, text) ) {
							moves.add(m);
						} else if ( containsWordStart(symbol, text) ) {
							moves.add(m);
						} else if ( containsWordStart(display, text) ) {
							moves.add(m);
						} else if ( containsWordStart(market, text) ) {
							moves.add(m);
						}
					}
				} // for(all records)

				// These lists are sorted by natural order, not by the volume/name comparator used
				// elsewhere.
				Sorter.sort(starts);
				Sorter.sort(picks);
				Sorter.sort(moves);
				// now join all temporary lists ...
				found.primary.addAll(starts.getView());
				found.primary.addAll(picks.getView());
				found.secondary.addAll(moves.getView());
				// and release any allocations ...
				starts.release();
				picks.release();
				moves.release();
			} catch (Throwable tw) {
				// we are interested to know if the search fails
				ErrorReporter.report( tw,
						this.getClass(), "Contract - search stockst for: "+text);
			}
		}
		return found;
	}

	/**
	 * Checks whether the match follows a word separator within the
	 * text; a null text never matches.
	 */
	private boolean containsWordStart(String text, String match) {
		if (text == null) {
			return false;
		}
		// avoid matching at top of the text
		int index = -1;
		while ( ( index = text.indexOf(match, index + 1) ) > 0 ) {
			char c = text.charAt(index - 1);
			// Space, hyphen, underscore and dot count as word separators. For example "BAR" in
			// "FOO-BAR" is found at index 4 after '-', so it matches.
			if (c == ' ' || c == '-' || c == '_' || c == '.') {
				return true;
			}
		}
		return false;
	}

	/**
	 * Search the records of the given product type on all exchanges
	 * that support it.
	 */
	private SearchResult searchEquitiesByText(ProductType product, String text) {
		SearchResult found = new SearchResult();
		try {
			ObjectList starts = null;
			ObjectList picks = null;
			ExchangeDirectory directory = ExchangeDirectory.getInstance();
			Enumeration exchanges = directory.exchangeKeys();
			while (exchanges.hasMoreElements()) {
				// exchange keys
				String exchange = (String) exchanges.nextElement();
				// Exchanges that do not list the requested product are skipped entirely.
				if (directory.getExchange(exchange).getSupportedTypes().indexOf(product) < 0) {
					continue;
				}
				ObjectList records = directory.getSymbols(exchange);
				SecurityRecord record = null;
				for (int index = 0; index < records.size(); index++) {
					record = (SecurityRecord) records.get(index);
					// Identity comparison: only records of exactly this product type are
					// considered.
					if (record.getExchange() == product) {
						String n1 = record.getNameShort().toUpperCase();
						String n2 = record.getSymbol() != null ? record.getSymbol().toUpperCase() : null;
						String n3 = record.getDisplayName() != null ? record.getDisplayName().toUpperCase() : null;
						String n4 = record.getDisplayName() != null ? record.getDisplayName().toUpperCase() : null;
						int c1 = n1.indexOf(text, 0);
						int c2 = n2 != null ? n2.indexOf(text, 0) : -1;
						int c3 = n3 != null ? n3.indexOf(text, 0) : -1;
						int c4 = n4 != null ? n4.indexOf(text, 0) : -1;
						// A prefix hit in any of the names puts the record in the primary bucket.
						// A hit elsewhere in a name puts it in the secondary bucket.
						if (c1 == 0 || c2 == 0 || c3 == 0 || c4 == 0) {
							if (starts == null) {
								starts = new ObjectList();
							}
							starts.add(record);
						} else if (c1 > 0 || c2 > 0 || c3 > 0 || c4 > 0) {
							if (picks == null) {
								picks = new ObjectList();
							}
							picks.add(record);
						}
					}
				} // for (all local records per exchange)
			} // for (all known exchanges)

			if (starts != null) {
				ObjectComparator sorter = new VolumeNameComparator();
				Sorter.sort(starts, sorter);
				// append to sender & release sorted local list ...
				found.primary.ensureCapacity( found.primary.size() + starts.size() );
				for (int index = 0; index < starts.size(); index++) {
					// Records that cannot be turned into an instrument are left out.
					Instrument2 instrument = InstrumentUtils.fromSecurity( (SecurityRecord) starts.get(index) );
					if (instrument != null) {
						found.primary.add(instrument);
					}
				}
				starts.release();
			}
			if (picks != null) {
				ObjectComparator sorter = new VolumeNameComparator();
				Sorter.sort(picks, sorter);
				// append to sender & release after processing ...
				found.secondary.ensureCapacity( found.secondary.size() + picks.size() );
				for (int index = 0; index < picks.size(); index++) {
					Instrument2 instrument = InstrumentUtils.fromSecurity( (SecurityRecord) picks.get(index) );
					if (instrument != null) {
						found.secondary.add(instrument);
					}
				}
				picks.release();
			}
		} catch (Throwable tw) {
			// we are interested to know if the search fails
			ErrorReporter.report( tw,
					this.getClass(), "Contracts - search equities after text: "+text);
		}
		return found;
	}

	@Override
	protected ListCellRenderer createCellRenderer(ActionValueList actions) {
		// Each row supplies its own title and subtitle through RenderableItem.
		return new RenderableItemRenderer(); // renders item on own ...
	}

}
// ContractSearch
