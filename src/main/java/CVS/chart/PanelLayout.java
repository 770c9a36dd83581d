package CVS.chart;

/**
 * The panes of a chart as the drawing primitives follow them: how many there are and the name of
 * each, the price pane first.
 */
public interface PanelLayout {
	int getPanelCount();
	String getPanelName(int index);
}
