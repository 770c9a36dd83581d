/*
 * Splits a topic text into an option symbol and a request body, finds the option's mapped
 * underlying, and publishes one Greek, volatility or fair value text for it. The constructor runs
 * parseRequest. parseRequest looks up both contracts, registers this object for their quotes, and
 * hands the body to the simple or the detailed parser. Each parser configures a new
 * DdeGreekCalculator and publishes once. When quotes arrive or change, the QuoteListener callbacks
 * call updateResult, which feeds both quotes to the calculator and republishes. Closing the topic
 * unregisters both contracts.
 */
package app.greeks.request;

import CVS.Provisioning;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.OptionType;
import CVS.contract.PriceCodec;
import CVS.G.greeks.OptionGreeks;
import CVS.G.greeks.PricingModel;
import CVS.k.b.a.a.quote.QuoteEstimationRegistry;
import CVS.k.b.a.a.quote.QuoteListener;
import CVS.k.server.QelServer;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.util.ConsoleLogger;
import app.rtd.topic.Topic;

import java.util.Set;
import java.util.StringTokenizer;

/**
 * Topic that publishes a Greek or volatility value of an option contract.
 */
public class GreekRequest extends Topic implements QuoteListener {
	private String contractSymbol;
	private String underlyingSymbol;
	/**
	 * Text from the second character after '!' up to, but not including, the last character of the
	 * topic. Its first '@'-separated token is the Greek key.
	 */
	private String requestBody;
	private QuoteModel underlyingQuote, optionQuote;
	private Contract optionInstrument, underlyingInstrument;
	private DdeGreekCalculator calculator;
	private String greekKey;
	/**
	 * At most one of these three flags is set, and only by a detailed request. They choose which
	 * calculator method updateResult calls.
	 */
	private boolean isBasicGreek;
	private boolean isVolatility;
	private boolean isFairValue;
	/**
	 * True when the body has a '#' after its first character.
	 */
	private boolean hasDetail;

	public GreekRequest(String topicText, QelServer server) {
		super(topicText, server);

		// Example: "OPT!'DL@M'" gives x = 3, symbol "OPT", and a body running from index 5 to the
		// character before the last, "DL@M". Any failure here or during parsing ends in the
		// "Invalid Greek" value: a missing '!', a missing '@', a non-option contract or a bad
		// number.
		try {
			int x = topicText.indexOf("!");
			contractSymbol = topicText.substring(0, x);
			requestBody = topicText.substring(x + 2, topicText.length() - 1);

			parseRequest();
		} catch (Throwable ex) {
			setValue("Invalid Greek");
		}
	}

	@Override
	public void markClosed() {
		super.markClosed();
		unsubscribe();
	}

	private void parseRequest() {
		// a '#' after the key marks a detailed request
		int n = requestBody.indexOf('#');
		// A '#' at index 0 does not count. Without a '#', a body with no '@' makes n = -1, so
		// substring throws and the constructor turns that into "Invalid Greek".
		if (n > 0){
			hasDetail = true;
			greekKey = requestBody.substring(0, n);
		}
		else {
			hasDetail = false;
			n = requestBody.indexOf('@');	//get first index of '@'
			greekKey = requestBody.substring(0, n);	
		}

		Contract contractCandidate = ContractFactory.getInstance().findContract(contractSymbol);
		
		if (contractCandidate instanceof ContractDetails) {
			ContractDetails contractDetails = (ContractDetails) contractCandidate;
			
			Contract underlying = ServerAPI.getInstance().getContractsHandler().getMappedContract(contractDetails);
			// When no mapping exists yet, one quote lookup is made for the option, and if it
			// returns a quote the mapping is read again.
			if (underlying == null) {
				// request a quote, then retry the lookup
				QuoteModel data = ServerAPI.getInstance().getQuoteHandler().
						findQuote((Contract) contractDetails, BidAskMode.TOP_BID_ASK);
				if (data != null)
					underlying = ServerAPI.getInstance().getContractsHandler().getMappedContract(contractDetails);
			}
			
			// With no underlying the value is set to "error", but parsing goes on with a null
			// underlying symbol. updateResult later logs this and stops before computing.
			if (underlying == null) {
				setValue("error");
			} else {
				underlyingSymbol = underlying.getName();
			}
		} else {
			throw new IllegalArgumentException("options contract expected instead of: " + contractSymbol);
		}

		// If a quote callback comes before a parser has created calculator, updateResult returns
		// early at its null check.
		loadInstruments();

		if (hasDetail)
			parseDetailedRequest();
		else
			parseSimpleRequest();
	}

	private void parseSimpleRequest() {
		calculator = new DdeGreekCalculator(this);
		String model = null;
		String precision = null;
		String numberFormat = null;
		String useBidAskMid = null;
		String useLast = null;
		String useCustomVol = null;
		String riskFreeRate = null;
		String volatility = null;

		// Tokens in order: key, model, precision, plain-format flag, mid flag, last flag,
		// custom-volatility flag, risk-free rate, volatility. Missing trailing tokens leave the
		// calculator defaults. StringTokenizer skips empty tokens, so "DL@@4" reads 4 as the
		// model, not the precision.
		StringTokenizer st = new StringTokenizer(requestBody, "@");

		if (st.hasMoreTokens()){				
			greekKey = st.nextToken();
		}
		if (st.hasMoreTokens()){				
			model = st.nextToken(); 		}
		if (st.hasMoreTokens()){				
			precision = st.nextToken();	}
		if (st.hasMoreTokens()){				
			numberFormat = st.nextToken();	}
		if (st.hasMoreTokens()){				
			useBidAskMid = st.nextToken();}
		if (st.hasMoreTokens()){				
			useLast = st.nextToken();}
		if (st.hasMoreTokens()){				
			useCustomVol = st.nextToken();}
		if (st.hasMoreTokens()){				
			riskFreeRate = st.nextToken();}
		if (st.hasMoreTokens()){				
			volatility = st.nextToken();}

		PricingModel parsedModel = null;
		Boolean b_useCustomVol = null;
		Double d_riskFreeRate = null;
		Boolean b_useBidAskMid = null;
		Boolean b_useLast = null;
		Double d_volatility = null;
		Boolean b_numberFormat = null;
		Integer i_precision = null;

		if (model != null){			
			parsedModel = parseModel(model);
		}
		if (parsedModel != null) 
			calculator.setModel(parsedModel);

		// Boolean.valueOf gives true only for "true" in any case; any other text turns the option
		// off instead of failing.
		if (useCustomVol != null)
			b_useCustomVol = Boolean.valueOf(useCustomVol);
		if (b_useCustomVol != null)
			calculator.setUseCustomVolatility(b_useCustomVol);

		if (numberFormat != null)
			b_numberFormat = Boolean.valueOf(numberFormat) ;
		if (b_numberFormat != null)
			calculator.setPlainFormat(b_numberFormat);

		// Integer.valueOf and Double.valueOf throw NumberFormatException on bad text. The
		// exception reaches the constructor, which sets "Invalid Greek".
		if (precision != null)
			i_precision = Integer.valueOf(precision);
		if (i_precision != null)
			calculator.setDecimals(i_precision);

		if (riskFreeRate != null)
			d_riskFreeRate = Double.valueOf(riskFreeRate) ;
		if (d_riskFreeRate != null)					
			calculator.setRiskFreeRate(d_riskFreeRate);

		if (useBidAskMid != null)
			b_useBidAskMid = Boolean.valueOf(useBidAskMid);
		if (b_useBidAskMid != null)
			calculator.setUseMid(b_useBidAskMid);

		if (useLast != null)
			b_useLast = Boolean.valueOf(useLast);
		if (b_useLast != null)
			calculator.setUseLast(b_useLast);

		if (volatility != null)
			d_volatility = Double.valueOf(volatility);
		if (d_volatility != null)
			calculator.setCustomVolatility(d_volatility, volatility);

		// The value is published even when updateResult returned early because no quote is held
		// yet.
		updateResult();   		// compute the greeks
		setValue(getGreekValue(calculator, greekKey));	// publish the value on the topic
	}

	private void parseDetailedRequest() {
		calculator = new DdeGreekCalculator(this);
		String str = null;
		String model = null;
		String optPrice = null;
		String undPrice = null;
		String yield = null;

		StringTokenizer st = new StringTokenizer(requestBody, "@");
		if (st.hasMoreTokens()){				
			greekKey = st.nextToken();
		}

		// strip the '#' and anything after it
		greekKey = greekKey.substring(0, greekKey.indexOf("#"));

		// check which group the returned name belongs to..
		if (isBasicGreekName(greekKey)) {
			isBasicGreek = true;
			isVolatility = false;
			isFairValue = false;

			if (st.hasMoreTokens()){				
				model = st.nextToken();}
			if (st.hasMoreTokens()){				
				optPrice = st.nextToken();}
			if (st.hasMoreTokens()){				
				undPrice = st.nextToken();}
			if (st.hasMoreTokens()){				
				yield = st.nextToken();}

			PricingModel parsedModel = null;
			parsedModel = parseModel(model);
			calculator.setModel(parsedModel);
			// The option price, underlying price and yield texts go to labels 1, 4 and 3;
			// updateResult reads them back as override arguments.
			calculator.setLabel1(optPrice);
			calculator.setLabel4(undPrice);
			calculator.setLabel3(yield);
		} else if (isVolatilityName(greekKey)) {
			isBasicGreek = false;
			isVolatility = true;
			isFairValue = false;

			String decimals = null;

			if (st.hasMoreTokens()){				
				model = st.nextToken(); 		}
			if (st.hasMoreTokens()){				
				optPrice = st.nextToken();	}
			if (st.hasMoreTokens()){				
				undPrice = st.nextToken();	}
			if (st.hasMoreTokens()){				
				yield = st.nextToken();}
			if (st.hasMoreTokens()){				
				decimals = st.nextToken();}

			PricingModel parsedModel = null;
			parsedModel = parseModel(model);
			calculator.setModel(parsedModel);
			calculator.setLabel1(optPrice);
			// Here the second price goes to label 2 instead of label 4. A decimals token that is
			// not an integer throws, which ends in "Invalid Greek".
			calculator.setLabel2(undPrice);
			calculator.setLabel3(yield);
			calculator.setDecimals((decimals == null ? 0 : Integer.parseInt(decimals)));
		} else if (isFairValueName(greekKey)) {
			isBasicGreek = false;
			isVolatility = false;
			isFairValue = true;

			if (st.hasMoreTokens()){				
				model = st.nextToken();}
			if (st.hasMoreTokens()){				
				optPrice = st.nextToken();}
			if (st.hasMoreTokens()){				
				undPrice = st.nextToken();}
			if (st.hasMoreTokens()){				
				yield = st.nextToken();}
			if (st.hasMoreTokens()){                                
				str = st.nextToken();}

			// The model is replaced only when a token is given; otherwise the calculator keeps its
			// own.
			if (model != null) {
				PricingModel parsedModel = null;
				parsedModel = parseModel(model);
				calculator.setModel(parsedModel);
			}
			calculator.setLabel1(optPrice);
			calculator.setLabel4(undPrice);
			calculator.setLabel3(yield);			

			// Only "fvDEC", in any case, turns plain format off; a missing or different fifth
			// token leaves it on.
			if (str != null && str.equalsIgnoreCase("fvDEC"))
				calculator.setPlainFormat(false);
			else
				calculator.setPlainFormat(true);
		}

		// Every detailed request uses mid and last prices, whatever the body says.
		calculator.setUseMid(true);
		calculator.setUseLast(true);
		updateResult();   		// compute the greeks
		setValue(getGreekValue(calculator, greekKey));	// publish the value on the topic
	}

	/**
	 * Gets the Greek value for the given key from the calculator
	 */
	private String getGreekValue(OptionGreeks calculator, String greekKey) {
		String result = null;

		// Keys are compared case-insensitively, except "Volatility", which must match exactly.
		if ("DL".equalsIgnoreCase(greekKey))
			result = calculator.getDeltaText();
		else if ("GM".equalsIgnoreCase(greekKey))
			result = calculator.getGammaText();
		else if ("RH".equalsIgnoreCase(greekKey))
			result = calculator.getVegaText();
		else if ("TH".equalsIgnoreCase(greekKey))
			result = calculator.getThetaText();
		else if ("VG".equalsIgnoreCase(greekKey))
			result = calculator.getRhoText();
		else if ("Volatility".equals(greekKey)) {
			result = calculator.getVolatilityText();
			// Each '~' becomes a space, then the ends are trimmed.
			if (result != null) result = result.replace('~', ' ').trim();
		}
		else if ("FV".equalsIgnoreCase(greekKey))
			result = calculator.getFairValueText();
		else if ("FVC".equalsIgnoreCase(greekKey)) {
			// Without this provisioned feature the value returned is null.
			if( !Provisioning.getInstance().hasFeature(6917529027641082368L) )
				return null;
			
			result = calculator.getCustomFairValueText();
		}
		else
			result = "field not supported";
		
		return result;
	}



	/**
	 * Updates the topic and Greek information if it changes
	 */
	private void updateResult() {
		if (calculator == null)
			return;

		QuoteModel underlyingQuote = this.underlyingQuote;
		QuoteModel optionQuote = this.optionQuote;

		if (underlyingQuote != null && this.optionQuote != null){
			ContractDetails baseContract = (ContractDetails)underlyingQuote.getUnderlying();
			boolean isPut = (baseContract.getOptionType() == OptionType.PUT ? true : false);

			// A missing underlying symbol stops the update before anything is computed or
			// published.
			if (underlyingSymbol == null){
				ConsoleLogger.println("null base contract for " + contractSymbol);
				return;
			}

			double strike = PriceCodec.valueFromLong(baseContract.getCode(),baseContract.getTimestamp());
			String optionPriceCode = calculator.getLabel1();
			String expiry = calculator.getLabel3();		
			String underlyingPriceCode = calculator.getLabel4();

			// Every detailed path passes label 1 as the option-price argument and label 3 as the
			// rate argument. The middle label argument is label 2 for volatility and label 4
			// otherwise.
			if (hasDetail){
				if (isVolatility){
					String volatilityCode = calculator.getLabel2();
					calculator.calculateWithOverrides(isPut, strike, optionQuote, underlyingQuote, optionPriceCode, volatilityCode, expiry);
				} else if (isBasicGreek){
					calculator.calculateImpliedVol(isPut, strike, optionQuote, underlyingQuote, optionPriceCode, underlyingPriceCode, expiry);
				} else if (isFairValue) {
					calculator.calculateImpliedVolAlt(isPut, strike, optionQuote, underlyingQuote, optionPriceCode, underlyingPriceCode, expiry);
				}
			} else {
				calculator.calculate(isPut, strike, optionQuote, underlyingQuote);// Adds a strike and other variables needed to calculate greeks
			}

			setValue(getGreekValue(calculator, greekKey) ); //post the calculation on the topic
		}
	}	

	/**
	 * Maps a model name from the request to a pricing model
	 */
	private PricingModel parseModel(String model) {

		if (model == null){
			return null;	// no model assigned
		}
		// Each name must equal the model's toString exactly. For two models apostrophes are
		// removed first, and for one the text from the first '(' on is cut, so the request must
		// carry the shortened form. An unknown name gives null.
		if (model.equals(PricingModel.BINOMIAL.toString()))
			return PricingModel.BINOMIAL;
		if (model.equals(PricingModel.BLACK76.toString().replace("'", "")))
			return PricingModel.BLACK76;
		if (model.equals(PricingModel.BLACK_SCHOLES.toString()))
			return PricingModel.BLACK_SCHOLES;
		if (model.equals(PricingModel.TRINOMIAL.toString()))
			return PricingModel.TRINOMIAL;
		if (model.equals(PricingModel.WHALEY.toString()))
			return PricingModel.WHALEY;
		if (model.equals(PricingModel.BJERKSUND_STENSLAND.toString().replace("'", "")))
			return PricingModel.BJERKSUND_STENSLAND;
		if (model.equals(PricingModel.BACHELIER.toString().replaceFirst("\\(.*","")))
			return PricingModel.BACHELIER;

		return null;
	}

	/**
	 * Each contract that is found is replaced by its defaults-resolved form. Both are then
	 * registered with this object as the listener, and the quotes arrive later through
	 * onQuoteAvailable.
	 */
	private void loadInstruments() {
		optionInstrument = ContractFactory.getInstance().findContract(contractSymbol);
		if (optionInstrument != null)
			optionInstrument = ContractFactory.getInstance().resolveWithDefaults(optionInstrument);

		underlyingInstrument = ContractFactory.getInstance().findContract(underlyingSymbol);
		if (underlyingInstrument != null)
			underlyingInstrument = ContractFactory.getInstance().resolveWithDefaults(underlyingInstrument);

		QuoteEstimationRegistry.getInstance().register(optionInstrument, this, false);
		QuoteEstimationRegistry.getInstance().register(underlyingInstrument, this, false);
	}

	/**
	 * Called from markClosed after the superclass has closed the topic. It drops the held quotes
	 * and unregisters both instruments with the same flag used at registration.
	 */
	private void unsubscribe() {

		if (optionInstrument != null) {
			if (underlyingQuote != null)
				underlyingQuote = null;

			QuoteEstimationRegistry.getInstance().unregister(optionInstrument, this, false);
		}

		if (underlyingInstrument != null) {
			if (optionQuote != null)
				optionQuote = null;

			QuoteEstimationRegistry.getInstance().unregister(underlyingInstrument, this, false);
		}
	}

	@Override
	public void onFieldsChanged(QuoteModel source, Set changes) {
		// Identity comparison: only the two quote objects held now trigger a recompute.
		if (source == optionQuote || source == underlyingQuote) {
			updateResult();
		}

	}

	@Override
	public void onEstimateChanged(QuoteModel source, String symbol, String value) {

	}

	@Override
	public void onQuoteAvailable(QuoteModel source, Contract contract) {
		// Each field is filled only once, from the first quote for its instrument. Later quotes
		// for the same instrument fall through, and each first store recomputes the value.
		if (contract.equals(optionInstrument) && underlyingQuote == null) {
			underlyingQuote = source;
			updateResult();
			return;
		}

		if (contract.equals(underlyingInstrument) && optionQuote == null) {
			optionQuote = source;
			updateResult();
			return;
		}
	}

	@Override
	public void onQuoteLost(Contract contract) {

	}

	@Override
	public void onSubscribed(Contract contract) {

	}

	private boolean isBasicGreekName(String greekName) {
		if (greekName == null)
			return false;

		if (greekName.equals("DL") || greekName.equals("GM") || greekName.equals("RH") || greekName.equals("TH") || greekName.equals("VG"))
			return true;

		return false;
	}

	private boolean isVolatilityName(String volatilityName) {		
		if (volatilityName == null)
			return false;

		if (volatilityName.equals("Volatility"))
			return true;

		return false;
	}

	private boolean isFairValueName(String fairValueName) {
		if (fairValueName == null)
			return false;

		if (fairValueName.equals("FV") || fairValueName.equals("FVC"))
			return true;

		return false;
	}
}
