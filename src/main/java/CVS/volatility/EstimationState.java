/*
 * Mutable record shared by the estimation code. It carries a reference quote, price types,
 * computed and secondary volatilities, spread, count, date rule and two Statistics objects, plus
 * one record per estimate kind. Each get method for a record or a Statistics object creates it on
 * first call and then returns the same instance. Values written by one caller, such as the
 * OutcomeRecord filled by SettlementVolatilityEstimator, therefore stay visible to later readers
 * until overwritten. Extending EstimationMethodParser gives holders of the state access to
 * parseMethod.
 */
package CVS.volatility;

import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.G.greeks.PricingModel;

public class EstimationState extends EstimationMethodParser {
  /**
   * source has a plain setter and stays null until set.
   */
  private QuoteSource source;
  private ModelEstimate modelEstimate;
  private BracketEstimate bracketEstimate;
  private PairEstimate pairEstimate;
  private OutcomeRecord outcome;
  private EmptyEstimate section;
  private ContractDetails referenceQuote;
  private PriceType priceType;
  /**
   * The numeric fields read 0.0 or 0 until set, so an unset value cannot be told apart from a real
   * zero.
   */
  private double computedVolatility;
  private Contract quote;
  private PriceType secondaryPriceType;
  private double secondaryVolatility;
  private double spread;
  private int count;
  private PricingModel dateRule;
  /**
   * Both Statistics objects are created on first request and never replaced afterwards.
   */
  private Statistics optionList;
  private Statistics underlyingList;

  public QuoteSource getSource() {
    return source;
  }
  public void setSource(QuoteSource source) {
    this.source = source;
  }
  public Statistics getOptionList() {
    if (optionList == null)
      optionList = new Statistics();
    return optionList;
  }
  public Statistics getUnderlyingList() {
    if (underlyingList == null)
      underlyingList = new Statistics();
    return underlyingList;
  }
  /**
   * Each record getter returns a non-null instance that persists for the life of this state.
   */
  public ModelEstimate getModelEstimate() {
    if (modelEstimate == null)
      modelEstimate = new ModelEstimate();
    return modelEstimate;
  }
  public BracketEstimate getBracketEstimate() {
    if (bracketEstimate == null)
      bracketEstimate = new BracketEstimate();
    return bracketEstimate;
  }
  public PairEstimate getPairEstimate() {
    if (pairEstimate == null)
      pairEstimate = new PairEstimate();
    return pairEstimate;
  }
  public OutcomeRecord getOutcome() {
    if (outcome == null)
      outcome = new OutcomeRecord();
    return outcome;
  }
  public EmptyEstimate getSection() {
    if (section == null)
      section = new EmptyEstimate();
    return section;
  }
  public ContractDetails getReferenceQuote() {
    return referenceQuote;
  }
  public void setReferenceQuote(ContractDetails referenceQuote) {
    this.referenceQuote = referenceQuote;
  }
  public PriceType getPriceType() {
    return priceType;
  }
  public void setPriceType(PriceType priceType) {
    this.priceType = priceType;
  }
  public double getComputedVolatility() {
    return computedVolatility;
  }
  public void setComputedVolatility(double computedVolatility) {
    this.computedVolatility = computedVolatility;
  }
  public Contract getQuote() {
    return quote;
  }
  public void setQuote(Contract quote) {
    this.quote = quote;
  }
  public PriceType getSecondaryPriceType() {
    return secondaryPriceType;
  }
  public void setSecondaryPriceType(PriceType secondaryPriceType) {
    this.secondaryPriceType = secondaryPriceType;
  }
  public double getSecondaryVolatility() {
    return secondaryVolatility;
  }
  public void setSecondaryVolatility(double secondaryVolatility) {
    this.secondaryVolatility = secondaryVolatility;
  }
  public void setSpread(double spread) {
    this.spread = spread;
  }
  public double getSpread() {
    return spread;
  }
  public void setCount(int count) {
    this.count = count;
  }
  public int getCount() {
    return count;
  }
  public void setDateRule(PricingModel dateRule) {
    this.dateRule = dateRule;
  }
  public PricingModel getDateRule() {
    return dateRule;
  }
}
