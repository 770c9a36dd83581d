/*
 * A command table for live orders keyed by trading id, using a StopRegistry and a time-span filter
 * component. submitOrder stores or updates a TimeSpanRow for the session's trading id, and
 * cancelOrder removes that id's row from the model.
 */
package CVS.bots.table;

import CVS.bots.table.model.BotsTableModel2;
import CVS.bots.table.model.RefreshListener;
import CVS.bots.table.model.TableFilterComponent;
import CVS.bots.table.model.TradingIdRowKey;
import CVS.algo.SessionContext;
import CVS.ui.renderers.StopRegistry;
import bot.table.filters.TimeSpanFilterComponent;
import bot.table.filters.TimeSpanRow;
import qst.trading.bridge.ITradingId;

public class OrderCommandTable extends CommandTable  {
	 
	public OrderCommandTable(BotsTableModel2 model, CommandListener listener) {
		super(model, listener, new StopRegistry());
	}
	 
	@Override
	protected TableFilterComponent createStyleSource() {
		return new TimeSpanFilterComponent(this);
	}

	/**
	 * The listener passed in goes to the new row, not to this table.
	 */
	public void submitOrder(SessionContext ctx, RefreshListener listener) {
		ITradingId tid = ctx.getTradingId();
		TradingIdRowKey key = new TradingIdRowKey(tid);
		TimeSpanRow row = new  TimeSpanRow(ctx, listener);
		getTableModel().updateValue(key, row); 
	}

	public void cancelOrder(ITradingId id) {
		getTableModel().removeBot(id);
	}

	@Override
	public BotsTableModel2 getTableModel() {
		return super.getTableModel();
	}

	@Override
	protected StopRegistry getRenderers() {
		return super.getRenderers();
	};
 

}
