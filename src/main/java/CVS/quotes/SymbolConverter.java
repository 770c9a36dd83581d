/*
 * Converts between this program's contracts and DDF symbol strings in both directions, and
 * supplies a per-contract time shift. Index names go through DdfSymbolTable, futures are built
 * from the instrument symbol, pricing code and a year digit, and equities have the "S." prefix
 * stripped or added. Errors are reported and give an empty symbol, a null contract or a zero
 * shift, except a failed future symbol, which comes back null.
 */
package CVS.quotes;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.AssetClass;
import CVS.contract.ExchangesData;
import CVS.contract.IndexContract;
import CVS.util.ErrorReporter;

public class SymbolConverter {
	public static String toSymbol(Contract contract) {
		String symbol;
		try {
			if (contract instanceof IndexContract) {
				symbol = DdfSymbolTable.cvsToDdfSymbol(contract.getName());
			} else if (ContractFactory.getInstance().isFuture(contract)) {
				symbol = null;
				try {
					// Only the last digit of the year is kept, e.g. instrument "ABC" with code "H"
					// in year 2024 gives "ABCH4".
					symbol = ((contract.getInstrument().getSymbol() + contract.getPricing().getCode()) + (contract.getSettings().getYear() % 10));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (!ContractFactory.getInstance().isEquity(contract)) {
				// Contracts that are neither index, future nor equity map to an empty string.
				symbol = "";
			} else {
				symbol = contract.getInstrument().getSymbol();
				if (symbol.startsWith("S.")) {
					symbol = symbol.substring(2);
				}
			}
		} catch (Exception e) {
			ErrorReporter.report(e, SymbolConverter.class, "Exception when converting CVS contract to DDF symbol");
			symbol = "";
		}
		return symbol;
	}

	/**
	 * Only the symbol's shape picks the lookup: a "$" prefix goes through the table, a trailing
	 * digit gets a "1" inserted, anything else gets "S." prepended. An empty string fails in
	 * charAt, is reported, and returns null.
	 */
	public static Contract toContract(String symbol) {
		Contract contract = null;
		if (symbol == null) {
			return contract;
		}

		try {
			String cvsSymbol;
			if (symbol.startsWith("$")) {
				cvsSymbol = DdfSymbolTable.ddfToCvsSymbol(symbol);
				contract = ContractFactory.getInstance().findContract(cvsSymbol);
			} else if (Character.isDigit(symbol.charAt(symbol.length() - 1))) {
				// insert a '1' in front of the trailing digit
				cvsSymbol = (symbol.substring(0, symbol.length() - 1) + "1") + symbol.substring(symbol.length() - 1);
				contract = ContractFactory.getInstance().findContract(cvsSymbol);
			} else {
				cvsSymbol = "S." + symbol;
				contract = ContractFactory.getInstance().findContract(cvsSymbol);
			}
		} catch (Exception e) {
			ErrorReporter.report(e, SymbolConverter.class, "Exception when converting DDF symbol ( " + symbol + " ) to CVS symbol");
		}
		return contract;
	}

	/**
	 * Returns zero for null, for contracts that are not indexes, for other time zones and for any
	 * lookup failure.
	 */
	public static long getTimeAdjustment(Contract contract) {
		long adjustment = 0;
		if (contract == null) {
			return adjustment;
		}

		try {
			if (contract instanceof IndexContract) {
				String exchangeCode = contract.getInstrument().getExchangeCode();
				AssetClass exchange = contract.getExchange();
				// index contracts of exchanges in the Chicago time zone are shifted back by one hour
				if (ExchangesData.getInstance().findExchangeByType(exchangeCode, exchange).getTimeZone().getID().equals("America/Chicago")) {
					adjustment = -3600000;
				}
			}
		} catch (Exception e) {
			ErrorReporter.report(e, SymbolConverter.class, "Exception when computing timestamp adjustemnt for contract: " + contract);
			adjustment = 0;
		}
		return adjustment;
	}

	/**
	 * Null is never valid; otherwise the index name must be listed in DdfSymbolTable.
	 */
	public static boolean isValidContract(IndexContract contract) {
		boolean valid;
		if (contract == null) {
			valid = false;
		} else {
			valid = DdfSymbolTable.isListed(contract.getName());
		}
		return valid;
	}
}
