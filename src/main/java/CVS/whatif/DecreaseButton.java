package CVS.whatif;

/**
 * Repeat button with a left-pointing arrow that steps the what-if slider down.
 */
class DecreaseButton extends RepeatButton {

	public DecreaseButton(String name) {
		super(name);
	}

	@Override
	protected byte[][] createCells() {
		return new byte[][] {
			{0, 0, 0, 1},
			{0, 0, 1, 1},
			{0, 1, 1, 1},
			{1, 1, 1, 1},
			{0, 1, 1, 1},
			{0, 0, 1, 1},
			{0, 0, 0, 1}
		};
	}
}
