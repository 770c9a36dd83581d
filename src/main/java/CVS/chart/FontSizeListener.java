package CVS.chart;

import CVS.util.ErrorReporter;

import java.util.Objects;

class FontSizeListener implements FloatSink {

	private float fontSize;
	final ChartArea panel;

	public FontSizeListener(ChartArea panel) {
		Objects.requireNonNull(panel);
		this.panel = panel;
		fontSize 	= FontSizeController.defaultFontSize;
	}

	@Override
	public void fontSizeUpdated(float value) {
		// The layout's title height follows the font only when the value differs, and it takes the
		// size from the panel's font controller. The order module font refreshes on every call.
		boolean changed = (fontSize != value);
		try {

			fontSize = value;

			if(changed) panel.layoutRects.setTitleHeight(panel.fontSizeController.getSize());
			if(panel.orderModule != null) panel.orderModule.updateFont();

		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "fontSizeUpdated method");
		}
	}

}
