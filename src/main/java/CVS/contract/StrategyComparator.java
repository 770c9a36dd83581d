package CVS.contract;

import CVS.collections.ObjectListView;
import CVS.util.ObjectComparator;

import java.util.Objects;

/**
 * custom comparator for the strategies popup selection. sorts by category,
 * type and legs.
 */
class StrategyComparator implements ObjectComparator {

    StrategyComparator(StrategyPopup popup) {
	// The popup is only checked for null and is not kept.
	Objects.requireNonNull(popup);
    }

    @Override
    public int compare(Object object1, Object object2) {
	return this.compareContracts((PopupItem) object1, (PopupItem) object2);
    }

    public int compareContracts(PopupItem object1, PopupItem object2) {

	try {

	    // check if same object
	    if (object1 == object2) {
		return 0;
	    } // end if
	      // cast as contracts
	    ContractItem contractItem1 = (ContractItem) object1;
	    ContractItem contractItem2 = (ContractItem) object2;

	    // easy
	    Strategy contract1 = (Strategy) contractItem1.getContract();
	    Strategy contract2 = (Strategy) contractItem2.getContract();
	    if (contract1 == contract2) {
		return 0;
	    } else if (contract1.equals(contract2)) {
		return 0;
	    } // end if

	    // at this point we have a true pair comparison. check for category
	    // here we put calendar spreads first and then by type.
	    final StrategyType category1 = contract1.getCategory();
	    final StrategyType category2 = contract2.getCategory();

	    // check for calendar spreads
	    if (category1 != null && category2 != null && category1 != category2) {
		if (category1 == StrategyType.SPREAD_CALENDAR) {
		    return -1;
		}
		if (category2 == StrategyType.SPREAD_CALENDAR) {
		    return 1;
		}
	    }

	    // check for category
	    if (category1 == null && category2 != null) {
		return -1;
	    }
	    if (category2 == null && category1 != null) {
		return 1;
	    }

	    // sort by type.
	    boolean isBundle1 = Strategies.isBundle(contract1);
	    boolean isOption1 = Strategies.isEquityOption(contract1);
	    // Futures means neither bundle nor equity option. The type order is applied only at the
	    // first leg that differs.
	    boolean isFutures1 = !isBundle1 && !isOption1;
	    boolean isBundle2 = Strategies.isBundle(contract2);
	    boolean isOption2 = Strategies.isEquityOption(contract2);
	    boolean isFutures2 = !isBundle2 && !isOption2;

	    // compare the legs
	    ObjectListView structure1 = contract1.getLegs();
	    ObjectListView structure2 = contract2.getLegs();

	    // get factory
	    ContractFactory factory = ContractFactory.getInstance();

	    // loop up to the minimum container size
	    int length = Math.min(structure1.size(), structure2.size());
	    for (int i = 0; i < length; i++) {

		// get contract items
		Contract object1a = (Contract) structure1.get(i);
		Contract object2a = (Contract) structure2.get(i);

		// check for equality
		if (object1a.equals(object2a)) {
		    continue;
		}
		// sort by type. futures first, then bundles
		if (isFutures1 && !isFutures2) {
		    return -1;
		} else if (!isFutures1 && isFutures2) {
		    return 1;
		} else if (isBundle1 && !isBundle2) {
		    return -1;
		} else if (!isBundle1 && isBundle2) {
		    return 1;
		}
		// get instrument
		Security instrument1 = object1a.getInstrument();
		Security instrument2 = object2a.getInstrument();
		// check for match
		if (instrument1 != instrument2) {
		    return instrument1.getName().compareTo(instrument2.getName());
		} // end different instrument
		  // check by year next
		YearCode contractYear1 = object1a.getSettings();
		YearCode contractYear2 = object2a.getSettings();
		if (contractYear1.getYear() < contractYear2.getYear()) {
		    return -1;
		} else if (contractYear1.getYear() > contractYear2.getYear()) {
		    return 1;
		} // end if
		  // get terms
		FutureMonthCode termMonth1 = object1a.getPricing();
		FutureMonthCode termMonth2 = object2a.getPricing();
		// compare term month
		if (termMonth1.getMonthNumber() < termMonth2.getMonthNumber()) {
		    return -1;
		} else if (termMonth1.getMonthNumber() > termMonth2
			.getMonthNumber()) {
		    return 1;
		} // end if
		  // options by type and strike
		ContractDetails option1 = null;
		if (factory.isOption(object1a)) {
		    option1 = factory.asOption(object1a);
		}
		ContractDetails option2 = null;
		if (factory.isOption(object2a)) {
		    option2 = factory.asOption(object2a);
		}
		// check result
		if (option1 != null || option2 != null) {
		    if (option1 == null) {
			return -1;
		    } else if (option2 == null) {
			return 1;
		    }
		    // put before call
		    if (option1.getOptionType() != option2.getOptionType()) {
			// At the first differing option leg, a PUT sorts before a CALL.
			return option1.getOptionType() == OptionType.PUT ? -1
				: 1;
		    }
		    // by strike
		    long strike1 = option1.getTimestamp();
		    long strike2 = option2.getTimestamp();
		    if (strike1 < strike2) {
			return -1;
		    } else if (strike1 > strike2) {
			return 1;
		    }
		    // check for root
		    OptionRoot root1 = option1.getSettlement();
		    OptionRoot root2 = option2.getSettlement();
		    if (root1 != root2) {
			// A missing root sorts before a present one. Otherwise roots are ordered by their
			// string form.
			if (root1 == null) {
			    return -1;
			} else if (root2 == null) {
			    return 1;
			} else {
			    return root1.toString().compareTo(root2.toString());
			}
		    }
		} // end if option is not null
	    } // end for all strategy legs
	     // by leg count.
	    if (structure1.size() < structure2.size()) {
		return -1;
	    } else if (structure1.size() > structure2.size()) {
		return 1;
	    }
	    // by category
	    if (category1 == category2) {
		return 0;
	    }
	    // compare categories
	    if (category1 == null) {
		return -1;
	    } else if (category2 == null) {
		return 1;
	    } else {
		// finally by code
		return category1.getCode().compareTo(category2.getCode());
	    }

	} // end try
	catch (Throwable ex) {
	    // Any failure, such as a failed cast or a null leg, makes the pair compare as equal.
	    return 0;
	} // end catch

    }

}
