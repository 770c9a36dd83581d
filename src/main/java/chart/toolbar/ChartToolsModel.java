/*
 * Holds the toolbar's state in two models that it owns. A category buttons model supplies the
 * filter buttons, the selected category id and the category listeners. A tools list model holds
 * the favorites and their items. Each method delegates to one of the two models, and release frees
 * both once, after the base release.
 */
package chart.toolbar;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.chart.arrow.CategoryButtonsModel;
import CVS.chart.arrow.CategoryListener;
import CVS.chart.arrow.ChartToolsListModel;

/**
 * State for the chart tools toolbar:
 * - Filter model (category selection)
 * - Favorites list model (selected tools)
 */
public class ChartToolsModel extends LifecycleObject 
{
	// Toolbar state
	private CategoryButtonsModel toolSelection;
	private ChartToolsListModel favoritesList;

	public ChartToolsModel() 
	{
		toolSelection = new CategoryButtonsModel();
		favoritesList = new ChartToolsListModel();
	}

	@Override
	public void release() 
	{
		if (isReleased2()) 
		{
			return;
		}
		super.release();
		toolSelection.release();
		favoritesList.release();
	}

	public ObjectListView getFilter() 
	{
		return toolSelection.getButtons();
	}

	public boolean hasSelection() 
	{
		return toolSelection.hasSelection();
	}

	public ChartToolsListModel getFavorites() 
	{
		return favoritesList;
	}

	public void setSelection(String categoryId) 
	{
		toolSelection.selectCategory(categoryId);
	}

	/**
	 * Returns the selected category id, which callers treat as the tool id, for example when
	 * testing for the favorites category.
	 */
	public String getSelectedTool() 
	{
		return toolSelection.getSelectedCategory();
	}

	public void addListener(CategoryListener listener) 
	{
		toolSelection.addListener(listener);
	}

	public void removeListener(CategoryListener listener) 
	{
		toolSelection.removeListener(listener);
	}

	/**
	 * Clears the selected tool in the favorites list model.
	 */
	public void clearFavorites() 
	{
		favoritesList.clearSelectedTool();
	}

	/**
	 * Refreshes the favorites list model; it does not change the selected category.
	 */
	public void clearSelection() 
	{
		favoritesList.refreshFavorites();
	}

	public ObjectListView getFavoritesData() 
	{
		return favoritesList.getItems();
	}
}
