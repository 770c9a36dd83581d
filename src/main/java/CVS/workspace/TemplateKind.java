/*
 * Lists the built-in workspace layout templates with their display titles.
 * WorkspaceTemplate.loadFrom compares a stored template's name with these titles to decide whether
 * a template without a creator attribute is default or user made.
 */
package CVS.workspace;

enum TemplateKind
{
	ONE_FRAME_TEMPLATE("One Frame"),
	TWO_FRAMES_TEMPLATE("Two Frames - North, South"),
	TWO_FRAMES_EAST_TEMPLATE("Two Frames - East, West"),
	TWO_FRAMES_EAST_SOUTH_TEMPLATE("Three Frames - East, West, South"),
	TWO_FRAMES_EAST_NORTH_TEMPLATE("Three Frames - East, West, North"),
	FOUR_FRAMES_CORNERS("Four Frames - Corners"),
	FOUR_FRAMES_EWNS("Four Frames - East, West, North, South"),
	
	FIVE_FRAMES_TOP("Five Frames - 3 Top, 2 Bottom"),
	FIVE_FRAMES_BOTTOM("Five Frames - 2 Top, 3 Bottom"),
	
	TRADING_TEMPLATE("Trading Workspace"),	
	
	WINDOW_LINK_TEMPLATE("Window-Link Workspace"),
	WINDOW_SPREAD_LINK("Spread Window-Link Workspace"),
	QM_CHARTS("QM - Charts"),
	QM_SPREADS("QM - Spreads"),
	QM_PRICE_LADDER("QM - Price Ladder"),
	QM_CHART_PRICE_LADDER("QM - Chart - Price Ladder");	
	
	/**
	 * Compared verbatim with template names, so changing a title makes stored templates that lack
	 * a creator count as user created.
	 */
	private String title;

	private TemplateKind(String title)
	{
		this.title = title;
	}
	
	String getTitle()
	{
		return title;
	}
}
