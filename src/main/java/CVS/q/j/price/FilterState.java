/*
 * Holds two filter sets, the starting one and the one in force, and decides whether a priced
 * instrument passes the one in force. setCurrent swaps in a new set and reports whether filtering
 * needs to be redone. matches passes everything while the current set still equals the initial
 * one. Otherwise it sends each derivative subtype to a checker that needs specific named entries
 * ("strikes", "calls", "maturity", "issuers") in the current set, and the instrument's values must
 * appear in them.
 */
package CVS.q.j.price;

import CVS.LifecycleObject;
import CVS.derivatives2.CbbDerivative;
import CVS.derivatives2.CwDerivative;
import CVS.derivatives2.DlDerivative;
import CVS.derivatives2.DwDerivative;
import CVS.derivatives2.IwDerivative;
import CVS.derivatives2.StrikeQuote;
import CVS.derivatives2.SwDerivative;

public class FilterState extends LifecycleObject {
	private ValueSet initial;
	private ValueSet current;
	// true while the current filters are equal to the initial ones
	private boolean changed;

	/**
	 * Both slots start as the same set, so changed starts true and every quote matches until a
	 * different set is applied.
	 */
	public FilterState(ValueSet contingency) {
		initial = contingency;
		current = contingency;
		changed = true;
	}

	@Override
	public void release() {
		// Returning early on an object that is already released keeps super.release() from running
		// a second time.
		if (isReleased())
			return;
		super.release();
	}

	public ValueSet getInitial() {
		return initial;
	}

	/**
	 * Returns false when the new set equals the one already held, or when the filter sat at its
	 * initial values both before and after. Moving from the initial set to an edited one returns
	 * true (f true, changed false), and so does moving back (f false). Callers therefore refilter
	 * only when the pass-all state flips or the edited set really differs.
	 */
	public boolean setCurrent(ValueSet contingency) {
		if (ValueUtil.equalSets(current, contingency))
			return false;
		current = contingency;
		boolean f = changed;
		changed = ValueUtil.equalSets(initial, current);
		if (f && changed)
			return false;
		return true;
	}

	public ValueSet getCurrent() {
		return current;
	}

	public boolean matches(StrikeQuote quote) {
		if (changed)
			return true;
		if (quote instanceof CbbDerivative)
			return matchesStrikesCallsMaturityIssuers((CbbDerivative)quote);
		else if (quote instanceof CwDerivative)
			return matchesStrikesMaturity((CwDerivative)quote);
		else if (quote instanceof DlDerivative)
			return matchesMaturityIssuers((DlDerivative)quote);
		else if (quote instanceof DwDerivative)
			return matchesStrikesMaturityIssuers((DwDerivative)quote);
		else if (quote instanceof IwDerivative)
			return matchesMaturityIssuersOnly((IwDerivative)quote);
		else if (quote instanceof SwDerivative)
			return matchesStrikesMaturityIssuersAlt((SwDerivative)quote);
		// Quotes of any other StrikeQuote type are not filtered at all.
		return true;
	}

	/**
	 * A missing entry in the current set rejects the quote outright, just as a value absent from
	 * an entry does. Checks run strikes, calls, maturity, issuers and stop at the first failure.
	 * The "calls" entry is compared against loadPriceRecord(), not a strike.
	 */
	private boolean matchesStrikesCallsMaturityIssuers(CbbDerivative bond) {
		VectorValue strikes = ValueUtil.findVector(current, "strikes");
		if (strikes == null)
			return false;
		if (!ValueUtil.containsValue(strikes.getValues(), bond.getStrike()))
			return false;
		VectorValue calls = ValueUtil.findVector(current, "calls");
		if (calls == null)
			return false;
		if (!ValueUtil.containsValue(calls.getValues(), bond.loadPriceRecord()))
			return false;
		OptionArrayValue maturity = ValueUtil.findOptionArray(current, "maturity");
		if (maturity == null)
			return false;
		if (!ValueUtil.containsOption(maturity.getOptions(), bond.getSettlementDate()))
			return false;
		TreeValue issuers = ValueUtil.findTree(current, "issuers");
		if (issuers == null)
			return false;
		if (!matchesIssuer(issuers.getChildren(), bond.getCode(), bond.getIssuerName()))
			return false;
		return true;
	}

	private boolean matchesStrikesMaturity(CwDerivative warrant) {
		VectorValue strikes = ValueUtil.findVector(current, "strikes");
		if (strikes == null)
			return false;
		if (!ValueUtil.containsValue(strikes.getValues(), warrant.getStrike()))
			return false;
		OptionArrayValue maturity = ValueUtil.findOptionArray(current, "maturity");
		if (maturity == null)
			return false;
		if (!ValueUtil.containsOption(maturity.getOptions(), warrant.getSettlementDate()))
			return false;
		return true;
	}

	/**
	 * DlDerivative, like IwDerivative, is checked only on maturity and issuers, so any strikes
	 * entry in the current set has no effect on it.
	 */
	private boolean matchesMaturityIssuers(DlDerivative cd) {
		OptionArrayValue maturity = ValueUtil.findOptionArray(current, "maturity");
		if (maturity == null)
			return false;
		if (!ValueUtil.containsOption(maturity.getOptions(), cd.getSettlementDate()))
			return false;
		TreeValue issuers = ValueUtil.findTree(current, "issuers");
		if (issuers == null)
			return false;
		if (!matchesIssuer(issuers.getChildren(), cd.getCode(), cd.getIssuerName()))
			return false;
		return true;
	}

	/**
	 * This checker and the SwDerivative one test the strike list against getValue() rather than
	 * getStrike().
	 */
	private boolean matchesStrikesMaturityIssuers(DwDerivative wt) {
		VectorValue strikes = ValueUtil.findVector(current, "strikes");
		if (strikes == null)
			return false;
		if (!ValueUtil.containsValue(strikes.getValues(), wt.getValue()))
			return false;
		OptionArrayValue maturity = ValueUtil.findOptionArray(current, "maturity");
		if (maturity == null)
			return false;
		if (!ValueUtil.containsOption(maturity.getOptions(), wt.getSettlementDate()))
			return false;
		TreeValue issuers = ValueUtil.findTree(current, "issuers");
		if (issuers == null)
			return false;
		if (!matchesIssuer(issuers.getChildren(), wt.getCode(), wt.getIssuerName()))
			return false;
		return true;
	}

	private boolean matchesMaturityIssuersOnly(IwDerivative iw) {
		OptionArrayValue maturity = ValueUtil.findOptionArray(current, "maturity");
		if (maturity == null)
			return false;
		if (!ValueUtil.containsOption(maturity.getOptions(), iw.getSettlementDate()))
			return false;
		TreeValue issuers = ValueUtil.findTree(current, "issuers");
		if (issuers == null)
			return false;
		if (!matchesIssuer(issuers.getChildren(), iw.getCode(), iw.getIssuerName()))
			return false;
		return true;
	}

	private boolean matchesStrikesMaturityIssuersAlt(SwDerivative sw) {
		VectorValue strikes = ValueUtil.findVector(current, "strikes");
		if (strikes == null)
			return false;
		if (!ValueUtil.containsValue(strikes.getValues(), sw.getValue()))
			return false;
		OptionArrayValue maturity = ValueUtil.findOptionArray(current, "maturity");
		if (maturity == null)
			return false;
		if (!ValueUtil.containsOption(maturity.getOptions(), sw.getSettlementDate()))
			return false;
		TreeValue issuers = ValueUtil.findTree(current, "issuers");
		if (issuers == null)
			return false;
		if (!matchesIssuer(issuers.getChildren(), sw.getCode(), sw.getIssuerName()))
			return false;
		return true;
	}

	/**
	 * The first argument (callers pass getCode()) must name a top-level node; a null first
	 * argument passes with no check. The second argument (getIssuerName()) is checked only when it
	 * is non-null and that node has leaves, so a node without leaves accepts any value.
	 */
	private boolean matchesIssuer(TreeNode2[] nodes, String issuer, String series) {
		if (issuer != null) {
			TreeNode2 selectedIssuer = ValueUtil.findNode(nodes, issuer);
			if (selectedIssuer == null)
				return false;
			if (series != null && selectedIssuer.getChildren().length > 0) {
				LeafNode selectedSeries = ValueUtil.findLeaf(selectedIssuer.getChildren(), series);
				if (selectedSeries == null)
					return false;
			}
		}
		return true;
	}

}
