package CVS.contractview;

import CVS.contract.Security;

/**
 * Weekly options selection item that carries the exercise style used to filter option roots.
 */
class WeeklyOptionSeries extends SelectionItem {

	/**
	 * Exercise style
	 */
	private ExerciseStyle style;

	/**
	 * Constructor.
	 * 
	 * @param name
	 * @param source
	 */
	public WeeklyOptionSeries(String name, Security source, ExerciseStyle style) {

		super(ProductCategory.WEEKLY_OPTIONS, name, source);

		// A null style makes WeekSymbolFilter accept roots of both styles.
		this.style = style;
	}

	/**
	 * Returns the style
	 * 
	 * @return the ExerciseStyle
	 */
	public ExerciseStyle getStyle() {

		return style;
	}

}
