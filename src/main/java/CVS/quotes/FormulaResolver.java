/*
 * Turns a strategy type into formula text, then has it parsed into a ResolvedExpression by the
 * cache reached through ServerAPI. formulaPattern checks a fixed table of types first. Other
 * multi-leg types get a pattern built from their type code by generatePattern. In every pattern
 * L[n] is the n-th leg, counting from 1. A null result means there is no formula: a null or
 * GENERIC type, a type that matches nothing, or a code the builder rejects.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.StrategyType;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

/**
 * Resolves formula expressions from strategy types.
 * Returns null if formula could not be found
 */
class FormulaResolver extends LifecycleObject
{

    /**
     * Create a new instance of formula resolver
     */
    public FormulaResolver()
    {
    }

    /**
     * Returns early when isReleased2() already reports true, so a repeated release does not call
     * super.release() again.
     */
    @Override
    public void release()
    {
        if(isReleased2())
        {
            return;
        }

        super.release();
    }

    /**
     * A null pattern returns here without touching ServerAPI; otherwise parsing is left to the
     * cache reached through the quote handler's options.
     */
    public ResolvedExpression resolveFormula(StrategyType type)
    {
        String ptrn = formulaPattern(type);
        if(ptrn == null)
        {
            return null;
        }

        return ServerAPI.getInstance().getQuoteHandler().getOptions().getCache().parseFormula(ptrn);
    }

    /**
     * Get formula pattern
     */
    private String formulaPattern(StrategyType type)
    {
        // Null and GENERIC types have no formula, so resolveFormula returns null for them.
        if(type == null || type == StrategyType.GENERIC)
        {
            return null;
        }
        //standard strategies
        if(type == StrategyType.HORIZONTAL_HO || type == StrategyType.VERTICAL || type == StrategyType.EQUITY_CALL || type == StrategyType.EQUITY_PUT || type == StrategyType.DIAGONAL || type == StrategyType.RISK_REVERSAL || type == StrategyType.INTER_COMMODITY_SPREAD || type == StrategyType.FUTURE_CALENDAR_SPREAD || type == StrategyType.REDUCED_TICK_INTER_COMMODITY_SPREAD || type == StrategyType.REDUCED_TICK || type == StrategyType.SPREAD_CALENDAR)
        {
            // First leg minus second, shared by every type listed in the condition above.
            return "L[1] - L[2]";
        }
        else if(type == StrategyType.STRADDLE || type == StrategyType.STRANGLE || type == StrategyType.GUT || type == StrategyType.DOUBLE)
        {
            return "L[1] + L[2]";
        }
        else if(type == StrategyType.RATIO_1X2)
        {
            return "L[1] - 2*L[2]";
        }
        else if(type == StrategyType.RATIO_1X3)
        {
            return "L[1] - 3*L[2]";
        }
        else if(type == StrategyType.RATIO_2X3)
        {
            return "2*L[1] - 3*L[2]";
        }
        else if(type == StrategyType.EQUITY_CALENDAR)
        {
            return "-L[1] + L[2]";
        }
        else if(type == StrategyType.BUTTERFLY_BF || type == StrategyType.BUTTERFLY_BO)
        {
            return "L[1] - 2*L[2] + L[3]";
        }
        else if(type == StrategyType.XMAS_TREE || type == StrategyType.THREE_WAY)
        {
            return "L[1] - L[2] - L[3]";
        }
        else if(type == StrategyType.THREE_WAY_STRADDLE_VS_CALL || type == StrategyType.THREE_WAY_STRADDLE_VS_PUT)
        {
            return "L[1] + L[2] - L[3]";
        }
        else if(type == StrategyType.CONDOR_CF || type == StrategyType.CONDOR_CO)
        {
            return "L[1] - L[2] - L[3] + L[4]";
        }
        else if(type == StrategyType.BOX)
        {
            return "L[1] - L[2] + L[3] - L[4]";
        }
        else if(type == StrategyType.HORIZONTAL_STRADDLE)
        {
            return "L[1] + L[2] - L[3] - L[4]";
        }
        else if(type == StrategyType.IRON_BUTTERFLY || type == StrategyType.IRON_CONDOR || type == StrategyType.JELLY_ROLL)
        {
            return "-L[1] + L[2] + L[3] - L[4]";
        }
        else if(type == StrategyType.STRIP)
        {
            return "L[1] + L[2] + L[3] + L[4]";
        }
        else if(type == StrategyType.STRADDLE_STRIPS)
        {
            return "L[1] + L[2] + L[3] + L[4] + L[5] + L[6] + L[7] + L[8]";
        }
        //inter-commodity strategies on quantity 
        else if(type == StrategyType.SOYBEAN_INTER_COMMODITY)
        {
            // Fixed per-leg multipliers written into the text itself rather than taken from the
            // type code.
            return "11 * L[1] + 9 * L[2] - 10 * L[3]";
        }
        //generate formula pattern for strategy type
        if(StrategyType.hasMultipleLegs(type))
        {
            // Reached only by types absent from the table; a type without multiple legs falls
            // through to null.
            return generatePattern(type);
        }


        return null;
    }

    /**
     * Generate formula pattern for type
     * 
     * @param type    the type
     * 
     * @return null if pattern cannot be found
     */
    private String generatePattern(StrategyType type)
    {
        // Stays null unless parsing ends with valid still set, so a rejected or failing code
        // yields null.
        String ret = null;
        StringBuilder b = StringBuilderPool.borrow();
        try
        {
            boolean valid = true;
            String patternCode = type.getCode();
            // Only codes containing a '+' or '-' are split into terms.
            boolean ratios = patternCode.indexOf('+') >= 0, negative = patternCode.indexOf('-') >= 0;
            if(ratios || negative)
            {
                patternCode = patternCode.trim();
                if(patternCode.charAt(0) != '-')
                {
                    // A code not starting with '-' gets an implicit '+', so every term begins with
                    // a sign; for example "1-2+1" becomes "+1-2+1".
                    patternCode = '+' + patternCode;
                }

                int leg = 1, ptrnPtr = 0;
                for(; ptrnPtr < patternCode.length();)
                {
                    if(ptrnPtr > 0)
                        b.append(' ');

                    char prev = patternCode.charAt(ptrnPtr);
                    if(prev == '-')
                        b.append("-");
                    else if(prev == '+')
                    {
                        // The first term's '+' is not written, so a positive first leg appears
                        // without a sign.
                        if(ptrnPtr > 0)
                        {
                            b.append("+");
                        }
                    }
                    else
                    {
                        //invalid code
                        valid = false;
                        // Any other character where a term should begin rejects the whole code, as
                        // the 'x' does in "1-2x3".
                        break;
                    }
                    ptrnPtr++;

                    for(; ptrnPtr < patternCode.length() && Character.isWhitespace(patternCode.charAt(ptrnPtr)); ptrnPtr++)
                        ;
                    b.append(' ');

                    int posBegin = ptrnPtr;
                    for(; ptrnPtr < patternCode.length() && Character.isDigit(patternCode.charAt(ptrnPtr)); ptrnPtr++)
                        ;
                    // A sign with no digits after it gives an empty substring, so Integer.parseInt
                    // throws; the catch below reports it and null is returned.
                    int qty = Integer.parseInt(patternCode.substring(posBegin, ptrnPtr));
                    // Quantities up to 1 get no multiplier, so "+1" writes just "L[n]".
                    if(qty > 1)
                    {
                        b.append(qty);
                        b.append(" * ");
                    }
                    b.append("L[");
                    b.append(leg);
                    b.append(']');
                    leg++;

                    for(; ptrnPtr < patternCode.length() && Character.isWhitespace(patternCode.charAt(ptrnPtr)); ptrnPtr++)
                        ;
                }
            }
            // Tracing "1-2+1" gives " L[1]", then " - 2 * L[2]", then " + L[3]", for " L[1] - 2 *
            // L[2] + L[3]" with a leading space.
            if(valid)
                ret = b.toString();
        }
        catch(Throwable ex)
        {
            ErrorReporter.report(ex, StrategyType.class, "generate formula pattern for type");
        }
        // Runs after the catch, so the borrowed builder returns to the pool whether parsing
        // succeeded or failed.
        StringBuilderPool.recycle(b);
        return ret;
    }
}
