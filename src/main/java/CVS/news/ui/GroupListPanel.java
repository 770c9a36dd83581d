/*
 * A dual list of news groups, with displayed groups on one side and available groups on the other,
 * sharing one renderer that draws categories in bold. Moving a displayed item left either moves it
 * to the available list or, for a search group, drops it from the displayed list only. Moving all
 * left empties the displayed list but keeps only category groups that are NewsGroup2 instances.
 */
package CVS.news.ui;

import CVS.ComponentsV2.DualListPanel;
import CVS.util.ErrorReporter;

import java.util.Vector;

public class GroupListPanel extends DualListPanel
{
	private GroupCellRenderer cellRenderer = new GroupCellRenderer ( this );

	public GroupListPanel(final Vector leftList, final Vector rightList)
	{
		super( leftList, rightList, 100, 250, true );
		super.displayedList.setCellRenderer( cellRenderer );
		super.availableList.setCellRenderer( cellRenderer );
	}

    /**
     * Search groups are simply removed; other groups are moved left.
     */
    protected NewsItem createSortPanel()
	{
		try
		{
			// With no selection, or a selected value of another type, this line throws, and the
			// handler reports it and returns null.
			final NewsItem item = (NewsItem)displayedList.getSelectedValue();

			if (item.getType () == NewsGroup.Search )
			{
				displayedItems.removeElement(item);
				displayedList.setListData(displayedItems);
				return (item);
			}else
			{
				return (NewsItem)super.moveLeft();
			}
		}
		catch (final Exception e)
		{
			ErrorReporter.report(e, this.getClass(), "Item is not a ICVSNewsGroup ");
			return null;
		}
	}

	@Override
	protected void moveAllLeft()
	{
		while (displayedItems.size() > 0)
		{
			final NewsItem item = (NewsItem)displayedItems.elementAt(0);
			displayedItems.removeElement(item);

			if (item instanceof NewsGroup2 )
			{
				final NewsGroup2 newsGroup = (NewsGroup2) item;

				if (newsGroup.getType() == NewsGroup.Category )
				{
				    availableItems.addElement(item);
				}
			}
		}

		availableList.setListData( availableItems );
		displayedList.setListData( displayedItems );
	}

	@Override
	protected Object moveLeft()
	{
		return createSortPanel();
	}
}
