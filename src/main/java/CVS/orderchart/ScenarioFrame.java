/*
 * Window that lists the test scenarios kept by the chart scenario manager and offers New, Edit,
 * Delete, Debug and Debug All. Button presses reach onAction through ButtonActionListener, and one
 * ScenarioListHandler takes the list's key, mouse and selection events. populateList fills the
 * list, either directly or through a RefreshListTask when refreshList runs on the event thread,
 * and tries to keep the chosen scenario selected. Edit, Delete and Debug start disabled, and
 * setButtonsEnabled switches them together.
 */
package CVS.orderchart;

import CVS.AppIcons;
import CVS.IconLoader;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.dialogs.ConfirmWindow;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.i18n.Messages;
import CVS.scenario.test.Scenario;
import CVS.orderentry3.OrderListCellRenderer;
import CVS.util.MathUtil;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

@SuppressWarnings({ "rawtypes", "unchecked" })
class ScenarioFrame extends JFrame
{
	private BevelButton newButton;
	private BevelButton editButton;
	private BevelButton deleteButton;
	private BevelButton debugButton;
	private BevelButton debugAllButton;
	// Package-visible so DebugTask can read the selected scenario.
	JList scenarioList;

    private ScenarioListHandler keyHandler;
   	private ScenarioListHandler mouseHandler;
   	private ButtonActionListener actionHandler;
   	private ScenarioListHandler selectionHandler;
   	
   	final void setButtonsEnabled(boolean enabled)
   	{
      	editButton.setEnabled(enabled);
      	deleteButton.setEnabled(enabled);
      	debugButton.setEnabled(enabled);
	}

    public ScenarioFrame()
	{
		setTitle("Contingencies Test Scenarios");
 
        // The handlers must exist before buildContent, which registers them on the list and the
        // buttons.
        keyHandler = new ScenarioListHandler(this);
        mouseHandler = keyHandler;
        actionHandler = new ButtonActionListener(this);
        selectionHandler = keyHandler;
        
		List icons = AppIcons.getInstance().getIcons();
		if (icons != null && !icons.isEmpty())
			setIconImages(icons);
		
		setContentPane(buildContent());
		pack();

		Dimension size = ScreenHelper.getInstance().getScreenSize(getGraphicsConfiguration());
		// Centers the frame because subtraction binds before >>: a 1920-wide screen and a 400-wide
		// frame give x = (1920 - 400) / 2 = 760.
		setBounds(size.width-getWidth()>>1, size.height-getHeight()>>1, getWidth(), getHeight());
   	}
    
    public ComponentPanel buildContent()
	{
		scenarioList = new JList();
		scenarioList.addKeyListener(keyHandler);
		scenarioList.addMouseListener(mouseHandler);
		scenarioList.addListSelectionListener(selectionHandler);
		scenarioList.setCellRenderer(new OrderListCellRenderer());
		// Fills the list from the start with no preferred selection.
		refreshList((Scenario) null);
 
		ComponentPanel listPanel = new ComponentPanel();
		listPanel.setLayout(new BorderLayout());
			listPanel.setBorder(BorderFactory.createTitledBorder("Scenarios"));
			JScrollPane scroller = new JScrollPane(scenarioList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	        listPanel.add(scroller, BorderLayout.CENTER);
	        listPanel.moveBy(300, 300);
	        
	        newButton = createButton("New");
	        newButton.setIcon(IconLoader.loadIcon("New Workspace"));
	        
	        editButton = createButton("Edit");
	        editButton.setIcon(IconLoader.loadIcon("Rename Workspace"));
	        
	        deleteButton = createButton("Delete");
	        deleteButton.setIcon(IconLoader.loadIcon("Delete Workspace"));
	        
	        debugButton = createButton("Debug");
	        debugButton.setIcon(IconLoader.loadIcon("debug"));
	        
	        debugAllButton = createButton("Debug All");
	        debugAllButton.setIcon(IconLoader.loadIcon("debug"));
	        
		    // sync width for consistency
			int width = MathUtil.maxOf(new int[] {
					newButton.getNaturalWidth(), 
					editButton.getNaturalWidth(),
					deleteButton.getNaturalWidth(),
					debugButton.getNaturalWidth(),
					debugAllButton.getNaturalWidth()
				});
		    // Every button gets the widest natural width; for example, natural widths 60, 55, 70,
		    // 58 and 90 all become 90.
		    newButton.setFixedWidth(width);
		    editButton.setFixedWidth(width);
		    deleteButton.setFixedWidth(width);
		    debugButton.setFixedWidth(width);
		    debugAllButton.setFixedWidth(width);
		
		ComponentPanel buttonPanel = new ComponentPanel();
	    buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
	    buttonPanel.add(Box.createVerticalStrut(5));
	    buttonPanel.add(newButton);
	    buttonPanel.add(Box.createVerticalStrut(5));
	    buttonPanel.add(editButton);
	    buttonPanel.add(Box.createVerticalStrut(5));
	    buttonPanel.add(deleteButton);
	    buttonPanel.add(Box.createVerticalStrut(5));
	    // The glue pushes the two debug buttons to the bottom, apart from the editing buttons
	    // above.
	    buttonPanel.add(Box.createVerticalGlue());
	    buttonPanel.add(debugButton);
	    buttonPanel.add(Box.createVerticalStrut(5));
	    buttonPanel.add(debugAllButton);
	    buttonPanel.add(Box.createVerticalStrut(5));
		
		ComponentPanel mainPanel = new ComponentPanel();
		mainPanel.setLayout(new BorderLayout());
			mainPanel.add(listPanel, BorderLayout.CENTER);
			mainPanel.add(buttonPanel, BorderLayout.EAST);

		// Buttons that need a selected scenario start disabled.
		setButtonsEnabled(false);
		return mainPanel;
	 }
 
	private BevelButton createButton(String label) {
		BevelButton btn = new BevelButton(label);
		// The raw label serves as the message key for the displayed text.
		btn.setText(Messages.getMessage(label));
		btn.addListener(actionHandler);
		btn.setHorizontalAlignment(SwingUtilities.LEFT);
		// Not focusable, so pressing a button leaves keyboard focus where it was, such as on the
		// list.
		btn.setFocusable(false);
		return btn;
    }
	
	final void refreshList(Scenario selection)
	{
		// On the event thread the refill is handed to a RefreshListTask; elsewhere it runs right
		// here.
		if (SwingUtils.isOnEventThread()) {
			RefreshListTask r = new RefreshListTask(this, "updateList", selection);
			r.start();
		}
		else {
			populateList(selection);
		}
	}
    
    final void populateList(Scenario selection)
    {
    	// A given scenario wins over the current selection, which is read before setListData
    	// replaces the data.
    	Object selectedItem = selection != null ? selection : scenarioList.getSelectedValue();
		Vector values = new Vector();
		for (Scenario s: (Iterable<Scenario>) CVS.chart.ui.ScenarioManager.getInstance().getScenarios())
			values.addElement(s);
        scenarioList.setListData(values);
        if (selectedItem != null)
        {
    		// Reselects by equality and scrolls the entry into view.
    		scenarioList.setSelectedValue(selectedItem, true);
        }
    }
    
  	final void onAction(String cmd) 
	{ 
		// The command strings are the labels passed to createButton.
		if (cmd.equals("New")) {
	      // New and Edit run the same ScenarioEditTask, differing only in the boolean flag.
	      SwingUtils.invokeNowOrLater(new ScenarioEditTask(this, true));
		} else 
		if (cmd.equals("Edit")) {
		  SwingUtils.invokeNowOrLater(new ScenarioEditTask(this, false));
		} else 
		if (cmd.equals("Delete")) 
		{
		  Scenario scenario = (Scenario) scenarioList.getSelectedValue();
		  if (scenario == null)
			  return;
		  
		  // Deletion needs the warning dialog to be confirmed; dismissing it leaves the scenario
		  // untouched.
		  ConfirmWindow dlg = new ConfirmWindow("Are you sure you want to delete this scenario?", true, ConfirmWindow.warningLevel,
		          FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, 14.0F, FontStyle.STYLE_PLAIN));
		  dlg.showPopupTitled(this, Messages.getMessage("General", "Warning"), true);  
		  if (!dlg.isConfirmed())
			  return;
		  
		  CVS.chart.ui.ScenarioManager.getInstance().deleteScenario(scenario);
		  // Refills with no preferred selection, since the deleted scenario is gone.
		  refreshList((Scenario) null);
		} else
		if (cmd.equals("Debug"))
		{
			SwingUtils.invokeNowOrLater(new DebugTask(this));
		 }
		 else
		 if (cmd.equals("Debug All"))
		 {
			SwingUtils.invokeNowOrLater(new DebugAllTask(this));
	   	 }
    }
}
