/*
 * Orders options within a chain. They are sorted first by their second contract's year, then month
 * number, then name, then by timestamp, with C before other types when everything else ties.
 */
package CVS.contract;

import CVS.util.ObjectComparator;
import java.util.Objects;

class OptionEntryComparator implements ObjectComparator {

  OptionEntryComparator(final OptionChainSplitter parent) {
    Objects.requireNonNull(parent);
  }

  public int compareEntries(final ContractDetails one, final ContractDetails another) {
    if (one == another) return 0;

    Contract contract1 = one.getContract2();
    Contract contract2 = another.getContract2();

    // Options on different second contracts return from this branch and never reach the timestamp
    // check. When year and month are both equal, the contract names decide the order.
    if (!contract1.equals(contract2)) {
      int priority1 = contract1.getSettings().getYear();
      int priority2 = contract2.getSettings().getYear();

      if (priority1 < priority2) return -1;
      if (priority1 > priority2) return 1;

      int order1 = contract1.getPricing().getMonthNumber();
      int order2 = contract2.getPricing().getMonthNumber();

      if (order1 < order2) return -1;
      if (order1 > order2) return 1;

      return contract1.getName().compareTo(contract2.getName());
    }

    // Example: two options on the same second contract with timestamps 100 and 200 put the 100 one
    // first. With equal timestamps, a C option sorts before a P option.
    long timestamp1 = one.getTimestamp();
    long timestamp2 = another.getTimestamp();

    if (timestamp1 < timestamp2) return -1;
    if (timestamp1 > timestamp2) return 1;

    OptionType optionType1 = one.getOptionType();
    if (optionType1 == another.getOptionType()) return 0;

    // Only C is tested here, so when the two types differ the non-C option always ranks after the
    // other.
    return (optionType1 == OptionType.C) ? -1 : 1;
  }
  
  @Override
  public int compare(final Object thisObject, final Object anotherObject) {
    return compareEntries((ContractDetails)thisObject, (ContractDetails)anotherObject);
  }
  
}
