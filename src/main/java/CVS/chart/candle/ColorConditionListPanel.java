/*
 * An editable list of color conditions, with New, Edit and Delete buttons and an optional Default
 * button. The constructor puts the given conditions into a Vector that backs the JList.
 * handleAction opens ColorConditionDialog or a confirmation popup, checks for duplicate names and
 * changes the Vector. refreshList then reloads the list and restores the selection. The entries
 * are the caller's own condition objects, so flags set here change those objects directly.
 * getConditions returns the current entries in order.
 */
package CVS.chart.candle;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JScrollPane;

//===============================================================
/**
 * ColorConditionListPanel 
 */
//===============================================================
class ColorConditionListPanel extends ComponentPanel
{
	private IconButton newButton;
	private IconButton editButton;
	private IconButton deleteButton;
	private IconButton defaultButton;
	private JList conditionList;
	
	/**
	 * Backing data for conditionList. Each change to the entries goes through this Vector,
	 * followed by refreshList or a repaint.
	 */
	private Vector items;
	/**
	 * true only when the Default button exists. Then New gives the default flag to the first entry
	 * added, and Delete passes it to the first entry left when the default entry is removed.
	 */
	private boolean hasDefault = false;
	private ActionHandler actionHandler;
	private MouseHandler mouseHandler;
	
	//---------------------------------------------------
	//Constructor.
	//---------------------------------------------------
	public ColorConditionListPanel(ObjectListView conditions, boolean hasDefault)
	{
		// Entries are added by reference, not copied.
		this.items = new Vector();
		for(ColorCondition entry : (Iterable<ColorCondition>)conditions)
		{
			this.items.add(entry);
		}
		
		// Both handlers receive this panel. The button labels below are the exact command strings
		// handleAction tests.
		this.actionHandler = new ActionHandler(this);
		this.mouseHandler = new MouseHandler(this);
		
		//Configure the buttons
		this.newButton = new IconButton("New",IconLoader.loadIcon("plus_small"));
		this.editButton = new IconButton("Edit", IconLoader.loadIcon("ib edit"));
		this.deleteButton = new IconButton("Delete", IconLoader.loadIcon("minus_small"));
		
		this.newButton.setToolTipText(Messages.getMessage("Properties", "id_new_color_condition"));
		this.editButton.setToolTipText(Messages.getMessage("Properties", "id_edit_color_condition"));
		this.deleteButton.setToolTipText(Messages.getMessage("Properties", "id_delete_color_condition"));
		
		this.newButton.addListener(this.actionHandler);
		this.editButton.addListener(this.actionHandler);
		this.deleteButton.addListener(this.actionHandler);
		
		//Configure the button panel
		ComponentPanel buttons = new ComponentPanel();
		buttons.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		buttons.setLayout(new BoxLayout(buttons, BoxLayout.Y_AXIS));
		buttons.add(Box.createVerticalGlue());
		buttons.add(this.newButton);
		buttons.add(Box.createVerticalGlue());
		buttons.add(this.editButton);
		buttons.add(Box.createVerticalGlue());
		buttons.add(this.deleteButton);
		buttons.add(Box.createVerticalGlue());
		
		if(hasDefault)
		{
			this.defaultButton = new IconButton("Default",IconLoader.loadIcon("ib default color condition"));
			this.defaultButton.setToolTipText(Messages.getMessage("Properties", "id_default_color_condition"));
			this.defaultButton.addListener(this.actionHandler);
			buttons.add(this.defaultButton);
			buttons.add(Box.createVerticalGlue());
			this.hasDefault = true;
		}
		
		//Configure the conditions palette
		this.conditionList = new JList(this.items);
		// Each cell shows a color dot and the condition id, plus a marker on the default entry.
		this.conditionList.setCellRenderer(new ColorConditionRenderer());
		this.conditionList.addMouseListener(this.mouseHandler);
		
		//Configure the list panel
		setLayout(new BorderLayout());
		add(new JScrollPane(this.conditionList), BorderLayout.CENTER);
		add(buttons, BorderLayout.EAST);
	}
	
	@Override
	public void dispose()
	{
		if(canClose()) return;
		this.conditionList.removeMouseListener(this.mouseHandler);
		this.newButton.dispose();
		this.editButton.dispose();
		this.deleteButton.dispose();
		//The default button only exists when defaults are enabled
		if(this.defaultButton!=null) this.defaultButton.dispose();
		super.dispose();
	}
	
	//---------------------------------------------
	//Creates a list of conditions for the UI list
	//---------------------------------------------
	public ObjectListView getConditions()
	{
		// Builds a new list on each call, holding the same condition objects in display order.
		ObjectList list = new ObjectList();
		for(ColorCondition e : (Vector<ColorCondition>)this.items)
		{
			list.add(e);
		}
		return list.getView();
	}
	
	//-------------------------
	//Function for handling actions from the interior components.
	//-------------------------
	void handleAction(String command)
	{
		//----------------------------------------------
		if(command.equals("New")) //Create a new condition
		//----------------------------------------------
		{
			// null gives empty fields and a default flag of false.
			ColorConditionDialog ccd = new ColorConditionDialog(null);
			ccd.showPopupTitled(this, Messages.getMessage("Properties", "id_new_color_condition"), true);
			// The result is read as soon as showPopupTitled returns.
			if(ccd.isConfirmed())
			{
				ColorCondition cc = ccd.getCondition();
				String s1 =cc.getName();
				
				//Advise is the name has been previously entered
				for(int i=0;i<this.items.size();i++)
				{
					ColorCondition entry = (ColorCondition)this.items.elementAt(i);
					// Names are compared exactly, so case matters. A duplicate name shows a
					// warning and the new condition is dropped.
					if(s1.equals(entry.getName())==true)
					{
						//Issue a warning to the user
						new MessageWindow(Messages.getMessage("Properties", "id_alert_same_color_condition"),MessageWindow.warningLevel).showPopupTitled(this,Messages.getMessage("General", "Warning"),true);
						return;
					}
				}
				
				//Add this entry to the list
				if(this.hasDefault)
				{
					//It this is the first element make it the default
					cc.setDefault(this.items.size() == 0);
				}
				// New entries go to the end of the list.
				this.items.add(cc);
				refreshList();
			}
		}
		//----------------------------------------------------
		else if(command.equals("Edit"))//Edit the selected condition
		//----------------------------------------------------
		{
			ColorCondition cc = getSelectedCondition();
			// With no selection there is nothing to edit.
			if(cc==null) return;
			String oldname = cc.getName();
			ColorConditionDialog ccd = new ColorConditionDialog(cc);
			ccd.showPopupTitled(this, Messages.getMessage("Properties", "id_edit_color_condition"), true);
			
			if(ccd.isConfirmed())
			{
				ColorCondition newc = ccd.getCondition();
				// If the color (compared by reference), the name and the id are all unchanged, the
				// list is left as it is.
				String newname = newc.getName();		
				//Check that no modification is done
				if(cc.getColor()==newc.getColor() && oldname.equals(newname) && cc.getId().equals(newc.getId()))return;
				
				//Advise is the name has been previously entered
				for(int i=0;i<this.items.size();i++)
				{
					ColorCondition o= (ColorCondition)this.items.elementAt(i);
					String name = o.getName();
					// The entry's own old name is skipped, so keeping the name is allowed.
					// Renaming A to B while another entry is named B shows the warning and keeps A
					// unchanged.
					if(oldname.equals(name)==false && newname.equals(name)==true)
					{
						//Issue a warning to the user
						new MessageWindow(Messages.getMessage("Properties", "id_alert_same_color_condition"),MessageWindow.warningLevel).showPopupTitled(this,Messages.getMessage("General", "Warning"),true);
						return;
					}
				}
				
				//Edit the old record
				this.items.remove(cc);
				// The edited entry is replaced by a new object and moves to the end of the list.
				// This getCondition call builds a second object equal to newc.
				this.items.add(ccd.getCondition());
				refreshList();
			}
			
		}
		//----------------------------------------------------
		else if(command.equals("Delete"))//Delete the selected condition
		//----------------------------------------------------
		{
			ColorCondition cc = getSelectedCondition();
			if(cc==null) return;
			String msg = Messages.getMessage("Properties", "id_question_delete_color_condition");
			ConfirmationDialog dialog = new ConfirmationDialog(msg, true,
				Messages.getMessage("Properties", "Yes"), Messages.getMessage("Properties", "No"), null,null,
				IconLoader.loadIcon("Close Modern Large"));
			dialog.showPopupTitled(this, Messages.getMessage("Properties", "id_confirm"), true);
			// The entry is removed only when the user answers Yes.
			if(dialog.wasConfirmed())
			{
				this.items.remove(cc);
				// If the removed entry was the default, the first remaining entry becomes default.
				// A list left empty has no default.
				if(hasDefault && cc.isDefault() && this.items.size()>0)//Change the default if the deleted element was
				{
					ColorCondition newc=(ColorCondition)this.items.firstElement();
					newc.setDefault(true);
				}
				refreshList();
			}
		}
		else if(command.equals("Default"))
		{
			ColorCondition cc = getSelectedCondition();
			if(cc==null) return;
			
			for(ColorCondition c : (Vector<ColorCondition>)this.items)
			{
				// Comparing by reference leaves exactly the selected entry marked default.
				c.setDefault(c == cc);
			}
			// The Vector was changed in place without setListData, so the list is revalidated and
			// repainted to show the new marker.
			conditionList.revalidate();
			conditionList.repaint();
		}
	}
	
	//-------------------------------------------------
	//Refreshes the list keeping the current selection
	//-------------------------------------------------
	private void refreshList()
	{
		try
		{
			// The selection is read before setListData replaces the list's data, then selected
			// again by object.
			ColorCondition cc = getSelectedCondition();
			this.conditionList.setListData(this.items);
			this.conditionList.setSelectedValue(cc, true);
		}
		catch(Throwable t)
		{
			// Failures are reported, not thrown.
			ErrorReporter.report(t, getClass());
		}
	}
	
	//----------------------------------------------------------------
	//Gets the selected condition from the list
	//----------------------------------------------------------------
	private ColorCondition getSelectedCondition()
	{
		try
		{
			// Any failure gives null, including a value that is not a ColorCondition. The button
			// commands treat null as no selection.
			return (ColorCondition)this.conditionList.getSelectedValue();
		}
		catch(Throwable t)
		{
			return null;
		}
	}
	
	//---------------------------------------------------------
	//Set the font of the components
	//---------------------------------------------------------
	@Override
	public void setFont(Font f)
	{
		super.setFont(f);
		// conditionList is null until the constructor creates it. A setFont call before that only
		// sets this panel's font.
		if(this.conditionList!=null)
		{
			this.conditionList.setFont(f);
		}
	}
}
