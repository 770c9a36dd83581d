/*
 * Static helpers that turn a strategy contract into a list of description strings and then join
 * them for display. buildRepresentation picks one of three shapes: a single pack line for a
 * cadenced series; the first leg's lines followed by one covered-by line for a resolved contract;
 * or one line per leg for other strategies, where each plain leg is prefixed with a Buy or Sell
 * quantity taken from the strategy's formula coefficients. joinWithCommas recognizes the
 * covered-by shape by its literal text and joins it differently. The helpers wrap their work in
 * try blocks that report failures through ErrorReporter and fall back to partial text, an empty
 * value or the contract's toString.
 */
package order.description;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Cadence;
import CVS.contract.CadencedSeries;
import CVS.contract.Contract;
import CVS.contract.FutureMonthCode;
import CVS.contract.OptionRoot;
import CVS.contract.ContractDetails;
import CVS.contract.OptionType;
import CVS.contract.Period;
import CVS.contract.ResolvedContract;
import CVS.contract.Security;
import CVS.contract.Strategies;
import CVS.contract.Strategy;
import CVS.contract.YearCode;
import CVS.contracts.LegUtil;
import CVS.contracts.SpreadLeg;
import CVS.i18n.Messages;
import CVS.order.Side;
import CVS.quotes.ContractConverter;
import CVS.quotes.OrderCodeEntry;
import CVS.quotes.ResolvedExpression;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.Iterator;

class DescriptionFormatter
{
    /**
     * Private constructor, so only the static methods are used.
     */
    private DescriptionFormatter()
    {
    }

    /**
     * Returns an empty list for anything that is not a Strategy, including null, and for a failure
     * before the first entry is added. Entries added before a later failure are kept.
     */
    public static ObjectList buildRepresentation(Contract contract, Side side, int ratio, ContractNameMode contractNameMode)
    {
        final ObjectList result = new ObjectList(1);
        try
        {
            if (contract instanceof Strategy)
            {
                // CadencedSeries is tested before ResolvedContract, so a contract that is both
                // gets the pack line.
                if (contract instanceof CadencedSeries)
                {
                    CadencedSeries series = (CadencedSeries)contract;
                    result.add(packRepresentation(series, contractNameMode));
                }
                else if (contract instanceof ResolvedContract)
                {
                    // coveredLegs describes the first leg and then appends one covered-by line for
                    // the remaining legs.
                    ResolvedContract quoted = (ResolvedContract)contract;

                    ObjectList coveredStrategyDescription = coveredLegs(quoted, side, ratio, contractNameMode);

                    result.addAll(coveredStrategyDescription.getView());
                }
                else
                {
                    // Plain strategies are converted with ContractConverter.toGui before their
                    // legs are read.
                    Strategy strategy = (Strategy)ContractConverter.toGui(contract);
                    ObjectListView legs = strategy.getLegs();

                    // pos advances only on non-cadenced legs, so with legs [series, A, B], leg A
                    // uses coefficient 0 and leg B uses coefficient 1.
                    int pos = 0;
                    for (Iterator i = legs.iterator(); i.hasNext();)
                    {
                        Contract gl = (Contract)i.next();
                        if (gl instanceof CadencedSeries)
                        {
                            CadencedSeries series = (CadencedSeries)gl;
                            String packDesc = packRepresentation(series, contractNameMode);
                            result.add(packDesc);
                        }
                        else
                        {
                            String formula = formula(strategy, side, ratio, pos++);
                            String fullDesc = fullRepresentation(gl, formula, contractNameMode);
                            result.add(fullDesc);
                        }
                    }
                }
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(
                t,
                DescriptionFormatter.class,
                "Get strategy representation for contract:"+ contract + " side:" + side
            );
        }
        return result;
    }

    /**
     * With a covered-by entry, every entry before the last two ends in a comma and space and the
     * second-to-last ends in a single space, so A, B and C give "A, B C" and the cover line reads
     * as a continuation. Otherwise entries are comma-joined.
     */
    public static String joinWithCommas(ObjectList list)
    {
        String result = "";
        try
        {
            final StringBuilder sb = StringBuilderPool.borrow();

            if (isCoverStrategy(list))
            {
                for (int i = 0; i < list.size(); i++)
                {
                    if (i == list.size() - 1)
                    {
                        sb.append((String)list.get(i));
                    }
                    else if (i == list.size() - 2)
                    {
                        sb.append((String)list.get(i));
                        sb.append(" ");
                    }
                    else
                    {
                        sb.append((String)list.get(i));
                        sb.append(", ");
                    }
                }

                result = sb.toString();
            }
            else
            {
                for (Iterator iterator = list.iterator(); iterator.hasNext(); )
                {
                    String element = (String)iterator.next();
                    sb.append(element);
                    sb.append(", ");
                }

                // A and B build "A, B, ", and cutting two characters leaves "A, B". An empty list
                // makes the index negative; the exception is reported and the result stays empty.
                int index = sb.length() - 2; // remove the last ", "
                result = sb.substring(0, index);
            }

            StringBuilderPool.recycle(sb);
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, DescriptionFormatter.class, "Get representation with commas");
        }
        return result;
    }

    /**
     * Detects coveredLegs output by its literal "covered by" text. Any entry containing it,
     * scanning from the end, gives true; a null list or a failure gives false.
     */
    private static boolean isCoverStrategy(ObjectList list)
    {
        if (list == null)
        {
            return false;
        }

        try
        {
            for (int i = list.size() - 1; i >= 0; i--)
            {
                String item = (String)list.get(i);
                if (item.contains("covered by"))
                {
                    return true;
                }
            }
            return  false;
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, DescriptionFormatter.class, "Is cover strategy");
        }
        return false;
    }

    /**
     * Returns the first leg's description lines followed by one covered-by line. The cover line is
     * appended after both try blocks, so it is present even when either block fails, though then
     * it may be the empty string.
     */
    private static ObjectList coveredLegs(Strategy strategy, Side side, int ratio, ContractNameMode contractNameMode)
    {
        ObjectList description = new ObjectList(2);
        ObjectListView legs = strategy.getLegs();
        try
        {
            // Only the first leg is described in detail; the remaining legs feed the covered-by
            // line below.
            Contract legContract = (Contract)legs.first();
            int pos = 0;

            final StringBuilder sb = StringBuilderPool.borrow();

            if (legContract instanceof Strategy)
            {
                Strategy substrategy = (Strategy) legContract;

                // A non-bundle substrategy gets one formula line per leg, each using that leg's
                // position within the substrategy as its coefficient index; the outer loop stops
                // after its first pass.
                if (!Strategies.isBundle(substrategy))
                {
                    for (Iterator iterator = substrategy.getLegs().iterator(); iterator.hasNext();)
                    {
                        Contract gl = (Contract)iterator.next();

                        if (substrategy instanceof Strategy)
                        {
                            Strategy gs = substrategy;

                            int pos2 = 0;
                            for (Iterator i = gs.getLegs().iterator(); i.hasNext();)
                            {
                                Contract gl2 = (Contract)i.next();

                                String formula = formula(gs, side, ratio, pos2);
                                String fullDesc = fullRepresentation(gl2, formula, contractNameMode);
                                description.add(fullDesc);
                                pos++;
                                pos2++;
                            }
                        }
                        else
                        {
                            description.addAll(contractRepresentation(gl, contractNameMode).getView());
                            pos++;
                        }
                        break;
                    }
                }
                else
                {
                    // A bundle is cast to CadencedSeries and described as a pack.
                    CadencedSeries series = (CadencedSeries)substrategy;
                    String packDesc = packRepresentation(series, contractNameMode);
                    description.add(packDesc);
                    pos++;
                }
            }
            else
            {
                // A plain first leg goes through contractRepresentation, which may add a
                // data-delayed line.
                description.addAll(contractRepresentation(legContract, contractNameMode).getView());
                pos++;
            }

            StringBuilderPool.recycle(sb);
        }
        catch (Throwable t)
        {
            ErrorReporter.report(
                t,
                DescriptionFormatter.class,
                "Covered strategy first leg. Strategy:" + strategy + " side:"+ side
            );
        }

        String coverLegs = "";
        try
        {
            final StringBuilder sb = StringBuilderPool.borrow();
            sb.append("covered by ");
            // The quote expression holds one entry per leg separated by '|', each carrying its
            // price after '@'.
            String quoteIx = ((ResolvedContract)strategy).getQuoteExpression();
            String[] legQuotes = quoteIx.split("\\|");

            int legQuoteIx = 0;
            for (Iterator i = legs.iterator(); i.hasNext();)
            {
                final Contract leg = (Contract)i.next();
                // Identity comparison with the first leg. Because that leg is skipped, legQuoteIx
                // reaches 1 on the second leg, so leg k reads entry k of the split expression.
                if (leg == legs.first())
                {
                    continue;
                }
                legQuoteIx++;
                String substring = sb.toString();
                String monthYear = monthYear(leg);
                // A month-year already in the text is not repeated. For example, with the
                // expression "a@1|b@2|c@3" and distinct month-years M2 and M3, the line reads
                // "covered by M2 @2 and M3 @3".
                if (substring != null && !substring.contains(monthYear))
                {
                    sb.append(monthYear);
                    String[] split = legQuotes[legQuoteIx].split("\\@");
                    sb.append(" @" + split[1]);
                    if (leg != legs.last())
                    {
                        sb.append(" and ");
                    }
                }
            }
            // Needed when the last leg was skipped as a repeat, which leaves a dangling " and ".
            if (sb.toString().endsWith(" and "))
            {
                sb.setLength(sb.length() - " and ".length());
            }
            coverLegs = sb.toString();
            StringBuilderPool.recycle(sb);
        }
        catch (Throwable t)
        {
            ErrorReporter.report(
                t,
                DescriptionFormatter.class,
                "Get covered strategy representation. Strategy:" + strategy + " side:" + side
            );
        }
        // If the block above failed, this is the empty string, which isCoverStrategy does not
        // recognize, so joinWithCommas falls back to plain comma joining.
        description.add(coverLegs);

        return description;
    }

    /**
     * Builds the optional short name, month name and year, and for ContractDetails also a
     * settlement or default-chain root name, the option type and the timestamp, each followed by a
     * space, and then strips "(Electronic)". Returns that text, plus a delay line for perpetual
     * contracts.
     */
    private static ObjectList contractRepresentation(Contract leg, ContractNameMode contractNameMode)
    {
        ObjectList list = new ObjectList(2);
        String delayedLabel = null;
        String result;
        try
        {
            final StringBuilder sb = StringBuilderPool.borrow();
            final Security gi = leg.getInstrument();
            if (contractNameMode == ContractNameMode.WITH_CONTRACT_NAME)
            {
                sb.append(gi.getNameShort());
                sb.append(" ");
            }
            FutureMonthCode futureMonth = leg.getPricing();
            if (futureMonth != null)
            {
                sb.append(futureMonth.getMonthName());
                sb.append(" ");
            }
            YearCode yearCode = leg.getSettings();
            if (yearCode != null)
            {
                sb.append(String.valueOf(yearCode.getYear()));
                sb.append(" ");
            }

            if (leg instanceof ContractDetails)
            {
                ContractDetails option = (ContractDetails)leg;
                if (option.getSettlement() != null)
                {
                    sb.append(option.getSettlement().getName());
                    sb.append(" ");
                }
                else
                {
                    // With no settlement, the root name of the instrument's default chain from the
                    // perpetual mapper is used; a missing chain or root leaves only the space.
                    var optMgr = ServiceLocator.getInstance().getContractsHandler().getPerpetualMapper();
                    OrderCodeEntry cc = optMgr.getDefaultChain(leg.getInstrument());
                    OptionRoot oroot = null;
                    if (cc != null)
                    {
                        oroot = cc.getDetails();
                    }
                    if (oroot != null)
                    {
                        sb.append(oroot.getName());
                    }
                    sb.append(" ");
                }
                sb.append(option.getOptionType());
                sb.append(" ");
                sb.append(String.valueOf(option.getTimestamp()));
                sb.append(" ");
            }

            if (leg.isPerpetual())
            {
                // getLifetime is divided as milliseconds, so 900000 gives "data delayed 15
                // minutes".
                delayedLabel = "data delayed " + leg.getLifetime() / 60000L + " minutes";
            }

            result = sb.toString();
            StringBuilderPool.recycle(sb);

            if (result.contains("(Electronic)"))
            {
                result = result.replaceAll("\\(Electronic\\)", "");
            }
        }
        catch (Throwable t)
        {
            // On failure, the leg's toString becomes the text.
            result = leg.toString();

            ErrorReporter.report(t, DescriptionFormatter.class, "Create strategy representation. Contract:" + leg);
        }

        list.add(result);
        if (leg.isPerpetual())
        {
           list.add(delayedLabel);
        }

        return list;
    }

    /**
     * Returns "" for a null series, a missing cadence or empty legs. Otherwise, a first leg with
     * month-year X and a monthly cadence of count 3 gives "X - 3 Months Pack", and count 1 gives
     * "X - 1 Month Pack". Any non-monthly period uses Year or Years in the same way.
     */
    private static String packRepresentation(CadencedSeries series, ContractNameMode contractNameMode)
    {
        if (series == null)
        {
            return "";
        }

        String result = "";
        try
        {
            Cadence cd = Strategies.getSession(series);
            ObjectListView legs = series.getLegs();

            if (cd == null || legs == null || legs.size() == 0)
            {
                return result;
            }

            final StringBuilder sb = StringBuilderPool.borrow();

            String monthPack = " Month Pack";
            String yearPack = " Year Pack";

            final Contract leg = (Contract)legs.first();
            if (contractNameMode == ContractNameMode.WITH_CONTRACT_NAME)
            {
                // The short name is read from the first leg only, with "(Electronic)" removed.
                String instrumentNameShort = leg.getInstrument().getNameShort();
                if (instrumentNameShort.contains("(Electronic)"))
                {
                    instrumentNameShort = instrumentNameShort.replaceAll("\\(Electronic\\)", "");
                }
                sb.append(instrumentNameShort);
                sb.append(" ");
            }
            sb.append(monthYear(leg));
            sb.append(" - ");
            sb.append(cd.getCount());
            if( cd.getPeriod().equals(Period.MONTHLY))
            {
                if (cd.getCount() != 1)
                {
                    monthPack = " Months Pack";
                }
                sb.append(monthPack);
            }
            else
            {
                if (cd.getCount() != 1)
                {
                    yearPack = " Years Pack";
                }
                sb.append(yearPack);
            }
            result = sb.toString();
            StringBuilderPool.recycle(sb);
        }
        catch (Throwable t)
        {
            ErrorReporter.report(
                t,
                DescriptionFormatter.class,
                "Create packed strategy representation for:" + series
            );
        }

        return result;
    }


    /**
     * A SpreadLeg is described with LegUtil.describeLong; other contracts give the month name and
     * year. Options then add Put when the type is P, otherwise Call, followed by the timestamp.
     * The formula and a space are prefixed even when the formula is empty or after a failure.
     */
    private static String fullRepresentation(Contract contract, String formula, ContractNameMode contractNameMode)
    {
        String result;
        try
        {
            String description = "";
            if (contractNameMode == ContractNameMode.WITH_CONTRACT_NAME)
            {
                description += contract.getInstrument().getNameShort() + " ";
                if (description.contains("(Electronic)"))
                {
                    description = description.replaceAll("\\(Electronic\\)", "");
                }
            }

            if (contract instanceof  SpreadLeg)
            {
                SpreadLeg leg = (SpreadLeg)contract;
                description += LegUtil.describeLong(leg);
            }
            else
            {
                FutureMonthCode futureMonth = contract.getPricing();
                if (futureMonth != null)
                {
                    description += futureMonth.getMonthName();
                }

                YearCode yearCode = contract.getSettings();
                if (yearCode != null)
                {
                    description += " " + String.valueOf(yearCode.getYear());
                }
            }

            if (contract instanceof ContractDetails)
            {
                String option = "Call";
                ContractDetails optionLeg = (ContractDetails)contract;
                if (optionLeg.getOptionType().equals(OptionType.P))
                {
                    option = "Put";
                }
                description += " " + option;
                description += " " + String.valueOf(optionLeg.getTimestamp());
            }

            result = description;
        }
        catch (Throwable t)
        {
            ErrorReporter.report(
                t,
                DescriptionFormatter.class,
                "Create strategy representation for:" + contract
            );
            result = contract.toString();
        }

        result = formula + " " + result;
        return result;

    }

    /**
     * Reads the coefficient at index from the strategy's effective formula in the quote handler's
     * options cache and rounds it. For BUY, a non-negative coefficient gives the localized Buy
     * text and a negative one gives Sell, with coefficient times multiplier made positive; SELL
     * reverses this. For example, coefficient -1.0 with multiplier 2 and side SELL gives Buy 2,
     * and coefficient 0 gives Buy 0 for BUY and Sell 0 for SELL. Any other side, or a missing or
     * empty formula, gives "".
     */
    private static String formula(Strategy strategy, Side side, int multiplier, int index)
    {
        String result = "";
        try
        {
            var stratMgr = ServiceLocator.getInstance().getQuoteHandler().getOptions().getCache();
            ResolvedExpression expression =  stratMgr.getEffectiveFormula(strategy);
            if (expression != null && expression.getCoefCount() > 0)
            {
                int coefficient = (int)Math.round(expression.getCoef(index));
                if (side == Side.BUY)
                {
                    if (coefficient >= 0)
                    {
                        result += Messages.getMessage("General", "Buy") + " ";
                        result += coefficient * multiplier;
                    }
                    else
                    {
                        result += Messages.getMessage("General", "Sell") + " ";
                        result += coefficient * multiplier * -1;
                    }
                }
                else if (side == Side.SELL)
                {
                    if (coefficient < 0)
                    {
                        result += Messages.getMessage("General", "Buy") + " ";
                        result += coefficient * multiplier * -1;
                    }
                    else
                    {
                        result += Messages.getMessage("General", "Sell") + " ";
                        result += coefficient * multiplier;
                    }
                }
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(
                t,
                DescriptionFormatter.class,
                "Get strategy formula. Strategy:" + strategy + " side:" + side
            );
        }

        return result;
    }


    /**
     * Appends the month name, then " 20" and the short year. A missing month leaves a leading
     * space, and missing both gives "". The result is used both in pack lines and in the repeat
     * check in coveredLegs.
     */
    private static String monthYear(Contract gl)
    {
        String result = "";
        try
        {
            StringBuilder sb = StringBuilderPool.borrow();

            if (gl.getPricing() != null)
            {
                sb.append(gl.getPricing().getMonthName());
            }

            if (gl.getSettings() != null)
            {
                sb.append(" 20");
                sb.append(gl.getSettings().getShortYear());
            }
            result = sb.toString();
            StringBuilderPool.recycle(sb);
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, DescriptionFormatter.class, "Get month and year for contract:" + gl);
        }
        return result;
    }
}
