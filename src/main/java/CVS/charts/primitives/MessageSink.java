package CVS.charts.primitives;

public interface MessageSink {

	void log(String message);
	
	/**
	 * report carries a group and a subgroup besides the text.
	 */
	void report(String group, String subgroup, String text);
	

	void note(String text, String user);
	
	
	/**
	 * warn adds a cid to the text and user taken by note.
	 */
	void warn(String text, String user, String cid);
}
