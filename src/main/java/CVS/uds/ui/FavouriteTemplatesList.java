package CVS.uds.ui;

import CVS.IconLoader;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectList;
import CVS.contract.StrategyType;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;

/**
 * This component is a JList containing different UDS templates.
 * There are two different versions of use :
 * 1) The one of which helping to select templates
 * by clicking on the icon at the left of the item.
 * All templates are displayed and not only the selected ones.
 *
 * 2) The one of which displaying only the templates
 * that have previously been selected in version 1.
 *
 */
class FavouriteTemplatesList
	extends ComponentPanel
{

	/**
	 * Constructor.
	 */
	public FavouriteTemplatesList()
	{
		super();

		// Create the action adapter.
		_uiAdapter = new UdsActionAdapter(this);
		// Registers with the shared manager. destroy() removes the adapter again.
		_manager = FavouritesManager.getInstance();
		_manager.addListener(_uiAdapter);

		// Fonts used for the rows.
		_st = FontFactory.getDefaultFontByStyle(
			FontStyle.STYLE_PLAIN);

		_sb = FontFactory.getDefaultFontByStyle(
			FontStyle.STYLE_BOLD);

		_favIcon = IconLoader.loadIcon("Favourite");
		_noFavIcon = IconLoader.loadIcon("Unfavourite");

		// Listeners notified of the template selection.
		_selListeners = new ObjectList(1);

		// Filter.
		_filter = TemplateScope.ALL;

		// Must run before buildFavouritesModel, whose syncFavouriteState reads _allItems. Both
		// builders read _manager, so it must be set first.
		_allModel = buildAllModel();
		_selModel = buildFavouritesModel();

		// Create and attach the list.
		final ListMouseHandler handler = new ListMouseHandler(this);
		_list = new JList<Object>();
		// Starts on the "all" model, matching _filter = ALL.
		_list.setModel(_allModel);
		_list.setCellRenderer(new TemplateCellRenderer(this));
		_list.addMouseListener(handler);
		_list.addMouseMotionListener(handler);

		// -1 means no row is hovered. isListHovered and hideTooltip rely on this value.
		_hoverIndex = -1;

		// Create the tooltip.
		_tip = _list.createToolTip();

		_tipListener = new TooltipMouseHandler(this);
		_tip.addMouseListener(_tipListener);

		// The refresh task.
		_tipRunner = new RefreshTask(this);

		// Create a panel.
		final JScrollPane viewPort = new JScrollPane(_list);

		final BorderLayout layout = new BorderLayout();
		setLayout(layout);
		add(viewPort, BorderLayout.CENTER);

	}	// End FavouriteTemplatesList().


	@Override
	/**
	 * Disconnect dependencies.
	 */
	public void destroy()
	{
		if (canClose())
		{
			return;
		}

		_selListeners.release();
		if (_allItems != null)
		{
			_allItems.release();
		}

		if (_selItems != null)
		{
			_selItems.release();
		}

		// The refresh task is cancelled before the tooltip fields are cleared.
		_tipRunner.cancelSafely();
		_tipRunner = null;

		if (_popup != null)
		{
			_popup.hide();
		}
		_popup = null;
		_tip.removeMouseListener(_tipListener);
		_tipListener = null;
		_tip = null;

		_manager.removeListener(_uiAdapter);

		super.destroy();

	}	// End destroy().


	// **************************************************************************
	// *** Public methods
	// **************************************************************************

	/**
	 * Select the filter.
	 *
	 * @param filter  A filter.
	 */
	public void setFilter(TemplateScope filter)
	{
		_filter = filter;
		// Any filter other than ALL shows the favourites model. The swapped-in model's selected
		// row is scrolled into view.
		if (filter == TemplateScope.ALL)
		{
			_list.setModel(_allModel);
			_list.ensureIndexIsVisible(
				_allModel.getSelectedIndex());
		}
		else
		{
			_list.setModel(_selModel);
			_list.ensureIndexIsVisible(
				_selModel.getSelectedIndex());
		}

	}	// End setFilter().


	/**
	 * Register a listener for template selection.
	 *
	 * @param listener  The listener to add.
	 */
	public void addSelectionListener(TemplateSelectionListener listener)
	{
		_selListeners.add(listener);
	}


	/**
	 * Unregister a listener from template selection.
	 *
	 * @param listener The listener to remove.
	 */
	public void removeSelectionListener(TemplateSelectionListener listener)
	{
		// Removal is by identity, so an equal but distinct listener stays registered.
		_selListeners.removeIdentity(listener);
	}


	/**
	 * Iterate on all listeners and inform that a template was selected.
	 *
	 * @param item The selected template.
	 */
	private void notifySelected(TemplateItem item)
	{
		// Listeners run in registration order, on the thread that handled the click.
		for (int idx = 0; idx < _selListeners.size(); idx++)
		{
			TemplateSelectionListener listener =
				(TemplateSelectionListener) _selListeners.get(idx);

			listener.onTemplateSelected(item);
		}
	}


	// **************************************************************************
	// *** Models management
	// **************************************************************************

	/**
	 * Fill the model with all existing template.
	 *
	 * @return  The model.
	 */
	private TemplateListModel buildAllModel()
	{
		// Every entry starts unstarred. syncFavouriteState later stars those that are favourites.
		boolean selected = false;
		boolean favourite = false;

		Iterator it = _manager.getTemplates();
		_allItems = new ObjectList();

		while (it.hasNext())
		{
			TemplateItem item = (TemplateItem) it.next();

			TemplateEntry mi = new TemplateEntry(this, item, selected, favourite);
			_allItems.add(mi);
		}

		return new TemplateListModel(this, _allItems);

	}	// End buildAllModel().


	/**
	 * Fill the model with all selected templates.
	 *
	 * @return  The model.
	 */
	private TemplateListModel buildFavouritesModel()
	{
		// In this class, isSelected() is the favourite (icon-strip) flag and isFavourite() marks
		// the clicked row; see handleClick.
		boolean selected = true;
		boolean favourite = false;

		Iterator it = _manager.getFavourites();
		_selItems = new ObjectList();

		while (it.hasNext())
		{
			TemplateItem item =	(TemplateItem) it.next();

			TemplateEntry mi = new TemplateEntry(this, item, selected, favourite);
			_selItems.add(mi);
		}

		// Copies the favourite flag onto every "all" entry with the same template code, so the
		// full view shows them starred.
		syncFavouriteState();

		return new TemplateListModel(this, _selItems);

	}	// End buildFavouritesModel().


	/**
	 * Fill the model containing the favourite templates.
	 */
	private void saveFavourites()
	{
		try
		{
			ObjectList selTemplatesList = new ObjectList();
			for (int i = 0; i < _allItems.size(); i++)
			{
				TemplateEntry mi = (TemplateEntry) _allItems.get(i);

				if (mi.isSelected())
				{
					selTemplatesList.add(mi);
				}
			}

			// Refills the existing model in place with the same entry objects held in _allItems.
			_selModel.replaceItems(selTemplatesList.iterator());
		}
		catch(Throwable exc)
		{
			ErrorReporter.report(exc, getClass(), "Update the Model Containing the Favourite Templates");
		}

	}	// End saveFavourites().


	/**
	 * Update the model containing selected models.
	 */
	private void updateFavouritesModel()
	{
		// Retrieve only the selected templates
		try
		{

			ObjectList selTemplatesList = new ObjectList();
			for (int i = 0; i < _allItems.size(); i++)
			{
				TemplateEntry mi = (TemplateEntry) _allItems.get(i);

				if (mi.isSelected())
				{
					selTemplatesList.add(mi);
				}
			}

			// Update the model
			if (_filter == TemplateScope.FAVORITES)
			{
				// While favourites are on screen, a fresh model replaces the displayed one.
				// Otherwise the hidden model is refilled in place.
				_selModel = new TemplateListModel(this, selTemplatesList);
				_list.setModel(_selModel);
			}
			else
			{
				_selModel.replaceItems(selTemplatesList.iterator());
			}
		}
		catch(Throwable exc)
		{
			ErrorReporter.report(exc, getClass(), "Update the Model Containing the Favourite Templates");
		}

	}	// End updateFavouritesModel().


	/**
	 * Synchronize the list of ALL templates with the one associated to the selected templates.
	 */
	private void syncFavouriteState()
	{
		try
		{
			for (int i = 0; i < _selItems.size(); i++)
			{
				TemplateEntry mi = (TemplateEntry) _selItems.get(i);
				String code =
					((TemplateItem) mi.getValue()).getTemplate().getCode();

				for (int j = 0; j < _allItems.size(); j++)
				{
					TemplateEntry other = (TemplateEntry) _allItems.get(j);
					// Templates are matched by code with equals(). Every "all" entry sharing that
					// code is updated.
					if (((TemplateItem) other.getValue()).getTemplate().getCode().equals(code))
					{
						other.setSelected(mi.isSelected());
					}
				}
			}
		}
		catch(Throwable exc)
		{
			ErrorReporter.report(
				exc, getClass(), "SB - Update the favourite state of all the items");
		}
	}


	/**
	 * Clear the selection.
	 */
	private void clearSelection()
	{
		// Row marks are cleared in both models before the clicked row is marked.
		for (int pos = 0; pos < _allModel.getSize(); pos++)
		{
			TemplateEntry mi =
				(TemplateEntry) _allModel.getElementAt(pos);

			mi.setFavourite(false);
		}

		for (int pos = 0; pos < _selModel.getSize(); pos++)
		{
			TemplateEntry mi =
				(TemplateEntry) _selModel.getElementAt(pos);

			mi.setFavourite(false);
		}
	}


	/**
	 * Refresh the favourites.
	 */
	final void refreshFavourites()
	{
		for (int i = 0; i < _allItems.size(); i++)
		{
			TemplateEntry _mi = (TemplateEntry) _allItems.get(i);
			TemplateItem templateSb = (TemplateItem) _mi.getValue();

			_mi.setSelected(false);
			Iterator it = _manager.getFavourites();
			while (it.hasNext())
			{
				TemplateItem templateAll = (TemplateItem) it.next();
				// Templates match by reference, so an equal but distinct StrategyType is not
				// found. The flag ends true only on a match. With no favourites at all, the flag
				// is false.
				if (templateSb.getTemplate() == templateAll.getTemplate())
				{
					_mi.setSelected(true);

					break;
				}
				else
				{
					_mi.setSelected(false);
				}
			}
		}

		// Unlike refreshFavouritesFromStore, this may install a new favourites model when that
		// view is shown.
		updateFavouritesModel();

		repaint();

	}	// End refreshFavourites().


	/**
	 * Refresh the favourites and refill the favourites model.
	 */
	final void refreshFavouritesFromStore()
	{
		for (int i = 0; i < _allItems.size(); i++)
		{
			TemplateEntry _mi = (TemplateEntry) _allItems.get(i);
			TemplateItem templateSb = (TemplateItem) _mi.getValue();

			_mi.setSelected(false);
			Iterator it = _manager.getFavourites();
			while (it.hasNext())
			{
				TemplateItem templateAll = (TemplateItem) it.next();
				if (templateSb.getTemplate() == templateAll.getTemplate())
				{
					_mi.setSelected(true);

					break;
				}
				else
				{
					_mi.setSelected(false);
				}
			}
		}

		// Always refills the favourites model in place.
		saveFavourites();

		repaint();

	}	// End refreshFavouritesFromStore().


	// **************************************************************************
	// *** Mouse handling
	// **************************************************************************

	/**
	 * Handle a click (of the mouse button) on the list.
	 *
	 * @param event The event describing the click.
	 */
	void handleClick(MouseEvent event)
	{
		if ( !(event.getSource() instanceof JList) )
		{
			return;
		}

		JList list = (JList) event.getSource();

		if (!isEnabled())
		{
			return;
		}

		if (event.getButton() != MouseEvent.BUTTON1)
		{
			return;
		}

		// locationToIndex returns the nearest row, even for points below the last one. It returns
		// -1 only when the list is empty.
		int index = list.locationToIndex(event.getPoint());
		if (index < 0)
		{
			return;
		}

		Rectangle bounds = list.getCellBounds(index, index);
		if (bounds == null)
		{
			return;
		}

		// A click below the last row maps to that row, so it is rejected by its bottom edge.
		// Example: cell y=40, height=20, click at y=75; 60 < 75, so the click is ignored.
		if (bounds.y + bounds.height < event.getY())
		{
			// Click outside the list.
			return;
		}

		// The index belongs to the displayed model, which is chosen by _filter.
		TemplateEntry mi =
			(_filter == TemplateScope.ALL)
			? (TemplateEntry) _allModel.getElementAt(index)
			: (TemplateEntry) _selModel.getElementAt(index);

		// Clicks in a left strip as wide as the favourite icon toggle the star. Example: a
		// 16-pixel icon covers x 0 to 15.
		if (event.getX() < _favIcon.getIconWidth())
		{
			// Toggle the favourite state of the template.
			mi.setSelected(!mi.isSelected());
			if (mi.isSelected())
			{
				// The manager is kept in step with the toggled flag.
				_manager.addFavourite((TemplateItem) mi.getValue());
			}
			else
			{
				_manager.removeFavourite((TemplateItem) mi.getValue());
			}

			updateFavouritesModel();

			repaint();
		}
		else
		{
			// Select the row.
			clearSelection();
			mi.setFavourite(!mi.isFavourite());
			if (_filter != TemplateScope.ALL)
			{
				_selModel.setSelectedIndex(index);

				for (int i = 0; i < _allModel.getSize(); i++)
				{
					TemplateEntry mi2 = (TemplateEntry) _allModel.getElementAt(i);
					if (mi.equals(mi2))
					{
						_allModel.setSelectedIndex(i);

						break;
					}
				}
			}
			else
			{
				_allModel.setSelectedIndex(index);

				// In the full view, the favourites model's selection follows only when the clicked
				// template is starred.
				if (mi.isSelected())
				{
					for (int i = 0; i < _selModel.getSize(); i++)
					{
						TemplateEntry mi2 =	(TemplateEntry) _selModel.getElementAt(i);
						if (mi.equals(mi2))
						{
							_selModel.setSelectedIndex(i);

							break;
						}
					}
				}
			}

			list.repaint();

			// Listeners hear about row clicks only, never about star toggles.
			notifySelected((TemplateItem) mi.getValue());
		}

	}	// End handleClick().


	/**
	 * Handle an event related to the hovering of the mouse on the list.
	 *
	 * @param event The event describing the mouse location.
	 */
	void handleHover(MouseEvent event)
	{
		if (_list == null)
		{
			return;
		}

		if (_tip != null)
		{
			// While the visible tooltip is under the mouse, list moves are ignored so the tooltip
			// stays open.
			if (_tip.isVisible() && isTooltipHovered())
			{
				return;
			}
		}

		int xOnScreen = event.getXOnScreen();
		int yOnScreen = event.getYOnScreen();
		int idx = _list.locationToIndex(event.getPoint());

		// The tooltip is rebuilt only when the hover moves to another row.
		if (idx == _hoverIndex || isTooltipHovered())
		{
			// In this case the tooltip is hovered
			// or we have already entered the hover event for this index
			// either way, there's nothing further to do
		}
		else
		{
			if (_tip.isVisible())
			{
				hideTooltip();
			}

			TemplateEntry mi =
				(TemplateEntry) _list.getModel().getElementAt(idx);

			StrategyType t = ((TemplateItem) mi.getValue()).getTemplate();
			UdsFormula s = ((TemplateItem) mi.getValue()).getSource();

			String tipText =
				StrategyTooltips.getInstance().getTooltipText(t, s);

			_tip.setTipText(tipText);

			showTooltip(xOnScreen, yOnScreen);
			_hoverIndex = idx;
		}

		// Task manager.
		TimerRegistry mgr = TimerRegistry.getInstance();

		// Each hover event attaches the refresh task again, with a 200 ms delay and period.
		mgr.getGroup("").attachRepeating(_tipRunner, 200L, 200L);

	}	// End handleHover().


	/**
	 * Hide the tooltip.
	 */
	final void hideTooltipIfIdle()
	{
		// The tooltip is hidden only when neither the tooltip nor a list row is under the mouse.
		boolean hover = isTooltipHovered() || isListHovered();
		if ( !hover )
		{
			hideTooltip();
		}
	}


	/**
	 * Check if the tooltip is hovered.
	 *
	 * @return  'true' if the tooltip is hovered.
	 */
	private boolean isTooltipHovered()
	{
		if (_tip == null)
		{
			return false;
		}

		// getMousePosition() is null when the pointer is outside the tooltip or the tooltip is not
		// showing.
		return (_tip.getMousePosition() != null);

	}	// End isTooltipHovered().


	/**
	 * Check if the list is hovered.
	 *
	 * @return  'true' if the list is hovered.
	 */
	private boolean isListHovered()
	{
		// With no hovered row recorded, the list counts as not hovered even if the mouse is over
		// it.
		if (_list == null || _hoverIndex == -1)
		{
			return false;
		}

		Point p = _list.getMousePosition();
		if (p == null)
		{
			return false;
		}

		int pos = _list.locationToIndex(p);

		return (pos >= 0);

	}	// End isListHovered().


	// **************************************************************************
	// *** Tooltip handling
	// **************************************************************************

	/**
	 * Display a tooltip for the specified item.
	 *
	 * @param xOnScreen The x- position where to display.
	 * @param yOnScreen The y- position where to display.
	 */
	public void showTooltip(int xOnScreen, int yOnScreen)
	{
		// Make sure we show when on the EDT.
		if (!SwingUtils.isOnEventThread())
		{
			// Off the event thread, the call is posted with the same coordinates and returns at
			// once.
			SwingUtils.invokeNowOrLater(
				new ShowTooltipTask(this, xOnScreen, yOnScreen));
			return;
		}

		try
		{
			if (_tip == null)
			{
				return;
			}

			// The font is set on every show, so changes to the default font take effect.
			_tip.setFont(FontFactory.getDefaultFontByStyle(
				FontStyle.STYLE_PLAIN));

			PopupFactory factory = PopupFactory.getSharedInstance();
			// A fresh Popup is taken from the shared factory for each show, placed at the given
			// screen coordinates.
			_popup = factory.getPopup(_list, _tip, xOnScreen, yOnScreen);
			_popup.show();
		}
		catch(Throwable exc)
		{
			ErrorReporter.report(
				exc, getClass(), "UDSTemplatesList - Show item tooltip");
		}

	}	// End showTooltip().


	/**
	 * Hide the popup.
	 */
	public void hideTooltipIfVisible()
	{
		if (_tip != null)
		{
			if (_tip.isVisible())
			{
				hideTooltip();
			}
		}
	}


	/**
	 * Hide the tooltip.
	 */
	final void hideTooltip()
	{
		// Make sure we hide the tooltip when on EDT.
		if (!SwingUtils.isOnEventThread())
		{
			SwingUtils.invokeLater(
				new RecallLegsTask(this));

			return;
		}

		try
		{
			if (_popup != null)
			{
				_popup.hide();
				// A hidden Popup is not reused. showTooltip obtains a new one each time.
				_popup = null;
			}

			if (_tipRunner != null)
			{
				if (!_tipRunner.isFinished())
				{
					_tipRunner.cancel();
				}
			}

			// Resetting the index lets the next hover over any row, including the same one, show
			// the tooltip again.
			_hoverIndex = -1;
		}
		catch(Throwable exc)
		{
			ErrorReporter.report(
				exc, getClass(), "UDSTemplatesList - Hide item tooltip");
		}

	}	// End hideTooltip().


	/**
	 * Set the fonts for the list.
	 */
	public void setFonts(Font base)
	{
		// Both row fonts are derived from base. The list and the panel use the plain one.
		_st =
			FontFactory.deriveFontByStyle(
				base,
				FontStyle.STYLE_PLAIN);

		_sb =
			FontFactory.deriveFontByStyle(
				base,
				FontStyle.STYLE_BOLD);

		_list.setFont(_st);

		this.setFont(_st);
		this.repaint();
	}


	// **************************************************************************
	// *** Locals
	// **************************************************************************

	/**
	 * The list containing the templates.
	 */
	private javax.swing.JList<Object> _list;
	/**
	 * The model associated to "all" templates.
	 */
	private TemplateListModel _allModel;
	/**
	 * The model associated to the "favourite" templates.
	 */
	private TemplateListModel _selModel;
	/**
	 * The available templates.
	 */
	private ObjectList _allItems;
	/**
	 * The favourite templates
	 */
	private ObjectList _selItems;
	/**
	 * The manager of the favourites.
	 */
	private FavouritesManager _manager;
	/**
	 * The UI adapter to the templates.
	 */
	private UdsActionAdapter _uiAdapter;
	/**
	 * The filter.
	 */
	private TemplateScope _filter;
	/**
	 * The icon representing a favourite template.
	 */
	ImageIcon _favIcon;
	/**
	 * The icon representing a template that is no longer selected.
	 */
	ImageIcon _noFavIcon;
	/**
	 * The index of the row the mouse is hovering.
	 */
	private int _hoverIndex;
	/**
	 * Listener notified with the selected template.
	 */
	private ObjectList _selListeners;

	// **************************************************************************
	// *** UI - Locals
	// **************************************************************************

	/**
	 * The task triggering the tooltip refresh.
	 */
	private RefreshTask _tipRunner;
	/**
	 * The tooltip holder.
	 */
	private JToolTip _tip;
	/**
	 * The listener for mouse events upon the tooltip.
	 */
	private TooltipMouseHandler _tipListener;
	/**
	 * The currently displayed popup.
	 */
	private Popup _popup;
	/**
	 *  The standard font used for the rows.
	 */
	Font _st;
	/**
	 * The bold font used for the rows.
	 */
	Font _sb;

}	// End FavouriteTemplatesList.
