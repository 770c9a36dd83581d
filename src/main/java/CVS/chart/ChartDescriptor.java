/*
 * Describes one chart request: a contract name, a resolution type with a range, a lookback limit,
 * continuation, intraday build and time filter settings, and whether settlements are included. The
 * full constructor normalizes its input by clamping the range and resolving continuation against
 * the contract, and the copy methods and fromXml all pass through it. Labels are built on demand
 * from the contract factory and continuation helpers, then cached in label or detailedLabel; the
 * cache is keyed only on the last deviation, and clearLabels wipes both. toXml and fromXml form a
 * round trip that clone relies on, and equals and hashCode compare the same subset of fields.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.FutureMonthCode;
import CVS.contract.InstrumentType;
import CVS.i18n.Messages;
import CVS.quotes.BarType2;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Objects;

public class ChartDescriptor extends ChartSeries implements NamedItem {

    /**
     * Resolution code such as "day", "week" or "intraday"; the rest of the class compares it by
     * exact string.
     */
    private String resType;
    private int range;
    private LookbackLimit limit;
    private String label;
    private String detailedLabel;
    private String pendingLabel;
    /**
     * Deviation the cached labels were built with; a caching getLabel call with a different value
     * rebuilds them.
     */
    private int deviation;
    private ContinuationSettings continuation;
    private TimeBasedFilterDescriptor timeFilter;
    private IntradayBuildDescriptor intradayBuild;
    /**
     * Starts true; only the five-argument constructor and setIncludeSettlements change it, so
     * copies made through the full constructor start at true again.
     */
    private boolean includeSettlements = true;

    public ChartDescriptor(
            String contractName,
            String resType,
            int range,
            LookbackLimit lookbackLimit
    ) {
        this(contractName, resType, range, lookbackLimit, (ContinuationSettings) null, (IntradayBuildDescriptor) null, (TimeBasedFilterDescriptor) null);
    }

    /**
     * Chains to the four-argument form and then overrides the flag, because the full constructor
     * takes no settlements parameter.
     */
    public ChartDescriptor(
            String contractName,
            String resType,
            int range,
            LookbackLimit lookbackLimit,
            boolean includeSettlements
    ) {
        this(contractName, resType, range, lookbackLimit);
        this.includeSettlements = includeSettlements;
    }

    public ChartDescriptor(
            String contractName,
            String resType,
            int range,
            LookbackLimit lookbackLimit,
            ContinuationSettings continuationSettings
    ) {
        this(contractName, resType, range, lookbackLimit, continuationSettings, (IntradayBuildDescriptor) null, (TimeBasedFilterDescriptor) null);
    }

    public ChartDescriptor(
            String contractName,
            String resType,
            int range,
            LookbackLimit lookbackLimit,
            ContinuationSettings continuationSettings,
            IntradayBuildDescriptor intradayBuild,
            TimeBasedFilterDescriptor timeFilter
    ) {
        super(contractName);
        this.resType = resType;
        // A range of 0 or less becomes 1, e.g. -5 gives 1, so period labels, cache keys and XML
        // never carry a non-positive range.
        this.range = Math.max(range, 1);
        this.limit = lookbackLimit;
        // getName() is only usable after super(contractName) has run, and continuation resolution
        // needs the name to look up the contract.
        this.continuation = resolveContinuation(this.getName(), resType, continuationSettings);
        this.intradayBuild = intradayBuild;
        this.timeFilter = timeFilter;
        // Labels start uncached; the first caching getLabel call builds them.
        this.pendingLabel = null;
        this.label = null;
        this.detailedLabel = null;
    }

    /**
     * Returns the settings the descriptor keeps: given settings, or symbol-specific defaults when
     * none are given and the symbol allows continuation, downgraded to the default when the
     * contract and resolution do not allow continuation but adjustment is enabled.
     */
    private ContinuationSettings resolveContinuation(String contractName, String resType, ContinuationSettings cs) {
        // Defaults are built from the period and the contract's instrument type, then wrapped as
        // ContinuationSettings.
        if ( cs == null && ContinuationUtils.isSymbolContinuationAllowed(contractName, resType) ) {
            ContinuationSettings2 s = new ContinuationSettings2();
            Contract c = ContractFactory.getInstance().findContract(contractName);
            ContinuationUtils.applyPeriodDefaults(s, resType, ContractFactory.getInstance().getContractType(c));
            cs = new ContinuationSettings(s);
        }

        boolean isOption = false;
        Contract c = null;

        // Lookup failures are reported rather than thrown so construction still succeeds; c then
        // stays null and is passed as null to isContinuationAllowed.
        try {
            c = ContractFactory.getInstance().findContract(contractName);
            isOption = ContractFactory.getInstance().isOption(c);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "adjust continuation descriptor");
        }

        boolean isContAllowed = ContinuationUtils.isContinuationAllowed(c, resType);

        // adjust for resolutions that don't support continuation
        if ( !isContAllowed && cs != null && cs.isEnableAdjustment() ) {
            // Only settings with adjustment enabled are replaced; settings with adjustment off are
            // kept even when continuation is not allowed.
            cs = ContinuationUtils.defaultContinuation();
        }

        // Any remaining null falls back to the default settings.
        if ( cs == null )
            cs = ContinuationUtils.defaultContinuation();

        return cs;
    }

    /**
     * Same value as getType; equals, toXml and getCacheKey read the resolution type through this
     * accessor.
     */
    public String getCode() {
        return resType;
    }

    /**
     * Returns the range, already clamped to at least 1 by the constructor.
     */
    public int resolve() {
        return range;
    }

    @Override
    public String getType() {
        return resType;
    }

    @Override
    public int getRange() {
        return range;
    }

    public LookbackLimit getLimit() {
        return limit;
    }

    /**
     * Builds the label text from the contract description, a suffix, the period text, continuation
     * details and the time filter text, in that order.
     */
    private String buildLabel(boolean createNew, int deviation, boolean shortName, boolean detailed) {
        // Cached text short-circuits the build: detailedLabel for detailed requests, and label for
        // plain requests only when createNew is set; a plain request with createNew false always
        // builds fresh.
        if ( detailedLabel != null && detailed )
            return detailedLabel;

        if ( label != null && createNew && !detailed )
            return label;

        String s = "";

        ContractFactory factory = ContractFactory.getInstance();
        Contract c = factory.findContract(this.getName());

        // An unknown contract gives an empty label, and a caching getLabel stores that empty text
        // like any other.
        if ( c == null )
            return s;

        FutureMonthCode mc = null;
        FutureMonthCode[] mcs = null;

        boolean isContinuation = ContinuationUtils.isContinuationPeriod(resType);

        if ( isContinuation ) {

            // Formulas keep the formula contract and collect leg months into mcs; single contracts
            // are replaced by the rolled contract when rollContract returns one, and mc carries
            // the continuation month.
            if ( factory.isFormula(c) ) {
                mcs = getOrderedLegMonths(c);
            } else {

                Contract sc = ContinuationUtils.rollContract(continuation, c);
                mc = ContinuationUtils.continuationMonth(continuation, c);

                if ( sc != null ) c = sc;
            }
        } else if ( !(c instanceof ContractDetails) ) {
            if ( resType.equals("week") || resType.equals("month") ) {
                c = factory.toConcrete(c);
            } else if ( factory.canResolve(c) && !factory.isZeroQuantity(c) ) {
                Contract concrete = ContractFactory.getInstance().normalize(c);
                if ( concrete != null ) c = concrete;
            }
        }

        // toConcrete may have produced null, which also yields an empty label.
        if ( c == null )
            return s;

        s = ChartSeries.describe(c, detailed);

        // Only one suffix is added: a positive deviation comes first, e.g. 2 gives "(SD2)" with
        // shortName and "(D2)" without; otherwise evaluation mode adds lifetime minutes; otherwise
        // shortName adds "(S)".
        if ( deviation > 0 ) {
            s += shortName ?
                    "(SD" + deviation + ")" :
                    "(D" + deviation + ")";
        } else if ( ChartOptions.isEvaluationMode() ) {
            // Lifetime is in milliseconds: 5,400,000 ms divided by 60,000 is 90, giving "(90)".
            // Non-perpetual contracts use 0, and anything under 30,000 ms rounds to 0 minutes, so
            // no suffix is added.
            long lifetime = (c.isPerpetual()) ? c.getLifetime() : 0;
            int lifetimeMinutes = (int)Math.round(lifetime / (1000.0 * 60.0));
            if ( lifetimeMinutes > 0 )
                s += "(" + lifetimeMinutes + ")";
        } else if ( shortName ) {
            s += "(S)"; // short forms
        }

        // Period text comes from ChartFactory and receives the same createNew flag.
        s += " ~ " + ChartFactory.getPeriodLabel(resType, range, createNew);

        // When shortForm is true the continuation suffix is left out. For "day" that happens when
        // adjustment is off. For week, month, quarterly and yearly it always happens for stocks,
        // and for other types when adjustment is on with zero adjust days, no monthly adjustment
        // and no close equalizing. Any other period leaves shortForm false and always gets the
        // suffix.
        if ( isContinuation && continuation != null ) {
            boolean shortForm = false;
            // Type is taken from c, which for a single contract may now be the rolled contract.
            InstrumentType contractType = factory.getContractType(c);

            if ( resType.equals("day") ) {
                shortForm = !continuation.isEnableAdjustment();
            } else if ( resType.equals("week") || resType.equals("month") || resType.equals("quarterly") || resType.equals("yearly") ) {
                if ( contractType == InstrumentType.SAME_SYMBOL_FORMULA || contractType == InstrumentType.SAME_SYMBOL_STRATEGY || contractType == InstrumentType.PACKED_STRATEGY ) {
                    shortForm = continuation.isEnableAdjustment() && continuation.getAdjustDays() == 0 && !continuation.isAdjustByMonth() && !continuation.isEqualizeCloses();
                } else if ( contractType == InstrumentType.DIFFERENT_SYMBOL_FORMULA || contractType == InstrumentType.DIFFERENT_SYMBOL_STRATEGY ) {
                    shortForm = continuation.isEnableAdjustment() && continuation.getAdjustDays() == 0 && !continuation.isAdjustByMonth() && !continuation.isEqualizeCloses();
                } else if ( contractType == InstrumentType.STOCKS ) {
                    shortForm = true;
                } else {
                    shortForm = continuation.isEnableAdjustment() && continuation.getAdjustDays() == 0 && !continuation.isAdjustByMonth() && !continuation.isEqualizeCloses();
                }
            }

            if ( !shortForm ) {
                // Formula and strategy types describe per-leg months from mcs, other types the
                // single month mc; mcs is only filled on the formula branch above and mc only on
                // the other branch, so the one not filled stays null.
                if ( contractType == InstrumentType.SAME_SYMBOL_FORMULA || contractType == InstrumentType.SAME_SYMBOL_STRATEGY || contractType == InstrumentType.PACKED_STRATEGY ||
                        contractType == InstrumentType.DIFFERENT_SYMBOL_FORMULA || contractType == InstrumentType.DIFFERENT_SYMBOL_STRATEGY )
                    s += ", " + ContinuationUtils.describeContinuationMonths(continuation, mcs, createNew, true);
                else
                    s += ", " + ContinuationUtils.describeContinuation(continuation, mc, createNew);
            }
        }

        // time based filter description
        if ( timeFilter != null ) {
            String ts = "";

            // A daily chart adds the working-days marker only when the daily filter is enabled and
            // set to working days.
            if ( resType.equals("day") ) {

                DailyFilter dailyFilter = timeFilter.getDailyFilter();
                if ( dailyFilter.isEnabled() && dailyFilter.getDaysType() == DaysType.WORKING_DAYS )
                    ts = Messages.getMessage("Charts", "Wrk"); // eg. WRK = working days only
            } else if ( resType.equals("intraday") ) {

                TimeBasedFilters intradayFilter = timeFilter.getIntradayFilter();
                if ( intradayFilter.isConfigured() ) {
                    if ( intradayFilter.getHours() == HoursType.REGULAR_HOURS ) {
                        ts = Messages.getMessage("Charts", "RTH"); // eg. RTH = regular hours
                    } else if ( intradayFilter.getHours() == HoursType.CUSTOM_HOURS ) {
                        // Each custom range is written hour:minute-hour:minute with minutes
                        // zero-padded and hours not, e.g. 9:5 to 16:30 gives "9:05-16:30", plus
                        // the working-days marker for that range; ranges are joined with ", ".
                        ObjectListView intradayHours = intradayFilter.getFilter();

                        for ( int index = 0; index < intradayHours.size(); index++ ) {
                            IntradayCustomHours item = (IntradayCustomHours) intradayHours.get(index);

                            if ( index > 0 )
                                ts += ", ";

                            ts += item.getFromHour();
                            ts += ":";

                            if ( item.getFromMinute() < 10 ) // pad minutes below 10 with a leading zero
                                ts += "0";

                            ts += item.getFromMinute();
                            ts += "-";
                            ts += item.getToHour();
                            ts += ":";

                            if ( item.getToMinute() < 10 ) // pad minutes below 10 with a leading zero
                                ts += "0";

                            ts += item.getToMinute();

                            if ( item.getDays() == DaysType.WORKING_DAYS )
                                ts += " " + Messages.getMessage("Charts", "Wrk");
                        }
                    }
                }
            }

            // Empty filter text adds nothing, so the label never ends with a dangling ", ".
            if ( ts.length() > 0 )
                s += ", " + ts;
        }

        return s;
    }

    /**
     * Returns null for a null or non-formula contract. When every leg shares one continuation
     * month, it returns a one-element array holding the first leg's month; otherwise it returns
     * one slot per leg in leg order, null where a leg is null. Failures are reported, and whatever
     * array was built so far, possibly null, is returned.
     */
    private FutureMonthCode[] getOrderedLegMonths(Contract contract) {
        FutureMonthCode[] mcs = null;

        if ( contract != null ) {
            ContractFactory factory = ContractFactory.getInstance();

            try {
                if ( factory.isFormula(contract) ) {
                    ObjectListView legs = factory.asFormula(contract).getContracts();

                    // Decides between the shared single-month form and the per-leg form used by
                    // describeContinuationMonths.
                    boolean allSameMonth = this.isSameMonthForEachLeg(contract);

                    // use the same month code for all instruments
                    if ( allSameMonth ) {
                        if ( mcs == null ) mcs = new FutureMonthCode[1];

                        Contract leg = (Contract)legs.get(0);
                        if ( leg != null )
                            mcs[0] = ContinuationUtils.continuationMonth(continuation, leg);
                    } else {
                        for ( int i = 0; i < legs.size(); i++ ) {

                            if ( mcs == null )
                                mcs = new FutureMonthCode[legs.size()];

                            Contract leg = (Contract)legs.get(i);
                            if ( leg != null )
                                mcs[i] = ContinuationUtils.continuationMonth(continuation, leg);
                        }
                    }
                }
            } catch (Throwable t) {
                ErrorReporter.report(t, this.getClass(), "RegularChartDescriptor - getOrderedLegMonths() - " +
                        "exception when obtaining the ordered months for each leg for contract: " + contract);
            }
        }

        return mcs;
    }

    /**
     * Compares each non-null leg's continuation month with the first leg's, e.g. when the first
     * two legs share a month and the third differs, it returns false at the third leg. A null
     * month on either side also gives false. A single leg, a null leg list or a non-formula
     * contract gives true, and any exception gives false.
     */
    private boolean isSameMonthForEachLeg(Contract contract) {
        ContractFactory factory = ContractFactory.getInstance();
        FutureMonthCode prev = null;
        boolean allSameMonth = true;

        try {
            if ( factory.isFormula(contract) ) {
                ObjectListView legs = factory.asFormula(contract).getContracts();

                if ( legs != null ) {
                    Contract leg1 = (Contract)legs.get(0);
                    if ( leg1 != null )
                        prev = ContinuationUtils.continuationMonth(continuation, leg1);

                    for ( int i = 1; i < legs.size(); i++ ) {
                        Contract leg = (Contract)legs.get(i);

                        if ( leg != null ) {
                            FutureMonthCode curr = ContinuationUtils.continuationMonth(continuation, leg);

                            if ( prev == null || curr == null ) {
                                allSameMonth = false; // cannot use empty month codes
                                break;
                            }

                            if ( !prev.equals(curr) ) {
                                allSameMonth = false;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "RegularChartDescriptor - isSameMonthForEachLeg()");
            allSameMonth = false;
        }

        return allSameMonth;
    }

    /**
     * Cached plain label with deviation 0 and the long form.
     */
    public String getLabel() {
        return getLabel(true, false);
    }

    public String getLabel(boolean createNew) {
        return getLabel(createNew, 0, false);
    }

    public String getLabel(boolean createNew, boolean shortName) {
        return getLabel(createNew, 0, shortName);
    }

    /**
     * With createNew, the result is cached in label and reused until label is cleared or the
     * deviation differs from the stored one; rebuilding also drops detailedLabel. The cache does
     * not track shortName, so a later call with the same deviation and another shortName returns
     * the earlier text. Without createNew, the label is built each time and neither the cache nor
     * the stored deviation changes.
     */
    public synchronized String getLabel(boolean createNew, int deviation, boolean shortName) {
        if ( createNew ) {
            if ( label == null || this.deviation != deviation ) {
                // re-create label if called with new deviation value
                this.deviation = deviation;
                clearLabels();
                label = buildLabel(createNew, deviation, shortName, false);
            }

            return label;
        } else {
            return buildLabel(createNew, deviation, shortName, false);
        }
    }

    /**
     * Same caching rules as the three-argument form, but the result is stored in detailedLabel
     * whatever detailed is, and a rebuild clears label as well.
     */
    public String getLabel(boolean createNew, int deviation, boolean shortName, boolean detailed) {
        if ( createNew ) {
            if ( detailedLabel == null || this.deviation != deviation ) {
                // re-create label if called with new deviation value
                this.deviation = deviation;
                clearLabels();
                detailedLabel = buildLabel(createNew, deviation, shortName, detailed);
            }

            return detailedLabel;
        } else {
            return buildLabel(createNew, deviation, shortName, detailed);
        }
    }

    /**
     * Built only from resolution type and range, so descriptors for different contracts with the
     * same period share a key.
     */
    public String getCacheKey() {
        return ChartFactory.getPeriodLabel(getCode(), resolve(), false);
    }

    /**
     * Replaces the cached plain label; it stays until clearLabels runs or a caching getLabel call
     * arrives with a different deviation.
     */
    public synchronized void setLabel(String val) {
        label = val;
    }

    public synchronized void clearLabels() {
        label = null;
        detailedLabel = null;
    }

    public ContinuationSettings getContinuation() {
        return continuation;
    }

    public IntradayBuildDescriptor getIntradayBuild() {
        return intradayBuild;
    }

    public TimeBasedFilterDescriptor getTimeFilter() {
        return timeFilter;
    }

    /**
     * Equal when contract name, resolution type and range match, the intraday build settings match
     * for intraday charts (both null also counts), and the time filters match or are both null.
     * Limit, continuation and the settlements flag are not compared. A null or non-ChartDescriptor
     * argument throws inside the try and yields false.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            ChartDescriptor d = (ChartDescriptor)obj;
            boolean ret = d.getName().equals(this.getName()) && d.getCode().equals(this.getCode()) && d.resolve() == this.resolve();

            if ( ret ) {
                // verify instance properties too
                if ( resType.equals("intraday") ) {
                    if ( d.intradayBuild != null && intradayBuild != null )
                        ret = d.intradayBuild.equals(intradayBuild);
                    else
                        ret = d.intradayBuild == null && intradayBuild == null;
                }

                if ( ret )
                    ret = timeFilter == null && d.timeFilter == null || (timeFilter != null && d.timeFilter != null && timeFilter.equals(d.timeFilter));
            }

            return ret;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Mixes in the same fields equals compares, and adds intradayBuild only for intraday charts,
     * so two equal descriptors produce the same hash as long as the field types hash consistently
     * with their equals.
     */
    @Override
    public int hashCode() {
        byte prime = 31;
        int result = 1;
        result = 31 * result + Objects.hashCode(this.getName());
        result = 31 * result + ("intraday".equals(resType) ? Objects.hashCode(intradayBuild) : 0);
        result = 31 * result + Integer.hashCode(range);
        result = 31 * result + Objects.hashCode(resType);
        result = 31 * result + Objects.hashCode(timeFilter);
        return result;
    }

    /**
     * Round-trips through XML, so the copy gets empty label caches and continuation re-adjusted by
     * fromXml; the result is null if parsing fails.
     */
    @Override
    public Object clone() {
        return fromXml(toXml(this));
    }

    /**
     * Goes through the full constructor, so continuation is re-resolved for the new contract and
     * includeSettlements starts at true in the copy.
     */
    public ChartDescriptor withContract(String name)
    {
        return new ChartDescriptor(
            name,
            this.resType,
            this.range,
            this.limit,
            this.continuation,
            this.intradayBuild,
            this.timeFilter
        );
    }

    /**
     * The new range is clamped to at least 1, and continuation is re-checked against the new
     * resolution, so settings with adjustment may fall back to the default.
     */
    public ChartDescriptor withResolution(String resolution, int range, LookbackLimit limit)
    {
        return new ChartDescriptor(
            this.getName(),
            resolution,
            range,
            limit,
            this.continuation,
            this.intradayBuild,
            this.timeFilter
        );
    }

    /**
     * The given settings are still resolved, so null or disallowed settings with adjustment become
     * the default.
     */
    public ChartDescriptor withContinuation(ContinuationSettings continuation)
    {
        return new ChartDescriptor(
            this.getName(),
            this.resType,
            this.range,
            this.limit,
            continuation,
            this.intradayBuild,
            this.timeFilter
        );
    }

    /**
     * Writes the attribute and child names that fromXml reads back. Limit attributes are written
     * only for a non-null limit, and settlements is always either "include" or "exclude".
     */
    public static XmlNode toXml(ChartDescriptor cd) {
        XmlNode xml = new XmlNode("chart");

        xml.setAttribute("contract", cd.getName());
        xml.setAttribute("resType", cd.getCode());
        xml.setAttribute("resRange", String.valueOf(cd.resolve()));

        LookbackLimit limit = cd.getLimit();

        if ( limit != null ) {
            xml.setAttribute("limitType", LookbackLimit.typeName(limit.getType()));
            xml.setAttribute("limitStep", String.valueOf(limit.getCount()));
            xml.setAttribute("limitTimestamp", String.valueOf(limit.getTimestamp()));
        }

        if ( cd.isIncludeSettlements() )
            xml.setAttribute("settlements", "include");
        else
            xml.setAttribute("settlements", "exclude");

        ContinuationSettings.save(cd.getContinuation(), xml);

        IntradayBuildDescriptor intradayBuild = cd.getIntradayBuild();

        if ( intradayBuild != null ) {
            XmlNode id = new XmlNode("intraday_build");

            id.setAttribute("useResumeTS", String.valueOf(intradayBuild.isAlignResume()));
            id.setAttribute("useOnlyOpenTS", String.valueOf(intradayBuild.isAlignOpen()));
            // The "minutes" attribute holds getHours(), and fromXml passes it back as the third
            // IntradayBuildDescriptor constructor argument.
            id.setAttribute("minutes", String.valueOf(intradayBuild.getHours()));

            xml.addChild(id);
        }

        TimeBasedFilterDescriptor timeFilter = cd.getTimeFilter();

        if ( timeFilter != null )
            xml.addChild(TimeBasedFilterDescriptor.toXml(timeFilter));

        return xml;
    }

    /**
     * Returns null instead of throwing when anything outside the optional sections fails, e.g. a
     * missing or non-numeric resRange.
     */
    public static ChartDescriptor fromXml(XmlNode tree) {
        try {
            String contract = tree.getAttribute("contract");
            String resType = tree.getAttribute("resType");
            int resRange = Integer.parseInt(tree.getAttribute("resRange"));

            LookbackLimit limit = null;

            // Limit type 0 reads a timestamp, and any other type reads a step count; a missing or
            // unparsable value leaves the limit null instead of failing the whole load.
            try {
                byte typeId = LookbackLimit.typeFromName(tree.getAttribute("limitType"));

                if ( typeId == 0 ) {
                    long ts = Long.parseLong(tree.getAttribute("limitTimestamp"));
                    limit = new LookbackLimit(ts);
                } else {
                    int step = Integer.parseInt(tree.getAttribute("limitStep"));
                    limit = new LookbackLimit(typeId, step);
                }
            } catch (Throwable t) {
                limit = null;
            }

            // Only the exact value "exclude" turns settlements off, so a missing attribute keeps
            // them included.
            boolean _included = true;
            String _inc = tree.getAttribute("settlements");
            if ( "exclude".equals(_inc) ) _included = false;

            ContinuationSettings continuation = ContinuationSettings.load(tree);

            // Loaded settings are adjusted for the symbol here and then resolved again by the
            // constructor.
            continuation = ContinuationUtils.adjustForSymbol(resType, continuation, contract);

            IntradayBuildDescriptor intradayBuild = null;
            XmlNode ibxml = tree.getChild("intraday_build");

            // A broken intraday_build child is reported and left null, and the descriptor still
            // loads.
            if ( ibxml != null ) {
                try {
                    boolean useResumeTS = Boolean.parseBoolean(ibxml.getAttribute("useResumeTS"));
                    boolean useOnlyOpenTS = Boolean.parseBoolean(ibxml.getAttribute("useOnlyOpenTS"));
                    int minutes = Integer.parseInt(ibxml.getAttribute("minutes"));
                    intradayBuild = new IntradayBuildDescriptor(useResumeTS, useOnlyOpenTS, minutes);
                } catch (Throwable ex) {
                    ErrorReporter.report(ex, ChartDescriptor.class, "from xml to intraday build descriptor");
                }
            }

            TimeBasedFilterDescriptor timeFilter = null;
            XmlNode tbfXml = tree.getChild("time_based_filter");
            if ( tbfXml != null ) timeFilter = TimeBasedFilterDescriptor.fromXml(tbfXml);

            ChartDescriptor cd = new ChartDescriptor(
                    contract,
                    resType,
                    resRange,
                    limit,
                    continuation,
                    intradayBuild,
                    timeFilter
            );

            // Set after construction because the full constructor always starts the flag at true.
            cd.setIncludeSettlements(_included);
            return cd;

        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Maps resolution codes to bar types; null, "quarterly", "yearly" and any other unlisted code
     * give null.
     */
    public static BarType2 toChartType(String str) {
        BarType2 type = null;

        if ( str != null ) {
            if ( str.equals("day") ) {
                type = BarType2.DAILY;
            } else if ( str.equals("month") ) {
                type = BarType2.MONTHLY;
            } else if ( str.equals("intraday") ) {
                type = BarType2.MINUTELLY;
            } else if ( str.equals("week") ) {
                type = BarType2.WEEKLY;
            } else if ( str.equals("tick") ) {
                type = BarType2.TICKS;
            } else if ( str.equals("volume") ) {
                type = BarType2.VOLUME;
            } else if ( str.equals("pchange") ) {
                type = BarType2.PRICE_CHANGE;
            } else if ( str.equals("prange") ) {
                type = BarType2.PRICE_RANGE;
            }
        }

        return type;
    }

    public boolean isIncludeSettlements() {
        return includeSettlements;
    }

    public void setIncludeSettlements(boolean val) {
        includeSettlements = val;
    }
}
