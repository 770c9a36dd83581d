/*
 * Static helpers that look up, build and expand contracts for the spread matrix. They resolve
 * names through ContractFactory, fetch trading months or linked contracts from the service
 * locator's contracts handler, swap listed months for OTC counterparts when the reference contract
 * is OTC, and turn a cell value into the contract list for its row or column, binding one formula
 * per combination for formula cells.
 */
package mimevo.loader;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.FormulaInstrument;
import CVS.contract.Maturity;
import CVS.contract.OptionContract;
import CVS.contract.OtcManager;
import CVS.contract.WrappedContract2;
import CVS.contract.Security;
import CVS.contract.Strategies;
import CVS.contract.UnderlyingResolver;
import CVS.contract.VersionBuildMode;
import CVS.quotes.ServiceLocator;
import CVS.order.entry3.ContractUtil;
import app.quote.book.CellValue;
import app.quote.book.CellValueType;
import CVS.util.ErrorReporter;

import java.util.Hashtable;

public class ContractOps {

	/**
	 * Builds a two-leg strategy with contract1 first and contract2 second; either null gives null.
	 */
	public static Contract combineContracts(Contract contract1, Contract contract2) {
		if (contract1 == null || contract2 == null) {
			return null;
		}

		ObjectList legs = new ObjectList();
		legs.add(contract1);
		legs.add(contract2);

		Contract result = Strategies.createFromLegs(legs.getView(), null,
				VersionBuildMode.BUILD_SPECIFIED_VERSION);

		return result;
	}

	/**
	 * Looks up a formula named main minus other, bracketing the second name when it is itself a
	 * formula: "A" and formula "B-C" give "A-(B-C)", while "A" and "B" give "A-B".
	 */
	public static Contract createSpread(Contract main, Contract other) {
		if (main == null || other == null) {
			return null;
		}

		ContractFactory cf = ContractFactory.getInstance();
		if (cf.isFormula(other)) {
			return cf.findFormula(main.getName() + "-(" + other.getName() + ")");
		} else {
			return cf.findFormula(main.getName() + "-" + other.getName());
		}
	}

	/**
	 * Returns null when the name is unknown, otherwise the found contract with factory defaults
	 * applied.
	 */
	public static Contract findContractByName(String name) {
		ContractFactory cf = ContractFactory.getInstance();
		Contract current = cf.findContract(name);
		if (current != null) {
			current = cf.resolveWithDefaults(current);
		}

		return current;
	}

	/**
	 * Returns the trading months of doc's instrument, or for an OTC doc a list where OTC months
	 * are kept and others replaced by OtcManager wrappers, dropping any that cannot be wrapped.
	 */
	public static ObjectListView getContracts(Contract doc) {
		if (doc == null) {
			return null;
		}
		Security s = doc.getInstrument();
		ObjectListView<Contract> options = ServiceLocator.getInstance().getContractsHandler().getTradingMonths(s);

		try {
			ContractFactory factory = ContractFactory.getInstance();
			if (factory != null) {
				if (factory.isOtc(doc) && options != null && options.size() > 0) {
					// keep OTC entries, replace the others by their OTC counterparts
					ObjectList otcOptions = new ObjectList(options.size());
					OtcManager registry = OtcManager.getInstance();
					for (Contract option : options) {
						if (factory.isOtc(option)) {
							otcOptions.add(option);
						} else {
							WrappedContract2 octOption = registry.createContract(option);
							if (octOption != null) {
								otcOptions.add(octOption);
							}
						}
					}

					return otcOptions.getView();
				}
			}
		} catch (Throwable e) {
			// Any failure in the OTC conversion is reported and the unconverted month list is
			// returned instead.
			ErrorReporter.report(e, ContractOps.class,
					"Exception for check OTC in MimeVo-DataLoader.getContracts() for "
							+ doc);
		}

		return options;
	}

	public static ObjectListView getOptions(Contract contract) {
		return ServiceLocator.getInstance().getContractsHandler().getLinkedContracts(contract);
	}

	public static Contract resolveContract(Contract contract) {
		return ContractFactory.getInstance().resolveWithDefaults(contract);
	}

	public static ObjectListView getCellContracts(CellValue value) {
		if (value == null) {
			return null;
		}

		// Each cell type yields its list differently; types other than the four handled return
		// null.
		if (value.getType() == CellValueType.CURSOR) {
			return value.asFeatureList();
		} else if (value.getType() == CellValueType.OPTION) {
			ContractDetails option = (OptionContract) value.getValue();
			Maturity maturity = ContractUtil.getSeries(option);
			// Linked contracts are fetched for a position on the option's underlying, settlement
			// and series, then filtered to the same option type.
			ObjectListView contracts = getOptions((Contract) UnderlyingResolver.createPosition(option.getUnderlying(), option.getSettlement(), maturity, null, 0L));
			if(contracts==null) return null;
			ObjectList allLegs = new ObjectList();
			// only keep the contracts with the same option type (put or call)
			for (int i = 0; i < contracts.size(); i++) {
				ContractDetails contractOrg = (ContractDetails) contracts.get(i);
				if (contractOrg.getOptionType() == option.getOptionType()) {
					allLegs.add(contractOrg);
				}
			}
			return allLegs.getView();
		} else if (value.getType() == CellValueType.FEATURE) {
			return getContracts((Contract) value.getValue());
		} else if (value.getType() == CellValueType.FORMULA) {
			ObjectList allCombo = new ObjectList();
			FormulaInstrument doc = (FormulaInstrument) value.getValue();
			ObjectListView allLegs = doc.getOrderedLegs();
			Hashtable sourceRowsByProperty = new Hashtable();
			// Assumes at least one leg; each leg's month list is cached by leg so it is fetched
			// only once.
			Contract firstLeg = (Contract) allLegs.get(0);
			ObjectListView firstRow = getContracts(firstLeg);
			sourceRowsByProperty.put(firstLeg, firstRow);

			int maxRow = firstRow.size();
			Contract largestLeg = firstLeg;
			ObjectListView largestRow = firstRow;

			// the leg with the fewest contracts limits the number of combinations
			for (int i = 1; i < allLegs.size(); i++) {
				Contract o = (Contract) allLegs.get(i);
				// get all contracts for the leg
				ObjectListView allContracts = getContracts(o);
				sourceRowsByProperty.put(o, allContracts);
				// Strict comparison keeps the earliest leg on ties; legs with 5, 3 and 4 months
				// give maxRow 3 and the second leg drives the loop.
				if (allContracts.size() < maxRow) {
					maxRow = allContracts.size();
					largestLeg = o;
					largestRow = allContracts;
				}
			}
			// get rows
			Hashtable newRow = new Hashtable();
			// Combination i pairs the i-th month of every leg, so with maxRow 3 three formulas are
			// bound from months 0, 1 and 2.
			for (int combo = 0; combo < maxRow; combo++) {
				Contract feature = (Contract) largestRow.get(combo);
				for (int leg = 0; leg < allLegs.size(); leg++) {
					Contract o = (Contract) allLegs.get(leg);
					if (o == largestLeg) {
						newRow.put(largestLeg, feature);
					} else {
						ObjectListView allContracts = (ObjectListView) sourceRowsByProperty.get(o);
						Contract tempProp = null;
						if (allContracts != null) {
							tempProp = (Contract) allContracts.get(combo);
						}
						if (o != null && tempProp != null) {
							newRow.put(o, tempProp);
						}
					}
				}
				// now get a new formula
				Contract formula = ContractFactory.getInstance().bindFormula(doc, newRow);
				allCombo.add(formula);
			}
			return allCombo.getView();
		}
		return null;
	}
}
