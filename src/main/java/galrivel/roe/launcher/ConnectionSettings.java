/*
 * Holds the fixed list of selectable connection points and the property key names for the port
 * range, the primary and secondary host and port, and the chosen connection point.
 */
package galrivel.roe.launcher;

import CVS.collections.ArrayWrapper;

public class ConnectionSettings {

	/**
	 * Each entry is built with the display name first and the code second.
	 */
	public static final ArrayWrapper connectionPoints = new ArrayWrapper(new ConnectionPoint[] { new ConnectionPoint("Galrivel 01", "galrivel_01"),
			new ConnectionPoint("Galrivel Paper Trading", "galrivel_paper_trading"), new ConnectionPoint("Galrivel UAT Sim", "galrivel_sim"),
			new ConnectionPoint("Zen-Fire", "galrivel_zen_fire") });

	public static String startPortKey = "start_port";
	public static String endPortKey = "end_port";

	public static String primaryHostKey = "primary_host";
	public static String secondaryHostKey = "secondary_host";

	public static String primaryPortKey = "primary_port";
	public static String secondaryPortKey = "secondary_port";

	public static String connectionPointKey = "connection_point";

}
