/*
 * A table column model that adds nothing to DefaultTableColumnModel, because its setup and clear
 * hooks are empty.
 */
package CVS.news.ui;

import javax.swing.table.DefaultTableColumnModel;

class HeaderColumnModel extends DefaultTableColumnModel
{
	
	
	public HeaderColumnModel()
	{
		super();
		setup();
	}
	
	
	
	public void setup()
	{
		
	}
	
	public void clear()
	{
		
	}
}
