/*
 * Loads pricing-model parameters from the "options_greeks_parameters.xml" setting and finds the
 * best match for a security. Each XML row becomes a GreeksParameters entry stored under a
 * four-part key built from its exchange, category, symbol and chainType attributes. findParameters
 * fills the table on first use, then tries seven keys from most to least specific, ending with a
 * default key where all four parts are empty. clear() drops the table, and the next lookup reads
 * the setting again.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.OptionRoot;
import CVS.contract.Security;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.xml.XmlNode;

import java.util.Hashtable;
import java.util.Vector;

class GreeksParameterCache extends LifecycleObject {
  /**
   * Null until the first lookup, and null again after clear(). Keys come from buildKey; values are
   * PricingModelSource objects.
   */
  private Hashtable parameters; /** @link aggregationByValue*/

  public GreeksParameterCache() {
    super();
    parameters = null;
  }

  public void release() {
    if (isReleased2()) return;

    clear();

    super.release();
  }

  /**
   * Looks up parameters by the underlying's instrument, not the option's own. It returns null when
   * the details, or their underlying, are missing.
   */
  public PricingModelSource getParameters(ContractDetails options) {
    PricingModelSource source = null;

    if (options != null) {
      Contract underlying = options.getUnderlying();
      OptionRoot settlement = options.getSettlement();

      if (underlying != null) {
        source = findParameters(underlying.getInstrument(), settlement);
      }
    }

    return source;
  }

  /**
   * Here the given contract's own instrument is used, together with the caller's settlement.
   */
  public PricingModelSource getParameters(Contract options, OptionRoot settlement) {
    PricingModelSource source = null;

    if (options != null) {
      source = findParameters(options.getInstrument(), settlement);
    }

    return source;
  }

  /**
   * The table is copied into a local once, so all seven lookups use one table even if clear() runs
   * meanwhile. The loop retries the load while the field is still null. The instrument must be
   * non-null. A null settlement skips the three settlement tries.
   */
  public PricingModelSource findParameters(Security instrument, OptionRoot settlement) {
    Hashtable parameters;
    while ((parameters = this.parameters) == null) loadParameters();

    // first try: exchange + underlying + settlement
    if (settlement != null) {
      // The instrument's short code fills the exchange slot and its symbol fills the underlying
      // slot, so with settlement S the key is "[short][][symbol][S]".
      String key = buildKey(instrument.getShortCode(), null, instrument.getSymbol(), settlement.toString());
      PricingModelSource parameterSource = (PricingModelSource)parameters.get(key);
      if (parameterSource != null) return parameterSource;
    }

    // second try: exchange + underlying
    {
      String key = buildKey(instrument.getShortCode(), null, instrument.getSymbol(), null);
      PricingModelSource parameterSource = (PricingModelSource)parameters.get(key);
      if (parameterSource != null) return parameterSource;
    }

    // third try: exchange + category + settlement
    if (settlement != null) {
      // The exchange code fills the category slot, so rows keyed by category match here.
      String key = buildKey(instrument.getShortCode(), instrument.getExchangeCode(), null, settlement.toString());
      PricingModelSource parameterSource = (PricingModelSource)parameters.get(key);
      if (parameterSource != null) return parameterSource;
    }

    // fourth try: exchange + category
    {
      String key = buildKey(instrument.getShortCode(), instrument.getExchangeCode(), null, null);
      PricingModelSource parameterSource = (PricingModelSource)parameters.get(key);
      if (parameterSource != null) return parameterSource;
    }

    // fifth try: exchange + settlement
    if (settlement != null) {
      String key = buildKey(instrument.getShortCode(), null, null, settlement.toString());
      PricingModelSource parameterSource = (PricingModelSource)parameters.get(key);
      if (parameterSource != null) return parameterSource;
    }

    // sixth try: exchange
    {
      String key = buildKey(instrument.getShortCode(), null, null, null);
      PricingModelSource parameterSource = (PricingModelSource)parameters.get(key);
      if (parameterSource != null) return parameterSource;
    }

    // seventh try: default
    {
      // This key matches only rows with none of the four attributes set, and it acts as the
      // catch-all.
      String key = buildKey(null, null, null, null);
      PricingModelSource parameterSource = (PricingModelSource)parameters.get(key);
      if (parameterSource != null) return parameterSource;
    }

    return null;
  }

  /**
   * A null part leaves its brackets empty, so ("A", null, "B", null) gives "[A][][B][]". Every key
   * therefore has four bracket pairs, and the parts cannot run together.
   */
  private String buildKey(String exchange, String category, String underlying, String settlement) {
    StringBuilder builder = StringBuilderPool.borrow();

    builder.append('[');
    if (exchange != null) builder.append(exchange);
    builder.append(']');

    builder.append('[');
    if (category != null) builder.append(category);
    builder.append(']');

    builder.append('[');
    if (underlying != null) builder.append(underlying);
    builder.append(']');

    builder.append('[');
    if (settlement != null) builder.append(settlement);
    builder.append(']');

    // The string is taken before the builder goes back to the pool, so later users of that builder
    // do not affect the key.
    String key = builder.toString();
    StringBuilderPool.recycle(builder);

    return key;
  }

  private void loadParameters() {
    // A quick check without the lock; the check repeats inside the lock so that two threads that
    // both saw null load the setting only once.
    if (parameters != null) return;

    synchronized (this) {
      if (parameters != null) return;

      Hashtable table = new Hashtable();

      try {
        XmlNode root = ServerAPI.getInstance().readSetting("options_greeks_parameters.xml", true);
				if (root != null) {
          for (XmlNode child: (Vector<XmlNode>)root.getChildren()) {
            String underlying = child.getAttribute("symbol");
            String exchange = child.getAttribute("exchange");
            String category = child.getAttribute("category");
            String settlement = child.getAttribute("chainType");

            String model = child.getAttribute("model");
            String roi = child.getAttribute("roi");

            // Rows with the same key overwrite one another, so the last such row wins.
            table.put(buildKey(exchange, category, underlying, settlement), new GreeksParameters(this, model, roi));
          }
        }
      } catch (Throwable ex) {
        // An error in any row, such as a non-numeric roi, stops the loop. The rows read so far are
        // still installed below, so lookups do not retry the load.
        ErrorReporter.report(ex, getClass(), "options greeks parameters loader - assure data");
      }

      parameters = table;
    }
  }

  /**
   * The next findParameters call rebuilds the table from the setting.
   */
  public void clear() {
    parameters = null;
  }
}
