/*
 * Builds a table from icon names to SVG resource paths by running a fixed chain of private
 * registration methods from the constructor. Each method hands entries to IconTable through put,
 * or through putAlias for the core names only. initialize runs the core aliases, then single-size
 * icons from svg/unified/common, then sets that mostly pair a large and a small file from
 * svg/unified/large and svg/unified/small, then an empty final step. A few entries depend on
 * ProductConfig, which is read during construction: the product type and isQtBased decide which
 * keys or files are registered. Where a key is passed twice, as with 'Message', the order of calls
 * decides which call comes later.
 */
package CVS.icons;

import CVS.IconLoader;
import CVS.ProductConfig;

/**
 * Maps icon names to their SVG resource paths, grouped by functional category.
 */
public class IconRegistry2 extends IconTable {

    /**
     * The instance is complete when this constructor returns, because IconTable is built first and
     * initialize then registers every entry. ProductConfig is consulted only inside this chain. A
     * later change to ProductConfig therefore does not alter an instance that is already built;
     * build a new instance to pick the change up.
     */
    public IconRegistry2() {
        // IconTable is fully constructed before any put or putAlias call below, so whatever it
        // sets up from this argument already exists when initialize starts.
        super(900);
        // initialize is private, so a subclass cannot override it, and this exact sequence runs
        // for every instance, including instances of subclasses.
        initialize();
    }

    /**
     * Initialize the icon registry with organized categories
     */
    private void initialize() {
        // Core aliases go first. Their targets are bare file names rather than paths under
        // svg/unified, so resolving them is left to putAlias. No other method in this class calls
        // putAlias.
        addCoreIcons();
        // Common icons are registered before the extended sets, and the order matters for repeated
        // keys: 'Message' and 'Message Warning' are first put during this step and put again by
        // addIndicatorBuilderIcons during the next one.
        addCommonIcons();
        // The extended sets mostly register a large and a small variant of each name, taking files
        // from svg/unified/large and svg/unified/small instead of svg/unified/common.
        addExtendedIcons();
        // This step runs last and adds nothing, so the table as it stands after addExtendedIcons
        // is the final one.
        addNoIcons();
    }

    // ==================== CORE ICONS ====================

    /**
     * Register core application icons that form the foundation
     */
    private void addCoreIcons() {
        // 'cvs' and 'cvs_large' map to the same file, so both names give the same image. Each
        // sized name that follows maps to a file with the same size in its name; for example,
        // cvs20x20 maps to qst20x20.svg.
        putAlias("cvs", "qst.svg");
        putAlias("cvs_large", "qst.svg");
        putAlias("cvs16x16", "qst16x16.svg");
        putAlias("cvs20x20", "qst20x20.svg");
        putAlias("cvs24x24", "qst24x24.svg");
        putAlias("cvs28x28", "qst28x28.svg");
        // The version in the key does not always appear in the file name: login_v1 maps to
        // login.svg, which has no suffix, while login_v2 maps to login_v2.svg.
        putAlias("login_v1", "login.svg");
        putAlias("login_v2", "login_v2.svg");
    }

    /**
     * Register commonly used icons grouped by functional categories
     */
    private void addCommonIcons() {
        addCategoryIcons();
        // Login, desktop-category, general, order entry, toolbar, InfoLine and math groups each
        // use their own subdirectory under svg/unified/common, except for the two large InfoLine
        // files.
        addLoginIcons();
        addDesktopCategoryIcons();
        // This single call covers both general groups under common/general, because
        // addGeneralIcons registers one product-dependent entry and then chains into
        // addGeneralToolIcons.
        addGeneralIcons();
        addOrderEntryIcons();
        addToolbarIcons();
        // The InfoLine group mixes directories: 'Filter Large' and 'Gray Dot Large' come from
        // large/INFOline, and every other entry comes from common/INFOline.
        addInfoLineIcons();
        addMathSymbolIcons();

        // Additional individual icons
        put("Chart Alarms Disabled", "svg/unified/common/charts/chart_alarms_disabled.svg");
        // These two entries sit outside any group method. 'Chart Alarms Disabled' lives under
        // common/charts, while the other chart alarm icons are registered in addChartIcons under
        // the large and small trees.
        put("startup screen", "svg/unified/common/startup_screen.svg");
    }

    // ==================== EXTENDED ICONS ====================

    /**
     * Register extended icon sets for specialized functionality
     */
    private void addExtendedIcons() {
        // Button and navigation icons
        addButtonIcons();

        // Chart and drawing tools
        addChartIcons();

        // Desktop application icons
        addDesktopIcons();

        // General action icons
        addGeneralActionIcons();

        // Options and settings
        addOptionsIcons();

        // Order entry extended set
        addOrderEntryActionIcons();

        // Quote board functionality
        addQuoteBoardIcons();

        // Quotes monitor
        addQuotesMonitorIcons();

        // Workspace management
        addWorkspaceToolbarIcons();

        // Indicator builder
        addIndicatorBuilderIcons();

        // Info line actions
        addInfoLineActionIcons();

        // Math symbols with plus/minus
        addMathPlusMinusIcons();

        // News and communication
        addNewsIcons();
    }

    // ==================== CORE HELPER METHODS ====================

    /**
     * Register category icons
     */
    private void addCategoryIcons() {
        // This entry is registered apart from the loop because its key and its file stem differ
        // (the file is All.svg). The loop's rule of using the name as both key and file stem
        // cannot express that.
        put("All Categories", "svg/unified/common/categories/All.svg");

        // Register all category icons using generic pattern
        for (String category : (Iterable<String>) IconLoader.CATEGORIES) {
            // Each category name becomes both the key and the file stem, and it is concatenated
            // unchanged, so spaces or capitals in it appear in the path. For example, a name
            // Energy gives the key Energy and the path svg/unified/common/categories/Energy.svg.
            // The cast to Iterable<String> is unchecked: an element that is not a String throws
            // ClassCastException when it is assigned to category. A null CATEGORIES throws
            // NullPointerException when the loop starts. A null element gives a null key and a
            // path ending in null.svg.
            put(category, "svg/unified/common/categories/" + category + ".svg");
        }
    }

    /**
     * Register desktop category icons for tools, frames, and web pages
     */
    private void addDesktopCategoryIcons() {
        // Unlike the module icons in addDesktopIcons, which come from large/desktop and
        // small/desktop, these three come from common/desktop with one file per name and no size
        // pair.
        put("Desktop Tools Category", "svg/unified/common/desktop/tools_category.svg");
        put("Desktop Frames Category", "svg/unified/common/desktop/frames_category.svg");
        put("Desktop Web Pages Category", "svg/unified/common/desktop/web_pages_category.svg");
    }

    /**
     * Register general-purpose icons for common UI elements
     */
    private void addGeneralIcons() {
        // Customer Center icon only for product types 8, 25 and 1
        if (ProductConfig.getProductType() == 8 || ProductConfig.getProductType() == 25
                || ProductConfig.getProductType() == 1) {
            // This key is registered only when getProductType returns 8, 25 or 1; for any other
            // type this class never passes it to put. The || stops at the first match, so type 8
            // needs one call to getProductType and type 1 needs three.
            put("Desktop Linn Customer Center Large", "svg/unified/common/general/lg.svg");
        }
        // The rest of the general group is registered for every product type. Each key maps to one
        // file under common/general, with no size variant.
        put("cancel", "svg/unified/common/general/cancel.svg");
        put("Category", "svg/unified/common/general/category.svg");
        put("checkbox filled", "svg/unified/common/general/checkbox_filled.svg");
        // The checkbox keys do not mirror their file names: 'checkbox selected' uses
        // checkbox_2.svg and 'checkbox unchecked' uses checkbox_u.svg. Look icons up by key, not
        // by guessing from the file.
        put("checkbox selected", "svg/unified/common/general/checkbox_2.svg");
        put("checkbox unchecked", "svg/unified/common/general/checkbox_u.svg");
        put("Clear Selected", "svg/unified/common/general/clear_selected.svg");
        put("Workspaces Combo", "svg/unified/common/general/combo.svg");
        put("Close cross over", "svg/unified/common/general/close_cross_over.svg");
        put("Close cross", "svg/unified/common/general/close_cross.svg");
        // The three 'Customize … large' keys contain the word large, yet they come from
        // common/general like the unsized entries around them. The size word in a key does not
        // imply the large directory.
        put("Customize main bar large", "svg/unified/common/general/customize_main_bar.svg");
        put("Customize shortcut bar large", "svg/unified/common/general/customize_shortcut_bar.svg");
        put("Customize status bar large", "svg/unified/common/general/customize_status_bar.svg");
        put("default for new", "svg/unified/common/general/default_for_new.svg");
        put("Exchange large", "svg/unified/common/general/exchange.svg");
        put("search", "svg/unified/common/general/search.svg");
        // 'applied filter' maps to only_filter.svg. Its counterpart 'applied sort' is registered
        // in addGeneralToolIcons and maps to only_sort.svg.
        put("applied filter", "svg/unified/common/general/only_filter.svg");
        put("Insert After Selected", "svg/unified/common/general/insert_after_selected.svg");
        put("Insert Before Selected", "svg/unified/common/general/insert_before_selected.svg");
        // Both cursor keys use files with the mouse_cursor_ prefix, while 'No Cursor' in
        // addGeneralToolIcons maps to no_scroll.svg.
        put("default cursor", "svg/unified/common/general/mouse_cursor_default.svg");
        put("help cursor", "svg/unified/common/general/mouse_cursor_help.svg");
        put("Notification Large", "svg/unified/common/general/message_dialog_notification.svg");
        put("ok", "svg/unified/common/general/ok.svg");
        put("Remove Selected", "svg/unified/common/general/remove_selected.svg");
        put("Replace Selected", "svg/unified/common/general/replace_selected.svg");
        put("Server configuration wizard large", "svg/unified/common/general/server_config_wizard.svg");
        // 'Futures Line Volume' maps to the generic volume.svg, the only volume file registered in
        // this class.
        put("Futures Line Volume", "svg/unified/common/general/volume.svg");
        put("corporate action", "svg/unified/common/general/corporate_action.svg");

        // The tool icons are chained from here rather than from addCommonIcons. They are therefore
        // always registered right after the general ones, and only when addGeneralIcons runs.
        addGeneralToolIcons();
    }

    /**
     * Register further general-purpose icons
     */
    private void addGeneralToolIcons() {
        // Every file in this group is under common/general and each key has a single size. Sized
        // variants of some of the same actions, such as 'Delete large' and 'Delete', are added
        // later by addGeneralActionIcons under different keys.
        put("Delete trash", "svg/unified/common/general/delete_trash.svg");
        // 'Preferences Simple' maps to preff_small_simple.svg. The word small appears only in the
        // file name; the key has no size.
        put("Preferences Simple", "svg/unified/common/general/preff_small_simple.svg");
        put("Arrow down", "svg/unified/common/general/arrow_down.svg");
        put("curved arrow down", "svg/unified/common/general/curved_arrow_down.svg");
        put("curved arrow up", "svg/unified/common/general/curved_arrow_up.svg");
        put("Crosshair Lines", "svg/unified/common/general/crosshair_lines.svg");
        put("Cut to clipboard", "svg/unified/common/general/cut.svg");
        put("debug", "svg/unified/common/general/debug.svg");
        // The four colored dot keys use lower case and underscores, unlike most keys in this
        // group. A larger gray dot is registered separately as 'Gray Dot Large' in
        // addInfoLineIcons.
        put("gray_dot", "svg/unified/common/general/gray_dot.svg");
        put("green_dot", "svg/unified/common/general/green_dot.svg");
        put("Hide", "svg/unified/common/general/hide.svg");
        put("Horizontal Line", "svg/unified/common/general/horizontal_line.svg");
        put("Restore", "svg/unified/common/general/restore.svg");
        put("Show", "svg/unified/common/general/show.svg");
        // The three connection status keys map to files with the status_ prefix. 'Connected
        // Partial' and 'Connected' are distinct keys, even though one name starts with the other.
        put("Connected Partial", "svg/unified/common/general/status_connected_partial.svg");
        put("Connected", "svg/unified/common/general/status_connected.svg");
        put("Disconnected", "svg/unified/common/general/status_disconnected.svg");
        put("Switch to fullscreen", "svg/unified/common/general/switch_to_fullscreen.svg");
        put("Switch to persistent frame", "svg/unified/common/general/switch_to_persistent.svg");
        put("Switch to regular frame", "svg/unified/common/general/switch_to_regular.svg");
        put("Maximize Menu", "svg/unified/common/general/maximize_menu.svg");
        put("Maximize over", "svg/unified/common/general/maximize_over.svg");
        put("Maximize", "svg/unified/common/general/maximize.svg");
        // 'Message' and 'Message Warning' are registered here during addCommonIcons.
        // addIndicatorBuilderIcons passes both keys again later, with files from
        // small/indicator_builder.
        put("Message", "svg/unified/common/general/message.svg");
        put("Message Warning", "svg/unified/common/general/message_warning.svg");
        // 'Minimize' maps to minimize_menu.svg, while 'Maximize Menu', 'Maximize over' and
        // 'Maximize' each get their own file. No plain minimize file is registered.
        put("Minimize", "svg/unified/common/general/minimize_menu.svg");
        put("Mouse Left Click", "svg/unified/common/general/mouse_left_click.svg");
        put("Mouse Right Click", "svg/unified/common/general/mouse_right_click.svg");
        // The two net change files are named differently: 'Net Change Down' uses nc_down.svg,
        // while 'Net Change Up' uses nc_up_small.svg.
        put("Net Change Down", "svg/unified/common/general/nc_down.svg");
        put("Net Change Up", "svg/unified/common/general/nc_up_small.svg");
        put("No Cursor", "svg/unified/common/general/no_scroll.svg");
        put("red_dot", "svg/unified/common/general/red_dot.svg");
        put("Override", "svg/unified/common/general/override.svg");
        put("yellow_dot", "svg/unified/common/general/yellow_dot.svg");
        put("Filters Help", "svg/unified/common/general/filtersHelp.svg");
        put("applied sort", "svg/unified/common/general/only_sort.svg");
        // The three PL keys and 'QCCB' all map to files with the pl_ prefix; 'QCCB' is the only
        // one of them whose key lacks that prefix.
        put("PL Implied", "svg/unified/common/general/pl_implied.svg");
        put("PL Outright", "svg/unified/common/general/pl_outright.svg");
        put("PL Combined", "svg/unified/common/general/pl_combined.svg");
        put("QCCB", "svg/unified/common/general/pl_qccb.svg");
        // These two keys are lower case and hyphenated, and map to server.svg and client.svg.
        put("server-side", "svg/unified/common/general/server.svg");
        put("client-side", "svg/unified/common/general/client.svg");
    }

    /**
     * Register order entry icons
     */
    private void addOrderEntryIcons() {
        // Order entry icons here are single-size files under common/order_entry. The sized order
        // actions are added later by addOrderEntryActionIcons, under large/order_entry and
        // small/order_entry.
        put("oe advanced order preview lange", "svg/unified/common/order_entry/advancedOT.svg");
        put("oe qor large", "svg/unified/common/order_entry/qor.svg");
        // The nine template keys follow one pattern: 'contingency template N' maps to
        // contingency_template_N.svg for N from 1 to 9. For example, 'contingency template 4'
        // gives contingency_template_4.svg.
        put("contingency template 1", "svg/unified/common/order_entry/contingency_template_1.svg");
        put("contingency template 2", "svg/unified/common/order_entry/contingency_template_2.svg");
        put("contingency template 3", "svg/unified/common/order_entry/contingency_template_3.svg");
        put("contingency template 4", "svg/unified/common/order_entry/contingency_template_4.svg");
        put("contingency template 5", "svg/unified/common/order_entry/contingency_template_5.svg");
        put("contingency template 6", "svg/unified/common/order_entry/contingency_template_6.svg");
        put("contingency template 7", "svg/unified/common/order_entry/contingency_template_7.svg");
        put("contingency template 8", "svg/unified/common/order_entry/contingency_template_8.svg");
        put("contingency template 9", "svg/unified/common/order_entry/contingency_template_9.svg");
        // The five aggregate keys use the same agregate spelling as their files, so lookups must
        // use that exact spelling.
        put("oe agregate order group", "svg/unified/common/order_entry/agregate_order_group.svg");
        put("oe agregate order", "svg/unified/common/order_entry/agregate_order.svg");
        put("oe agregate position group", "svg/unified/common/order_entry/agregate_position_group.svg");
        put("oe agregate unplaced order", "svg/unified/common/order_entry/agregate_unplaced_order.svg");
        put("oe agregate unplaced with placed", "svg/unified/common/order_entry/agregate_unplaced_with_placed.svg");
        // The buy order symbol keys end in c, g or gc and map to buy_order_c.svg, buy_order_g.svg
        // and buy_order_gc.svg. The sell-side counterparts are registered in
        // addOrderEntryActionIcons, with separate large and small files.
        put("oe buy order symbol c", "svg/unified/common/order_entry/buy_order_c.svg");
        put("oe buy order symbol g", "svg/unified/common/order_entry/buy_order_g.svg");
        put("oe buy order symbol gc", "svg/unified/common/order_entry/buy_order_gc.svg");
        put("oe buy order group", "svg/unified/common/order_entry/buy_order_group.svg");
        put("oe buy order", "svg/unified/common/order_entry/buy_order.svg");
        put("oe buy order with timer", "svg/unified/common/order_entry/buy_order_with_timer.svg");
        put("oe buy position", "svg/unified/common/order_entry/buy_position.svg");
        put("oe buy unplaced order", "svg/unified/common/order_entry/buy_unplaced_order.svg");
        put("oe buy unplaced with placed", "svg/unified/common/order_entry/buy_unplaced_with_placed.svg");
        put("oe entry contingency", "svg/unified/common/order_entry/entry_contingency.svg");
        put("oe exit contingency", "svg/unified/common/order_entry/exit_contingency.svg");
        // This group has only these two sell-side entries, against nine buy-side entries above.
        // The other sell variants come from addOrderEntryActionIcons.
        put("oe sell order", "svg/unified/common/order_entry/sell_order.svg");
        put("oe sell position", "svg/unified/common/order_entry/sell_position.svg");
        // All four account type keys end in small but come from common/order_entry. 'account rfp
        // small' maps to account_type_efp.svg, so the key and the file stem differ.
        put("account trading small", "svg/unified/common/order_entry/account_type_trading.svg");
        put("account risk small", "svg/unified/common/order_entry/account_type_risk.svg");
        put("account rfp small", "svg/unified/common/order_entry/account_type_efp.svg");
        put("account not yet loaded small", "svg/unified/common/order_entry/account_not_yet_loaded.svg");
    }

    /**
     * Register toolbar icons for application main bar
     */
    private void addToolbarIcons() {
        // This toolbar group uses common/toolbar with one file per key. The workspace toolbar
        // icons in addWorkspaceToolbarIcons use large/toolbar and small/toolbar instead.
        put("About Icon", "svg/unified/common/toolbar/about.svg");
        put("Exit Icon", "svg/unified/common/toolbar/exit.svg");
        put("Logoff Icon", "svg/unified/common/toolbar/logoff.svg");
        put("My subscriptions", "svg/unified/common/toolbar/subscriptions.svg");
        // 'Rename' maps to rename_frame_pop.svg. Renaming frames and workspaces, with size
        // variants, is covered by the separate keys 'Rename Frame' and 'Rename Workspace'.
        put("Rename", "svg/unified/common/toolbar/rename_frame_pop.svg");
        put("Shortcut Bar", "svg/unified/common/toolbar/shortcuts_bar.svg");
        put("Status Bar", "svg/unified/common/toolbar/status_bar.svg");
        put("View features", "svg/unified/common/toolbar/view_features.svg");
    }

    /**
     * Register InfoLine component icons
     */
    private void addInfoLineIcons() {
        // The directory name INFOline is mixed case and is written the same way in every InfoLine
        // path in this class. Resource names inside a JAR are matched by exact case, so it must
        // stay that way.
        put("Filter Large", "svg/unified/large/INFOline/filter.svg");
        put("Gray Dot Large", "svg/unified/large/INFOline/gray_dot.svg");
        put("Add component", "svg/unified/common/INFOline/add_component.svg");
        put("Add filter", "svg/unified/common/INFOline/add_filter.svg");
        put("Add To Portfolio", "svg/unified/common/INFOline/add_to_portofolio.svg");
        // 'Edit' maps to add.svg and 'Edit Filter' maps to edit_icon.svg, so neither key names its
        // file.
        put("Edit", "svg/unified/common/INFOline/add.svg");
        put("Edit Filter", "svg/unified/common/INFOline/edit_icon.svg");
        put("Filter", "svg/unified/common/INFOline/filter.svg");
        put("New rule", "svg/unified/common/INFOline/new_rule.svg");
        put("Remove filter", "svg/unified/common/INFOline/remove_filter.svg");
        put("Repeat", "svg/unified/common/INFOline/repeat.svg");
    }

    /**
     * Register mathematical symbols for formulas and calculations
     */
    private void addMathSymbolIcons() {
        // Math keys are math_ followed by the file stem; for example, math_sqrt gives
        // math_symbols/sqrt.svg. math_NaN differs only in case and maps to nan.svg.
        put("math_abs", "svg/unified/common/math_symbols/abs.svg");
        put("math_and", "svg/unified/common/math_symbols/and.svg");
        put("math_atleast", "svg/unified/common/math_symbols/atleast.svg");
        put("math_atmost", "svg/unified/common/math_symbols/atmost.svg");
        put("math_attr", "svg/unified/common/math_symbols/attr.svg");
        put("math_branches", "svg/unified/common/math_symbols/branches.svg");
        put("math_different", "svg/unified/common/math_symbols/different.svg");
        put("math_div", "svg/unified/common/math_symbols/div.svg");
        put("math_false", "svg/unified/common/math_symbols/false.svg");
        put("math_fraction", "svg/unified/common/math_symbols/fraction.svg");
        put("math_help", "svg/unified/common/math_symbols/help.svg");
        put("math_index_and_power", "svg/unified/common/math_symbols/index_and_power.svg");
        put("math_index", "svg/unified/common/math_symbols/index.svg");
        put("math_less", "svg/unified/common/math_symbols/less.svg");
        put("math_mod", "svg/unified/common/math_symbols/mod.svg");
        put("math_more", "svg/unified/common/math_symbols/more.svg");
        put("math_mult", "svg/unified/common/math_symbols/mult.svg");
        put("math_NaN", "svg/unified/common/math_symbols/nan.svg");
        put("math_not", "svg/unified/common/math_symbols/not.svg");
        put("math_or", "svg/unified/common/math_symbols/or.svg");
        put("math_pi", "svg/unified/common/math_symbols/pi.svg");
        put("math_power", "svg/unified/common/math_symbols/power.svg");
        put("math_prod", "svg/unified/common/math_symbols/prod.svg");
        put("math_round_brackets", "svg/unified/common/math_symbols/round_brackets.svg");
        put("math_same", "svg/unified/common/math_symbols/same.svg");
        put("math_sqrt", "svg/unified/common/math_symbols/sqrt.svg");
        put("math_square_brackets", "svg/unified/common/math_symbols/square_brackets.svg");
        put("math_sum", "svg/unified/common/math_symbols/sum.svg");
        put("math_true", "svg/unified/common/math_symbols/true.svg");
        // The last three keys drop the math_ prefix and use plain phrases. 'not equal to' maps to
        // not_equal.svg, while math_different has its own file, different.svg.
        put("between range", "svg/unified/common/math_symbols/between_range.svg");
        put("outside range", "svg/unified/common/math_symbols/outside_range.svg");
        put("not equal to", "svg/unified/common/math_symbols/not_equal.svg");
    }

    /**
     * Register login screen specific icons
     */
    private void addLoginIcons() {
        // Password visibility icons come in normal and hover states, all from common/login. Only
        // the hide hover key has Large in its name, and its file is in the same directory as the
        // rest.
        put("Show Password", "svg/unified/common/login/login_pass_show.svg");
        put("Show Password Hover", "svg/unified/common/login/login_pass_show_hover.svg");
        put("Hide Password", "svg/unified/common/login/login_pass_hide.svg");
        put("Hide Password Hover Large", "svg/unified/common/login/login_pass_hide_hover.svg");
    }

    // ==================== EXTENDED HELPER METHODS ====================

    /**
     * Register button and navigation icons for extended UI elements
     */
    private void addButtonIcons() {
        // Close and settings icons
        put("Close Large", "svg/unified/large/button_icons/close_large.svg");
        // 'Close Large' comes from large/button_icons and 'Close' from small/button_icons. Both
        // settings files sit in small/button_icons, with the size carried only in their file
        // names.
        put("Close", "svg/unified/small/button_icons/close_small.svg");
        put("Settings Large", "svg/unified/small/button_icons/Settings_large.svg");
        put("Settings Small", "svg/unified/small/button_icons/Settings_small.svg");
    }

    /**
     * Register comprehensive chart and drawing tool icons
     */
    private void addChartIcons() {
        // Star/favorites icons
        put("Favorites Star Empty Large", "svg/unified/large/charts/favourites_empty_large.svg");
        // The four favorites keys cover empty and filled stars in large and small. The keys spell
        // Favorites, while the file names spell favourites.
        put("Favorites Star Empty Small", "svg/unified/small/charts/favourites_empty_small.svg");
        put("Favorites Star Filled Large", "svg/unified/large/charts/favourites_filled_large.svg");
        put("Favorites Star Filled Small", "svg/unified/small/charts/favourites_filled_small.svg");

        // Chart tool icons (common pairs)
        put("Chart Rollover large", "svg/unified/large/charts/chart_rollover_large.svg");
        // Chart pairs register a large key with a file from large/charts and a small key with a
        // file from small/charts. The suffix varies from pair to pair ('large', 'Large', 'small',
        // 'Small' or none), for example 'Chart Rollover large' against 'Chart Alarms Large', so
        // copy keys exactly.
        put("Chart Rollover small", "svg/unified/small/charts/chart_rollover_small.svg");
        put("Chart Rollover Details large", "svg/unified/large/charts/chart_rollover_details_large.svg");
        put("Chart Rollover Details small", "svg/unified/small/charts/chart_rollover_details_small.svg");
        put("Chart News large", "svg/unified/large/charts/chart_news_large.svg");
        put("Chart News small", "svg/unified/small/charts/chart_news_small.svg");
        put("Chart News Details large", "svg/unified/large/charts/chart_news_details_large.svg");
        put("Chart News Details small", "svg/unified/small/charts/chart_news_details_small.svg");
        // The 'Chart News Update' files abbreviate the word to upd, as in
        // chart_news_upd_large.svg.
        put("Chart News Update large", "svg/unified/large/charts/chart_news_upd_large.svg");
        put("Chart News Update small", "svg/unified/small/charts/chart_news_upd_small.svg");
        put("Scroll to end large", "svg/unified/large/charts/scroll_to_end_large.svg");
        put("Scroll to end small", "svg/unified/small/charts/scroll_to_end_small.svg");

        // In this pair the bare key is the small variant: 'Channel' maps to
        // drawing_channel_small.svg and 'Channel large' maps to drawing_channel_large.svg.
        put("Andrew Pitchfork large", "svg/unified/large/charts/drawing_fork_large.svg");
        put("Andrew Pitchfork", "svg/unified/small/charts/drawing_fork_small.svg");
        put("Channel large", "svg/unified/large/charts/drawing_channel_large.svg");
        put("Channel", "svg/unified/small/charts/drawing_channel_small.svg");
        put("Chart Alarms Large", "svg/unified/large/charts/chart_alarms_large.svg");
        put("Chart Alarms Small", "svg/unified/small/charts/chart_alarms_small.svg");
        put("Chart Alarms List Large", "svg/unified/large/charts/chart_alarms_list_large.svg");
        put("Chart Alarms List Small", "svg/unified/small/charts/chart_alarms_list_small.svg");
        // 'Chart Alarms Triggered' has no size word but maps to the large file, while its small
        // partner has Small in its key.
        put("Chart Alarms Triggered", "svg/unified/large/charts/chart_alarms_triggered_large.svg");
        put("Chart Alarms Triggered Small", "svg/unified/small/charts/chart_alarms_triggered_small.svg");
        put("Best Gap large", "svg/unified/large/charts/chart_best_gap_large.svg");
        put("Best Gap", "svg/unified/small/charts/chart_best_gap_small.svg");
        put("Chart Conditional Orders Large", "svg/unified/large/charts/chart_conditional_orders_large.svg");
        put("Chart Conditional Orders Small", "svg/unified/small/charts/chart_conditional_orders_small.svg");
        put("Chart Conditional Orders List Large", "svg/unified/large/charts/chart_conditional_orders_list_large.svg");
        put("Chart Conditional Orders List Small", "svg/unified/small/charts/chart_conditional_orders_list_small.svg");
        // Only large files are registered for the triggered and disabled conditional orders pad.
        // Neither key has a small variant in this table.
        put("Chart Conditional Orders Triggered",
                "svg/unified/large/charts/chart_conditional_orders_pad_triggered_large.svg");
        put("Chart Conditional Orders Disabled",
                "svg/unified/large/charts/chart_conditional_orders_pad_disabled_large.svg");
        put("Enable Dataviews Tooltip large", "svg/unified/large/charts/chart_enable_dataviews_tooltip_large.svg");
        put("Enable Dataviews Tooltip", "svg/unified/small/charts/chart_enable_dataviews_tooltip_small.svg");
        put("Drawing Extended Large", "svg/unified/large/charts/extended_large.svg");
        put("Drawing Extended Small", "svg/unified/small/charts/extended_small.svg");
        // 'Fist cursor' has no size word and maps to the large file; 'Fist cursor Small' maps to
        // the small one.
        put("Fist cursor", "svg/unified/large/charts/chart_fist_cursor_large.svg");
        put("Fist cursor Small", "svg/unified/small/charts/chart_fist_cursor_small.svg");

        // Drawing tools and shapes
        put("Drawing Horizontal Ray Large", "svg/unified/large/charts/horizontal_ray_large.svg");
        // Drawing tool keys take the form 'Drawing … Large' and 'Drawing … Small'. Several of
        // their file names drop the drawing_ prefix that other chart files keep, for example
        // horizontal_ray_large.svg.
        put("Drawing Horizontal Ray Small", "svg/unified/small/charts/horizontal_ray_small.svg");
        put("Drawing Info Line Large", "svg/unified/large/charts/info_line_large.svg");
        put("Drawing Info Line Small", "svg/unified/small/charts/info_line_small.svg");
        // Keys with the 'Chart:' prefix include the colon as part of the name, while their files
        // use a chart_ prefix instead.
        put("Chart:New Imported Large", "svg/unified/large/charts/chart_new_imported_large.svg");
        put("Chart:New Imported Small", "svg/unified/small/charts/chart_new_imported_small.svg");
        put("Chart:New Overlay Large", "svg/unified/large/charts/chart_new_overlay_large.svg");
        put("Chart:New Overlay Small", "svg/unified/small/charts/chart_new_overlay_small.svg");
        put("Show/Hide Primitives Pad large", "svg/unified/large/charts/chart_primitives_pad_large.svg");
        put("Show/Hide Primitives Pad", "svg/unified/small/charts/chart_primitives_pad_small.svg");
        put("Chart Quick Change Large", "svg/unified/large/charts/chart_quick_change_large.svg");
        put("Chart Quick Change Small", "svg/unified/small/charts/chart_quick_change_small.svg");
        // 'Drawing Ray Large' maps to ray_large.svg, while 'Ray Large' further down maps to
        // drawing_ray_large.svg. The two ray keys point to different files.
        put("Drawing Ray Large", "svg/unified/large/charts/ray_large.svg");
        put("Drawing Ray Small", "svg/unified/small/charts/ray_small.svg");
        put("Chart:Swap with Overlay Large", "svg/unified/large/charts/chart_swap_overlay_large.svg");
        put("Chart:Swap with Overlay Small", "svg/unified/small/charts/chart_swap_overlay_small.svg");
        put("Chart Tabelar Data large", "svg/unified/large/charts/chart_tabelar_data_large.svg");
        put("Chart Tabelar Data", "svg/unified/small/charts/chart_tabelar_data_small.svg");
        put("Chart Toolsbar Large", "svg/unified/large/charts/chart_toolsbar_large.svg");
        put("Chart Toolsbar Small", "svg/unified/small/charts/chart_toolsbar_small.svg");
        put("Drawing Trend Line Large", "svg/unified/large/charts/drawing_trendline_large.svg");
        put("Drawing Trend Line Small", "svg/unified/small/charts/drawing_trendline_small.svg");
        put("Drawing Trend Line Angle Large", "svg/unified/large/charts/trend_line_angle_large.svg");
        put("Drawing Trend Line Angle Small", "svg/unified/small/charts/trend_line_angle_small.svg");
        // The synchronization files use the plural charts_ prefix, unlike the chart_ files around
        // them, so their paths must keep that prefix.
        put("Chart:Edit Overlay Synchronization Large",
                "svg/unified/large/charts/charts_edit_overlay_synchronization_large.svg");
        put("Chart:Edit Overlay Synchronization Small",
                "svg/unified/small/charts/charts_edit_overlay_synchronization_small.svg");
        // The two email keys are registered with the chart icons and map to mail_large.svg and
        // mail_small.svg under the charts directories.
        put("Send Email Large", "svg/unified/large/charts/mail_large.svg");
        put("Send Email Small", "svg/unified/small/charts/mail_small.svg");
        // The cyclic arc pairs use Large for the large key and no suffix for the small one.
        // 'Drawing Cyclic Lines' uses both suffixes.
        put("Cyclic Leveled Arc Large", "svg/unified/large/charts/drawing_leveled_cyclic_arc_large.svg");
        put("Cyclic Leveled Arc", "svg/unified/small/charts/drawing_leveled_cyclic_arc_small.svg");
        put("Cyclic Arc Large", "svg/unified/large/charts/drawing_cyclic_arc_large.svg");
        put("Cyclic Arc", "svg/unified/small/charts/drawing_cyclic_arc_small.svg");
        put("Drawing Cyclic Lines Large", "svg/unified/large/charts/cyclic_lines_large.svg");
        put("Drawing Cyclic Lines Small", "svg/unified/small/charts/cyclic_lines_small.svg");
        put("Drawing Path Large", "svg/unified/large/charts/path_large.svg");
        put("Drawing Path Small", "svg/unified/small/charts/path_small.svg");
        // The pattern files keep ABCD in upper case. Resource names in a JAR are matched by exact
        // case, so the path must match the stored file.
        put("Drawing ABCD Pattern Large", "svg/unified/large/charts/ABCD_pattern_large.svg");
        put("Drawing ABCD Pattern Small", "svg/unified/small/charts/ABCD_pattern_small.svg");
        put("Drawing Projection Large", "svg/unified/large/charts/projection_large.svg");
        put("Drawing Projection Small", "svg/unified/small/charts/projection_small.svg");
        put("Drawing Pitchfan Large", "svg/unified/large/charts/pitchfan_large.svg");
        put("Drawing Pitchfan Small", "svg/unified/small/charts/pitchfan_small.svg");
        put("Decrease Gap large", "svg/unified/large/charts/chart_decrease_gap_large.svg");
        put("Decrease Gap", "svg/unified/small/charts/chart_decrease_gap_small.svg");
        put("Draw Regression Trend Large", "svg/unified/large/charts/draw_regression_trend_large.svg");
        put("Draw Regression Trend Small", "svg/unified/small/charts/draw_regression_trend_small.svg");
        put("Drawing Arrow Large", "svg/unified/large/charts/drawing_arrow_large.svg");
        put("Drawing Arrow Small", "svg/unified/small/charts/drawing_arrow_small.svg");
        put("Drawing Cross Line Large", "svg/unified/large/charts/drawing_cross_line_large.svg");
        put("Drawing Cross Line Small", "svg/unified/small/charts/drawing_cross_line_small.svg");
        put("Drawing Disjoint Channel Large", "svg/unified/large/charts/drawing_disjoint_channel_large.svg");
        put("Drawing Disjoint Channel Small", "svg/unified/small/charts/drawing_disjoint_channel_small.svg");
        put("Drawing Flat Top Bottom Large", "svg/unified/large/charts/drawing_flat_top_bottom_large.svg");
        put("Drawing Flat Top Bottom Small", "svg/unified/small/charts/drawing_flat_top_bottom_small.svg");
        put("Drawing Long Position Large", "svg/unified/large/charts/drawing_long_position_large.svg");
        put("Drawing Long Position Small", "svg/unified/small/charts/drawing_long_position_small.svg");
        put("Drawing Short Position Large", "svg/unified/large/charts/drawing_short_position_large.svg");
        put("Drawing Short Position Small", "svg/unified/small/charts/drawing_short_position_small.svg");
        put("Drawing Circle Large", "svg/unified/large/charts/drawing_circle_large.svg");
        put("Drawing Circle Small", "svg/unified/small/charts/drawing_circle_small.svg");
        put("Drawing Arc Large", "svg/unified/large/charts/drawing_arc_large.svg");
        put("Drawing Arc Small", "svg/unified/small/charts/drawing_arc_small.svg");
        put("Drawing Triangle Large", "svg/unified/large/charts/drawing_triangle_large.svg");
        put("Drawing Triangle Small", "svg/unified/small/charts/drawing_triangle_small.svg");
        put("Drawing Date Range Large", "svg/unified/large/charts/drawing_date_range_large.svg");
        put("Drawing Date Range Small", "svg/unified/small/charts/drawing_date_range_small.svg");
        // The range drawings come in date, price, and date-and-price pairs. The price and combined
        // files drop the drawing_ prefix that the date range files keep.
        put("Drawing Price Range Large", "svg/unified/large/charts/price_range_large.svg");
        put("Drawing Price Range Small", "svg/unified/small/charts/price_range_small.svg");
        put("Drawing Date and Price Range Large", "svg/unified/large/charts/date_and_price_range_large.svg");
        put("Drawing Date and Price Range Small", "svg/unified/small/charts/date_and_price_range_small.svg");
        // The 'Drawing Trade-Based Fib Time' keys map to trend_based_fib_time files, so the key
        // and the file differ in their first word.
        put("Drawing Trade-Based Fib Time Large", "svg/unified/large/charts/trend_based_fib_time_large.svg");
        put("Drawing Trade-Based Fib Time Small", "svg/unified/small/charts/trend_based_fib_time_small.svg");
        put("Drawing Rotated Rectangle Large", "svg/unified/large/charts/rotated_rectangle_large.svg");
        put("Drawing Rotated Rectangle Small", "svg/unified/small/charts/rotated_rectangle_small.svg");
        put("Drawing Polyline Large", "svg/unified/large/charts/polyline_large.svg");
        put("Drawing Polyline Small", "svg/unified/small/charts/polyline_small.svg");
        put("Drawing Elliot Impulse Wave Large", "svg/unified/large/charts/elliot_impulse_wave_large.svg");
        put("Drawing Elliot Impulse Wave Small", "svg/unified/small/charts/elliot_impulse_wave_small.svg");
        // The snapped and unsnapped pairs use lower-case 'large' for the large key and no suffix
        // for the small key.
        put("Drawing Snapped large", "svg/unified/large/charts/drawing_snapped_large.svg");
        put("Drawing Snapped", "svg/unified/small/charts/drawing_snapped_small.svg");
        put("Drawing Support Large", "svg/unified/large/charts/drawing_support_large.svg");
        put("Drawing Support Small", "svg/unified/small/charts/drawing_support_small.svg");
        put("Drawing Unsnapped large", "svg/unified/large/charts/drawing_unsnapped_large.svg");
        put("Drawing Unsnapped", "svg/unified/small/charts/drawing_unsnapped_small.svg");
        put("Drawing Vertical Line Large", "svg/unified/large/charts/drawing_vertical_line_large.svg");
        put("Drawing Vertical Line Small", "svg/unified/small/charts/drawing_vertical_line_small.svg");
        // The ellipse pair maps to drawing_ellipse_large.svg and drawing_ellipse_small.svg. Most
        // pairs from here to 'Text' follow this form, but a few, such as the box pair further
        // down, use Large and Small with files that lack the drawing_ prefix.
        put("Ellipse large", "svg/unified/large/charts/drawing_ellipse_large.svg");
        put("Ellipse", "svg/unified/small/charts/drawing_ellipse_small.svg");
        put("Erase All large", "svg/unified/large/charts/drawing_erase_all_large.svg");
        put("Erase All", "svg/unified/small/charts/drawing_erase_all_small.svg");
        put("Erase large", "svg/unified/large/charts/drawing_erase_large.svg");
        put("Erase", "svg/unified/small/charts/drawing_erase_small.svg");
        put("Fibonacci Arc Large", "svg/unified/large/charts/drawing_fibonacci_arc_large.svg");
        put("Fibonacci Arc", "svg/unified/small/charts/drawing_fibonacci_arc_small.svg");
        put("Fibonacci Extensions Large", "svg/unified/large/charts/drawing_fibonacci_extensions_large.svg");
        put("Fibonacci Extensions", "svg/unified/small/charts/drawing_fibonacci_extensions_small.svg");
        put("Fibonacci fan large", "svg/unified/large/charts/drawing_fibonacci_fan_large.svg");
        put("Fibonacci fan", "svg/unified/small/charts/drawing_fibonacci_fan_small.svg");
        put("Fibonacci Levels Large", "svg/unified/large/charts/drawing_fibonacci_levels_large.svg");
        put("Fibonacci Levels", "svg/unified/small/charts/drawing_fibonacci_levels_small.svg");
        put("Fibonacci Retracement Large", "svg/unified/large/charts/drawing_fibonacci_retracement_large.svg");
        put("Fibonacci Retracement", "svg/unified/small/charts/drawing_fibonacci_retracement_small.svg");
        put("Gann fan large", "svg/unified/large/charts/drawing_gann_fan_large.svg");
        put("Gann fan", "svg/unified/small/charts/drawing_gann_fan_small.svg");
        put("Gann Retracement large", "svg/unified/large/charts/drawing_gann_retracement_large.svg");
        put("Gann Retracement", "svg/unified/small/charts/drawing_gann_retracement_small.svg");
        put("Gann Box Large", "svg/unified/large/charts/gann_box_large.svg");
        put("Gann Box Small", "svg/unified/small/charts/gann_box_small.svg");
        put("Increase Gap large", "svg/unified/large/charts/chart_increase_gap_large.svg");
        put("Increase Gap", "svg/unified/small/charts/chart_increase_gap_small.svg");
        put("Indicators large", "svg/unified/large/charts/chart_indicators_large.svg");
        put("Indicators", "svg/unified/small/charts/chart_indicators_small.svg");
        put("Info box large", "svg/unified/large/charts/chart_info_large.svg");
        put("Info box", "svg/unified/small/charts/chart_info_small.svg");
        put("New Chart large", "svg/unified/large/charts/chart_new_large.svg");
        put("New Chart", "svg/unified/small/charts/chart_new_small.svg");
        // The order entry actions view toggle is registered among the chart icons, with files from
        // large/charts and small/charts.
        put("OE Actions View Large", "svg/unified/large/charts/switch_oe_actions_view_large.svg");
        put("OE Actions View", "svg/unified/small/charts/switch_oe_actions_view_small.svg");
        put("Peak And Through Large", "svg/unified/large/charts/peak_and_through_large.svg");
        put("Peak And Through", "svg/unified/small/charts/peak_and_through_small.svg");
        put("Drawing Pen Free Style Large", "svg/unified/large/charts/drawing_pen_free_style_large.svg");
        put("Drawing Pen Free Style Small", "svg/unified/small/charts/drawing_pen_free_style_small.svg");
        put("P&L Calculator Line large", "svg/unified/large/charts/P&L_calculator_large.svg");
        put("P&L Calculator Line", "svg/unified/small/charts/P&L_calculator_small.svg");
        put("P&L Calculator Line large", "svg/unified/large/charts/currency_line_large.svg");
        put("P&L Calculator Line", "svg/unified/small/charts/currency_line_small.svg");
        put("Pointer large", "svg/unified/large/charts/drawing_pointer_large.svg");
        put("Pointer", "svg/unified/small/charts/drawing_pointer_small.svg");
        put("Ray Large", "svg/unified/large/charts/drawing_ray_large.svg");
        put("Ray", "svg/unified/small/charts/drawing_ray_small.svg");
        put("Rectangle large", "svg/unified/large/charts/drawing_rectangle_large.svg");
        put("Rectangle", "svg/unified/small/charts/drawing_rectangle_small.svg");
        put("Speed Resistance Arc Large", "svg/unified/large/charts/drawing_speed_resistance_arc_large.svg");
        put("Speed Resistance Arc", "svg/unified/small/charts/drawing_speed_resistance_arc_small.svg");
        put("Speed resistance fan large", "svg/unified/large/charts/drawing_speed_resistance_fan_large.svg");
        put("Speed resistance fan", "svg/unified/small/charts/drawing_speed_resistance_fan_small.svg");
        put("Text large", "svg/unified/large/charts/drawing_text_large.svg");
        put("Text", "svg/unified/small/charts/drawing_text_small.svg");
        // These keys map to drawing_line files, while 'Drawing Trend Line Large' and 'Drawing
        // Trend Line Small' map to drawing_trendline files. The two names give different images.
        put("Trend Line Large", "svg/unified/large/charts/drawing_line_large.svg");
        put("Trend Line Small", "svg/unified/small/charts/drawing_line_small.svg");

        // Drawing categories
        put("Drawing Category Arcs Small", "svg/unified/small/charts/arcs_category_small.svg");
        // The category keys are named 'Drawing Category <group> <size>'; for example, 'Drawing
        // Category Rays Large' gives large/charts/rays_category_large.svg. There are nine groups:
        // arcs, fans, levels, lines, others, patterns, ranges, rays and shapes.
        put("Drawing Category Arcs Large", "svg/unified/large/charts/arcs_category_large.svg");
        put("Drawing Category Fans Small", "svg/unified/small/charts/fans_category_small.svg");
        put("Drawing Category Fans Large", "svg/unified/large/charts/fans_category_large.svg");
        put("Drawing Category Levels Small", "svg/unified/small/charts/levels_category_small.svg");
        put("Drawing Category Levels Large", "svg/unified/large/charts/levels_category_large.svg");
        put("Drawing Category Lines Small", "svg/unified/small/charts/lines_category_small.svg");
        put("Drawing Category Lines Large", "svg/unified/large/charts/lines_category_large.svg");
        put("Drawing Category Others Small", "svg/unified/small/charts/others_category_small.svg");
        put("Drawing Category Others Large", "svg/unified/large/charts/others_category_large.svg");
        put("Drawing Category Patterns Small", "svg/unified/small/charts/patterns_category_small.svg");
        put("Drawing Category Patterns Large", "svg/unified/large/charts/patterns_category_large.svg");
        put("Drawing Category Ranges Small", "svg/unified/small/charts/ranges_category_small.svg");
        put("Drawing Category Ranges Large", "svg/unified/large/charts/ranges_category_large.svg");
        put("Drawing Category Rays Small", "svg/unified/small/charts/rays_category_small.svg");
        put("Drawing Category Rays Large", "svg/unified/large/charts/rays_category_large.svg");
        put("Drawing Category Shapes Small", "svg/unified/small/charts/shapes_category_small.svg");
        put("Drawing Category Shapes Large", "svg/unified/large/charts/shapes_category_large.svg");
    }

    /**
     * Register desktop application module icons
     */
    private void addDesktopIcons() {
        // Account-related modules
        put("Desktop Account Entitlements Large", "svg/unified/large/desktop/account_entitlements_large.svg");
        // Module keys take the form 'Desktop <name> Large' and 'Desktop <name> Small', with files
        // in large/desktop and small/desktop. The file stem often differs from the key; for
        // example, 'Desktop Account Status Large' gives account_information_large.svg.
        put("Desktop Account Entitlements Small", "svg/unified/small/desktop/account_entitlements_small.svg");
        put("Desktop Account Large", "svg/unified/large/desktop/account_large.svg");
        put("Desktop Account Small", "svg/unified/small/desktop/account_small.svg");
        put("Desktop Account Risk Monitor Large", "svg/unified/large/desktop/account_risk_monitor_large.svg");
        put("Desktop Account Risk Monitor Small", "svg/unified/small/desktop/account_risk_monitor_small.svg");
        put("Desktop Positions Risk Monitor Large", "svg/unified/large/desktop/positions_risk_monitor_large.svg");
        put("Desktop Client Portal Large", "svg/unified/large/desktop/client_portal_large.svg");
        put("Desktop Positions Risk Monitor Small", "svg/unified/small/desktop/positions_risk_monitor_small.svg");
        put("Desktop Client Portal Small", "svg/unified/small/desktop/client_portal_small.svg");
        put("Desktop Account Status Large", "svg/unified/large/desktop/account_information_large.svg");
        put("Desktop Account Status Small", "svg/unified/small/desktop/account_information_small.svg");
        put("Desktop Account Summary Large", "svg/unified/large/desktop/account_summary_large.svg");
        put("Desktop Account Summary Small", "svg/unified/small/desktop/account_summary_small.svg");

        // The audio keys cover three topics (agricultural, financial and grains), each with one
        // large and one small file.
        put("Desktop Agricultural Audio Large", "svg/unified/large/desktop/agricultural_audio_large.svg");
        put("Desktop Agricultural Audio Small", "svg/unified/small/desktop/agricultural_audio_small.svg");
        put("Desktop Alarms Large", "svg/unified/large/desktop/alarms_large.svg");
        put("Desktop Alarms Small", "svg/unified/small/desktop/alarms_small.svg");
        // The 'Algo Trading' keys have no Desktop prefix and map to algo_trading_temporary files.
        // 'Desktop Trading Algos' further down maps to trading_algorithms files.
        put("Algo Trading Large", "svg/unified/large/desktop/algo_trading_temporary_large.svg");
        put("Algo Trading Small", "svg/unified/small/desktop/algo_trading_temporary_small.svg");
        put("Desktop All Orders Large", "svg/unified/large/desktop/all_orders_large.svg");
        put("Desktop All Orders Small", "svg/unified/small/desktop/all_orders_small.svg");
        put("Desktop Basic Options Large", "svg/unified/large/desktop/basic_options_large.svg");
        put("Desktop Basic Options Small", "svg/unified/small/desktop/basic_options_small.svg");
        put("Desktop Broker Workstation Large", "svg/unified/large/desktop/broker_workstation_large.svg");
        put("Desktop Broker Workstation Small", "svg/unified/small/desktop/broker_workstation_small.svg");
        // 'Desktop BT' maps to block_trades files. The small path is written
        // bLock_trades_small.svg, with a capital L, and resource names match by exact case, so the
        // path must match the file as it is stored.
        put("Desktop BT Large", "svg/unified/large/desktop/block_trades_large.svg");
        put("Desktop BT Small", "svg/unified/small/desktop/bLock_trades_small.svg");
        put("Desktop Change Months Large", "svg/unified/large/desktop/change_months_large.svg");
        put("Desktop Change Months Small", "svg/unified/small/desktop/change_months_small.svg");
        put("Desktop Chart Large", "svg/unified/large/desktop/chart_large.svg");
        put("Desktop Chart Small", "svg/unified/small/desktop/chart_small.svg");
        put("Desktop Contra Orders Monitor Large", "svg/unified/large/desktop/contra_orders_monitor_large.svg");
        put("Desktop Contra Orders Monitor Small", "svg/unified/small/desktop/contra_orders_monitor_small.svg");
        put("Desktop Contract Details Large", "svg/unified/large/desktop/contract_details_large.svg");
        put("Desktop Contract Details Small", "svg/unified/small/desktop/contract_details_small.svg");
        put("Desktop Conditional Orders Large", "svg/unified/large/desktop/conditional_orders_large.svg");
        put("Desktop Conditional Orders Small", "svg/unified/small/desktop/conditional_orders_small.svg");
        put("Desktop Current Margins Large", "svg/unified/large/desktop/current_margins_large.svg");
        put("Desktop Current Margins Small", "svg/unified/small/desktop/current_margins_small.svg");
        put("Desktop Daily Research Large", "svg/unified/large/desktop/daily_research_large.svg");
        put("Desktop Daily Research Small", "svg/unified/small/desktop/daily_research_small.svg");

        // The product type chooses the file behind two fixed keys. Type 19 gives
        // data_suite_large.svg and data_suite_small.svg; any other type gives data_pages files.
        // Callers always find 'Desktop Data Suite Large' and 'Desktop Data Suite Small'; only the
        // image changes.
        if (ProductConfig.getProductType() == 19) {
            put("Desktop Data Suite Large", "svg/unified/large/desktop/data_suite_large.svg");
            put("Desktop Data Suite Small", "svg/unified/small/desktop/data_suite_small.svg");
        } else {
            // Every type other than 19 takes this branch, including 8, 25 and 1, which
            // addGeneralIcons checks.
            put("Desktop Data Suite Large", "svg/unified/large/desktop/data_pages_large.svg");
            put("Desktop Data Suite Small", "svg/unified/small/desktop/data_pages_small.svg");
        }

        put("Desktop Depth Of Market Large", "svg/unified/large/desktop/depth_of_market_large.svg");
        put("Desktop Depth Of Market Small", "svg/unified/small/desktop/depth_of_market_small.svg");
        put("Desktop Display RFQ Large", "svg/unified/large/desktop/display_rfq_large.svg");
        put("Desktop Display RFQ Small", "svg/unified/small/desktop/display_rfq_small.svg");
        put("Desktop ENLT Orders Monitor Large", "svg/unified/large/desktop/enlt_orders_monitor_large.svg");
        put("Desktop ENLT Orders Monitor Small", "svg/unified/small/desktop/enlt_orders_monitor_small.svg");
        // 'Desktop Epx' maps to e-px_large.svg and e-px_small.svg, the only desktop file names
        // here that contain a hyphen.
        put("Desktop Epx Large", "svg/unified/large/desktop/e-px_large.svg");
        put("Desktop Epx Small", "svg/unified/small/desktop/e-px_small.svg");
        put("Desktop EQT Monitor Large", "svg/unified/large/desktop/eqt_monitor_frame_large.svg");
        put("Desktop EQT Monitor Small", "svg/unified/small/desktop/eqt_monitor_frame_small.svg");
        put("Desktop Trading Algos Small", "svg/unified/small/desktop/trading_algorithms_small.svg");
        put("Desktop Trading Algos Large", "svg/unified/large/desktop/trading_algorithms_large.svg");
        put("Desktop Equity Derivatives Large", "svg/unified/large/desktop/equity_derivatives_large.svg");
        put("Desktop Equity Derivatives Small", "svg/unified/small/desktop/equity_derivatives_small.svg");
        // 'Desktop Eqv' maps to equivalents files; the abbreviation appears only in the key.
        put("Desktop Eqv Large", "svg/unified/large/desktop/equivalents_large.svg");
        put("Desktop Eqv Small", "svg/unified/small/desktop/equivalents_small.svg");
        put("Desktop Eris Exchange Large", "svg/unified/large/desktop/eris_exchange_large.svg");
        put("Desktop Eris Exchange Small", "svg/unified/small/desktop/eris_exchange_small.svg");
        // The event based keys map to files with a _frame suffix, like the EQT monitor files
        // above.
        put("Desktop Event Based Large", "svg/unified/large/desktop/event_based_options_frame_large.svg");
        put("Desktop Event Based Small", "svg/unified/small/desktop/event_based_options_frame_small.svg");

        put("Desktop Export Settings Large", "svg/unified/large/desktop/export_settings_large.svg");
        put("Desktop Export Settings Small", "svg/unified/small/desktop/export_settings_small.svg");
        put("Desktop Extension Large", "svg/unified/large/desktop/launcher_large.svg");
        put("Desktop Extension Small", "svg/unified/small/desktop/launcher_small.svg");
        put("Desktop Financial Audio Large", "svg/unified/large/desktop/financial_audio_large.svg");
        put("Desktop Financial Audio Small", "svg/unified/small/desktop/financial_audio_small.svg");
        put("Desktop Forward Curve Large", "svg/unified/large/desktop/forward_curve_large.svg");
        put("Desktop Forward Curve Small", "svg/unified/small/desktop/forward_curve_small.svg");
        put("Desktop Futures Line Large", "svg/unified/large/desktop/futures_line_large.svg");
        put("Desktop Futures Line Small", "svg/unified/small/desktop/futures_line_small.svg");
        put("Desktop Grains Audio Large", "svg/unified/large/desktop/grains_audio_large.svg");
        put("Desktop Grains Audio Small", "svg/unified/small/desktop/grains_audio_small.svg");
        put("Desktop Import Settings Large", "svg/unified/large/desktop/import_settings_large.svg");
        put("Desktop Import Settings Small", "svg/unified/small/desktop/import_settings_small.svg");
        put("Desktop Indicator Builder Large", "svg/unified/large/desktop/indicator_builder_large.svg");
        put("Desktop Indicator Builder Small", "svg/unified/small/desktop/indicator_builder_small.svg");
        put("Desktop Infoline Large", "svg/unified/large/desktop/infoline_large.svg");
        put("Desktop Infoline Small", "svg/unified/small/desktop/infoline_small.svg");
        // The 'Internet' keys have no Desktop prefix, although their files sit in the desktop
        // directories.
        put("Internet Large", "svg/unified/large/desktop/internet_large.svg");
        put("Internet Small", "svg/unified/small/desktop/internet_small.svg");

        put("Desktop Latest Publications Large", "svg/unified/large/desktop/latest_publications_large.svg");
        put("Desktop Latest Publications Small", "svg/unified/small/desktop/latest_publications_small.svg");
        put("Desktop Live Help Large", "svg/unified/large/desktop/live_help_large.svg");
        put("Desktop Live Help Small", "svg/unified/small/desktop/live_help_small.svg");
        put("Desktop Market Making Large", "svg/unified/large/desktop/market_maker_large.svg");
        put("Desktop Market Making Small", "svg/unified/small/desktop/market_maker_small.svg");
        put("Desktop Monitor Large", "svg/unified/large/desktop/monitor_large.svg");
        put("Desktop Monitor Small", "svg/unified/small/desktop/monitor_small.svg");
        put("Desktop News Cards Small", "svg/unified/small/desktop/news_cards_small.svg");
        put("Desktop News Cards Large", "svg/unified/large/desktop/news_cards_large.svg");
        put("Desktop News Large", "svg/unified/large/desktop/news_large.svg");
        put("Desktop News Small", "svg/unified/small/desktop/news_small.svg");

        put("Desktop Options - All Months Large", "svg/unified/large/desktop/options_all_months_large.svg");
        put("Desktop Options - All Months Small", "svg/unified/small/desktop/options_all_months_small.svg");
        put("Desktop Order Entry Ticket Large", "svg/unified/large/desktop/order_entry_ticket_large.svg");
        put("Desktop Order Entry Ticket Small", "svg/unified/small/desktop/order_entry_ticket_small.svg");
        // The LSN news keys map to qtnews files, so the key and the file stem differ.
        put("Desktop LSN News Large", "svg/unified/large/desktop/qtnews_large.svg");
        put("Desktop LSN News Small", "svg/unified/small/desktop/qtnews_small.svg");

        put("Desktop PFChart Large", "svg/unified/large/desktop/pfchart_large.svg");
        put("Desktop PFChart Small", "svg/unified/small/desktop/pfchart_small.svg");

        put("Desktop Place RFQ Large", "svg/unified/large/desktop/place_rfq_large.svg");
        put("Desktop Place RFQ Small", "svg/unified/small/desktop/place_rfq_small.svg");
        put("Desktop Pocket Calendar Large", "svg/unified/large/desktop/pocket_calendar_large.svg");
        put("Desktop Pocket Calendar Small", "svg/unified/small/desktop/pocket_calendar_small.svg");
        put("Desktop Price Ladder Large", "svg/unified/large/desktop/price_ladder_large.svg");
        put("Desktop Price Ladder Small", "svg/unified/small/desktop/price_ladder_small.svg");
        put("Desktop QST Hub Large", "svg/unified/large/desktop/qst_hub_large.svg");
        put("Desktop QST Hub Small", "svg/unified/small/desktop/qst_hub_small.svg");

        put("Desktop Quick Entry Large", "svg/unified/large/desktop/quick_entry_large.svg");
        put("Desktop Quick Entry Small", "svg/unified/small/desktop/quick_entry_small.svg");
        put("Desktop Quote Board Large", "svg/unified/large/desktop/quote_board_large.svg");
        put("Desktop Quote Board Small", "svg/unified/small/desktop/quote_board_small.svg");
        put("Desktop Quotes Page Large", "svg/unified/large/desktop/quotes_page_large.svg");
        put("Desktop Quotes Page Small", "svg/unified/small/desktop/quotes_page_small.svg");
        put("Desktop Snapshot Large", "svg/unified/large/desktop/snapshot_large.svg");
        put("Desktop Snapshot Small", "svg/unified/small/desktop/snapshot_small.svg");
        put("Desktop Spread Large", "svg/unified/large/desktop/spread_large.svg");
        put("Desktop Spread Small", "svg/unified/small/desktop/spread_small.svg");
        put("Desktop Spread Matrix Large", "svg/unified/large/desktop/spread_matrix_large.svg");
        put("Desktop Spread Matrix Small", "svg/unified/small/desktop/spread_matrix_small.svg");
        put("Desktop Symbol Search Large", "svg/unified/large/desktop/symbol_search_large.svg");
        put("Desktop Symbol Search Small", "svg/unified/small/desktop/symbol_search_small.svg");
        put("Desktop Terminal Large", "svg/unified/large/desktop/terminal_large.svg");
        put("Desktop Terminal Small", "svg/unified/small/desktop/terminal_small.svg");
        put("Desktop Ticker Large", "svg/unified/large/desktop/ticker_large.svg");
        put("Desktop Ticker Small", "svg/unified/small/desktop/ticker_small.svg");
        put("Desktop Time & Sales Large", "svg/unified/large/desktop/time_and_sales_large.svg");
        put("Desktop Time & Sales Small", "svg/unified/small/desktop/time_and_sales_small.svg");
        put("Desktop Trade Blotter Large", "svg/unified/large/desktop/trade_blotter_large.svg");
        put("Desktop Trade Blotter Small", "svg/unified/small/desktop/trade_blotter_small.svg");
        put("Desktop Trade Ticket Large", "svg/unified/large/desktop/trade_ticket_large.svg");
        put("Desktop Trade Ticket Small", "svg/unified/small/desktop/trade_ticket_small.svg");
        put("Desktop Trades Recap Large", "svg/unified/large/desktop/trades_recap_large.svg");
        put("Desktop Trades Recap Small", "svg/unified/small/desktop/trades_recap_small.svg");
        put("Desktop Trades Summary Large", "svg/unified/large/desktop/trades_summary_large.svg");
        put("Desktop Trades Summary Small", "svg/unified/small/desktop/trades_summary_small.svg");
        put("Desktop Twitter Updates Large", "svg/unified/large/desktop/twitter_updates_large.svg");
        put("Desktop Twitter Updates Small", "svg/unified/small/desktop/twitter_updates_small.svg");
        put("Desktop UDS Large", "svg/unified/large/desktop/uds_large.svg");
        put("Desktop UDS Small", "svg/unified/small/desktop/uds_small.svg");
        put("Desktop Weather Large", "svg/unified/large/desktop/weather_large.svg");
        put("Desktop Weather Small", "svg/unified/small/desktop/weather_small.svg");
        put("Desktop Web API Large", "svg/unified/large/desktop/web_api_large.svg");
        put("Desktop Web API Small", "svg/unified/small/desktop/web_api_small.svg");
        put("Desktop What If Price Changes Large", "svg/unified/large/desktop/what_if_price_changes_large.svg");
        put("Desktop What If Price Changes Small", "svg/unified/small/desktop/what_if_price_changes_small.svg");
        put("Desktop Yahoo Finance Large", "svg/unified/large/desktop/yahoo_finance_large.svg");
        put("Desktop Yahoo Finance Small", "svg/unified/small/desktop/yahoo_finance_small.svg");
        put("Desktop CME Spread Info Large", "svg/unified/large/desktop/CME_spreads_info_large.svg");
        put("Desktop CME Spread Info Small", "svg/unified/small/desktop/CME_spreads_info_small.svg");

        // Options and configuration
        put("Options large", "svg/unified/large/desktop/options_large.svg");
        // 'Options large'/'Options' and 'Desktop Options Large'/'Desktop Options Small' register
        // the same two files under two pairs of keys, so either name gives the same image.
        put("Options", "svg/unified/small/desktop/options_small.svg");
        put("Desktop Options Large", "svg/unified/large/desktop/options_large.svg");
        put("Desktop Options Small", "svg/unified/small/desktop/options_small.svg");
        // The 'Override Font' keys map to override files in the desktop tree. The unsized
        // 'Override' key in addGeneralToolIcons uses common/general/override.svg instead.
        put("Override Font large", "svg/unified/large/desktop/override_large.svg");
        put("Override Font small", "svg/unified/small/desktop/override_small.svg");
        // From here to the end of the method the files come from large/general and small/general,
        // even though the keys carry the Desktop prefix. 'Desktop Print' and the later 'Print
        // large'/'Print' use the same print files.
        put("Desktop Print Large", "svg/unified/large/general/print_large.svg");
        put("Desktop Print Small", "svg/unified/small/general/print_small.svg");
        put("QDS Large", "svg/unified/large/general/qds_large.svg");
        put("QDS Small", "svg/unified/small/general/qds_small.svg");
        // These keys map to app_preff files, while 'Preferences large' and 'Preferences' in
        // addGeneralActionIcons map to preff files.
        put("Desktop Preferrences Large", "svg/unified/large/general/app_preff_large.svg");
        put("Desktop Preferrences Small", "svg/unified/small/general/app_preff_small.svg");

        // The large key here ends in an all-capital LARGE and its partner ends in Small. Both map
        // to web files in the general directories.
        put("Desktop Ran Web LARGE", "svg/unified/large/general/web_large.svg");
        put("Desktop Ran Web Small", "svg/unified/small/general/web_small.svg");
    }

    /**
     * Register general action icons for common operations
     */
    private void addGeneralActionIcons() {
        // Account and editing actions
        put("Account Groups Editor large", "svg/unified/large/general/account_group_large.svg");
        // General action pairs mostly use 'name large' for the large file and the bare name for
        // the small one, with files in large/general and small/general. The exceptions use Large
        // and Small, for example 'Export Settings Large'.
        put("Account Groups Editor", "svg/unified/small/general/account_group_small.svg");
        // 'Confirmation', 'Error' and 'Warning' map to message_dialog_ files whose stems are
        // question, error and exclamation, so the dialog kind is named differently in the key and
        // in the file.
        put("Confirmation large", "svg/unified/large/general/message_dialog_question_large.svg");
        put("Confirmation", "svg/unified/small/general/message_dialog_question_small.svg");
        // These contract details keys use the general directories, while 'Desktop Contract
        // Details' in addDesktopIcons uses the desktop ones.
        put("Contract Details Large", "svg/unified/large/general/contract_details_large.svg");
        put("Contract Details", "svg/unified/small/general/contract_details_small.svg");
        put("Contract Lookup large", "svg/unified/large/general/contract_lookup_large.svg");
        put("Contract Lookup", "svg/unified/small/general/contract_lookup_small.svg");

        // Copy/paste operations
        put("Copy Paste mode large", "svg/unified/large/general/select_mode_large.svg");
        // The 'Copy Paste mode' keys map to select_mode files, and 'Deselect mode' below maps to
        // deselect_mode files.
        put("Copy Paste mode", "svg/unified/small/general/select_mode_small.svg");
        put("Copy to clipboard large", "svg/unified/large/general/copy_to_clipboard_large.svg");
        put("Copy to clipboard", "svg/unified/small/general/copy_to_clipboard_small.svg");

        put("Preff", "svg/unified/large/general/preff_vol_skew_large.svg");
        put("Preff", "svg/unified/small/general/preff_vol_skew_small.svg");
        put("Decrease Font large", "svg/unified/large/general/decrease_font_large.svg");
        put("Decrease Font", "svg/unified/small/general/decrease_font_small.svg");
        put("Delete large", "svg/unified/large/general/delete_large.svg");
        put("Delete", "svg/unified/small/general/delete_small.svg");
        put("Deselect mode large", "svg/unified/large/general/deselect_mode_large.svg");
        put("Deselect mode", "svg/unified/small/general/deselect_mode_small.svg");
        // The alert pair lists Small before Large. The general 'Trades Recap' files that follow
        // are separate from the desktop files of 'Desktop Trades Recap'.
        put("Alert Small", "svg/unified/small/general/alert_small.svg");
        put("Alert Large", "svg/unified/large/general/alert_large.svg");
        put("Trades Recap Large", "svg/unified/large/general/trades_recap_large.svg");
        put("Trades Recap Small", "svg/unified/small/general/trades_recap_small.svg");

        // General tools
        put("double latin cross large", "svg/unified/large/general/double_latin_cross_large.svg");
        // The cross keys use lower-case large and small suffixes, for both the double and the
        // single latin cross.
        put("double latin cross small", "svg/unified/small/general/double_latin_cross_small.svg");
        put("Edit icon large", "svg/unified/large/general/edit_icon_large.svg");
        put("Edit icon small", "svg/unified/small/general/edit_icon_small.svg");
        put("Error large", "svg/unified/large/general/message_dialog_error_large.svg");
        put("Error", "svg/unified/small/general/message_dialog_error_small.svg");
        put("Export Settings Large", "svg/unified/large/general/export_settings_large.svg");
        put("Export Settings Small", "svg/unified/small/general/export_settings_small.svg");
        // The 'ext mgr' keys are lower case and map to ext_mgr files.
        put("ext mgr large", "svg/unified/large/general/ext_mgr_large.svg");
        put("ext mgr", "svg/unified/small/general/ext_mgr_small.svg");
        put("Filter Large", "svg/unified/large/general/filter_large.svg");
        put("Filter", "svg/unified/small/general/filter_small.svg");
        // 'Find' and 'Home' map to files with the help_ prefix (help_find and help_home), next to
        // 'Help', which maps to help_small.svg.
        put("Find large", "svg/unified/large/general/help_find_large.svg");
        put("Find", "svg/unified/small/general/help_find_small.svg");
        // The Frame keys reuse module names from addDesktopIcons but map to separate files in the
        // general directories. For example, 'Frame Price Ladder Large' gives
        // large/general/price_ladder_large.svg, while 'Desktop Price Ladder Large' gives
        // large/desktop/price_ladder_large.svg.
        put("Frame Depth Of Market Large", "svg/unified/large/general/depth_of_market_large.svg");
        put("Frame Depth Of Market Small", "svg/unified/small/general/depth_of_market_small.svg");
        put("Frame Price Ladder Large", "svg/unified/large/general/price_ladder_large.svg");
        put("Frame Price Ladder Small", "svg/unified/small/general/price_ladder_small.svg");
        put("Frame Trade Ticket Large", "svg/unified/large/general/trade_ticket_large.svg");
        put("Frame Trade Ticket Small", "svg/unified/small/general/trade_ticket_small.svg");
        put("Help large", "svg/unified/large/general/help_large.svg");
        put("Help", "svg/unified/small/general/help_small.svg");

        // Navigation and display
        put("Hide Tabs large", "svg/unified/large/general/tabs_hide_large.svg");
        put("Hide Tabs", "svg/unified/small/general/tabs_hide_small.svg");
        put("Home large", "svg/unified/large/general/help_home_large.svg");
        put("Home", "svg/unified/small/general/help_home_small.svg");
        put("Hub Publish Large", "svg/unified/large/general/hub_publish_large.svg");
        put("Hub Publish Small", "svg/unified/small/general/hub_publish_small.svg");
        put("Import Settings Large", "svg/unified/large/general/import_settings_large.svg");
        put("Import Settings Small", "svg/unified/small/general/import_settings_small.svg");
        put("Increase Font large", "svg/unified/large/general/increase_font_large.svg");
        put("Increase Font", "svg/unified/small/general/increase_font_small.svg");
        put("Info large", "svg/unified/large/general/info_large.svg");
        put("Info", "svg/unified/small/general/info_small.svg");

        // The 'Jpeg Auto Saver' and 'Jpeg' pairs use separate files, jpeg_auto_saver and jpeg.
        put("Jpeg Auto Saver large", "svg/unified/large/general/jpeg_auto_saver_large.svg");
        put("Jpeg Auto Saver", "svg/unified/small/general/jpeg_auto_saver_small.svg");
        put("Jpeg large", "svg/unified/large/general/jpeg_large.svg");
        put("Jpeg", "svg/unified/small/general/jpeg_small.svg");
        put("latin cross large", "svg/unified/large/general/latin_cross_large.svg");
        put("latin cross small", "svg/unified/small/general/latin_cross_small.svg");
        // Here the bare keys 'minus' and 'plus' name the large red files, and the _small keys name
        // the small ones. This is the reverse of most pairs in this method. 'Plus large' and
        // 'plus' map to the same large file.
        put("minus", "svg/unified/large/general/minus_red_large.svg");
        put("minus_small", "svg/unified/small/general/minus_red_small.svg");

        // Trading modes
        put("One click trading mode large", "svg/unified/large/general/oneclicktrading_mode_large.svg");
        // The 'One click trading mode' keys map to oneclicktrading_mode files, which join the
        // words together.
        put("One click trading mode", "svg/unified/small/general/oneclicktrading_mode_small.svg");
        put("Open positions large", "svg/unified/large/general/open_positions_large.svg");
        put("Open positions small", "svg/unified/small/general/open_positions_small.svg");
        put("Order Entry Preferences large", "svg/unified/large/general/oe_preff_large.svg");
        put("Order Entry Preferences", "svg/unified/small/general/oe_preff_small.svg");
        // The paper trading editor lists its small key first, and the small key is the bare name.
        put("Paper Trading Editor", "svg/unified/small/general/paper_trading_edit_small.svg");
        put("Paper Trading Editor large", "svg/unified/large/general/paper_trading_edit_large.svg");

        // Common UI actions
        put("Paste large", "svg/unified/large/general/paste_large.svg");
        put("Paste", "svg/unified/small/general/paste_small.svg");
        // 'Pin' and 'Unpin' name the large files, while 'Pin News' and 'Unpin News' name the small
        // ones. These pairs are told apart by the word News rather than by a size suffix.
        put("Pin", "svg/unified/large/general/pin_large.svg");
        put("Pin News", "svg/unified/small/general/pin_small.svg");
        put("Plus large", "svg/unified/large/general/plus_red_large.svg");
        put("plus", "svg/unified/large/general/plus_red_large.svg");
        put("plus_small", "svg/unified/small/general/plus_red_small.svg");
        put("Pocket Calendar Large", "svg/unified/large/general/pocket_calendar_large.svg");
        put("Pocket Calendar Small", "svg/unified/small/general/pocket_calendar_small.svg");
        put("Preferences large", "svg/unified/large/general/preff_large.svg");
        put("Preferences", "svg/unified/small/general/preff_small.svg");
        put("Print large", "svg/unified/large/general/print_large.svg");
        put("Print", "svg/unified/small/general/print_small.svg");
        // 'Print selected large' and 'Print Selected' differ in the case of one word, so this pair
        // is not simply the same words with a suffix added.
        put("Print selected large", "svg/unified/large/general/print_selected_large.svg");
        put("Print Selected", "svg/unified/small/general/print_selected_small.svg");

        // System operations
        put("Rebuild Large", "svg/unified/large/general/rebuild_large.svg");
        // The rebuild, redo and undo pairs use Large and Small suffixes, while the refresh pairs
        // use 'large' and a bare name.
        put("Rebuild Small", "svg/unified/small/general/rebuild_small.svg");
        put("Redo Large", "svg/unified/large/general/redo_large.svg");
        put("Redo Small", "svg/unified/small/general/redo_small.svg");
        put("Refresh delayed large", "svg/unified/large/general/refresh_delayed_large.svg");
        put("Refresh delayed", "svg/unified/small/general/refresh_delayed_small.svg");
        put("Refresh large", "svg/unified/large/general/refresh_large.svg");
        put("Refresh", "svg/unified/small/general/refresh_small.svg");
        // There are three refresh variants (plain, OE and OE Messages), which map to refresh,
        // refresh_oe and refresh_oe_msg files.
        put("Refresh OE large", "svg/unified/large/general/refresh_oe_large.svg");
        put("Refresh OE", "svg/unified/small/general/refresh_oe_small.svg");
        put("Refresh OE Messages large", "svg/unified/large/general/refresh_oe_msg_large.svg");
        put("Refresh OE Messages", "svg/unified/small/general/refresh_oe_msg_small.svg");
        // The 'Resize Layout' keys map to reset_layout files, so the key and the file describe the
        // action with different words.
        put("Resize Layout Large", "svg/unified/large/general/reset_layout_large.svg");
        put("Resize Layout", "svg/unified/small/general/reset_layout_small.svg");
        put("Screenshot Large", "svg/unified/large/general/screenshot_large.svg");
        put("Screenshot Small", "svg/unified/small/general/screenshot_small.svg");

        // Order book operations
        put("Shared Order Book Down Large", "svg/unified/large/general/sob_large.svg");
        // The 'Shared Order Book Down' keys map to sob files, while the 'Shared Order Book' keys
        // map to not_sob files.
        put("Shared Order Book Down", "svg/unified/small/general/sob_small.svg");
        put("Shared Order Book Large", "svg/unified/large/general/not_sob_large.svg");
        put("Shared Order Book", "svg/unified/small/general/not_sob_small.svg");

        // Display controls
        put("Show Tabs large", "svg/unified/large/general/tabs_show_large.svg");
        put("Show Tabs", "svg/unified/small/general/tabs_show_small.svg");
        put("Sort Large", "svg/unified/large/general/sort_large.svg");
        put("Sort", "svg/unified/small/general/sort_small.svg");
        // The 'Differential' and 'Legs' keys map to spreads_differential and spreads_legs files.
        put("Differential large", "svg/unified/large/general/spreads_differential_large.svg");
        put("Differential", "svg/unified/small/general/spreads_differential_small.svg");
        put("Legs large", "svg/unified/large/general/spreads_legs_large.svg");
        put("Legs", "svg/unified/small/general/spreads_legs_small.svg");
        put("Switch Large", "svg/unified/large/general/switch_large.svg");
        put("Switch", "svg/unified/small/general/switch_small.svg");
        put("Themes large", "svg/unified/large/general/theme_large.svg");
        put("Themes", "svg/unified/small/general/theme_small.svg");
        put("UDS Large", "svg/unified/large/general/uds_large.svg");
        put("UDS Small", "svg/unified/small/general/uds_small.svg");
        put("Undo Large", "svg/unified/large/general/undo_large.svg");
        put("Undo Small", "svg/unified/small/general/undo_small.svg");
        put("Unpin", "svg/unified/large/general/unpin_large.svg");
        put("Unpin News", "svg/unified/small/general/unpin_small.svg");
        // 'Video Help Main' maps to video_director files and 'Video Help' maps to videohelp files,
        // so the two video keys show different images.
        put("Video Help Main large", "svg/unified/large/general/video_director_large.svg");
        put("Video Help Main", "svg/unified/small/general/video_director_small.svg");

        put("Video Help large", "svg/unified/large/general/videohelp_large.svg");
        put("Video Help", "svg/unified/small/general/videohelp_small.svg");
        put("Warning large", "svg/unified/large/general/message_dialog_exclamation_large.svg");
        put("Warning", "svg/unified/small/general/message_dialog_exclamation_small.svg");

        put("Wizard Large", "svg/unified/large/general/wizard_large.svg");
        put("Wizard", "svg/unified/small/general/wizard_small.svg");
        // The 'Order Activity Log' keys map to activity_log files.
        put("Order Activity Log large", "svg/unified/large/general/activity_log_large.svg");
        put("Order Activity Log", "svg/unified/small/general/activity_log_small.svg");
    }

    /**
     * Register options-specific icons for options trading functionality
     */
    private void addOptionsIcons() {
        // isQtBased chooses between two file sets for the fixed keys 'Options Calculator large'
        // and 'Options Calculator'. When it is true, the files carry an extra upper-case suffix
        // before .svg. It is evaluated during construction only.
        if (ProductConfig.isQtBased()) {
            put("Options Calculator large", "svg/unified/large/opt_module/options_calculator_large_LINN.svg");
            put("Options Calculator", "svg/unified/small/opt_module/options_calculator_small_LINN.svg");
        } else {
            // The plain files are used when isQtBased is false. The keys are the same in both
            // branches, so callers need no product check.
            put("Options Calculator large", "svg/unified/large/opt_module/options_calculator_large.svg");
            put("Options Calculator", "svg/unified/small/opt_module/options_calculator_small.svg");
        }

        // The two id_opt_ keys are the only option keys written in snake case, with _large and
        // _small suffixes.
        put("id_opt_clear_usr_vol_large", "svg/unified/large/opt_module/opt_clear_usr_vol_large.svg");
        put("id_opt_clear_usr_vol_small", "svg/unified/small/opt_module/opt_clear_usr_vol_small.svg");
        // The clone keys map to opt_clone_ files with a call, dte, prev, put or no qualifier. The
        // DTE pair is the only clone pair whose files lack _vol.
        put("Options calls clone large", "svg/unified/large/opt_module/opt_clone_call_vol_large.svg");
        put("Options calls clone", "svg/unified/small/opt_module/opt_clone_call_vol_small.svg");
        put("Options Clone DTE large", "svg/unified/large/opt_module/opt_clone_dte_large.svg");
        put("Options Clone DTE", "svg/unified/small/opt_module/opt_clone_dte_small.svg");
        put("Options Clone Previous large", "svg/unified/large/opt_module/opt_clone_prev_vol_large.svg");
        put("Options Clone Previous", "svg/unified/small/opt_module/opt_clone_prev_vol_small.svg");
        put("Options puts clone large", "svg/unified/large/opt_module/opt_clone_put_vol_large.svg");
        put("Options puts clone", "svg/unified/small/opt_module/opt_clone_put_vol_small.svg");
        put("Options Clone large", "svg/unified/large/opt_module/opt_clone_vol_large.svg");
        put("Options Clone", "svg/unified/small/opt_module/opt_clone_vol_small.svg");
        // The 'Options show' pairs each cover one displayed value. The greek and implied
        // volatility pairs put small in the small key, while the bid and ask, high and low, last,
        // and last and NC pairs use a bare name.
        put("Options show bid and ask large", "svg/unified/large/opt_module/show_bid_ask_large.svg");
        put("Options show bid and ask", "svg/unified/small/opt_module/show_bid_ask_small.svg");
        put("Options show delta large", "svg/unified/large/opt_module/show_delta_large.svg");
        put("Options show delta small", "svg/unified/small/opt_module/show_delta_small.svg");
        put("Options show gamma large", "svg/unified/large/opt_module/show_gamma_large.svg");
        put("Options show gamma small", "svg/unified/small/opt_module/show_gamma_small.svg");
        put("Options show high and low large", "svg/unified/large/opt_module/show_high_low_large.svg");
        put("Options show high and low", "svg/unified/small/opt_module/show_high_low_small.svg");
        put("Options show impl vol large", "svg/unified/large/opt_module/show_impl_vol_large.svg");
        put("Options show impl vol small", "svg/unified/small/opt_module/show_impl_vol_small.svg");
        put("Options show last large", "svg/unified/large/opt_module/show_last_large.svg");
        put("Options show last", "svg/unified/small/opt_module/show_last_small.svg");
        // The 'last and NC' keys map to show_last_net files.
        put("Options show last and NC large", "svg/unified/large/opt_module/show_last_net_large.svg");
        put("Options show last and NC", "svg/unified/small/opt_module/show_last_net_small.svg");
        put("Options show rho large", "svg/unified/large/opt_module/show_rho_large.svg");
        put("Options show rho small", "svg/unified/small/opt_module/show_rho_small.svg");
        put("Options show theta large", "svg/unified/large/opt_module/show_theta_large.svg");
        put("Options show theta small", "svg/unified/small/opt_module/show_theta_small.svg");
        put("Options show vega large", "svg/unified/large/opt_module/show_vega_large.svg");
        put("Options show vega small", "svg/unified/small/opt_module/show_vega_small.svg");
        put("Options volatility skew large", "svg/unified/large/opt_module/vol_skew_large.svg");
        put("Options volatility skew", "svg/unified/small/opt_module/vol_skew_small.svg");
        put("Options What If Calculator large", "svg/unified/large/opt_module/what_if_options_large.svg");
        put("Options What If Calculator", "svg/unified/small/opt_module/what_if_options_small.svg");
    }

    /**
     * Register extended order entry action icons
     */
    private void addOrderEntryActionIcons() {
        // Cancel and live trading
        put("Cancel Orders large", "svg/unified/large/order_entry/cancel_all_buys_and_sells_large.svg");
        // 'Cancel Orders' maps to cancel_all_buys_and_sells files, while the per-side cancel keys
        // below map to cancel_buy_orders and cancel_sell_orders files.
        put("Cancel Orders", "svg/unified/small/order_entry/cancel_all_buys_and_sells_small.svg");
        // The 'Live Trading' and 'Paper Trading' pairs share the same two
        // paper_live_trading_switch files, so both names show one switch image.
        put("Live Trading Large", "svg/unified/large/order_entry/paper_live_trading_switch_large.svg");
        put("Live Trading", "svg/unified/small/order_entry/paper_live_trading_switch_small.svg");
        put("Paper Trading large", "svg/unified/large/order_entry/paper_live_trading_switch_large.svg");
        put("Paper Trading", "svg/unified/small/order_entry/paper_live_trading_switch_small.svg");

        // Order types
        put("oe buy limit order large", "svg/unified/large/order_entry/buy_limit_order_large.svg");
        // The order type pairs use 'oe … large' for the large file and the bare 'oe …' key for the
        // small one.
        put("oe buy limit order", "svg/unified/small/order_entry/buy_limit_order_small.svg");
        put("oe buy market order large", "svg/unified/large/order_entry/buy_market_order_large.svg");
        put("oe buy market order", "svg/unified/small/order_entry/buy_market_order_small.svg");
        put("oe cancel buy orders large", "svg/unified/large/order_entry/cancel_buy_orders_large.svg");
        put("oe cancel buy orders", "svg/unified/small/order_entry/cancel_buy_orders_small.svg");
        put("oe cancel sell orders large", "svg/unified/large/order_entry/cancel_sell_orders_large.svg");
        put("oe cancel sell orders", "svg/unified/small/order_entry/cancel_sell_orders_small.svg");

        // Contingency orders
        put("oe contingent orders editor large", "svg/unified/large/order_entry/contingent_orders_editor_large.svg");
        // The contingent orders editor puts small in its small key, while the templates editor
        // uses a bare key. The template files are named contingencies_templates_editor.
        put("oe contingent orders editor small", "svg/unified/small/order_entry/contingent_orders_editor_small.svg");
        put("contingency templates editor large",
                "svg/unified/large/order_entry/contingencies_templates_editor_large.svg");
        put("contingency templates editor",
                "svg/unified/small/order_entry/contingencies_templates_editor_small.svg");

        // Utility
        put("oe legend large", "svg/unified/large/order_entry/legend_large.svg");
        put("oe legend small", "svg/unified/small/order_entry/legend_small.svg");

        // Sell orders
        put("oe sell limit order large", "svg/unified/large/order_entry/sell_limit_order_large.svg");
        // The sell keys here add sized files for the c, g and gc symbols, groups, timers and
        // unplaced orders. Their buy counterparts were registered once, without size, in
        // addOrderEntryIcons.
        put("oe sell limit order", "svg/unified/small/order_entry/sell_limit_order_small.svg");
        put("oe sell market order large", "svg/unified/large/order_entry/sell_market_order_large.svg");
        put("oe sell market order", "svg/unified/small/order_entry/sell_market_order_small.svg");
        put("oe sell order symbol c large", "svg/unified/large/order_entry/sell_order_c_large.svg");
        put("oe sell order symbol c", "svg/unified/small/order_entry/sell_order_c_small.svg");
        put("oe sell order symbol g large", "svg/unified/large/order_entry/sell_order_g_large.svg");
        put("oe sell order symbol g", "svg/unified/small/order_entry/sell_order_g_small.svg");
        put("oe sell order symbol gc large", "svg/unified/large/order_entry/sell_order_gc_large.svg");
        put("oe sell order symbol gc", "svg/unified/small/order_entry/sell_order_gc_small.svg");
        put("oe sell order group large", "svg/unified/large/order_entry/sell_order_group_large.svg");
        put("oe sell order group", "svg/unified/small/order_entry/sell_order_group_small.svg");
        put("oe sell order with timer large", "svg/unified/large/order_entry/sell_order_with_timer_large.svg");
        put("oe sell order with timer", "svg/unified/small/order_entry/sell_order_with_timer_small.svg");
        put("oe sell unplaced order large", "svg/unified/large/order_entry/sell_unplaced_order_large.svg");
        put("oe sell unplaced order", "svg/unified/small/order_entry/sell_unplaced_order_small.svg");
        put("oe sell unplaced with placed large", "svg/unified/large/order_entry/sell_unplaced_with_placed_large.svg");
        put("oe sell unplaced with placed", "svg/unified/small/order_entry/sell_unplaced_with_placed_small.svg");

        // Position actions
        put("Offset Positions large", "svg/unified/large/order_entry/offset_positions_large.svg");
        // The offset and reverse positions pairs follow the 'large' and bare form.
        put("Offset Positions", "svg/unified/small/order_entry/offset_positions_small.svg");
        put("Reverse Positions large", "svg/unified/large/order_entry/reverse_positions_large.svg");
        put("Reverse Positions", "svg/unified/small/order_entry/reverse_positions_small.svg");
    }

    /**
     * Register quote board specific icons
     */
    private void addQuoteBoardIcons() {
        // Quote board keys start with QB and map to files with the qb_ prefix. Column and row each
        // have delete and insert, giving four pairs.
        put("QB delete column large", "svg/unified/large/quote_board/qb_delete_column_large.svg");
        put("QB delete column", "svg/unified/small/quote_board/qb_delete_column_small.svg");
        put("QB delete row large", "svg/unified/large/quote_board/qb_delete_row_large.svg");
        put("QB delete row", "svg/unified/small/quote_board/qb_delete_row_small.svg");
        put("QB insert column large", "svg/unified/large/quote_board/qb_insert_column_large.svg");
        put("QB insert column", "svg/unified/small/quote_board/qb_insert_column_small.svg");
        put("QB insert row large", "svg/unified/large/quote_board/qb_insert_row_large.svg");
        put("QB insert row", "svg/unified/small/quote_board/qb_insert_row_small.svg");
    }

    /**
     * Register quotes monitor specific icons
     */
    private void addQuotesMonitorIcons() {
        // Quotes monitor keys map to files with the monitor_ prefix in the quotes_monitor
        // directories, except for the option conversions and synthetic spreads pairs at the end.
        put("Add Table large", "svg/unified/large/quotes_monitor/monitor_add_table_large.svg");
        put("Add Table", "svg/unified/small/quotes_monitor/monitor_add_table_small.svg");
        put("Insert Empty Line large", "svg/unified/large/quotes_monitor/monitor_insert_empty_line_large.svg");
        put("Insert Empty Line", "svg/unified/small/quotes_monitor/monitor_insert_empty_line_small.svg");
        put("Insert Titled Line large", "svg/unified/large/quotes_monitor/monitor_insert_titled_line_large.svg");
        put("Insert Titled Line", "svg/unified/small/quotes_monitor/monitor_insert_titled_line_small.svg");
        put("Live link Excel large", "svg/unified/large/quotes_monitor/monitor_live_link_large.svg");
        put("Live link Excel", "svg/unified/small/quotes_monitor/monitor_live_link_small.svg");
        // The 'Load Linked Workbook' keys map to monitor_load_xls files, and the 'XLS' keys
        // further down map to monitor_xls files.
        put("Load Linked Workbook Large", "svg/unified/large/quotes_monitor/monitor_load_xls_large.svg");
        put("Load Linked Workbook", "svg/unified/small/quotes_monitor/monitor_load_xls_small.svg");

        put("Remove Line large", "svg/unified/large/quotes_monitor/monitor_remove_line_large.svg");
        put("Remove Line", "svg/unified/small/quotes_monitor/monitor_remove_line_small.svg");
        put("Remove Table large", "svg/unified/large/quotes_monitor/monitor_remove_table_large.svg");
        put("Remove Table", "svg/unified/small/quotes_monitor/monitor_remove_table_small.svg");
        put("Rename Table large", "svg/unified/large/quotes_monitor/monitor_rename_table_large.svg");
        put("Rename Table", "svg/unified/small/quotes_monitor/monitor_rename_table_small.svg");
        put("XLS large", "svg/unified/large/quotes_monitor/monitor_xls_large.svg");
        put("XLS", "svg/unified/small/quotes_monitor/monitor_xls_small.svg");
        put("Get Option Conversions large", "svg/unified/large/quotes_monitor/option_conversions_large.svg");
        put("Get Option Conversions", "svg/unified/small/quotes_monitor/option_conversions_small.svg");
        // The synthetic spreads keys contain a period and spaces and must be written exactly as
        // they appear here.
        put("Get Synthetic vs. Outright Spreads large",
                "svg/unified/large/quotes_monitor/synthetic_outright_spreads_large.svg");
        put("Get Synthetic vs. Outright Spreads",
                "svg/unified/small/quotes_monitor/synthetic_outright_spreads_small.svg");
    }

    /**
     * Register workspace management toolbar icons
     */
    private void addWorkspaceToolbarIcons() {
        // Account and financial
        put("Account Entitlements Large", "svg/unified/large/toolbar/account_entitlements_large.svg");
        // Workspace toolbar pairs mostly use Large and Small for the account and module entries,
        // and 'large' with a bare key for the workspace actions. Files are in large/toolbar and
        // small/toolbar.
        put("Account Entitlements Small", "svg/unified/small/toolbar/account_entitlements_small.svg");
        // The 'Account Status' keys map to account_information files, as 'Desktop Account Status'
        // does in the desktop directories.
        put("Account Status Large", "svg/unified/large/toolbar/account_information_large.svg");
        put("Account Status Small", "svg/unified/small/toolbar/account_information_small.svg");
        put("Account Summary Large", "svg/unified/large/toolbar/account_summary_large.svg");
        put("Account Summary Small", "svg/unified/small/toolbar/account_summary_small.svg");
        put("Alarms Large", "svg/unified/large/toolbar/alarms_large.svg");
        put("Alarms Small", "svg/unified/small/toolbar/alarms_small.svg");

        // Many workspace action files carry a workspace_ prefix that the keys omit; for example,
        // 'Auto Arrange large' gives workspace_auto_arrange_large.svg.
        put("Auto Arrange large", "svg/unified/large/toolbar/workspace_auto_arrange_large.svg");
        put("Auto Arrange", "svg/unified/small/toolbar/workspace_auto_arrange_small.svg");
        // The 'Change Month' keys here are singular, while their files are change_months, the same
        // stem used by 'Desktop Change Months'.
        put("Change Month Large", "svg/unified/large/toolbar/change_months_large.svg");
        put("Change Month Small", "svg/unified/small/toolbar/change_months_small.svg");
        put("Current Margins Large", "svg/unified/large/toolbar/current_margins_large.svg");
        put("Current Margins Small", "svg/unified/small/toolbar/current_margins_small.svg");
        put("Daily Research Large", "svg/unified/large/toolbar/daily_research_large.svg");
        put("Daily Research Small", "svg/unified/small/toolbar/daily_research_small.svg");

        // Frame management
        put("Delete Frame large", "svg/unified/large/toolbar/workspace_delete_frame_large.svg");
        put("Delete Frame", "svg/unified/small/toolbar/workspace_delete_frame_small.svg");
        put("Delete Workspace large", "svg/unified/large/toolbar/workspace_delete_workspace_large.svg");
        put("Delete Workspace", "svg/unified/small/toolbar/workspace_delete_workspace_small.svg");
        // The three bulk delete pairs (left, other and right) map to workspace_delete_left,
        // workspace_delete_other and workspace_delete_right files.
        put("Delete Left Workspaces large", "svg/unified/large/toolbar/workspace_delete_left_large.svg");
        put("Delete Left Workspaces", "svg/unified/small/toolbar/workspace_delete_left_small.svg");
        put("Delete Other Workspaces large", "svg/unified/large/toolbar/workspace_delete_other_large.svg");
        put("Delete Other Workspaces", "svg/unified/small/toolbar/workspace_delete_other_small.svg");
        put("Delete Right Workspaces large", "svg/unified/large/toolbar/workspace_delete_right_large.svg");
        put("Delete Right Workspaces", "svg/unified/small/toolbar/workspace_delete_right_small.svg");

        // Resources and docking
        put("Edit Resources Large", "svg/unified/large/toolbar/edit_resources_large.svg");
        put("Edit Resources", "svg/unified/small/toolbar/edit_resources_small.svg");
        // The 'Enable Docking Frames' keys map to snap_to files.
        put("Enable Docking Frames large", "svg/unified/large/toolbar/snap_to_large.svg");
        put("Enable Docking Frames", "svg/unified/small/toolbar/snap_to_small.svg");
        // The externalize and internalize workspace pairs map to files ending in _workspace_frame.
        put("Externalize Workspace large", "svg/unified/large/toolbar/externalize_workspace_frame_large.svg");
        put("Externalize Workspace", "svg/unified/small/toolbar/externalize_workspace_frame_small.svg");
        put("Fill Gaps in Bid Ask Large", "svg/unified/large/toolbar/fill_gaps_in_bid_ask_large.svg");
        put("Fill Gaps in Bid Ask", "svg/unified/small/toolbar/fill_gaps_in_bid_ask_small.svg");

        // Instance management
        put("Instances Monitor Large", "svg/unified/large/toolbar/workspace_instances_monitor_large.svg");
        put("Instances Monitor", "svg/unified/small/toolbar/workspace_instances_monitor_small.svg");
        put("Internalize Workspace large", "svg/unified/large/toolbar/internalize_workspace_frame_large.svg");
        put("Internalize Workspace", "svg/unified/small/toolbar/internalize_workspace_frame_small.svg");

        // Utility
        put("Live Help Large", "svg/unified/large/toolbar/live_help_large.svg");
        put("Live Help Small", "svg/unified/small/toolbar/live_help_small.svg");
        put("Load Backup Settings large", "svg/unified/large/toolbar/workspace_load_backup_settings_large.svg");
        put("Load Backup Settings", "svg/unified/small/toolbar/workspace_load_backup_settings_small.svg");
        put("Load Radio Link large", "svg/unified/large/toolbar/workspace_radio_link_large.svg");
        put("Load Radio Link", "svg/unified/small/toolbar/workspace_radio_link_small.svg");
        put("Load Template Large", "svg/unified/large/toolbar/workspace_load_template_large.svg");
        put("Load Template", "svg/unified/small/toolbar/workspace_load_template_small.svg");

        // Workspace operations
        put("New Frame large", "svg/unified/large/toolbar/workspace_new_frame_large.svg");
        put("New Frame", "svg/unified/small/toolbar/workspace_new_frame_small.svg");
        put("New Workspace large", "svg/unified/large/toolbar/workspace_new_workspace_large.svg");
        put("New Workspace", "svg/unified/small/toolbar/workspace_new_workspace_small.svg");
        // 'Order Entry Ticket' here maps to order_ticket files, not to order_entry_ticket files as
        // 'Desktop Order Entry Ticket' does.
        put("Order Entry Bar Large", "svg/unified/large/toolbar/order_entry_bar_large.svg");
        put("Order Entry Bar", "svg/unified/small/toolbar/order_entry_bar_small.svg");
        // This large key and 'reload green' below form one pair of files, separated by the order
        // entry ticket entries.
        put("reload green large", "svg/unified/large/toolbar/reload_green_large.svg");
        put("Order Entry Ticket Large", "svg/unified/large/toolbar/order_ticket_large.svg");
        put("Order Entry Ticket Small", "svg/unified/small/toolbar/order_ticket_small.svg");
        put("reload green", "svg/unified/small/toolbar/reload_green_small.svg");

        // Renaming
        put("Rename Frame large", "svg/unified/large/toolbar/workspace_rename_frame_large.svg");
        put("Rename Frame", "svg/unified/small/toolbar/workspace_rename_frame_small.svg");
        put("Rename Workspace large", "svg/unified/large/toolbar/workspace_rename_workspace_large.svg");
        put("Rename Workspace", "svg/unified/small/toolbar/workspace_rename_workspace_small.svg");

        // Settings
        put("Save Settings large", "svg/unified/large/toolbar/workspace_save_settings_large.svg");
        put("Save Settings", "svg/unified/small/toolbar/workspace_save_settings_small.svg");
        put("Show titlebars large", "svg/unified/large/toolbar/titlebars_large.svg");
        put("Show titlebars", "svg/unified/small/toolbar/titlebars_small.svg");
        put("Symbol Search Large", "svg/unified/large/toolbar/symbol_search_large.svg");
        put("Symbol Search Small", "svg/unified/small/toolbar/symbol_search_small.svg");

        // Testing
        put("Test Contingencies Large", "svg/unified/large/toolbar/workspace_test_contingencies_large.svg");
        put("Test Contingencies", "svg/unified/small/toolbar/workspace_test_contingencies_small.svg");
        put("Test Updates Large", "svg/unified/large/toolbar/workspace_test_updates_large.svg");
        put("Test Updates", "svg/unified/small/toolbar/workspace_test_updates_small.svg");

        // Timeout icons
        put("timeout large", "svg/unified/large/toolbar/timeout_large.svg");
        put("timeout", "svg/unified/small/toolbar/timeout_small.svg");
        put("timeout red large", "svg/unified/large/toolbar/timeout_red_large.svg");
        put("timeout red", "svg/unified/small/toolbar/timeout_red_small.svg");
        put("timeout yellow large", "svg/unified/large/toolbar/timeout_yellow_large.svg");
        put("timeout yellow", "svg/unified/small/toolbar/timeout_yellow_small.svg");

        // Analysis
        put("What If Price Changes Large", "svg/unified/large/toolbar/what_if_price_changes_large.svg");
        put("What If Price Changes Small", "svg/unified/small/toolbar/what_if_price_changes_small.svg");
    }

    /**
     * Register indicator builder icons
     */
    private void addIndicatorBuilderIcons() {
        // Indicator builder keys start with ib and map to files in the indicator_builder
        // directories. The message kinds map to message_, message_error_ and message_warning_
        // files.
        put("ib candles component large", "svg/unified/large/indicator_builder/candles_component_large.svg");
        put("ib candles component", "svg/unified/small/indicator_builder/candles_component_small.svg");
        put("ib edit large", "svg/unified/large/indicator_builder/edit_large.svg");
        put("ib edit", "svg/unified/small/indicator_builder/edit_small.svg");
        put("ib error message large", "svg/unified/large/indicator_builder/message_error_large.svg");
        put("ib error message", "svg/unified/small/indicator_builder/message_error_small.svg");
        put("ib message large", "svg/unified/large/indicator_builder/message_large.svg");
        put("ib message", "svg/unified/small/indicator_builder/message_small.svg");
        put("ib warning message large", "svg/unified/large/indicator_builder/message_warning_large.svg");
        put("ib warning message", "svg/unified/small/indicator_builder/message_warning_small.svg");
        // The wizard pairs put small in the small key, unlike the other ib pairs, which use a bare
        // key.
        put("ib new function wizard large", "svg/unified/large/indicator_builder/new_function_wizard_large.svg");
        put("ib new function wizard small", "svg/unified/small/indicator_builder/new_function_wizard_small.svg");
        put("ib new indicator wizard large", "svg/unified/large/indicator_builder/new_indicator_wizard_large.svg");
        put("ib new indicator wizard small", "svg/unified/small/indicator_builder/new_indicator_wizard_small.svg");

        // Overrides the general "Message" icons registered earlier
        put("Message", "svg/unified/small/indicator_builder/message_small.svg");
        put("Message Warning", "svg/unified/small/indicator_builder/message_warning_small.svg");

        // indicator builder specific icons
        put("Menu Properties", "svg/modern/small/indicator_builder/menu_properties.svg");
        put("Menu Add", "svg/modern/small/indicator_builder/menu_add.svg");
        put("Menu Remove", "svg/modern/small/indicator_builder/menu_remove.svg");
    }

    /**
     * Register InfoLine action icons
     */
    private void addInfoLineActionIcons() {
        // InfoLine action pairs map to files in large/INFOline and small/INFOline. Most use a bare
        // small key, while the minus, plus and import pairs put small or Small in it.
        put("Add Large", "svg/unified/large/INFOline/add_large.svg");
        put("Add", "svg/unified/small/INFOline/add_small.svg");
        put("Import from Quotes Monitor Large", "svg/unified/large/INFOline/import_monitor_large.svg");
        put("Import from Quotes Monitor Small", "svg/unified/small/INFOline/import_monitor_small.svg");
        // The minus keys differ in the case of 'black' between the large and small variants, as
        // the plus keys do, so both spellings are needed to look up a pair.
        put("Minus Black Large", "svg/unified/large/INFOline/minus_black_large.svg");
        put("Minus black small", "svg/unified/small/INFOline/minus_black_small.svg");
        put("Next Large", "svg/unified/large/INFOline/next_large.svg");
        put("Next", "svg/unified/small/INFOline/next_small.svg");
        put("Pause large", "svg/unified/large/INFOline/pause_large.svg");
        put("Pause", "svg/unified/small/INFOline/pause_small.svg");
        put("Play large", "svg/unified/large/INFOline/play_large.svg");
        put("Play", "svg/unified/small/INFOline/play_small.svg");
        put("Plus black Large", "svg/unified/large/INFOline/plus_black_large.svg");
        put("Plus black small", "svg/unified/small/INFOline/plus_black_small.svg");
        put("Previous Large", "svg/unified/large/INFOline/previous_large.svg");
        put("Previous", "svg/unified/small/INFOline/previous_small.svg");
        put("Remove Large", "svg/unified/large/INFOline/remove_large.svg");
        put("Remove", "svg/unified/small/INFOline/remove_small.svg");
        put("Stop large", "svg/unified/large/INFOline/stop_large.svg");
        put("Stop", "svg/unified/small/INFOline/stop_small.svg");
    }

    /**
     * Register mathematical plus/minus symbols
     */
    private void addMathPlusMinusIcons() {
        // These pairs keep the math_ prefix used in addMathSymbolIcons but add sized files. The
        // large key ends in _large and the small key is bare.
        put("math_minus_large", "svg/unified/large/math_symbols/minus_large.svg");
        put("math_minus", "svg/unified/small/math_symbols/minus_small.svg");
        put("math_plus_large", "svg/unified/large/math_symbols/plus_large.svg");
        put("math_plus", "svg/unified/small/math_symbols/plus_small.svg");
    }

    /**
     * Register news and communication icons
     */
    private void addNewsIcons() {
        // The news categories pair is the same for every product; only the search and reload files
        // below depend on isQtBased.
        put("News Categories large", "svg/unified/large/news/news_categories_large.svg");
        put("News Categories", "svg/unified/small/news/news_categories_small.svg");

        // isQtBased is called here separately from addOptionsIcons. When it is true, the four news
        // keys map to files with the extra upper-case suffix; otherwise they map to the plain
        // files. The keys are the same in both branches.
        if (ProductConfig.isQtBased()) {
            put("Search News large", "svg/unified/large/news/search_news_large_LINN.svg");
            put("Search News", "svg/unified/small/news/search_news_small_LINN.svg");
            put("Reload large", "svg/unified/large/news/reload_large_LINN.svg");
            put("Reload", "svg/unified/small/news/reload_small_LINN.svg");
        } else {
            // The plain files are used when isQtBased is false. 'Reload large' and 'Reload' are
            // distinct from 'reload green large' and 'reload green' in addWorkspaceToolbarIcons.
            put("Search News large", "svg/unified/large/news/search_news_large.svg");
            put("Search News", "svg/unified/small/news/search_news_small.svg");
            put("Reload large", "svg/unified/large/news/reload_large.svg");
            put("Reload", "svg/unified/small/news/reload_small.svg");
        }
    }

    /**
     * Registers nothing.
     */
    private void addNoIcons() {}
}
