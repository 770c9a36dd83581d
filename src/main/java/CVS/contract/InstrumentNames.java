/*
 * Builds short text labels for contracts by asking the ContractFactory singleton what kind of
 * contract it is and handing it to a matching builder. Builders call shortName again for nested
 * contracts (option underlyings, strategy legs, formula variables), so a strategy's label is
 * assembled from its legs' labels. Each builder borrows a StringBuilder from StringBuilderPool,
 * catches and reports any Throwable, and still returns whatever was appended before the failure.
 * shortName falls back to the contract's own name when no builder produced text.
 */
package CVS.contract;

import CVS.collections.ObjectListView;
import CVS.contracts.LegUtil;
import CVS.contracts.SpreadLeg;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.G.expression.Expression2;

/**
 * Builds short display labels for contracts: futures, options, strategies,
 * packed and covered strategies, formulas and cash indices. Each builder is
 * borrowed from StringBuilderPool and returned to it afterwards.
 */
public class InstrumentNames {
	/**
	 * Only static methods are offered, so no instance can be made.
	 */
	private InstrumentNames() {
	}

	/* PUBLIC API */
	public static String shortName(final Contract c) {
		// The checks run in a fixed order and the first match wins, so a contract that is both
		// resolvable and a future is labelled through normalize, not futureName.
		String repr = null;
		try {
			ContractFactory mgr = ContractFactory.getInstance();

			if (mgr.isSpecialContract(c)) {
				CVS.contract2.Contract tc = mgr.asSpecialContract(c);
				// Label is the special contract's root and its source code, joined by a dot.
				repr = tc.getRoot() + "." + tc.getSource().getCode();
			}
			else if (mgr.isZeroQuantity(c)) {
				StringBuilder sb = StringBuilderPool.borrow();
				// A zero-quantity contract shows only its instrument name, cut before any '('.
				sb.append(symbolRoot(c.getInstrument()));
				repr = sb.toString();
				StringBuilderPool.recycle(sb);
			}
			else if (mgr.canResolve(c)) {
				// Recursing only when normalize returns a different contract prevents shortName
				// from calling itself on the same contract forever; otherwise repr stays null and
				// the name fallback below applies.
				Contract actual = mgr.normalize(c);
				if (actual != null && !actual.equals(c))
					repr = shortName(actual);
			}
			else if (mgr.isFuture(c)) { 
				repr = futureName(mgr.asFuture(c));
			}
			else if (mgr.isOption(c)) { 
				repr = optionName(mgr.asOption(c));
			}
			else if (mgr.isStrategy(c)) { 
				repr = strategyName(mgr.asStrategy(c));
			}
			else if (mgr.isFormula(c)) { 
				repr = arithmeticName(mgr.asFormula(c));
			}
			else if (mgr.isIndex(c)) { 
				repr = cashIndexName(mgr.toBaseContract(c));
			}
			else if (c instanceof SpreadLeg cl) { 
				repr = compactName(cl);
			}
		}
		catch (Throwable t) { 
			// Failures are reported and swallowed, so the caller still gets the name fallback.
			ErrorReporter.report(t, InstrumentNames.class,"Short Instrument - to short insturment: " + c);
		}
		// Any branch that leaves repr null, including a kind that matched no check, yields
		// c.getName(); a null contract yields null.
		if (repr == null && c != null) repr = c.getName();
		return repr;
	}

	/* FUTURE ------------------------------------------------------------*/
	private static String futureName(final BookedContract f) {
		StringBuilder sb = StringBuilderPool.borrow();
		try {
			// Gives "<instrument short name>-<expiry label>".
			sb.append(f.getInstrument().getNameShort()).append('-').append(expiryName(f));
		}
		catch (Throwable t) { 
			ErrorReporter.report(t, InstrumentNames.class,"Short Instrument - represent futures: " + f);
		}
		// After a failure the partial text, possibly empty, is returned; the result is never null.
		final String res = sb.toString(); StringBuilderPool.recycle(sb); return res;
	}

	/* OPTION ------------------------------------------------------------*/
	private static String optionName(final ContractDetails o) {
		StringBuilder sb = StringBuilderPool.borrow();
		try {
			// The option's second contract is labelled first. An optional settlement part "/{...}"
			// follows, then "/" and the strike label.
			sb.append(shortName(o.getContract2()));

			OptionRoot root = o.getSettlement();
			if (root != null) sb.append("/{").append(root.toString() + "}");

			sb.append('/').append(strikeName(o));
		}
		catch (Throwable t) { 
			ErrorReporter.report(t, InstrumentNames.class,"Short Instrument - represent option: " + o);
		}
		final String out = sb.toString(); StringBuilderPool.recycle(sb); return out;
	}

	/* COMPACT -----------------------------------------------------------*/
	private static String compactName(final SpreadLeg cc) {
		StringBuilder sb = StringBuilderPool.borrow();
		try {
			sb.append(cc.getInstrument().getNameShort()).append('-').append(LegUtil.describeShort(cc));
		}
		catch (Throwable t) { 
			ErrorReporter.report(t, InstrumentNames.class,"Short Instrument - represent compact: " + cc);
		}
		final String out = sb.toString(); StringBuilderPool.recycle(sb); return out;
	}

	/* STRATEGY Dispatcher -----------------------------------------------*/
	private static String strategyName(final Strategy s) {
		StringBuilder sb = StringBuilderPool.borrow();
		try {
			// The bundle and equity-option builders add their own category suffix, so those
			// branches skip the one appended at the end of the generic path.
			if (Strategies.isBundle(s)) {
				sb.append(packedStrategyName((CadencedSeries) s));
			}
			else if (Strategies.isEquityOption(s)) {
				sb.append(coveredStrategyName((ResolvedContract) s));
			}
			else {
				final ContractFactory mgr = ContractFactory.getInstance();
				boolean hasStratLeg = false;
				// If any leg is itself a strategy, every leg is shown in brackets, separated by ",
				// ".
				final ObjectListView legs = s.getLegs();
				for (int i = 0; i < legs.size(); i++) {
					if (mgr.isStrategy(((Contract) legs.get(i)))) {
						hasStratLeg = true; break;
					}
				}

				if (hasStratLeg) {
					for (int i = 0; i < legs.size(); i++) {
						final String txt = shortName(((Contract) legs.get(i)));
						if (i > 0) sb.append(", ");
						sb.append('[').append(txt).append(']');
					}
				}
				else {
					/* multi-leg variants */
					boolean sameIns = true;
					// Legs on different instruments are listed as full labels separated by ", ".
					Security first = ((Contract) legs.first()).getInstrument();
					for (int i = 1; i < legs.size(); i++)
						if (!((Contract) legs.get(i)).getInstrument().equals(first)) {
							sameIns = false; break;
						}

					if (!sameIns) {
						for (int i = 0; i < legs.size(); i++) {
							final String txt = shortName(((Contract) legs.get(i)));
							if (i > 0) sb.append(", ");
							sb.append(txt);
						}
					}
					else {
						// When all legs share one instrument, the presence of any option leg picks
						// the layout.
						boolean opt = false;
						for (int i = 0; i < legs.size(); i++)
							if (mgr.isOption(((Contract) legs.get(i)))) {
								opt = true; break;
							}

						if (opt) {
							boolean expMatch = true;
							Contract e0 = ((Contract) legs.first());
							// If every leg has the same expiry label, the first leg's full label
							// is followed by the strike of each later option leg, or the expiry of
							// each non-option leg.
							String exp0 = expiryName(e0);
							for (int i = 1; i < legs.size(); i++)
								if (!exp0.equals(expiryName(((Contract) legs.get(i))))) {
									expMatch = false; break;
								}

							/* build the remainder */
							if (expMatch) {
								sb.append(shortName(e0));
								for (int i = 1; i < legs.size(); i++) {
									Contract c2 = ((Contract) legs.get(i));
									if (mgr.isOption(c2)) {
										ContractDetails od = mgr.asOption(c2);
										sb.append(' ').append(strikeName(od));
									}
									else {
										sb.append(' ').append(expiryName(c2));
									}
								}
							}
							else {
								// With mixed expiries, each leg's full label is shown. The text up
								// to the first '-' is dropped when it repeats the previous leg's
								// prefix, so "AB-X" then "AB-Y" gives "AB-X Y". A label with no
								// dash, or a dash at index 0, is kept whole and does not change
								// lastRoot.
								String lastRoot = "";
								for (int i = 0; i < legs.size(); i++) {
									if (i > 0) sb.append(' ');
									String txt = shortName(((Contract) legs.get(i)));
									int dash = txt.indexOf('-');
									if (dash > 0) {
										String root = txt.substring(0, dash);
										if (root.equals(lastRoot)) {
											txt = txt.substring(dash + 1); // remove redundant root
										}
										lastRoot = root; // update for next leg
									}
									sb.append(txt);
								}
							}

						}
						else {
							// Without option legs, only the first leg is labelled in full; later
							// legs add just their expiry.
							sb.append(shortName(((Contract) legs.first())));
							for (int i = 1; i < legs.size(); i++)
								sb.append(' ').append(expiryName(((Contract) legs.get(i))));
						}
					}
				}
				/*-- optional category suffix /[...] -- */
				StrategyType cat = s.getCategory();
				// The category suffix is appended only on this generic path.
				if (cat != null) sb.append("/[").append(cat.getCode()).append("]");
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, InstrumentNames.class,"Short Instrument - represent strategy: " + s);
		}

		String out = sb.toString();
		StringBuilderPool.recycle(sb); return out;
	}

	/* PACKED STRATEGIES -----------------*/
	private static String packedStrategyName(final CadencedSeries bs) {
		StringBuilder sb = StringBuilderPool.borrow();
		try {
			// A count of 3 with a MONTHLY period gives "<series label>-3MO"; every other period
			// gives "YR".
			sb.append(shortName(bs.getSeriesValue()));
			Cadence cadence = bs.getCadence();
			sb.append('-').append(cadence.getCount());
			if (cadence.getPeriod() == Period.MONTHLY) 
				sb.append("MO"); else sb.append("YR");

			StrategyType cat = bs.getCategory();
			if (cat != null) sb.append("/[").append(cat.getCode()).append("]");
		}
		catch (Throwable t) {
			ErrorReporter.report(t, InstrumentNames.class,"Short Instrument - represent packed strategy: " + bs);
		}
		String out = sb.toString(); StringBuilderPool.recycle(sb); return out;
	}

	/* EQUITY COVERED STRATEGIES ---------*/
	private static String coveredStrategyName(final ResolvedContract sc) {
		StringBuilder sb = StringBuilderPool.borrow();
		try {
			Contract ref = sc.getFirst();
			/* reference half */
			sb.append(shortName(ref));

			/* true when the reference strategy mixes instruments */
			boolean multiLeg = false;
			// multiLeg is true only when the reference is a Strategy whose legs are not all on the
			// first leg's instrument; it is passed to coverName.
			if (ref instanceof Strategy r) {
				ObjectListView legs = r.getLegs();
				Security ins0 = ((Contract) legs.first()).getInstrument();
				for (int i = 1; i < legs.size(); i++)
					if (!ins0.equals(((Contract) legs.get(i)).getInstrument())) {
						multiLeg = true; break;
					}
			}

			// Cover entries follow "/Cvr ", separated by ", ".
			sb.append("/Cvr ");

			/* cover half */
			ObjectListView cov = sc.getSource().getItems();
			for (int j = 0; j < cov.size(); j++) {
				if (j > 0) sb.append(", ");
				sb.append(coverName((WeightedContract) cov.get(j), multiLeg));
			}

			StrategyType cat = sc.getCategory();
			if (cat != null) sb.append("/[").append(cat.getCode()).append("]");
		}
		catch (Throwable t) {
			ErrorReporter.report(t, InstrumentNames.class,"Short Instrument - represent covered strategy: " + sc);
		}
		String out = sb.toString(); StringBuilderPool.recycle(sb); return out;
	}

	/**
	 * Produces "<expiry>@<price>D<rank>" for one covering contract.
	 */
	private static String coverName(WeightedContract wc, boolean robust) {

		StringBuilder sb = StringBuilderPool.borrow();

		/* MMMYY of the covering contract */
		try {
			sb.append(expiryName(wc.getContract()));

			/* @price */
			sb.append('@');
			
			double punit = wc.getWeight();
			// The weight is formatted as an absolute value and the sign is written separately, so
			// PriceCodec only receives non-negative numbers. For example, -2.5 is written as "-"
			// plus the formatting of 2.5. Double.compare also treats -0.0 as negative.
			boolean neg  = Double.compare(punit, 0.0d)<0;
			if (neg) punit=-punit;
			
			String pn = PriceCodec.formatValue(wc.getContract().getPriceSymbol(), punit);
		    if (neg) sb.append('-');
			sb.append(pn);
			
			/* rank suffix */
			sb.append('D').append(wc.getRank());
		}
		catch (Throwable t) {
			ErrorReporter.report(t, InstrumentNames.class,"Short Instrument - represent cover: " + wc);
		}

		String out = sb.toString(); StringBuilderPool.recycle(sb); return out;
	}

	/*-- ARITHMETIC / INDEX ------------------*/
	private static String arithmeticName(final FormulaInstrument as) {

		StringBuilder sb = StringBuilderPool.borrow();
		try {
			// The formula name is parsed, each leg's variable is renamed to its quoted short
			// label, and the expression's canonical form is emitted.
			Expression2 pe = new Expression2(as.getName());
			ObjectListView vars = as.getOrderedLegs();
			for (int i = 0; i < vars.size(); i++) {
				Contract contract = ((Contract) vars.get(i));
				String alias = '"' + shortName(contract) + '"';
				pe.renameVariable(contract.getName(), alias);
			}
			sb.append(pe.getCanonicalForm());
			pe.release();
		}
		catch (Throwable t) {
			ErrorReporter.report(t, InstrumentNames.class,"Short Instrument - represent arithmetical: " + as);
		}
		final String out = sb.toString(); StringBuilderPool.recycle(sb); return out;
	}

	private static String cashIndexName(Contract idx) {
		StringBuilder sb = StringBuilderPool.borrow();
		try {
			// Gives "<instrument short name>-INDEX".
			sb.append(idx.getInstrument().getNameShort()).append("-INDEX");
		}
		catch (Throwable t) {
			ErrorReporter.report(t, InstrumentNames.class,"Short Instrument - represent cash index: " + idx);
		}
		final String out = sb.toString(); StringBuilderPool.recycle(sb); return out;
	}

	/* ---------- helpers ---------------------------------*/
	private static String expiryName(final Contract x) {

		StringBuilder sb = StringBuilderPool.borrow();
		try {
			// Month label followed by year mod 2000, so 2024 gives "24" and 2005 gives "5". Either
			// part is left out when null.
			FutureMonthCode m = x.getPricing();
			if (m != null) sb.append(m.getLabel(true));
			YearCode y = x.getSettings();
			if (y != null) sb.append(y.getYear() % 2000);
		}
		catch (Throwable t) {
			ErrorReporter.report(t, QuoteFormatter.class,"Short Instrument - to MMMYY: " + x);
		}
		final String res = sb.toString();
		StringBuilderPool.recycle(sb);
		return res;
	}

	private static String strikeName(final ContractDetails o) {

		StringBuilder sb = StringBuilderPool.borrow();
		try {
			// Any option type other than P is labelled "C".
			if (o.getOptionType() == OptionType.P) 
				sb.append("P");
			else sb.append("C");
			sb.append(o.getTimestamp());
		}
		catch (Throwable t) {
			ErrorReporter.report(t, InstrumentNames.class,"Short Instrument - represent strike: " + o);
		}
		final String out = sb.toString(); StringBuilderPool.recycle(sb); return out;
	}

	private static String symbolRoot(final Security ins) {
		String s = ins.getName();
		// Cuts before '(' only when it is past index 0 and some ')' exists, so "ABC(Z)" gives
		// "ABC" and "ABC (Z)" keeps the trailing space.
		int o = s.indexOf('('), c = s.indexOf(')');
		return (o > 0 && c > 0) ? s.substring(0, o) : s;
	}
}
