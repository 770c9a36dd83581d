package CVS.ladder.view;

import CVS.quotes.QuoteModel;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Base for ladder cell renderers. It owns the quote listener, the level cache and the mark panel,
 * and dispose releases all three.
 */
public abstract class AbstractLadderRenderer extends DefaultTableCellRenderer {
	protected MarketDepthPreferences model;
	QuoteModel source;
	
	protected boolean dirty;
	
	private LastPriceListener sourceListener;
	protected LevelCache levelCache;
	protected ColumnMarkPanel ladderPanel;
	
	private RendererRefreshListener changeListener;

	public AbstractLadderRenderer(MarketDepthPreferences model) {
		this.model = model;
		sourceListener = new LastPriceListener(this);
		levelCache = new LevelCache(this);
		ladderPanel = new ColumnMarkPanel(this);

		changeListener = new RendererRefreshListener(this);
		model.getSettings().addChangeListener(changeListener);
		
		resetDirty();
	}

	public void dispose() {
		// Dispose does nothing once the subclass reports the renderer inactive.
		if (isInactive())
			return;
		model.getSettings().removeChangeListener(changeListener);
		changeListener = null;
		ladderPanel.dispose();
		levelCache.release();
		if (source != null) {
			// Detach before dropping the reference so the old quote model stops calling back.
			source.removeListener(sourceListener);
			source = null;
		}
		sourceListener = null;
		model = null;
	}
	
	/**
	 * 
	 * @return true if the renderer has been disposed
	 */
	public abstract boolean isInactive();

	/**
	 * Do NOT override this method in order to perform your rendering; this method checks
	 * if the renderer is active, then invokes the appropriate method
	 */
	@Override
	public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// Once inactive, plain default rendering is used, so renderCell never runs after dispose
		// has nulled the model.
		if (isInactive()) {
			return super.getTableCellRendererComponent(table,
					  value, isSelected, hasFocus, row, column);
		}
		return renderCell(table, value, isSelected, hasFocus, row, column);
	}
	
	/**
	 * Override this method to perform the rendering of a table cell
	 * @return the component to perform the rendering after adjusting this object's state
	 */
	protected abstract Component renderCell(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row,	int column);

	public void setSource(QuoteModel source) {
		if (isInactive())
			return;
		// Re-setting the same source would otherwise add the listener a second time.
		if (this.source == source)
			return;
		if (this.source != null) {
			this.source.removeListener(sourceListener);
			// The cached levels belong to the old source's prices.
			levelCache.clearLevels();
		}
		this.source = source;
		if (this.source != null) {
			// The source must already be assigned, because the cache ignores updates while it is
			// null. The current "ls" value is seeded before listening; NaN is ignored.
			updateLastPrice(this.source.getValueFor("ls"));
			this.source.addListener(sourceListener);
		}
	}

	/**
	 * Updates the information about the LastPrice.
	 */
	final void updateLastPrice(double newPrice) {
		if (Double.isNaN(newPrice))
			return;
		if (isInactive())
			return;
		// The panel's preferred width is passed as the maximum row age.
		levelCache.update(newPrice, ladderPanel.getPreferredWidth());
	}
	
	/**
	 * marks this renderer clean
	 */
	final void resetDirty() {
		dirty = false;
	}
	
	protected abstract void refresh();
}
