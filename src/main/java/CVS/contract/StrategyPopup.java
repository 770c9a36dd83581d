package CVS.contract;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.ContractConverter;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

import java.util.StringTokenizer;

import javax.swing.text.JTextComponent;

/**
 * pop up selection window for option strategies
 */
class StrategyPopup extends ContractPopupBase {

    // Fields
    private String[] separators = new String[] { ":", "|", ":", "|" };

    /**
     * Constructor
     */
    public StrategyPopup(String label, ProductCategory derivativeType,
	    JTextComponent textComp, PopupSelectionMode orientation,
	    final CVS.ComponentsV2.Alignment2 popupAlignment) {
	super(label, derivativeType, textComp, orientation, popupAlignment);
    }

    @Override
    public void release() {

	// check if already released
	if (isReleased2()) {
	    return;
	}

	// call upon super class
	super.release();

    }

    /**
     * compares contracts by their string representation
     */
    @Override
    protected int compareContracts(Contract contract1, Contract contract2) {

	return contract1.toString().compareTo(contract2.toString());

    }

    @Override
    protected ObjectList buildItems(String text) {

	// find first separator occurrence
	int sepIdx = -1;
	// Separators are tried in array order, and the loop stops at the first one present. A ':'
	// anywhere therefore wins over an earlier '|'.
	for (int i = 0; i < separators.length; i++) {// start i loop
	    sepIdx = text.indexOf(separators[i]);
	    if (sepIdx >= 0) {
		break;
	    }// end if
	}// end i loop

	// no separator, no result
	if (sepIdx < 0) {
	    return new ObjectList(0);
	} // end if
	  // in case we have options lets check for the commodity first
	Exchange exchange = null;
	// The text after the last dot is treated as a commodity name. When it resolves, its exchange
	// name is appended to the instrument name.
	StrategyToken token = StrategyParser.splitOnLastDot(text);
	if (token.options != null) {
	    exchange = StrategyParser.findCommodity(token.options);
	    text = token.text;
	    // find first separator occurrence in the shortened text
	    for (int i = 0; i < separators.length; i++) {
		sepIdx = text.indexOf(separators[i]);
		if (sepIdx >= 0) {
		    break;
		}
	    }
	    if (sepIdx < 0) {
		return new ObjectList(0);
	    }
	}// end if
	 // get instrument id and check
	String name = text.substring(0, sepIdx);
	// get match instrument
	if (exchange != null) {
	    name += "." + exchange.getName();
	}// end if
	ContractFactory factory = ContractFactory.getInstance();
	Contract item = factory.findContract(name);

	// rule: the contract must have an instrument and must not be a formula
	if (item != null) {
	    if (item.getInstrument() != null) {
		if (factory.isFormula(item)) {
		    item = null;// not allowed to replace formula
		}
	    } else {
		item = null;// must have an instrument
	    } // end if
	}

	// check items
	if (item != null) {

	    // A '{' in the name marks API notation, so the resolved contract is converted before its
	    // instrument is read.
	    if (name.contains("{")) {
		// use api
		item = ContractConverter.toApi(item);
	    }

	    // get instrument
	    Security instrument = item.getInstrument();

	    // get strategies for the instrument
	    ObjectListView strategies = ServerAPI.getInstance()
		    .getQuoteHandler().getOptions().getCache()
		    .getStrategiesForSymbol(instrument);
	    // With no strategy index entries for the instrument, the popup shows nothing.
	    if (strategies == null) {
		return new ObjectList(0);
	    }// end if null

	    // filter strategies by the input text
	    ObjectList options = filterStrategies(text, strategies);

	    // no filter applied, take all strategies
	    if (options == null) {
		// A null filter result means the text or the strategy list was empty, so every strategy is
		// offered unfiltered.
		ObjectList result = new ObjectList(strategies.size());
		for (int p = 0; p < strategies.size(); p++) {
		    result.add((Contract) strategies.get(p));
		} // end for
		return result;
	    } // end if

	    // result object list
	    ObjectList result = new ObjectList(options.size());

	    // loop to add
	    for (int p = 0; p < options.size(); p++) {

		// check option
		result.add((Contract) options.get(p));

	    } // end for

	    // release options
	    options.release();

	    // finished, return to caller
	    return result;

	} // end if item is not null

	// no option for this strategy
	return new ObjectList(0);

    }

    /**
     * filters the given strategies by the input text. gives back null if the
     * text or the strategies are empty.
     */
    private ObjectList filterStrategies(String text, ObjectListView strategies) {

	// check input
	if (text.length() != 0 && strategies.size() != 0) {

	    // api notation
	    boolean isApi = text.contains("{");

	    // strip trailing separator
	    String trailing = null;
	    for (int i = 0; i < separators.length; i++) {
		String separator = separators[i];
		if (text.endsWith(separator)) {
		    text = text.substring(0, text.length() - separator.length());
		    trailing = separator;
		    break;
		} // end if
	    } // end for

	    // trailing separator only counts for a resolved non strategy contract
	    ContractFactory factory = ContractFactory.getInstance();
	    // A stripped trailing separator only counts when the remaining text resolves to a contract
	    // that is not itself a strategy.
	    if (trailing != null) {
		Contract contract = factory.findContract(text);
		if (contract == null || factory.isStrategy(contract)) {
		    trailing = null;
		}
	    } // end if

	    // build the prefix to match
	    String prefix;
	    if (trailing != null) {
		prefix = text.toUpperCase();
	    } else {
		// Without a trailing separator, the prefix is rebuilt leg by leg from ':' tokens. Resolved
		// legs use their contract name, and unresolved ones are upper-cased.
		StringBuilder builder = new StringBuilder();
		StringTokenizer tokenizer = new StringTokenizer(text, ":");
		while (tokenizer.hasMoreTokens()) {
		    String leg = tokenizer.nextToken();
		    if (builder.length() > 0) {
			builder.append(":");
		    }
		    // resolved leg
		    Contract contract = factory.findContract(leg);
		    if (contract != null) {
			String legName = contract.getName();
			try {
			    // keep the user input if the last characters differ
			    if (legName.charAt(legName.length() - 1) != leg
				    .charAt(leg.length() - 1)) {
				legName = leg.toUpperCase();
			    }
			} catch (Throwable ex) {
			    ErrorReporter.report(ex, getClass(),
				    "filter strategies - compare token with the parsed leg");
			}
			builder.append(legName);
			continue;
		    } // end if
		      // leg with bracket options
		    int bracketIdx = leg.indexOf("[");
		    if (bracketIdx >= 0) {
			String base = leg.substring(0, bracketIdx);
			Contract baseContract = factory.findContract(base);
			if (baseContract != null) {
			    builder.append(baseContract.getName());
			} else {
			    builder.append(base);
			}
			// The bracket part is kept as typed, upper-cased, behind the resolved base name.
			builder.append(leg.substring(bracketIdx).toUpperCase());
			continue;
		    } // end if
		    builder.append(leg.toUpperCase());
		} // end while
		if (text.endsWith(":")) {
		    builder.append(":");
		}
		prefix = builder.toString();
	    } // end if

	    // strip trailing digits which differ from the input
	    while (prefix.length() > 0
		    && Character.isDigit(prefix.charAt(prefix.length() - 1))
		    && text.charAt(text.length() - 1) != prefix.charAt(prefix
			    .length() - 1)) {
		prefix = prefix.substring(0, prefix.length() - 1);
	    } // end while

	    // collect matching strategies
	    ObjectList result = new ObjectList();
	    for (int i = 0; i < strategies.size(); i++) {
		Strategy strategy = (Strategy) strategies.get(i);
		try {
		    if (isApi) {
			strategy = ContractConverter.convertStrategyToGui(strategy);
		    }
		    if (strategy.getName().startsWith(prefix)) {
			boolean matches = true;
			// after a trailing separator the next part must start
			// with a separator
			if (trailing != null && !isApi) {
			    matches = false;
			    String rest = strategy.getName().substring(
				    prefix.length());
			    for (int j = 0; j < separators.length; j++) {
				if (rest.startsWith(separators[j])) {
				    matches = true;
				    break;
				}
			    } // end for
			} // end if
			  // no duplicates
			if (matches) {
			    // The same strategy is added only once; indexOf decides equality.
			    matches = result.indexOf(strategy) < 0;
			}
			if (matches) {
			    result.add(strategy);
			}
		    } // end if
		} catch (Throwable ex) {
		    // A strategy that fails conversion or matching is reported and skipped, and the
		    // remaining strategies are still checked.
		    ErrorReporter.report(ex, getClass(),
			    "Strategies Popup - filter: " + strategy + " for: "
				    + text);
		}
	    } // end for
	    return result;
	} // end if

	// nothing to filter
	return null;
    }

    /**
     * implemented by the derived class to find the selected contract within
     * items the given items list may be null
     */
    @Override
    protected Contract findSelected(ObjectListView items) {
	return null;
    }

    /**
     * provides the comparator for the strategy popup items
     */
    @Override
    protected ObjectComparator createComparator() {
	return new StrategyComparator(this);
    }

    /**
     * gives back true if the popup handles the given text.
     * <p>
     * rules
     * <ol>
     * <li>input must contain a strategy separator {:} or legacy separator
     * {&#124;}</li>
     * <li>the last dot must not come after the separator</li>
     * <li>the text between the last dot and the last {:} must not name an
     * exchange of the exchange directory</li>
     * </ol>
     */
    @Override
    public boolean isAccepted(String text) {

	// check for strategy separator
	boolean isAccepted = false;

	try {// start try

	    int sepIdx = -1;
	    for (int i = 0; i < separators.length; i++) {// start i loop
		int idx = text.indexOf(separators[i]);
		if (idx >= 0) {
		    sepIdx = Math.max(sepIdx, idx);
		    isAccepted = true;
		    break;
		}// end if
	    }// end i loop
	     // accept
	    if (isAccepted) {
		// check dot must be before separator
		int dotIdx = text.lastIndexOf('.');
		// A dot after the first separator found rejects the input. For example, "A:B.C" is
		// rejected.
		if (dotIdx > sepIdx) {
		    isAccepted = false;
		} // end if
	    } // end if
	      // accept
	    if (isAccepted) {
		// last dot
		int lit = text.lastIndexOf('.');
		// last separator
		int sep = text.lastIndexOf(':');
		// check for dot
		if (lit > 0 && sep > lit) {
		    // in between
		    String option = text.substring(lit + 1, sep);
		    // check for match
		    ExchangeDirectory registrar = ExchangeDirectory
			    .getInstance();
		    Exchange3 exchange = registrar.getExchange(option);
		    if (exchange != null) {
			isAccepted = false;
		    }
		    return isAccepted;
		} // end if
	    }

	    // finished, return to caller
	    return isAccepted;

	} // end try
	catch (Throwable ex) {
	    ErrorReporter.report(ex, getClass(),
		    "Strategies Popup - show handle text: " + text);
	} // end catch

	// finished, return to caller
	return isAccepted;
    }

    @Override
    public boolean canSelect(String txt) {
	// Any non-empty text may be selected.
	return txt.length() > 0;
    }
}
