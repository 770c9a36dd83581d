/*
 * Spread filter that accepts an option root when its string form starts with one of the prefixes
 * chosen by the exercise style given to the constructor.
 */
package CVS.contractview;

import CVS.contract.OptionRoot;

import java.util.Objects;

class WeekSymbolFilter implements SpreadFilter {

	private ExerciseStyle style;

	/**
	 * Constructor.
	 * 
	 * @param owner
	 * @param style
	 */
	public WeekSymbolFilter(WeeklyOptionsPanel owner, ExerciseStyle style) {
		super();

		// The owner is only checked for null; it is not stored.
		Objects.requireNonNull(owner);

		this.style = style;
	}

	@Override
	public boolean accepts(OptionRoot set) {

		if (style == ExerciseStyle.AMERICAN) {

			// AMERICAN accepts W, FW, MW, TW and THW, so a root whose text starts with "FW" passes
			// but one starting with "EFW" does not.
			return set.toString().startsWith("W") || set.toString().startsWith("FW") || set.toString().startsWith("MW")
					|| set.toString().startsWith("TW") || set.toString().startsWith("THW");

		} else if (style == ExerciseStyle.EUROPEAN) {

			// EUROPEAN accepts the same five prefixes, each with a leading E.
			return set.toString().startsWith("EW") || set.toString().startsWith("EFW") || set.toString().startsWith("EMW")
					|| set.toString().startsWith("ETW") || set.toString().startsWith("ETHW");

		} else {

			// Only a null style reaches this branch. It accepts both prefix sets plus EPMW and
			// EAMW.
			return set.toString().startsWith("W") || set.toString().startsWith("EW") || set.toString().startsWith("FW")
					|| set.toString().startsWith("EFW") || set.toString().startsWith("MW") || set.toString().startsWith("EMW")
					|| set.toString().startsWith("TW") || set.toString().startsWith("ETW") || set.toString().startsWith("THW")
					|| set.toString().startsWith("ETHW") || set.toString().startsWith("EPMW") || set.toString().startsWith("EAMW");

		}

	}

}
