package CVS.q.j.tables;

import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.equity.derivatives.settings.EquityDerivativesSettings;
import CVS.derivatives2.ProductType;
import CVS.util.Sorter;
import CVS.workspace.AbstractContentPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>
 * A tabbed pane with a table for each product type in the list.
 * </p>
 * <p>
 * Each table is a panel for a product type for which quotes were supplied.
 * </p>
 */
public class DerivativeTable extends CloseAndMaxTabbedPane {
	
	private AbstractContentPane model;
	private EquityDerivativesSettings settings;
	
	public DerivativeTable ( AbstractContentPane model, EquityDerivativesSettings settings ) {
		
		// While the superclass constructor runs, settings is still null, so the setFont,
		// setBackground and setForeground overrides below stop after the superclass call and touch
		// no tab.
		super(1);
		
		this.model = model;
		this.settings = settings;
		
		// component options
		
		setScrollButtonsVisible(false);
		setTabLayoutVisible(false);

		init();
		
	}
	
	/**
	 * Settings is cleared first so that later font or colour calls stop at the superclass.
	 * clearRows disposes every panel before removeAll drops what is left. After this, populate
	 * would pass a null model to each new panel.
	 */
	public void dispose() {
		settings = null;
		clearRows();
		removeAll();
		model = null;
	}

	private void init() {

	}
	
	/**
	 * <p>
	 * Fills the pane with data.
	 * </p>
	 * <p>
	 * The data is packed in a hash table, which maps instances of 
	 * {@link ProductType} to {@link ObjectListView} instances.
	 * Map keys are sorted and used to determine the type of warrant, and 
	 * therefore to select the corresponding table; each table gets its
	 * own tab.
	 * </p>
	 * @param hashtable the quotes by product type
	 */
	public void populate ( Hashtable hashtable ) {
		
		// Keys are copied and sorted, so tabs appear in the order Sorter.sort gives the product
		// types rather than in hashtable order. A key that is not a ProductType throws
		// ClassCastException. Existing tabs are kept, so a second call adds a second set of tabs.
		ObjectList keys = new ObjectList(hashtable.size());
		Enumeration enum_ = hashtable.keys();
		while (enum_.hasMoreElements()) keys.add((ProductType)enum_.nextElement());
		
		Sorter.sort(keys);
		
		for (java.util.Iterator it = keys.iterator(); it.hasNext(); ) {
			ProductType type = (ProductType)it.next();
			ObjectListView quotes = (ObjectListView)hashtable.get(type);
			AbstractTablePanel panel = createRow(model, type, quotes);
			// A product type with no table class gets no tab.
			if (panel==null) continue;
			// New panels copy the pane's current font and colours, because the overrides only
			// reach tabs that already exist.
			panel.setFont(getFont());
			panel.setBackground(getBackground());
			panel.setForeground(getForeground());
			addTab(type.getLocalizedName(), panel);
		}
		
		keys.release();
	
	}
	
	/**
	 * Maps each known product type to its panel class. Any other type yields null.
	 */
	private AbstractTablePanel createRow ( AbstractContentPane pane, ProductType product, ObjectListView quotes ) {
		if (ProductType.DERIVATIVE_CBB.equals(product)) return new CallableBullBearTable(pane, product, settings, quotes);
		else if (ProductType.DERIVATIVE_DL.equals(product)) return new LongShortTable(pane, product, settings, quotes);
		else if (ProductType.DERIVATIVE_DW.equals(product)) return new CallPutWarrantTable(pane, product, settings, quotes);
		else if (ProductType.DERIVATIVE_SW.equals(product)) return new StockWarrantTable(pane, product, settings, quotes);
		else if (ProductType.DERIVATIVE_IW.equals(product)) return new IndexWarrantTable(pane, product, settings, quotes);
		else if (ProductType.DERIVATIVE_CW.equals(product)) return new CoveredWarrantTable(pane, product, settings, quotes);
		else return null;
	}

	/**
	 * Every tab component must be an AbstractTablePanel, or the cast fails. All panels are
	 * disposed before any tab is removed. Removal runs from the last index down, so the indices
	 * still to be removed stay valid.
	 */
	public void clearRows() {
		for (int I = 0; I < getTabCount(); I++) ((AbstractTablePanel)getComponentAt(I)).dispose();
		int i = getTabCount();
		while (i > 0) removeTabAt(--i);
	}
	
	private void updateFont ( Font font ) {}
	
	@Override
	public void setFont ( Font font ) {
		super.setFont(font);
    	if (settings==null) return;
    	setTabFont(font);
    	propagateFont(font);
		updateFont(font);
	}

	private void propagateFont ( Font font) {
		for (int I = 0; I < getTabCount(); I++) {
			Component c = getComponentAt(I);
			if (c==null) continue;
			c.setFont(font);
		}
	}
	
	@Override
	public void setBackground ( Color color ) {
		super.setBackground(color);
    	if (settings==null) return;
    	setSelectedTabColor(color);
		for (int I = 0; I < getTabCount(); I++) {
			Component c = getComponentAt(I);
			if (c==null) continue;
			c.setBackground(color);
		}
	}
	
	@Override
	public void setForeground ( Color color ) {
		super.setForeground(color);
		if (settings==null) return;
		for (int I = 0; I < getTabCount(); I++) {
			Component c = getComponentAt(I);
			if (c==null) continue;
			c.setForeground(color);
		}
	}

	/**
	 * Returns the panel of the first tab whose title matches exactly, or null. Titles set by
	 * populate are localized product names, so the string to pass depends on the locale.
	 */
	public AbstractTablePanel findRowByName ( String title ) {
		for (int I = 0; I < getTabCount(); I++)
			if (getTitleAt(I).equals(title)) return (AbstractTablePanel)getComponentAt(I);
		return null;
	}
	
	/**
	 * Index of the first tab with this exact title, or -1 when none matches.
	 */
	public int indexOfRow ( String title ) {
		for (int i = 0; i < getTabCount(); i++)
			if (getTitleAt(i).equals(title)) return i;
		return -1;
	}
	
	/**
	 * An out-of-range index gives null instead of an exception.
	 */
	public AbstractTablePanel getRowAt ( int index ) {
		if (index < 0 || index >= getTabCount()) return null;
		else return (AbstractTablePanel)getComponentAt(index);
	}

}
