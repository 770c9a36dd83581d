package CVS.workspace;

/**
 * Task to repaint the given button; if requested, only when the focus state of the given source
 * has changed.
 * 
 */
class RepaintOnChangeTask extends CVS.util.RunnableTask {

	final FrameTitleButton button;

	final AbstractContentPane source;

	final boolean onlyOnChange;

	/**
	 * Creates a new <code>RepaintOnChangeTask</code>
	 */
	RepaintOnChangeTask(FrameTitleButton b, AbstractContentPane c, boolean repaintOnlyOnChange) {
		source = c;
		onlyOnChange = repaintOnlyOnChange;
		java.util.Objects.requireNonNull(b);
		button = b;
	}

	@Override
	public void execute() {
		// With onlyOnChange, nothing happens while the button's focused state already matches the
		// source; otherwise it is always updated and repainted.
		final boolean highlight = source.hasFocus();
		if (onlyOnChange && button.focused == highlight) {
			return;
		}
		button.focused = highlight;
		button.repaint();
	}
}
