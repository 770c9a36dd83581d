/*
 * Builds a fixed lookup table from string keys to SVG resource paths by subclassing IconTable and
 * filling it once, from the constructor, through the inherited put, putAlias and get calls. Most
 * entries pair a readable key with a relative path under svg/modern, split into large and small
 * directories and then into folders such as charts, desktop, order_entry and toolbar. A few
 * entries are chosen at construction time from AppVersion: the product type number and the
 * isQtBased flag decide which file a key gets, or whether the key is registered at all. After the
 * literal entries, one entry is added for each name in IconLoader.CATEGORIES. The method ends with
 * aliases that copy values already stored under other keys, so those lines depend on coming last.
 */
package CVS.icons;

import CVS.AppVersion;
import CVS.IconLoader;

/**
 * Declares no fields of its own, so every entry lives in the inherited table, and the only work
 * done here is the one-time registration started by the constructor. Callers reach an icon through
 * the key strings written below; renaming a key here means any caller still passing the old string
 * will no longer find this entry.
 */
public class SvgIconRegistry extends IconTable {

	/**
	 * Construction does all the work: once the constructor returns, every entry listed in
	 * registerIcons, including the product-dependent ones, has been passed to the table.
	 * AppVersion is read only during this call, so the product type and the Qt flag must already
	 * hold their final values when the registry is created; later changes to them do not re-run
	 * the selection.
	 */
	public SvgIconRegistry() {
		// The superclass receives a fixed numeric argument before any entry is added. The super
		// call has to come first, as Java requires, so the inherited table is set up before
		// registerIcons starts calling put on it.
		super(900);

		// registerIcons is private and is called only from here, so each instance runs the
		// registration exactly once. Creating a second registry repeats the whole sequence,
		// including every AppVersion check.
		registerIcons();
	}

	/**
	 * Registration runs top to bottom in one pass with no early exit and no return value. Order
	 * matters in two ways: a key passed more than once ends with whatever the table keeps for
	 * repeated puts, and the alias block at the end reads values through get, so each source key
	 * must be put before the alias that copies it. New literal entries can go anywhere above the
	 * alias block.
	 */
	private void registerIcons() {
		// The first entries go through putAlias and give only a bare file name such as qst.svg,
		// with no svg/modern directory prefix, unlike the put calls that follow. The keys cvs and
		// cvs_large are given the same file, and the four sized keys follow the pattern cvsNxN to
		// qstNxN.svg; for example, cvs24x24 is paired with qst24x24.svg.
		putAlias("cvs", "qst.svg");
		putAlias("cvs_large", "qst.svg");

		putAlias("cvs16x16", "qst16x16.svg");
		putAlias("cvs20x20", "qst20x20.svg");
		putAlias("cvs24x24", "qst24x24.svg");
		putAlias("cvs28x28", "qst28x28.svg");

		// The two login keys also go through putAlias with bare file names. login_v1 takes
		// login.svg while login_v2 takes login_v2.svg, so the suffix on a key does not always
		// reappear in its file name.
		putAlias("login_v1", "login.svg");
		putAlias("login_v2", "login_v2.svg");

		// From here on, every put call with a literal path roots that path at svg/modern. The
		// splash key points straight into the modern directory, not into a large or small
		// subfolder like the entries after it.
		put("QST glasspane splash", "svg/modern/glasspane_splash.svg");
		// The product type is read up to three times in this condition, and only types 8, 25 and 1
		// register this key. For any other type this method never puts it, so code that looks the
		// key up cannot count on it on every product. Trace: type 25 fails the first test, passes
		// the second and registers lg_large.svg; type 19 fails all three and skips the put.
		if (AppVersion.getProductType() == 8 || AppVersion.getProductType() == 25
				|| AppVersion.getProductType() == 1) {
			put("Desktop Linn Customer Center Large", "svg/modern/large/general/lg_large.svg");
		}
		// The two font-size keys use a lower-case large suffix and point into the general folder.
		// Their small counterparts, Increase Font and Decrease Font, appear much later in the
		// small general block without any size word.
		put("Decrease Font large", "svg/modern/large/general/decrease_font_large.svg");
		put("Increase Font large", "svg/modern/large/general/increase_font_large.svg");
		
		// The same key is registered on both branches, so it exists for every product type, but
		// the file differs. Product type 19 gets data_suite_large.svg, and any other type, for
		// example 8, gets data_pages_large.svg. The small Desktop Data Suite key further down
		// repeats this exact split.
		if (AppVersion.getProductType() == 19) {
			put("Desktop Data Suite Large", "svg/modern/large/desktop/data_suite_large.svg");
		} else {
			put("Desktop Data Suite Large", "svg/modern/large/desktop/data_pages_large.svg");
		}
		
		
		// Large desktop entries follow. Each key in this run ends in Large and each path sits
		// under svg/modern/large, mostly in the desktop folder. QDS Large points into the general
		// folder instead, so the folder cannot be inferred from the key alone.
		put("Algo Trading Large", "svg/modern/large/desktop/algo_trading_temporary_large.svg");
		put("Desktop Market Making Large", "svg/modern/large/desktop/market_maker_large.svg");
		put("Desktop Depth Of Market Large", "svg/modern/large/desktop/depth_of_market_large.svg");
		put("Desktop Price Ladder Large", "svg/modern/large/desktop/price_ladder_large.svg");
		put("QDS Large", "svg/modern/large/general/qds_large.svg");		
		
		// These keys share the Desktop prefix and a Large suffix, and most have a Small twin in
		// the small desktop section further down. Several are also copied under shorter names in
		// the alias block at the end; for example, Desktop Alarms Large is copied to Alarms Large.
		put("Desktop Account Entitlements Large", "svg/modern/large/desktop/account_entitlements_large.svg");
		put("Desktop Account Status Large", "svg/modern/large/desktop/account_information_large.svg");
		put("Desktop Account Large", "svg/modern/large/desktop/account_large.svg");
		put("Desktop Account Summary Large", "svg/modern/large/desktop/account_summary_large.svg");
		put("Desktop Agricultural Audio Large", "svg/modern/large/desktop/agricultural_audio_large.svg");
		put("Desktop Alarms Large", "svg/modern/large/desktop/alarms_large.svg");
		put("Desktop All Orders Large", "svg/modern/large/desktop/all_orders_large.svg");
		put("Desktop Basic Options Large", "svg/modern/large/desktop/basic_options_large.svg");
		put("Desktop Broker Workstation Large", "svg/modern/large/desktop/broker_workstation_large.svg");
		put("Desktop BT Large", "svg/modern/large/desktop/bt_large.svg");
		put("Desktop Change Months Large", "svg/modern/large/desktop/change_months_large.svg");
		put("Desktop Chart Large", "svg/modern/large/desktop/chart_large.svg");
		put("Desktop Epx Large", "svg/modern/large/desktop/e-px_large.svg");
		// Two entries in this run leave the desktop folder: the copy paste mode key uses
		// select_mode_large.svg under general, and the Ran Web key ends in an upper-case LARGE, so
		// that exact spelling is the string to pass.
		put("Copy Paste mode large", "svg/modern/large/general/select_mode_large.svg");
		put("Desktop Ran Web LARGE","svg/modern/large/general/web_large.svg");
		
		put("Desktop Display RFQ Large", "svg/modern/large/desktop/display_rfq_large.svg");
		put("Desktop Eqv Large", "svg/modern/large/desktop/equivalents_large.svg");
		put("Desktop Financial Audio Large", "svg/modern/large/desktop/financial_audio_large.svg");
		put("Desktop Forward Curve Large", "svg/modern/large/desktop/forward_curve_large.svg");
		put("Desktop Futures Line Large", "svg/modern/large/desktop/futures_line_large.svg");
		put("Desktop Grains Audio Large", "svg/modern/large/desktop/grains_audio_large.svg");
		put("Desktop Monitor Large", "svg/modern/large/desktop/monitor_large.svg");
		put("Desktop News Large", "svg/modern/large/desktop/news_large.svg");
		// This key's file is app_preff_large.svg in the general folder, not the desktop folder
		// used by the keys around it, and its small twin keeps the same key spelling with Small in
		// place of Large.
		put("Desktop Preferrences Large", "svg/modern/large/general/app_preff_large.svg");
		put("Desktop Options - All Months Large", "svg/modern/large/desktop/options_all_months_large.svg");
		put("Desktop Order Entry Ticket Large", "svg/modern/large/desktop/order_entry_ticket_large.svg");
		put("Desktop Place RFQ Large", "svg/modern/large/desktop/place_rfq_large.svg");
		put("Desktop Pocket Calendar Large", "svg/modern/large/desktop/pocket_calendar_large.svg");
		put("Desktop Trade Blotter Large", "svg/modern/large/desktop/trade_blotter_large.svg");
		put("Desktop Trade Ticket Large", "svg/modern/large/desktop/trade_ticket_large.svg");
		put("Desktop UDS Large", "svg/modern/large/desktop/uds_large.svg");
		put("Desktop Weather Large", "svg/modern/large/desktop/weather_large.svg");
		put("Desktop Indicator Builder Large", "svg/modern/large/desktop/indicator_builder_large.svg");
		put("Desktop Infoline Large", "svg/modern/large/desktop/infoline_large.svg");
		put("Internet Large", "svg/modern/large/desktop/internet_large.svg");
		// Desktop Extension Large maps to launcher_large.svg and Internet Large sits just above it
		// without the Desktop prefix, so key prefixes and file names are not derived from each
		// other; read the pair as written.
		put("Desktop Extension Large", "svg/modern/large/desktop/launcher_large.svg");
		put("Desktop PFChart Large", "svg/modern/large/desktop/pfchart_large.svg");
		put("Desktop QST Hub Large", "svg/modern/large/desktop/qst_hub_large.svg");
		put("Desktop Quick Entry Large", "svg/modern/large/desktop/quick_entry_large.svg");
		put("Desktop Quote Board Large", "svg/modern/large/desktop/quote_board_large.svg");
		put("Desktop Quotes Page Large", "svg/modern/large/desktop/quotes_page_large.svg");
		put("Desktop Snapshot Large", "svg/modern/large/desktop/snapshot_large.svg");
		put("Desktop Spread Large", "svg/modern/large/desktop/spread_large.svg");
		put("Desktop Spread Matrix Large", "svg/modern/large/desktop/spread_matrix_large.svg");
		put("Desktop Symbol Search Large", "svg/modern/large/desktop/symbol_search_large.svg");
		put("Desktop Terminal Large", "svg/modern/large/desktop/terminal_large.svg");
		put("Desktop Ticker Large", "svg/modern/large/desktop/ticker_large.svg");
		put("Desktop Time & Sales Large", "svg/modern/large/desktop/time_and_sales_large.svg");
		put("Desktop Web API Large", "svg/modern/large/desktop/web_api_large.svg");
		// The desktop print key reuses print_large.svg from the general folder, the same path that
		// the Print large key further down receives, so both keys name one file.
		put("Desktop Print Large","svg/modern/large/general/print_large.svg");
		
		
		// Monitor and portal entries follow the same Desktop ... Large to svg/modern/large/desktop
		// pattern. Their Small counterparts appear together in the small desktop section in the
		// same order, so the two blocks can be checked against each other line by line.
		put("Desktop Account Risk Monitor Large", "svg/modern/large/desktop/account_risk_monitor_large.svg");
		put("Desktop Positions Risk Monitor Large", "svg/modern/large/desktop/positions_risk_monitor_large.svg");
		put("Desktop Client Portal Large", "svg/modern/large/desktop/client_portal_large.svg");
		put("Desktop Contra Orders Monitor Large", "svg/modern/large/desktop/contra_orders_monitor_large.svg");
		put("Desktop ENLT Orders Monitor Large", "svg/modern/large/desktop/enlt_orders_monitor_large.svg");
		put("Desktop Equity Derivatives Large", "svg/modern/large/desktop/equity_derivatives_large.svg");
		// Two file names here carry an extra frame segment, for example
		// event_based_options_frame_large.svg for Desktop Event Based Large, so the path is not
		// simply the key lower-cased with underscores.
		put("Desktop Event Based Large", "svg/modern/large/desktop/event_based_options_frame_large.svg");	
		put("Desktop EQT Monitor Large", "svg/modern/large/desktop/eqt_monitor_frame_large.svg");	
		put("Desktop Trading Algos Large", "svg/modern/large/desktop/trading_algorithms_large.svg");

		// Large chart toolbar and drawing-tool entries start here, all under
		// svg/modern/large/charts, and the file names in this block end in _large.svg. Keys mix
		// suffixes such as Large, large and none at all, as with Chart Alarms Disabled and Fist
		// cursor, so each key has to be copied verbatim when adding a lookup.
		put("Favorites Star Empty Large","svg/modern/large/charts/favourites_empty_large.svg");
		put("Favorites Star Filled Large","svg/modern/large/charts/favourites_filled_large.svg");
		put("Scroll to end large", "svg/modern/large/charts/scroll_to_end_large.svg");
		put("Chart Alarms Disabled", "svg/modern/large/charts/chart_alarms_disabled_large.svg");
		put("Chart Alarms Large", "svg/modern/large/charts/chart_alarms_large.svg");
		put("Chart Alarms List Large", "svg/modern/large/charts/chart_alarms_list_large.svg");
		put("Chart Alarms Triggered", "svg/modern/large/charts/chart_alarms_triggered_large.svg");
		put("Best Gap large", "svg/modern/large/charts/chart_best_gap_large.svg");
		put("Chart Conditional Orders Large", "svg/modern/large/charts/chart_conditional_orders_large.svg");
		put("Chart Conditional Orders List Large", "svg/modern/large/charts/chart_conditional_orders_list_large.svg");
		put("Chart Conditional Orders Disabled", "svg/modern/large/charts/chart_conditional_orders_pad_disabled_large.svg");
		put("Decrease Gap large", "svg/modern/large/charts/chart_decrease_gap_large.svg");
		put("Fibonacci Retracement Large", "svg/modern/large/charts/drawing_fibonacci_retracement_large.svg");
		put("Enable Dataviews Tooltip large", "svg/modern/large/charts/chart_enable_dataviews_tooltip_large.svg");
		put("Fist cursor", "svg/modern/large/charts/chart_fist_cursor_large.svg");
		put("Increase Gap large", "svg/modern/large/charts/chart_increase_gap_large.svg");
		put("Indicators large", "svg/modern/large/charts/chart_indicators_large.svg");
		put("Info box large", "svg/modern/large/charts/chart_info_large.svg");
		// Some keys put a colon straight after Chart, as in Chart:New Imported Large; the colon
		// belongs to the key string and must be included in any lookup.
		put("Chart:New Imported Large", "svg/modern/large/charts/chart_new_imported_large.svg");
		put("New Chart large", "svg/modern/large/charts/chart_new_large.svg");
		put("Chart:New Overlay Large", "svg/modern/large/charts/chart_new_overlay_large.svg");
		put("Show/Hide Primitives Pad large", "svg/modern/large/charts/chart_primitives_pad_large.svg");
		put("Chart Quick Change Large", "svg/modern/large/charts/chart_quick_change_large.svg");
		put("Chart:Swap with Overlay Large", "svg/modern/large/charts/chart_swap_overlay_large.svg");
		put("Chart Tabelar Data large", "svg/modern/large/charts/chart_tabelar_data_large.svg");
		put("Chart:Edit Overlay Synchronization Large", "svg/modern/large/charts/charts_edit_overlay_synchronization_large.svg");
		put("P&L Calculator Line large", "svg/modern/large/charts/currency_line_large.svg");
		put("Draw Regression Trend Large", "svg/modern/large/charts/draw_regression_trend_large.svg");
		put("Drawing Arrow Large", "svg/modern/large/charts/drawing_arrow_large.svg");
		put("Channel large", "svg/modern/large/charts/drawing_channel_large.svg");
		put("Drawing Cross Line Large", "svg/modern/large/charts/drawing_cross_line_large.svg");
		put("Cyclic Arc Large", "svg/modern/large/charts/drawing_cyclic_arc_large.svg");
		put("Drawing Disjoint Channel Large", "svg/modern/large/charts/drawing_disjoint_channel_large.svg");
		put("Ellipse large", "svg/modern/large/charts/drawing_ellipse_large.svg");
		put("Erase All large", "svg/modern/large/charts/drawing_erase_all_large.svg");
		put("Erase large", "svg/modern/large/charts/drawing_erase_large.svg");
		put("Fibonacci Arc Large", "svg/modern/large/charts/drawing_fibonacci_arc_large.svg");
		put("Fibonacci Extensions Large", "svg/modern/large/charts/drawing_fibonacci_extensions_large.svg");
		put("Fibonacci fan large", "svg/modern/large/charts/drawing_fibonacci_fan_large.svg");
		put("Fibonacci Levels Large", "svg/modern/large/charts/chart_drawing_fibonacci_retracement_large.svg");
		put("Drawing Flat Top Bottom Large", "svg/modern/large/charts/drawing_flat_top_bottom_large.svg");
		put("Andrew Pitchfork large", "svg/modern/large/charts/drawing_fork_large.svg");
		put("Gann fan large", "svg/modern/large/charts/drawing_gann_fan_large.svg");
		put("Gann Retracement large", "svg/modern/large/charts/drawing_gann_retracement_large.svg");
		put("Gann Box Large", "svg/modern/large/charts/gann_box_large.svg");
		put("Cyclic Leveled Arc Large", "svg/modern/large/charts/drawing_leveled_cyclic_arc_large.svg");
		// Trend Line Large and Drawing Trend Line Large further down are separate keys with
		// separate files, drawing_line_large.svg and drawing_trendline_large.svg. In the same way
		// Ray Large takes drawing_ray_large.svg while Drawing Ray Large takes ray_large.svg.
		put("Trend Line Large", "svg/modern/large/charts/drawing_line_large.svg");
		put("Pointer large", "svg/modern/large/charts/drawing_pointer_large.svg");
		put("Ray Large", "svg/modern/large/charts/drawing_ray_large.svg");
		put("Rectangle large", "svg/modern/large/charts/drawing_rectangle_large.svg");
		put("Drawing Snapped large", "svg/modern/large/charts/drawing_snapped_large.svg");
		put("Speed Resistance Arc Large", "svg/modern/large/charts/drawing_speed_resistance_arc_large.svg");
		put("Speed resistance fan large", "svg/modern/large/charts/drawing_speed_resistance_fan_large.svg");
		put("Drawing Support Large", "svg/modern/large/charts/drawing_support_large.svg");
		put("Text large", "svg/modern/large/charts/drawing_text_large.svg");
		put("Drawing Trend Line Large", "svg/modern/large/charts/drawing_trendline_large.svg");
		put("Drawing Unsnapped large", "svg/modern/large/charts/drawing_unsnapped_large.svg");
		put("Drawing Vertical Line Large", "svg/modern/large/charts/drawing_vertical_line_large.svg");
		// From here several file names drop the drawing_ prefix even though their keys keep the
		// word Drawing; for example, Drawing Extended Large maps to extended_large.svg and Drawing
		// Info Line Large to info_line_large.svg.
		put("Drawing Extended Large", "svg/modern/large/charts/extended_large.svg");
		put("Drawing Horizontal Ray Large", "svg/modern/large/charts/horizontal_ray_large.svg");
		put("Drawing Info Line Large", "svg/modern/large/charts/info_line_large.svg");
		put("Send Email Large", "svg/modern/large/charts/mail_large.svg");
		put("P&L Calculator Line large", "svg/modern/large/charts/P&L_calculator_large.svg");
		put("Peak And Through Large", "svg/modern/large/charts/peak_and_through_large.svg");
		put("Drawing Ray Large", "svg/modern/large/charts/ray_large.svg");
		// The OE Actions View Large entry is read back at the end of this method as the source for
		// Chart Toolsbar Large, so it has to stay above the alias block.
		put("OE Actions View Large", "svg/modern/large/charts/switch_oe_actions_view_large.svg");
		put("Drawing Trend Line Angle Large","svg/modern/large/charts/trend_line_angle_large.svg");
		
		// Newer drawing tools are registered here in the same order as their small counterparts
		// further down, which makes the two blocks easy to compare when adding a tool. Each key
		// ends in Large and each file in _large.svg.
		put("Drawing Pen Free Style Large", "svg/modern/large/charts/drawing_pen_free_style_large.svg");
		put("Drawing Long Position Large", "svg/modern/large/charts/drawing_long_position_large.svg");
		put("Drawing Short Position Large", "svg/modern/large/charts/drawing_short_position_large.svg");
		put("Drawing Circle Large", "svg/modern/large/charts/drawing_circle_large.svg");
		put("Drawing Arc Large", "svg/modern/large/charts/drawing_arc_large.svg");
		put("Drawing Triangle Large", "svg/modern/large/charts/drawing_triangle_large.svg");
		put("Drawing Date Range Large", "svg/modern/large/charts/drawing_date_range_large.svg");
		// Price Range has no drawing_ prefix in its file, unlike Date Range just above:
		// price_range_large.svg against drawing_date_range_large.svg.
		put("Drawing Price Range Large", "svg/modern/large/charts/price_range_large.svg");
		put("Drawing Date and Price Range Large", "svg/modern/large/charts/date_and_price_range_large.svg");
		put("Drawing Trade-Based Fib Time Large", "svg/modern/large/charts/trend_based_fib_time_large.svg");
		put("Drawing Cyclic Lines Large", "svg/modern/large/charts/cyclic_lines_large.svg");
		put("Drawing Path Large", "svg/modern/large/charts/path_large.svg");
		put("Drawing Rotated Rectangle Large", "svg/modern/large/charts/rotated_rectangle_large.svg");
		put("Drawing ABCD Pattern Large", "svg/modern/large/charts/ABCD_pattern_large.svg");
		put("Drawing Projection Large", "svg/modern/large/charts/projection_large.svg");
		put("Drawing Polyline Large", "svg/modern/large/charts/polyline_large.svg");
		put("Drawing Pitchfan Large", "svg/modern/large/charts/pitchfan_large.svg");
		put("Drawing Elliot Impulse Wave Large", "svg/modern/large/charts/elliot_impulse_wave_large.svg");
		// The nine Drawing Category keys each map to a file that puts the category word first; for
		// example, Drawing Category Arcs Large maps to arcs_category_large.svg and Drawing
		// Category Shapes Large to shapes_category_large.svg.
		put("Drawing Category Arcs Large", "svg/modern/large/charts/arcs_category_large.svg");
		put("Drawing Category Fans Large", "svg/modern/large/charts/fans_category_large.svg");
		put("Drawing Category Levels Large", "svg/modern/large/charts/levels_category_large.svg");
		put("Drawing Category Lines Large", "svg/modern/large/charts/lines_category_large.svg");
		put("Drawing Category Others Large", "svg/modern/large/charts/others_category_large.svg");
		put("Drawing Category Patterns Large", "svg/modern/large/charts/patterns_category_large.svg");
		put("Drawing Category Ranges Large", "svg/modern/large/charts/ranges_category_large.svg");
		put("Drawing Category Rays Large", "svg/modern/large/charts/rays_category_large.svg");
		put("Drawing Category Shapes Large", "svg/modern/large/charts/shapes_category_large.svg");

		// Large button entries live under svg/modern/large/button_icons. Several keys are a single
		// letter or symbol followed by a size word, such as w, m, v, <<, >>, < and ^, and the case
		// of that word varies (w Large against << large), so each string has to be passed exactly
		// as written.
		put("Allign Center Large", "svg/modern/large/button_icons/allign_center_large.svg");
		put("Allign Left Large", "svg/modern/large/button_icons/allign_left_large.svg");
		put("Allign Right Large", "svg/modern/large/button_icons/allign_right_large.svg");
		put("Calendar Large", "svg/modern/large/button_icons/calendar_large.svg");
		put("Clock Large", "svg/modern/large/button_icons/clock_large.svg");
		put("Close Large", "svg/modern/large/button_icons/close_large.svg");
		put("Close Modern Large", "svg/modern/large/button_icons/close_modern_large.svg");
		// The letter and symbol keys map to direction files: w Large to dbdown_large.svg, << large
		// to dbleft_large.svg, >> large to dbright_large.svg and m Large to dbup_large.svg.
		put("w Large", "svg/modern/large/button_icons/dbdown_large.svg");
		put("<< large", "svg/modern/large/button_icons/dbleft_large.svg");
		put(">> large", "svg/modern/large/button_icons/dbright_large.svg");
		put("m Large", "svg/modern/large/button_icons/dbup_large.svg");
		put("Decrease Large", "svg/modern/large/button_icons/decrease_large.svg");
		// Down Arrow Double Large maps to down_arrow_large.svg while v Large maps to
		// down_large.svg, so the two down keys reach two different files.
		put("Down Arrow Double Large", "svg/modern/large/button_icons/down_arrow_large.svg");
		put("v Large", "svg/modern/large/button_icons/down_large.svg");
		put("Expand Left Gaphical Large", "svg/modern/large/button_icons/expandLeftG_large.svg");
		put("Expand Right Graphical Large", "svg/modern/large/button_icons/expandRightG_large.svg");
		put("Favourite Large", "svg/modern/large/button_icons/fav_large.svg");
		put("Increase Large", "svg/modern/large/button_icons/increase_large.svg");
		put("Languages Large", "svg/modern/large/button_icons/languages_large.svg");
		put("< Large", "svg/modern/large/button_icons/left_large.svg");
		put("Login 2FA Large", "svg/modern/large/button_icons/login_2FA_large.svg");
		put("Login Email Large", "svg/modern/large/button_icons/login_email_large.svg");
		// The password entries come in show and hide pairs, each with a separate hover file, and
		// have small counterparts near the end of the small button section.
		put("Show Password Large", "svg/modern/large/button_icons/login_pass_show_large.svg");
		put("Show Password Hover Large", "svg/modern/large/button_icons/login_pass_show_hover_large.svg");
		put("Hide Password Large", "svg/modern/large/button_icons/login_pass_hide_large.svg");
		put("Hide Password Hover","svg/modern/large/button_icons/login_pass_hide_hover_large.svg");
		put("> Large", "svg/modern/large/button_icons/right_large.svg");
		put("Unfavourite Large", "svg/modern/large/button_icons/unfav_large.svg");
		put("^ Large", "svg/modern/large/button_icons/up_large.svg");
		put("Settings Large","svg/modern/large/button_icons/Settings_large.svg");

		// Large indicator builder entries use keys that start with ib and end in large, while each
		// file keeps its folder's own word order; for example, ib error message large maps to
		// message_error_large.svg.
		put("ib candles component large", "svg/modern/large/indicator_builder/candles_component_large.svg");
		put("ib edit large", "svg/modern/large/indicator_builder/edit_large.svg");
		put("ib error message large", "svg/modern/large/indicator_builder/message_error_large.svg");
		put("ib message large", "svg/modern/large/indicator_builder/message_large.svg");
		put("ib warning message large", "svg/modern/large/indicator_builder/message_warning_large.svg");
		put("ib new function wizard large", "svg/modern/large/indicator_builder/new_function_wizard_large.svg");
		put("ib new indicator wizard large", "svg/modern/large/indicator_builder/new_indicator_wizard_large.svg");

		// Large INFOline entries. The folder is spelled INFOline in every path here and in the
		// small section, and paths are passed exactly as written, so a new entry for this folder
		// has to use the same spelling.
		put("Add Large", "svg/modern/large/INFOline/add_large.svg");
		put("Filter Large", "svg/modern/large/INFOline/filter_large.svg");
		put("Import from Quotes Monitor Large", "svg/modern/large/INFOline/import_monitor_large.svg");
		put("Minus Black Large", "svg/modern/large/INFOline/minus_black_large.svg");
		put("Next Large", "svg/modern/large/INFOline/next_large.svg");
		put("Pause large", "svg/modern/large/INFOline/pause_large.svg");
		put("Play large", "svg/modern/large/INFOline/play_large.svg");
		put("Plus black Large", "svg/modern/large/INFOline/plus_black_large.svg");
		put("Previous Large", "svg/modern/large/INFOline/previous_large.svg");
		put("Remove Large", "svg/modern/large/INFOline/remove_large.svg");
		put("Stop large", "svg/modern/large/INFOline/stop_large.svg");
		put("Gray Dot Large", "svg/modern/large/INFOline/gray_dot_large.svg");

		// Large math symbol entries use underscore keys of the form math_name_large, while the
		// files drop the math_ prefix; for example, math_maximum_large maps to max_large.svg. The
		// three range and comparison keys at the end of the block use spaced words instead.
		put("math_abs_large", "svg/modern/large/math_symbols/abs_large.svg");
		put("math_and_large", "svg/modern/large/math_symbols/and_large.svg");
		put("math_atleast_large", "svg/modern/large/math_symbols/atleast_large.svg");
		put("math_atmost_large", "svg/modern/large/math_symbols/atmost_large.svg");
		put("math_attr_large_large", "svg/modern/large/math_symbols/attr_large.svg");
		put("math_branches_large", "svg/modern/large/math_symbols/branches_large.svg");
		put("math_different_large", "svg/modern/large/math_symbols/different_large.svg");
		put("math_div_large", "svg/modern/large/math_symbols/div_large.svg");
		put("math_false_large", "svg/modern/large/math_symbols/false_large.svg");
		put("math_fraction_large", "svg/modern/large/math_symbols/fraction_large.svg");
		put("math_help_large", "svg/modern/large/math_symbols/help_large.svg");
		put("math_index_and_power_large", "svg/modern/large/math_symbols/index_and_power_large.svg");
		put("math_index_large", "svg/modern/large/math_symbols/index_large.svg");
		put("math_less_large", "svg/modern/large/math_symbols/less_large.svg");
		put("math_maximum_large", "svg/modern/large/math_symbols/max_large.svg");
		put("math_minimum_large", "svg/modern/large/math_symbols/min_large.svg");
		put("math_minus_large", "svg/modern/large/math_symbols/minus_large.svg");
		put("math_mod_large", "svg/modern/large/math_symbols/mod_large.svg");
		put("math_more_large", "svg/modern/large/math_symbols/more_large.svg");
		put("math_mult_large", "svg/modern/large/math_symbols/mult_large.svg");
		put("math_NaN_large", "svg/modern/large/math_symbols/nan_large.svg");
		put("math_not_large", "svg/modern/large/math_symbols/not_large.svg");
		put("math_or_large", "svg/modern/large/math_symbols/or_large.svg");
		put("math_pi_large", "svg/modern/large/math_symbols/pi_large.svg");
		put("math_plus_large", "svg/modern/large/math_symbols/plus_large.svg");
		put("math_power_large", "svg/modern/large/math_symbols/power_large.svg");
		put("math_prod_large", "svg/modern/large/math_symbols/prod_large.svg");
		put("math_round_brackets_large", "svg/modern/large/math_symbols/round_brackets_large.svg");
		put("math_same_large", "svg/modern/large/math_symbols/same_large.svg");
		put("math_sqrt_large", "svg/modern/large/math_symbols/sqrt_large.svg");
		put("math_square_brackets_large", "svg/modern/large/math_symbols/square_brackets_large.svg");
		put("math_sum_large", "svg/modern/large/math_symbols/sum_large.svg");
		put("math_true_large", "svg/modern/large/math_symbols/true_large.svg");
		put("between range large", "svg/modern/large/math_symbols/between_range_large.svg");
		put("outside range large", "svg/modern/large/math_symbols/outside_range_large.svg");
		put("not equal to large", "svg/modern/large/math_symbols/not_equal_large.svg");

		// The two cursor keys carry no size word, although both point at large files under the
		// general folder.
		put("default cursor", "svg/modern/large/general/mouse_cursor_default_large.svg");
		put("help cursor", "svg/modern/large/general/mouse_cursor_help_large.svg");
		put("News Categories large", "svg/modern/large/news/news_categories_large.svg");
		// isQtBased picks between two files for the same two keys: true selects the _LINN
		// variants, false the plain ones. Both keys are registered either way, so callers use one
		// key string whatever the flag is. The small news entries and both options calculator
		// entries repeat this same choice.
		if (AppVersion.isQtBased()) {
			put("Search News large", "svg/modern/large/news/search_news_large_LINN.svg");
			put("Reload large", "svg/modern/large/news/reload_large_LINN.svg");
			
		} else {
			put("Search News large", "svg/modern/large/news/search_news_large.svg");
			put("Reload large", "svg/modern/large/news/reload_large.svg");
		}
		
		// Rebuild and refresh large entries come from the general folder. The refresh keys differ
		// only by their middle words (delayed, OE, OE Messages), and each maps to its own file.
		put("Rebuild Large", "svg/modern/large/general/rebuild_large.svg");

		put("Refresh delayed large", "svg/modern/large/general/refresh_delayed_large.svg");
		put("Refresh OE large", "svg/modern/large/general/refresh_oe_large.svg");
		put("Refresh OE Messages large", "svg/modern/large/general/refresh_oe_msg_large.svg");

		// Same isQtBased split as the news entries above: one key, two possible files, chosen once
		// during construction.
		if (AppVersion.isQtBased()) {
			put("Options Calculator large", "svg/modern/large/opt_module/options_calculator_large_LINN.svg");
		
		} else {
			put("Options Calculator large", "svg/modern/large/opt_module/options_calculator_large.svg");
		}
		// Large options-module entries live under opt_module. The first key uses an id_ prefix and
		// underscores, unlike the spaced keys after it, and each clone key maps to a file that
		// names what is cloned; for example, Options calls clone large maps to
		// opt_clone_call_vol_large.svg.
		put("id_opt_clear_usr_vol_large", "svg/modern/large/opt_module/opt_clear_usr_vol_large.svg");
		put("Options calls clone large", "svg/modern/large/opt_module/opt_clone_call_vol_large.svg");
		put("Options Clone DTE large", "svg/modern/large/opt_module/opt_clone_dte_large.svg");
		put("Options Clone Previous large", "svg/modern/large/opt_module/opt_clone_prev_vol_large.svg");
		put("Options puts clone large", "svg/modern/large/opt_module/opt_clone_put_vol_large.svg");
		put("Options Clone large", "svg/modern/large/opt_module/opt_clone_vol_large.svg");
		// Each show key maps one display option to a show_..._large.svg file; Options show last
		// and NC large takes show_last_net_large.svg rather than a file named after NC.
		put("Options show bid and ask large", "svg/modern/large/opt_module/show_bid_ask_large.svg");
		put("Options show delta large", "svg/modern/large/opt_module/show_delta_large.svg");
		put("Options show gamma large", "svg/modern/large/opt_module/show_gamma_large.svg");
		put("Options show high and low large", "svg/modern/large/opt_module/show_high_low_large.svg");
		put("Options show impl vol large", "svg/modern/large/opt_module/show_impl_vol_large.svg");
		put("Options show last large", "svg/modern/large/opt_module/show_last_large.svg");
		put("Options show last and NC large", "svg/modern/large/opt_module/show_last_net_large.svg");
		put("Options show rho large", "svg/modern/large/opt_module/show_rho_large.svg");
		put("Options show theta large", "svg/modern/large/opt_module/show_theta_large.svg");
		put("Options show vega large", "svg/modern/large/opt_module/show_vega_large.svg");
		put("Options volatility skew large", "svg/modern/large/opt_module/vol_skew_large.svg");
		put("Options What If Calculator large", "svg/modern/large/opt_module/what_if_options_large.svg");

		// Large order-entry entries. Most keys start with oe and end in large, while a few, such
		// as Cancel Orders large and Offset Positions large, have no prefix, so copy the key
		// string exactly when looking one up.
		put("oe advanced order preview lange", "svg/modern/large/order_entry/advancedOT_large.svg");
		put("oe buy limit order large", "svg/modern/large/order_entry/buy_limit_order_large.svg");
		put("oe buy market order large", "svg/modern/large/order_entry/buy_market_order_large.svg");
		put("oe cancel buy orders large", "svg/modern/large/order_entry/cancel_buy_orders_large.svg");
		put("Cancel Orders large", "svg/modern/large/order_entry/cancel_orders_large.svg");
		put("oe cancel sell orders large", "svg/modern/large/order_entry/cancel_sell_orders_large.svg");
		put("contingency templates editor large", "svg/modern/large/order_entry/contingencies_templates_editor_large.svg");
		put("oe contingent orders editor large", "svg/modern/large/order_entry/contingent_orders_editor_large.svg");
		put("oe legend large", "svg/modern/large/order_entry/legend_large.svg");
		put("Offset Positions large", "svg/modern/large/order_entry/offset_positions_large.svg");
		put("Reverse Positions large", "svg/modern/large/order_entry/reverse_positions_large.svg");
		put("oe sell limit order large", "svg/modern/large/order_entry/sell_limit_order_large.svg");
		put("oe sell market order large", "svg/modern/large/order_entry/sell_market_order_large.svg");
		// The symbol c, g and gc keys map to sell_order_c, sell_order_g and sell_order_gc files;
		// the letters carry over unchanged from key to file name, and the small buy and sell
		// blocks use the same scheme.
		put("oe sell order symbol c large", "svg/modern/large/order_entry/sell_order_c_large.svg");
		put("oe sell order symbol g large", "svg/modern/large/order_entry/sell_order_g_large.svg");
		put("oe sell order symbol gc large", "svg/modern/large/order_entry/sell_order_gc_large.svg");
		put("oe sell order group large", "svg/modern/large/order_entry/sell_order_group_large.svg");
		put("oe sell order with timer large", "svg/modern/large/order_entry/sell_order_with_timer_large.svg");
		put("oe sell unplaced order large", "svg/modern/large/order_entry/sell_unplaced_order_large.svg");
		put("oe sell unplaced with placed large", "svg/modern/large/order_entry/sell_unplaced_with_placed_large.svg");
		put("oe qor large", "svg/modern/large/order_entry/qor_large.svg");
		// Quote board and quotes monitor large entries follow, each in its own folder. The quotes
		// monitor files carry a monitor_ prefix that the keys lack, as in Add Table large to
		// monitor_add_table_large.svg, while the last two files in that block have no such prefix.
		put("QB delete column large", "svg/modern/large/quote_board/qb_delete_column_large.svg");
		put("QB delete row large", "svg/modern/large/quote_board/qb_delete_row_large.svg");
		put("QB insert column large", "svg/modern/large/quote_board/qb_insert_column_large.svg");
		put("QB insert row large", "svg/modern/large/quote_board/qb_insert_row_large.svg");
		put("Add Table large", "svg/modern/large/quotes_monitor/monitor_add_table_large.svg");
		put("Insert Empty Line large", "svg/modern/large/quotes_monitor/monitor_insert_empty_line_large.svg");
		put("Insert Titled Line large", "svg/modern/large/quotes_monitor/monitor_insert_titled_line_large.svg");
		put("Live link Excel large", "svg/modern/large/quotes_monitor/monitor_live_link_large.svg");
		put("Load Linked Workbook Large", "svg/modern/large/quotes_monitor/monitor_load_xls_large.svg");
		put("Remove Line large", "svg/modern/large/quotes_monitor/monitor_remove_line_large.svg");
		put("Remove Table large", "svg/modern/large/quotes_monitor/monitor_remove_table_large.svg");
		put("Rename Table large", "svg/modern/large/quotes_monitor/monitor_rename_table_large.svg");
		put("XLS large", "svg/modern/large/quotes_monitor/monitor_xls_large.svg");
		put("Get Option Conversions large", "svg/modern/large/quotes_monitor/option_conversions_large.svg");
		put("Get Synthetic vs. Outright Spreads large", "svg/modern/large/quotes_monitor/synthetic_outright_spreads_large.svg");

		// Options large points into the desktop folder, the same path that Desktop Options Large
		// receives later in the general block, so the two keys name one file.
		put("Options large", "svg/modern/large/desktop/options_large.svg");

		// Large toolbar entries sit under svg/modern/large/toolbar, apart from this first one,
		// whose file is in the desktop folder. Workspace actions map to files prefixed workspace_;
		// for example, New Frame large maps to workspace_new_frame_large.svg.
		put("Override Font large","svg/modern/large/desktop/override_large.svg");
		put("Edit Resources Large", "svg/modern/large/toolbar/edit_resources_large.svg");
		put("Externalize Workspace large", "svg/modern/large/toolbar/externalize_workspace_frame_large.svg");
		put("Fill Gaps in Bid Ask Large", "svg/modern/large/toolbar/fill_gaps_in_bid_ask_large.svg");
		put("Internalize Workspace large", "svg/modern/large/toolbar/internalize_workspace_frame_large.svg");
		// Live Help Large is read back in the alias block as the source for Desktop Live Help
		// Large, so it has to stay above that block.
		put("Live Help Large", "svg/modern/large/toolbar/live_help_large.svg");
		put("Order Entry Bar Large", "svg/modern/large/toolbar/order_entry_bar_large.svg");
		put("reload green large", "svg/modern/large/toolbar/reload_green_large.svg");
		put("Enable Docking Frames large", "svg/modern/large/toolbar/snap_to_large.svg");
		// The three timeout keys share one base and differ by colour word, each with its own file;
		// the small toolbar section repeats the set under the same names without the large suffix.
		put("timeout large", "svg/modern/large/toolbar/timeout_large.svg");
		put("timeout red large", "svg/modern/large/toolbar/timeout_red_large.svg");
		put("timeout yellow large", "svg/modern/large/toolbar/timeout_yellow_large.svg");
		put("Show titlebars large", "svg/modern/large/toolbar/titlebars_large.svg");
		put("Auto Arrange large", "svg/modern/large/toolbar/workspace_auto_arrange_large.svg");
		put("Delete Frame large", "svg/modern/large/toolbar/workspace_delete_frame_large.svg");
		put("Delete Workspace large", "svg/modern/large/toolbar/workspace_delete_workspace_large.svg");
		put("Delete Other Workspaces large", "svg/modern/large/toolbar/workspace_delete_other_large.svg");
		put("Delete Left Workspaces large", "svg/modern/large/toolbar/workspace_delete_left_large.svg");
		put("Delete Right Workspaces large", "svg/modern/large/toolbar/workspace_delete_right_large.svg");
		put("Instances Monitor Large", "svg/modern/large/toolbar/workspace_instances_monitor_large.svg");
		put("Load Backup Settings large", "svg/modern/large/toolbar/workspace_load_backup_settings_large.svg");
		put("New Frame large", "svg/modern/large/toolbar/workspace_new_frame_large.svg");
		put("New Workspace large", "svg/modern/large/toolbar/workspace_new_workspace_large.svg");
		put("Load Radio Link large", "svg/modern/large/toolbar/workspace_radio_link_large.svg");
		put("Rename Frame large", "svg/modern/large/toolbar/workspace_rename_frame_large.svg");
		put("Rename Workspace large", "svg/modern/large/toolbar/workspace_rename_workspace_large.svg");
		put("Save Settings large", "svg/modern/large/toolbar/workspace_save_settings_large.svg");
		put("Test Contingencies Large", "svg/modern/large/toolbar/workspace_test_contingencies_large.svg");
		put("Test Updates Large", "svg/modern/large/toolbar/workspace_test_updates_large.svg");
		put("Load Template Large", "svg/modern/large/toolbar/workspace_load_template_large.svg");

		// ok and cancel are short keys that point at large general files. The ok key is read back
		// at the end of this method as the source for the Switch ON alias, so it must stay above
		// that line.
		put("ok", "svg/modern/large/general/ok_large.svg");
		put("cancel", "svg/modern/large/general/cancel_large.svg");

		put("Help large", "svg/modern/large/general/help_large.svg");
		put("Insert After Selected", "svg/modern/large/general/insert_after_selected_large.svg");
		put("Insert Before Selected", "svg/modern/large/general/insert_before_selected_large.svg");
		put("minus", "svg/modern/large/general/minus_red_large.svg");
		// Large general entries. Many keys here have a small twin in the small general block that
		// drops the size word, for example Order Activity Log large and Order Activity Log; the
		// file names switch from _large to _small in the same way.
		put("Account Groups Editor large","svg/modern/large/general/account_group_large.svg");
		put("Order Activity Log large","svg/modern/large/general/activity_log_large.svg");
		put("Workspaces Combo","svg/modern/large/general/combo_large.svg");
		put("Contract Details Large","svg/modern/large/general/contract_details_large.svg");
		put("Contract Lookup large", "svg/modern/large/general/contract_lookup_large.svg");
		put("Copy to clipboard large", "svg/modern/large/general/copy_to_clipboard_large.svg");
		put("Customize main bar large", "svg/modern/large/general/customize_main_bar_large.svg");
		put("Customize shortcut bar large", "svg/modern/large/general/customize_shortcut_bar_large.svg");
		put("Customize status bar large", "svg/modern/large/general/customize_status_bar_large.svg");
		put("Delete large", "svg/modern/large/general/delete_large.svg");
		// Desktop Trades Recap Large sits in the general folder despite its Desktop prefix, and
		// the alias block copies it to Trades Recap Large.
		put("Desktop Trades Recap Large","svg/modern/large/general/trades_recap_large.svg");
		put("Deselect mode large", "svg/modern/large/general/deselect_mode_large.svg");
		put("Edit icon large", "svg/modern/large/general/edit_icon_large.svg");
		// The export and import settings keys are both copied later under Desktop-prefixed names,
		// so moving them below the alias block would leave those copies reading keys not yet
		// registered here.
		put("Export Settings Large", "svg/modern/large/general/export_settings_large.svg");
		put("ext mgr large", "svg/modern/large/general/ext_mgr_large.svg");
		put("Home large", "svg/modern/large/general/help_home_large.svg");
		put("Find large", "svg/modern/large/general/help_find_large.svg");
		put("Hub Publish Large", "svg/modern/large/general/hub_publish_large.svg");
		put("Import Settings Large", "svg/modern/large/general/import_settings_large.svg");
		// This What If key sits in the general run but its file is in the toolbar folder; it is
		// also the source for the Desktop What If Price Changes Large alias at the end.
		put("What If Price Changes Large", "svg/modern/large/toolbar/what_if_price_changes_large.svg");
		put("Info large", "svg/modern/large/general/info_large.svg");
		put("Jpeg Auto Saver large", "svg/modern/large/general/jpeg_auto_saver_large.svg");
		put("Jpeg large", "svg/modern/large/general/jpeg_large.svg");
		// The message dialog keys map to message_dialog files with a different final word: Error
		// to error, Warning to exclamation and Confirmation to question, while Notification keeps
		// its own word.
		put("Error large", "svg/modern/large/general/message_dialog_error_large.svg");
		put("Warning large", "svg/modern/large/general/message_dialog_exclamation_large.svg");
		put("Notification Large", "svg/modern/large/general/message_dialog_notification.svg");
		put("Confirmation large", "svg/modern/large/general/message_dialog_question_large.svg");
		put("Print large", "svg/modern/large/general/print_large.svg");
		put("Print selected large", "svg/modern/large/general/print_selected_large.svg");
		// Shared Order Book Large maps to not_sob_large.svg and the Down variant to sob_large.svg;
		// the small pair further down keeps the same pairing.
		put("Shared Order Book Large", "svg/modern/large/general/not_sob_large.svg");
		put("Shared Order Book Down Large", "svg/modern/large/general/sob_large.svg");
		put("Preferences large", "svg/modern/large/general/preff_large.svg");
		put("Refresh large", "svg/modern/large/general/refresh_large.svg");		
		put("Order Entry Preferences large", "svg/modern/large/general/oe_preff_large.svg");
		put("One click trading mode large", "svg/modern/large/general/oneclicktrading_mode_large.svg");		
		put("Paste large", "svg/modern/large/general/paste_large.svg");
		put("Hide Tabs large","svg/modern/large/general/tabs_hide_large.svg");
		put("Show Tabs large", "svg/modern/large/general/tabs_show_large.svg");
		put("Video Help Main large", "svg/modern/large/general/video_director_large.svg");
		put("Video Help large", "svg/modern/large/general/videohelp_large.svg");
		put("Wizard Large", "svg/modern/large/general/wizard_large.svg");
		put("Sort Large", "svg/modern/large/general/sort_large.svg");
		put("Differential large", "svg/modern/large/general/spreads_differential_large.svg");
		put("Legs large", "svg/modern/large/general/spreads_legs_large.svg");
		put("Switch Large", "svg/modern/large/general/switch_large.svg");
		put("Preff","svg/modern/large/general/preff_vol_skew_large.svg");
		put("Resize Layout Large","svg/modern/large/general/reset_layout_large.svg");
		put("Server configuration wizard large","svg/modern/large/general/server_config_wizard_large.svg");
		put("Themes large","svg/modern/large/general/theme_large.svg");
		// The three Frame keys reuse file names also found in the desktop folder but point at the
		// general folder, so Frame Price Ladder Large and Desktop Price Ladder Large reach two
		// different files.
		put("Frame Price Ladder Large","svg/modern/large/general/price_ladder_large.svg");
		put("Frame Depth Of Market Large","svg/modern/large/general/depth_of_market_large.svg");
		put("Frame Trade Ticket Large","svg/modern/large/general/trade_ticket_large.svg");
		put("Open positions large","svg/modern/large/general/open_positions_large.svg");
		put("Desktop Options Large","svg/modern/large/desktop/options_large.svg");
		put("Alert Large","svg/modern/large/general/alert_large.svg");
		put("Undo Large","svg/modern/large/general/undo_large.svg");
		put("Redo Large","svg/modern/large/general/redo_large.svg");
		
		// Product type 1 skips all six trading-mode puts in this block, and every other type makes
		// all six. Three of them point into the small folder although they sit among large
		// entries; two of those small keys are put again later without a condition.
		if (AppVersion.getProductType() != 1) {
			put("Live Trading", "svg/modern/small/general/live_trading_small.svg");
			put("Paper Trading", "svg/modern/small/general/paper_trading_small.svg");
			put("Paper Trading Editor", "svg/modern/small/general/paper_trading_edit_small.svg");
			put("Live Trading Large", "svg/modern/large/general/live_trading_large.svg");
			put("Paper Trading large", "svg/modern/large/general/paper_trading_large.svg");
			put("Paper Trading Editor large", "svg/modern/large/general/paper_trading_edit_large.svg");
		}
		
		// Plus large and plus both take plus_red_large.svg, so two keys share one file, and Pin
		// and Unpin have small counterparts named Pin News and Unpin News.
		put("Pin", "svg/modern/large/general/pin_large.svg");
		put("Plus large", "svg/modern/large/general/plus_red_large.svg");
		put("plus", "svg/modern/large/general/plus_red_large.svg");
		put("Remove Selected", "svg/modern/large/general/remove_selected_large.svg");
		put("Replace Selected", "svg/modern/large/general/replace_selected_large.svg");
		put("Screenshot Large","svg/modern/large/general/screenshot_large.svg");
		put("Unpin", "svg/modern/large/general/unpin_large.svg");
		put("Clear Selected", "svg/modern/large/general/clear_selected_large.svg");
		put("Futures Line Volume", "svg/modern/large/general/volume_large.svg");

		// The three checkbox keys cover three states, each with its own file in the large general
		// folder.
		put("checkbox selected", "svg/modern/large/general/checkbox_2_large.svg");
		put("checkbox unchecked", "svg/modern/large/general/checkbox_u_large.svg");
		put("checkbox filled", "svg/modern/large/general/checkbox_filled.svg");
		
		// The latin cross entries come in small and large pairs side by side, with the small ones
		// under svg/modern/small even though the entries around them are large.
		put("latin cross small", "svg/modern/small/general/latin_cross_small.svg");
		put("double latin cross small", "svg/modern/small/general/double_latin_cross_small.svg");
		put("latin cross large", "svg/modern/large/general/latin_cross_large.svg");
		put("double latin cross large", "svg/modern/large/general/double_latin_cross_large.svg");
		// Category and Category large both map to category_large.svg, so either key gives the same
		// file.
		put("Category","svg/modern/large/general/category_large.svg");
		put("Category large","svg/modern/large/general/category_large.svg");
		put("Exchange large", "svg/modern/large/general/exchange_large.svg");
		put("Delete trash", "svg/modern/large/general/delete_trash_large.svg");			
		put("default for new", "svg/modern/large/general/default_for_new_large.svg");
	
		// The small-size section begins here, under svg/modern/small. Many small keys are the
		// large key without its size word (Best Gap for Best Gap large), while others swap Large
		// for Small (Chart Alarms Small), so check the exact key in this section rather than
		// deriving it from the large one.
		put("Favorites Star Empty Small","svg/modern/small/charts/favourites_empty_small.svg");
		put("Favorites Star Filled Small","svg/modern/small/charts/favourites_filled_small.svg");
		put("Scroll to end small", "svg/modern/small/charts/scroll_to_end_small.svg");
		put("Chart Alarms Disabled Small", "svg/modern/small/charts/chart_alarms_disabled_small.svg");
		put("Chart Alarms List Small", "svg/modern/small/charts/chart_alarms_list_small.svg");
		put("Chart Alarms Small", "svg/modern/small/charts/chart_alarms_small.svg");
		put("Chart Alarms Triggered Small", "svg/modern/small/charts/chart_alarms_triggered_small.svg");
		put("Best Gap", "svg/modern/small/charts/chart_best_gap_small.svg");
		put("Chart Conditional Orders Small", "svg/modern/small/charts/chart_conditional_orders_small.svg");
		put("Chart Conditional Orders List Small", "svg/modern/small/charts/chart_conditional_orders_list_small.svg");	
		put("Decrease Gap", "svg/modern/small/charts/chart_decrease_gap_small.svg");
		put("Fibonacci Levels", "svg/modern/small/charts/chart_drawing_fibonacci_retracement_small.svg");
		put("Enable Dataviews Tooltip", "svg/modern/small/charts/chart_enable_dataviews_tooltip_small.svg");
		put("Fist cursor Small", "svg/modern/small/charts/chart_fist_cursor_small.svg");
		put("Increase Gap", "svg/modern/small/charts/chart_increase_gap_small.svg");
		put("Indicators", "svg/modern/small/charts/chart_indicators_small.svg");
		put("Info box", "svg/modern/small/charts/chart_info_small.svg");
		put("Chart:New Imported Small", "svg/modern/small/charts/chart_new_imported_small.svg");
		put("Chart:New Overlay Small", "svg/modern/small/charts/chart_new_overlay_small.svg");
		put("New Chart", "svg/modern/small/charts/chart_new_small.svg");
		put("Show/Hide Primitives Pad", "svg/modern/small/charts/chart_primitives_pad_small.svg");
		put("Chart Quick Change Small", "svg/modern/small/charts/chart_quick_change_small.svg");
		put("Chart:Swap with Overlay Small", "svg/modern/small/charts/chart_swap_overlay_small.svg");
		put("Chart Tabelar Data", "svg/modern/small/charts/chart_tabelar_data_small.svg");
		put("Chart:Edit Overlay Synchronization Small", "svg/modern/small/charts/charts_edit_overlay_synchronization_small.svg");
		put("P&L Calculator Line", "svg/modern/small/charts/currency_line_small.svg");
		put("Draw Regression Trend Small", "svg/modern/small/charts/draw_regression_trend_small.svg");
		put("Drawing Arrow Small", "svg/modern/small/charts/drawing_arrow_small.svg");
	 	put("Channel","svg/modern/small/charts/drawing_channel_small.svg");	 	
	 	put("Drawing Cross Line Small", "svg/modern/small/charts/drawing_cross_line_small.svg");
	 	put("Cyclic Arc", "svg/modern/small/charts/drawing_cyclic_arc_small.svg");
	 	put("Drawing Disjoint Channel Small", "svg/modern/small/charts/drawing_disjoint_channel_small.svg");	 	
	 	put("Ellipse", "svg/modern/small/charts/drawing_ellipse_small.svg");	 	
	 	put("Erase All", "svg/modern/small/charts/drawing_erase_all_small.svg");
	 	put("Erase", "svg/modern/small/charts/drawing_erase_small.svg");	 	
	 	put("Fibonacci Arc", "svg/modern/small/charts/drawing_fibonacci_arc_small.svg");
	 	put("Fibonacci Extensions", "svg/modern/small/charts/drawing_fibonacci_extensions_small.svg");
	 	put("Fibonacci fan", "svg/modern/small/charts/drawing_fibonacci_fan_small.svg");
	 	put("Fibonacci Retracement","svg/modern/small/charts/drawing_fibonacci_retracement_small.svg");
	 	put("Drawing Flat Top Bottom Small", "svg/modern/small/charts/drawing_flat_top_bottom_small.svg");
	 	put("Andrew Pitchfork", "svg/modern/small/charts/drawing_fork_small.svg");
	 	put("Gann fan", "svg/modern/small/charts/drawing_gann_fan_small.svg");
	 	put("Gann Retracement", "svg/modern/small/charts/drawing_gann_retracement_small.svg");
	 	put("Gann Box Small", "svg/modern/small/charts/gann_box_small.svg");
	 	// Drawing Horizontal Line Small has no large counterpart in the large charts block above;
	 	// this method registers no large key under the matching name.
	 	put("Drawing Horizontal Line Small", "svg/modern/small/charts/drawing_horizontal_line_small.svg");	 	
	 	put("Cyclic Leveled Arc", "svg/modern/small/charts/drawing_leveled_cyclic_arc_small.svg");
	 	put("Trend Line Small","svg/modern/small/charts/drawing_line_small.svg");
	 	put("Pointer", "svg/modern/small/charts/drawing_pointer_small.svg");
	 	put("Ray", "svg/modern/small/charts/drawing_ray_small.svg");
	 	put("Rectangle", "svg/modern/small/charts/drawing_rectangle_small.svg");
	 	put("Drawing Snapped", "svg/modern/small/charts/drawing_snapped_small.svg");
	 	put("Speed Resistance Arc", "svg/modern/small/charts/drawing_speed_resistance_arc_small.svg");
	 	put("Speed resistance fan", "svg/modern/small/charts/drawing_speed_resistance_fan_small.svg");
	 	put("Drawing Support Small", "svg/modern/small/charts/drawing_support_small.svg");
	 	put("Text", "svg/modern/small/charts/drawing_text_small.svg");
	 	put("Drawing Trend Line Small", "svg/modern/small/charts/drawing_trendline_small.svg");	 	
	 	put("Drawing Unsnapped", "svg/modern/small/charts/drawing_unsnapped_small.svg");
	 	put("Drawing Vertical Line Small", "svg/modern/small/charts/drawing_vertical_line_small.svg");	 	 	
		put("Drawing Extended Small", "svg/modern/small/charts/extended_small.svg");
		put("Drawing Horizontal Ray Small", "svg/modern/small/charts/horizontal_ray_small.svg");
		put("Drawing Info Line Small", "svg/modern/small/charts/info_line_small.svg");
		put("Send Email Small", "svg/modern/small/charts/mail_small.svg");
		put("P&L Calculator Line", "svg/modern/small/charts/P&L_calculator_small.svg");
		put("Peak And Through", "svg/modern/small/charts/peak_and_through_small.svg");
		put("Drawing Ray Small", "svg/modern/small/charts/ray_small.svg");
		put("OE Actions View", "svg/modern/small/charts/switch_oe_actions_view_small.svg");
		put("Drawing Trend Line Angle Small","svg/modern/small/charts/trend_line_angle_small.svg");		
		
		// Small counterparts of the newer drawing tools, in the same order as the large block;
		// each key ends in Small and each file in _small.svg.
		put("Drawing Pen Free Style Small", "svg/modern/small/charts/drawing_pen_free_style_small.svg");
		put("Drawing Long Position Small", "svg/modern/small/charts/drawing_long_position_small.svg");
		put("Drawing Short Position Small", "svg/modern/small/charts/drawing_short_position_small.svg");
		put("Drawing Circle Small", "svg/modern/small/charts/drawing_circle_small.svg");
		put("Drawing Arc Small", "svg/modern/small/charts/drawing_arc_small.svg");
		put("Drawing Triangle Small", "svg/modern/small/charts/drawing_triangle_small.svg");
		put("Drawing Date Range Small", "svg/modern/small/charts/drawing_date_range_small.svg");
		put("Drawing Price Range Small", "svg/modern/small/charts/price_range_small.svg");
		put("Drawing Date and Price Range Small", "svg/modern/small/charts/date_and_price_range_small.svg");
		put("Drawing Trade-Based Fib Time Small", "svg/modern/small/charts/trend_based_fib_time_small.svg");
		put("Drawing Cyclic Lines Small", "svg/modern/small/charts/cyclic_lines_small.svg");
		put("Drawing Path Small", "svg/modern/small/charts/path_small.svg");
		put("Drawing Rotated Rectangle Small", "svg/modern/small/charts/rotated_rectangle_small.svg");
		put("Drawing ABCD Pattern Small", "svg/modern/small/charts/ABCD_pattern_small.svg");
		put("Drawing Projection Small", "svg/modern/small/charts/projection_small.svg");
		put("Drawing Polyline Small", "svg/modern/small/charts/polyline_small.svg");
		put("Drawing Pitchfan Small", "svg/modern/small/charts/pitchfan_small.svg");
		put("Drawing Elliot Impulse Wave Small", "svg/modern/small/charts/elliot_impulse_wave_small.svg");
		put("Drawing Category Arcs Small", "svg/modern/small/charts/arcs_category_small.svg");
		put("Drawing Category Fans Small", "svg/modern/small/charts/fans_category_small.svg");
		put("Drawing Category Levels Small", "svg/modern/small/charts/levels_category_small.svg");
		put("Drawing Category Lines Small", "svg/modern/small/charts/lines_category_small.svg");
		put("Drawing Category Others Small", "svg/modern/small/charts/others_category_small.svg");
		put("Drawing Category Patterns Small", "svg/modern/small/charts/patterns_category_small.svg");
		put("Drawing Category Ranges Small", "svg/modern/small/charts/ranges_category_small.svg");
		put("Drawing Category Rays Small", "svg/modern/small/charts/rays_category_small.svg");
		put("Drawing Category Shapes Small", "svg/modern/small/charts/shapes_category_small.svg");
		
		// Small desktop entries use Small-suffixed keys. Their order differs from the large
		// desktop block, so match entries by key rather than by position when comparing the two.
		put("Desktop Account Entitlements Small", "svg/modern/small/desktop/account_entitlements_small.svg");
		put("Desktop Account Status Small", "svg/modern/small/desktop/account_information_small.svg");
		put("Desktop Account Small", "svg/modern/large/desktop/account_small.svg");
		put("Desktop Account Summary Small", "svg/modern/small/desktop/account_summary_small.svg");
		put("Desktop Agricultural Audio Small", "svg/modern/small/desktop/agricultural_audio_small.svg");
		put("Desktop Alarms Small", "svg/modern/small/desktop/alarms_small.svg");
		
		put("Algo Trading Small", "svg/modern/small/desktop/algo_trading_temporary_small.svg");		
		
		put("Desktop All Orders Small", "svg/modern/small/desktop/all_orders_small.svg");
		put("Desktop Basic Options Small", "svg/modern/small/desktop/basic_options_small.svg");
		put("Desktop Broker Workstation Small", "svg/modern/small/desktop/broker_workstation_small.svg");
		put("Desktop BT Small", "svg/modern/small/desktop/bt_small.svg");		
		put("Desktop Change Months Small", "svg/modern/small/desktop/change_months_small.svg");
		put("Desktop Chart Small", "svg/modern/small/desktop/chart_small.svg");
		
		// Same product-type split as the large Data Suite key: type 19 gets data_suite_small.svg,
		// any other type data_pages_small.svg, under one key that is registered for every type.
		if (AppVersion.getProductType() == 19) {
			put("Desktop Data Suite Small", "svg/modern/small/desktop/data_suite_small.svg");
		} else {
			put("Desktop Data Suite Small", "svg/modern/small/desktop/data_pages_small.svg");
		}		
		
		put("Desktop Depth Of Market Small", "svg/modern/small/desktop/depth_of_market_small.svg");
		put("Desktop Quick Entry Small", "svg/modern/small/desktop/quick_entry_small.svg");
		put("Desktop Epx Small", "svg/modern/small/desktop/e-px_small.svg");
		put("Desktop Display RFQ Small", "svg/modern/small/desktop/display_rfq_small.svg");
		put("Desktop Eqv Small", "svg/modern/small/desktop/equivalents_small.svg");
		put("Desktop Financial Audio Small", "svg/modern/small/desktop/financial_audio_small.svg");
		put("Desktop Forward Curve Small", "svg/modern/small/desktop/forward_curve_small.svg");
		// The three Category keys in this section, for frames, tools and web pages, carry no size
		// word and have no large counterpart in this method.
		put("Desktop Frames Category", "svg/modern/small/desktop/frames_category_small.svg");
		put("Desktop Futures Line Small", "svg/modern/small/desktop/futures_line_small.svg");
		put("Desktop Grains Audio Small", "svg/modern/small/desktop/grains_audio_small.svg");
		put("Desktop Indicator Builder Small", "svg/modern/small/desktop/indicator_builder_small.svg");
		put("Desktop Infoline Small", "svg/modern/small/desktop/infoline_small.svg");
		put("Internet Small", "svg/modern/small/desktop/internet_small.svg");
		put("Desktop Extension Small", "svg/modern/small/desktop/launcher_small.svg");
		put("Desktop Monitor Small", "svg/modern/small/desktop/monitor_small.svg");
		put("Desktop News Small", "svg/modern/small/desktop/news_small.svg");
		put("Desktop Options - All Months Small", "svg/modern/small/desktop/options_all_months_small.svg");
		put("Desktop Options Small", "svg/modern/small/desktop/options_small.svg");
		put("Desktop Order Entry Ticket Small", "svg/modern/small/desktop/order_entry_ticket_small.svg");
		put("Desktop PFChart Small", "svg/modern/small/desktop/pfchart_small.svg");
		put("Desktop Place RFQ Small", "svg/modern/small/desktop/place_rfq_small.svg");
		put("Desktop Pocket Calendar Small", "svg/modern/small/desktop/pocket_calendar_small.svg");
		put("Desktop Price Ladder Small", "svg/modern/small/desktop/price_ladder_small.svg");
		put("Desktop QST Hub Small", "svg/modern/small/desktop/qst_hub_small.svg");
		put("Desktop Quote Board Small", "svg/modern/small/desktop/quote_board_small.svg");
		put("Desktop Quotes Page Small", "svg/modern/small/desktop/quotes_page_small.svg");
		put("Desktop Snapshot Small", "svg/modern/small/desktop/snapshot_small.svg");
		put("Desktop Spread Matrix Small", "svg/modern/small/desktop/spread_matrix_small.svg");
		put("Desktop Spread Small", "svg/modern/small/desktop/spread_small.svg");
		put("Desktop Symbol Search Small", "svg/modern/small/desktop/symbol_search_small.svg");
		put("Desktop Terminal Small", "svg/modern/small/desktop/terminal_small.svg");
		put("Desktop Ticker Small", "svg/modern/small/desktop/ticker_small.svg");
		put("Desktop Time & Sales Small", "svg/modern/small/desktop/time_and_sales_small.svg");
		put("Desktop Tools Category", "svg/modern/small/desktop/tools_category_small.svg");
		put("Desktop Trade Blotter Small", "svg/modern/small/desktop/trade_blotter_small.svg");
		put("Desktop Trade Ticket Small", "svg/modern/small/desktop/trade_ticket_small.svg");
		put("Desktop UDS Small", "svg/modern/small/desktop/uds_small.svg");
		put("Desktop Weather Small", "svg/modern/small/desktop/weather_small.svg");
		put("Desktop Web API Small", "svg/modern/small/desktop/web_api_small.svg");
		put("Desktop Web Pages Category", "svg/modern/small/desktop/web_pages_category_small.svg");
		
		put("Desktop Preferrences Small", "svg/modern/small/general/app_preff_small.svg");
		// The key and path here repeat an earlier call in this section exactly, and QDS Small
		// below is also passed twice with one path, so changing the file for either key means
		// editing both calls.
		put("Desktop Price Ladder Small", "svg/modern/small/desktop/price_ladder_small.svg");
		put("Desktop Print Small", "svg/modern/small/general/print_small.svg");
		put("QDS Small", "svg/modern/small/general/qds_small.svg");
		
		// Small counterparts of the large monitor and portal block, in the same order and under
		// svg/modern/small/desktop.
		put("Desktop Account Risk Monitor Small", "svg/modern/small/desktop/account_risk_monitor_small.svg");
		put("Desktop Positions Risk Monitor Small", "svg/modern/small/desktop/positions_risk_monitor_small.svg");
		put("Desktop Client Portal Small", "svg/modern/small/desktop/client_portal_small.svg");
		put("Desktop Contra Orders Monitor Small", "svg/modern/small/desktop/contra_orders_monitor_small.svg");
		put("Desktop ENLT Orders Monitor Small", "svg/modern/small/desktop/enlt_orders_monitor_small.svg");
		put("Desktop Equity Derivatives Small", "svg/modern/small/desktop/equity_derivatives_small.svg");
		put("Desktop Event Based Small", "svg/modern/small/desktop/event_based_options_frame_small.svg");
		put("Desktop EQT Monitor Small", "svg/modern/small/desktop/eqt_monitor_frame_small.svg");
		put("Desktop Trading Algos Small", "svg/modern/small/desktop/trading_algorithms_small.svg");
		
		// Each large key here is followed immediately by its small twin, with the large file under
		// the large desktop folder and the small one under the small desktop folder.
		put("Desktop Yahoo Finance Large", "svg/modern/large/desktop/yahoo_finance_large.svg");
		put("Desktop Yahoo Finance Small", "svg/modern/small/desktop/yahoo_finance_small.svg");
		put("Desktop LSN News Large", "svg/modern/large/desktop/qtnews_large.svg");
		put("Desktop LSN News Small", "svg/modern/small/desktop/qtnews_small.svg");
		put("Desktop Twitter Updates Large", "svg/modern/large/desktop/twitter_updates_large.svg");
		put("Desktop Twitter Updates Small", "svg/modern/small/desktop/twitter_updates_small.svg");
		put("Desktop Latest Publications Large", "svg/modern/large/desktop/latest_publications_large.svg");
		put("Desktop Latest Publications Small", "svg/modern/small/desktop/latest_publications_small.svg");
		put("Desktop Eris Exchange Large", "svg/modern/large/desktop/eris_exchange_large.svg");
		put("Desktop Eris Exchange Small", "svg/modern/small/desktop/eris_exchange_small.svg");
		put("Desktop CME Spread Info Large", "svg/modern/large/desktop/CME_spreads_info_large.svg");
		put("Desktop CME Spread Info Small", "svg/modern/small/desktop/CME_spreads_info_small.svg");
		
		// Small general entries mostly drop the size word from the matching large key, as in Order
		// Activity Log for Order Activity Log large, and map to _small.svg files under
		// svg/modern/small/general.
		put("Account Groups Editor", "svg/modern/small/general/account_group_small.svg");
		put("Order Activity Log", "svg/modern/small/general/activity_log_small.svg");
		put("Contract Lookup", "svg/modern/small/general/contract_lookup_small.svg");
		put("Copy to clipboard", "svg/modern/small/general/copy_to_clipboard_small.svg");
		put("Delete", "svg/modern/small/general/delete_small.svg");
		put("Deselect mode", "svg/modern/small/general/deselect_mode_small.svg");
		put("Edit icon small", "svg/modern/small/general/edit_icon_small.svg");
		put("Export Settings Small", "svg/modern/small/general/export_settings_small.svg");
		put("ext mgr", "svg/modern/small/general/ext_mgr_small.svg");
		put("Find", "svg/modern/small/general/help_find_small.svg");
		put("Home", "svg/modern/small/general/help_home_small.svg");
		put("Help", "svg/modern/small/general/help_small.svg");
		put("Hub Publish Small", "svg/modern/small/general/hub_publish_small.svg");
		put("Import Settings Small", "svg/modern/small/general/import_settings_small.svg");
		// This small What If key points into the toolbar folder and is the source for Desktop What
		// If Price Changes Small in the alias block.
		put("What If Price Changes Small", "svg/modern/small/toolbar/what_if_price_changes_small.svg");
		put("Info", "svg/modern/small/general/info_small.svg");
		put("Jpeg Auto Saver", "svg/modern/small/general/jpeg_auto_saver_small.svg");
		put("Jpeg", "svg/modern/small/general/jpeg_small.svg");
		// Live Trading and, a few lines down, Paper Trading Editor are put here with no
		// product-type condition and the same paths as in the guarded block above, so these two
		// keys are passed to the table for every product type, including 1, while Paper Trading
		// and the large trading keys stay limited to other types.
		put("Live Trading", "svg/modern/small/general/live_trading_small.svg");
		put("Error", "svg/modern/small/general/message_dialog_error_small.svg");
		put("Warning", "svg/modern/small/general/message_dialog_exclamation_small.svg");
		put("Confirmation", "svg/modern/small/general/message_dialog_question_small.svg");
		// The small minus and plus keys use an underscore form, minus_small and plus_small, unlike
		// the bare minus and plus keys that point at the large red files.
		put("minus_small", "svg/modern/small/general/minus_red_small.svg");		
		put("Shared Order Book", "svg/modern/small/general/not_sob_small.svg");
		put("Order Entry Preferences", "svg/modern/small/general/oe_preff_small.svg");
		put("One click trading mode", "svg/modern/small/general/oneclicktrading_mode_small.svg");
		put("Paper Trading Editor", "svg/modern/small/general/paper_trading_edit_small.svg");
		put("Paste", "svg/modern/small/general/paste_small.svg");
		// Pin News and Unpin News are the small counterparts of the large Pin and Unpin keys,
		// which carry no News word.
		put("Pin News", "svg/modern/small/general/pin_small.svg");
		put("plus_small", "svg/modern/small/general/plus_red_small.svg");
		put("Preferences", "svg/modern/small/general/preff_small.svg");
		// Preferences Simple uses preff_small_simple.svg, where the size word sits before the
		// variant word, unlike most files in this folder.
		put("Preferences Simple", "svg/modern/small/general/preff_small_simple.svg");
		put("Preff", "svg/modern/small/general/preff_vol_skew_small.svg");
		put("Print Selected", "svg/modern/small/general/print_selected_small.svg");
		put("Print", "svg/modern/small/general/print_small.svg");
		put("QDS Small", "svg/modern/small/general/qds_small.svg");
		put("Rebuild Small", "svg/modern/small/general/rebuild_small.svg");
		put("Redo Small", "svg/modern/small/general/redo_small.svg");
		put("Refresh delayed", "svg/modern/small/general/refresh_delayed_small.svg");
		put("Refresh OE Messages", "svg/modern/small/general/refresh_oe_msg_small.svg");
		put("Refresh OE", "svg/modern/small/general/refresh_oe_small.svg");
		put("Refresh", "svg/modern/small/general/refresh_small.svg");
		put("Resize Layout", "svg/modern/small/general/reset_layout_small.svg");
		put("Copy Paste mode", "svg/modern/small/general/select_mode_small.svg");
		put("Shared Order Book Down", "svg/modern/small/general/sob_small.svg");
		put("Sort", "svg/modern/small/general/sort_small.svg");
		put("Differential", "svg/modern/small/general/spreads_differential_small.svg");
		put("Legs", "svg/modern/small/general/spreads_legs_small.svg");
		put("Switch", "svg/modern/small/general/switch_small.svg");
		put("Hide Tabs", "svg/modern/small/general/tabs_hide_small.svg");
		put("Show Tabs", "svg/modern/small/general/tabs_show_small.svg");
		put("Themes", "svg/modern/small/general/theme_small.svg");
		put("Desktop Trades Recap Small","svg/modern/small/general/trades_recap_small.svg");
		put("Undo Small", "svg/modern/small/general/undo_small.svg");
		put("Unpin News", "svg/modern/small/general/unpin_small.svg");
		put("Video Help Main", "svg/modern/small/general/video_director_small.svg");
		put("Video Help", "svg/modern/small/general/videohelp_small.svg");
		put("Desktop Ran Web Small","svg/modern/small/general/web_small.svg");
		put("Wizard", "svg/modern/small/general/wizard_small.svg");

		// Small general status and window-control entries. Several keys are short and lower-case,
		// such as debug, search and the coloured _dot keys, and the three connection keys map to
		// status_..._small.svg files.
		put("Arrow down", "svg/modern/small/general/arrow_down_small.svg");
		put("curved arrow down", "svg/modern/small/general/curved_arrow_down_small.svg");
		put("curved arrow up", "svg/modern/small/general/curved_arrow_up_small.svg");
		// Close cross over is read back at the end as the source for the Switch OFF alias, so it
		// has to stay above the alias block.
		put("Close cross over", "svg/modern/small/general/close_cross_over_small.svg");
		put("Close cross", "svg/modern/small/general/close_cross_small.svg");
		put("Crosshair Lines", "svg/modern/small/general/crosshair_lines_small.svg");
		// Copy to clipboard is passed again here with the same path as earlier in the small
		// general block; keep both calls in step if the file changes.
		put("Copy to clipboard", "svg/modern/small/general/copy_to_clipboard_small.svg");
		put("Cut to clipboard", "svg/modern/small/general/cut_small.svg");
		put("debug", "svg/modern/small/general/debug_small.svg");
		put("gray_dot", "svg/modern/small/general/gray_dot_small.svg");
		put("green_dot", "svg/modern/small/general/green_dot_small.svg");
		put("Hide", "svg/modern/small/general/hide_small.svg");
		put("Horizontal Line", "svg/modern/small/general/horizontal_line_small.svg");
		put("Restore", "svg/modern/small/general/restore_small.svg");
		put("search", "svg/modern/small/general/search_small.svg");
		put("Show", "svg/modern/small/general/show_small.svg");
		put("Connected Partial", "svg/modern/small/general/status_connected_partial_small.svg");
		put("Connected", "svg/modern/small/general/status_connected_small.svg");
		put("Disconnected", "svg/modern/small/general/status_disconnected_small.svg");
		put("Switch to fullscreen", "svg/modern/small/general/switch_to_fullscreen_small.svg");
		put("Switch to persistent frame", "svg/modern/small/general/switch_to_persistent_small.svg");
		put("Switch to regular frame", "svg/modern/small/general/switch_to_regular_small.svg");
		put("Maximize Menu", "svg/modern/small/general/maximize_menu_small.svg");
		put("Maximize over", "svg/modern/small/general/maximize_over_small.svg");
		put("Maximize", "svg/modern/small/general/maximize_small.svg");
		put("Message", "svg/modern/small/general/message_small.svg");
		put("Message Warning", "svg/modern/small/general/message_warning_small.svg");
		put("Minimize", "svg/modern/small/general/minimize_menu_small.svg");
		put("Net Change Down", "svg/modern/small/general/nc_down_small.svg");
		put("Net Change Up", "svg/modern/small/general/nc_up_small.svg");
		put("No Cursor", "svg/modern/small/general/no_scroll_small.svg");
		put("Override", "svg/modern/small/general/override_small.svg");
		put("red_dot", "svg/modern/small/general/red_dot_small.svg");
		put("yellow_dot", "svg/modern/small/general/yellow_dot_small.svg");
		// Contract Details is the source for Desktop Contract Details Small in the alias block,
		// and Contract Details Large from the large general block is the source for the large
		// alias.
		put("Contract Details","svg/modern/small/general/contract_details_small.svg");		
		put("Screenshot Small","svg/modern/small/general/screenshot_small.svg");
		put("Filters Help",  "svg/modern/small/general/filtersHelp_small.svg");
		put("Open positions small","svg/modern/small/general/open_positions_small.svg");
		put("Increase Font","svg/modern/small/general/increase_font_small.svg");
		put("Decrease Font","svg/modern/small/general/decrease_font_small.svg");
		put("Alert Small","svg/modern/small/general/alert_small.svg");
		// The three PL keys and QCCB map to pl_..._small.svg files; QCCB is passed as written and
		// its file is pl_qccb_small.svg.
		put("PL Implied", "svg/modern/small/general/pl_implied_small.svg");
		put("PL Outright", "svg/modern/small/general/pl_outright_small.svg");
		put("PL Combined", "svg/modern/small/general/pl_combined_small.svg");
		put("QCCB", "svg/modern/small/general/pl_qccb_small.svg");
		put("applied filter",  "svg/modern/small/general/only_filter_small.svg");
		put("applied sort",  "svg/modern/small/general/only_sort_small.svg");
		put("Mouse Left Click",  "svg/modern/small/general/mouse_left_click_small.svg");
		put("Mouse Right Click",  "svg/modern/small/general/mouse_right_click_small.svg");
		
		// server-side and client-side are hyphenated lower-case keys that map to server_small.svg
		// and client_small.svg.
		put("server-side", "svg/modern/small/general/server_small.svg");
		put("client-side", "svg/modern/small/general/client_small.svg");
		
		// Small indicator builder entries. The first five keys have no size word, while the two
		// wizard keys end in small.
		put("ib candles component", "svg/modern/small/indicator_builder/candles_component_small.svg");
		put("ib edit", "svg/modern/small/indicator_builder/edit_small.svg");
		put("ib error message", "svg/modern/small/indicator_builder/message_error_small.svg");
		put("ib message", "svg/modern/small/indicator_builder/message_small.svg");
		put("ib warning message", "svg/modern/small/indicator_builder/message_warning_small.svg");
		put("ib new function wizard small", "svg/modern/small/indicator_builder/new_function_wizard_small.svg");
		put("ib new indicator wizard small", "svg/modern/small/indicator_builder/new_indicator_wizard_small.svg");
		put("Message", "svg/modern/small/indicator_builder/message_small.svg");
		put("Message Warning", "svg/modern/small/indicator_builder/message_warning_small.svg");
		
		// Small INFOline entries. Edit Filter uses INFOline/edit_icon_small.svg, a separate file
		// from general/edit_icon_small.svg used by Edit icon small.
		put("Add", "svg/modern/small/INFOline/add_small.svg");
		put("Edit", "svg/modern/small/INFOline/add_small.svg");
		put("Edit Filter", "svg/modern/small/INFOline/edit_icon_small.svg");
		put("New rule", "svg/modern/small/INFOline/new_rule_small.svg");
		put("Add component", "svg/modern/small/INFOline/add_component_small.svg");
		put("Add filter", "svg/modern/small/INFOline/add_filter_small.svg");
		put("Remove filter", "svg/modern/small/INFOline/remove_filter_small.svg");
		put("Add To Portfolio", "svg/modern/small/INFOline/add_to_portofolio_small.svg");
		put("Filter", "svg/modern/small/INFOline/filter_small.svg");
		put("Import from Quotes Monitor Small", "svg/modern/small/INFOline/import_monitor_small.svg");
		put("Minus black small", "svg/modern/small/INFOline/minus_black_small.svg");
		put("Next", "svg/modern/small/INFOline/next_small.svg");
		put("Pause", "svg/modern/small/INFOline/pause_small.svg");
		put("Play", "svg/modern/small/INFOline/play_small.svg");
		put("Plus black small", "svg/modern/small/INFOline/plus_black_small.svg");
		put("Previous", "svg/modern/small/INFOline/previous_small.svg");
		put("Remove", "svg/modern/small/INFOline/remove_small.svg");
		put("Repeat", "svg/modern/small/INFOline/repeat_small.svg");
		put("Stop", "svg/modern/small/INFOline/stop_small.svg");
		
		// Most small math keys are the large key with its _large suffix removed, and each maps to
		// a _small.svg file under svg/modern/small/math_symbols.
		put("math_abs", "svg/modern/small/math_symbols/abs_small.svg");
		put("math_and", "svg/modern/small/math_symbols/and_small.svg");
		put("math_atleast", "svg/modern/small/math_symbols/atleast_small.svg");
		put("math_atmost", "svg/modern/small/math_symbols/atmost_small.svg");
		put("math_attr", "svg/modern/small/math_symbols/attr_small.svg");
		put("math_branches", "svg/modern/small/math_symbols/branches_small.svg");
		put("math_different", "svg/modern/small/math_symbols/different_small.svg");
		put("math_div", "svg/modern/small/math_symbols/div_small.svg");
		put("math_false", "svg/modern/small/math_symbols/false_small.svg");
		put("math_fraction", "svg/modern/small/math_symbols/fraction_small.svg");
		put("math_help", "svg/modern/small/math_symbols/help_small.svg");
		put("math_index_and_power", "svg/modern/small/math_symbols/index_and_power_small.svg");
		put("math_index", "svg/modern/small/math_symbols/index_small.svg");
		put("math_less", "svg/modern/small/math_symbols/less_small.svg");
		put("math_maximum", "svg/modern/small/math_symbols/max_small.svg");
		put("math_minimum", "svg/modern/small/math_symbols/min_small.svg");
		put("math_minus", "svg/modern/small/math_symbols/minus_small.svg");
		put("math_mod", "svg/modern/small/math_symbols/mod_small.svg");
		put("math_more", "svg/modern/small/math_symbols/more_small.svg");
		put("math_mult", "svg/modern/small/math_symbols/mult_small.svg");
		put("math_NaN", "svg/modern/small/math_symbols/nan_small.svg");
		put("math_not", "svg/modern/small/math_symbols/not_small.svg");
		put("math_or", "svg/modern/small/math_symbols/or_small.svg");
		put("math_pi", "svg/modern/small/math_symbols/pi_small.svg");
		put("math_plus", "svg/modern/small/math_symbols/plus_small.svg");
		put("math_power", "svg/modern/small/math_symbols/power_small.svg");
		put("math_prod", "svg/modern/small/math_symbols/prod_small.svg");
		put("math_round_brackets", "svg/modern/small/math_symbols/round_brackets_small.svg");
		put("math_same", "svg/modern/small/math_symbols/same_small.svg");
		put("math_sqrt", "svg/modern/small/math_symbols/sqrt_small.svg");
		put("math_square_brackets", "svg/modern/small/math_symbols/square_brackets_small.svg");
		put("math_sum", "svg/modern/small/math_symbols/sum_small.svg");
		put("math_true", "svg/modern/small/math_symbols/true_small.svg");
		put("between range", "svg/modern/small/math_symbols/between_range_small.svg");
		put("outside range", "svg/modern/small/math_symbols/outside_range_small.svg");
		put("not equal to", "svg/modern/small/math_symbols/not_equal_small.svg");

		// The small news entries repeat the isQtBased choice made for the large ones, with _LINN
		// files on one branch and plain files on the other.
		put("News Categories", "svg/modern/small/news/news_categories_small.svg");
		if (AppVersion.isQtBased()) {
			put("Search News", "svg/modern/small/news/search_news_small_LINN.svg");
			put("Reload", "svg/modern/small/news/reload_small_LINN.svg");
		} else {
			put("Search News", "svg/modern/small/news/search_news_small.svg");
			put("Reload", "svg/modern/small/news/reload_small.svg");
		}
		
		// Small options-module entries, mirroring the large block with the size word removed or
		// replaced; the clear key keeps its id_ prefix and ends in _small.
		put("id_opt_clear_usr_vol_small", "svg/modern/small/opt_module/opt_clear_usr_vol_small.svg");
		put("Options calls clone", "svg/modern/small/opt_module/opt_clone_call_vol_small.svg");
		put("Options Clone DTE", "svg/modern/small/opt_module/opt_clone_dte_small.svg");
		put("Options Clone Previous", "svg/modern/small/opt_module/opt_clone_prev_vol_small.svg");
		put("Options puts clone", "svg/modern/small/opt_module/opt_clone_put_vol_small.svg");
		put("Options Clone", "svg/modern/small/opt_module/opt_clone_vol_small.svg");
		// Same isQtBased choice as the large options calculator: the key is always registered,
		// only the file changes.
		if (AppVersion.isQtBased()) { 
			put("Options Calculator", "svg/modern/small/opt_module/options_calculator_small_LINN.svg");
		} else {
			put("Options Calculator", "svg/modern/small/opt_module/options_calculator_small.svg");
		}
		// Of the small show keys, delta, gamma, impl vol, rho, theta and vega end in small, while
		// bid and ask, high and low, last, and last and NC do not, so copy each key as written.
		put("Options show bid and ask" , "svg/modern/small/opt_module/show_bid_ask_small.svg");		
		put("Options show delta small","svg/modern/small/opt_module/show_delta_small.svg");
		put("Options show gamma small","svg/modern/small/opt_module/show_gamma_small.svg");
		put("Options show high and low" , "svg/modern/small/opt_module/show_high_low_small.svg");
		put("Options show impl vol small", "svg/modern/small/opt_module/show_impl_vol_small.svg");
		put("Options show last and NC" , "svg/modern/small/opt_module/show_last_net_small.svg");
		put("Options show last" , "svg/modern/small/opt_module/show_last_small.svg");
		put("Options show rho small","svg/modern/small/opt_module/show_rho_small.svg");
		put("Options show theta small","svg/modern/small/opt_module/show_theta_small.svg");
		put("Options show vega small","svg/modern/small/opt_module/show_vega_small.svg");
		put("Options volatility skew" , "svg/modern/small/opt_module/vol_skew_small.svg");
		put("Options What If Calculator" , "svg/modern/small/opt_module/what_if_options_small.svg");
		
		// Small order-entry entries. Beyond the mirrors of the large block, this section adds buy,
		// aggregate, contingency and position keys that have no large version here.
		put("oe buy limit order" , "svg/modern/small/order_entry/buy_limit_order_small.svg");
		put("oe buy market order" , "svg/modern/small/order_entry/buy_market_order_small.svg");
		put("oe cancel buy orders" , "svg/modern/small/order_entry/cancel_buy_orders_small.svg");
		put("Cancel Orders" , "svg/modern/small/order_entry/cancel_orders_small.svg");
		put("oe cancel sell orders" , "svg/modern/small/order_entry/cancel_sell_orders_small.svg");
		put("contingency templates editor", "svg/modern/small/order_entry/contingencies_templates_editor_small.svg");
		put("oe contingent orders editor small", "svg/modern/small/order_entry/contingent_orders_editor_small.svg");
		put("oe legend small", "svg/modern/small/order_entry/legend_small.svg");
		put("Offset Positions" , "svg/modern/small/order_entry/offset_positions_small.svg");
		put("Reverse Positions" , "svg/modern/small/order_entry/reverse_positions_small.svg");
		put("oe sell limit order" , "svg/modern/small/order_entry/sell_limit_order_small.svg");
		put("oe sell market order" , "svg/modern/small/order_entry/sell_market_order_small.svg");
		put("oe sell order symbol c" , "svg/modern/small/order_entry/sell_order_c_small.svg");
		put("oe sell order symbol g" , "svg/modern/small/order_entry/sell_order_g_small.svg");
		put("oe sell order symbol gc" , "svg/modern/small/order_entry/sell_order_gc_small.svg");
		put("oe sell order group" , "svg/modern/small/order_entry/sell_order_group_small.svg");
		put("oe sell order with timer" , "svg/modern/small/order_entry/sell_order_with_timer_small.svg");
		put("oe sell unplaced order" , "svg/modern/small/order_entry/sell_unplaced_order_small.svg");
		put("oe sell unplaced with placed" , "svg/modern/small/order_entry/sell_unplaced_with_placed_small.svg");
		// Nine numbered contingency template keys, 1 to 9, each with its own file carrying the
		// same number; for example, contingency template 4 maps to
		// contingency_template_4_small.svg.
		put("contingency template 1" , "svg/modern/small/order_entry/contingency_template_1_small.svg");
		put("contingency template 2" , "svg/modern/small/order_entry/contingency_template_2_small.svg");
		put("contingency template 3" , "svg/modern/small/order_entry/contingency_template_3_small.svg");
		put("contingency template 4" , "svg/modern/small/order_entry/contingency_template_4_small.svg");
		put("contingency template 5" , "svg/modern/small/order_entry/contingency_template_5_small.svg");
		put("contingency template 6" , "svg/modern/small/order_entry/contingency_template_6_small.svg");
		put("contingency template 7" , "svg/modern/small/order_entry/contingency_template_7_small.svg");
		put("contingency template 8" , "svg/modern/small/order_entry/contingency_template_8_small.svg");
		put("contingency template 9" , "svg/modern/small/order_entry/contingency_template_9_small.svg");
		// The buy, sell and agregate families each have plain order, group, unplaced and
		// unplaced-with-placed keys, and buy and sell also have position keys, each pointing at a
		// file of the matching name.
		put("oe agregate order group" , "svg/modern/small/order_entry/agregate_order_group_small.svg");
		put("oe agregate order" , "svg/modern/small/order_entry/agregate_order_small.svg");
		put("oe agregate position group" , "svg/modern/small/order_entry/agregate_position_group_small.svg");
		put("oe agregate unplaced order" , "svg/modern/small/order_entry/agregate_unplaced_order_small.svg");
		put("oe agregate unplaced with placed" , "svg/modern/small/order_entry/agregate_unplaced_with_placed_small.svg");
		put("oe buy order symbol c" , "svg/modern/small/order_entry/buy_order_c_small.svg");
		put("oe buy order symbol g" , "svg/modern/small/order_entry/buy_order_g_small.svg");
		put("oe buy order symbol gc" , "svg/modern/small/order_entry/buy_order_gc_small.svg");
		put("oe buy order group" , "svg/modern/small/order_entry/buy_order_group_small.svg");
		put("oe buy order" , "svg/modern/small/order_entry/buy_order_small.svg");
		put("oe buy order with timer" , "svg/modern/small/order_entry/buy_order_with_timer_small.svg");
		put("oe buy position" , "svg/modern/small/order_entry/buy_position_small.svg");
		put("oe buy unplaced order" , "svg/modern/small/order_entry/buy_unplaced_order_small.svg");
		put("oe buy unplaced with placed" , "svg/modern/small/order_entry/buy_unplaced_with_placed_small.svg");
		put("oe entry contingency" , "svg/modern/small/order_entry/entry_contingency_small.svg");
		put("oe exit contingency" , "svg/modern/small/order_entry/exit_contingency_small.svg");
		put("oe sell order" , "svg/modern/small/order_entry/sell_order_small.svg");
		put("oe sell position" , "svg/modern/small/order_entry/sell_position_small.svg");
		
		// Small quote board and quotes monitor entries drop the large suffix from the matching
		// keys and use the same folders and file names with _small.
		put("QB delete column", "svg/modern/small/quote_board/qb_delete_column_small.svg");
		put("QB delete row", "svg/modern/small/quote_board/qb_delete_row_small.svg");
		put("QB insert column", "svg/modern/small/quote_board/qb_insert_column_small.svg");
		put("QB insert row", "svg/modern/small/quote_board/qb_insert_row_small.svg");

		put("Add Table", "svg/modern/small/quotes_monitor/monitor_add_table_small.svg");
		put("Insert Empty Line", "svg/modern/small/quotes_monitor/monitor_insert_empty_line_small.svg");
		put("Insert Titled Line", "svg/modern/small/quotes_monitor/monitor_insert_titled_line_small.svg");
		put("Live link Excel", "svg/modern/small/quotes_monitor/monitor_live_link_small.svg");
		put("Load Linked Workbook", "svg/modern/small/quotes_monitor/monitor_load_xls_small.svg");
		put("Remove Line", "svg/modern/small/quotes_monitor/monitor_remove_line_small.svg");
		put("Remove Table", "svg/modern/small/quotes_monitor/monitor_remove_table_small.svg");
		put("Rename Table", "svg/modern/small/quotes_monitor/monitor_rename_table_small.svg");
		put("XLS", "svg/modern/small/quotes_monitor/monitor_xls_small.svg");
		put("Get Option Conversions" , "svg/modern/small/quotes_monitor/option_conversions_small.svg");
		put("Get Synthetic vs. Outright Spreads" , "svg/modern/small/quotes_monitor/synthetic_outright_spreads_small.svg");
		
		// Options maps to the small desktop file; Desktop Options Small, registered earlier,
		// points at the same path.
		put("Options", "svg/modern/small/desktop/options_small.svg");

		// Small toolbar entries. Several keys here, such as About Icon, Exit Icon and Logoff Icon,
		// have no large counterpart in this method.
		put("Override Font small", "svg/modern/small/desktop/override_small.svg");
		put("About Icon", "svg/modern/small/toolbar/about_small.svg");
		put("Edit Resources", "svg/modern/small/toolbar/edit_resources_small.svg");
		put("Exit Icon", "svg/modern/small/toolbar/exit_small.svg");
		put("Externalize Workspace", "svg/modern/small/toolbar/externalize_workspace_frame_small.svg");
		put("Fill Gaps in Bid Ask", "svg/modern/small/toolbar/fill_gaps_in_bid_ask_small.svg");
		put("Internalize Workspace", "svg/modern/small/toolbar/internalize_workspace_frame_small.svg");
		put("Live Help Small", "svg/modern/small/toolbar/live_help_small.svg");
		put("Logoff Icon", "svg/modern/small/toolbar/logoff_small.svg");
		put("Order Entry Bar", "svg/modern/small/toolbar/order_entry_bar_small.svg");
		put("reload green", "svg/modern/small/toolbar/reload_green_small.svg");
		// Rename uses rename_frame_pop_small.svg, a different file from
		// workspace_rename_frame_small.svg used by Rename Frame further down.
		put("Rename", "svg/modern/small/toolbar/rename_frame_pop_small.svg");

		put("Shortcut Bar", "svg/modern/small/toolbar/shortcuts_bar_small.svg");
		put("Enable Docking Frames", "svg/modern/small/toolbar/snap_to_small.svg");
		put("Status Bar", "svg/modern/small/toolbar/status_bar_small.svg");
		put("My subscriptions", "svg/modern/small/toolbar/subscriptions_small.svg");
		put("timeout red", "svg/modern/small/toolbar/timeout_red_small.svg");
		put("timeout", "svg/modern/small/toolbar/timeout_small.svg");
		put("timeout yellow", "svg/modern/small/toolbar/timeout_yellow_small.svg");
		put("Show titlebars", "svg/modern/small/toolbar/titlebars_small.svg");
		put("View features", "svg/modern/small/toolbar/view_features_small.svg");
		put("Auto Arrange", "svg/modern/small/toolbar/workspace_auto_arrange_small.svg");
		put("Delete Frame", "svg/modern/small/toolbar/workspace_delete_frame_small.svg");
		put("Delete Left Workspaces", "svg/modern/small/toolbar/workspace_delete_left_small.svg");
		put("Delete Other Workspaces", "svg/modern/small/toolbar/workspace_delete_other_small.svg");
		put("Delete Right Workspaces", "svg/modern/small/toolbar/workspace_delete_right_small.svg");
		put("Delete Workspace", "svg/modern/small/toolbar/workspace_delete_workspace_small.svg");
		put("Instances Monitor", "svg/modern/small/toolbar/workspace_instances_monitor_small.svg");
		put("Load Backup Settings", "svg/modern/small/toolbar/workspace_load_backup_settings_small.svg");
		put("Load Template", "svg/modern/small/toolbar/workspace_load_template_small.svg");
		put("New Frame", "svg/modern/small/toolbar/workspace_new_frame_small.svg");
		put("New Workspace", "svg/modern/small/toolbar/workspace_new_workspace_small.svg");
		put("Load Radio Link", "svg/modern/small/toolbar/workspace_radio_link_small.svg");
		put("Rename Frame", "svg/modern/small/toolbar/workspace_rename_frame_small.svg");
		put("Rename Workspace", "svg/modern/small/toolbar/workspace_rename_workspace_small.svg");
		put("Save Settings", "svg/modern/small/toolbar/workspace_save_settings_small.svg");
		put("Test Contingencies", "svg/modern/small/toolbar/workspace_test_contingencies_small.svg");
		put("Test Updates", "svg/modern/small/toolbar/workspace_test_updates_small.svg");
		
		// Small button entries. Several files are reachable through two keys: down_small and v
		// both give down_small.svg, up_small and ^ give up_small.svg, and left small with < and
		// right small with > share files.
		put("Allign center small", "svg/modern/small/button_icons/allign_center_small.svg");
		put("Allign left small", "svg/modern/small/button_icons/allign_left_small.svg");
		put("Allign right small", "svg/modern/small/button_icons/allign_right_small.svg");   
		put("Calendar", "svg/modern/small/button_icons/calendar_small.svg");
		put("Clock", "svg/modern/small/button_icons/clock_small.svg");
		put("Close", "svg/modern/small/button_icons/close_small.svg");
		// The single-character and symbol keys w, <<, >> and m map to the dbdown, dbleft, dbright
		// and dbup small files; their large versions add a size word after a space.
		put("w", "svg/modern/small/button_icons/dbdown_small.svg");
		put("<<", "svg/modern/small/button_icons/dbleft_small.svg");
		put(">>", "svg/modern/small/button_icons/dbright_small.svg");
		put("m", "svg/modern/small/button_icons/dbup_small.svg");
		put("Decrease","svg/modern/small/button_icons/decrease_small.svg");
		put("Down Arrow Double", "svg/modern/small/button_icons/down_arrow_small.svg");
		put("down_small", "svg/modern/small/button_icons/down_small.svg");
		put("v", "svg/modern/small/button_icons/down_small.svg");
		put("Expand right", "svg/modern/small/button_icons/expand_small.svg");
		put("Favourite", "svg/modern/small/button_icons/fav_small.svg");
		put("filter_small", "svg/modern/small/button_icons/filter_small.svg");
		put("Increase","svg/modern/small/button_icons/increase_small.svg");
		put("left small","svg/modern/small/button_icons/left_small.svg");
		put("right small","svg/modern/small/button_icons/right_small.svg");
		put("<", "svg/modern/small/button_icons/left_small.svg");
		put(">", "svg/modern/small/button_icons/right_small.svg");
		put("Unfavourite", "svg/modern/small/button_icons/unfav_small.svg");
		put("up_small", "svg/modern/small/button_icons/up_small.svg");
		put("^", "svg/modern/small/button_icons/up_small.svg");
		put("Settings Small","svg/modern/small/button_icons/Settings_small.svg");
		// Small password entries, in show and hide pairs with hover files, under the small button
		// folder.
		put("Show Password", "svg/modern/small/button_icons/login_pass_show_small.svg");
		put("Show Password Hover", "svg/modern/small/button_icons/login_pass_show_hover_small.svg");
		put("Hide Password", "svg/modern/small/button_icons/login_pass_hide_small.svg");
		put("Hide Password Hover Large", "svg/modern/small/button_icons/login_pass_hide_hover_small.svg");

		// These two keys are set without any product-type check, so they resolve to
		// data_suite_large.svg and data_suite_small.svg whatever getProductType returns, unlike
		// the Desktop Data Suite keys above.
		put("data suite large", "svg/modern/large/desktop/data_suite_large.svg");
		put("data suite small", "svg/modern/small/desktop/data_suite_small.svg");

		// IconLoader.CATEGORIES is cast to Iterable<String> without a check, so a non-String
		// element throws ClassCastException when assigned to category, and a null collection
		// throws NullPointerException when the loop starts. Each name serves as both key and file
		// stem: a name Bonds becomes key Bonds with path svg/modern/categories/Bonds.svg. An empty
		// collection adds nothing, and a name equal to a key above is passed again.
		for (String category : (Iterable<String>) IconLoader.CATEGORIES) {
			put(category, "svg/modern/categories/"+category + ".svg");
		}
		

//Aliases
		put("All Categories", get("Languages"));
		// Each alias line reads the value already stored under an existing key and puts it under a
		// second key. get runs when the line runs, so the source must be registered above, and a
		// later put under the source would not update the copy. Example: Desktop Live Help Large
		// receives what Live Help Large got from the toolbar block, the path ending
		// live_help_large.svg.
		put("Desktop Live Help Large", get("Live Help Large"));
		put("Desktop Live Help Small", get("Live Help Small"));
		// The conditional orders aliases copy the chart-folder entries, so the desktop keys reach
		// files under charts rather than under desktop.
		put("Desktop Conditional Orders Large", get("Chart Conditional Orders Large"));
		put("Desktop Conditional Orders Small", get("Chart Conditional Orders Small"));
		put("Desktop Import Settings Large", get("Import Settings Large"));
		put("Desktop Import Settings Small", get("Import Settings Small"));
		put("Desktop Export Settings Large", get("Export Settings Large"));
		put("Desktop Export Settings Small", get("Export Settings Small"));
		put("Desktop What If Price Changes Large", get("What If Price Changes Large"));
		put("Desktop What If Price Changes Small", get("What If Price Changes Small"));
		// Short names without the Desktop prefix copy the Desktop-prefixed entries, each large and
		// small pair reading from the matching large and small desktop keys registered earlier.
		put("Alarms Large", get("Desktop Alarms Large"));
		put("Alarms Small", get("Desktop Alarms Small"));
		put("Change Month Large", get("Desktop Change Months Large"));
		put("Change Month Small", get("Desktop Change Months Small"));
		put("Symbol Search Large", get("Desktop Symbol Search Large"));
		put("Symbol Search Small", get("Desktop Symbol Search Small"));
		put("UDS Large", get("Desktop UDS Large"));
		put("UDS Small", get("Desktop UDS Small"));
		put("Pocket Calendar Large", get("Desktop Pocket Calendar Large"));
		put("Pocket Calendar Small", get("Desktop Pocket Calendar Small"));

		// Switch OFF copies the small close cross over entry, and Switch ON copies ok, which
		// points at ok_large.svg, so this pair mixes a small and a large source file.
		put("Switch OFF", get("Close cross over"));
		put("Switch ON", get("ok"));
		
		// Order entry ticket and account aliases drop the Desktop prefix and copy the large and
		// small desktop entries registered near the top of each section.
		put("Order Entry Ticket Large", get("Desktop Order Entry Ticket Large"));
		put("Order Entry Ticket Small", get("Desktop Order Entry Ticket Small"));
		put("Account Entitlements Large", get("Desktop Account Entitlements Large"));
		put("Account Entitlements Small", get("Desktop Account Entitlements Small"));
		put("Account Status Large", get("Desktop Account Status Large"));
		put("Account Status Small", get("Desktop Account Status Small"));
		put("Account Summary Large", get("Desktop Account Summary Large"));
		put("Account Summary Small", get("Desktop Account Summary Small"));
		
		// The Chart Toolsbar keys copy the OE Actions View entries, which point at the
		// switch_oe_actions_view files in the charts folders.
		put("Chart Toolsbar Small", get("OE Actions View"));
		put("Chart Toolsbar Large", get("OE Actions View Large"));
		
		// The desktop contract details aliases copy general-folder entries: the small one from
		// Contract Details and the large one from Contract Details Large.
		put("Desktop Contract Details Small", get("Contract Details"));
		put("Desktop Contract Details Large", get("Contract Details Large"));
		
		// Trades Recap aliases copy the Desktop Trades Recap entries, both of which live in the
		// general folders rather than the desktop ones.
		put("Trades Recap Small", get("Desktop Trades Recap Small"));
		put("Trades Recap Large", get("Desktop Trades Recap Large"));
		
		// News Cards aliases copy the desktop news entries, so both keys resolve to news_small.svg
		// and news_large.svg in the desktop folders.
		put("Desktop News Cards Small", get("Desktop News Small"));
		put("Desktop News Cards Large", get("Desktop News Large"));	
	}
}
