/*
 * Describes a point-and-figure series by symbol, box size and reversal amount, builds its display
 * label and converts it to and from a pfchart XML node. Labels are cached in two slots, one for
 * each getLabel form, rebuilt when the slot is empty or the seconds value differs from the one
 * last recorded; setLabel and clearChildren write or clear the slots directly. Equality and hash
 * code use the same three fields.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.quotes.PriceConverter;
import CVS.xml.XmlNode;

import java.util.Objects;

public class PFChartSpec extends ChartSeries
{
  private double boxSize;
  private int reversalAmount;
  private String cachedLabel;
  private String cachedText;
  private int cachedDecimals;
  
  public PFChartSpec (String symbol, double boxSize, int reversalAmount) {
    super(symbol);
    this.boxSize = boxSize;
    this.reversalAmount = reversalAmount;
    this.cachedLabel = null;
    this.cachedText = null;
  }
  
  public double getBoxSize() {
    return this.boxSize;
  }
  
  public int resolve() {
    return this.reversalAmount;
  }
  
  // purge selects which of the two cached labels is returned
  private String buildLabel(boolean showAttributes, int numSeconds, boolean training, boolean purge) {
    // With purge the text slot is returned if filled, without it the label slot, so a cached value
    // skips the contract lookup entirely.
    if (this.cachedText != null && purge)
      return this.cachedText; 
    if (this.cachedLabel != null && !purge)
      return this.cachedLabel; 
    String contractText = "";
    ContractFactory contractFactory = ContractFactory.getInstance();
    Contract contract = contractFactory.findContract(getName());
    // An unknown symbol gives an empty label, which the calling getLabel then caches.
    if (contract == null)
      return contractText; 
    if (contractFactory.canResolve(contract) && 
      !contractFactory.isZeroQuantity(contract)) {
      Contract canonical = ContractFactory.getInstance().normalize(contract);
      if (canonical != null)
        contract = canonical; 
    } 
    char fmt = super.getPriceCode();
    if (PriceConverter.isDecimal()) {
      char decimalFmt = PriceConverter.getDecimalPfi(fmt, getValue());
      if (decimalFmt != fmt)
        fmt = decimalFmt; 
    } 
    String valueText = PriceConverter.formatValue(this.boxSize, fmt);
    String nameText = describe(contract, purge);
    // A positive seconds count adds (D30), or (SD30) when training; otherwise outside evaluation
    // mode training adds (S); in evaluation mode a perpetual contract adds its lifetime in
    // minutes, so 300000 ms rounds to 5 and adds (5), while zero minutes adds nothing.
    if (numSeconds > 0) {
      String domText = '(' + (training ? "SD" : "D") + new Integer(numSeconds).toString() + ')';
      nameText = nameText + domText;
    } else if (!ChartOptions.isEvaluationMode()) {
      if (training) {
        nameText = nameText + "(S)";
      }
    } else {
      long perpetualValue = (contract.isPerpetual() ? contract.getLifetime() : 0L);
      int min = (int)Math.round(perpetualValue / 60000.0D);
      if (min > 0)
        nameText = nameText + '(' + min + ')'; 
    } 
    // For name ABC with no suffix, box size text 0.5 and reversal 3, the result is ABC ~ [0.5, 3].
    return nameText + " ~ [" + valueText + ", " + this.reversalAmount + ']';
  }
  
  public String getAttributes() {
    return getLabel(true);
  }
  
  public String getLabel(boolean withImage) {
    return getLabel(Boolean.valueOf(withImage), 0, false);
  }
  
  public synchronized String getLabel(Boolean withImage, int numSeconds, boolean showAttributes) {
    // The third argument reaches buildLabel as its training flag and purge is always false here,
    // so this form fills only the label slot.
    if (this.cachedLabel == null || this.cachedDecimals != numSeconds) {
      this.cachedDecimals = numSeconds;
      this.cachedLabel = null;
      this.cachedLabel = buildLabel(withImage.booleanValue(), numSeconds, showAttributes, false);
    } 
    return this.cachedLabel;
  }
  
  public String getLabel(boolean withImage, int numSeconds, boolean showAttributes, boolean purge) {
    // Shares the recorded seconds value with the other form; this form passes purge through and
    // stores into the text slot.
    if (this.cachedText == null || this.cachedDecimals != numSeconds) {
      this.cachedDecimals = numSeconds;
      this.cachedText = null;
      this.cachedText = buildLabel(withImage, numSeconds, showAttributes, purge);
    } 
    return this.cachedText;
  }
  
  public synchronized void setLabel(String label) {
    this.cachedLabel = label;
  }
  
  public synchronized void clearChildren() {
    this.cachedLabel = null;
    this.cachedText = null;
  }
  
  @Override
  public boolean equals(Object obj) {
    try {
      PFChartSpec symbol = (PFChartSpec)obj;
      // Double.compare treats NaN box sizes as equal and tells 0.0 from -0.0; a null or
      // non-PFChartSpec argument fails the cast or dereference and gives false.
      return (symbol.getName().equals(getName()) && Double.compare(symbol.getBoxSize(), getBoxSize()) == 0 && symbol.resolve() == resolve());
    } catch (Throwable x) {
      return false;
    } 
  }
  
  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + Objects.hashCode(getName());
    result = 31 * result + Double.hashCode(this.boxSize);
    return result = 31 * result + Integer.hashCode(this.reversalAmount);
  }
  
  @Override
  public Object clone() {
    // Copies by writing to XML and parsing it back, so the result is null if parsing fails.
    return addChild(toConfig(this));
  }
  
  public PFChartSpec getChild(String newName) {
    PFChartSpec copy = new PFChartSpec(newName, this.boxSize, this.reversalAmount);
    return copy;
  }
  
  public static XmlNode toConfig(PFChartSpec source) {
    XmlNode result = new XmlNode("pfchart");
    result.setAttribute("contract", source.getName());
    result.setAttribute("boxSize", String.valueOf(source.getBoxSize()));
    result.setAttribute("reversalAmount", String.valueOf(source.resolve()));
    return result;
  }
  
  public static PFChartSpec addChild(XmlNode source) {
    try {
      String contract = source.getAttribute("contract");
      double boxSize = Double.parseDouble(source.getAttribute("boxSize"));
      // Any missing or unparseable attribute ends in null rather than an exception.
      int reversalAmount = Integer.parseInt(source.getAttribute("reversalAmount"));
      PFChartSpec result = new PFChartSpec(contract, boxSize, reversalAmount);
      return result;
    } catch (Throwable x) {
      return null;
    } 
  }
}
