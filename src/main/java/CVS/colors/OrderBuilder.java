/*
 * Supplies a fixed, in-memory order tree for previewing the monitor's color settings, implementing
 * OrderPositionManager with the pieces a tree table needs. The constructor limits the displayed
 * columns to four and creates an OrderTableModel. That model's grouping model holds the tree that
 * reset fills with OrderRow nodes. Each OrderRow reads its colors when it is created, so calling
 * reset, directly or through start, rebuilds the rows with the current settings. Position, trade,
 * order and total queries return null, zero or NaN, and lifecycle calls other than start do
 * nothing.
 */
package CVS.colors;

import CVS.q.u.v.opm.PositionStore;
import CVS.q.u.v.opm.TradeTableModel;
import CVS.q.u.v.opm.DisplayMode;
import CVS.q.u.v.opm.OperationsManager;
import CVS.q.u.v.opm.ProfitLossTracker;
import CVS.q.u.v.opm.OrderFilterPanel;
import CVS.q.u.v.opm.OrderPositionManager;
import CVS.deviations.table.NullOrderItem;
import CVS.deviations.table.PositionTree;
import CVS.deviations.table.TreeLayout;
import CVS.deviations.table.OrderTableModel;
import CVS.order.columns.OrderColumn;
import CVS.order.columns.TableColumn2;
import CVS.volatility.TickOffset;
import CVS.contract.CurrencyCode;
import CVS.r.order.MessageView;

import java.util.Vector;

public
class
OrderBuilder
implements
	OrderPositionManager
{
	private OrderTableModel orderSession;
	/**
	 * Package-visible because each OrderRow reads its colors from this settings object through its
	 * owner.
	 */
	OrdersAndPositionsMonitorSettings columns = new OrdersAndPositionsMonitorSettings();

	public
	OrderBuilder()
	{
		Vector<TableColumn2> orderColumns = new Vector<>();
		orderColumns.add( columns.contractColumn );
		orderColumns.add( columns.sideColumn );
		orderColumns.add( columns.orderNrColumn );
		orderColumns.add( columns.priceColumn );
		columns.setDisplayedColumns( orderColumns );
		// Must exist before reset, which reaches the tree root through getChangeTracker and this
		// model.
		orderSession = new OrderTableModel();
		reset();
	}

	@Override
	public
	OrdersAndPositionsMonitorSettings
	getExecutions()
	{
		return(columns);
	}

	@Override
	public
	PositionTree
	getChangeTracker()
	{
		return orderSession.getGroupingModel().getModel();
	}

	@Override
	public
	TreeLayout
	getSummaries()
	{
		return(orderSession.getGroupingModel());
	}

	@Override
	public
	OrderTableModel
	getUpdates()
	{
		return(orderSession);
	}

	@Override
	public
	void
	reset()
	{
		// Clearing first lets reset run any number of times without duplicating rows.
		NullOrderItem root = (NullOrderItem)getChangeTracker().getRoot();
		root.removeAllChildren();

		// ord0, ord1 and ord2 form a chain three levels deep, each the only inserted child of the
		// one before, and their colors come from the group color settings.
		OrderRow ord0 = new OrderRow( this, "89001", 0 );
		ord0.rowIndex = 0;
		ord0.getMetrics().setIconName( "oe agregate order group" );
		root.insertChild( ord0, root.getChildCount() );

		OrderRow ord1 = new OrderRow( this, "89001", 1 );
		ord1.rowIndex = 1;
		ord1.getMetrics().setIconName( "oe agregate order group" );
		ord0.insertChild( ord1, ord0.getChildCount() );

		OrderRow ord2 = new OrderRow( this, "89001", 2 );
		ord2.rowIndex = 2;
		ord2.getMetrics().setIconName( "oe agregate order group" );
		ord1.insertChild( ord2, ord1.getChildCount() );

		// Adds two leaf rows under the deepest group with indices 6 and 7, whose colors come from
		// their own named settings; their rowIndex stays 0.
		for( int i = 0; i < 2; i++ ) {
			ord2.addChild( new OrderRow( this, "89001", 6 + i ), null /*state */ );
		}

		// Three more rows sit directly under the root after the chain, so the root ends with four
		// children in the order ord0, pos2, pos3, pos1.
		OrderRow pos2 = new OrderRow( this, "89004", 3 );
		pos2.rowIndex = 3;
		root.insertChild( pos2, root.getChildCount() );

		OrderRow pos3 = new OrderRow( this, "89005", 4);
		pos3.rowIndex = 4;
		root.insertChild( pos3, root.getChildCount() );

		OrderRow pos1 = new OrderRow( this, "89006", 5 );
		pos1.rowIndex = 5;
		root.insertChild( pos1, root.getChildCount() );

		// Expands every node so all rows of the preview show at once, then flushes the grouping
		// model after the changes.
		root.expandAll();
		getSummaries().flush();
	} // reset

	/**
	 * The preview keeps the four columns chosen in the constructor, so adding or removing a column
	 * has no effect.
	 */
	@Override
	public
	void
	addColumn(
		@SuppressWarnings( "unused" ) OrderColumn column )
	{
	}

	/**
	 * The fixed tree has no groups made by a column, so there is nothing to expand or collapse.
	 */
	@Override
	public
	void
	expandColumn(
		@SuppressWarnings( "unused" ) OrderColumn column )
	{
	}

	@Override
	public
	void
	collapseColumn(
		@SuppressWarnings( "unused" ) OrderColumn column )
	{
	}

	@Override
	public
	void
	removeColumn(
		@SuppressWarnings("unused") OrderColumn column )
	{
	}

	/**
	 * No position store, filter panel, operations manager or tracker backs the preview, so each of
	 * these getters returns null.
	 */
	@Override
	public
	PositionStore
	getPositionBook()
	{
		return null;
	}

	@Override
	public
	OrderFilterPanel
	getTrades()
	{
		return null;
	}

	@Override
	public
	OperationsManager
	getOrders()
	{
		return null;
	}

	@Override
	public
	ProfitLossTracker
	getPositions()
	{
		return null;
	}

	/**
	 * Starting rebuilds the tree, which also refreshes its colors; stop, release, clear and
	 * refresh leave it as it is.
	 */
	@Override
	public
	void
	start()
	{
		reset();
	}

	@Override
	public
	void
	stop()
	{

	}

	@Override
	public
	void
	release()
	{

	}

	@Override
	public
	void
	clear()
	{

	}

	@Override
	public
	void
	refresh()
	{

	}

	@Override
	public
	void
	computeFilledPrices()
	{

	}

	@Override
	public
	TradeTableModel
	getQuotes()
	{
		return null;
	}

	@Override
	public
	String
	getSortKey()
	{
		return "";
	}

	@Override
	public
	void
	setSortKey(
		@SuppressWarnings("unused") String sortKey )
	{

	}

	/**
	 * The preview always reports US dollars.
	 */
	@Override
	public
	CurrencyCode
	getDisplaySettings()
	{
		return CurrencyCode.USD;
	}

	/**
	 * Per-tick figures are NaN, and the quantity is zero, since the rows carry text only.
	 */
	@Override
	public
	double
	getProfitLoss(
		@SuppressWarnings( "unused" ) TickOffset tick )
	{
		return Double.NaN;
	}

	@Override
	public
	double
	getTicks(
		@SuppressWarnings( "unused" ) TickOffset tick )
	{
		return Double.NaN;
	}

	@Override
	public
	double
	getPrice(
		@SuppressWarnings( "unused" ) TickOffset tick )
	{
		return Double.NaN;
	}

	@Override
	public
	int
	getQuantity(
		@SuppressWarnings( "unused" ) TickOffset tick )
	{
		return 0;
	}

	@Override
	public
	double
	getDelta(
		@SuppressWarnings( "unused" ) TickOffset tick )
	{
		return Double.NaN;
	}

	@Override
	public
	void
	setDisplayMode(
		@SuppressWarnings( "unused" ) DisplayMode mode )
	{

	}

	@Override
	public
	DisplayMode
	getDisplayMode()
	{
		return null;
	}

	/**
	 * All totals and worst-case figures are zero.
	 */
	@Override
	public
	double
	getTotalProfitLoss()
	{
		return 0;
	}

	@Override
	public
	double
	getTotalTicks()
	{
		return 0;
	}

	@Override
	public
	int
	getTotalQuantity()
	{
		return 0;
	}

	@Override
	public
	double
	getTotalPrice()
	{
		return 0;
	}

	@Override
	public
	double
	getTotalDelta()
	{
		return 0;
	}

	@Override
	public
	double
	getWorstCaseProfitLoss()
	{
		return 0;
	}

	@Override
	public
	int
	getWorstCaseTicks()
	{
		return 0;
	}

	@Override
	public
	double
	getWorstCasePrice()
	{
		return 0;
	}

	@Override
	public
	double
	getWorstCaseDelta()
	{
		return 0;
	}

	@Override
	public
	void
	setEnabled(
		@SuppressWarnings( "unused" ) boolean enabled )
	{

	}

	@Override
	public
	void
	onEventColumnsUpdated(
		@SuppressWarnings( "unused" ) Iterable columns )
	{

	}
	/**
	 * The preview rows keep the order they were built in.
	 */
	@Override
	public
	void
	applySort()
	{

	}

	/**
	 * The preview shows no account, so the account and risk mode change nothing.
	 */
	@Override
	public
	void
	applyAccount(
		@SuppressWarnings( "unused" ) MessageView account )
	{

	}

	@Override
	public
	void
	setRiskMode(
		@SuppressWarnings( "unused" ) boolean riskMode )
	{

	}

	@Override
	public
	String
	getDescription()
	{
		// With the four columns set in the constructor this yields "OPM preview [4 columns]".
		return "OPM preview [" + columns.getDisplayedColumns().size() + " columns]";
	}

	@Override
	public
	TradeTableModel
	getAccountSelector()
	{
		// Same as getQuotes: the preview has no account side.
		return getQuotes();
	}
}
