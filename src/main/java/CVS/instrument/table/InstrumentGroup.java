/*
 * A group row that shows its own name in place of an instrument name and keeps a GroupType, an
 * expanded flag and an ordered list of child rows, which can be further groups. Callers see the
 * children only through a view.
 */
package CVS.instrument.table;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/*
 * A multiple instrument group
*/
public class InstrumentGroup extends PositionRow
{	private String name;
	private GroupType groupType;
	private boolean expanded;
	private boolean changeEnabled;
	private ObjectList children;


	public InstrumentGroup(GroupType groupType, String name)
	{	this.name = name;
		this.groupType = groupType;
		children = new ObjectList(5);
	}


	@Override
	public String getInstrumentName()
	{	return name;
	}


	public GroupType getGroupType()
	{	return groupType;
	}


	public boolean isExpanded() 
	{	return expanded;
	}


	public void setExpanded(boolean expanded) 
	{	this.expanded = expanded;
	}


	public void addChild(PositionRow child)
	{	children.add(child);
	}


	public ObjectListView getChildren()
	{	return children.getView();
	}
	
	
	public boolean isChangeEnabled()
	{	return changeEnabled;
	}
	
	
	public void setChangeEnabled(boolean enabled)
	{	changeEnabled = enabled;
		// When changes are disabled, the group's price percent and price deviations values are
		// blanked.
		if (!enabled)
		{	setValue(ParameterField.PRICE_PERCENT, "");
			setValue(ParameterField.PRICE_DEVIATIONS, "");
		}
	}
}
