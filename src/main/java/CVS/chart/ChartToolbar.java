package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.charts.tools.ToolCategory;
import CVS.charts.tools.ToolDescriptor;
import CVS.charts.tools.ChartToolsManager;

import java.util.ArrayList;
import java.util.HashMap;

public class ChartToolbar
    extends ActionManager
{
    public ChartToolbar( String frameName )
    {
       
        super( frameName );

        ToolbarAction chartsMenu = 
            new ToolbarAction(CVS.contentpanes.CVSModulesFactory.toDisplayName("Charts"), CVS.i18n.Messages.getMessage( "Charts", "menu_charts"), "", null, null);

        ToolbarAction chartToolsMenu = 
          new ToolbarAction("Chart Tools", CVS.i18n.Messages.getMessage( "Charts", "menu_chart_tools"), "", null, null);

      
        orderedActions.add( chartsMenu );
        orderedActions.add( chartToolsMenu );
         ArrayList localToolbar =   ChartOptions.getAvailableDrawingTools();
         ArrayList localMenu = ChartOptions.getHelpMenuItems();

        HashMap map = actions;
        addTools( map, chartToolsMenu );
        map.put( "New Chart", 
            new ToolbarAction(
                chartsMenu,
                  "New Chart", 
                CVS.i18n.Messages.getMessage( "Charts", "new_chart"), 
                CVS.i18n.Messages.getMessage( "Charts", "new_chart_tooltip"), 
                "New Chart", "New Chart large",
               CVS.workspace.KeyStrokes.altN3,
                'N',
                false,
               ! localToolbar.contains( "New Chart" ) ) );

        if( ChartOptions.isSpecialFeatureEnabled())
        {
            map.put( "New Imported Chart",
                new ToolbarAction(
                    chartsMenu,
                    "New Imported Chart",
                    CVS.i18n.Messages.getMessage( "Charts", "import_chart"),
                    CVS.i18n.Messages.getMessage( "Charts", "import_chart_tooltip"),
                    "Chart:New Imported Small",
                    "Chart:New Imported Large",
                    CVS.workspace.KeyStrokes.altR6,
                    'I',
                    false,
                    true ) );
        }
        if( ChartOptions.isExtendedFeatureEnabled())
        {
	    map.put( "New Overlay Chart",
	    	     new ToolbarAction(
			       chartsMenu,
			       "New Overlay Chart",
			       CVS.i18n.Messages.getMessage( "Charts", "new_overlay_chart"),
			       CVS.i18n.Messages.getMessage( "Charts", "new_overlay_chart_tooltip"),
			       "Chart:New Overlay Small",
			       "Chart:New Overlay Large",
			       CVS.workspace.KeyStrokes.altO4,
			       'O',
			       false,
			       true ) );

        }
        if( CVS.FeatureGate.isDevOrEclipseAF())
        {
            map.put( "Dump Chart to XML File",
                new ToolbarAction(
                    chartsMenu,
                    "Dump Chart to XML File",
                    CVS.i18n.Messages.getMessage( "Charts", "dump_chart"),
                    CVS.i18n.Messages.getMessage( "Charts", "dump_chart_tooltip"),
                    "cvs",
                    "cvs_large",
                    CVS.workspace.KeyStrokes.altU2,
                    'U',
                    false,
                    true ) );
        }

        map.put( "Reload Chart",
            new ToolbarAction(
                chartsMenu,
                "Reload Chart",
                CVS.i18n.Messages.getMessage( "Charts", "reload_chart"),
                CVS.i18n.Messages.getMessage( "Charts", "reload_chart_tooltip"),
                "Refresh",
                "Refresh large",
                CVS.workspace.KeyStrokes.altL4,
                'L',
                 false,
               ! localToolbar.contains( "Reload Chart" ) ) );

       if( ChartOptions.isExtendedFeatureEnabled())
        {
            map.put( "Swap Primary with Overlay",
                new ToolbarAction(
                    chartsMenu,
                    "Swap Primary with Overlay",
                    CVS.i18n.Messages.getMessage( "Charts", "swap_primary_overlay"),
                    CVS.i18n.Messages.getMessage( "Charts", "swap_primary_overlay_tooltip"),
                    "Chart:Swap with Overlay Small",
                    "Chart:Swap with Overlay Large",
                    CVS.workspace.KeyStrokes.altS5,
                    'S',
                    false,
                    false ) );  
                    

        }

	    if( CVS.Provisioning.getInstance().hasFeature( 6917529028177952768L ))
		{
            map.put( "Quick Change Chart",
                    new ToolbarAction(
                            chartsMenu,
                            "Quick Change Chart",
                            CVS.i18n.Messages.getMessage("Charts", "id_quick_change"),
                            CVS.i18n.Messages.getMessage("Charts", "id_quick_change"),
                            "Chart Quick Change Small",
                            "Chart Quick Change Large",
                            CVS.workspace.KeyStrokes.altQ2,
                            'Q',
                            true,
                            true));
        }
    

         if( CVS.Provisioning.getInstance().hasFeature( 6917529027657859072L ) )
        {

            map.put( "New Alarm",
	    	     new ToolbarAction(
			       chartsMenu,
			       "New Alarm",
			       CVS.i18n.Messages.getMessage( "Charts", "id_alm_add_alarm"),
			       CVS.i18n.Messages.getMessage( "Charts", "id_alm_add_alarm"),
			       "Chart Alarms Small",
			       "Chart Alarms Large",
			       CVS.workspace.KeyStrokes.altA7,
			       'A',
			       false,
                   true ) );

            map.put( "Chart Alarms", 
	    	     new ToolbarAction( 
			       chartsMenu,
			       "Chart Alarms", 
			       CVS.i18n.Messages.getMessage( "Charts", "id_alm_chart_alarm"),
			       CVS.i18n.Messages.getMessage( "Charts", "id_alm_chart_alarm"),
                       "Chart Alarms List Small",
                       "Chart Alarms List Large",
                       false,
                   ! localToolbar.contains( "Chart Alarms" ) ) );

        	if( CVS.conditionalorders.ConditionalOrdersSupport.isEnabled
              ())
          {
              map.put( "New Conditional Order",
                  new ToolbarAction(
                      chartsMenu,
                      "New Conditional Order",
                      CVS.i18n.Messages.getMessage( "Charts", "id_add_new_conditional_order"),
                      CVS.i18n.Messages.getMessage( "Charts", "id_add_new_conditional_order"),
                      "Chart Conditional Orders Small",
                      "Chart Conditional Orders Large",
                      CVS.workspace.KeyStrokes.ctrlO2,
                      'X',
                      false,
                      true ) );

              map.put( "Conditional Order",
                  new ToolbarAction(
                      chartsMenu,
                      "Conditional Order",
                      CVS.i18n.Messages.getMessage( "MenuItems", "id_conditional_orders"),
                      CVS.i18n.Messages.getMessage( "MenuItems", "id_conditional_orders_tooltip"),
                      "Chart Conditional Orders List Small",
                      "Chart Conditional Orders List Large",
                      false,
                      ! localToolbar.contains( "Conditional Order" ) ) );
          }   
        }
           
        if( CVS.Provisioning.getInstance().hasFeature( 6917529027649470464L )){
	    map.put( "Play Tick By Tick",
	    	     new ToolbarAction(
                 	   chartsMenu,
                 	   "Play Tick By Tick",
		           CVS.i18n.Messages.getMessage( "Charts", "play_chart"), 
		           CVS.i18n.Messages.getMessage( "Charts", "play_chart"), 
		           "Play",
		           "Play large",
		       CVS.workspace.KeyStrokes.altK3,
		           'K',
		           false,
		           true ) );
        }
 
	if( ChartOptions.isExtendedFeatureEnabled())
        {
        	map.put( "Edit Overlay Synchronization",
	    	     new ToolbarAction(
			        chartsMenu,
			        "Edit Overlay Synchronization",
			        CVS.i18n.Messages.getMessage( "Charts", "edit_overlay_sync"),
			        CVS.i18n.Messages.getMessage( "Charts", "edit_overlay_sync"),
			        "Chart:Edit Overlay Synchronization Small",
			        "Chart:Edit Overlay Synchronization Large",
			        CVS.workspace.KeyStrokes.altE4,
			        'E',
			        false,
			        false ) );
		    
            }

        map.put( "Indicators",
            new ToolbarAction(
                chartsMenu,
                "Indicators",
                CVS.i18n.Messages.getMessage( "Charts", "indicators"),
                CVS.i18n.Messages.getMessage( "Charts", "indicators_tooltip"),
                "Indicators",
                "Indicators large",
                CVS.workspace.KeyStrokes.altI,
                'I',
                 false,
               ! localToolbar.contains( "Indicators" ) ) );

        map.put( "Contract Details",
            new ToolbarAction(
                chartsMenu,
                "Contract Details",
                CVS.i18n.Messages.getMessage( "Charts", "contract_details"),
                CVS.i18n.Messages.getMessage( "Charts", "contract_details_tooltip"),
                "Contract Details",
                "Contract Details Large",
                CVS.workspace.KeyStrokes.altC3,
                'o',
                false,
                ! localToolbar.contains( "Contract Details" ) ) );
        
        if( CVS.FeatureGate.hasActiveAccount() )
        {
            map.put( "Order Entry Legend",
                    new ToolbarAction(
                            chartsMenu,
                            "Order Entry Legend",
                            CVS.i18n.Messages.getMessage( "OrderEntry", "order_entry_legend" ),
                            CVS.i18n.Messages.getMessage( "OrderEntry", "order_entry_legend" ),
                            "oe legend small",
                            "oe legend large",
                            false,
                            !localToolbar.contains( "Order Entry Legend" ) ) );
        }

       
        map.put( "Decrease Gap",
            new ToolbarAction(
                chartsMenu,
                "Decrease Gap",
                CVS.i18n.Messages.getMessage( "Charts", "decrease_gap"),
                CVS.i18n.Messages.getMessage( "Charts", "decrease_gap_tooltip"),
                "Decrease Gap",
                "Decrease Gap large",
                CVS.workspace.KeyStrokes.altLeft,
                '-',
                 false,
                ! localToolbar.contains( "Decrease Gap" ) ) );

        map.put( "Increase Gap",
            new ToolbarAction(
                chartsMenu,
                "Increase Gap",
                CVS.i18n.Messages.getMessage( "Charts", "increase_gap"),
                CVS.i18n.Messages.getMessage( "Charts", "increase_gap_tooltip"),
                "Increase Gap",
                "Increase Gap large",
                CVS.workspace.KeyStrokes.altRight,
                '+',
                 false,
                ! localToolbar.contains( "Increase Gap" ) ) );

        map.put( "Best Fit",
            new ToolbarAction(
                chartsMenu,
                "Best Fit",
                CVS.i18n.Messages.getMessage( "Charts", "best_gap"),
                CVS.i18n.Messages.getMessage( "Charts", "best_gap_tooltip"),
                "Best Gap",
                "Best Gap large",
                CVS.workspace.KeyStrokes.altG,
                'G',
                false,
                ! localToolbar.contains( "Best Fit" ) ));

         map.put( "Decrease font size",
            new ToolbarAction(
                chartsMenu,
                "Decrease font size",
                CVS.i18n.Messages.getMessage( "Charts", "decrease_font"),
                CVS.i18n.Messages.getMessage( "Charts", "decrease_font_tooltip"),
                "Decrease Font",
                "Decrease Font large",
                CVS.workspace.KeyStrokes.altSubtract,
                '-',
                false,
               true ) );

        map.put( "Increase font size",
            new ToolbarAction(
                chartsMenu,
                "Increase font size",
                CVS.i18n.Messages.getMessage( "Charts", "increase_font"),
                CVS.i18n.Messages.getMessage( "Charts", "increase_font_tooltip"),
                "Increase Font",
                "Increase Font large",
                CVS.workspace.KeyStrokes.altAdd,
                '+',
               false,
               true ) ); 
          
        if(CVS.FeatureGate.isHubPublishEnabled() ) {
            map.put( "Publish",
                new ToolbarAction(
                    chartsMenu,
                    "Publish",
                    CVS.i18n.Messages.getMessage( "MenuItems", "id_publish_new_frame"),
                    CVS.i18n.Messages.getMessage( "MenuItems", "id_publish_new_frame"),
                    "Hub Publish Small",
                    "Hub Publish Large",
                    null,
                    '\u0000',
                    false,
                    true ) );
        }
       
       map.put( "Switch To / From Info Box",
            new ToolbarAction(
                chartsMenu,
                "Switch To / From Info Box",
                CVS.i18n.Messages.getMessage( "Charts", "switch_mode"),
                CVS.i18n.Messages.getMessage( "Charts", "switch_mode_tooltip"),
                "Info box",
                "Info box large",
               CVS.workspace.KeyStrokes.altW3,
               'W',
                false,
               ! localToolbar.contains( "Switch To / From Info Box" ) ) );		
       
        
        if( ChartOptions.isProFeatureAvailable())
        {
            map.put( "Show/Hide Trade Pad",
                new ToolbarAction(
                    chartsMenu,
                    "Show/Hide Trade Pad",
                    CVS.i18n.Messages.getMessage( "Charts", "show_hide_trade_pad"),
                    CVS.i18n.Messages.getMessage( "Charts", "show_hide_trade_pad_tooltip"),
                    "OE Actions View",
                    "OE Actions View Large",
                    CVS.workspace.KeyStrokes.altY2,
                    'Y',
                    false,
                    ! localToolbar.contains( "Show/Hide Trade Pad" ) ) );
        }

	   if( ChartOptions.isFeatureW()) {	
		 map.put( "Tabular Data",
				   new ToolbarAction(
				       chartsMenu,
				       "Tabular Data",
				       CVS.i18n.Messages.getMessage( "Charts", "tabular_data"),
				       CVS.i18n.Messages.getMessage( "Charts", "tabular_data_tooltip"),
				       "Chart Tabelar Data",
				       "Chart Tabelar Data large",
				      CVS.workspace.KeyStrokes.altD5,
				      'D',
				       false,
				      true ) );
	   }	

	   if( ChartOptions.isFeatureW()) {	
	   map.put( "Selection mode",
		     new ToolbarAction( chartsMenu,
				     "Selection mode",
				     CVS.i18n.Messages.getMessage( "QuotesMonitor", "Toggle selection mode"),
				     CVS.i18n.Messages.getMessage( "QuotesMonitor", "Toggle selection mode"),
				     "Copy Paste mode",
				     "Copy Paste mode large",
				     CVS.workspace.KeyStrokes.altS,
				     'S',
				     true,
				     true ) );
	   }
		
       map.put( "Enable DataViews Tooltip", 
            new ToolbarAction(
                chartsMenu,
                "Enable DataViews Tooltip",
                CVS.i18n.Messages.getMessage( "Charts", "toggle_tooltip"),
                CVS.i18n.Messages.getMessage( "Charts", "toggle_tooltip_tooltip"),
                "Enable Dataviews Tooltip",
                "Enable Dataviews Tooltip large",
                CVS.workspace.KeyStrokes.altT4,
                'T',
                true,
               true ) );

        if( ! localMenu.contains( "Save as Jpeg" ))
        {
            map.put( "Save as Jpeg",
                new ToolbarAction(
                    chartsMenu,
                    "Save as Jpeg",
                    CVS.i18n.Messages.getMessage( "Charts", "save_image"),
                    CVS.i18n.Messages.getMessage( "Charts", "save_image_tooltip"),
                    "Jpeg",
                    "Jpeg large",
                    CVS.workspace.KeyStrokes.altJ,
                    'J',
                    false,
                    true ) );
        }

        if( ! localMenu.contains( "Jpeg Auto Saver" ))
        {
            map.put( "Jpeg Auto Saver",
                new ToolbarAction(
                    chartsMenu,
                    "Jpeg Auto Saver",
                    CVS.i18n.Messages.getMessage( "Charts", "jpeg_autosaver"),
                    CVS.i18n.Messages.getMessage( "Charts", "jpeg_autosaver_tooltip"),
                    "Jpeg Auto Saver",
                    "Jpeg Auto Saver large",
                    CVS.workspace.KeyStrokes.altShiftJ,
                    'J',
                    false,
                    true ) );
       }
       
        map.put( "Copy to clipboard", 
	        new ToolbarAction(chartsMenu,
	                "Copy to clipboard", 
			CVS.i18n.Messages.getMessage( "General", "Copy to clipboard"),
			CVS.i18n.Messages.getMessage( "General", "Copy to clipboard"),
	        "Copy to clipboard",
	        "Copy to clipboard large",
	       CVS.workspace.KeyStrokes.ctrlC,
	        'C',
	        false,
	        true ) );
		
      
      	 map.put( "Send Email", 
	         new ToolbarAction(chartsMenu,
	                 "Send Email", 
			 CVS.i18n.Messages.getMessage( "MenuItems", "Send Email"),
			 CVS.i18n.Messages.getMessage( "Charts", "Send Email"),
	         "Send Email Small",
                 "Send Email Large",
	       CVS.workspace.KeyStrokes.altM3,
	         'E',
	         false,
	         true ) );
       
     
		      
        map.put( "Print",
            new ToolbarAction(
                chartsMenu,
                "Print", 
                CVS.i18n.Messages.getMessage( "Charts", "print"),
                CVS.i18n.Messages.getMessage( "Charts", "print_tooltip"),
                "Print",
                "Print large",
               CVS.workspace.KeyStrokes.altBackspace2,
               'P',
                false,
               ! localToolbar.contains( "Print" ) ) ); 
			       
	  map.put( "Preferences",
	                new ToolbarAction(
	                    chartsMenu,
	                    "Preferences",
	                    CVS.i18n.Messages.getMessage( "Charts", "properties"),
	                    CVS.i18n.Messages.getMessage( "Charts", "properties_tooltip"),
	                    "Preferences",
	                    "Preferences large",
	                   CVS.workspace.KeyStrokes.altP,
	                   'P',
	                    false,
	                   ! localToolbar.contains( "Preferences" ) ) ); 
			         
        map.put( "Video Help",
            new ToolbarAction(
                chartsMenu,
                "Video Help", 
                CVS.i18n.Messages.getMessage( "Charts", "video_help"),
                CVS.i18n.Messages.getMessage( "Charts", "video_help_tooltip"),
                "Video Help",
                "Video Help large",
               CVS.workspace.KeyStrokes.altV,
               'V',
                false,
                true ) ); 

        map.put( "Help",
            new ToolbarAction(
                chartsMenu,
                "Help", 
                CVS.i18n.Messages.getMessage( "Charts", "help"),
                CVS.i18n.Messages.getMessage( "Charts", "help_tooltip"),
                "Help",
                "Help large",               
               CVS.workspace.KeyStrokes.altH,
                'H',
               false,
               ! localToolbar.contains( "Help" ) ) ); 

        if( ! localMenu.contains( "About" ))
        {
            map.put( "About",
                new ToolbarAction(
                    chartsMenu,
                    "About", 
                    CVS.i18n.Messages.getMessage( "Charts", "about"),
                    CVS.i18n.Messages.getMessage( "Charts", "about_tooltip"),
                    "About",
                    "About large",
                   CVS.workspace.KeyStrokes.altSlash2,
                    'H',
                    false,
                   ! localToolbar.contains( "About" ) ) ); 
        }



        map.put( "Show/Hide Primitives Pad",
            new ToolbarAction(
                chartToolsMenu,
                "Show/Hide Primitives Pad", 
                CVS.i18n.Messages.getMessage( "Charts", "Show/Hide Primitives Pad"),
                CVS.i18n.Messages.getMessage( "Charts", "Show/Hide Primitives Pad"),
                "Show/Hide Primitives Pad",
                "Show/Hide Primitives Pad large",
               CVS.workspace.KeyStrokes.altA5,
                'A',
                true,
                false));
			                

      

        map.put( "Erase",
            new ToolbarAction(
                chartToolsMenu,
                "Tools", 
                "Erase",
                CVS.i18n.Messages.getMessage( "Charts", "erase"),
                CVS.i18n.Messages.getMessage( "Charts", "erase_tooltip"),
                "Erase",
                "Erase large",
                false,
               ! localToolbar.contains( "Erase" ) ) );

        map.put( "Erase All",
            new ToolbarAction(
                chartToolsMenu,
                "Tools", 
                "Erase All",
                CVS.i18n.Messages.getMessage( "Charts", "erase_all"),
                CVS.i18n.Messages.getMessage( "Charts", "erase_all_tooltip"),
                "Erase All",
                "Erase All large",
                false,
               ! localToolbar.contains( "Erase All" ) ) );

        setActionVisible( "Print", false );
        setActionVisible( "New Chart", false );
        setActionVisible( "Indicators", false );
        setActionVisible( "Save as Jpeg", localMenu.contains( "Save as Jpeg" ));
        setActionVisible( "Preferences", false );
        setActionVisible( "Video Help", false );
        setActionVisible( "Help", false );
        setActionVisible( "Tabular Data", false );
        
        reloadActions();
    }

    private void addTools( HashMap map, ToolbarAction father )
    {
        ChartToolsManager manager = ChartToolsManager.getInstance();
        if( manager.isAvailable())
        {
            // Tools are grouped under one sub-menu per category
            CVS.collections.ObjectList categories = manager.getCategories();
            for( Object o : categories )
            {
                ToolCategory category = (ToolCategory)o;

		ToolbarAction child =
		new ToolbarAction( 
		    father,
		    category.getId(),
		    category.getName(), 
		    category.getName(),
		    category.getSmallIcon(),
		    category.getLargeIcon(),
		    false,
		    true );
				
		ToolbarAction categoryAction = child;
		addChild( father, categoryAction  );
                addExtraAction( categoryAction );
								
                CVS.collections.ObjectListView tools = category.getTools();
                for( Object oo : tools )
                {
                    ToolDescriptor tool = (ToolDescriptor)oo;
                    ToolbarAction action = 
                        new ToolbarAction(
                            categoryAction,
                            "Tools",
                            tool.getId(),
                            tool.getName(),
                            tool.getTooltip(),
                            tool.getSmallIcon(),
                            tool.getLargeIcon(), 
                            tool.isVisible(),
                            tool.isEnabled());
                    map.put( tool.getId(), action );
                    excludeAction( action );
		}
            }
            categories.release();
        }
        else
        {
            CVS.collections.ObjectListView list = manager.getAllTools();
            for( Object o : list )
            {
                ToolDescriptor tool = (ToolDescriptor)o;
                ToolbarAction action = 
                    new ToolbarAction(
                        father,
                        "Tools",
                        tool.getId(),
                        tool.getName(),
                        tool.getTooltip(),
                        tool.getSmallIcon(),
                        tool.getLargeIcon(), 
                        tool.isVisible(),
                        tool.isEnabled());
                map.put( tool.getId(), action );
            }
        }
    }

    @Override
    protected void addToToolbar( ToolbarAction action )
    {
        if( ! isExcluded( action ))
        {
            super.addToToolbar(action);
        }
        else
        {
            // An excluded tool is shown through its category action instead
            String id = action.key;
            String cat = ChartToolsManager.getInstance().findCategoryForTool( id );
            if( null != cat )
            {
		super.addToToolbar(getActionById(cat));
            }
        }
    }
	
    @Override
    protected boolean hasStoredState()
    {
        if( ! ChartOptions.isChartEnabled())
        {
            return false;
        }
        return super.hasStoredState();
    }
    
    @Override
    public String getName()
    {
	return "toolsbar_charts.xml";    
    }				
}
