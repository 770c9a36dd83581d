package CVS.orderentry;

import CVS.quotes.ServiceLocator;
import CVS.quotes.ContractConverter;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.contract.Cadence;
import CVS.contract.CadencedSeries;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractDetails;
import CVS.contract.FutureMonthCode;
import CVS.contract.GoContract;
import CVS.contract.OptionRoot;
import CVS.contract.ResolvedContract;
import CVS.contract.StockInstrument;
import CVS.contract.Strategies;
import CVS.contract.Strategy;
import CVS.contracts.SpreadLeg;
import CVS.contracts.LegUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Displays the name of a commodity or option with optional expiry details and a tooltip.
 * For instruments with multiple legs, such as spreads and
 * bundles, displays the names, months and option types of all legs. For covered options,
 * displays the option details and the names of the instruments it covers. For options,
 * displays the months and option types.
 */
public class ContractNamePanel extends TransparentPanel {
	
	private InfoPanel2 contentPanel;
    private Contract contract;
    private String detailText;
    private String titleText;
    private String tooltipText;
    /**
     * Insertion order is kept and duplicates are dropped, so a name shared by several legs is
     * listed once, in first-seen order.
     */
    private LinkedHashSet contractNames;
    
    /**
     * Initialize GUI components and model.
     * @param contract The contract instance that will be displayed by this component.
     */
    public ContractNamePanel(Contract contract) {
		// setFont is overridden to add one point, so the panel ends up with the default bold font
		// one point larger.
		this.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
		initLayout();
		detailText = "";
		titleText = "";
		tooltipText = "";
		contractNames = new LinkedHashSet<>();
        setContract(contract);
    }
    
    /**
     * Initialize the panel to house the content.
     */
    private void initLayout() {
    	contentPanel = new InfoPanel2();
    	this.setLayout(new BorderLayout());
    	this.add(contentPanel);
    }

    /**
     * Accepts the passed contract for display. Updates only if a new contract is provided.
     * Converts to Gui Wire Contract before updating.
     * @param newContract 
     * Provide a new contract to have this panel update its information. 
     */
    public void setContract(Contract newContract) {
		// The field holds the converted contract, so this identity check compares the argument
		// with the converted object rather than with the previous argument. The field starts as
		// null, so a panel built with a null contract returns here and keeps empty texts.
		if(contract == newContract)
			return;
		contract = ContractConverter.toGui(newContract);
		rebuildModel();
    }
    
    /**
     * Rebuilds the displayed text, the tool-tip and the panel size
     * from the current contract.
     */
    private void rebuildModel() {		
    	// The details are computed before the styled text is built, and the size is applied last
    	// because it measures the final texts.
    	try {
    		updateDetails();
    		StyledTextPanel styledText = new StyledTextPanel();
    		// This test compares references, so only the literal empty string assigned in this
    		// class counts as empty here.
    		if(titleText != "") {
    			styledText.startBlock((byte) 1);
    			styledText.appendText(titleText, this.getFont());
    		}    		
    		if(detailText != "") {
    			styledText.startBlock((byte) 1);
    			styledText.appendText(detailText, this.getFont());
    		}    		
    		contentPanel.setModel(styledText);
    		contentPanel.setToolTipText(tooltipText);
    		applySize(calculatePreferredSize());
    	} catch(Throwable e) {
    	    showUnsupported();
    	    ErrorReporter.report(e, this.getClass(), "ContractNamePanel - rebuild model");
    	}
    }
    
    /**
     * Update the contract name details and the message for the tool-tip.
     * Determines the status of this panel based on the contract type.
     * Type can be contract, covered strategy, packed strategy, spread strategy, equity option. 
     * If a contract type can not be displayed, set to unsupported.
     */
    private void updateDetails() {
    	String detailsToUpdate;
    	try {
    		if(contract == null) {
    			showUnsupported();
    			return;
    		}
    		// The describe methods add names to contractNames as a side effect, so the set is
    		// cleared before any of them run.
    		clearDetails();
    		detailsToUpdate = "";
    		ContractFactory factory = ContractFactory.getInstance();
    		if(factory.isStrategy(contract)) {
    			detailsToUpdate = describeStrategy((Strategy)contract);
    		} else if(factory.isSynthYield(contract)) {
    			// A synthetic-yield contract is described through its base contract.
    			detailsToUpdate = describeLeg((GoContract)contract);
    		} else if(factory.isEquity(contract)) {
    			detailsToUpdate = describeStock((StockInstrument)contract);
    		} else {
    			detailsToUpdate = describeBaseContract(contract);
    		}
    		// Any result containing the word ERROR counts as a failure, including a contract name
    		// that happens to contain it.
    		if(isError(detailsToUpdate)) {
    		    showUnsupported();
    		    return;
    		}
    		detailsToUpdate = removeTrailingComma(detailsToUpdate);
    		if(isError(detailsToUpdate)) {
    		    showUnsupported();
    		    return;
    		}
    		
    		// See if a chain detail should be added. 
    		String chainRep = getChainRepresentation();
    		if(chainRep != null) {
    			detailsToUpdate += " / " + chainRep;
    		}
    		
    		titleText = detailsToUpdate;
    		// contractNames is filled only while the title is being described, so this step must
    		// come after the describe calls above.
    		detailsToUpdate = buildContractName(contractNames);
    		if(isError(detailsToUpdate)) {
    			showUnsupported();
    			return;
    		}
    		detailsToUpdate = removeTrailingComma(detailsToUpdate);
    		if(isError(detailsToUpdate)) {
    		    showUnsupported();
    		    return;
    		}
    		
    		detailText = detailsToUpdate;
            // The tool-tip reads titleText and detailText, so it must be built after both are set.
            detailsToUpdate = buildToolTip();
            if(isError(detailsToUpdate)) {
                showUnsupported();
                return;
            }
    		tooltipText = detailsToUpdate;
    		// Truncation runs last so that the tool-tip built above keeps the full texts. The
    		// width limit is taken from the untruncated texts and capped at 500, so only a text
    		// wider than 500 pixels is shortened.
    		truncateDetails();
    	} catch(Throwable e) {
    	    showUnsupported();
    	    ErrorReporter.report(e, this.getClass(), "ContractNamePanel - update details and tooltip");
    	}	
    }
    
    /**
     * Clears the Strings that hold instrument details and the tool-tip message.
     */
    private void clearDetails() {
    	detailText = "";
    	titleText = "";
    	tooltipText = "";
    	contractNames.clear();
    }
    
    
    private boolean isError(String strToCheck) {
    	if (strToCheck == null || strToCheck.contains("ERROR")) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Loads the unsupported message into the details.
     */
    private void showUnsupported() {
    	String unsupportedText = Messages.getMessage("OrderEntry", "Unsupported Contract");
    	// contractNames is left as it is. The title and tool-tip both show the unsupported
    	// message.
    	detailText = "";
    	titleText = unsupportedText;    	
    	tooltipText = unsupportedText;
    }
    
    /**
     * Describes contract, covered strategy, or packed strategy.
     * @param strategy Strategy object
     * @return valid string representation or the word ERROR
     */
    private String describeStrategy(Strategy strategy) {
    	String contractRep = "";
    	String strReport;
	    // The builder is returned to the pool after the try block on both the success and the
	    // error path.
	    StringBuilder strBuild = StringBuilderPool.borrow();
    	try {
        	if(Strategies.isBundle(strategy)) {
        		// Bundles and equity options have their own layouts. Any other strategy is
        		// described leg by leg.
        		strBuild.append(describePackedStrategy((CadencedSeries)strategy));
        	} else if(Strategies.isEquityOption(strategy)) {
        		strBuild.append(describeCoveredStrategy((ResolvedContract)strategy));
        	} else {
        	    Iterator legIterator;
        	    Contract currentLeg;
        		ObjectListView legs = strategy.getLegs();
        		ContractFactory factory = ContractFactory.getInstance();
        		legIterator = legs.iterator();
        		while(legIterator.hasNext()) {
        		    currentLeg = (Contract)legIterator.next();
        			// The first option leg makes the whole strategy be described as a spread, and
        			// the loop stops. Nested strategy legs that are not bundles add nothing.
        			if(factory.isOption(currentLeg)) {
        				strBuild.append(describeSpread(strategy));
        				break;
        			} else if(factory.isStrategy(currentLeg)) {
        				if(Strategies.isBundle((Strategy)currentLeg)) {
        					strBuild.append(describePackedStrategy((CadencedSeries)(currentLeg)));
        				}
        			} else {
        				strBuild.append(describeBaseContract(currentLeg));
        			}
        		}
        	}
        	contractRep = strBuild.toString();
    	} catch(Throwable e) {
    	    contractRep = "ERROR";
    	    ErrorReporter.report(e, this.getClass(), "ContractNamePanel - update strategy details");
    	}
    	StringBuilderPool.recycle(strBuild);
    	return contractRep;
    }
    
    /**
     * Gather month, session, and contract name for display.
     * @param packedStrategy
     * @return valid string representation or the word ERROR
     */
    private String describePackedStrategy(CadencedSeries packedStrategy) {
    	String packedRep = "";
    	String strReport;
    	StringBuilder strBuild = StringBuilderPool.borrow();
    	try {
    		Cadence session = Strategies.getSession(packedStrategy);
    		Contract currentLeg;
    		// If the session or the leg list is null, the result is the empty string and no name
    		// is recorded.
    		if(session != null) {
    			ObjectListView legs = packedStrategy.getLegs();
    			if(legs != null) {
    				// Only the first leg contributes a month and name. The result is the leg's
    				// month-year, " - ", the session count and period, and a trailing ", ".
    				currentLeg = (Contract)legs.first();
    				strBuild.append(getMonthYear(currentLeg));
    				strBuild.append(" - ");
    				strBuild.append(session.getCount());
    				strBuild.append(session.getPeriod());
    				strBuild.append(", ");
    				contractNames.add(getFullDescription(currentLeg));
    			}
    		}
        	packedRep = strBuild.toString();
    	} catch(Throwable e) {
    	    packedRep = "ERROR";
    	    ErrorReporter.report(e, this.getClass(), "ContractNamePanel - update packed strategy details");
    	}
    	StringBuilderPool.recycle(strBuild);
    	return packedRep;
    }
    
    /**
     * Gather month, option type and contract names of the first leg of a covered
     * strategy and of the legs covering it.
     * @param optionObj covered option instance
     * @return valid string representation or the word ERROR
     */
    private String describeCoveredStrategy(ResolvedContract optionObj) {
    	String coveredStratRep = "";
    	ObjectListView legs = optionObj.getLegs();    	
    	if(legs == null) {
    		coveredStratRep = "ERROR";
    	}
    	Contract firstLeg = (Contract)legs.first();
    	if(firstLeg == null) {
        	coveredStratRep = "ERROR";
    	}
    	String firstLegRep = "";
    	Contract currentLeg;
    	StringBuilder strBuild = StringBuilderPool.borrow();
    	try {
        	ContractFactory factory = ContractFactory.getInstance();
        	if(factory.isStrategy(firstLeg)) {
        		Strategy firstLegStrategy = (Strategy)firstLeg;
        		if(!Strategies.isBundle(firstLegStrategy)) {
        			ObjectListView innerLegs = firstLegStrategy.getLegs(); 
        			Iterator innerLegIterator = innerLegs.iterator();
        			while(innerLegIterator.hasNext()) {
        				currentLeg = (Contract)innerLegIterator.next();
        				if(factory.isOption(currentLeg)) {
        					strBuild.append(describeSpread((Strategy)firstLeg));
                        	break;
        				}
        				strBuild.append(describeBaseContract(currentLeg));
        			}
        		} else {
        			strBuild.append(describePackedStrategy((CadencedSeries)(firstLeg)));
        		}
        	} else if(factory.isOption(firstLeg)) {
        		contractNames.add(getFullDescription(firstLeg));
                String strBuildVal = strBuild.toString();
                String monthYearVal = getMonthYear(firstLeg);
                // A month-year already present in the text is not added again. An empty month-year
                // is never appended, because every string contains "".
                if(strBuildVal != null && !strBuildVal.contains(monthYearVal)) {
                	strBuild.append(monthYearVal);
                	strBuild.append(" - ");
                }
        		ContractDetails details = (ContractDetails)firstLeg;
        		// The option type is followed directly by the timestamp digits, with no separator
        		// between them.
        		strBuild.append(details.getOptionType().toString());
        		strBuild.append(Long.toString(details.getTimestamp()));	
        	} else {
        		strBuild.append(describeBaseContract(firstLeg));
        	}
        	firstLegRep = strBuild.toString();
        	firstLegRep = removeTrailingComma(firstLegRep);
    	} catch(Throwable e) {
    	    coveredStratRep = "ERROR";
    	    ErrorReporter.report(e, this.getClass(), "ContractNamePanel - update covered strategy details - first leg");
    	}
    	
    	StringBuilderPool.recycle(strBuild);
    	   	
    	String coveredLegRep = "";
    	if(!coveredStratRep.contains("ERROR")) {
    		strBuild = StringBuilderPool.borrow();
    		try {
    			strBuild.append(" covered by ");
      	   		Iterator legIterator = legs.iterator();
            	while(legIterator.hasNext()) {
            		currentLeg = (Contract)legIterator.next();
            		// The first leg is skipped by identity, since it was described above as the
            		// covered option.
            		if(currentLeg == legs.first())
            			continue;
            		contractNames.add(getFullDescription(currentLeg));
				    String strBuildVal = strBuild.toString();
				    String monthYearVal = getMonthYear(currentLeg);
				    // A leg whose month-year already appears adds no text and no " and ", but its
				    // name is still recorded.
				    if(strBuildVal != null && !strBuildVal.contains(monthYearVal)){
						strBuild.append(monthYearVal);
			            if(currentLeg != legs.last()) {
			            	strBuild.append(" and ");
			            }	                   
           	        }
            	}
        	if(strBuild.toString().endsWith(" and ")) {
        		strBuild.setLength(strBuild.length() - " and ".length());
        	}
        	coveredLegRep = strBuild.toString();
    		} catch(Throwable e) {
    	    	coveredStratRep = "ERROR";
    	    	ErrorReporter.report(e, this.getClass(), "ContractNamePanel - update covered strategy details - cover legs");
    		}
        	StringBuilderPool.recycle(strBuild);
    	}
    	// Only a failure inside a try block changes the result from the empty string, so otherwise
    	// the first-leg text and the covering text are joined.
    	if(!coveredStratRep.equals("ERROR")) {
    		coveredStratRep = firstLegRep + coveredLegRep;
    	}
    	return coveredStratRep;
    }
    

    /**
     * Gather month, option type and contract names for each leg of a spread.
     * @param strategy
     * @return valid string representation or the word ERROR
     */
    private String describeSpread(Strategy strategy) {
    	String spreadRep = "";
        String strReport;
    	StringBuilder strBuild = StringBuilderPool.borrow();
    	try {
	    	ObjectListView spreadLegs = strategy.getLegs();
	    	Iterator legIterator = spreadLegs.iterator();
	    	Contract currentLeg;
	    	while(legIterator.hasNext()){
	    		currentLeg = (Contract)legIterator.next();
	    		contractNames.add(getFullDescription(currentLeg));
	    		String monthYearVal = getMonthYear(currentLeg);
			    String strBuildVal = strBuild.toString();
			    // Month-years are deduplicated by substring containment, so legs in the same month
			    // share one month-year. Each leg then adds its option type and timestamp, with " :
			    // " between legs.
			    if(strBuildVal != null && !strBuildVal.contains(monthYearVal)) {
	    			strBuild.append(monthYearVal);
		        	strBuild.append(" - ");
			    }
	    		ContractDetails details = (ContractDetails)currentLeg;
		    	strBuild.append(details.getOptionType().toString());
		    	strBuild.append(Long.toString(details.getTimestamp()));
	    		if(currentLeg != spreadLegs.last()) {
		    	    strBuild.append(" : ");
	    		}
	    	}
        	spreadRep = strBuild.toString();
    	} catch(Throwable e) {
    	    spreadRep = "ERROR";
    	    ErrorReporter.report(e, this.getClass(), "ContractNamePanel - update spread with options details");
    	}
    	StringBuilderPool.recycle(strBuild);
    	return spreadRep;
    }
    
    /**
     * Describes the base contract of the given leg.
     * @param leg
     * @return valid string representation or the word ERROR
     */
    private String describeLeg(GoContract leg) {
    	return describeBaseContract(leg.getContract());
    }

    /**
     * Returns the text in the last parenthesis of the stock description and
     * records the part before it as the contract name.
     * @param baseStock
     */
    private String describeStock(StockInstrument baseStock) {
    	String rep = "";
    	String stockName = "";
    	String fullDescription="";
    	int lastIndex;
    	try {
    		fullDescription = getFullDescription(baseStock);
    		stockName = fullDescription;
    		// For "ABC Corp (XYZ)" the name recorded is "ABC Corp" and "XYZ" is returned. The last
    		// character is assumed to be ')'. When '(' is absent or at index 0, the whole text is
    		// the name and "" is returned.
    		lastIndex =fullDescription.lastIndexOf('(');
    		if (lastIndex>0)
    		{
    			stockName = fullDescription.substring(0,lastIndex).trim();
				rep=fullDescription.substring(lastIndex+1,fullDescription.length()-1);
    		}
		} catch(Throwable e) {
		    ErrorReporter.report(e, this.getClass(), "ContractNamePanel - update stock details");
		}
    	// The name is recorded even when an exception was reported, and then holds whatever was
    	// assigned before the failure.
    	contractNames.add(stockName);
    	return rep;
    }
    
    /**
     * Gathers the base contract.
     * @param baseContract
     * @return valid string representation or the word ERROR
     */
    private String describeBaseContract(Contract baseContract) {
    	String baseRep = "";
    	StringBuilder strBuild = StringBuilderPool.borrow();
    	try {
    		ContractFactory factory = ContractFactory.getInstance();
    		// Resolution may yield null, in which case the result is "" and no name is recorded.
    		baseContract = factory.resolve(baseContract);
    		if(baseContract != null){
    			String monthYear = getMonthYear(baseContract);
				strBuild.append(monthYear);
    			strBuild.append(", ");
    			contractNames.add(getFullDescription(baseContract));
        	}
        	baseRep = strBuild.toString();
    	} catch(Throwable e) {
    	    baseRep = "ERROR";
    	    ErrorReporter.report(e, this.getClass(), "ContractNamePanel - update base contract details");
    	}
    	StringBuilderPool.recycle(strBuild);
    	return baseRep;
    }
    
    /**
     * Gathers the month and year with a prepended apostrophe.
     * @param contract
     * @return valid string representation or the word ERROR
     */
    private String getMonthYear(Contract contract) {
    	String rep = "";
	    StringBuilder strBuild = StringBuilderPool.borrow();
        String strReport;
    	try {
            if(contract instanceof SpreadLeg) {
                SpreadLeg leg = (SpreadLeg)contract;
                strBuild.append(LegUtil.describeLong(leg));
            } else {
    		    FutureMonthCode code = contract.getPricing();
    		    // A pricing code of "Y" suppresses the month name; this test compares references.
    		    // With month name "Mar" and year 24 the result is "Mar'24".
    		    if(code != null && code.getCode()!= "Y") {
    		    	strBuild.append(code.getMonthName());
    		    }
    		    if(contract.getSettings() != null) {
    		    	strBuild.append("'");
    		    	strBuild.append(contract.getSettings().getYear());
    		    }
            }
    		rep = strBuild.toString();
    	} catch(Throwable e) {
    	    rep = "ERROR";
    	    ErrorReporter.report(e, this.getClass(), "ContractNamePanel - get month and year");
    	}
    	StringBuilderPool.recycle(strBuild);
    	return rep;
    }

    /**
     * Retrieves the contract name followed by its parenthesised suffix, if any.
     * Stocks use the quote formatter's representation when available.
     * @param contract
     * @return Contract name and its exchange suffix
     */
    private String getFullDescription(Contract contract) {
    	try {
    		if(contract instanceof StockInstrument) {
    			// Stocks use the formatter's text when it is not null, and otherwise fall through
    			// to the name and suffix.
    			String strRep = ServiceLocator.getInstance().getQuoteHandler().getFutures().getSymbol((StockInstrument)contract);
    			if (strRep!=null){
    				return strRep;
    			}
    		}
    		String exchangeSuffix = getExchangeSuffix(contract);
    		String shortName = getShortName(contract);
    		StringBuilder buffer;
    		if(exchangeSuffix != null && !exchangeSuffix.isEmpty()) {   
    			buffer = new StringBuilder(shortName);
    			buffer.append(" ");
    			buffer.append(exchangeSuffix);
    			return buffer.toString();
    		} else {   			
    			return shortName;
    		}
    	} catch(Throwable e) {
    	    ErrorReporter.report(e, this.getClass(), "ContractNamePanel - get full description");
    	    // On failure the unsupported message is returned, so it becomes a contract name entry
    	    // rather than an ERROR result.
    	    return Messages.getMessage("OrderEntry", "Unsupported Contract");
    	}
    }
    
    /**
     * Retrieves the name of the contract without the text from its last
     * opening parenthesis onwards.
     * @param contract
     * @return Contract name
     */
    private String getShortName(Contract contract){
    	if(contract != null) {
    		contract = ContractFactory.getInstance().resolveWithDefaults(contract);
    	}
    	String rep = contract.getInstrument().getName();
    	int suffixIndex = rep.lastIndexOf("(");
    	if(suffixIndex >= 0) {
    		// The text before the last '(' keeps its trailing space, so "Wheat (ABC)" gives "Wheat
    		// ".
    		rep = rep.substring(0, suffixIndex);
    	}
    	return rep;
    }
    
    /**
     * Retrieves the exchange suffix of the contract name, starting at its last
     * opening parenthesis. Returns null if there is no suffix or the name
     * carries the electronic marker.
     * @param contract
     * @return Exchange suffix used by the contract.
     */
    private String getExchangeSuffix(Contract contract){
    	String rep = contract.getInstrument().getName();
    	int suffixIndex = rep.lastIndexOf("(");
    	if(suffixIndex < 0)
    		return null;
    	else if (rep.contains("(" + Messages.getMessage("General", "Electronic") + ")"))
    		return null;
    	// The suffix includes the parenthesis, for example "(ABC)".
    	return rep.substring(suffixIndex);
    }
    
    /**
     * Combines all the Strings held by the HashSet, storing into a single string.
     * @param contractNames
     * @return Combined Strings from HashSet
     */
    private String buildContractName(LinkedHashSet contractNames){
    	String rep = "";
    	StringBuilder strBuild = StringBuilderPool.borrow();
        String strReport;
    	try {
	    	if(contractNames != null) {
	    		Iterator contractIterator = contractNames.iterator();
	    		String currentElement;
	    		while(contractIterator.hasNext()) {
	    			currentElement = (String)contractIterator.next();
	    			// Every entry is followed by ", ". For example, {"Gold", "Silver"} gives
	    			// "Gold, Silver, ", and the caller removes the final separator.
	    			strBuild.append(currentElement);
	    			strBuild.append(", ");
	    		}
	    	}
        	rep = strBuild.toString();
    	} catch(Throwable e) {
    	    rep = "ERROR";
    	    ErrorReporter.report(e, this.getClass(), "ContractNamePanel - construct contract name");
    	}
    	StringBuilderPool.recycle(strBuild);
	    return rep;
    }
    
    /**
     * Build the message for the tool-tip using the title text and detail text.
     * @return Tool-tip text will be <html>titleText<br>detailText</html>
     */
    private String buildToolTip() {
    	String toolTipRep = "";
    	StringBuilder strBuild = StringBuilderPool.borrow();
        String strReport;
    	try {
	    	// The html wrapper lets the tool-tip show the title and details on separate lines.
	    	strBuild.append("<html>");
	    	if(titleText != null && titleText != "") {
	    		strBuild.append(titleText);
		    	strBuild.append("<br>");
	    	}
	    	if(detailText != null && detailText != "") {
	    		strBuild.append(detailText);
	    	}
	    	strBuild.append("</html>");
        	toolTipRep = strBuild.toString();
    	} catch(Throwable e) {
    	    toolTipRep = "ERROR";
    	    ErrorReporter.report(e, this.getClass(), "ContractNamePanel - construct tool-tip");
    	}
    	StringBuilderPool.recycle(strBuild);
    	return toolTipRep;
    }
    
    /**
     * Determines if a trailing comma is present and if so, removes it.
     * @param strToFormat
     * @return plain text without trailing comma
     */
    private String removeTrailingComma(String strToFormat){
        String rep = "";
    	try {
	    	if(strToFormat != null) {
		    	int stringLength = strToFormat.length();
		    	final String SUFFIX = ", ";
		    	// Only one trailing ", " is removed. A null input yields "", which does not count
		    	// as an error.
		    	if(strToFormat.endsWith(SUFFIX)) {
	    			strToFormat = strToFormat.substring(0, stringLength - SUFFIX.length());	    		
		    	}
            	rep = strToFormat;
	    	}
    	} catch(Throwable e) {
    	    rep = "ERROR";
    	    ErrorReporter.report(e, this.getClass(), "ContractNamePanel - remove comma");
    	}
    	return rep;
    }
    
    /**
     * Truncates the title and detail texts character by character so that each,
     * followed by an ellipsis, fits into the calculated preferred width.
     */
    private void truncateDetails() {
    	try {
	    	int maxDisplayWidth = this.calculatePreferredSize().width;
	    	FontMetrics fontMetrics = this.getFontMetrics(this.getFont());
	    	final String ellipsis = "...";
	    	String truncatedTitle = titleText;
            String truncatedDetails = detailText;
	    	
	    	if(truncatedTitle.length() > 0 && fontMetrics.stringWidth(truncatedTitle) > maxDisplayWidth) {
	    		// Characters are dropped until the text plus the ellipsis fits. For example, with
	    		// a 500 pixel limit and a 9 pixel ellipsis, the text is cut to at most 491 pixels.
	    		while (fontMetrics.stringWidth(truncatedTitle) + fontMetrics.stringWidth(ellipsis) > maxDisplayWidth) {
	    			truncatedTitle = truncatedTitle.substring(0, truncatedTitle.length() - 1);
	    		}
	    		truncatedTitle += ellipsis;
	    	}
	    	if(truncatedDetails.length() > 0 && fontMetrics.stringWidth(truncatedDetails) > maxDisplayWidth) {
	    		while (fontMetrics.stringWidth(truncatedDetails) + fontMetrics.stringWidth(ellipsis) > maxDisplayWidth) {
	    			truncatedDetails = truncatedDetails.substring(0, truncatedDetails.length() - 1);
	    		}
	    		truncatedDetails += ellipsis;
	    	}
	    	titleText = truncatedTitle;
	    	detailText = truncatedDetails;
    	} catch(Throwable e) {
    	    showUnsupported();
    	    ErrorReporter.report(e, this.getClass(), "ContractNamePanel - truncate details");
    	}
    }

    /**
     * Calculates the preferred size of this panel from the title and detail texts.
     * The width is capped at 500 pixels.
     * @return Panel's preferred dimensions width x height. A dimensions of 200x40px is the default.
     */
    private Dimension calculatePreferredSize() {
    	final int defaultPanelWidth = 200;
    	final int defaultPanelHeight = 40;
    	try {
			FontMetrics fontMetrics = this.getFontMetrics(this.getFont());
	    	int detailWidth = fontMetrics.stringWidth(detailText);
	    	int titleTextWidth = fontMetrics.stringWidth(titleText);
	    	int calculatedWidth = (detailWidth > titleTextWidth) ? detailWidth : titleTextWidth;
			// The width is that of the wider text, capped at 500 pixels. For example, texts of 320
			// and 610 pixels give 500.
			calculatedWidth = (calculatedWidth > 500) ? 500 : calculatedWidth;
	    	int lineHeight = fontMetrics.getHeight();
	    	int calculatedHeight = defaultPanelHeight;
	    	// These two tests compare references. With a 16 pixel line height, two lines give 42
	    	// and one line gives 26. The default of 40 is returned only when an exception is
	    	// thrown.
	    	if(detailText != "" && titleText != "") {
	    		calculatedHeight = (lineHeight * 2) + 10;
	    	}
	    	// Either text being empty gives a single line of height.
	    	if(detailText == "" || titleText == "") {
	    		calculatedHeight = lineHeight + 10;
	    	}
	    	return new Dimension(calculatedWidth, calculatedHeight);
    	} catch(Throwable e) {
    	    ErrorReporter.report(e, this.getClass(), "ContractNamePanel - calculate preferred size");
    	    return new Dimension(defaultPanelWidth, defaultPanelHeight);
    	}
    }
    
    /**
     * Retrieve the preferred width for this panel.
     * @return The width in pixels of this panel
     */
    public int getPreferredWidth() {
    	return this.getPreferredSize().width;
    }
    
    /**
     * Retrieve the preferred height for this panel.
     * @return The height in pixels of this panel
     */
    public int getPreferredHeight() {
    	return this.getPreferredSize().height;
    }
    
    /**
     * Sets a bold font one point larger than the passed font.
     * @param font
     */
    @Override
    public void setFont(Font font){
    	Font derivedBoldFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
    	// Each call derives from the font passed in, so calling this repeatedly with the current
    	// font grows the font by one point each time.
    	super.setFont(FontFactory.deriveFontBySize(derivedBoldFont, derivedBoldFont.getSize2D() + 1.0F));
    }
    
    /** 
     * Retrieve the optional name of the option chain the contract belongs to.
     * It is appended to the title with a '/' separating the product name and the chain.
     * @return The chain representation, or null if there is none.
     */
    private String getChainRepresentation() {
    	OptionRoot chain;
    	Contract resolvedContract;
    	try {
    		// Retrieve the chain for the specified option.
    		if(!(contract instanceof ContractDetails)) {
    			return null;
    		}
    		resolvedContract = ServiceLocator.getInstance().getContractsHandler().getResolver()
    				.resolve(contract);
    		// The resolved contract is cast to ContractDetails, and the chain is read from its
    		// settlement.
    		chain = ((ContractDetails)resolvedContract).getSettlement();
    		if(chain == null) {
    			return null;
    		}
    		return chain.getName();
    	} catch(Throwable e) {
    		ErrorReporter.report(e, this.getClass(), "ContractNamePanel.getChainRepresentation() - ");
    		return null;
    	}
    }
}
