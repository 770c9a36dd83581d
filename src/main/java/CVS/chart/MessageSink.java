package CVS.chart;

/**
 * Receives the clicks of a chart box's buttons: the button's label as a command, and a refresh
 * request.
 */
public interface MessageSink {
	void refresh();
	void onCommand(String command);
}
