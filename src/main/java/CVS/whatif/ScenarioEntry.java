/*
 * Per-option entry of WhatIfModel2 whose fields store the values its OptionPricer getters return,
 * keyed by a ScenarioKey built from the option's code and timestamp.
 */
package CVS.whatif;

import CVS.contract.ContractDetails;
import CVS.G.greeks.PricingModel;

class ScenarioEntry extends ModelEntry
{
  private ScenarioKey key;
  public double price = Double.NaN;
  public double delta = Double.NaN;
  public double gamma = 0;
  public double theta = 0;
  public PricingModel model = null;
  public double vega = Double.NaN;

  public ScenarioEntry(final WhatIfModel2 owner, ContractDetails c)
  {
    super(owner);
    key = new ScenarioKey(c.getCode(), c.getTimestamp());
  }

  public ScenarioKey getKey()
  {
    return key;
  }
}
