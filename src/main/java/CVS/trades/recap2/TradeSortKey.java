/*
 * Orders recap rows by the contract they trade, falling back to a name when no contract is set.
 * Keys with a contract sort before keys without one. Contracts are compared leg by leg for
 * strategies, and by instrument, year and month for single contracts, then futures before options,
 * options by timestamp, and finally by name. equals and hashCode use the contract and the name,
 * and compareTo returns 0 for equal keys. Any exception while comparing is reported, not thrown.
 */
package CVS.trades.recap2;

import CVS.util.ErrorReporter;
import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.FutureMonthCode;
import CVS.contract.Security;
import CVS.contract.Strategy;
import CVS.contract.YearCode;

class TradeSortKey
        extends LifecycleObject
        implements Comparable {

  /**
   * Any of the three fields may be null. instrumentType selects how compareContracts compares the
   * underlying instruments, and only the receiver's value is used.
   */
  private Contract   instrument     = null;
  private String     name           = null;
  private String    instrumentType = null;


  protected TradeSortKey(Contract instrument, String name, String instrumentType) {
    this.instrument     = instrument;
    this.name           = name;
    this.instrumentType = instrumentType;
  }

  String getName() {
    return name;
  }

  @Override
  protected void release() {
    if (!isReleased2()) {
      // clear references ...
      this.instrumentType = null;
      this.instrument = null;
      this.name       = null;
      super.release();
    }
  }


  /**
   * Equal keys return 0 straight away. Otherwise keys with a contract come first and are ordered
   * by compareInstruments. Keys without one are ordered by name, and a null name sorts after a
   * present one.
   */
  public int compareKeys(TradeSortKey key) {
    if (equals(key))
      return 0;
    Contract  contractA = this.instrument;
    Contract  contractB = key.instrument;
    String nameA = this.name;
    String nameB = key.name;

    if ((contractA != null) && (contractB != null))
      return compareInstruments(contractA, contractB);
    else
    if ((contractA == null) && (contractB != null))
      return 1;
    else
    if ((contractA != null) && (contractB == null))
      return -1;
    else
    if ((nameA != null) && (nameB != null))
      return nameA.compareTo(nameB);
    else
    if ((nameA == null) && (nameB != null))
      return 1;
    else
    if ((nameA != null) && (nameB == null))
      return -1;
    else
      return 0;
  }



  private int compareInstruments(Contract seqA, Contract seqB) {
    int result = 0;
    try {
      ContractFactory fac = ContractFactory.getInstance();
      boolean isAlist = fac.isStrategy(seqA);
      boolean isBlist = fac.isStrategy(seqB);

      // Two strategies are compared leg by leg, and the first leg that differs decides. If one
      // strategy's legs are a prefix of the other's, e.g. legs X,Y against X,Y,Z, the result is
      // 2-3 = -1, so the shorter strategy sorts first.
      if (isAlist && isBlist) {
        Strategy strategyA = fac.asStrategy(seqA);
        Strategy strategyB = fac.asStrategy(seqB);
        ObjectListView<Contract> listA = strategyA.getLegs();
        ObjectListView<Contract> listB = strategyB.getLegs();
        int count = 0;
        while ((count < listA.size()) && (count < listB.size())) {
          Contract a = listA.get(count);
          Contract b = listB.get(count);
          result = compareInstruments(a, b);
          if (result != 0)
            break;
          count++;
        }
        if (result == 0)
          result = listA.size() - listB.size();
      }
      else
      if (isAlist) {
        Strategy   aStrategy = fac.asStrategy(seqA);
        Contract a = (Contract)aStrategy.getLegs().first();
        result = compareInstruments(a, seqB);
        if (result == 0)
          result = 1;
      }
      else
      if (isBlist) {
        Strategy   bStrategy = fac.asStrategy(seqB);
        Contract b = (Contract)bStrategy.getLegs().first();
        result = compareInstruments(seqA, b);
        if (result == 0)
          result = -1;
      }
      else {
        // Single contracts are compared by underlying instrument, then year, then month number,
        // and each step runs only if the previous one tied.
        int cmp = compareContracts(seqA.getInstrument(), seqB.getInstrument());
        if (cmp != 0)
          result = cmp;
        else {
          cmp = compareSequences(seqA.getSettings(), seqB.getSettings());
          if (cmp != 0)
            result = cmp;
          else {
            cmp = compareIndexes(seqA.getPricing(), seqB.getPricing());
            if (cmp != 0)
              result = cmp;
            else {
              boolean isAfut = fac.isFuture(seqA);
              boolean isBfut = fac.isFuture(seqB);
              // Futures sort before any non-future. Two futures are ordered by their toString
              // text.
              if (isAfut && isBfut) {
                // string comparison of codes ...
                result = seqA.toString().compareTo(seqB.toString());
              }
              else
              if (isAfut)
                result = -1;
              else
              if (isBfut)
                result = 1;
              else {
                boolean isAopt = fac.isOption(seqA);
                boolean isBopt = fac.isOption(seqB);
                // Options sort before other non-futures and are ordered by their timestamp, with
                // the toString text breaking ties.
                if (isAopt && isBopt) {
                  ContractDetails aOpt = fac.asOption(seqA);
                  ContractDetails bOpt = fac.asOption(seqB);
                  long fa = aOpt.getTimestamp();
                  long fb = bOpt.getTimestamp();
                  if (fa == fb) {
                    result = seqA.toString().compareTo(seqB.toString());
                  }
                  else
                  if (fa < fb)
                    result = -1;
                  else
                    result = 1;
                }
                else
                if (isAopt)
                  result = -1;
                else
                if (isBopt)
                  result = 1;
                else {
                  result = seqA.getName().compareTo(seqB.getName());
                }
              }
            }
          }
        }
      }
    }
    catch (Throwable t) {
      // On an exception the result keeps whatever value it had reached, which is 0 if the failure
      // came before any result was assigned.
      ErrorReporter.report(t, getClass(), "OPM - " + "trades recap" + " - sort");
    }
    return result;
  }


  private int compareContracts(Security a, Security b) {
    // The same object compares equal at once. For the 'Quoted Instrument' type the short code
    // decides, with the default name as a tie-break; any other type compares short names.
    if (a==b)
      return 0;
    if (this.instrumentType != null && this.instrumentType.equals("Quoted Instrument")) {
      int ret = a.getShortCode().compareTo(b.getShortCode());
      if (ret==0) {
        ret = a.getNameDefault().compareTo(b.getNameDefault());
      }
      return ret;
    } else {
      return a.getShortName().compareTo(b.getShortName());
    }
  }


  private int compareSequences(YearCode dateA, YearCode dateB) {
    // A missing year sorts before any present year; compareIndexes treats a missing month the same
    // way.
    if ( (dateA == null) && (dateB == null) )
      return 0;
    if (dateA == null)
      return -1;
    if (dateB == null)
      return 1;
    int da = dateA.getYear();
    int db = dateB.getYear();
    if (da==db)
      return 0;
    if (da < db)
      return -1;
    return 1;
  }

  private int compareIndexes(FutureMonthCode indexA, FutureMonthCode indexB) {
    if ( (indexA == null) && (indexB == null) )
      return 0;
    if (indexA == null)
      return -1;
    if (indexB == null)
      return 1;
    int ia = indexA.getMonthNumber();
    int ib = indexB.getMonthNumber();
    if (ia==ib)
      return 0;
    if (ia < ib)
      return -1;
    return 1;
  }

  @Override
  public int hashCode() {
    // This uses the instrument when present, otherwise the name, otherwise identity. Keys that are
    // equal under equals have the same instrument and name, so they get the same hash.
    if (instrument != null)
      return instrument.hashCode();
    else
    if (name != null)
      return name.hashCode();
    else
      return super.hashCode();
  }


  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    TradeSortKey other = (TradeSortKey) obj;
    if (instrument == null) {
      if (other.instrument != null)
        return false;
    } else if (!instrument.equals(other.instrument))
      return false;
    if (name == null) {
      if (other.name != null)
        return false;
    } else if (!name.equals(other.name))
      return false;

    return true;
  }


  @Override
  public int compareTo(Object o) {
    return compareKeys((TradeSortKey) o);
  }

}
