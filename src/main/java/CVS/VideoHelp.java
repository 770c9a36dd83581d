/*
 * Maps help contexts to video help topic ids and shows them in one shared browser frame. The
 * static initializer fills two tables once: topicsBySection, from a section name to a table of
 * menu item labels and topic ids, and topicsByDialog, from a dialog class name to a topic id.
 * showTopic resolves a section and item. openTopic then derives the help page address from the
 * provisioning URL, creates the frame through OpenVideoHelpTask or raises the open one, and loads
 * the topic unless it is already shown. VideoHelpWindowListener clears helpFrame on close, so the
 * next call builds a new frame.
 */
package CVS;

import CVS.i18n.Messages;
import CVS.contentpanes.CVSModulesFactory;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;
import CVS.web_support.WebBrowser.Browsers.CVSBrowserFrame;

import java.net.URL;
import java.util.HashMap;

public class VideoHelp
{
   /**
    * Raw map from section name to an inner HashMap of item label to topic id. Several sections
    * hold the very same inner map, so an entry added to one appears under all of them.
    */
   private static HashMap topicsBySection;//HashMap<String,HashMap<String,String>>;
   /**
    * Raw map from dialog class name, sometimes with a suffix, to topic id; only topicForDialog
    * reads it.
    */
   private static HashMap topicsByDialog;//HashMap<String,String>
   
   
   //open frame window
   static CVSBrowserFrame helpFrame;
   /**
    * Topic id last loaded into helpFrame; openTopic compares against it to avoid reloading the
    * topic already shown, and sets it only after a load succeeds.
    */
   private static String currentTopic;
   
   /**
    * Runs once when the class loads; nothing outside this block changes the tables afterwards.
    */
   static
   {
      topicsBySection = new HashMap();
      topicsByDialog = new HashMap();
   	
      // ------------------------------------- CHARTS ---------------------------------//
   	HashMap tmpMap;
   	// These names are used only as topicsByDialog keys below.
   	String dialogSliders = "CVS.Modules.Charts.IndicatorsDialog";
		String dialogNewChart = "CVS.Modules.Charts.NewChartDialog";
		String dialogPFChart = "CVS.Modules.Charts.NewPFChartDialog";
		String dialogSpreadChart = "CVS.Modules.Charts.NewSpreadDialog";
      String chartProperties = "CVS.Modules.Charts.PreferencesDialog";
      String tabData = "CVS.Modules.Charts.TabelarDataDialog";
      
      HashMap chartPopup = new HashMap();      
      chartPopup.put("Reload Chart","charts_reload_chart");
      chartPopup.put("Increase Gap","charts_increase_gap");
		chartPopup.put("Decrease Gap","charts_decrease_gap");
		chartPopup.put("Best Fit","charts_best_gap");
		chartPopup.put("Switch To / From Info Box", "charts_switch_infobox");
		chartPopup.put("Enable DataViews Tooltip", "charts_dataviews_tooltip");
		
		topicsByDialog.put("CVS.Images.ImageSavingDialog", "save_image");

		topicsByDialog.put(tabData, "tabular_data");
		
		// addDrawingsAnnotations adds the drawing tool items into chartPopup and returns that same
		// map, so tmpMap is chartPopup and all three chart sections share it; e.g.
		// showTopic("Spread Charts", "Gann Fan") opens "charts_gann_fan".
		tmpMap = addDrawingsAnnotations(chartPopup);		
      topicsBySection.put("Charts", tmpMap);
      topicsBySection.put("P&F Charts", tmpMap);
      topicsBySection.put("Spread Charts", tmpMap);      		

		topicsByDialog.put(dialogSliders, "charts_indicators_dialog");
		topicsByDialog.put(dialogNewChart, "charts_new_chart");
		topicsByDialog.put(dialogPFChart, "charts_new_pfchart"); 
		topicsByDialog.put(dialogSpreadChart, "charts_new_spread_chart");    
		topicsByDialog.put(chartProperties, "charts_properties");
   	
      // -------------------- CHARTS --- end ------------------------------//
   	
   	
      // -------------------- WEB --- begin ------------------------------// 
		
		HashMap webWindowPopup = new HashMap();
		webWindowPopup.put("Home", "browser_home");
		webWindowPopup.put("Go Back", "browser_back");
		webWindowPopup.put("Go Forth", "browser_forth");
		webWindowPopup.put("Reload", "browser_reload"); 
		webWindowPopup.put("Preferences", "browser_properties"); 

		// All nine web sections share this one map, so "Go Back" under "Weather" and under "Daily
		// Research" both give "browser_back".
		topicsBySection.put("Agricultural Audio Archive", webWindowPopup);
		topicsBySection.put("Financial Audio Archive", webWindowPopup);
		topicsBySection.put("Ira Epstein's Market Information", webWindowPopup);
		topicsBySection.put("Grains Audio Archive", webWindowPopup);
		// This key comes from CVSModulesFactory.customerCenterName instead of a literal.
		topicsBySection.put(CVSModulesFactory.customerCenterName, webWindowPopup);
		topicsBySection.put("USDA Grain/Livestock Reports", webWindowPopup);
		topicsBySection.put("Daily Research", webWindowPopup);
		topicsBySection.put("Weather", webWindowPopup);
		topicsBySection.put("MAQ Audio Archive", webWindowPopup);

   	HashMap browserPrefMap = new HashMap();   	
   	
      // ----------------- NEWS -------------------------------------//
      HashMap newsPopup = new HashMap();
      String dialogNewsCategory = "CVS.Modules.News.NewsCategoriesDialog"; 
      
      String dialogSearchNews = "CVS.Modules.News.SearchNewsWindow";
      String dialogNewsPrefs = "CVS.Modules.News.PreferrencesDialog";
      
      
      newsPopup.put("Reset Layout", "news_reset_layout");
      newsPopup.put("Increase font size", "news_increase_font");
		newsPopup.put("Decrease font size", "news_decrease_font");

      topicsByDialog.put(dialogNewsCategory, "news_categories");
    	topicsByDialog.put(dialogSearchNews, "news_search");
		topicsByDialog.put(dialogNewsPrefs, "news_properties");
		
      topicsBySection.put("News", newsPopup);
      // ----------- NEWS --- end ----------------------//
      
      //-------------------- INFO_LINE ------------------------------------------------//
      
      String dialogLogin = "CVS.Modules.Infoline.Login.LoginWindowContent";
      String dialogImport = "CVS.Modules.Infoline.ImportQMContractsDialog";
      topicsByDialog.put(dialogLogin, "cf_login");
      topicsByDialog.put(dialogImport, "cf_import_contracts");
            
      HashMap qmPopup = new HashMap();
      
      qmPopup.put("Add Tab", "qm_add_tab");
      qmPopup.put("Rename Tab", "qm_rename_tab");
      qmPopup.put("bind to Excel", "qm_bind_xls");
      qmPopup.put("Live Link to Excel", "qm_live_link_excel");
  		// The same topic id is reachable from the contract lookup dialog entry in topicsByDialog.
  		qmPopup.put("Contract lookup", "contract_lookup");
  		qmPopup.put("Chart for the current contract", "qm_get_chart");
  		qmPopup.put("Alarms", "alarms");
  		qmPopup.put("Insert empty row", "qm_insert_empty");
  		qmPopup.put("Insert titled row", "qm_insert_titled");
  		qmPopup.put("Decrease font size", "qm_decrease_font");
  		qmPopup.put("Increase font size", "qm_increase_font");

      topicsBySection.put("Quote Monitor", qmPopup);

      String dialogAddOptions = "CVS.Modules.QuotesMonitor.AddOptionsDialog";
      topicsByDialog.put(dialogAddOptions, "qm_get_options");

      
      String dialogQMProp = "CVS.Modules.QuotesMonitor.PreferencesDialog";
      topicsByDialog.put(dialogQMProp, "qm_properties");
      
      
      
      // ----- ------------------- TICKER -----------------------//
      String dialogTickerProp = "CVS.Modules.Ticker.CVSTickerModuleThemeEditor";
      topicsByDialog.put(dialogTickerProp, "ticker_properties");
      
      
      // ----- ------------------- TIME AND SALES -----------------------//
      
      String dialogTSProp =  "CVS.Modules.TimeAndSales.PreferencesDialog";
      
     
      HashMap timeSalesPopup = new HashMap();
   		timeSalesPopup.put("find", "ts_find_price");
   		timeSalesPopup.put("Chart for the current contract", "ts_get_chart");
   		timeSalesPopup.put("Increase font size", "ts_increase_font");
   		timeSalesPopup.put("Decrease font size", "ts_decrease_font");
      
      // Item labels must match exactly, so this section expects the lowercase "find".
      topicsBySection.put("Time & Sales", timeSalesPopup);
      topicsByDialog.put(dialogTSProp, "ts_properties");    
     

      
      //----------------------- QUOTE PAGES -------------------//
      String dialogQPProp = "CVS.Modules.QuotesPage.CVSQuotesPageModuleThemeEditor";
      
     HashMap qPTransPopup = new HashMap();
     qPTransPopup.put("Decrease font size", "qp_decrease_font");
     qPTransPopup.put("Increase font size", "qp_increase_font");
     
      topicsByDialog.put(dialogQPProp, "qp_properties");
      topicsBySection.put("Quote Pages", qPTransPopup);
      
     
      
      //----------------- SNAPSHOT QUOTE --------------------------//
      
      String dialogSQProp = "CVS.Modules.Snapshot.PreferencesDialog";
     
  		HashMap snapshotPopup = new HashMap();
  		snapshotPopup.put("Refresh", "snapshot_refresh");
  		snapshotPopup.put("Decrease Font", "snapshot_decrease_font");
  		snapshotPopup.put("Increase Font", "snapshot_increase_font");		

  		topicsBySection.put("Snapshot Quote", snapshotPopup);
  		topicsByDialog.put(dialogSQProp, "snapshot_properties");     

      // -------------------- DEPTH OF MARKET ----------------------//
     String dialogDOMProp = "CVS.Modules.MarketDepth.DepthOfMarket.PreferrencesDialog";     
     
     HashMap depPopup = new HashMap();
		depPopup.put("Decrease font size", "dom_decrease_font");
		depPopup.put("Increase font size", "dom_increase_font");

		topicsBySection.put("Depth Of Market", depPopup);
		topicsByDialog.put(dialogDOMProp, "dom_properties");  
      
      // ------------------ OPTIONS -----------------------------//
      
      HashMap opPopup = new HashMap();
			opPopup.put("New Chart", "options_get_chart");
			opPopup.put("Decrease font size", "options_decrease_font");
			opPopup.put("Increase font size", "options_increase_font");

      topicsBySection.put("Options", opPopup);
      
      String dialogOpOpt = "CVS.Modules.Options.CVSOptionsCalculatorWindow";
      String dialogOptionsProp = "CVS.Modules.Options.PreferencesDialog";
      
      
      
      topicsByDialog.put(dialogOpOpt, "options_options_calc");
      topicsByDialog.put(dialogOptionsProp, "options_properties");  
     
      // ---------------------- ORDERS AND POSITIONS -----------------//
      
      HashMap opTransPopup = new HashMap();
			opTransPopup.put("Increase Font", "op_increase_font");
			opTransPopup.put("Decrease Font", "op_decrease_font");
			   
   	 String dialogOrdersProp =  "CVS.Modules.OrderEntry.PreferencesDialog";
      topicsByDialog.put(dialogOrdersProp, "op_properties");  
      topicsBySection.put("Orders And Positions", opTransPopup);      

      
         
      // ---------- MAIN FRAME POPUP ----------------------------------//

      HashMap mainPopup = new HashMap();
      
	mainPopup.put("New Workspace","new_workspace");
	mainPopup.put("Rename Workspace","rename_workspace");
	mainPopup.put("Delete Workspace","delete_workspace");
	mainPopup.put("Externalize Workspace","externalize_workspace");
	mainPopup.put("Internalize Workspace","internalize_workspace");
      mainPopup.put("New Frame", "new_frame");
      mainPopup.put("Rename Frame", "rename_frame");
      mainPopup.put("Delete Frame", "delete_frame");


      mainPopup.put("Main Toolbar", "view_main_toolbar");
		mainPopup.put("Status Bar", "statusbar");
		mainPopup.put("Quick Entry Bar", "view_oe_toolbar");
		mainPopup.put("Shortcuts Bar", "view_shortcuts_bar");
		mainPopup.put("Auto Arrange","auto_arrange");
		mainPopup.put("Show Titlebars", "show_titlebar");
     



      // The "new_workspace" id is also the main popup's "New Workspace" topic.
      topicsByDialog.put("CVS.Workspaces.NewWorkspaceWindowContent", "new_workspace");
      
      topicsByDialog.put("CVS.Themes.ThemesManagerDialog", "themes");
      topicsByDialog.put("CVS.Workspaces.PreferencesDialog", "properties_main");      

		topicsByDialog.put("CVS.Workspaces.ChangeContractMonthWindow", "change_contract_month");
    // One dialog class appears under three keys with the suffixes _SaveSettings, _LogOff and
    // _Exit; the lookup is exact, so only a name with one of those suffixes finds these topics.
    topicsByDialog.put("CVS.Workspaces.SaveSettingsDialog_SaveSettings", "save_settings");
      
    topicsByDialog.put("CVS.Workspaces.SaveSettingsDialog_LogOff", "app_log_off");
    topicsByDialog.put("CVS.Workspaces.SaveSettingsDialog_Exit", "app_exit");
    topicsByDialog.put("CVS.ProvisioningFeaturesDialog", "features_dialog");
      

    topicsByDialog.put("CVS.Alarms.AlarmsDialogContentPane", "alarms_dialog");
      
      
      
    topicsByDialog.put("CVS.Workspaces.SymbolSearchWindow", "symbol_search");
    topicsByDialog.put("CVS.Modules.Chat.ChatClientContentPane", "chat_client");      
    topicsByDialog.put("CVS.Workspaces.AboutDialog", "about");
   	
      // Added after the dialog entries; the map is stored by reference below, so the order of puts
      // does not matter.
      mainPopup.put("Load Backup Settings", "load_backup_settings");
      

      topicsBySection.put("Main", mainPopup);
      
      
      
      //---------------  ORDER ENTRY SETTINGS -----
      
      String dialogPaperTrading = "CVS.Modules.OrderEntry.Server.Proxy.test.CVSPaperTradingEditor";
      String globalSettingsEntryProp = "CVS.Modules.OrderEntry.GlobalSettingsEditor";
      
      HashMap oeGlobalOrderEntry = new HashMap();
    	// The item labels here are full sentences and must be passed to showTopic verbatim.
    	oeGlobalOrderEntry.put("Toggle on/off the paper trading (simulated trading)","oe_papertrading");
 			oeGlobalOrderEntry.put("Requery the Order Entry Server","oe_refresh");
 			oeGlobalOrderEntry.put("Requery Messages","oe_refresh_messages");
 			oeGlobalOrderEntry.put("Offset All Positions","oe_offset_all");
 			oeGlobalOrderEntry.put("Cancel All Working Orders","oe_cancel_all");

   	topicsByDialog.put(dialogPaperTrading, "oe_papertradingeditor");
      topicsByDialog.put(globalSettingsEntryProp, "oe_properties");
      topicsBySection.put("OrderEntry", oeGlobalOrderEntry);

      
      
      //---------------- MISC------------------


      topicsByDialog.put("CVS.Quotes.CVSContractLookupDialog", "contract_lookup");      
      topicsByDialog.put("CVS.ComponentsV2.Windows.CVSHelpWindow", "help_dialog");      
      // The topic id matches the web popup "Preferences" item.
      topicsByDialog.put("CVS.Modules.Browser.PreferencesDialog", "browser_properties");
   }
   
   
   /**
    * Adds the drawing tool items to m in place and returns m itself, not a copy.
    */
   private static HashMap addDrawingsAnnotations(HashMap m)
   {
		m.put("Line", "charts_line");
		m.put("Support/Resistance Line", "charts_trend_line");
		m.put("Channel", "charts_channel");
		m.put("Fibonacci", "charts_fibonacci");
		m.put("Text", "charts_text");
		m.put("Pointer", "charts_pointer");
  		m.put("Erase","charts_erase");
  		m.put("Erase All", "charts_erase_all");
  		m.put("Andrew Pitchfork", "charts_andrews_pitchfork");
  		m.put("Ellipse", "charts_ellipse");
  		m.put("Fibonacci Fan", "charts_fibonacci_fan");
  		m.put("Fibonacci Arc", "charts_fibonacci_arc");
  		m.put("Gann Fan", "charts_gann_fan");
  		m.put("Rectangle", "charts_rectangle");
  		m.put("Speed Resistance Fan", "charts_speed_resistance_fan");
  		m.put("Speed Resistance Arc", "charts_speed_resistance_arc");	 
  		
  		return m;
   	
   }
   
   /**
    * Not instantiable; everything is static.
    */
   private VideoHelp()
   {
   	
   }
   
   
   /**
    * With video help enabled in ProductConfig, appends "<->" and the localized hint text, e.g.
    * "Charts" becomes "Charts<->" plus the hint; otherwise the title comes back unchanged.
    */
   public static final String withHelpHint(String title)
	{
      if (ProductConfig.isVideoHelpEnabled()){
         return title+"<->"+Messages.getMessage("MenuItems","right_click_for_video_help");
      }
		else return title;
	}
   
   public static final String topicForDialog(String dialogClassName)
   {
      // A null name gives "Undefined"; an unknown name, or any lookup error, gives the class name
      // itself, so a non-null input never yields null.
      if (dialogClassName == null) return "Undefined";
      try
      {
         Object o=topicsByDialog.get(dialogClassName);
         if (o==null) return dialogClassName; else return o.toString();
      }
      catch(Throwable ex)
      {
         ErrorReporter.report(ex, VideoHelp.class);
         return dialogClassName;
      }
   }
	
	public static final void showTopic(String menuName, String itemName, String additionalParam)
   {
	   HashMap tmp = (HashMap) topicsBySection.get(menuName);
	 	 // An unknown section fails with a NullPointerException naming it; an unknown item is not
	 	 // checked.
	 	 if (tmp==null) throw new NullPointerException("no IDs for "+menuName+" in CVSVideoHelp");
	 	 
	 	 // The suffix is appended to the resolved id, e.g. ("Charts", "Line", "_x") opens
	 	 // "charts_line_x"; an unknown item gives null, which concatenation turns into the text
	 	 // "null" plus the suffix.
	 	 openTopic((String) tmp.get(itemName)+additionalParam);
   }  
	
	public static final void showTopic(String menuName,
	            String itemName)
	{
		 HashMap tmp = (HashMap) topicsBySection.get(menuName);
	 	 if (tmp==null) throw new NullPointerException("no IDs for "+menuName+" in CVSVideoHelp");
	 	 // An unknown item passes null to openTopic.
	 	 openTopic((String) tmp.get(itemName));  
	}
	
	
	public static final void openTopic(String topicId)
	{
		boolean load;
		// Captured before the frame can be created below, so the close listener is attached only
		// to a frame made in this call.
		boolean newFrame = helpFrame==null;
        
        // The prefix is empty, so returnServer is just the scheme, host and port part of the
        // provisioning URL.
        String urlPrefix="";
        String s=Provisioning.getInstance().getUrl().getUrl();
        String returnServer=urlPrefix+s.substring(0,s.indexOf('/',s.indexOf("http://")+7+1));
			
        // The help page lives on the same server under /videohelp.
        String help_url=returnServer+"/videohelp/video_help.jsp";
	
        
        // Loads when there is no frame, when the topic differs from currentTopic, or when the
        // frame still holds this CRLF placeholder compared ignoring case; a null helpFrame
        // short-circuits before getContent.
        if (helpFrame==null || !SwingUtils2.equalsNullSafe(currentTopic,topicId, true) ||
                 "<html><head></head>\r\n<body>\r\n<P align=center>Loading...</P></body></html>".equalsIgnoreCase(helpFrame.getContent())){
           load = true;
        }else{
           load = false;
        }

	   if (helpFrame==null) //we need to open the window
		{
	 		// OpenVideoHelpTask assigns helpFrame; the loading steps below read that field, so
	 		// they rely on the task having run by the time they execute.
	 		SwingUtils.invokeNowOrLater(new OpenVideoHelpTask());
	 	}
	 	else // help window already opened
	 	{
	 		// An open frame is raised even when the same topic needs no reload.
	 		helpFrame.toFront();
	 	}
	 	
	 	
	 	
       if(load){
		//display the topic
		try
		{
			helpFrame.setContent("<html><head></head><body><p align=center>Loading...</p></body></html>");
			// Parameters from a previous topic are cleared before client, version and topic are
			// set, all ahead of setURL.
			helpFrame.getQueryParameters().clearParameters();
			helpFrame.getQueryParameters().setParameter("client", ServerAPI.getInstance().getFirmId());
			helpFrame.getQueryParameters().setParameter("version", ProductConfig.getFullVersion());
			helpFrame.getQueryParameters().setParameter("topic", topicId);
            
            helpFrame.setURL(new URL(help_url));
            
            
            
            //add a listener to destroy the object when the close button was pressed
            if (newFrame) helpFrame.addListener(new VideoHelpWindowListener());
            // Set last, so if any step above fails, currentTopic keeps its old value and the next
            // call for this topic loads again.
            currentTopic=topicId;
		}catch(Throwable ex)
		{
			// Failures are reported, not rethrown, so the caller never sees them.
			ErrorReporter.report(ex, VideoHelp.class);
		}
       }
     	
	}
}
