/*
 * Supplies HTML tooltip text for a strategy type through a single shared instance. getTooltipText
 * tries three sources in order and returns the first non-null one: an .html file named after the
 * strategy's code in the working folder, then a built-in template chosen by strategy type, then a
 * one-line summary built from the given legs. Each source catches its own failures, reports them
 * and returns null, so the next source is tried. The template fields are HTML fragments without
 * html or body tags; getStaticTooltip and buildLegsTooltip both wrap their output in the same
 * orange-background body.
 */
package CVS.uds.ui;

import CVS.CVSApplication;
import CVS.contract.StrategyType;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class StrategyTooltips
{
    /**
     * Volatile so that a thread seeing a non-null value in getInstance's unlocked first check also
     * sees a fully constructed object.
     */
    private volatile static StrategyTooltips instance;

    /**
     * Private so getInstance is the only way to obtain an instance.
     */
    private StrategyTooltips()
    {
    }

    /**
     * Each template field feeds exactly one branch of getStaticTooltip; this one serves DIAGONAL.
     * Less-than signs in these fragments are written as entities so they are not read as the start
     * of a tag, while greater-than signs stay raw.
     */
    private String diagonalTooltip = "<strong><center> Diagonal </center></strong><br><br> "
            +"Buy  1 Month1 Call/Put Strike1 <br> "
            +"Sell 1 Month2 Call/Put Strike2 <br><br> "
            +"Where Strike1 &ne Strike2";

    /**
     * Serves HORIZONTAL_HO.
     */
    private String horizontalTooltip = "<strong><center> Horizontal </center></strong><br><br> "
            +"Buy  1 Month1 Call/Put Strike<br> "
            +"Sell 1 Month2 Call/Put Strike <br><br> "
            +"Where Month1 is farthest month <br> And Month2 is the nearest month";

    /**
     * Serves VERTICAL; the strike order flips between calls and puts.
     */
    private String verticalTooltip = "<strong><center> Vertical </center></strong><br><br> "
            +"Buy  1 Month Call/Put Strike1<br> "
            +"Sell 1 Month Call/Put Strike2 <br><br> "
            +"For Call : Strike1 &lt Strike2 <br> "
            +"For Put : Strike1 > Strike2";

    /**
     * Serves EQUITY_CALL.
     */
    private String equityCallTooltip = "<strong><center> Equity Call </center></strong><br><br> "
            +"Buy  1 Month Call Strike1 <br> "
            +"Sell 1 Month Call Strike2 <br><br> "
            +"Where Strike1 &lt Strike2";

    /**
     * Serves EQUITY_PUT.
     */
    private String equityPutTooltip = "<strong><center> Equity Put </center></strong><br><br> "
            +"Buy  1 Month Put Strike1 <br> "
            +"Sell 1 Month Put Strike2 <br><br> "
            +"Where Strike1 > Strike2";

    /**
     * Serves STRADDLE.
     */
    private String straddleTooltip = "<strong><center> Straddle </center></strong><br><br> "
            +"Buy  1 Month Call Strike<br> "
            +"Buy 1 Month Put Strike <br><br> "
            +"Where Strike = Strike";

    /**
     * Serves STRANGLE; GUT below lists the same legs with the opposite strike order.
     */
    private String strangleTooltip = "<strong><center> Strangle </center></strong><br><br> "
            +"Buy  1 Month Call/Put Strike1<br> "
            +"Buy 1 Month Put/Call Strike2 <br><br> "
            +"Where Put Strike &lt Call Strike";

    /**
     * Serves GUT.
     */
    private String gutTooltip = "<strong><center> Gut </center></strong><br><br> "
            +"Buy  1 Month Call/Put Strike1<br> "
            +"Buy 1 Month Put/Call Strike2 <br><br> "
            +"Where Call Strike &lt Put Strike";

    /**
     * Serves RISK_REVERSAL.
     */
    private String riskReversalTooltip = "<strong><center> Risk Reversal </center></strong><br><br> "
            +"Buy  1 Month Call Strike1<br> "
            +"Sell 1 Month  Put Strike2 <br><br> "
            +"Where Strike1 = Strike2 <br> Or Strike1 > Strike2";

    /**
     * Serves RATIO_1X2; the 1x3 and 2x3 fragments differ only in their title and quantities.
     */
    private String ratio1x2Tooltip = "<strong><center> Ratio 1x2 </center></strong><br><br> "
            +"Buy  1 Month Call/Put Strike1 <br> "
            +"Sell 2 Month Call/Put Strike2 <br><br> "
            +"For Call : Strike1 &lt Strike2 <br> For Put : Strike1 > Strike2";

    /**
     * Serves RATIO_1X3.
     */
    private String ratio1x3Tooltip = "<strong><center> Ratio 1x3 </center></strong><br><br> "
            +"Buy  1 Month Call/Put Strike1<br> "
            +"Sell 3 Month Call/Put Strike2 <br><br> "
            +"For Call : Strike1 &lt Strike2 <br> For Put : Strike1 > Strike2";

    /**
     * Serves RATIO_2X3.
     */
    private String ratio2x3Tooltip = "<strong><center> Ratio 2x3 </center></strong><br><br> "
            +"Buy  2 Month Call/Put Strike1<br> "
            +"Sell 3 Month Call/Put Strike2 <br><br> "
            +"For Call : Strike1 &lt Strike2 <br> For Put : Strike1 > Strike2";

    /**
     * Serves INTER_COMMODITY_SPREAD.
     */
    private String interCommoditySpreadTooltip = "<strong><center> Inter-Commodity Spread </center></strong><br><br> "
            +"Buy  1 Symbol1<br> "
            +"Sell 1 Symbol2 <br><br> "
            +"Where Symbol1 &ne Symbol2";

    /**
     * Serves FUTURE_CALENDAR_SPREAD.
     */
    private String futureCalendarSpreadTooltip = "<strong><center> Future Calendar Spread </center></strong><br><br> "
            +"Buy  1 Symbol Month1<br> "
            +"Sell 1 Symbol Month2 <br> "
            +"Where Month1 is farthest <br> Month2 is the nearest";

    /**
     * Serves EQUITY_CALENDAR; it lists the sell leg first.
     */
    private String equityCalendarTooltip = "<strong><center> Equity Calendar </center></strong><br><br> "
            +"Sell 1 Symbol Month1<br> "
            +"Buy  1 Symbol Month2 <br><br> "
            +"Where Month1 is nearest month <br> And Month2 is farthest month";

    /**
     * Serves REDUCED_TICK.
     */
    private String reducedTickTooltip = "<strong><center> Reduced Tick </center></strong><br><br> "
            +"Buy  1 Symbol Month1<br> "
            +"Sell 1 Symbol Month2 <br><br> "
            +"Where Month1 &ne Month2 <br> Symbol = ZB, ZN, SA, SR, I3, SI";

    /**
     * Serves REDUCED_TICK_INTER_COMMODITY_SPREAD.
     */
    private String reducedTickInterCommodityTooltip = "<strong><center> Reduced Tick Inter-Commodity Spread </center></strong><br><br> "
            +"Buy  1 Symbol1 Month<br> "
            +"Sell 1 Symbol2 Month <br><br> "
            +"Where both producst have the same expiraton month";

    /**
     * Serves SPREAD_CALENDAR.
     */
    private String spreadCalendarTooltip = "<strong><center> Spread Calendar </center></strong><br><br> "
            +"Buy  1 Symbol Month1<br> "
            +"Sell 1 Symbol Month2 <br><br> "
            +"Where Month1 is nearest month <br> And Month2 is farthest month<br> "
            +"Symbol can be all products except <br> currencies, indicies and reduced ticks";

    /**
     * Serves BUTTERFLY_BF; BUTTERFLY_BO uses the option fragment below under the same title, so
     * only the leg lines tell them apart.
     */
    private String futuresButterflyTooltip = "<strong><center> Butterfly </center></strong><br><br> "
            +"Buy  1 Symbol Month1<br> "
            +"Sell 2 Symbol Month2 <br> "
            +"Buy  1 Symbol Month3 <br><br> "
            +"Where Month1 is nearest <br> Month2 is next month<br> Month3 is farthest month";

    /**
     * Serves BUTTERFLY_BO.
     */
    private String optionButterflyTooltip = "<strong><center> Butterfly </center></strong><br><br> "
            +"Buy  1 Month Call/Put Strike1<br> "
            +"Sell 2 Month Call/Put Strike2 <br> "
            +"Buy  1 Month Call/Put Strike3 <br><br> For Call: Strike1 &lt Strike2 &lt Strike3<br> "
            +"For Put: Strike1 > Strike2 > Strike3";

    /**
     * Serves CONDOR_CF; CONDOR_CO uses the option fragment below under the same title.
     */
    private String futuresCondorTooltip = "<strong><center> Condor </center></strong><br><br> "
            +"Buy  1 Symbol Month1<br> "
            +"Sell 1 Symbol Month2 <br> "
            +"Sell 1 Symbol Month3 <br> "
            +"Buy  1 Symbol Month4<br><br> "
            +"Where Months are Quarterly Consecutive";

    /**
     * Serves CONDOR_CO.
     */
    private String optionCondorTooltip = "<strong><center> Condor </center></strong><br><br> "
            +"Buy  1 Month Call/Put Strike1<br> "
            +"Sell 1 Month Call/Put Strike2 <br> "
            +"Sell 1 Month Call/Put Strike3 <br> "
            +"Buy  1 Month Call/Put Strike4<br><br> "
            +"For Call: Strike1 &lt Strike2 &lt Strike3 &lt Strike4 <br> "
            +"For Put: Strike1 > Strike2 > Strike3 > Strike4";

    /**
     * Serves BOX.
     */
    private String boxTooltip = "<strong><center> Box </center></strong><br><br> "
            +"Buy  1 Month Call Strike1<br> "
            +"Sell 1 Month Put  Strike1 <br> "
            +"Buy  1 Month Put  Strike2 <br> "
            +"Sell 1 Month Call Strike2<br><br> "
            +"Where Strike1 &lt Strike2";

    /**
     * Serves DOUBLE.
     */
    private String doubleTooltip = "<strong><center> Double </center></strong><br><br> "
            +"Buy  1 Month Call/Put Strike1<br> "
            +"Buy  1 Month Call/Put Strike2 <br><br> "
            +"For Call: Strike1 &lt Strike2 <br> For Put: Strike1 > Strike2";

    /**
     * Serves HORIZONTAL_STRADDLE.
     */
    private String horizontalStraddleTooltip = "<strong><center> Horizontal Straddle </center></strong><br><br> "
            +"Buy  1 Month1 Call Strike1<br> "
            +"Buy  1 Month1 Put  Strike1 <br> "
            +"Sell 1 Month2 Call Strike2 <br> "
            +"Sell 1 Month2 Put  Strike2<br><br> "
            +"Where Strike1 &lt Strike2 <br> Month1 is farthest month <br> Month2 is nearest month";

    /**
     * Serves IRON_BUTTERFLY.
     */
    private String ironButterflyTooltip = "<strong><center> Iron Butterfly </center></strong><br><br> "
            +"Sell 1 Month Put  Strike1<br> "
            +"Buy  1 Month Put  Strike2 <br> "
            +"Buy  1 Month Call Strike2 <br> "
            +"Sell 1 Month Call Strike3<br><br> "
            +"Where Strike1 &lt Strike2 &lt Strike3";

    /**
     * Serves IRON_CONDOR.
     */
    private String ironCondorTooltip = "<strong><center> Iron Condor </center></strong><br><br> "
            +"Sell 1 Month Put  Strike1<br> "
            +"Buy  1 Month Put  Strike2 <br> "
            +"Buy  1 Month Call Strike3 <br> "
            +"Sell 1 Month Call Strike4<br><br> Where Strike1 &lt Strike2 &lt Strike3 &lt Strike4";

    /**
     * Serves JELLY_ROLL.
     */
    private String jellyRollTooltip = "<strong><center> Jelly Roll </center></strong><br><br> "
            +"Sell 1 Month1 Call Strike1<br> "
            +"Buy  1 Month1 Put  Strike1 <br> "
            +"Buy  1 Month2 Call Strike2 <br> "
            +"Sell 1 Month2 Put  Strike2<br><br> "
            +"Where Month1 &lt Month2 <br> And Strike1 &lt Strike2";

    /**
     * Serves STRIP.
     */
    private String stripTooltip = "<strong><center> Strip </center></strong><br><br> "
            +"Buy  1 Month1 Call/Put Strike<br> "
            +"Buy  1 Month2 Call/Put Strike <br> "
            +"Buy  1 Month3 Call/Put Strike <br> "
            +"Buy  1 Month4 Call/Put Strike<br><br> "
            +"Where the difference between the months <br> must be the same for all legs";

    /**
     * Serves STRADDLE_STRIPS, with eight legs, the longest template here.
     */
    private String straddleStripsTooltip = "<strong><center> Straddle Strips </center></strong><br><br> "
            +"Buy  1 Month1 Call Strike<br> "
            +"Buy  1 Month1 Put  Strike <br> "
            +"Buy  1 Month2 Call Strike <br> "
            +"Buy  1 Month2 Put  Strike<br> "
            +"Buy  1 Month3 Call Strike <br> "
            +"Buy  1 Month3 Put  Strike <br> "
            +"Buy  1 Month4 Call Strike<br> "
            +"Buy  1 Month4 Put  Strike <br><br> "
            +"Where the difference between the months<br> must be the same for all legs";

    /**
     * Serves XMAS_TREE.
     */
    private String xmasTreeTooltip = "<strong><center> Xmas Tree </center></strong><br><br> "
            +"Buy  1 Month Call/Put Strike1<br> "
            +"Sell 1 Month Call/Put Strike2 <br> "
            +"Sell 1 Month Call/Put Strike3<br><br> "
            +"Where: <br> "
            +"For Calls: Strike1 &lt Strike2 &lt Strike3 <br> For Puts: Strike1 > Strike2 > Strike3<br> "
            +"And Strike2 - Strike1 = Strike3 - Strike2";

    /**
     * Serves THREE_WAY.
     */
    private String threeWayTooltip = "<strong><center> 3-Way </center></strong><br><br> "
            +"Buy  1 Month Call/Put Strike1<br> "
            +"Sell 1 Month Call/Put Strike2 <br> "
            +"Sell 1 Month Put/Call Strike3 <br> "
            +"For Call-Call-Put: Strike3 &lt Strike1 &lt Strike2 <br> "
            +"For Put-Put-Call: Strike2 &lt Strike1 &lt Strike3";

    /**
     * Serves THREE_WAY_STRADDLE_VS_CALL.
     */
    private String threeWayStraddleVsCallTooltip = "<strong><center> 3-Way Straddle vs Call </center></strong><br><br> "
            +"Buy  1 Month Call Strike1<br> "
            +"Buy  1 Month Put  Strike1 <br> "
            +"Sell 1 Month Call Strike2 <br><br> "
            +"Where: Strike1 != Strike2";

    /**
     * Serves THREE_WAY_STRADDLE_VS_PUT.
     */
    private String threeWayStraddleVsPutTooltip = "<strong><center> 3-Way Straddle vs Put </center></strong><br><br> "
            +"Buy  1 Month Call Strike1<br> "
            +"Buy  1 Month Put  Strike1 <br> "
            +"Sell 1 Month Put  Strike2 <br> "
            +"Where Strike1 != Strike2";

    /**
     * Serves SOYBEAN_INTER_COMMODITY.
     */
    private String soybeanInterCommodityTooltip = "<strong><center> Soybean Inter-Commodity </center></strong><br><br> "
            +"Buy/Sell 11 Symbol1<br> "
            +"Buy/Sell 9  Symbol2 <br> "
            +"Sell/Buy 10 Symbol3 <br><br> "
            +"Where: <br> Symbol1 &ne Symbol2 &ne Symbol3<br> "
            +"Symbol3 is the raw soybean product <br> *Symbol1, Symbol2 are soybean processed products ";

    public static StrategyTooltips getInstance()
    {
        // The first check skips the lock once the instance exists; the second, made under the
        // class lock, stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (StrategyTooltips.class) {
                if (instance == null) {
                    instance = new StrategyTooltips();
                }
            }
        }
        return instance;
    }

    /**
     * legs is read only when neither a file nor a template exists for the strategy; if it is null
     * at that point, buildLegsTooltip reports the failure and this returns null.
     */
    public String getTooltipText(StrategyType strategy, UdsFormula legs)
    {
        // A file, when present, overrides the built-in template for the same strategy.
        String p = loadTooltipFile(strategy);
        if (p != null)
            return p;

        String pp = getStaticTooltip(strategy);
        if (pp != null)
            return pp;

        return buildLegsTooltip(strategy, legs);
    }

    /**
     * For description D and two entries with labels L1, L2 and values V1, V2, the body reads "D:
     * L1 V1, L2 V2 ", with a comma between entries and a space after the last; with no entries it
     * is just "D: ".
     */
    private String buildLegsTooltip(StrategyType strategy, UdsFormula summary)
    {
        try {
            // Same wrapper as getStaticTooltip, so both kinds of tooltip look alike.
            String tip = "<html><body bgcolor=\"#FFC800\" style=\"margin:5; padding:5\">"; //$NON-NLS-1$
            tip += strategy.getDescription() + ": ";

            for (int i = 0; i < summary.size(); i++) {
                boolean isLastLeg = i == (summary.size()-1);
                tip += summary.getLabel(i)+" "+ summary.getValue(i);
                tip += isLastLeg ? " " : ", ";
            }

            tip += "</body></html>"; //$NON-NLS-1$
            return tip;
        } catch (Throwable t) {
            // Any failure, including a null strategy or summary, is reported and the method falls
            // through to null.
            ErrorReporter.report(t, getClass(), "SB - get tooltip text V1 for "+strategy);
        }

        return null;
    }

    /**
     * Compares enum constants by identity. A strategy with no case below gives null, so the caller
     * moves on to the next source.
     */
    private String getStaticTooltip(StrategyType strategy)
    {
        try {
            // The opening wrapper is built before the type is matched; an unmatched type returns
            // null without using it.
            String tip = "<html><body bgcolor=\"#FFC800\" style=\"margin:5; padding:5\">"; //$NON-NLS-1$

            String tip_fin = "</body></html>"; //$NON-NLS-1$

            // A null strategy matches no branch and reaches the null return without an exception.
            if (strategy == StrategyType.RATIO_1X2) {
                tip += ratio1x2Tooltip;
            }
            else if (strategy == StrategyType.RATIO_1X3) {
                tip += ratio1x3Tooltip;
            }
            else if (strategy == StrategyType.RATIO_2X3) {
                tip += ratio2x3Tooltip;
            }
            else if (strategy == StrategyType.THREE_WAY_STRADDLE_VS_CALL) {
                tip += threeWayStraddleVsCallTooltip;
            }
            else if (strategy == StrategyType.THREE_WAY_STRADDLE_VS_PUT) {
                tip += threeWayStraddleVsPutTooltip;
            }
            else if (strategy == StrategyType.THREE_WAY) {
                tip += threeWayTooltip;
            }
            else if (strategy == StrategyType.BUTTERFLY_BF) {
                tip += futuresButterflyTooltip;
            }
            else if (strategy == StrategyType.BUTTERFLY_BO) {
                tip += optionButterflyTooltip;
            }
            else if (strategy == StrategyType.BOX) {
                tip += boxTooltip;
            }
            else if (strategy == StrategyType.CONDOR_CF) {
                tip += futuresCondorTooltip;
            }
            else if (strategy == StrategyType.CONDOR_CO) {
                tip += optionCondorTooltip;
            }
            else if (strategy == StrategyType.DOUBLE) {
                tip += doubleTooltip;
            }
            else if (strategy == StrategyType.DIAGONAL) {
                tip += diagonalTooltip;
            }
            else if (strategy == StrategyType.EQUITY_CALENDAR) {
                tip += equityCalendarTooltip;
            }
            else if (strategy == StrategyType.FUTURE_CALENDAR_SPREAD) {
                tip += futureCalendarSpreadTooltip;
            }
            else if (strategy == StrategyType.GUT) {
                tip += gutTooltip;
            }
            else if (strategy == StrategyType.HORIZONTAL_HO) {
                tip += horizontalTooltip;
            }
            else if (strategy == StrategyType.HORIZONTAL_STRADDLE) {
                tip += horizontalStraddleTooltip;
            }
            else if (strategy == StrategyType.IRON_BUTTERFLY) {
                tip += ironButterflyTooltip;
            }
            else if (strategy == StrategyType.IRON_CONDOR) {
                tip += ironCondorTooltip;
            }
            else if (strategy == StrategyType.INTER_COMMODITY_SPREAD) {
                tip += interCommoditySpreadTooltip;
            }
            else if (strategy == StrategyType.JELLY_ROLL) {
                tip += jellyRollTooltip;
            }
            else if (strategy == StrategyType.REDUCED_TICK_INTER_COMMODITY_SPREAD) {
                tip += reducedTickInterCommodityTooltip;
            }
            else if (strategy == StrategyType.RISK_REVERSAL) {
                tip += riskReversalTooltip;
            }
            else if (strategy == StrategyType.REDUCED_TICK) {
                tip += reducedTickTooltip;
            }
            else if (strategy == StrategyType.STRANGLE) {
                tip += strangleTooltip;
            }
            else if (strategy == StrategyType.SOYBEAN_INTER_COMMODITY) {
                tip += soybeanInterCommodityTooltip;
            }
            else if (strategy == StrategyType.SPREAD_CALENDAR) {
                tip += spreadCalendarTooltip;
            }
            else if (strategy == StrategyType.STRIP) {
                tip += stripTooltip;
            }
            else if (strategy == StrategyType.STRADDLE_STRIPS) {
                tip += straddleStripsTooltip;
            }
            else if (strategy == StrategyType.STRADDLE) {
                tip += straddleTooltip;
            }
            else if (strategy == StrategyType.EQUITY_CALL) {
                tip += equityCallTooltip;
            }
            else if (strategy == StrategyType.EQUITY_PUT) {
                tip += equityPutTooltip;
            }
            else if (strategy == StrategyType.VERTICAL) {
                tip += verticalTooltip;
            }
            else if (strategy == StrategyType.XMAS_TREE) {
                tip += xmasTreeTooltip;
            }
            else {
                return null;
            }

            // Closing tags are added only when a type matched.
            return tip + tip_fin;
        }
        catch (Throwable t) {
            // Any failure is reported and yields null, the same as an unmatched type.
            ErrorReporter.report(t, getClass(), "SB - get tooltip text V2 for "+strategy);
        }

        return null;
    }

    /**
     * Builds the working folder, then "uds_templates_tooltip", a separator, the strategy code and
     * ".html"; the folder string is appended as-is, so it must already end with a separator, e.g.
     * "/app/" and code "ABC" give "/app/uds_templates_tooltip/ABC.html".
     */
    private String loadTooltipFile(StrategyType sd)
    {
        try {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append(CVSApplication.getWorkingFolder());
            sb.append("uds_templates_tooltip"); //$NON-NLS-1$
            sb.append(File.separatorChar);
            sb.append(sd.getCode());
            sb.append(".html"); //$NON-NLS-1$

            File file = new File(sb.toString());
            // The path string is taken before the builder goes back to the pool, so later reuse of
            // the builder cannot change it.
            StringBuilderPool.recycle(sb);

            // A missing file throws here; the catch reports it and returns null, so getTooltipText
            // falls back to the template.
            FileReader fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);
            StringBuffer sbuffer = new StringBuffer();
            String s = null;

            // Lines are concatenated with their line breaks dropped, so text split across lines
            // without a trailing space runs together.
            while ((s = br.readLine()) != null) {
                sbuffer.append(s);
            }

            br.close();
            fr.close();
            return sbuffer.toString();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "SB - get tooltip text from file for "+sd);
        }

        return null;
    }
}
