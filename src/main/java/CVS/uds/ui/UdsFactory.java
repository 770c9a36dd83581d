/*
 * Converts a UdsTrade built in the leg editor into the other shapes the program uses: an API
 * UdsRequest, a typed Strategy, a named formula spread instrument, and a ResolvedExpression over
 * leg positions. Each conversion checks UdsStateStore's exclusion list, and all but the expression
 * resolve leg contracts through toBaseInstrument. They react differently to an excluded leg: the
 * request and the expression skip it, while the Strategy and the spread give up and return null.
 * Errors are reported and turned into null results rather than thrown, and createStrategy uses
 * toApiStrategy to look up a strategy type.
 */
package CVS.uds.ui;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.ServiceLocator;
import CVS.quotes.ResolvedExpression;
import CVS.quotes.UdsEntry;
import CVS.quotes.UdsRequest;
import CVS.quotes.Side2;
import CVS.quotes.UserDataHandler;
import zennevio.UdsUtils;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.FormulaInstrument;
import CVS.contract.Strategies;
import CVS.contract.StrategyType;
import CVS.contract.Strategy;
import CVS.contract.VersionBuildMode;

public class UdsFactory {
    /**
     * No instances; every member is static.
     */
    private UdsFactory() {}
    
    public static UdsRequest toApiStrategy(UdsTrade strategy) {
        try {
            
            if (strategy == null) return null;

            ObjectListView legs = strategy.getLegs();
            // Fewer than two legs yields null. The count is taken before excluded legs are
            // skipped, so a result can still hold fewer than two entries.
            if (legs.size()<2) return null;
            
            UdsStateStore store = UdsStateStore.getInstance();
            UdsRequest strat = new UdsRequest();
            for (int i=0;i<legs.size();i++) {
                StrategyLeg leg = (StrategyLeg)legs.get(i);
                Contract contract = leg.getContract();
                if (store.isExcluded(contract)) continue;
                
                Contract instr = toBaseInstrument(contract);
                // Any side other than BUY maps to SELL.
                Side2 side = leg.getSide() == LegSide.BUY ? Side2.BUY:Side2.SELL;
                int qty = leg.getQuantity();
                UdsEntry entry = new UdsEntry(instr,side,qty);
                strat.addEntry(entry);
            }
            return strat;
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, UdsFactory.class, "UDS builder: create api uds");
            return null;
        }
    }
    
    public static Strategy createStrategy(UdsTrade strategy) {
        try {

            // Collects the resolved contracts; it is released on the early null returns and after
            // the strategy is built.
            ObjectList list = new ObjectList(2);
            UdsStateStore store = UdsStateStore.getInstance();
            
            ObjectListView legs = strategy.getLegs();
            for (int i=0;i<legs.size();i++) {
                StrategyLeg leg = (StrategyLeg)legs.get(i);
                Contract contract = leg.getContract();
                // Unlike toApiStrategy, a single excluded or unresolvable leg makes the whole
                // strategy null.
                if (store.isExcluded(contract)) {
                    list.release();
                    return null;
                }

                contract = toBaseInstrument(contract);
                if (contract == null) {
                    list.release();
                    return null;
                }
                list.add(contract);
            }

            Strategy legsStrategy = Strategies.createFromLegs(list.getView(),null,VersionBuildMode.BUILD_SPECIFIED_VERSION);
            list.release();

                StrategyType type = null;
                UserDataHandler handler = ServiceLocator.getInstance().getUserDataHandler();
                // The type comes from the API request; when that request is null, for example with
                // one leg, the strategy gets a null type.
                UdsRequest strat = toApiStrategy(strategy);
                if (strat != null)
                    type = handler.getStrategyType(strat);
            
                return Strategies.withType(legsStrategy,type);
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, UdsFactory.class, "UDS builder: create strategy from uds");
            return null;
        }
    }
    
    public static Strategy strategyFromApi(UdsRequest strategy) {
                return UdsUtils.buildStrategy(strategy);
    }
    
    /**
     * Builds a text name from the legs and looks up an existing formula instrument by it. BUY legs
     * after the first get ' + ', SELL legs always get ' - ', even the first, and a quantity above
     * 1 is written before the name: BUY 1 of X then SELL 2 of Y gives 'X - 2 * Y'. An excluded or
     * unresolvable leg, no legs, or an error gives null.
     */
    public static FormulaInstrument createSpread(UdsTrade strategy) {
        FormulaInstrument result = null;

        StringBuilder sb = StringBuilderPool.borrow();
        
        try {
            
            UdsStateStore store = UdsStateStore.getInstance();
        
            ObjectListView legs = strategy.getLegs();
            for (int i=0;i<legs.size();i++) {
                StrategyLeg leg = (StrategyLeg)legs.get(i);
                Contract contract = leg.getContract();
                if (store.isExcluded(contract)) {
                    // Early returns recycle the builder here because they skip the recycle at the
                    // end.
                    StringBuilderPool.recycle(sb);
                    return null;
                }

                if (leg.getSide() == LegSide.BUY) {
                    if (i>0) sb.append(" + ");
                }
                else {
                    sb.append(" - ");
                }

                if (leg.getQuantity() > 1) {
                    sb.append(leg.getQuantity());
                    sb.append(" * ");
                }

                contract = toBaseInstrument(contract);
                if (contract == null) {
                    StringBuilderPool.recycle(sb);
                    return null;
                }
                sb.append(contract.getName());
            }
            if (sb.length()>0) {
                String name = sb.toString();
                result = ContractFactory.getInstance().findFormula(name);
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, UdsFactory.class, "UDS builder: create matgh spread from uds");
        }
        
        StringBuilderPool.recycle(sb);
        
        return result;
    }
    
    public static Contract toBaseInstrument(Contract instr) {
        return UdsUtils.resolveStrategy(instr);
    }
    
    /**
     * Writes an expression over leg slots, such as 'L[0]-3*L[1]+2*L[2]' for BUY 1, SELL 3, BUY 2,
     * and parses it with the options cache. Excluded legs are skipped, but i still counts them, so
     * each L index stays the leg's position in the trade: with leg 1 excluded, the example becomes
     * 'L[0]+2*L[2]'.
     */
    public static ResolvedExpression createFormula(UdsTrade strategy) {
        
        ResolvedExpression formula = null;        
        StringBuilder sb = StringBuilderPool.borrow();
        
        try {
            
            UdsStateStore store = UdsStateStore.getInstance();
            ObjectListView legs = strategy.getLegs();
            
            for (int i=0;i<legs.size();i++) {
                    StrategyLeg cvsLeg = (StrategyLeg)legs.get(i);
                    if (store.isExcluded(cvsLeg.getContract())) continue;
                    
                    if (cvsLeg.getSide() == LegSide.BUY) {
                        if (i>0) sb.append('+');
                    }
                    else 
                        sb.append('-');
                    int qty = cvsLeg.getQuantity();
                    if (qty > 1) {
                      sb.append(qty);
                      sb.append('*');
                    }

                    sb.append("L[");
                    sb.append(i);
                    sb.append(']');
            }
            
            String expression = sb.toString();
            formula = ServiceLocator.getInstance().getQuoteHandler().getOptions().getCache().parseFormula(expression);
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, UdsFactory.class, "UDS builder: create fromula from uds");
        }
        
        StringBuilderPool.recycle(sb);
        
        return formula;
    }
    
    /**
     * Wraps the cache's default formula for the type; the result is null when there is no such
     * formula or the lookup fails.
     */
    public static UdsFormula formulaFor(StrategyType strategyType) {
        
        UdsFormula udsFormula = null;
        try {
            
            ResolvedExpression formula = ServiceLocator.getInstance().getQuoteHandler().getOptions().getCache().getDefaultFormula(strategyType);
            if (formula != null)
                udsFormula = new UdsFormula(formula);
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, UdsFactory.class, "UDS - determine formula for [" + strategyType + "]");
        }
        
        return udsFormula;
    }
    public static boolean isApiStrategy(UdsRequest strategy) {
        return UdsUtils.isAlreadyDefined(strategy);
    }
    
    /**
     * The same call createStrategy uses to attach a type, here with a type chosen by the caller.
     */
    public static Strategy combine(Strategy base, StrategyType strategyType) {
        return Strategies.withType(base,strategyType);
    }
}
