/*
 * Describes one chart spread, either as a list of legs with multipliers or as a formula whose
 * variables become legs, together with its resolution type and range, lookback limit, continuation
 * (roll) settings, intraday build settings and time filter. Leg changes recompute a common leg
 * side, which in turn sets the tick size. Display labels are built from the legs or the formula,
 * then a period suffix, roll description and time filter text are added; the label with markers is
 * cached and must be cleared on every change that affects it. Descriptors are written to and read
 * from XML, and clone and the with* methods build changed copies through that round trip.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.ContractType;
import CVS.contract.FutureMonthCode;
import CVS.contract.GoDerivedContract;
import CVS.contract.InstrumentType;
import CVS.contract.PriceCodec;
import CVS.contract.Strategy;
import CVS.contract.SyntheticContract;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.G.expression.Expression2;
import CVS.xml.XmlNode;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;

//bean for resolution, limit and continuation settings for spread
public class SpreadDescriptor implements NamedItem, Cloneable {
    /**
     * Compared against the literal period names "day", "week", "month", "quarterly", "yearly" and
     * "intraday" by the label and roll-setting logic.
     */
    private String resType;
    /**
     * The main constructor stores at least 1 here, so 0 or -3 become 1.
     */
    private int resRange;
    private LookbackLimit limit;
    /**
     * True when the legs and their multipliers define the spread; false when the formula does, and
     * legs are then just its variables.
     */
    private boolean legBased;
    private Expression2 formula;
    /**
     * Same formula text, but derived and synthetic symbols are replaced by their base contracts;
     * used for the sd label.
     */
    private Expression2 sdFormula;
    /**
     * Like sdFormula, but synthetic symbols are replaced by their resolved contract rather than
     * their base; used for the dd label.
     */
    private Expression2 deviationFormula;
    /**
     * Label with markers built by buildLabel; null means it must be rebuilt on next request.
     */
    private String cachedLabel;
    /**
     * Group index the cached label was built for; getKeyedLabel rebuilds when a different index is
     * asked for.
     */
    private int cachedDecimals;
    /**
     * Side shared by every leg, or ' ' when legs differ, when there are no legs, or when a formula
     * spread is linear.
     */
    private char resolutionType; //common side of all legs, or ' '
    /**
     * Price unit for resolutionType, or 0.0001 when the codec gives NaN.
     */
    private double tickSize;
    private LegMatchSetting resExtras;
    /**
     * Holds Leg objects in insertion order (sorted order for formula spreads); equals compares
     * them by index.
     */
    ObjectList legs;
    private ContinuationSettings rollSettings;
    private TimeBasedFilterDescriptor timeFilter;
    private IntradayBuildDescriptor intradayBuild;

    //constructor
    public SpreadDescriptor( String resType, int resRange, LookbackLimit limit ) {
        // Delegates with no roll settings, intraday build or time filter.
        this(resType, resRange, limit, null );
    }

    //constructor
    public SpreadDescriptor( String resType, int resRange, LookbackLimit limit, ContinuationSettings rollSettings ) {
        this(resType, resRange, limit, rollSettings, null, null);
    }

    //constructor
    public SpreadDescriptor( String resType, int resRange, LookbackLimit limit,
                             ContinuationSettings rollSettings, IntradayBuildDescriptor intradayBuild, TimeBasedFilterDescriptor timeFilter ) {
        // Main constructor; every other constructor ends here, so legs start empty and the spread
        // starts as leg based.
        this.resType = resType;
        this.resRange = Math.max(resRange, 1);
        this.limit = limit;
        this.resExtras = new LegMatchSetting(resType);
        this.rollSettings = rollSettings;
        this.intradayBuild = intradayBuild;
        this.timeFilter = timeFilter;
        // Starts with room for two legs; addLeg grows it.
        legs = new ObjectList(2);
        legBased = true;
		formula = null;
		cachedLabel = null;
		resolutionType = ' ';
        // resolutionType is still ' ' at this point, so the tick size is the unit for ' ' or the
        // 0.0001 fallback until legs are added.
        computeTickSize();
    }

    //constructor
    public SpreadDescriptor( String formula, String resType, int resRange, LookbackLimit limit ) {
        this(formula, resType, resRange, limit, null );
    }

    //constructor
    public SpreadDescriptor( String formula, String resType, int resRange, LookbackLimit limit, ContinuationSettings rollSettings ) {
        this(formula, resType, resRange, limit, rollSettings, null, null);
    }

    //constructor
    public SpreadDescriptor( String formula, String resType, int resRange, LookbackLimit limit,
                             ContinuationSettings rollSettings, IntradayBuildDescriptor intradayBuild, TimeBasedFilterDescriptor timeFilter) {
        // Builds an empty leg-based descriptor first, then switches it to formula mode and fills
        // the legs from the formula variables.
        this(resType, resRange, limit, rollSettings, intradayBuild, timeFilter);
        legBased = false;
        // NaN is passed as the default price, so every leg created from the formula carries a NaN
        // multiplier.
        parseFormula(formula, Double.NaN);
        cachedLabel = null;
    }

    //clear legs
    public void clearLegs() {
        // Only the leg list is released; the cached label, resolution type and tick size keep
        // their current values.
        legs.release();
    }

    //parse formula expression and add its variables as legs
    private void parseFormula(String formulaTxt, double defaultPrice) {
        // Builds the three expressions from the raw text before any symbol is canonicalized, then
        // renames symbols inside formula and sdFormula.
        formula = new Expression2(formulaTxt);
        //create sd formula
        sdFormula = new Expression2(buildFormulaText(formulaTxt, true));
        deviationFormula = new Expression2(buildFormulaText(formulaTxt, false));

        //normalize symbols in the expressions
        canonicalizeSymbols(formula);

        canonicalizeSymbols(sdFormula);

        //store distinct symbols as legs
        ObjectList symbols = new ObjectList();
        // Names are read after canonicalization, so legs use the canonical symbol names.
        for (Enumeration e = formula.getNames(); e.hasMoreElements(); ) {
            symbols.add((String) e.nextElement());
        }
        // Sorting fixes leg order independently of the expression's name enumeration order, which
        // matters because equals and hashCode depend on leg order.
        Sorter.sort(symbols);
        for (int i = 0; i < symbols.size(); i++) {
            // addLeg silently skips names the contract factory cannot find, so the leg count can
            // be lower than the variable count.
            addLeg((String) symbols.get(i), defaultPrice);
        }
        symbols.release();
    }

    //normalize formula symbols to canonical form
    private void canonicalizeSymbols(Expression2 formula1) {
        // Renames each known variable to its canonical contract string; names the factory cannot
        // find are left as they are.
        ContractFactory cf = ContractFactory.getInstance();
        Vector varNames = formula1.copyNames();
        for (int i = 0; i < varNames.size(); i++) {
            String name = (String) varNames.elementAt(i);
            Contract c = cf.findContract(name);
            if (c != null) {
                // Only synthetic prices whose type is not NC are replaced by their simplified
                // source contract; a null simplification keeps the original contract.
                if (cf.isSynthPrice(c) && cf.asSynthPrice(c).getType() != ContractType.NC) { //convert to the source contract
                    Contract sc=cf.simplifyFormula(c);
					if (sc!=null) {
						c=sc; //found the source
					}
                }
                // Runs on the possibly replaced contract, so a synthetic price that simplifies to
                // a strategy is also brought to its typed strategy form.
                if (cf.isStrategy(c)) { //get to the typed strategy form
					Strategy cs=cf.asStrategy(c);
					if (cs!=null) {
						cs=cf.toTypedStrategy(cs);
					}
					if (cs!=null) {
						c=cs;
					}
                }
                String newName = c.toString();
                // Renaming happens only when the canonical string differs, e.g. a name already in
                // canonical form is left untouched.
                if (!name.equals(newName)) {
                    formula1.renameVariable(name, newName);
                }
            }
        }
    }

    //get leg based flag
    public boolean isLegBased() {
        return legBased;
    }

    //set leg based flag
    public void setLegBased( boolean legBased ) {
        // The flag decides which branch buildLabelParts takes, so the cached label is dropped.
        this.legBased = legBased;
        clearCachedLabel();
    }

    //take the leg matching of another descriptor's options
    public void setOptions( LegMatchSetting options ) {
        // Only the match-by setting is copied; a null argument leaves the current setting
        // unchanged.
        if (options != null) {
            resExtras.setMatchBy(options.getMatchBy());
        }
    }

    //get formula expression
    public Expression2 getFormula() {
        return formula;
    }

    //get formula expression for sd
    public Expression2 getSdFormula() {
        return sdFormula;
    }

    //add leg
    public void addLeg( String symbolName, double multiplier ) {
        // Unknown symbols are ignored without error; the stored name is the contract's toString
        // form, not necessarily the name passed in.
        Contract c = ContractFactory.getInstance().findContract(symbolName);
        if (c == null) {
            return;
        }
        String symbolName1 = c.toString();
        legs.add(new Leg(this, symbolName1, multiplier, c.getPriceSymbol()));
		clearCachedLabel();
		// Each new leg can change the common side, and computeResolutionType also refreshes the
		// tick size.
		computeResolutionType();
    }

    //get leg count
    public int getLegCount() {
        return legs.size();
    }

    //get leg object
    public Leg getLeg( int i ) {
        return (Leg) (legs.get(i));
    }

    //rename leg symbol
    public void renameLeg( String oldSymbol, String newSymbol ) {
        // Returns without change when the names are equal, when no leg has oldSymbol, or when
        // newSymbol is not a known contract; the new leg keeps newSymbol exactly as given.
        if (oldSymbol.equals(newSymbol)) {
            return;
        }
		//find leg
        Leg ol = null;
        for (int i = 0; i < legs.size(); i++) {
            Leg l = (Leg) (legs.get(i));
            if (l.getSymbolName().equals(oldSymbol)) {
                ol = l;
                break;
            }
        }
		//get multiplier and rename
		if (ol==null) {
			return;
		}
		// Formula legs get NaN as their multiplier; leg-based spreads keep the old leg's
		// multiplier below.
		double multiplier=Double.NaN;
		//get contract
        Contract c = ContractFactory.getInstance().findContract(newSymbol);
        if (c == null) {
            return;
        }
        // In formula mode the variable is renamed in formula only, so the leg names and the
        // formula stay in step.
        if (formula != null) {
            formula.renameVariable(oldSymbol, newSymbol);
        } else {
            multiplier=ol.getPrice();
        }
		//get leg index
		int idx=legs.indexOf(ol);
		if (idx<0) {
			return;
		}
        //create new leg with new symbol
        Leg nl = new Leg(this, newSymbol, multiplier, c.getPriceSymbol());
		// Replaces the leg in place, so the leg order and the other legs' positions are unchanged.
		legs.set(nl, idx);
		clearCachedLabel();
    }

    /**
     * NamedItem accessor returning the same value as getResType; getRange likewise mirrors
     * getResRange.
     */
    @Override
    public String getType() {
        return resType;
    }

    @Override
    public int getRange() {
        return resRange;
    }

    //get resolution type
    public String getResType() {
        return resType;
    }

    //get resolution range
    @Override
    public int getResRange() {
        return resRange;
    }

    //get limit object
    public LookbackLimit getLimit() {
        return limit;
    }

    //get leg matches
    public LegMatchSetting getResExtras() {
        return resExtras;
    }

    //get roll settings
    public ContinuationSettings getRollSettings() {
        return rollSettings;
    }

    //get intraday build descriptor
    public IntradayBuildDescriptor getIntradayBuild() {
        return intradayBuild;
    }

    //get time based filter descriptor
    public TimeBasedFilterDescriptor getTimeFilter() {
        return timeFilter;
    }

    //get resolution type, computing it if not set
    public char getResolutionType() {
        // ' ' is also a normal computed result (mixed sides or linear formula), so in that case
        // the leg scan is repeated on every call.
        if (resolutionType == ' ') {
            computeResolutionType();
        }
        return resolutionType;
    }

    //get tick size
    public double getTickSize() {
        return tickSize;
    }

    //compute resolution type
    private void computeResolutionType() {
        // Takes the first leg's side and clears sameSide as soon as any leg differs; with sides
        // X,X the result is X, with X,Y it is ' ', and with no legs it stays ' '.
        boolean sameSide = true;
        char resTp = ' ';
        for (int i = 0; i < legs.size(); i++) {
            Leg l = (Leg) (legs.get(i));
			if (resTp==' ') resTp = l.getSide();
            if (resTp != l.getSide()) {
                sameSide = false;
            }
        }
        //test linearity
        boolean isLinear = false;
        // Only formula spreads can be linear; a linear formula forces ' ' even when all legs share
        // a side.
        if (!legBased && formula != null) {
			isLinear = formula.isLinear();
        }
        //set resolution type
        if (sameSide && !isLinear) { //use resolution type
			resolutionType = resTp;
        } else { //use default
			resolutionType = ' ';
        }
		// Tick size depends on resolutionType, so it is refreshed every time the type is
		// recomputed.
		computeTickSize();
    }

	//compute tick size
	private void computeTickSize() {
		tickSize = PriceCodec.getUnit(resolutionType);
		// Fallback tick size for resolution types the codec has no unit for.
		if (Double.isNaN(tickSize)) tickSize = 0.0001;
	}
	
    //build label
    private String buildLabel(boolean sdType, boolean ddType, boolean keepMarkers, int deviationIndex, boolean isShortLabel) {
        // A non-null cachedLabel is returned for any label with markers, whatever the other
        // arguments are. Every change that affects the label has to call clearCachedLabel.
        if (keepMarkers && cachedLabel != null) {
            // Any non-null cached label wins here regardless of sdType, ddType, deviationIndex or
            // isShortLabel; getKeyedLabel nulls it first when it wants a fresh build.
            return cachedLabel;
        }
        String label = buildLabelParts( sdType, ddType, deviationIndex, isShortLabel );
        // The period suffix is only added to a non-empty label, e.g. "A - B ~ " followed by the
        // period label for resType and resRange.
        if (label.length() > 0) {
            label += " ~ " + ChartFactory.getPeriodLabel(resType, resRange, keepMarkers);
        }

		FutureMonthCode baseMonth = null;
		FutureMonthCode[] months = null;
        // With one shared month, the first leg's continuation month stands for all legs, and a
        // one-entry months array is built only when leg descriptors are shown.
        if (isSameMonthForEachLeg()) {
            Contract baseContract = ContractFactory.getInstance().findContract(getLeg(0).getSymbolName());
			if (baseContract!=null) {
				baseMonth=ContinuationUtils.continuationMonth(rollSettings, baseContract);
			}
			if (needsLegDescriptors()) {
				months=new FutureMonthCode[1];
				months[0]=baseMonth;
			}
		} else {
			// For leg-based spreads formula is null, so months stays null here.
			months = legMonthsFor(formula);
		}

		//when roll settings are available attach them
		if (ContinuationUtils.isContinuationPeriod(resType) && rollSettings!=null) {
			//settings that are not shown in the label
			boolean emptySettings=false;
			if (resType.equals("day")) {
				// For daily data the settings count as empty whenever adjustment is disabled.
				emptySettings=!rollSettings.isEnableAdjustment();
			} else if (resType.equals("week") || resType.equals("month") || resType.equals("quarterly") || resType.equals("yearly")) {
				boolean isSameSymbol=isSameSymbolLegs();
				int lcount=getLegCount();
				// Same-symbol spreads with several legs count as empty whenever there are no
				// adjust days, no month adjustment and no close equalizing, whether or not
				// adjustment is enabled.
				if (isSameSymbol && lcount>1) {
					emptySettings=rollSettings.getAdjustDays()==0 && !rollSettings.isAdjustByMonth() && !rollSettings.isEqualizeCloses();
				} else {
					// Other weekly-or-longer spreads also need adjustment to be enabled to count
					// as empty, so disabled adjustment is still described.
					emptySettings=rollSettings.isEnableAdjustment() && rollSettings.getAdjustDays()==0 && !rollSettings.isAdjustByMonth() && !rollSettings.isEqualizeCloses();
				}
			} else {
				emptySettings=rollSettings.isEnableAdjustment() && rollSettings.getAdjustDays()==0 && !rollSettings.isAdjustByMonth() && !rollSettings.isEqualizeCloses();
			}
			if (!emptySettings) {
				// Several legs or a single strategy leg get a per-leg month description; a single
				// plain leg is described by its base month.
				if (needsLegDescriptors()) {
					label+=", "+ContinuationUtils.describeContinuationMonths( rollSettings, months, keepMarkers, true );
				} else {
					label+=", "+ContinuationUtils.describeContinuation( rollSettings, baseMonth, keepMarkers );
				}
			}
		}

		//when intraday filter is available attach it
		if (timeFilter!=null) {
			String lbl="";
			// Daily data only shows the working-days marker, and only when the daily filter is
			// enabled with working days.
			if (resType.equals("day")) {
				DailyFilter df=timeFilter.getDailyFilter();
				if (df.isEnabled()) {
					if (df.getDaysType()==DaysType.WORKING_DAYS) {
						lbl=Messages.getMessage("Charts", "Wrk");
					}
				}
			} else if (resType.equals("intraday")) {
				TimeBasedFilters f=timeFilter.getIntradayFilter();
				if (f.isConfigured()) {
					if (f.getHours()==HoursType.REGULAR_HOURS) {
						lbl=Messages.getMessage("Charts", "RTH");
					} else if (f.getHours()==HoursType.CUSTOM_HOURS) {
						// Custom hours become comma-separated ranges with zero-padded minutes but
						// unpadded hours, e.g. 9:05 to 16:00 gives "9:05-16:00", each followed by
						// the working-days marker when set.
						ObjectListView p=f.getFilter();
						for (int i=0; i<p.size(); i++) {
							IntradayCustomHours ci=(IntradayCustomHours)p.get(i);
							if (i>0) lbl+=", ";
							lbl+=String.valueOf(ci.getFromHour());
							lbl+=":";
							if (ci.getFromMinute()<10) lbl+="0";
							lbl+=String.valueOf(ci.getFromMinute());
							lbl+="-";
							lbl+=String.valueOf(ci.getToHour());
							lbl+=":";
							if (ci.getToMinute()<10) lbl+="0";
							lbl+=String.valueOf(ci.getToMinute());
							if (ci.getDays()==DaysType.WORKING_DAYS) {
								lbl+=" "+Messages.getMessage("Charts", "Wrk");
							}
						}
					}
				}
			}
			// Filter text is appended only when something was produced, e.g. ", RTH".
			if (lbl.length()>0) {
				label+=", "+lbl;
			}
		}
        return label;
    }

	//data for month label
	private FutureMonthCode[] legMonthsFor( Expression2 formula1 ) {
		// The array is sized on the first variable, so it stays null for a null formula or a
		// formula without variables; entries stay null for names the factory cannot find.
		FutureMonthCode[] ret=null;
		if (formula1!=null) {
			Vector v=formula1.copyNames();
			for (int i=0; i<v.size(); i++) {
				if (ret==null) ret=new FutureMonthCode[v.size()];
				String n=(String)v.elementAt(i);
				Contract c=ContractFactory.getInstance().findContract(n);
				if (c!=null) {
					ret[i]=ContinuationUtils.continuationMonth(rollSettings, c);
				}
			}
		}
		return ret;
	}
	
    //get label built from sd leg names
    public String getLabel() {
        // Leg names only, taken from each leg's primary name, without period, roll or filter text.
        return buildLabelParts(true, false, 0, false);
    }

    //get label built from leg names
    public String getLegLabel() {
        // Plain leg symbols without period suffix; equals and withRollSettings compare and
        // validate against this text.
        return buildLabelParts(false, false, 0, false);
    }

    //build label parts
	private String buildLabelParts( boolean sdType, boolean ddType, int deviationIndex, boolean isShortLabel ) {
		String label = "";
        // Leg-based labels join legs with " + " or " - ", moving a negative sign into the operator
        // for every leg after the first.
        if (legBased) {
            for (int i = 0; i < legs.size(); i++) {
                Leg leg = (Leg) (legs.get(i));
                double mult = leg.getPrice();
                if (label.length() > 0) {
                    if (mult < 0) {
                        label += " - ";
                        mult = -mult;
                    } else {
                        label += " + ";
                    }
                }
                // Integer multipliers other than 1 are printed as "n * ", fractions as "x * ";
                // legs (A,1),(B,-2) give "A - 2 * B", and a first leg of -1 gives "-1 * A".
                int imult = (int) mult;
                if (imult == mult) { //integer
                    if (imult != 1) {
                        label += imult + " * ";
                    }
                } else {
                    label += mult + " * ";
                }
				//append symbol
				ContractFactory cf2=ContractFactory.getInstance();
				String symLegName=leg.getSymbolName();
				// The sd label uses each leg's primary name and the dd label its secondary name;
				// the plain label uses the stored symbol name.
				if (sdType) symLegName=leg.getPrimaryName();
				else if (ddType) symLegName=leg.getSecondaryName();
				Contract legc=cf2.findContract(symLegName);
				//normalize leg unless it is already a detailed contract
				if (!(legc instanceof ContractDetails) && cf2.canResolve(legc) && !cf2.isZeroQuantity(legc)) {
					Contract legce=ContractFactory.getInstance().normalize(legc);
					if (legce!=null) {
						legc=legce;
					}
				}
				//for continuation periods use concrete contracts unless all legs share a symbol
				if (!isSameSymbolLegs()) {
					if (resType.equals("day") && rollSettings!=null && rollSettings.isEnableAdjustment()) {
						legc=cf2.toConcrete(legc);
					} else if (resType.equals("week") || resType.equals("month") || resType.equals("quarterly") || resType.equals("yearly")) {
						legc=cf2.toConcrete(legc);
					}
				}
				// When no contract is available the raw leg name is used, picked by the same sd/dd
				// rule as above.
				String nm=null;
				if (legc!=null) {
					nm=legc.getName();
				} else {
					nm=leg.getSymbolName();
					if (sdType) {
						nm=leg.getPrimaryName();
					} else if (ddType) {
						nm=leg.getSecondaryName();
					}
				}
				if (deviationIndex>0) { //deviation
					// Deviation labels get "(D2)" for index 2, or "(SD2)" in the short form; the
					// other suffixes are then skipped.
					nm+=isShortLabel ?"(SD"+deviationIndex+")" :"(D"+deviationIndex+")";
				} else {
					if (ChartOptions.isEvaluationMode()) {
						// Lifetime is converted from milliseconds and rounded, e.g. 5400000 gives
						// "(90)"; non-perpetual or missing contracts give 0 and no suffix.
						int lifetimeMinutes=(int)Math.round((legc!=null && legc.isPerpetual() ? legc.getLifetime() : 0L)/60000.0); //lifetime in minutes
						if (lifetimeMinutes>0) {
							nm+="("+lifetimeMinutes+")";
						}
					} else { //regular mode
						if (isShortLabel) nm+="(S)";
					}
				}
				label+=nm;
            }
        } else {
			// Works on a fresh expression from the canonical form, so renaming variables for
			// display does not change the stored formula.
			Expression2 lf=new Expression2(formula.getCanonicalForm());
			ContractFactory cf2=ContractFactory.getInstance();
			Hashtable fn=new Hashtable(legs.size()); //full names
			//for each leg find the full name
			for (int i=0; i<legs.size(); i++) {
				Leg leg=(Leg)legs.get(i);
				String n;
				if (sdType) {
					n=leg.getPrimaryName();
				} else if (ddType) {
					n=leg.getSecondaryName();
				} else {
					n=leg.getSymbolName();
				}
				Contract lc=cf2.findContract(n);
				// A leg whose contract cannot be found makes the whole formula label empty, which
				// also drops the period suffix in buildLabel.
				if (lc==null) return "";
				//resolve symbol
				if (!(lc instanceof ContractDetails) && cf2.canResolve(lc) && !cf2.isZeroQuantity(lc)) { //resolve leg name in case this is not detailed one
					Contract lce=ContractFactory.getInstance().normalize(lc);
					if (lce!=null) {
						lc=lce;
					}
				}
				n=lc.getName();
				//suffix deviation if enabled
				if (deviationIndex>0) {
					n+=isShortLabel ?"(SD"+deviationIndex+")" :"(D"+deviationIndex+")";
				} else {
					if (isShortLabel) n+="(S)";
				}
				// Renames the leg's stored symbol in the display copy to the resolved name plus
				// any suffix, e.g. "A-B" can become "A(S)-B(S)".
				lf.renameVariable(leg.getSymbolName(), n);
				//remember
				fn.put(n, leg.getSymbolName());
			}
			//use formula as a label of the spread
			if (sdType) {
				// The sd and dd labels come straight from the stored expressions, so the per-leg
				// renaming above only affects the plain label.
				label+=sdFormula.getCanonicalForm();
			} else if (ddType) {
				label+=deviationFormula.getCanonicalForm();
			} else {
				label+=lf.getCanonicalForm();
			}
        }
        return label;
	}
	
    //get label with period suffix
    public String getSuffixedLabel( boolean keepMarkers ) {
        // Uses the cached label when markers are kept and one exists, but never stores a new one.
        return buildLabel(false, false, keepMarkers, 0, false);
    }

    //get cached label with markers
    public String getSdLabel() {
        // Cached marker label for group index 0, built from plain leg names rather than sd names.
        return getCachedLabel(true);
    }

    //get label with period suffix, cached when markers are kept
    public String getCachedLabel( boolean keepMarkers ) {
        return getKeyedLabel(keepMarkers, 0, false);
    }

    /**
     * The cache is keyed only by the group index, so a label built with one isShortLabel value is
     * returned for later calls with the other while the index is unchanged.
     */
    public synchronized String getKeyedLabel( boolean keepMarkers, int groupIndex, boolean isShortLabel) {
        if (keepMarkers) {
			if ((cachedLabel==null) || (cachedDecimals!=groupIndex)) {
				cachedDecimals=groupIndex;
				// Must be nulled before building, because buildLabel returns any non-null cached
				// label early when markers are kept.
				cachedLabel = null;
				cachedLabel = buildLabel(false, false, keepMarkers, groupIndex, isShortLabel);
			}
            return cachedLabel;
        } else {
            // Without markers the label is rebuilt on every call and the cache is not touched.
            return buildLabel(false, false, keepMarkers, groupIndex, isShortLabel);
        }
    }

    //set cached label
    public synchronized void setCachedLabel( String value ) {
        // A value set here is returned by getKeyedLabel with markers as long as the requested
        // group index matches the stored one.
        cachedLabel = value;
    }

    //clear cached label
    public synchronized void clearCachedLabel() {
        cachedLabel = null;
    }

    //compare spread descriptors
    @Override
    public boolean equals( Object obj ) {
        // Any exception, including a failed cast of a non-descriptor or a null argument, makes the
        // result false; limits, roll settings, match settings and filters are not compared.
        try {
            SpreadDescriptor e = (SpreadDescriptor) obj;
            if (!e.getResType().equals(getResType())) {
                return false;
            }
            if (e.getResRange() != getResRange()) {
                return false;
            }
            if (e.getLegCount() != getLegCount()) {
                return false;
            }
            if (e.isLegBased() != isLegBased()) {
                return false;
            }
            if (legBased) {
                for (int i = 0; i < getLegCount(); i++) {
                    if (!e.getLeg(i).equals(getLeg(i))) {
                        return false;
                    }
                }
            } else {
				// Formula spreads compare the other descriptor's plain leg label with this
				// formula's canonical form, so the outcome depends on the other side's label
				// building.
				String f=formula.getCanonicalForm();
				if (!e.getLegLabel().equals(f)) {
					return false;
				}
            }
        } catch (Throwable t) {
            return false;
        }
        return true;
    }

    //hashcode override
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Boolean.hashCode(legBased);
        result = prime * result + Objects.hashCode(legs);
        result = prime * result + Integer.hashCode(resRange);
        result = prime * result + Objects.hashCode(resType);
		// Formula spreads add the canonical text's hash; leg-based spreads add 0 here.
		result=prime*result+(formula==null ? 0 : formula.getCanonicalForm().hashCode());
        return result;
    }

    //convert to xml form
    public static XmlNode toXml( SpreadDescriptor spreadD ) {
        // Writes period and limit as attributes, roll settings, intraday build and time filter as
        // nested data, then either one "leg" child per leg or a single formula attribute.
        XmlNode spreadNode = new XmlNode("spread");
        spreadNode.setAttribute("resType", spreadD.getResType());
        spreadNode.setAttribute("resRange", String.valueOf(spreadD.getResRange()));
        LookbackLimit limit = spreadD.getLimit();
        if (limit != null) {
            // Limit type is saved by name; fromXml maps it back with typeFromName and reads either
            // the timestamp or the step.
            spreadNode.setAttribute("limitType", LookbackLimit.typeName(limit.getType()));
            spreadNode.setAttribute("limitStep", String.valueOf(limit.getCount()));
            spreadNode.setAttribute("limitTimestamp", String.valueOf(limit.getTimestamp()));
        }
        ContinuationSettings rs = spreadD.getRollSettings();
        if (rs != null) {
            ContinuationSettings.save(rs, spreadNode);
        }
        IntradayBuildDescriptor ibd = spreadD.getIntradayBuild();
        if (ibd != null) {
            XmlNode ibdN = new XmlNode("intraday_build");
            ibdN.setAttribute("useResumeTS", String.valueOf(ibd.isAlignResume()));
            ibdN.setAttribute("useOnlyOpenTS", String.valueOf(ibd.isAlignOpen()));
            ibdN.setAttribute("minutes", String.valueOf(ibd.getHours()));
            spreadNode.addChild(ibdN);
        }
		TimeBasedFilterDescriptor fd=spreadD.getTimeFilter();
		if (fd!=null) {
			spreadNode.addChild(TimeBasedFilterDescriptor.toXml(fd));
		}
        spreadD.getResExtras().save(spreadNode);
        // Leg-based spreads save each leg's symbol and multiplier, while formula spreads save only
        // the canonical formula and rebuild their legs on load.
        if (spreadD.isLegBased()) {
            for (int i = 0; i < spreadD.getLegCount(); i++) {
                Leg leg = spreadD.getLeg(i);
                XmlNode legN = new XmlNode("leg");
                legN.setAttribute("contract", leg.getSymbolName());
                legN.setAttribute("multiplier", String.valueOf(leg.getPrice()));
                spreadNode.addChild(legN);
            }
        } else {
            spreadNode.setAttribute("formula", spreadD.getFormula().getCanonicalForm());
        }
        return spreadNode;
    }

    //create from xml form
    public static SpreadDescriptor fromXml( XmlNode spreadNode ) {
        // Returns null when anything in the outer block fails; limit parse errors only leave the
        // limit null, and intraday build errors are reported and skipped.
        SpreadDescriptor spreadD = null;
        try {
            String resType = spreadNode.getAttribute("resType");
            int resRange = Integer.parseInt(spreadNode.getAttribute("resRange"));
            LookbackLimit limit = null;
            try {
                byte limitType = LookbackLimit.typeFromName(spreadNode.getAttribute("limitType"));
                // Type code 0 means the limit is a timestamp; every other code uses a count of
                // steps.
                if (limitType == 0) { //numeric timestamp
                    long timestamp = Long.parseLong(spreadNode.getAttribute("limitTimestamp"));
                    limit = new LookbackLimit(timestamp);
                } else {
                    int limitStep = Integer.parseInt(spreadNode.getAttribute("limitStep"));
                    limit = new LookbackLimit(limitType, limitStep);
                }
            } catch (Throwable t1) {
            }
            ContinuationSettings cs = ContinuationSettings.load(spreadNode);
			//adjust for period
			cs=ContinuationUtils.adjustForPeriod(resType, cs);
            IntradayBuildDescriptor ibd = null;
            XmlNode ibdN = spreadNode.getChild("intraday_build");
            if (ibdN != null) {
                try {
                    boolean useResumeTS = Boolean.parseBoolean(ibdN.getAttribute("useResumeTS"));
                    boolean useOnlyOpenTS = Boolean.parseBoolean(ibdN.getAttribute("useOnlyOpenTS"));
                    int minutes = Integer.parseInt(ibdN.getAttribute("minutes"));
                    ibd = new IntradayBuildDescriptor(useResumeTS, useOnlyOpenTS, minutes);
                } catch (Throwable t1) {
                    ErrorReporter.report(t1, SpreadDescriptor.class, "from xml to intraday build descriptor");
                }
            }
			TimeBasedFilterDescriptor tbfd=null;
			XmlNode fiTp=spreadNode.getChild("time_based_filter");
			if (fiTp!=null) {
				tbfd=TimeBasedFilterDescriptor.fromXml(fiTp);
			}
            String formula = spreadNode.getAttribute("formula");
            // The presence of a formula attribute selects formula mode; its legs come from the
            // formula, not from leg children.
            if (formula != null) { //formula driven descriptor
                spreadD = new SpreadDescriptor(formula, resType, resRange, limit, cs, ibd, tbfd);
                spreadD.getResExtras().load(spreadNode);

                //adjust roll settings by whether legs share a symbol
                ContinuationSettings rollSettings2 = ContinuationSettings.load(spreadNode);

                int legCount = spreadD.getLegCount();
                ContractFactory cf = ContractFactory.getInstance();
                // Reads the first leg's contract, so any exception here or in the loop ends in
                // null through the outer catch.
                Contract c = cf.findContract(spreadD.getLeg(0).getSymbolName());
                String baseS = c.getInstrument().getSymbol();
                boolean sameSymbol = true;
				// A single leg that is a different-symbol strategy counts as mixed symbols.
				if (legCount==1 && ContractFactory.getInstance().getContractType(c)==InstrumentType.DIFFERENT_SYMBOL_STRATEGY) {
					cs = ContinuationUtils.adjustByMonthForPeriod(resType, rollSettings2, false);
					sameSymbol = false;
				}
                for (int i = 1; i < legCount; i++) {
                    Contract c1 = cf.findContract(spreadD.getLeg(i).getSymbolName());
                    String s1 = c1.getInstrument().getSymbol();
                    // Symbols are compared ignoring case, and one differing leg is enough to
                    // choose the mixed-symbol adjustment.
                    if (!baseS.equalsIgnoreCase(s1)) {
                        cs = ContinuationUtils.adjustByMonthForPeriod(resType, rollSettings2, false);
                        sameSymbol = false;
                    }
                }
                if (sameSymbol) {
                    cs = ContinuationUtils.adjustByMonthForPeriod(resType, rollSettings2, true);
                }
				spreadD.rollSettings = cs;
                return spreadD;
            } else { //legs driven descriptor
                spreadD = new SpreadDescriptor(resType, resRange, limit, cs, ibd, tbfd );
                spreadD.getResExtras().load(spreadNode);

				//load legs
                Vector legsV = spreadNode.getChildren();
                // Without child nodes the older attribute form leg1..leg3 with matching legNMult
                // values is read; at most three legs come from it.
                if (legsV == null || legsV.size() == 0) {
                    if (spreadNode.getAttribute("leg1") != null) {
                        spreadD.addLeg(spreadNode.getAttribute("leg1"), Double.parseDouble(spreadNode.getAttribute("leg1Mult")));
                    }
                    if (spreadNode.getAttribute("leg2") != null) {
                        spreadD.addLeg(spreadNode.getAttribute("leg2"), Double.parseDouble(spreadNode.getAttribute("leg2Mult")));
                    }
                    if (spreadNode.getAttribute("leg3") != null) {
                        spreadD.addLeg(spreadNode.getAttribute("leg3"), Double.parseDouble(spreadNode.getAttribute("leg3Mult")));
                    }
                } else {
                    for (int i = 0; i < legsV.size(); i++) {
                        XmlNode leg = (XmlNode) legsV.elementAt(i);
                        // Child nodes other than "leg", such as intraday_build, are skipped.
                        if (leg.getCode().equals("leg")) {
                            spreadD.addLeg(leg.getAttribute("contract"), Double.parseDouble(leg.getAttribute("multiplier")));
                        }
                    }
                }

                //adjust roll settings by whether legs share a symbol
                ContinuationSettings rollSettings2 = ContinuationSettings.load(spreadNode);

                int legCount = spreadD.getLegCount();
                ContractFactory cf = ContractFactory.getInstance();
                Contract c = cf.findContract(spreadD.getLeg(0).getSymbolName());
                String baseS = c.getInstrument().getSymbol();
                boolean sameSymbol = true;
				if (legCount==1 && ContractFactory.getInstance().getContractType(c)==InstrumentType.DIFFERENT_SYMBOL_STRATEGY) {
					cs = ContinuationUtils.adjustByMonthForPeriod(resType, rollSettings2, false);
					sameSymbol = false;
				}
                for (int i = 1; i < legCount; i++) {
                    Contract c1 = cf.findContract(spreadD.getLeg(i).getSymbolName());
                    String s1 = c1.getInstrument().getSymbol();
                    if (!baseS.equalsIgnoreCase(s1)) {
                        cs = ContinuationUtils.adjustByMonthForPeriod(resType, rollSettings2, false);
                        sameSymbol = false;
                    }
                }
                if (sameSymbol) {
                    cs = ContinuationUtils.adjustByMonthForPeriod(resType, rollSettings2, true);
                }
				spreadD.rollSettings = cs;
                return spreadD;
            }
        } catch (Throwable t) {
            return null;
        }
    }

    @Override
    public Object clone() {
        // Copies through an XML round trip, so only saved state survives: cached labels and
        // resolution type are rebuilt, roll settings are re-adjusted by fromXml, and a failed load
        // returns null.
        return fromXml( toXml( this) );
    }

	//return new descriptor that is used for periodicity switching
	public SpreadDescriptor withResource(String newResType, int newResRange, LookbackLimit newLimit) {
		// Works on a full copy, so this descriptor is left unchanged.
		SpreadDescriptor sd=(SpreadDescriptor)clone();
		sd.resType=newResType;
		sd.resRange=newResRange;
		sd.limit=newLimit;
		//clear cached label
		sd.clearCachedLabel();
		//update roll settings as needed for current leg count
		boolean sameSymbol=isSameSymbolLegs();
		int legCount=getLegCount();
		String resT=sd.getResType();
		ContinuationSettings rolls=sd.getRollSettings();
		// Only weekly-or-longer periods change rolls: same-symbol multi-leg spreads without month
		// adjustment get all-off settings, month-adjusted or enabled rolls are kept, and the rest
		// get default enabled settings.
		if (resT.equals("week") || resT.equals("month") || resT.equals("quarterly") || resT.equals("yearly")) {
			if (sameSymbol && legCount>1 && rolls!=null && !rolls.isAdjustByMonth()) {
				//empty roll=none
				sd.rollSettings=new ContinuationSettings(false, 0, false, false);
			} else if (rolls!=null && (rolls.isAdjustByMonth() || rolls.isEnableAdjustment())) {
				//keep rolls as they are
			} else { //default enabled roll
				sd.rollSettings=new ContinuationSettings(true, 0, false, false);
			}
		}
		return sd;
	}

	//return new descriptor that is used for periodicity switching, adjusting rolls that match the previous period
	public SpreadDescriptor withResourceFormula(String template, String newResType, int newResRange, LookbackLimit newLimit) {
		SpreadDescriptor sd=(SpreadDescriptor)clone();
		sd.resType=newResType;
		sd.resRange=newResRange;
		sd.limit=newLimit;
		//clear cached label
		sd.clearCachedLabel();
		//update roll settings as needed for current leg count
		boolean sameSymbol=isSameSymbolLegs();
		int legCount=getLegCount();
		String resT=sd.getResType();
		ContinuationSettings rolls=sd.getRollSettings();
		//roll settings of the previous period
		ContinuationSettings monthRoll=ContinuationUtils.parsePeriod(template);
		// Rolls are reset only when missing or equal to the template's period rolls; any other
		// roll settings are kept as they are.
		if (rolls==null || rolls.equals(monthRoll)) { //adjust
			if (sameSymbol && legCount>1 && (resT.equals("week") || resT.equals("month") || resT.equals("quarterly") || resT.equals("yearly"))) {
				//empty roll=none
				sd.rollSettings=new ContinuationSettings(false, 0, false, false);
			} else { //use rolls for associated period
				// Other cases take the rolls parsed from the new period name.
				rolls=ContinuationUtils.parsePeriod(newResType);
				sd.rollSettings=rolls;
			}
		}
		return sd;
	}

	//create new version of the same spread but switched to a new given formula
	public SpreadDescriptor withFormula(String newFormula) {
		// The new descriptor gets the same limit, roll, intraday build and time filter objects as
		// this one, not copies of them.
		SpreadDescriptor nsd=new SpreadDescriptor(newFormula, resType, resRange, limit, this.rollSettings, this.intradayBuild, this.timeFilter);
		//use match settings as is
		nsd.getResExtras().setMatchBy(resExtras.getMatchBy());
		return nsd;
	}
	
	//with roll settings - falls back to default continuation when not allowed for the legs
	public SpreadDescriptor withRollSettings(ContinuationSettings rs) {
		//validate allowed continuation for symbol
		ContinuationSettings cs=rs;
		String legLabel=getLegLabel();
		// Validation uses the plain leg label and the current resolution type; a disallowed
		// combination gets the default continuation instead of rs.
		if (!ContinuationUtils.isSymbolContinuationAllowed(legLabel, getResType())) {
			cs=ContinuationUtils.defaultContinuation();
		}
		//apply
		SpreadDescriptor sd=(SpreadDescriptor)clone();
		sd.rollSettings=cs;
		// Roll settings appear in the label, so the copy's cached label is dropped.
		sd.clearCachedLabel();
		return sd;
	}
	
	//build formula text with derived symbols replaced by their base contracts
	private String buildFormulaText( String baseFormula, boolean isSd ) {
		ContractFactory cf = ContractFactory.getInstance();
		Expression2 f=new Expression2(baseFormula);
		Contract baseC=cf.findContract( baseFormula);
		String baseLabel = f.getCanonicalForm();
		// Only GoDerivedContract and SyntheticContract variables are replaced; other variables
		// stay as they appear in the canonical text.
		for (Enumeration e=f.getNames(); e.hasMoreElements(); ) {
			String n=(String)e.nextElement();
			String label2=null;
			Contract c=cf.findContract(n);
			if (c!=null) {
				if (c instanceof GoDerivedContract) {
					GoDerivedContract gc=(GoDerivedContract)c;
					baseC=gc.getBaseContract();
					label2=baseC.toString();
				} else if (c instanceof SyntheticContract) {
					SyntheticContract sc=(SyntheticContract)c;
					// Synthetic legs use their base contract for the sd text and their resolved
					// contract for the deviation text.
					if (isSd) {
						baseC=sc.getBaseContract();
					} else {
						baseC=sc.resolve();
					}
					label2=baseC.toString();
				}
				if (label2!=null) {
					//replace one at a time
					baseLabel=replaceToken(baseLabel, n, label2);
				}
			}
		}
		return baseLabel;
	}

	//replace first token occurrence with the parenthesized replacement
	private String replaceToken( String text, String token, String replacement ) {
		// With text "A+B", token "B" and replacement "C" the result is "A+(C)"; later occurrences
		// are left alone.
		int idx=text.indexOf(token);
		String prefix=text.substring(0, idx);
		String postfix=text.substring(idx+token.length());
		StringBuffer sb=new StringBuffer();
		sb.append(prefix);
		sb.append("(");
		sb.append(replacement);
		sb.append(")");
		sb.append(postfix);
		return sb.toString();
	}

	//is same symbol legs?
	public boolean isSameSymbolLegs() {
		// Compares the instrument symbol of every leg with the first one, ignoring case, and stops
		// at the first difference.
		int legCount=getLegCount();
		ContractFactory cf = ContractFactory.getInstance();
		Contract c = cf.findContract(getLeg(0).getSymbolName());
		String baseS = c.getInstrument().getSymbol();
		// A single different-symbol strategy leg counts as mixed symbols; any other single leg
		// counts as same symbol.
		if (legCount==1 && ContractFactory.getInstance().getContractType(c)==InstrumentType.DIFFERENT_SYMBOL_STRATEGY) {
			return false;
		}
		boolean sameSymbol = true;
		for (int i = 1; i < legCount; i++) {
			Contract c1 = cf.findContract(getLeg(i).getSymbolName());
			String s1 = c1.getInstrument().getSymbol();
			if (!baseS.equalsIgnoreCase(s1)) {
				sameSymbol = false;
				break;
			}
		}
		return sameSymbol;
	}
	
	//is same month for each leg
	protected boolean isSameMonthForEachLeg() {
		// Compares the pricing month of every normalized leg with the first one; a missing first
		// contract or month gives false, and any exception is reported and also gives false.
		try {
			int legCount=getLegCount();
			ContractFactory cf = ContractFactory.getInstance();
			Contract c = cf.findContract(getLeg(0).getSymbolName());
			if (c==null) return false;
			//use details if present
			if (cf.canResolve(c)) {
				c=cf.normalize(c);
			}
			// With a single leg the result is true whenever its pricing month exists.
			FutureMonthCode fmBase=c.getPricing();
			if (fmBase==null) return false;
			for (int i=1; i<legCount; i++) {
				Contract c1=cf.findContract(getLeg(i).getSymbolName());
				//resolve leg contract
				if (cf.canResolve(c1)) {
					c1=cf.normalize(c1);
				}
				FutureMonthCode fm1=c1.getPricing();
				if (!fmBase.equals(fm1)) return false;
			}
			return true;
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "SpreadDescriptor - isSameMonthForEachLeg");
		}
		return false;
	}

	//needs leg descriptors - true for several legs or a single strategy leg
	private boolean needsLegDescriptors() {
		// One leg needs descriptors only when it is a strategy of one of the three listed kinds;
		// every other leg count, including zero, returns true.
		if (getLegCount()==1) {
			ContractFactory cf = ContractFactory.getInstance();
			Contract c = cf.findContract(getLeg(0).getSymbolName());
			InstrumentType ctp=ContractFactory.getInstance().getContractType(c);
			if (ctp==InstrumentType.DIFFERENT_SYMBOL_STRATEGY) return true;
			if (ctp==InstrumentType.SAME_SYMBOL_STRATEGY) return true;
			if (ctp==InstrumentType.PACKED_STRATEGY) return true;
			return false;
		} else {
			return true;
		}
	}
	
	//set roll settings
	protected void setRollSettings(ContinuationSettings rs) {
		// Assigns directly; unlike withRollSettings, it neither validates the settings nor clears
		// the cached label.
		this.rollSettings=rs;
	}
	
}
