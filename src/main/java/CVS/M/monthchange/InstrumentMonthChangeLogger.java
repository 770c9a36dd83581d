/*
 * Writes a console report of a contract month change: a banner header, one line per selected item,
 * and a footer with the number of instruments in the result list. With the everything flag set, a
 * single line covers all instruments. Otherwise it walks the exclusion set's exchanges, then
 * categories, then symbols, skipping entries the set reports as already covered. The order and
 * skip rules are the same ones SymbolSetBuilder uses to build the list. Each section catches and
 * reports its own errors, so a failure in one does not stop the later ones.
 */
package CVS.M.monthchange;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.Exchange;
import CVS.contract.ExchangesData;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;

import java.util.Iterator;

public class InstrumentMonthChangeLogger extends LifecycleObject {
    @Override
    public void release() {
        super.release();
    }

    /**
     * The result list contributes only its size, which is printed in the footer.
     */
    public void logChanges(ContractExclusionSet exclusionSet, String oldMonth, String oldYear, String newMonth, String newYear, ObjectListView result) {
        try {
            logHeader("Change Instrument's Month");
            if (exclusionSet.isExcludeAll()) {
                logChange("all instruments", oldMonth, oldYear, newMonth, newYear);
            } else {
                logExchanges(exclusionSet, oldMonth, oldYear, newMonth, newYear);
                logCategories(exclusionSet, oldMonth, oldYear, newMonth, newYear);
                logSymbols(exclusionSet, oldMonth, oldYear, newMonth, newYear);
            }
            logFooter("Total: " + result.size() + " instruments");
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Change contracts - log the changes");
        }
    }

    private void logExchanges(ContractExclusionSet exclusionSet, String oldMonth, String oldYear, String newMonth, String newYear) {
        try {
            Iterator iterator = exclusionSet.iterateExcludedExchanges();
            while (iterator.hasNext()) {
                String exchange = (String) iterator.next();
                // isExchangeExcluded reflects only the everything flag, which is false on this
                // path, so every listed exchange is logged.
                if (exclusionSet.isExchangeExcluded(exchange)) {
                    continue;
                }
                logChange(exchange, oldMonth, oldYear, newMonth, newYear);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Change contracts - log the exchanges");
        }
    }

    private void logCategories(ContractExclusionSet exclusionSet, String oldMonth, String oldYear, String newMonth, String newYear) {
        try {
            Iterator exchIterator = exclusionSet.iterateExchangesWithCategories();
            while (exchIterator.hasNext()) {
                String exchange = (String) exchIterator.next();
                Iterator catIterator = exclusionSet.iterateCategories(exchange);
                while (catIterator.hasNext()) {
                    String category = (String) catIterator.next();
                    // Categories of an exchange that is itself selected are skipped, because the
                    // exchange line already covers them.
                    if (exclusionSet.isCategoryExcluded(exchange, category)) {
                        continue;
                    }
                    logChange(exchange + " - " + category, oldMonth, oldYear, newMonth, newYear);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Change contracts - log the categories");
        }
    }

    private void logSymbols(ContractExclusionSet exclusionSet, String oldMonth, String oldYear, String newMonth, String newYear) {
        try {
            ExchangesData exchangesData = ExchangesData.getInstance();
            Iterator exchIterator = exclusionSet.iterateExchangesWithSymbols();
            while (exchIterator.hasNext()) {
                String exchange = (String) exchIterator.next();
                Exchange exch = exchangesData.findExchange(exchange);
                // Exchanges that ExchangesData cannot find are skipped entirely, as
                // SymbolSetBuilder.appendSymbols also does.
                if (exch == null) {
                    continue;
                }
                Iterator catIterator = exclusionSet.iterateCategoriesWithSymbols(exchange);
                while (catIterator.hasNext()) {
                    String category = (String) catIterator.next();
                    Iterator symIterator = exclusionSet.iterateSymbols(exchange, category);
                    while (symIterator.hasNext()) {
                        String symbol = (String) symIterator.next();
                        // A symbol whose exchange or category was already logged is skipped, so it
                        // is not listed twice.
                        if (exclusionSet.isSymbolExcluded(exchange, category, symbol)) {
                            continue;
                        }
                        logChange(symbol, oldMonth, oldYear, newMonth, newYear);
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Change contracts - log the symbols");
        }
    }

    private void logHeader(String name) {
        ConsoleLogger.println("======================================");
        ConsoleLogger.println(name);
        ConsoleLogger.println("======================================");
    }

    private void logChange(String symbol, String oldMonth, String oldYear, String newMonth, String newYear) {
        // Month and year are joined with no separator, e.g. symbol X with old month A and year B
        // and new C and D prints "CIM - change X from AB to CD".
        ConsoleLogger.println("CIM - change "+symbol+" from "+oldMonth+oldYear+" to "+newMonth+newYear);
    }

    private void logFooter(String total) {
        ConsoleLogger.println("======================================");
        ConsoleLogger.println(total);
        ConsoleLogger.println("======================================");

    }
}
