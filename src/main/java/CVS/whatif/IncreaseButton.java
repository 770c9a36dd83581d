package CVS.whatif;

/**
 * Repeat button with a right-pointing arrow that steps the what-if slider up.
 */
class IncreaseButton extends RepeatButton {

	public IncreaseButton(String name) {
		super(name);
	}

	@Override
	protected byte[][] createCells() {
		return new byte[][] {
			{1, 0, 0, 0},
			{1, 1, 0, 0},
			{1, 1, 1, 0},
			{1, 1, 1, 1},
			{1, 1, 1, 0},
			{1, 1, 0, 0},
			{1, 0, 0, 0}
		};
	}
}
