/*
 * Panel wrapping a text combo box that lists the strategy categories found for one or more
 * contracts under a fixed leg filter. loadContract and loadStrategies each start a
 * StrategyRefreshTask that fills the shared StrategyComboModel. The model reads viewContext to
 * pick a preferred entry. The items list holds selection listeners, not strategies, and
 * notifySelected calls them in registration order.
 */
package CVS.contractview;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.TextComboBox;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Security;
import CVS.contract.StrategyType;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;

class LegFilterPanel extends ComponentPanel {
	
	//////////////////////////////////////////////////////////////////////////////
	// INSTANCE VARIABLES
	private TextComboBox combo;
	private StrategyLegFilter legFilter;
	private ObjectList items;
	/**
	 * Both fields are package-visible because StrategyComboModel reads the owner's viewContext
	 * when choosing the selection.
	 */
	StrategyComboModel model;
	private ComboKeyListener modelListener;
	ViewContext viewContext;

	public LegFilterPanel (StrategyLegFilter theFilter) {
		super();

		legFilter = theFilter;

		/////////////////////////////////////////////////////////
		// Create and configure the combo box
		
		combo = new TextComboBox("");
		
		model = new StrategyComboModel (this);
		
		combo.setModel (model);

		modelListener = new ComboKeyListener (this);
		combo.addKeyActionListener (modelListener);

		items = new ObjectList (1);

		// setFont makes the same call with font-derived dimensions; 200 and 20 apply until then.
		moveBy (200, 20);

		setLayout (new BorderLayout());

		add(combo, BorderLayout.CENTER);
	}

	public LegFilterPanel (StrategyLegFilter theFilter, ViewContext ctx) {
		this (theFilter);

		viewContext = ctx;
	}

	@Override
	public void destroy () {
		// Teardown runs only when canClose returns false.
		if (canClose ())
			return;

		items.release ();
		// The key listener is detached before the combo is disposed.
		combo.removeKeyActionListener (modelListener);

		modelListener = null;

		viewContext = null;

		model.clear ();

		combo.dispose ();

		super.destroy ();
	}
	// END destroy

	public void loadContract (Security contract)
	{
		// Every call starts a new task, and the model is filled when that task completes.
		new StrategyRefreshTask (this, contract, legFilter, model).runWorkOnThread();
	}

	public void loadStrategies(ObjectListView items)
	{
		new StrategyRefreshTask (this, items, legFilter, model).runWorkOnThread();
	}

	public void addListener (StrategySelectionListener listener)
	{
		items.add (listener);
	}

	public void removeListener (StrategySelectionListener listener)
	{
		// Removal is by identity, so only the very same listener instance is removed.
		items.removeIdentity (listener);
	}

	void notifySelected(StrategyType item)
	{
		for (int i=0;i<items.size ();i++)
		{
			StrategySelectionListener listener = (StrategySelectionListener)items.get (i);
			listener.onStrategySelected (item);
		}
	}

	//////////////////////////////////////////////////////////////////////////
	// RESIZING

	@Override
	public void setFont (Font theFont) {
		super.setFont (theFont);

		FontMetrics fMetrics = FallbackFont.getMetrics (theFont);

		// The width fits this long label plus 25 pixels, and the height is the line height plus 6.
		// For example, a 240-pixel label and a 15-pixel line give 265 by 21.
		int width = fMetrics.stringWidth ("Reduced Tick Inter-Commodity Spread") + 25;
		int height = fMetrics.getHeight () + 6;

		// This guards the case where setFont is called before the constructor has created the
		// combo.
		if (combo!=null) {
			combo.setFont (theFont);
			combo.applySize (width, height);
		}

		moveBy (width, height);
	}
}
