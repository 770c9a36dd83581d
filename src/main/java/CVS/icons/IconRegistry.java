/*
 * Builds a lookup table from icon keys to image file names, filling it once during construction
 * through the put, putAlias and get calls inherited from IconTable. Most entries pair a key with a
 * literal relative file name, usually as a small and a large variant, grouped by the subfolder
 * written into the value. A few entries depend on ProductConfig's product type or isQtBased, so
 * the same key can name a different file under different configurations. Category keys come from
 * IconLoader.CATEGORIES at run time. A closing block stores existing entries under extra keys
 * through get, so it only works because its source keys were stored earlier in the same pass; the
 * order of calls is part of how the table comes out.
 */
package CVS.icons;

import CVS.ProductConfig;
import CVS.IconLoader;

/**
 * Package-private, so only code in CVS.icons can name it; it declares no fields of its own and
 * keeps every mapping in the state inherited from IconTable.
 */
class IconRegistry extends IconTable {

	/**
	 * Filling the table inside the constructor means an instance is complete by the time new
	 * returns; the product-type and isQtBased branches are evaluated at that moment, so which file
	 * each conditional key gets is fixed for the life of the instance.
	 */
	public IconRegistry() {
		// The value 800 goes to IconTable's constructor unchanged and its use is defined there;
		// Java runs this call before anything else, so the inherited table exists before any put
		// below.
		super(800);
		// registerIcons is private and called only from here, so each instance runs the full
		// registration exactly once; calling it again would repeat every put against an already
		// filled table.
		registerIcons();
	}

	/**
	 * One long straight-line pass with a few branches and one loop, and nothing returned; an
	 * exception thrown by ProductConfig, by the cast of IconLoader.CATEGORIES or by an IconTable
	 * method escapes the constructor, so the caller never receives a half-filled registry.
	 */
	private void registerIcons() {
            // The two keys here, and the two login keys below, are the only ones registered
            // through putAlias; both point at the same file, and for three product types the same
            // two keys are also passed to put just below.
            putAlias("cvs", "QST.png");
            putAlias("cvs_large", "QST.png");

            // Two login image versions kept under separate keys; nothing later in this method
            // touches either key again.
            putAlias("login_v1", "login.png");
            putAlias("login_v2", "login_v2.png");
           
            // getProductType is called again for each comparison; for example type 25 fails the
            // first test, matches the second and sends "cvs" to put with lg_small.png, while type
            // 2 matches none and leaves only the putAlias entry. The same three-value test recurs
            // for the customer center keys, so changing the set here means checking those too.
            if (ProductConfig.getProductType() == 8 || ProductConfig.getProductType() == 25 || ProductConfig.getProductType() == 1) {
                put("cvs", "lg_small.png");
                put("cvs_large", "lg_large.png");		
            }
            
            // Three checkbox states keyed by words with spaces, all pointing at large files; no
            // small counterparts are registered for them here.
            put("checkbox unchecked", "checkbox_u_large.png");
            put("checkbox intermediary", "checkbox_1_large.png");
            put("checkbox selected", "checkbox_2_large.png");

            put("ok", "ok.png");
            put("cancel", "cancel.png");

            // Shows the usual pattern: the bare key names the small file and the key plus a size
            // word names the large one; the size word is spelled "Large", "large" or "LARGE" in
            // different entries, so callers copy the key text exactly as written here.
            put("Wizard", "wizard_small.png");
            put("Wizard Large", "wizard_large.png");

            // These four keys carry only a large variant; there is no bare-key small entry for
            // them in this method.
            put("Customize shortcut bar large", "customize_shortcut_bar_large.png");
            put("Customize status bar large", "customize_status_bar_large.png");
            put("Customize main bar large", "customize_main_bar_large.png");
            put("Server configuration wizard large", "server_config_wizard_large.png");

            put("Switch", "switch_small.png");
            put("Switch Large", "switch_large.png");


            // Cut has only a small entry, while Copy and Paste have both sizes.
            put("Cut to clipboard", "cut_small.png");
            put("Copy to clipboard", "copy_to_clipboard_small.png");
            put("Copy to clipboard large", "copy_to_clipboard_large.png");
            put("Paste", "paste_small.png");
            put("Paste large", "paste_large.png");

            // "Preff" is a separate key pointing at a volatility-skew file, not at the
            // preff_small.png used by "Preferences"; the "Desktop Preferrences" keys below reuse
            // the preff files, so several keys share one image.
            put("Preferences", "preff_small.png");
            put("Preferences large", "preff_large.png");
            put("Preff", "preff_vol_skew_small.png");
            put("Order Entry Preferences", "oe_preff_small.png");
            put("Order Entry Preferences large", "oe_preff_large.png");

            // Activity log pair in the usual small/large pattern.
            put("Order Activity Log", "activity_log_small.png");
            put("Order Activity Log large", "activity_log_large.png");

            put("Themes", "theme_small.png");
            put("Themes large", "theme_large.png");

            put("Contract Lookup", "contract_lookup_small.png");
            put("Contract Lookup large", "contract_lookup_large.png");

            // Font size keys; "Increase" and "Decrease" further down are different keys pointing
            // at button_icons files.
            put("Increase Font", "increase_font_small.png");
            put("Increase Font large", "increase_font_large.png");

            put("Decrease Font", "decrease_font_small.png");
            put("Decrease Font large", "decrease_font_large.png");

            // The key says "Resize Layout" while the files are named reset_layout; key words and
            // file words need not match, so search by key rather than by file name.
            put("Resize Layout","reset_layout_small.png");
            put("Resize Layout Large","reset_layout_large.png");

            // Callers must request these keys with the exact spelling used here; the print pair
            // reuses the same files as "Print" and "Print large" further down.
            put("Desktop Preferrences Small", "preff_small.png");
            put("Desktop Preferrences Large", "preff_large.png");
            put("Desktop Print Small", "print_small.png");
            put("Desktop Print Large", "print_large.png");
            put("Desktop Trades Recap Small", "trades_recap_small.png");
            put("Desktop Trades Recap Large", "trades_recap_large.png");
            
            // The folder prefix is part of the value, so these two resolve under desktop/ while
            // the entries around them carry no folder.
            put("Override Font small","desktop/override_small.png");
            put("Override Font large","desktop/override_large.png");
            
            // Type 1 gets the files with "old" in their names; every other type, for example 7 or
            // 19, gets the plain video help files under the same two keys.
            if (ProductConfig.getProductType() == 1) {
                put("Video Help", "videohelp_old_small.png");
                put("Video Help large", "videohelp_old_large.png");
            } else {
                put("Video Help", "videohelp_small.png");
                put("Video Help large", "videohelp_large.png");
            }
            // Registered for every product type, independent of the branch above.
            put("Video Help Main", "video_director_small.png");
            put("Video Help Main large", "video_director_large.png");
            
            put("Help", "help_small.png");
            put("Help large", "help_large.png");

            // The file extension is part of the value and is passed as written, so these two keys
            // name .gif files while most neighbours name .png.
            put("About", "about.gif");
            put("About large", "about_large.gif");

            // These keys have no size word yet point only at large files; no small variants are
            // registered for them here.
            put("Insert After Selected", "insert_after_selected_large.png");
            put("Insert Before Selected", "insert_before_selected_large.png");
            put("Replace Selected", "replace_selected_large.png");
            put("Remove Selected", "remove_selected_large.png");
            put("Clear Selected", "clear_selected_large.png");

            // "Print" shares its files with "Desktop Print Small" and "Desktop Print Large" above;
            // in the next pair the large key is written "Print selected large", with a lower-case
            // s.
            put("Print", "print_small.png");
            put("Print large", "print_large.png");

            put("Print Selected", "print_selected_small.png");
            put("Print selected large", "print_selected_large.png");

            // Two image-saving actions, each in the small/large pattern.
            put("Jpeg", "jpeg_small.png");
            put("Jpeg large", "jpeg_large.png");

            put("Jpeg Auto Saver", "jpeg_auto_saver_small.png");
            put("Jpeg Auto Saver large", "jpeg_auto_saver_large.png");

            //desktop
            put("Contract Details", "contractDetails_small.png");
            // Both keys are read back by get in the alias block at the end to fill "Desktop
            // Contract Details Small" and "Large", so renaming them changes those copies too.
            put("Contract Details Large", "contractDetails_large.png");

            // Sort pair in the usual pattern.
            put("Sort","sort_small.png");
            put("Sort Large","sort_large.png");

            // Only small files for Hide and Show.
            put("Hide","hide_small.png");
            put("Show","show_small.png");

            // Three frame-mode switches, each with a small file only.
            put("Switch to persistent frame","switch_to_persistent_small.png");
            put("Switch to regular frame", "switch_to_regular_small.png");
            put("Switch to fullscreen","switch_to_fullscreen_small.png");

            // "Maximize Menu" is a different key from "Maximize" registered later, and each names
            // its own file.
            put("Minimize","minimize_menu_small.png");
            put("Maximize Menu","maximize_menu_small.png");
            put("Close Menu","close_menu_small.png");
            put("Restore","restore_small.png");

            // The large key is registered before the small one; order within a pair does not
            // matter when the keys differ.
            put("Edit icon large", "edit_icon_large.png");
            put("Edit icon small", "edit_icon_small.png");
            
            // Publish pair with the size word written out in both keys.
            put("Hub Publish Small", "hub_publish_small.png");
            put("Hub Publish Large", "hub_publish_large.png");
            
            //desktop toolbar
            put("Test Updates", "toolbar/workspace_test_updates.png");
            // From here the toolbar/ entries list small files first and their large counterparts
            // in a second run further down; a pair is matched by key text, not by position. "Test
            // Updates" has no size word, and its file name carries none either.
            put("Instances Monitor", "toolbar/workspace_instances_monitor_small.png");
            put("Save Settings", "toolbar/workspace_save_settings_small.png");
            put("Load Backup Settings", "toolbar/workspace_load_backup_settings_small.png");
            put("Load Template", "toolbar/workspace_load_template_small.png");
            put("New Workspace", "toolbar/workspace_new_workspace_small.png");
            put("Rename Workspace", "toolbar/workspace_rename_workspace_small.png");
            put("Delete Workspace", "toolbar/workspace_delete_workspace_small.png");
            put("Externalize Workspace", "toolbar/externalize_workspace_frame_small.png");
            put("Internalize Workspace", "toolbar/internalize_workspace_frame_small.png");
            put("New Frame", "toolbar/workspace_new_frame_small.png");
            put("Rename Frame", "toolbar/workspace_rename_frame_small.png");
            put("Delete Frame", "toolbar/workspace_delete_frame_small.png");
            // Both live help keys are read back at the end to fill the "Desktop Live Help" keys,
            // so they must be registered before that block.
            put("Live Help Small", "toolbar/live_help_small.png");
            put("Live Help Large", "toolbar/live_help_large.png");
            // The large key is listed before the small one here; the small key has no size word.
            put("Fill Gaps in Bid Ask Large", "toolbar/fill_gaps_in_bid_ask_large.png");
            put("Fill Gaps in Bid Ask", "toolbar/fill_gaps_in_bid_ask_small.png");
            put("Edit Resources Large", "toolbar/edit_resources_large.png");
            put("Edit Resources", "toolbar/edit_resources_small.png");
            // The small auto-arrange and radio-link entries; their large counterparts appear after
            // the timeout and reload entries.
            put("Auto Arrange","toolbar/workspace_auto_arrange_small.png");
            put("Load Radio Link","toolbar/workspace_radio_link_small.png");
                        
            // Large counterparts of the toolbar entries above; "Test Contingencies" appears here
            // only, in both sizes.
            put("Test Updates Large", "toolbar/workspace_test_updates_large.png");
            put("Test Contingencies", "toolbar/workspace_test_contingencies_small.png");
            put("Test Contingencies Large", "toolbar/workspace_test_contingencies_large.png");
            put("Instances Monitor Large", "toolbar/workspace_instances_monitor_large.png");
            put("Save Settings large", "toolbar/workspace_save_settings_large.png");
            put("Load Backup Settings large", "toolbar/workspace_load_backup_settings_large.png");
            put("Load Template Large", "toolbar/workspace_load_template_large.png");
            put("New Workspace large", "toolbar/workspace_new_workspace_large.png");
            put("Rename Workspace large", "toolbar/workspace_rename_workspace_large.png");
            put("Delete Workspace large", "toolbar/workspace_delete_workspace_large.png");
            put("Internalize Workspace large", "toolbar/internalize_workspace_frame_large.png");
            put("Externalize Workspace large", "toolbar/externalize_workspace_frame_large.png");
            put("New Frame large", "toolbar/workspace_new_frame_large.png");
            put("Rename Frame large", "toolbar/workspace_rename_frame_large.png");
            // "Rename" maps to a pop-up rename file and is a separate key from "Rename Frame" and
            // "Rename Frame large".
            put("Rename", "toolbar/rename_frame_pop_small.png");
            put("Delete Frame large", "toolbar/workspace_delete_frame_large.png");
            // These toolbar entries have small files only; "About Icon" is a different key from
            // "About" and "About large" near the top, and names a different file.
            put("Logoff Icon", "toolbar/logoff_small.png");
            put("Exit Icon", "toolbar/exit_small.png");
            put("About Icon", "toolbar/about_small.png");
            put("My subscriptions", "toolbar/subscriptions_small.png");
            put("View features", "toolbar/view_features_small.png");
            put("Order Entry Bar", "toolbar/order_entry_bar_small.png");
            put("Status Bar", "toolbar/status_bar_small.png");
            put("Shortcut Bar", "toolbar/shortcuts_bar_small.png");


            // Two states per key, with the disabled state named by a suffix word rather than a
            // size word.
            put("internal", "toolbar/internal.png");
            put("internal disabled", "toolbar/internal_disabled.png");
            put("external", "toolbar/external.png");
            put("external disabled", "toolbar/external_disabled.png");
            // Three timeout states, plain, red and yellow, each with both sizes.
            put("timeout", "toolbar/timeout_small.png");
            put("timeout large", "toolbar/timeout_large.png");
            put("timeout red", "toolbar/timeout_red_small.png");
            put("timeout red large", "toolbar/timeout_red_large.png");
            put("timeout yellow", "toolbar/timeout_yellow_small.png");
            put("timeout yellow large", "toolbar/timeout_yellow_large.png");
            put("reload green", "toolbar/reload_green_small.png");
            put("reload green large", "toolbar/reload_green_large.png");
            // The key words and the snap_to file names differ; the large key follows the bare-key
            // pattern.
            put("Enable Docking Frames", "toolbar/snap_to_small.png");
            put("Enable Docking Frames large", "toolbar/snap_to_large.png");
            put("Auto Arrange large","toolbar/workspace_auto_arrange_large.png");
            put("Load Radio Link large","toolbar/workspace_radio_link_large.png");
            // Titlebar toggle pair in the usual pattern.
            put("Show titlebars", "toolbar/titlebars_small.png");
            put("Show titlebars large", "toolbar/titlebars_large.png");
            
            // The import and export files sit at the root while the what-if files are under
            // toolbar/; all six keys are read back in the alias block to fill matching "Desktop
            // ..." keys.
            put("Import Settings Large", "import_settings_large.png");
            put("Import Settings Small", "import_settings_small.png");
            put("Export Settings Large", "export_settings_large.png");
            put("Export Settings Small", "export_settings_small.png");
            put("What If Price Changes Large", "toolbar/what_if_price_changes_large.png");
            put("What If Price Changes Small", "toolbar/what_if_price_changes_small.png");
                    
            // "Undo Large", "Undo Small", "Redo Large" and "Redo Small" differ from the bare
            // "Undo" and "Redo" keys registered later, which name undo_1_small.png and
            // redo_black_small.png.
            put("Undo Large", "undo_large.png");
            put("Undo Small", "undo_small.png");
            put("Redo Large", "redo_large.png");
            put("Redo Small", "redo_small.png");

            
            // charts
            put("New Chart", "charts/chart_new_small.png");
            // Chart keys may contain a colon; it is part of the key text and nothing here splits
            // on it.
            put("Chart:New Imported Small", "charts/chart_new_imported_small.png");
            put("Chart:New Overlay Small", "charts/chart_new_overlay_small.png");
            put("Chart:Swap with Overlay Small", "charts/chart_swap_overlay_small.png");
            put("Chart:Edit Overlay Synchronization Small", "charts/charts_edit_overlay_synchronization_small.png");
            
            // Mail files sit under charts/ even though the keys say nothing about charts.
            put("Send Email Large", "charts/mail_large.png");
            put("Send Email Small", "charts/mail_small.png");
                        
            // Tooltip toggle pair; the small entry has no size word.
            put("Enable Dataviews Tooltip", "charts/chart_enable_dataviews_tooltip_small.png");
            put("Enable Dataviews Tooltip large", "charts/chart_enable_dataviews_tooltip_large.png");
            // The slash in the key is part of the key text, not a path, unlike the slash in the
            // value.
            put("Show/Hide Primitives Pad", "charts/chart_primitives_pad_small.png");

            put("Show/Hide Primitives Pad large", "charts/chart_primitives_pad_large.png");
            // Small chart toolbar entries; their large counterparts appear in the large chart
            // block below, each with " large" appended.
            put("Indicators", "charts/chart_indicators_small.png");
            put("Best Gap", "charts/chart_best_gap_small.png");
            put("Increase Gap", "charts/chart_increase_gap_small.png");
            put("Decrease Gap", "charts/chart_decrease_gap_small.png");
            put("Info box", "charts/chart_info_small.png");

            // Both "OE Actions View" keys are read back at the end to fill the "Chart Toolsbar"
            // keys.
            put("OE Actions View", "charts/switch_oe_actions_view_small.png");
            put("Chart Tabelar Data", "charts/chart_tabelar_data_small.png");

            // "P&L Calculator Line" names a currency_line file; the ampersand is kept in the key.
            put("Trend Line Small", "charts/drawing_line_small.png");
            put("Drawing Support Small", "charts/drawing_support_small.png");
            put("P&L Calculator Line","charts/currency_line_small.png");
            
            // Small drawing tools; "Erase" is registered again later in the media-control section
            // with the same file name, so both calls pass one value.
            put("Channel", "charts/drawing_channel_small.png");
            put("Text", "charts/drawing_text_small.png");
            put("Pointer", "charts/drawing_pointer_small.png");
            put("Erase", "charts/drawing_erase_small.png");
            put("Erase All", "charts/drawing_erase_all_small.png");

            // Arc and ray drawing tools in their small variants.
            put("Ray", "charts/drawing_ray_small.png");
            put("Fibonacci Arc", "charts/drawing_fibonacci_arc_small.png");
            put("Cyclic Arc", "charts/drawing_cyclic_arc_small.png");

            // "Fibonacci Levels" names chart_drawing_fibonacci_retracement_small.png, a different
            // file from the one "Fibonacci Retracement" names just above it.
            put("Cyclic Leveled Arc", "charts/drawing_leveled_cyclic_arc_small.png");
            put("Fibonacci Retracement", "charts/drawing_fibonacci_retracement_small.png");
            put("Fibonacci Extensions", "charts/drawing_fibonacci_extensions_small.png");
            put("Fibonacci Levels", "charts/chart_drawing_fibonacci_retracement_small.png");

            // Key casing is not uniform, as in "Fibonacci fan" beside "Speed Resistance Arc"; each
            // key must be requested as spelled here.
            put("Fibonacci fan", "charts/drawing_fibonacci_fan_small.png");
            put("Speed Resistance Arc", "charts/drawing_speed_resistance_arc_small.png");
            put("Speed resistance fan", "charts/drawing_speed_resistance_fan_small.png");
            // The pitchfork key names a file called drawing_fork.
            put("Andrew Pitchfork", "charts/drawing_fork_small.png");

            // Shape and Gann drawing tools in their small variants.
            put("Ellipse", "charts/drawing_ellipse_small.png");
            put("Rectangle", "charts/drawing_rectangle_small.png");
            put("Gann fan", "charts/drawing_gann_fan_small.png");
            put("Gann Retracement", "charts/drawing_gann_retracement_small.png");

            // Two snap states for drawings, small files only here; large ones follow in the large
            // block.
            put("Drawing Snapped", "charts/drawing_snapped_small.png");
            put("Drawing Unsnapped", "charts/drawing_unsnapped_small.png");
            
            // Peak and through pair in both sizes.
            put("Peak And Through", "charts/peak_and_through_small.png");
            put("Peak And Through Large", "charts/peak_and_through_large.png");

            // The cursor key has no size word but names a large file; the quick-change and alarms
            // small entries that follow have their large counterparts in the alarms section.
            put("Fist cursor", "charts/chart_fist_cursor_large.png");
            put("Chart Quick Change Small","charts/chart_quick_change_small.png");
            put("Chart Alarms Small","charts/chart_alarms_small.png");
    
        // large images for charts
            put("New Chart large", "charts/chart_new_large.png");
            // Large counterparts of the chart entries above, in a similar order but not an
            // identical one.
            put("Chart:New Imported Large", "charts/chart_new_imported_large.png");
            put("Chart:New Overlay Large", "charts/chart_new_overlay_large.png");
            put("Chart:Swap with Overlay Large", "charts/chart_swap_overlay_large.png");
            put("Chart:Edit Overlay Synchronization Large", "charts/charts_edit_overlay_synchronization_large.png");

            // Large chart toolbar entries matching the small ones above.
            put("Indicators large", "charts/chart_indicators_large.png");
            put("Best Gap large", "charts/chart_best_gap_large.png");
            put("Increase Gap large", "charts/chart_increase_gap_large.png");
            put("Decrease Gap large", "charts/chart_decrease_gap_large.png");
            put("Info box large", "charts/chart_info_large.png");

            put("OE Actions View Large", "charts/switch_oe_actions_view_large.png");
            put("Chart Tabelar Data large", "charts/chart_tabelar_data_large.png");

            // Large drawing-tool variants; "Andrew Pitchfork large" again points at a fork file.
            put("Trend Line Large", "charts/drawing_line_large.png");
            put("Drawing Support Large", "charts/drawing_support_large.png");
            put("P&L Calculator Line large","charts/currency_line_large.png");
            
            put("Channel large", "charts/drawing_channel_large.png");
            put("Text large", "charts/drawing_text_large.png");
            put("Pointer large", "charts/drawing_pointer_large.png");
            put("Andrew Pitchfork large", "charts/drawing_fork_large.png");

            // Large shape and Gann variants.
            put("Ellipse large", "charts/drawing_ellipse_large.png");
            put("Rectangle large", "charts/drawing_rectangle_large.png");
            put("Gann fan large", "charts/drawing_gann_fan_large.png");
            put("Gann Retracement large", "charts/drawing_gann_retracement_large.png");


            // Here the size word is written "Large" for some keys and "large" for others.
            put("Ray Large", "charts/drawing_ray_large.png");
            put("Fibonacci fan large", "charts/drawing_fibonacci_fan_large.png");
            put("Fibonacci Arc Large", "charts/drawing_fibonacci_arc_large.png");
            put("Cyclic Arc Large", "charts/drawing_cyclic_arc_large.png");

            put("Cyclic Leveled Arc Large", "charts/drawing_leveled_cyclic_arc_large.png");
            put("Fibonacci Retracement Large", "charts/drawing_fibonacci_retracement_large.png");
            put("Fibonacci Extensions Large", "charts/drawing_fibonacci_extensions_large.png");
            put("Fibonacci Levels Large", "charts/chart_drawing_fibonacci_retracement_large.png");

            // Large speed-resistance and erase variants; "Erase All large" completes the pair with
            // "Erase All".
            put("Speed resistance fan large", "charts/drawing_speed_resistance_fan_large.png");
            put("Speed Resistance Arc Large", "charts/drawing_speed_resistance_arc_large.png");
            put("Erase large", "charts/drawing_erase_large.png");
            put("Erase All large", "charts/drawing_erase_all_large.png");

            // Large snap-state files for drawings.
            put("Drawing Snapped large", "charts/drawing_snapped_large.png");
            put("Drawing Unsnapped large", "charts/drawing_unsnapped_large.png");

            //alarms
            put("Chart Quick Change Large","charts/chart_quick_change_large.png");
            
            // Disabled and Triggered name large files without a size word in the key; the alarm
            // list pair writes its size word out in both keys.
            put("Chart Alarms Large","charts/chart_alarms_large.png");
            put("Chart Alarms Disabled","charts/chart_alarms_disabled_large.png");
            put("Chart Alarms Triggered","charts/chart_alarms_triggered_large.png");
            put("Chart Alarms List Large", "charts/chart_alarms_list_large.png");
            put("Chart Alarms List Small", "charts/chart_alarms_list_small.png");
            
            // Six keys share drawing_line_large.png, the same file as "Trend Line Large", so
            // replacing that one file changes every one of them.
            put("Drawing Trend Line Large", "charts/drawing_line_large.png");
            put("Drawing Horizontal Ray Large", "charts/drawing_line_large.png");
            put("Drawing Ray Large", "charts/drawing_line_large.png");
            
            put("Drawing Extended Large", "charts/drawing_line_large.png");
            put("Drawing Info Line Large", "charts/drawing_line_large.png");
            put("Drawing Trend Line Angle Large", "charts/drawing_line_large.png");
            
            // News category pair, registered for every configuration.
            put("News Categories", "news/news_categories_small.png");
            put("News Categories large", "news/news_categories_large.png");

            // When isQtBased returns true, the search and reload keys get the files with the extra
            // name suffix; otherwise they get the plain files. The keys stay the same in both
            // branches, so callers need not know which branch was taken.
            if (ProductConfig.isQtBased()) {
                put("Search News", "news/search_news_small_LINN.png");
                put("Search News large", "news/search_news_large_LINN.png");
                put("Reload", "news/reload_small_LINN.png");
                put("Reload large", "news/reload_large_LINN.png");
            } else {
                put("Search News", "news/search_news_small.png");
                put("Search News large", "news/search_news_large.png");
                put("Reload", "news/reload_small.png");
                put("Reload large", "news/reload_large.png");
            }

            // Four refresh variants, each in both sizes, all at the root folder.
            put("Refresh", "refresh_small.png");
            put("Refresh large", "refresh_large.png");
            put("Refresh delayed", "refresh_delayed_small.png");
            put("Refresh delayed large", "refresh_delayed_large.png");
            put("Refresh OE", "refresh_oe_small.png");
            put("Refresh OE large", "refresh_oe_large.png");
            put("Refresh OE Messages", "refresh_oe_msg_small.png");
            put("Refresh OE Messages large", "refresh_oe_msg_large.png");
            // Rebuild pair with the size word written out in both keys.
            put("Rebuild Large", "rebuild_large.png");
            put("Rebuild Small", "rebuild_small.png");

            // paper trading images
            if (ProductConfig.getProductType() == 1) {
                // Type 1 gets the "old" paper trading files; any other type takes the else branch,
                // where the bare key names paper_trading_large1.png, a file whose name says large.
                put("Paper Trading", "paper_trading_old_small.png");
                put("Paper Trading large", "paper_trading_old_large.png");
            } else {
                // Taken for every product type other than 1.
                put("Paper Trading", "paper_trading_large1.png");
                put("Paper Trading large", "paper_trading_large.png");
            }

            // paper trading editor images
            if (ProductConfig.getProductType() == 1) {
                // Same type 1 test as the paper trading block above, evaluated again by a fresh
                // getProductType call.
                put("Paper Trading Editor", "paper_trading_edit_old_small.png");
                put("Paper Trading Editor large", "paper_trading_edit_old_large.png");
            } else {
                put("Paper Trading Editor", "paper_trading_edit_small.png");
                put("Paper Trading Editor large", "paper_trading_edit_large.png");
            }

            // live trading images
            if(ProductConfig.getProductType() != 1) {
                // Registered only when the product type is not 1, so under type 1 this method
                // never puts the "Live Trading" keys.
                put("Live Trading", "live_trading_small.png");
                put("Live Trading Large", "live_trading_large.png");
            }

            // The plain keys name not_sob files and the "Down" keys name sob files, giving two
            // states per size.
            put("Shared Order Book", "not_sob_small.png");
            put("Shared Order Book Large", "not_sob_large.png");
            put("Shared Order Book Down", "sob_small.png");
            put("Shared Order Book Down Large", "sob_large.png");
            // Account groups editor pair at the root folder.
            put("Account Groups Editor", "account_group_small.png");
            put("Account Groups Editor large", "account_group_large.png");
            // Position actions under order_entry/, each in both sizes.
            put("Offset Positions", "order_entry/offset_positions_small.png");
            put("Offset Positions large", "order_entry/offset_positions_large.png");
            put("Reverse Positions", "order_entry/reverse_positions_small.png");
            put("Reverse Positions large", "order_entry/reverse_positions_large.png");
            // "Cancel Order" has only a small file; "Cancel Orders" has both sizes.
            put("Cancel Order", "order_entry/cancel_order_small.png");

            put("Cancel Orders", "order_entry/cancel_orders_small.png");
            put("Cancel Orders large", "order_entry/cancel_orders_large.png");
            // Spread display modes, each in both sizes.
            put("Legs", "spreads_legs_small.png");
            put("Legs large", "spreads_legs_large.png");
            put("Differential", "spreads_differential_small.png");
            put("Differential large", "spreads_differential_large.png");
            // Bare "Undo" and "Redo" keys, separate from the sized undo and redo keys registered
            // earlier.
            put("Undo", "undo_1_small.png");
            put("Redo", "redo_black_small.png");

            // Cursor-line modes with small files only.
            put("Horizontal Line", "horizontal_line_small.png");
            put("Vertical Line", "vertical_line_small.png");
            put("Crosshair Lines", "crosshair_lines_small.png");
            put("No Cursor", "no_scroll_small.png");
            // isQtBased is called again here rather than reused from the news branch, so both
            // branches rely on it returning the same answer during construction.
            if (ProductConfig.isQtBased()) {
                put("Options Calculator", "opt_module/options_calculator_small_LINN.png");
                put("Options Calculator large", "opt_module/options_calculator_large_LINN.png");
            } else {
                put("Options Calculator", "opt_module/options_calculator_small.png");
                put("Options Calculator large", "opt_module/options_calculator_large.png");
            }

            // Both small what-if keys share one file; only the calculator key has a large variant.
            put("Options What If Charts", "opt_module/what_if_options_small.png");
            put("Options What If Calculator", "opt_module/what_if_options_small.png");
            put("Options What If Calculator large", "opt_module/what_if_options_large.png");

            // Clone variants under opt_module/, each in both sizes.
            put("Options Clone", "opt_module/opt_clone_vol_small.png");
            put("Options Clone large", "opt_module/opt_clone_vol_large.png");
            put("Options Clone DTE", "opt_module/opt_clone_dte_small.png");
            put("Options Clone DTE large", "opt_module/opt_clone_dte_large.png");
            put("Options Clone Previous", "opt_module/opt_clone_prev_vol_small.png");
            put("Options Clone Previous large", "opt_module/opt_clone_prev_vol_large.png");
            put("Options puts clone", "opt_module/opt_clone_put_vol_small.png");
            put("Options puts clone large", "opt_module/opt_clone_put_vol_large.png");
            put("Options calls clone", "opt_module/opt_clone_call_vol_small.png");
            put("Options calls clone large", "opt_module/opt_clone_call_vol_large.png");
            // These two keys use lower-case words joined by underscores, unlike their neighbours,
            // and must be requested exactly as written.
            put("id_opt_clear_usr_vol_small", "opt_module/opt_clear_usr_vol_small.png");
            put("id_opt_clear_usr_vol_large", "opt_module/opt_clear_usr_vol_large.png");

            // Volatility skew pair, separate from the "Preff" key that names a vol-skew file at
            // the root.
            put("Options volatility skew", "opt_module/vol_skew_small.png");
            put("Options volatility skew large", "opt_module/vol_skew_large.png");

            // options columns images
            put("Options show last", "opt_module/show_last_small.png");
            // Column display modes in small/large pairs.
            put("Options show last large", "opt_module/show_last_large.png");
            put("Options show bid and ask", "opt_module/show_bid_ask_small.png");
            put("Options show bid and ask large", "opt_module/show_bid_ask_large.png");
            put("Options show high and low", "opt_module/show_high_low_small.png");
            put("Options show high and low large", "opt_module/show_high_low_large.png");
            put("Options show last and NC", "opt_module/show_last_net_small.png");
            put("Options show last and NC large", "opt_module/show_last_net_large.png");

            // From here the size word sits at the end of the key as "large" or "small", and the
            // large entry comes first.
            put("Options show impl vol large", "opt_module/show_impl_vol_large.png");
            put("Options show impl vol small", "opt_module/show_impl_vol_small.png");

            put("Options show delta large", "opt_module/show_delta_large.png");
            put("Options show delta small", "opt_module/show_delta_small.png");

            put("Options show gamma large", "opt_module/show_gamma_large.png");
            put("Options show gamma small", "opt_module/show_gamma_small.png");

            put("Options show theta large", "opt_module/show_theta_large.png");
            put("Options show theta small", "opt_module/show_theta_small.png");

            put("Options show vega large", "opt_module/show_vega_large.png");
            put("Options show vega small", "opt_module/show_vega_small.png");

            put("Options show rho large", "opt_module/show_rho_large.png");
            put("Options show rho small", "opt_module/show_rho_small.png");
            // quote board small and large images
            put("QB insert row", "qoute_board/qb_insert_row_small.png");
            // The values pass the folder text exactly as written, so the files must sit under that
            // exact folder name.
            put("QB insert row large", "qoute_board/qb_insert_row_large.png");
            put("QB insert column", "qoute_board/qb_insert_column_small.png");
            put("QB insert column large", "qoute_board/qb_insert_column_large.png");
            put("QB delete row", "qoute_board/qb_delete_row_small.png");
            put("QB delete row large", "qoute_board/qb_delete_row_large.png");
            put("QB delete column", "qoute_board/qb_delete_column_small.png");
            put("QB delete column large", "qoute_board/qb_delete_column_large.png");
            // arrow images
            
            put("<", "button_icons/left_small.png");
            // Single-character and doubled-character keys for arrow buttons; "<" and ">" name left
            // and right files.
            put(">", "button_icons/right_small.png");
            put("<<", "button_icons/dbleft_small.png");
            put(">>", "button_icons/dbright_small.png");

            // Only the doubled arrows have large variants.
            put("<< large", "button_icons/dbleft_large.png");
            put(">> large", "button_icons/dbright_large.png");

            // One-letter keys naming down, double-down and up arrow files; "Down Arrow Double" is
            // a separate, longer key for another down-arrow file.
            put("v", "button_icons/down_small.png");
            put("Down Arrow Double", "button_icons/down_arrow_small.png");
            put("^", "button_icons/up_small.png");
            put("w", "button_icons/dbdown_small.png");
            put("m", "button_icons/dbup_small.png");

            // Three close buttons; "Close Modern Large" has no small counterpart here.
            put("Close", "button_icons/close_small.png");
            put("Close Large", "button_icons/close_large.png");
            put("Close Modern Large", "button_icons/close_modern_large.png");
            
            // Small expand file, with separate graphical large files for both directions under
            // other keys.
            put("Expand right", "button_icons/expand_small.png");
            
            put("Expand Right Graphical Large", "button_icons/expandG_large.png");
            put("Expand Left Gaphical Large", "button_icons/expandLeftG_large.png");

            // Small button icons for date, time and alignment; "Languages" names a large file and
            // is copied to "All Categories" at the end.
            put("Calendar", "button_icons/calendar_small.png");
            put("Clock", "button_icons/clock_small.png");
            put("Allign center small", "button_icons/allign_center_small.png");
            put("Allign left small", "button_icons/allign_left_small.png");
            put("Allign right small", "button_icons/allign_right_small.png");
            put("Languages", "button_icons/languages_large.png");
            // Login method icons under button_icons/, without size words.
            put("Login 2FA","button_icons/login_2FA.png");
            put("Login Email","button_icons/login_email.png");
            
            // Small increase and decrease buttons, distinct from the font-size keys near the top.
            put("Increase", "button_icons/increase_small.png");
            put("Decrease", "button_icons/decrease_small.png");

            // Favourite toggle pair, small files only.
            put("Favourite", "button_icons/fav_small.png");
            put("Unfavourite", "button_icons/unfav_small.png");

            // filters and sorting
            put("applied filter", "only_filter_small.png");
            // Three filter and sort indicator states, plus two help images for filters.
            put("applied sort", "only_sort_small.png");
            put("applied filter and sort", "filter_and_sort_small.png");
            put("filter help image", "filter_help_icon.png");
            put("filter help label","filter_help_label.png");

            // Keys with hyphens marking where something runs.
            put("server-side", "server_small.png");
            put("client-side", "client_small.png");

            // Connection states and message icons, small files only.
            put("Connected", "status_connected_small.png");
            put("Connected Partial", "status_connected_partial_small.png");
            put("Disconnected", "status_disconnected_small.png");
            put("Message", "message_small.png");
            put("Message Warning", "message_warning_small.png");
                        
            // Quote monitor table actions; their large counterparts follow after the
            // linked-workbook entries.
            put("Add Table", "qoutes_monitor/monitor_add_table_small.png");
            put("Remove Table", "qoutes_monitor/monitor_remove_table_small.png");
            put("Rename Table", "qoutes_monitor/monitor_rename_table_small.png");
                        
            //desktop
            put("Options", "desktop/options_small.png");
            // "Options large" is passed to put here and again in the large block below with the
            // same value, so either call leaves the same file name.
            put("Options large", "desktop/options_large.png");
            // Conversion and spread views, each in both sizes, under the same folder as the table
            // actions.
            put("Get Option Conversions", "qoutes_monitor/option_conversions_small.png");
            put("Get Option Conversions large", "qoutes_monitor/option_conversions_large.png");
            put("Get Synthetic vs. Outright Spreads", "qoutes_monitor/synthetic_outright_spreads_small.png");
            put("Get Synthetic vs. Outright Spreads large", "qoutes_monitor/synthetic_outright_spreads_large.png");
            put("Insert Empty Line", "qoutes_monitor/monitor_insert_empty_line_small.png");
            put("Insert Titled Line", "qoutes_monitor/monitor_insert_titled_line_small.png");
            put("Remove Line", "qoutes_monitor/monitor_remove_line_small.png");
            // Spreadsheet export and live-link entries in their small variants.
            put("XLS", "qoutes_monitor/monitor_xls_small.png");
            put("Live link Excel", "qoutes_monitor/monitor_live_link_small.png");
            put("Load Linked Workbook","qoutes_monitor/monitor_load_xls_small.png");
            
            // Large counterparts of the monitor actions above.
            put("Add Table large", "qoutes_monitor/monitor_add_table_large.png");
            put("Remove Table large", "qoutes_monitor/monitor_remove_table_large.png");
            put("Rename Table large", "qoutes_monitor/monitor_rename_table_large.png");
            put("Options large", "desktop/options_large.png");
            put("Insert Empty Line large", "qoutes_monitor/monitor_insert_empty_line_large.png");
            put("Insert Titled Line large", "qoutes_monitor/monitor_insert_titled_line_large.png");
            put("Remove Line large", "qoutes_monitor/monitor_remove_line_large.png");
            put("XLS large", "qoutes_monitor/monitor_xls_large.png");
            put("Live link Excel large", "qoutes_monitor/monitor_live_link_large.png");
            put("Load Linked Workbook Large","qoutes_monitor/monitor_load_xls_large.png");
            // "Exchange" names new_exchange_large.png and "Exchange large" names
            // exchange_large.png, while both category keys name the same category_large.png file.
            put("Exchange", "new_exchange_large.png");
            put("Category", "category_large.png");
            put("Exchange large", "exchange_large.png");
            put("Category large", "category_large.png");
            
            // Help navigation keys in both sizes.
            put("Home", "help_home_small.png");
            put("Find", "help_find_small.png");
            put("Home large", "help_home_large.png");
            put("Find large", "help_find_large.png");
            
            // Dialog icons in both sizes; "Info" and "Info large" use files outside the
            // message_dialog naming.
            put("Confirmation", "message_dialog_question_small.png");
            put("Confirmation large", "message_dialog_question_large.png");
            put("Warning", "message_dialog_exclamation_small.png");
            put("Warning large", "message_dialog_exclamation_large.png");
            put("Error", "message_dialog_error_small.png");
            put("Error large", "message_dialog_error_large.png");
            put("Info", "info_small.png");
            put("Info large", "info_large.png");
            
            // Media-control keys under INFOline/; "Edit" and "Add" both name add_small.png.
            put("Previous", "INFOline/previous_small.png");
            put("Play", "INFOline/play_small.png");
            put("Pause", "INFOline/pause_small.png");
            put("Stop", "INFOline/stop_small.png");
            put("Next", "INFOline/next_small.png");
            put("Repeat", "INFOline/repeat_small.png");
            put("Edit","INFOline/add_small.png");
            put("Add To Portfolio", "INFOline/add_to_portofolio_small.png");
            put("Filter", "INFOline/filter_small.png");
            // Same key and file as the earlier "Erase" entry, so the repeated call passes an
            // identical value.
            put("Erase", "charts/drawing_erase_small.png");
            put("Add","INFOline/add_small.png");
            put("Remove","INFOline/remove_small.png");
            put("Import from Quotes Monitor Large", "INFOline/import_monitor_large.png");
            put("Import from Quotes Monitor Small", "INFOline/import_monitor_small.png");
            
            // Large media controls for play, stop and pause only.
            put("Play large", "INFOline/play_large.png");
            put("Stop large", "INFOline/stop_large.png");
            put("Pause large", "INFOline/pause_large.png");
            // "plus" and "minus" are passed to put again in the plus and minus section with red
            // files; which value get returns afterwards is decided by IconTable's put, and
            // reordering the two blocks could change it.
            put("plus", "INFOline/plus_black_large.png");
            put("minus", "INFOline/minus_black_large.png");
            put("Plus black small", "INFOline/plus_black_small.png");
            put("Minus black small", "INFOline/minus_black_small.png");
            
            // Three category icons for desktop menus, small files only.
            put("Desktop Frames Category", "desktop/frames_category_small.png");
            put("Desktop Tools Category", "desktop/tools_category_small.png");
            put("Desktop Web Pages Category", "desktop/web_pages_category_small.png");
            
            // Small desktop entries under desktop/; most have a large counterpart in the large
            // block below.
            put("Desktop Chart Small", "desktop/chart_small.png");
            put("Desktop PFChart Small", "desktop/pfchart_small.png");
            put("Desktop Spread Small", "desktop/spread_small.png");
            put("Desktop Monitor Small", "desktop/monitor_small.png");
            put("Desktop Epx Small", "desktop/e-px_small.png");
            put("Desktop Spread Matrix Small", "desktop/spread_matrix_small.png");
            // Type 19 gets data_suite_small.png and every other type gets data_pages_small.png
            // under the same key; the lower-case "data suite" keys near the end name data_suite
            // files whatever the type.
            if(ProductConfig.getProductType()==19) {  
                put("Desktop Data Suite Small", "desktop/data_suite_small.png");
            } else { 
                put("Desktop Data Suite Small", "desktop/data_pages_small.png");
            }
            
            // Desktop tool entries continue, all in their small variants.
            put("Desktop Forward Curve Small", "desktop/forward_curve_small.png");
            put("Desktop Eqv Small", "desktop/equivalents_small.png");
            put("Desktop Options Small", "desktop/options_small.png");
            put("Desktop Options - All Months Small", "desktop/options_all_months_small.png");
            put("Desktop Basic Options Small", "desktop/basic_options_small.png");
            put("Desktop News Small", "desktop/news_small.png");
            put("Desktop Market Making Small", "desktop/market_making_small.png");
            put("Desktop Ticker Small", "desktop/ticker_small.png");
            put("Desktop Trade Blotter Small", "desktop/trade_blotter_small.png");
            put("Desktop Trade Ticket Small", "desktop/trade_ticket_small.png");
            put("Desktop Snapshot Small", "desktop/snapshot_small.png");
            put("Desktop Display RFQ Small", "desktop/display_rfq_small.png");
            put("Desktop Place RFQ Small", "desktop/place_rfq_small.png");
            put("Desktop BT Small", "desktop/bt_small.png");
            put("Desktop UDS Small", "desktop/uds_small.png");
            put("Desktop Alarms Small", "desktop/alarms_small.png");
            put("Desktop Change Months Small", "desktop/change_months_small.png");
            put("Desktop Symbol Search Small", "desktop/symbol_search_small.png");
            put("Desktop Weather Small", "desktop/weather_small.png");
            put("Desktop Pocket Calendar Small", "desktop/pocket_calendar_small.png");
            put("Desktop USDA Grain Reports Small", "desktop/USDA_grains_reports_small.png");
            put("Desktop Daily Research Small","desktop/daily_research_small.png");
            put("Desktop Current Margins Small","desktop/current_margins_small.png");
            put("Desktop Financial Audio Small","desktop/financial_audio_small.png");
            // This key names a .gif file among .png neighbours; the extension passes through as
            // written.
            put("Desktop Agricultural Audio Small","desktop/agricultural_audio_small.gif");
            put("Desktop Grains Audio Small","desktop/grains_audio_small.png");
            put("Desktop Ira Market Info Small","desktop/ira_market_info_small.png");
            // The QDS pair sits at the root folder while its neighbours are under desktop/.
            put("QDS Small", "qds_small.png");
            // The same three-type test as at the top; for example type 1 gets lg_small.png here,
            // while type 7 gets the .gif file.
            if(ProductConfig.getProductType() == 8 || ProductConfig.getProductType() == 25 || ProductConfig.getProductType() == 1) {
                put("Desktop Linn Customer Center Small","desktop/lg_small.png");
            } else {
                put("Desktop Linn Customer Center Small","desktop/linn_customer_center_small.gif");
            }
            // Type 7 registers the web keys and two extra keys; the else-if below registers only
            // the web keys.
            if(ProductConfig.getProductType() == 7) {
                put("Desktop Ran Web LARGE","web_large.png");
                put("Desktop Ran Web Small","web_small.png");
                put("ACE Cowboy Large","cowboy_large.png");
                put("ACE Cowboy Small","cowboy_small.png");
            } else if(ProductConfig.getProductType() == 12 || ProductConfig.getProductType() == 30 || ProductConfig.getProductType() == 22 || ProductConfig.getProductType() == 53) {
                put("Desktop Ran Web LARGE","web_large.png");
                put("Desktop Ran Web Small","web_small.png");
            }
            // Small and large entries for web and news sources, listed in pairs rather than in
            // separate blocks.
            put("Desktop DJNews Large","desktop/dow_jones_large.png");
            put("Desktop DJNews Small","desktop/dow_jones_small.png");
            put("Desktop LSN News Large","desktop/qtnews_large.png");
            put("Desktop LSN News Small","desktop/qtnews_small.png");
            put("Desktop Eris Exchange Large","desktop/eris_exchange_large.png");
            put("Desktop Eris Exchange Small","desktop/eris_exchange_small.png");
            put("Desktop Yahoo Finance Large","desktop/yahoo_finance_large.png");
            put("Desktop Yahoo Finance Small","desktop/yahoo_finance_small.png");
            put("Desktop Twitter Updates Large","desktop/twitter_updates_large.png");
            put("Desktop Twitter Updates Small","desktop/twitter_updates_small.png");
            put("Desktop Latest Publications Large","desktop/latest_publications_large.png");
            put("Desktop Latest Publications Small","desktop/latest_publications_small.png");
            put("Desktop Web API Large","desktop/web_api_large.png");
            put("Desktop Web API Small","desktop/web_api_small.png");
            put("Desktop QST Hub Large","desktop/qst_hub_large.png");
            put("Desktop QST Hub Small","desktop/qst_hub_small.png");
            put("Desktop Terminal Large","desktop/terminal_large.png");
            put("Desktop Terminal Small","desktop/terminal_small.png");
            put("Desktop Extension Large","desktop/launcher_large.png");
            put("Desktop Extension Small","desktop/launcher_small.png");
            // Screenshot pair at the root folder, unlike the desktop/ entries around it.
            put("Screenshot Large","screenshot_large.png");
            put("Screenshot Small","screenshot_small.png");
            // Registered for every type, naming the same lg_small.png that the customer center key
            // gets under types 8, 25 and 1.
            put("Desktop MAQ Audio Small", "desktop/lg_small.png");

            // Trading desktop entries; "Desktop Quick Entry Small" and "Desktop Account Small"
            // name files whose names say large.
            put("Desktop Quotes Page Small", "desktop/quotes_page_small.png");
            put("Desktop Infoline Small", "desktop/infoline_small.png");
            put("Desktop Time & Sales Small", "desktop/time_and_sales_small.png");
            put("Desktop Order Entry Ticket Small", "desktop/order_entry_ticket_small.png");
            put("Desktop Quick Entry Small", "desktop/quick_entry_large.png");
            put("Desktop Depth Of Market Small", "desktop/depth_of_market_small.png");
            put("Desktop Price Ladder Small", "desktop/price_ladder_small.png");
            put("Desktop All Orders Small", "desktop/all_orders_small.png");
            put("Desktop Broker Workstation Small", "desktop/broker_workstation_small.png");
            put("Desktop Account Small", "desktop/account_large.png");
            put("Desktop Account Status Small", "desktop/account_information_small.png");
            put("Desktop Account Entitlements Small", "desktop/account_entitlements_small.png");
            put("Desktop Indicator Builder Small", "desktop/indicator_builder_small.png");
            put("Desktop Quote Board Small", "desktop/quote_board_small.png");
            // Two small entries under desktop/ whose keys lack the Desktop prefix.
            put("Internet Small", "desktop/internet_small.png");
            put("FCS Connect Small", "desktop/fcs_connect_small.png");
            
            // Large desktop block, mirroring the small block in roughly the same order.
            put("Desktop Chart Large", "desktop/chart_large.png");
            put("Desktop PFChart Large", "desktop/pfchart_large.png");
            put("Desktop Spread Large", "desktop/spread_large.png");
            put("Desktop Monitor Large", "desktop/monitor_large.png");
            put("Desktop Epx Large", "desktop/e-px_large.png");
            put("Desktop Spread Matrix Large", "desktop/spread_matrix_large.png");
            // The same type 19 test as the small data suite entry, run again with a fresh
            // getProductType call.
            if(ProductConfig.getProductType()==19) {
                put("Desktop Data Suite Large", "desktop/data_suite_large.png");
            } else {
                put("Desktop Data Suite Large", "desktop/data_pages_large.png");
            }
            put("Desktop Forward Curve Large", "desktop/forward_curve_large.png");
            put("Desktop Eqv Large", "desktop/equivalents_large.png");
            put("Desktop Options Large", "desktop/options_large.png");
            put("Desktop Options - All Months Large", "desktop/options_all_months_large.png");
            put("Desktop Basic Options Large", "desktop/basic_options_large.png");
            put("Desktop News Large", "desktop/news_large.png");
            put("Desktop Market Making Large", "desktop/market_making_large.png");
            put("Desktop Ticker Large", "desktop/ticker_large.png");
            put("Desktop Trade Blotter Large", "desktop/trade_blotter_large.png");
            put("Desktop Trade Ticket Large", "desktop/trade_ticket_large.png");
            put("Desktop Display RFQ Large", "desktop/display_rfq_large.png");
            put("Desktop Place RFQ Large", "desktop/place_rfq_large.png");
            put("Desktop BT Large", "desktop/bt_large.png");
            put("Desktop UDS Large", "desktop/uds_large.png");
            put("Desktop Snapshot Large", "desktop/snapshot_large.png");
            
            // Large desktop tool entries; the alarms, change months, symbol search, daily
            // research, current margins, UDS and pocket calendar keys are read back in the alias
            // block at the end.
            put("Desktop Alarms Large", "desktop/alarms_large.png");
            put("Desktop Change Months Large", "desktop/change_months_large.png");
            put("Desktop Symbol Search Large", "desktop/symbol_search_large.png");
            put("Desktop Weather Large", "desktop/weather_large.png");
            put("Desktop Pocket Calendar Large", "desktop/pocket_calendar_large.png");
            put("Desktop USDA Grain Reports Large", "desktop/USDA_grains_reports_large.png");
            put("Desktop Daily Research Large","desktop/daily_research_large.png");
            put("Desktop Current Margins Large","desktop/current_margins_large.png");
            put("Desktop Financial Audio Large","desktop/financial_audio_large.png");
            put("Desktop Agricultural Audio Large","desktop/agricultural_audio_large.gif");
            put("Desktop Grains Audio Large","desktop/grains_audio_large.png");
            put("Desktop Ira Market Info Large","desktop/ira_market_info_large.png");
            // Same three-type test as for the small customer center key, choosing between the
            // lg_large.png and the .gif file.
            if(ProductConfig.getProductType() == 8 || ProductConfig.getProductType() == 25 || ProductConfig.getProductType() == 1) {
                put("Desktop Linn Customer Center Large","desktop/lg_large.png");
            } else {
                put("Desktop Linn Customer Center Large","desktop/linn_customer_center_large.gif");
            }
            // Registered for every type, with the same file the customer center key gets under
            // types 8, 25 and 1.
            put("Desktop MAQ Audio Large", "desktop/lg_large.png");

            // Large trading desktop entries; the order entry ticket, account status and
            // entitlements keys are read back in the alias block.
            put("Desktop Quotes Page Large", "desktop/quotes_page_large.png");
            put("Desktop Infoline Large", "desktop/infoline_large.png");
            put("Desktop Time & Sales Large", "desktop/time_and_sales_large.png");
            put("Desktop Order Entry Ticket Large", "desktop/order_entry_ticket_large.png");
            put("Desktop Quick Entry Large", "desktop/quick_entry_large.png");
            put("Desktop Depth Of Market Large", "desktop/depth_of_market_large.png");
            put("Desktop Price Ladder Large", "desktop/price_ladder_large.png");
            put("Desktop All Orders Large", "desktop/all_orders_large.png");
            put("Desktop Broker Workstation Large", "desktop/broker_workstation_large.png");
            put("Desktop Account Large", "desktop/account_large.png");
            put("Desktop Account Status Large", "desktop/account_information_large.png");
            put("Desktop Account Entitlements Large", "desktop/account_entitlements_large.png");
            put("Desktop Indicator Builder Large", "desktop/indicator_builder_large.png");
            put("Desktop Quote Board Large", "desktop/quote_board_large.png");
            // Only one fax key, with no size word and no small counterpart.
            put("Desktop CFAX", "desktop/cfax.png");
            put("Internet Large", "desktop/internet_large.png");
            put("FCS Connect Large", "desktop/fcs_connect_large.png");
            // Large counterpart of "QDS Small".
            put("QDS Large", "qds_large.png");

            // order copy&paste dialog
            put("Copy Paste mode","select_mode_small.png");
            // Order copy and paste modes, each in both sizes.
            put("Copy Paste mode large","select_mode_large.png");
            put("One click trading mode","oneclicktrading_mode_small.png");
            put("One click trading mode large","oneclicktrading_mode_large.png");
            put("Deselect mode","deselect_mode_small.png");
            put("Deselect mode large","deselect_mode_large.png");

            // Tab visibility toggles in both sizes, then single-size combo, arrow, override and
            // help icons.
            put("Show Tabs","tabs_show_small.png");
            put("Show Tabs large","tabs_show_large.png");
            put("Hide Tabs","tabs_hide_small.png");
            put("Hide Tabs large","tabs_hide_large.png");
            put("Workspaces Combo","combo_large.png");
            put("Arrow down","arrow_down_small.png");
            put("Override","override_small.png");
            put("Filters Help","filtersHelp_small.png");
            // Tree menu icons
            put("Tree expand", "tree_plus_small.png");
            // Tree node expand and collapse, small files only.
            put("Tree collapse", "tree_minus_small.png");

            // MATH ------------------------------------------------------------
            put("math_less", "math_symbols/less_small.png");
            // Math symbol keys use a lower-case "math_" prefix and underscores, and all name small
            // files under math_symbols/.
            put("math_more", "math_symbols/more_small.png");
            put("math_atmost", "math_symbols/atmost_small.png");
            put("math_atleast", "math_symbols/atleast_small.png");
            put("math_same", "math_symbols/same_small.png");
            put("math_different", "math_symbols/different_small.png");
            put("math_and", "math_symbols/and_small.png");
            put("math_or", "math_symbols/or_small.png");
            put("math_not", "math_symbols/not_small.png");
            put("math_true", "math_symbols/true_small.png");
            put("math_false", "math_symbols/false_small.png");

            // Arithmetic operators in the same naming pattern.
            put("math_plus", "math_symbols/plus_small.png");
            put("math_minus", "math_symbols/minus_small.png");
            put("math_mult", "math_symbols/mult_small.png");
            put("math_div", "math_symbols/div_small.png");
            put("math_mod", "math_symbols/mod_small.png");

            // Aggregate operators.
            put("math_sqrt", "math_symbols/sqrt_small.png");
            put("math_sum", "math_symbols/sum_small.png");
            put("math_prod", "math_symbols/prod_small.png");

            // Bracket and layout symbols for formulas.
            put("math_round_brackets", "math_symbols/round_brackets_small.png");
            put("math_square_brackets", "math_symbols/square_brackets_small.png");
            put("math_branches", "math_symbols/branches_small.png");
            put("math_fraction", "math_symbols/fraction_small.png");
            put("math_abs", "math_symbols/abs_small.png");
            put("math_index", "math_symbols/index_small.png");
            put("math_power", "math_symbols/power_small.png");
            put("math_index_and_power", "math_symbols/index_and_power_small.png");
            put("math_attr", "math_symbols/attr_small.png");

            // The keys say minimum and maximum while the files say min and max.
            put("math_minimum", "math_symbols/min_small.png");
            put("math_maximum", "math_symbols/max_small.png");

            // "math_NaN" keeps its mixed case and must be requested that way.
            put("math_NaN", "math_symbols/nan_small.png");
            put("math_help", "math_symbols/help_small.png");
            put("math_pi", "math_symbols/pi_small.png");

            // cursor

            put("default cursor", "mouse_cursor_default_large.gif");
            // The two cursor keys name files of different formats, .gif and .png.
            put("help cursor", "mouse_cursor_help_large.png");

            // pin
            put("Pin", "pin_large.png");
            // Large pin keys and small "News" pin keys, kept separate.
            put("Unpin", "unpin_large.png");
            put("Pin News", "pin_small.png");
            put("Unpin News", "unpin_small.png");
            
            // Delete in both sizes, plus a large trash variant.
            put("Delete", "delete_small.png");
            put("Delete large", "delete_large.png");
            put("Delete trash", "delete_trash_large.png");
            
            // "Close cross over" is read back at the end to fill "Switch OFF".
            put("Close cross", "close_cross_small.png");
            put("Close cross over", "close_cross_over_small.png");
            
            // Maximize and its over state, distinct from "Maximize Menu" above.
            put("Maximize", "maximize_small.png");
            put("Maximize over", "maximize_over_small.png");
            
            //indicators:
            put("ib new indicator wizard small", "indicator_builder/new_indicator_wizard_small.png");
            // Indicator builder keys all start with "ib" and name files under indicator_builder/.
            put("ib new function wizard small", "indicator_builder/new_function_wizard_small.png");
            put("ib new indicator wizard large", "indicator_builder/new_indicator_wizard_large.png");
            put("ib new function wizard large", "indicator_builder/new_function_wizard_large.png");
            put("ib line component", "indicator_builder/line_component_small.png");
            put("ib stick component", "indicator_builder/stick_component_small.png");
            put("ib point component", "indicator_builder/point_component_small.png");
            put("ib candles component", "indicator_builder/candles_component_small.png");
            put("ib chart dataview component", "indicator_builder/chart_dataview_component_small.png");
            put("ib edit component", "indicator_builder/edit_component_small.png");
            put("ib default color condition", "indicator_builder/default_color_condition_small.png");
            put("ib new property", "indicator_builder/new_property_small.png");
            put("ib view function", "indicator_builder/view_function_small.png");
            // Message severities for the indicator builder.
            put("ib message", "indicator_builder/message_small.png");
            put("ib error message", "indicator_builder/message_error_small.png");
            put("ib warning message", "indicator_builder/message_warning_small.png");
            put("ib edit", "indicator_builder/edit_small.png");

            //plus and minus
            put("Plus large", "plus_red_large.png");
            // The second put for "plus" and "minus" in this method, now with red files; "Plus
            // large" is a separate key naming the same red file as "plus".
            put("plus","plus_red_large.png");
            put("minus","minus_red_large.png");
            // Small red plus and minus files under underscore-joined keys.
            put("plus_small","plus_red_small.png");
            put("minus_small","minus_red_small.png");

            // Aggregate order states under order_entry/; "agregate" is spelled the same way in
            // keys and files.
            put("oe agregate order", "order_entry/agregate_order_small.png");
            put("oe agregate order group", "order_entry/agregate_order_group_small.png");
            put("oe agregate unplaced order", "order_entry/agregate_unplaced_order_small.png");
            put("oe agregate unplaced with placed", "order_entry/agregate_unplaced_with_placed_small.png");

            // Buy order states; the "symbol g", "symbol c" and "symbol gc" suffixes each select a
            // file ending in that suffix.
            put("oe buy order", "order_entry/buy_order_small.png");
            put("oe buy order with timer", "order_entry/buy_order_with_timer_small.png");
            put("oe buy order group", "order_entry/buy_order_group_small.png");
            put("oe buy order symbol g", "order_entry/buy_order_g_small.png");
            put("oe buy order symbol c", "order_entry/buy_order_c_small.png");
            put("oe buy order symbol gc", "order_entry/buy_order_gc_small.png");
            put("oe buy market order", "order_entry/buy_market_order_small.png");
            put("oe buy market order large", "order_entry/buy_market_order_large.png");
            put("oe buy unplaced order", "order_entry/buy_unplaced_order_small.png");
            put("oe buy limit order", "order_entry/buy_limit_order_small.png");
            put("oe buy limit order large", "order_entry/buy_limit_order_large.png");
            put("oe buy unplaced with placed", "order_entry/buy_unplaced_with_placed_small.png");

            // Sell order states, mirroring the buy entries key for key.
            put("oe sell order", "order_entry/sell_order_small.png");
            put("oe sell order with timer", "order_entry/sell_order_with_timer_small.png");
            put("oe sell order group", "order_entry/sell_order_group_small.png");
            put("oe sell order symbol g", "order_entry/sell_order_g_small.png");
            put("oe sell order symbol c", "order_entry/sell_order_c_small.png");
            put("oe sell order symbol gc", "order_entry/sell_order_gc_small.png");
            put("oe sell market order", "order_entry/sell_market_order_small.png");
            put("oe sell market order large", "order_entry/sell_market_order_large.png");
            put("oe sell unplaced order", "order_entry/sell_unplaced_order_small.png");
            put("oe sell limit order", "order_entry/sell_limit_order_small.png");
            put("oe sell limit order large", "order_entry/sell_limit_order_large.png");
            put("oe sell unplaced with placed", "order_entry/sell_unplaced_with_placed_small.png");

            // Position group and per-side position icons.
            put("oe agregate position group", "order_entry/agregate_position_group_small.png");
            put("oe buy position", "order_entry/buy_position_small.png");
            put("oe sell position", "order_entry/sell_position_small.png");

            // Entry and exit contingency markers.
            put("oe entry contingency", "order_entry/entry_contingency_small.png");
            put("oe exit contingency", "order_entry/exit_contingency_small.png");

            // Legend pair with the size word at the end of the key.
            put("oe legend small","order_entry/legend_small.png");
            put("oe legend large","order_entry/legend_large.png");

            // Cancel buy and sell orders in both sizes.
            put("oe cancel buy orders", "order_entry/cancel_buy_orders_small.png");
            put("oe cancel buy orders large", "order_entry/cancel_buy_orders_large.png");
            put("oe cancel sell orders", "order_entry/cancel_sell_orders_small.png");
            put("oe cancel sell orders large", "order_entry/cancel_sell_orders_large.png");

            // Contingent orders editor pair.
            put("oe contingent orders editor small", "order_entry/contingent_orders_editor_small.png");
            put("oe contingent orders editor large", "order_entry/contingent_orders_editor_large.png");

            //-- contingencies templates
            put("contingency templates editor", "order_entry/contingencies_templates_editor_small.png");
            // Nine numbered template keys, 1 through 9, each naming its own numbered file; a tenth
            // template would need its own put.
            put("contingency templates editor large", "order_entry/contingencies_templates_editor_large.png");
            put("contingency template 1", "order_entry/contingency_template_1_small.png");
            put("contingency template 2", "order_entry/contingency_template_2_small.png");
            put("contingency template 3", "order_entry/contingency_template_3_small.png");
            put("contingency template 4", "order_entry/contingency_template_4_small.png");
            put("contingency template 5", "order_entry/contingency_template_5_small.png");
            put("contingency template 6", "order_entry/contingency_template_6_small.png");
            put("contingency template 7", "order_entry/contingency_template_7_small.png");
            put("contingency template 8", "order_entry/contingency_template_8_small.png");
            put("contingency template 9", "order_entry/contingency_template_9_small.png");

            // A single large preview entry; the key must be requested with its exact text.
            put("oe advanced order preview lange", "order_entry/advancedOT_large.png");

            // Debug icon, small only.
            put("debug", "debug_small.png");
            
            // Net change direction markers.
            put("Net Change Down", "nc_down_small.png");
            put("Net Change Up", "nc_up_small.png");
            
            // Coloured dot keys written in lower case with underscores.
            put("red_dot", "red_dot_small.png");
            put("green_dot", "green_dot_small.png");
            put("yellow_dot", "yellow_dot_small.png");
            put("gray_dot", "gray_dot_small.png");

            // Flag keys are two-letter codes plus " flag" and the files use codes too, but "USA
            // flag" names EN.png and "IS flag" names HE.png.
            put("AR flag", "country_flags/AR.png");
            put("CH flag", "country_flags/CH.png");
            put("DE flag", "country_flags/DE.png");
            put("USA flag", "country_flags/EN.png");
            put("ES flag", "country_flags/ES.png");
            put("FR flag", "country_flags/FR.png");
            put("IS flag", "country_flags/HE.png");
            put("JP flag", "country_flags/JP.png");
            put("RO flag", "country_flags/RO.png");
            put("RU flag", "country_flags/RU.png");
            put("IT flag", "country_flags/IT.png");
            put("PT flag", "country_flags/PT.png");
            put("HI flag", "country_flags/HI.png");
            put("TR flag", "country_flags/TR.png");

            // The banner and volume keys name files without a size word in the key; the desktop
            // pair follows the Desktop naming.
            put("Futures Line Banner", "futures_line.png");
            put("Desktop Futures Line Large", "desktop/futures_line_large.png");
            put("Desktop Futures Line Small", "desktop/futures_line_small.png");
            put("Futures Line Volume", "volume_large.png");
            // Three price-line variants and a further small icon.
            put("PL Implied", "pl_implied_small.png");
            put("PL Outright", "pl_outright_small.png");
            put("PL Combined", "pl_combined_small.png");
            put("QCCB", "pl_qccb_small.png");
            // Extension manager pair.
            put("ext mgr", "ext_mgr_small.png");
            put("ext mgr large", "ext_mgr_large.png");

            // Logo images under a nested order_entry/logo/ folder; these values keep mixed case
            // and a hyphenated name.
            put("powered by omne small black","order_entry/logo/Powered_by_Omne_small_black.png");
            put("powered by omne small","order_entry/logo/Powered_by_Omne_small.png");
            put("trading platform galrivel black","order_entry/logo/TradingPlatformByGalrivel-Black.png");

            // A single large file under a lower-case key.
            put("default for new","default_for_new_large.png");
            
            // Search icon, small only.
            put("search", "search_small.png");

            // Mouse click hint icons.
            put("Mouse Left Click","mouse_left_click_small.png");
            put("Mouse Right Click","mouse_right_click_small.png");

            // Lower-case keys that name data_suite files for every type, unlike the capitalised
            // desktop keys chosen by the type 19 test.
            put("data suite large", "desktop/data_suite_large.png");
            put("data suite small", "desktop/data_suite_small.png");
            
            // desktop startup dialog
            put("legacy icons","startup_icons/legacy_icons.png");
            // Three icon-style choices, without size words.
            put("modern icons","startup_icons/modern_icons.png");
            put("unified icons","startup_icons/unified_icons.png");
            
            // category icons
            for(String key: (Iterable<String>) IconLoader.CATEGORIES) {
                // Each category name is used verbatim in both key and path, so a category called
                // Metals would be stored under "Metals" with "categories/Metals.png". The cast to
                // Iterable<String> is unchecked: if CATEGORIES holds something other than strings,
                // the failure comes when key is read, not at the cast.
                put(key, "categories/"+key+".png");
            }
            
            // preloader
            put("Preloader", "gif/preloader_large.gif");
            // Animated preloaders; the first key has no number and the next two are numbered.
            put("Preloader 2", "gif/preloader_2_large.gif");
            put("Preloader 3", "gif/preloader_3_large.gif");
            
            // icon aliases
            
            put("All Categories", get("Languages"));
            // From here each put stores whatever get returns for an earlier key, so these calls
            // must stay after the entries they read; moving this block higher would make get run
            // before its source key has been stored.
            put("Desktop Live Help Large", get("Live Help Large"));
            put("Desktop Live Help Small", get("Live Help Small"));
            put("Desktop Import Settings Large", get("Import Settings Large"));
            put("Desktop Import Settings Small", get("Import Settings Small"));
            put("Desktop Export Settings Large", get("Export Settings Large"));
            put("Desktop Export Settings Small", get("Export Settings Small"));
            put("Desktop What If Price Changes Large", get("What If Price Changes Large"));
            put("Desktop What If Price Changes Small", get("What If Price Changes Small"));
            // These short keys read from the Desktop-prefixed entries, the reverse of the
            // direction used for live help and settings above.
            put("Alarms Large", get("Desktop Alarms Large"));
            put("Alarms Small", get("Desktop Alarms Small"));
            put("Change Month Large", get("Desktop Change Months Large"));
            put("Change Month Small", get("Desktop Change Months Small"));
            put("Symbol Search Large", get("Desktop Symbol Search Large"));
            put("Symbol Search Small", get("Desktop Symbol Search Small"));
            put("Daily Research Large", get("Desktop Daily Research Large"));
            put("Daily Research Small", get("Desktop Daily Research Small"));
            put("Current Margins Large", get("Desktop Current Margins Large"));
            put("Current Margins Small", get("Desktop Current Margins Small"));
            put("UDS Large", get("Desktop UDS Large"));
            put("UDS Small", get("Desktop UDS Small"));
            put("Pocket Calendar Large", get("Desktop Pocket Calendar Large"));
            put("Pocket Calendar Small", get("Desktop Pocket Calendar Small"));
            // The switch states reuse icons from unrelated groups: the close-cross hover file for
            // off and the "ok" file for on.
            put("Switch OFF", get("Close cross over"));
            put("Switch ON", get("ok"));
            // Order entry ticket and account keys without the Desktop prefix, copied from their
            // Desktop entries.
            put("Order Entry Ticket Large", get("Desktop Order Entry Ticket Large"));
            put("Order Entry Ticket Small", get("Desktop Order Entry Ticket Small"));
            put("Account Entitlements Large", get("Desktop Account Entitlements Large"));
            put("Account Entitlements Small", get("Desktop Account Entitlements Small"));
            put("Account Status Large", get("Desktop Account Status Large"));
            put("Account Status Small", get("Desktop Account Status Small"));
            put("Account Summary Large", get("Desktop Account Summary Large"));
            put("Account Summary Small", get("Desktop Account Summary Small"));
            // The chart toolbar keys take their files from the order entry actions view entries in
            // the charts section.
            put("Chart Toolsbar Small",get("OE Actions View"));
            put("Chart Toolsbar Large",get("OE Actions View Large"));
            // Here the Desktop keys are the copies and "Contract Details" is the source.
            put("Desktop Contract Details Small", get("Contract Details"));
            put("Desktop Contract Details Large", get("Contract Details Large"));
            // Trades recap keys copied from the Desktop entries registered near the top.
            put("Trades Recap Small", get("Desktop Trades Recap Small"));
            put("Trades Recap Large", get("Desktop Trades Recap Large"));
            // News card keys reuse the desktop news files, so both keys show the same image.
            put("Desktop News Cards Small",get("Desktop News Small"));
            put("Desktop News Cards Large",get("Desktop News Large"));
	}
}
