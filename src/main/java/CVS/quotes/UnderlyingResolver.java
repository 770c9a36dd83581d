/*
 * Finds the underlying contract of an option and memoizes it per option contract, null results
 * included. On a miss it runs fetchUnderlying, which validates the option and then asks the server
 * by display name. If that gives nothing, it runs fallbackUnderlying, which takes a quote
 * snapshot. Both steps end by reading the cache again, so a value stored through putUnderlying
 * meanwhile is used. validateOption only acts on options without a timestamp, and it reports its
 * outcome by throwing one of two exceptions.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.FutureMonthCode;
import CVS.contract.YearCode;
import CVS.util.ErrorReporter;
import CVS.util.ConsoleLogger;
import CVS.xml.XmlNode;

import java.util.HashMap;

class UnderlyingResolver extends LifecycleObject {
  private HashMap cache;

  public UnderlyingResolver() {
    cache = new HashMap();
  }

  public void release() {
    if (isReleased2()) return;

    clear();

    super.release();
  }

  public Contract getUnderlying(ContractDetails option) {
    if (option == null) return null;

    Contract options = option.getContract2();
    if (options == null) return null;

    Contract underlying = (Contract)cache.get(options);
    // The containsKey check lets a stored null count as an answer. After one failed lookup, later
    // calls return null without contacting the server until clear() is called.
    if (underlying == null && !cache.containsKey(options)) {
      underlying = fetchUnderlying(option);
      if (underlying == null) underlying = fallbackUnderlying(option);

      cache.put(options, underlying);
    }

    return underlying;
  }

  public void putUnderlying(ContractDetails option, Contract underlying) {
    if (option == null || underlying == null) return;

    Contract options = option.getContract2();
    if (options == null) return;

    cache.put(options, underlying);
  }

  public void clear() {
    cache.clear();
  }

  private Contract fetchUnderlying(ContractDetails option) {
    try {
      validateOption(option);
    } catch (InvalidOptionException ioEx) {
      ConsoleLogger.println("Invalid options: " + option);
      return null;
    } catch (OptionRedirectException orEx) {
      // Later steps use the redirected option, so the server query and the final cache read refer
      // to the replacement.
      option = orEx.getOption();
      Contract underlying = orEx.getUnderlying();
      if (underlying != null) return underlying;
    }

    ServerAPI api = ServerAPI.getInstance();

    XmlNode xml = new XmlNode("underlying");
    xml.setAttribute("option", ((Contract)option).getDisplayName());

    xml = api.sendMessage(api.parseQuote(xml));
    if (api.isQuoteValid(xml)) {
      xml = api.formatQuote(xml);

      String name = xml == null ? null : xml.getAttribute("value");
      if (name != null) {
        return ContractFactory.getInstance().findContractByName(name);
      }
    }

    // Reached when the server gives no valid answer or no name. It returns whatever has been
    // cached for the option meanwhile, or null.
    return (Contract)cache.get(option.getContract2());
  }

  private Contract fallbackUnderlying(ContractDetails option) {
    try {
      validateOption(option);
    } catch (InvalidOptionException ioEx) {
      ConsoleLogger.println("Invalid options: " + option);
      return null;
    } catch (OptionRedirectException orEx) {
      // A redirect is final here, even when its underlying is null.
      return orEx.getUnderlying();
    }

    // The snapshot is released straight away. The call is made only for its side effects, and the
    // answer is then read from the cache.
    QuoteModel quote = ServerAPI.getInstance().getQuoteHandler().snapshotQuote((Contract)option, BidAskMode.NO_BID_ASK);
    if (quote != null) {
      quote.release();
    }

    return (Contract)cache.get(option.getContract2());
  }

  private void validateOption(ContractDetails option) throws InvalidOptionException, OptionRedirectException {
    // An option with a timestamp passes unchanged. Without one, this method always ends by
    // throwing: a redirect when linked contracts exist, otherwise InvalidOptionException.
    if (option.getTimestamp() == 0L) { // no timestamp
      ContractsApi api = ServerAPI.getInstance().getContractsHandler();

      Contract options = option.getContract2();
      try {
        ObjectListView list = api.getTradingMonths(options.getInstrument(), true);
        if (list != null && list.size() > 0 && list.indexOfEqual(options) < 0) {
          // option month is invalid, check for valid months past selection
          FutureMonthCode month = options.getPricing();
          YearCode year = options.getSettings();

          if (month != null && year != null) {
            // Takes the first listed contract in a later year, or in the same year with a month
            // number at least the requested one. For example, with month 6 requested, month 3 of a
            // later year is picked.
            for (int i=0; i < list.size(); i++) {
              Contract alternate = (Contract)list.get(i);

              FutureMonthCode cmpMonth = alternate.getPricing();
              YearCode cmpYear = alternate.getSettings();

              // check for year equal or exceeding desired value
              if (cmpYear.getYear() >= year.getYear()) {
                // check for a later year, or month equal or after desired value
                if (cmpYear.getYear() > year.getYear() || cmpMonth.getMonthNumber() >= month.getMonthNumber()) {
                  options = alternate;
                  break;
                }
              }
            }
          }
        }
      } catch (Throwable ex) {
        // A failed month check is reported, and the search continues with the contract chosen so
        // far.
        ErrorReporter.report(ex, getClass(), "check options " + option);
      }

      ObjectListView list = api.getLinkedContracts(options);
      if (list != null && list.size() > 0) {
        // use predefined algorithm to pick an option
        ContractDetails redirect = (ContractDetails)list.get(list.size() / 4);

        // resolve the underlying as well
        Contract underlying = (Contract)cache.get(redirect.getContract2());

        throw new OptionRedirectException(this, redirect, underlying);
      }

      throw new InvalidOptionException(this, option);
    }
  }
}
