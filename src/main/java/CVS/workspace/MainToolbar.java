/*
 * Builds the main toolbar's set of actions on top of ActionManager, then trims what the toolbar
 * offers and saves and restores that state. The constructor creates group header actions and
 * registers each child action in actions under its id, with a header as its first argument. Many
 * entries depend on product type, build type, feature flags or provisioning; the constructor then
 * hides a set of them by id and calls reloadActions as its last step. The reloadActions override
 * runs after the base reload and strips frame, help, logout and view-toggle actions from
 * toolbarItems and availableActions. loadStateFromSettings and writeActionsTo keep the American
 * Option or Live Help entry for matching products, and the detached flag lives in the IsAdaptive
 * attribute of the stored state.
 */
package CVS.workspace;

import CVS.BuildType;
import CVS.ExtensionsManagerFacade;
import CVS.FeatureGate;
import CVS.Provisioning;
import CVS.ProductConfig;
import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

/**
 * Manages main toolbar
 */
public class MainToolbar extends ActionManager
{

    /**
     * The order of steps matters: headers are created first, then children are registered, then
     * visibility is set, and reloadActions runs last. Each setActionVisible call and each later
     * getActionById lookup names an id that must already have been put into actions. Every put
     * uses a map key equal to the id passed as the action's second argument, and lookups elsewhere
     * rely on those strings. Keep the key and the id identical when adding or renaming an entry.
     */
    public MainToolbar(String xmlFile)
    {
        // The inherited collections used below (orderedActions, actions, toolbarItems,
        // availableActions) come from the base class, which receives the XML file name here.
        super(xmlFile);

        // This flag is computed once. Save Settings is the only action in this constructor whose
        // last constructor flag depends on it; every other action that takes that flag passes
        // true.
        boolean shouldGrayUnlicensedItems = !ProductConfig.isLicensedFeature();

        // Each group header takes its label from the MenuItems bundle, an empty second argument
        // and a zero mnemonic character. Child actions name their group by passing the header as
        // their first constructor argument.
        ToolbarAction mainWorkspace = new ToolbarAction(Messages.getMessage("MenuItems", "main_workspace"),
                "", (char) 0);

        ToolbarAction mainFrame = new ToolbarAction(Messages.getMessage("MenuItems", "main_frame"),
                "", (char) 0);

        ToolbarAction mainView = new ToolbarAction(Messages.getMessage("MenuItems", "main_view"),
                "", (char) 0);

        ToolbarAction mainHelp = new ToolbarAction(Messages.getMessage("MenuItems", "main_help"),
                "", (char) 0);


        // The logout group collects Log off and Exit. Both are later hidden and stripped in
        // reloadActions.
        ToolbarAction mainLogout = new ToolbarAction(Messages.getMessage("MenuItems", "main_logout"),
                "", (char) 0);

        // MAIN -> GENERAL
        ToolbarAction mainGeneral = new ToolbarAction(Messages.getMessage("MenuItems", "main_general"),
                "", (char) 0);

        // MAIN -> MY_SUBSCRIPTIONS
        ToolbarAction mainMySubscriptions = new ToolbarAction(Messages.getMessage("MenuItems", "main_my_subscriptions"),
                "", (char) 0);

        // This header and the next four (cleanupResources, americanOption, cfax, idPublish) are
        // never added to orderedActions. Each serves only as the first argument of one gated child
        // action further down.
        ToolbarAction editResources = new ToolbarAction(Messages.getMessage("MenuItems", "edit_resources"),
                "", (char) 0);

        // Unlike the other headers, this label is a literal string and is not looked up in the
        // MenuItems bundle.
        ToolbarAction cleanupResources = new ToolbarAction("Cleanup Resources", "", (char) 0);

        ToolbarAction americanOption = new ToolbarAction(Messages.getMessage("MenuItems", "american_option"),
                "", (char) 0);

        ToolbarAction cfax = new ToolbarAction(Messages.getMessage("MenuItems", "cfax"),
                "", (char) 0);

        ToolbarAction idPublish = new ToolbarAction(Messages.getMessage("MenuItems", "id_publish"),
                "", (char) 0);

        ToolbarAction idTest = new ToolbarAction(Messages.getMessage("MenuItems", "id_test"),
                "", (char) 0);

        // add  parent's actions
        orderedActions.add(mainWorkspace);
        // The headers are added in this fixed order: workspace, frame, view, help, logout,
        // general, then the optional subscriptions and test groups.
        orderedActions.add(mainFrame);
        orderedActions.add(mainView);
        orderedActions.add(mainHelp);
        orderedActions.add(mainLogout);
        orderedActions.add(mainGeneral);

        // The subscriptions header uses the same gate as its two children at the View/Change My
        // Subscriptions block. Because of this, the header and its items are present or absent
        // together.
        if (FeatureGate.isNotBuildCode51())
            orderedActions.add(mainMySubscriptions);


        // The test header is added in devel or test configurations and in Eclipse builds.
        // addTestItems registers children only when isDevelOrTest holds, so an Eclipse build that
        // is neither devel nor test orders the header but gets no test items.
        boolean isDeveloperVersion = (ProductConfig.isDevelOrTest() || ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE);
        if (isDeveloperVersion)
            orderedActions.add(idTest);


        // Product type 20 takes precedence through the else-if. For that product Cattle Fax is
        // registered and Live Help is not, even when live help is enabled.
        if (ProductConfig.getProductType() == 20)
        {
            actions.put("Cattle Fax", new ToolbarAction(cfax, "Cattle Fax",
                    Messages.getMessage("MenuItems", "cfax"),
                    Messages.getMessage("MenuItems", "cfax_tooltip"),
                    "Desktop CFAX", "Desktop CFAX",
                    null, 'R', false, true));
        }
        else if (ProductConfig.isLiveHelpEnabled())
        {
            // Live Help is registered only when the product type is not 20. loadStateFromSettings
            // and writeActionsTo look this id up again for eQuotes or product type 4.
            actions.put("Live Help", new ToolbarAction(mainHelp, "Live Help",
                    Messages.getMessage("MenuItems", "live_help"),
                    Messages.getMessage("MenuItems", "live_help_tooltip"),
                    "Live Help Small", "Live Help Large",
                    null, 'R', false, true));
        }


        // The workspace items are registered under the workspace header; see addWorkspaceItems for
        // the provisioning gate on Externalize Workspace.
        addWorkspaceItems(mainWorkspace);

        // Workspaces Combo uses the five-argument constructor with no header. It is hidden further
        // down together with the other option entries.
        actions.put("Workspaces Combo",
                new ToolbarAction("Workspaces Combo",
                        Messages.getMessage("MenuItems", "workspaces_combo"),
                        Messages.getMessage("MenuItems", "workspaces_combo_tooltip"),
                        "Workspaces Combo",
                        "Workspaces Combo"));


        // The frame items include the int_frame ids, which reloadActions later removes from both
        // toolbar lists.
        addFrameItems(mainFrame);


        // The four view toggles (Main Toolbar, Quick Entry Bar, Status Bar, Shortcuts Bar) are
        // bound to F9, F11, F12 and ctrlQ. All four are removed from toolbarItems and
        // availableActions in reloadActions.
        actions.put("Main Toolbar",
                new ToolbarAction(mainView, "Main Toolbar",
                        Messages.getMessage("MenuItems", "view_main_toolbar"),
                        Messages.getMessage("MenuItems", "view_main_toolbar_tooltip"),
                        "Preff",
                        null, MenuShortcuts.F9, 'M', true, true));

        // Quick Entry Bar exists only when an active account is present. Otherwise its later
        // removal in reloadActions looks up an id that was never registered.
        if (FeatureGate.hasActiveAccount())
        {
            actions.put("Quick Entry Bar",
                    new ToolbarAction(mainView, "Quick Entry Bar",
                            Messages.getMessage("MenuItems", "view_quick_entry_bar"),
                            Messages.getMessage("MenuItems", "view_quick_entry_bar_tooltip"),
                            "Order Entry Bar",
                            null, MenuShortcuts.F11, 'Q', true, true));
        }

        // The Status Bar toggle is wired the same way as the other view toggles.
        actions.put("Status Bar",
                new ToolbarAction(mainView, "Status Bar", Messages.getMessage("MenuItems", "view_status_bar"),
                        Messages.getMessage("MenuItems", "view_status_bar_tooltip"),
                        "Status Bar",
                        null, MenuShortcuts.F12, 'S', true, true));

        // Shortcuts Bar shares the mnemonic 'Q' with Quick Entry Bar in the same view group.
        actions.put("Shortcuts Bar",
                new ToolbarAction(mainView, "Shortcuts Bar", Messages.getMessage("MenuItems", "view_shortcuts_bar"),
                        Messages.getMessage("MenuItems", "view_shortcuts_bar_tooltip"),
                        "Shortcut Bar",
                        null, MenuShortcuts.ctrlQ, 'Q', true, true));

        // Symbol Search and Alarms use a shorter constructor without a shortcut or mnemonic. Their
        // label comes from MenuItems keys spelled like the ids themselves.
        actions.put("Symbol Search",
                new ToolbarAction(mainGeneral, "Symbol Search", Messages.getMessage("MenuItems", "Symbol Search"),
                        "Symbol Search Small", "Symbol Search Large", "Contract Lookup large", false, true));

        actions.put("Alarms",
                new ToolbarAction(mainGeneral, "Alarms", Messages.getMessage("MenuItems", "Alarms"),
                        "Alarms", "Alarms Small", "Alarms Large", false, true));

        // add test items
        addTestItems(idTest);

        // Instances Monitor uses literal strings rather than bundle lookups and is gated on its
        // own configuration switch.
        if (ProductConfig.isInstancesMonitorEnabled())
        {
            actions.put("Instances Monitor",
                    new ToolbarAction(mainGeneral, "Instances Monitor", "Instances Monitor",
                            "Instances Monitor Window", "Instances Monitor", "Instances Monitor Large",
                            null, 'I', false, true));
        }



        // The label and the tooltip both come from the single id_enable_docking key.
        actions.put("Enable docking",
                new ToolbarAction(mainGeneral, "Enable docking",
                        Messages.getMessage("MenuItems", "id_enable_docking"),
                        Messages.getMessage("MenuItems", "id_enable_docking"),
                        "Enable Docking Frames", "Enable Docking Frames large",
                        MenuShortcuts.enableDocking, 'G', true, true));

        // Auto Arrange, Show Titlebars, Set Template and Themes share the general header and each
        // binds a MenuShortcuts constant.
        actions.put("Auto Arrange",
                new ToolbarAction(mainGeneral, "Auto Arrange", Messages.getMessage("MenuItems", "auto_arrange"),
                        Messages.getMessage("MenuItems", "auto_arrange_tooltip"),
                        "Auto Arrange",
                        "Auto Arrange large", MenuShortcuts.autoArrange, 'A',
                        true, true));

        actions.put("Show Titlebars",
                new ToolbarAction(mainGeneral, "Show Titlebars", Messages.getMessage("MenuItems", "show_titlebars"),
                        Messages.getMessage("MenuItems", "show_titlebars_tooltip"),
                        "Show titlebars",
                        "Show titlebars large",
                        MenuShortcuts.showTitlebars, 'T', true, true));

        actions.put("Set Template",
                new ToolbarAction(mainGeneral, "Set Template", Messages.getMessage("MenuItems", "set_template"),
                        Messages.getMessage("MenuItems", "set_template_tooltip"),
                        "Load Template", "Load Template Large",
                        MenuShortcuts.setTemplate, 'T', false, true));

        actions.put("Themes",
                new ToolbarAction(mainGeneral, "Themes", Messages.getMessage("MenuItems", "themes"),
                        Messages.getMessage("MenuItems", "themes_tooltip"),
                        "Themes", "Themes large",
                        MenuShortcuts.themes, 'T', false, true));

        // Quotes Data Source is offered only in devel or test configurations, the same test that
        // gates the test items.
        if (ProductConfig.isDevelOrTest())
        {
            actions.put("Quotes Data Source",
                    new ToolbarAction(mainGeneral, "Quotes Data Source", Messages.getMessage("MenuItems", "qds"),
                            Messages.getMessage("MenuItems", "qds_tooltip"),
                            "QDS Small", "QDS Large",
                            MenuShortcuts.quotesDataSource, 'D', false, true));
        }

        // The next several general entries follow one pattern: a bundle label and tooltip, small
        // and large icon names, a MenuShortcuts binding, and a mnemonic.
        actions.put("Preferences",
                new ToolbarAction(mainGeneral, "Preferences", Messages.getMessage("MenuItems", "properties"),
                        Messages.getMessage("MenuItems", "properties_tooltip"),
                        "Desktop Preferrences Small", "Desktop Preferrences Large",
                        MenuShortcuts.preferences, 'P', false, true));

        // Print is registered and then hidden by the setActionVisible block below.
        actions.put("Print",
                new ToolbarAction(mainGeneral, "Print", Messages.getMessage("MenuItems", "print"),
                        Messages.getMessage("MenuItems", "print_tooltip"),
                        "Desktop Print Small", "Desktop Print Large",
                        MenuShortcuts.print, 'P', false, true));

        actions.put("Screenshot",
                new ToolbarAction(mainGeneral, "Screenshot", Messages.getMessage("MenuItems", "screenshot"),
                        Messages.getMessage("MenuItems", "screenshot_tooltip"),
                        "Screenshot Small", "Screenshot Large",
                        MenuShortcuts.screenshot, 'R', false, true));

        // Change Contract Month is hidden further down along with Preferences, Themes and Set
        // Template.
        actions.put("Change Contract Month",
                new ToolbarAction(mainGeneral, "Change Contract Month",
                        Messages.getMessage("MenuItems", "change_contract_month"),
                        Messages.getMessage("MenuItems", "change_contract_month_tooltip"),
                        "Change Month Small", "Change Month Large",
                        MenuShortcuts.changeContractMonth, 'M', false, true));


        // This is the one place where the licensing flag replaces the constant true. Without a
        // licensed feature the flag is true; with one it is false.
        actions.put("Save Settings",
                new ToolbarAction(mainGeneral, "Save Settings", Messages.getMessage("MenuItems", "save_settings"),
                        Messages.getMessage("MenuItems", "save_settings_tooltip"),
                        "Save Settings",
                        "Save Settings large",
                        MenuShortcuts.saveSettings, 'S', false,
                        shouldGrayUnlicensedItems));

        // Load Backup Settings stays visible, unlike Save Settings, which is hidden below.
        actions.put("Load Backup Settings",
                new ToolbarAction(mainGeneral, "Load Backup Settings",
                        Messages.getMessage("MenuItems", "load_backup_settings"),
                        Messages.getMessage("MenuItems", "load_backup_settings_tooltip"),
                        "Load Backup Settings",
                        "Load Backup Settings large",
                        MenuShortcuts.loadBackupSettings, 'B', false, true));

        // Import Settings and Export Settings have no shortcut (null) but do have mnemonics 'I'
        // and 'E'.
        actions.put("Import Settings",
                new ToolbarAction(mainGeneral, "Import Settings", Messages.getMessage("MenuItems", "id_import_settings_text"),
                        Messages.getMessage("MenuItems", "id_import_settings_tooltip"),
                        "Import Settings Small", "Import Settings Large",
                        null, 'I', false, true));

        actions.put("Export Settings",
                new ToolbarAction(mainGeneral, "Export Settings", Messages.getMessage("MenuItems", "id_export_settings_text"),
                        Messages.getMessage("MenuItems", "id_export_settings_tooltip"),
                        "Export Settings Small", "Export Settings Large",
                        null, 'E', false, true));

        // What-If Price Changes is registered only when its feature gate is on, and it uses the
        // constructor form without a shortcut or mnemonic.
        if (FeatureGate.isWhatIfPriceChangesEnabled())
        {

            actions.put("What-If Price Changes",
                    new ToolbarAction(mainGeneral, "What-If Price Changes",
                            Messages.getMessage("MenuItems", "id_whatif_price_changes_text"),
                            Messages.getMessage("MenuItems", "id_whatif_price_changes_tooltip"),
                            "What If Price Changes Small",
                            "What If Price Changes Large",
                            false, true));
        }

        // Undo and Redo are bound to the MenuShortcuts undo and redo constants, with mnemonics 'Z'
        // and 'Y'.
        actions.put("Undo",
                new ToolbarAction(mainGeneral, "Undo", Messages.getMessage("MenuItems", "id_undo_text"),
                        Messages.getMessage("MenuItems", "id_undo_tooltip"),
                        "Undo Small", "Undo Large",
                        MenuShortcuts.undo, 'Z', false, true));

        actions.put("Redo",
                new ToolbarAction(mainGeneral, "Redo", Messages.getMessage("MenuItems", "id_redo_text"),
                        Messages.getMessage("MenuItems", "id_redo_tooltip"),
                        "Redo Small", "Redo Large",
                        MenuShortcuts.redo, 'Y', false, true));

        // Add Extensions Manager
        if (ExtensionsManagerFacade.getInstance().isEnabled() &&
                ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE)
        {
            // Extensions appears only when the extensions manager reports it is enabled and the
            // build type is Eclipse; both conditions must hold.
            actions.put("Extensions",
                    new ToolbarAction(mainGeneral, "Extensions", "Extensions",
                            Messages.getMessage("General", "Extensions"),
                            "ext mgr",
                            "ext mgr large",
                            false, true));
        }


        // The same product-type-7 test appears in loadStateFromSettings and writeActionsTo. Those
        // methods fetch this id, so the three places must stay in step.
        if (ProductConfig.getProductType() == 7)
        {
            actions.put("American Option",
                    new ToolbarAction(americanOption, "American Option", Messages.getMessage("MenuItems", "american_option"),
                            Messages.getMessage("MenuItems", "american_option_tooltip"),
                            "ACE Cowboy Small", "ACE Cowboy Large",
                            null, 'R', false, true));
        }

        // Every help-group item registered here (Video Help, Help Topics, Contact Us, About...) is
        // hidden below. Help Topics, Contact Us and About... are also removed from the toolbar
        // lists in reloadActions.
        actions.put("Video Help",
                new ToolbarAction(mainHelp, "Video Help", Messages.getMessage("MenuItems", "video_director"),
                        Messages.getMessage("MenuItems", "video_director_tooltip"),
                        "Video Help Main",
                        "Video Help Main large",
                        MenuShortcuts.videoHelp, 'V', false, true));

        // Help Topics is bound to the helpTopics shortcut and uses the mnemonic 'H'.
        actions.put("Help Topics",
                new ToolbarAction(mainHelp, "Help Topics", Messages.getMessage("MenuItems", "help"),
                        Messages.getMessage("MenuItems", "help_tooltip"),
                        "Help",
                        "Help large",
                        MenuShortcuts.helpTopics, 'H', false, true));

        // Contact Us uses the cvs16x16 and cvs_large icon names instead of the Small/Large naming
        // used elsewhere.
        actions.put("Contact Us",
                new ToolbarAction(mainHelp, "Contact Us", Messages.getMessage("MenuItems", "contact_us"),
                        Messages.getMessage("MenuItems", "contact_us_tooltip"),
                        "cvs16x16", "cvs_large",
                        MenuShortcuts.contactUs, 'U', false, true));


        // About... passes null for its large icon, as do several other help and logout entries.
        actions.put("About...",
                new ToolbarAction(mainHelp, "About...", Messages.getMessage("MenuItems", "about"),
                        Messages.getMessage("MenuItems", "about_tooltip"),
                        "About Icon", null,
                        MenuShortcuts.about, 'A', false, true));

        // Both subscription entries sit under mainMySubscriptions, which was ordered only under
        // this same gate.
        if (FeatureGate.isNotBuildCode51())
        {
            actions.put("View/Change My Subscriptions",
                    new ToolbarAction(mainMySubscriptions, "View/Change My Subscriptions",
                            Messages.getMessage("MenuItems", "my_subscriptions"),
                            Messages.getMessage("MenuItems", "my_subscriptions_tooltip"),
                            "My subscriptions", null,
                            MenuShortcuts.mySubscriptions, 'S', false, true));


            // View Features is hidden below and stripped in reloadActions, just like the
            // subscriptions entry.
            actions.put("View Features",
                    new ToolbarAction(mainMySubscriptions, "View Features",
                            Messages.getMessage("MenuItems", "show_features"),
                            Messages.getMessage("MenuItems", "view_features_tooltip"),
                            "View features", null,
                            MenuShortcuts.viewFeatures, 'F', false, true));
        }


        // Log off and Exit make up the logout group. Both are hidden below and removed from both
        // toolbar lists in reloadActions.
        actions.put("Log off",
                new ToolbarAction(mainLogout, "Log off", Messages.getMessage("MenuItems", "log_off"),
                        Messages.getMessage("MenuItems", "log_off_tooltip"),
                        "Logoff Icon", null,
                        MenuShortcuts.logOff, 'L', false, true));

        // Exit is bound to the MenuShortcuts exit constant with mnemonic 'X'.
        actions.put("Exit",
                new ToolbarAction(mainLogout, "Exit", Messages.getMessage("MenuItems", "exit"),
                        Messages.getMessage("MenuItems", "exit_tooltip"),
                        "Exit Icon", null,
                        MenuShortcuts.exit, 'X', false, true));

        // Publish uses a zero mnemonic character and uses the same bundle key for both label and
        // tooltip.
        if (FeatureGate.isHubPublishEnabled())
        {
            actions.put("Publish",
                    new ToolbarAction(idPublish, "Publish", Messages.getMessage("MenuItems", "id_publish_new_workspace"),
                            Messages.getMessage("MenuItems", "id_publish_new_workspace"), "Hub Publish Small",
                            "Hub Publish Large", null,
                            (char) 0, false, true));
        }

        // Edit Resources depends on a dev-or-debug gate, which is a different check from the
        // isDevelOrTest test used for Cleanup Resources.
        if (FeatureGate.isDevOrDebugBuild())
        {
            actions.put("Edit Resources",
                    new ToolbarAction(editResources, "Edit Resources",
                            Messages.getMessage("MenuItems", "edit_resources"),
                            Messages.getMessage("MenuItems", "edit_resources_tooltip"), "Edit Resources",
                            "Edit Resources Large",
                            null, 'R', false, true));
        }


        // Cleanup Resources passes a literal tooltip string and a space as its mnemonic. Its icon
        // names are Close and Close Large.
        if (ProductConfig.isDevelOrTest())
        {
            actions.put("Cleanup Resources",
                    new ToolbarAction(cleanupResources, "Cleanup Resources",
                            Messages.getMessage("MenuItems", "id_cleanup_resources"),
                            "Cleanup Resources", "Close", "Close Large",
                            null, ' ', false, true));
        }

        // disable some items for hidding them from options
        setActionVisible("Print", false);
        // These calls hide entries that stay registered in actions, so getActionById still finds
        // them. Only some of them are also removed from the toolbar lists by reloadActions.
        setActionVisible("Exit", false);
        setActionVisible("Log off", false);
        setActionVisible("View Features", false);
        setActionVisible("View/Change My Subscriptions", false);
        setActionVisible("About...", false);
        setActionVisible("Contact Us", false);
        setActionVisible("Help Topics", false);

        setActionVisible("Video Help", false);
        setActionVisible("Save Settings", false);
        setActionVisible("Change Contract Month", false);
        setActionVisible("Preferences", false);
        setActionVisible("Themes", false);
        setActionVisible("Set Template", false);
        // The combo was registered without a header and is hidden here like the option entries
        // above.
        setActionVisible("Workspaces Combo", false);
        // This value is computed once and opens each of the five link gates below. In an Eclipse
        // build every link is registered regardless of provisioning or product type.
        boolean eclipse = ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE;
        // Add links for contentment, gated by provisioning feature ids
        if (eclipse ||
                Provisioning.getInstance().hasFeature(2305843009213693953L))
        {
            // These two defaults are replaced together for Qt-based products before the action is
            // created.
            String resourceKey = "Futuresline";
            String mouseoverKey = "Futuresline Audio";
            // For a Qt-based product both the label key and the tooltip key become System Audio.
            if (ProductConfig.isQtBased())
            {
                resourceKey = "System Audio";
                mouseoverKey = "System Audio";
            }
            // The link is registered without a header and is hidden at once, so it exists by id
            // but starts hidden.
            actions.put("Futuresline", new ToolbarAction("Futuresline",
                    Messages.getMessage("MenuItems", resourceKey),
                    Messages.getMessage("MenuItems", mouseoverKey),
                    "Load Radio Link",
                    "Load Radio Link large"));
            setActionVisible("Futuresline", false);
        }

        if (eclipse ||
                Provisioning.getInstance().hasFeature(8070450532247928836L))
        {
            // Product type 25 gets the generic Customer Center label and the cvs icon names. Every
            // other product gets the Broker label and the Desktop icon names.
            if (ProductConfig.getProductType() == 25)
            {
                actions.put("Linn Customer Center",
                        new ToolbarAction("Linn Customer Center", "Customer Center", "Customer Center",
                                "cvs", "cvs_large"));
            }
            else
            {
                actions.put("Linn Customer Center",
                        new ToolbarAction("Linn Customer Center", "Broker Customer Center",
                                "Broker Customer Center", "Desktop Linn Customer Center Small",
                                "Desktop Linn Customer Center Large"));
            }
            // Whichever branch ran, the action is registered under the same id, and this call
            // hides it.
            setActionVisible("Linn Customer Center", false);
        }

        if (eclipse ||
                Provisioning.getInstance().hasFeature(8070450532247928840L))
        {
            // resourceKey is passed directly as both label and tooltip, not through Messages. For
            // example, when the second feature is present, both read Partner Market Information.
            String resourceKey = "Daily Market Information";
            // This nested check runs only after the outer gate has passed, and it changes only the
            // text, never the id.
            if (Provisioning.getInstance().hasFeature(8070450532247928848L))
            {
                resourceKey = "Partner Market Information";
            }
            if (ProductConfig.getProductType() == 25)
            {
                // Product type 25 again gets the cvs icon pair, matching the Customer Center link
                // above.
                actions.put("Daily Research", new ToolbarAction("Daily Research", resourceKey,
                        resourceKey, "cvs", "cvs_large"));
            }
            else
            {
                actions.put("Daily Research", new ToolbarAction("Daily Research", resourceKey,
                        resourceKey, "Daily Research Small", "Daily Research Large"));
            }
            // Daily Research is hidden right after it is registered, like the other links.
            setActionVisible("Daily Research", false);
        }

        if (eclipse ||
                Provisioning.getInstance().hasFeature(8070450532247928864L))
        {
            // Current Margins uses the same literal text for its label and tooltip.
            actions.put("Current Margins", new ToolbarAction("Current Margins",
                    "Current Margins", "Current Margins",
                    "Current Margins Small", "Current Margins Large"));
            setActionVisible("Current Margins", false);
        }

        if (eclipse ||
                ProductConfig.getProductType() == 1)
        {
            // This block reuses the Change Month icons and the label Futures Calendar under the
            // Pocket Calendar id.
            actions.put("Pocket Calendar", new ToolbarAction("Pocket Calendar",
                    "Futures Calendar", "Futures Calendar",
                    "Change Month Small", "Change Month Large"));
            setActionVisible("Pocket Calendar", false);
        }


        // In an Eclipse build both this block and the previous one run. This put comes second,
        // under the same Pocket Calendar id, with Pocket Calendar text and icons.
        if (eclipse || ProductConfig.isQtBased()) {
            actions.put("Pocket Calendar", new ToolbarAction("Pocket Calendar",
                    "Pocket Calendar", "Pocket Calendar",
                    "Pocket Calendar Small", "Pocket Calendar Large"));
            setActionVisible("Pocket Calendar", false);
        }


        // reloadActions runs only after every action is registered and hidden, so its
        // getActionById removals can find the ids registered above.
        reloadActions();
    }

    /**
     * The override calls the base reload first and then removes fixed ids from toolbarItems and
     * availableActions. It returns the base result unchanged, so these removals never affect the
     * returned value.
     */
    @Override
    public boolean reloadActions()
    {
        boolean ret = super.reloadActions();
        //hide exit and about actions
        toolbarItems.remove(getActionById("Log off"));
        toolbarItems.remove(getActionById("Exit"));
        toolbarItems.remove(getActionById("Contact Us"));
        toolbarItems.remove(getActionById("About..."));
        toolbarItems.remove(getActionById("Help Topics"));
        toolbarItems.remove(getActionById("View/Change My Subscriptions"));
        toolbarItems.remove(getActionById("View Features"));

        toolbarItems.remove(getActionById("Main Toolbar"));
        toolbarItems.remove(getActionById("Quick Entry Bar"));
        toolbarItems.remove(getActionById("Status Bar"));
        toolbarItems.remove(getActionById("Shortcuts Bar"));

        // remove frame items
        toolbarItems.remove(getActionById("int_frame_close"));
        toolbarItems.remove(getActionById("int_frame_iconify"));
        toolbarItems.remove(getActionById("int_frame_maximize"));
        toolbarItems.remove(getActionById("int_frame_persistent"));
        toolbarItems.remove(getActionById("int_frame_settings"));
        toolbarItems.remove(getActionById("int_frame_rename"));
        toolbarItems.remove(getActionById("int_frame_switch"));
        toolbarItems.remove(getActionById("int_frame_visible"));

        //hide exit and about actions
        availableActions.remove(getActionById("int_frame_close"));
        availableActions.remove(getActionById("int_frame_iconify"));
        availableActions.remove(getActionById("int_frame_maximize"));
        availableActions.remove(getActionById("int_frame_persistent"));
        availableActions.remove(getActionById("int_frame_settings"));
        availableActions.remove(getActionById("int_frame_rename"));
        availableActions.remove(getActionById("int_frame_switch"));
        availableActions.remove(getActionById("int_frame_visible"));
        availableActions.remove(getActionById("Log off"));
        availableActions.remove(getActionById("Exit"));
        availableActions.remove(getActionById("Contact Us"));
        availableActions.remove(getActionById("About..."));
        availableActions.remove(getActionById("Help Topics"));
        availableActions.remove(getActionById("View/Change My Subscriptions"));
        availableActions.remove(getActionById("View Features"));

        availableActions.remove(getActionById("Main Toolbar"));
        availableActions.remove(getActionById("Quick Entry Bar"));
        availableActions.remove(getActionById("Status Bar"));
        availableActions.remove(getActionById("Shortcuts Bar"));
        // ret is the value returned by super.reloadActions, captured before the removals above.
        return ret;

    }

    /**
     * Registers the workspace actions under the given header. New, Rename and Delete carry
     * shortcuts and mnemonics; Externalize depends on a provisioning feature.
     */
    private void addWorkspaceItems(ToolbarAction order)
    {
        actions.put("New Workspace",
                new ToolbarAction(order, "New Workspace",
                        Messages.getMessage("MenuItems", "new_workspace"),
                        Messages.getMessage("MenuItems", "new_workspace_tooltip"),
                        "New Workspace", "New Workspace large",
                        MenuShortcuts.newWorkspace, 'N', false, true));

        actions.put("Rename Workspace",
                new ToolbarAction(order, "Rename Workspace",
                        Messages.getMessage("MenuItems", "rename_workspace"),
                        Messages.getMessage("MenuItems", "rename_workspace_tooltip"),
                        "Rename Workspace", "Rename Workspace large",
                        MenuShortcuts.renameWorkspace, 'R', false, true));

        // Externalize Workspace exists only when this provisioning feature is present, and it uses
        // the same bundle key for both label and tooltip.
        if (Provisioning.getInstance().hasFeature(6917529027641098240L))
        {
            actions.put("Externalize Workspace",
                    new ToolbarAction(order, "Externalize Workspace",
                            Messages.getMessage("MenuItems", "Externalize Workspace"),
                            Messages.getMessage("MenuItems", "Externalize Workspace"), "Externalize Workspace",
                            "Externalize Workspace large", MenuShortcuts.externalizeWorkspace, 'E', false, true));
        }

        actions.put("Delete Workspace",
                new ToolbarAction(order, "Delete Workspace",
                        Messages.getMessage("MenuItems", "delete_workspace"),
                        Messages.getMessage("MenuItems", "delete_workspace_tooltip"),
                        "Delete Workspace", "Delete Workspace large",
                        MenuShortcuts.deleteWorkspace, 'D', false, true));

        // The three bulk-delete entries use the constructor form without a shortcut or mnemonic,
        // and each uses one bundle key for both label and tooltip.
        actions.put("Delete Workspaces To Left",
                new ToolbarAction(order, "Delete Workspaces To Left",
                        Messages.getMessage("MenuItems", "id_delete_workspaces_left"),
                        Messages.getMessage("MenuItems", "id_delete_workspaces_left"),
                        "Delete Left Workspaces", "Delete Left Workspaces large",
                        false, true));


        actions.put("Delete Workspaces To Right",
                new ToolbarAction(order, "Delete Workspaces To Right",
                        Messages.getMessage("MenuItems", "id_delete_workspaces_right"),
                        Messages.getMessage("MenuItems", "id_delete_workspaces_right"),
                        "Delete Right Workspaces", "Delete Right Workspaces large",
                        false, true));


        actions.put("Delete Other Workspaces",
                new ToolbarAction(order, "Delete Other Workspaces",
                        Messages.getMessage("MenuItems", "id_delete_other_workspaces"),
                        Messages.getMessage("MenuItems", "id_delete_other_workspaces"),
                        "Delete Other Workspaces", "Delete Other Workspaces large",
                        false, true));
    }

    /**
     * Registers the frame actions under the given header. New, Rename and Delete carry shortcuts;
     * the int_frame entries use the General bundle and are later removed from both toolbar lists.
     */
    private void addFrameItems(ToolbarAction order)
    {
        actions.put("New Frame",
                new ToolbarAction(order, "New Frame",
                        Messages.getMessage("MenuItems", "new_frame"),
                        Messages.getMessage("MenuItems", "new_frame_tooltip"),
                        "New Frame", "New Frame large",
                        MenuShortcuts.newFrame, 'N', false, true));

        actions.put("Rename Frame",
                new ToolbarAction(order, "Rename Frame",
                        Messages.getMessage("MenuItems", "rename_frame"),
                        Messages.getMessage("MenuItems", "rename_frame_tooltip"),
                        "Rename Frame", "Rename Frame large",
                        MenuShortcuts.renameFrame, 'R', false, true));

        actions.put("Delete Frame",
                new ToolbarAction(order, "Delete Frame",
                        Messages.getMessage("MenuItems", "delete_frame"),
                        Messages.getMessage("MenuItems", "delete_frame_tooltip"),
                        "Delete Frame", "Delete Frame large",
                        MenuShortcuts.deleteFrame, 'D', false, true));

        // The int_frame entries remain in actions after reloadActions strips them, so
        // getActionById can still return them.
        actions.put("int_frame_switch",
                new ToolbarAction(order, "int_frame_switch", Messages.getMessage("General", "Switch to full screen"),
                        Messages.getMessage("General", "Switch to full screen"), "Switch to fullscreen",
                        "Switch to fullscreen", false, true));

        actions.put("int_frame_settings",
                new ToolbarAction(order, "int_frame_settings", Messages.getMessage("General", "Change properties"),
                        Messages.getMessage("General", "Change properties"),
                        "Preferences Simple", "Preferences Simple", false, true));

        // This entry takes its label from Show the titlebar and its tooltip from Hide the
        // titlebar, and it uses the Show icon for both sizes.
        actions.put("int_frame_visible",
                new ToolbarAction(order, "int_frame_visible", Messages.getMessage("General", "Show the titlebar"),
                        Messages.getMessage("General", "Hide the titlebar"),
                        "Show", "Show", false, true));


        actions.put("int_frame_persistent",
                new ToolbarAction(order, "int_frame_persistent",
                        Messages.getMessage("General", "Switch to persistent frame"),
                        Messages.getMessage("General", "Switch to persistent frame"),
                        "Switch to persistent frame", "Switch to persistent frame", false, true));

        actions.put("int_frame_iconify",
                new ToolbarAction(order, "int_frame_iconify", Messages.getMessage("General", "Minimize"),
                        Messages.getMessage("General", "Minimize"),
                        "Minimize", "Minimize", false, true));

        actions.put("int_frame_maximize",
                new ToolbarAction(order, "int_frame_maximize", Messages.getMessage("General", "Maximize"),
                        Messages.getMessage("General", "Maximize"),
                        "Maximize Menu", "Maximize Menu", false, true));
    }

    /**
     * Registers every test action under the test header, but only when isDevelOrTest holds;
     * otherwise the method adds nothing.
     */
    private void addTestItems(ToolbarAction idTest)
    {
        if (ProductConfig.isDevelOrTest())
        {
            // Most test entries take a bundle label but a literal English tooltip, and many share
            // the Test Updates icon pair.
            actions.put("Test Price Representation Rendering",
                    new ToolbarAction(idTest, "Test Price Representation Rendering", Messages.getMessage("MenuItems", "id_test_price_representation_rendering"),
                            "Show price representation rendering window",
                            "Test Updates", "Test Updates Large",
                            null, 'P', false, true));
            actions.put("Test Memory Allocation",
                    new ToolbarAction(idTest, "Test Memory Allocation", Messages.getMessage("MenuItems", "id_test_memory_allocation"),
                            "Show test memory allocation window",
                            "Test Updates", "Test Updates Large",
                            null, 'M', false, true));

            actions.put("Test News Updates",
                    new ToolbarAction(idTest, "Test News Updates", Messages.getMessage("MenuItems", "id_test_news_updates"),
                            "Show test News updates window", "Test Updates",
                            "Test Updates Large", null, 'W', false, true));

            actions.put("Test Timestamp",
                    new ToolbarAction(idTest, "Test Timestamp", Messages.getMessage("MenuItems", "id_test_current_time"),
                            "Show current time window", "Test Updates",
                            "Test Updates Large", null, 'T', false, true));

            actions.put("Test Injector",
                    new ToolbarAction(idTest, "Test Injector", Messages.getMessage("MenuItems", "id_test_injector"),
                            "Show test injector window", "Test Updates",
                            "Test Updates Large", null, 'I', false, true));

            actions.put("OE Inject Request",
                    new ToolbarAction(idTest, "OE Inject Request", Messages.getMessage("MenuItems", "id_oe_inject_request"),
                            "Show OE Inject Request", "Test Updates",
                            "Test Updates Large", null, 'R', false, true));

            actions.put("OE Inject Response to Cache",
                    new ToolbarAction(idTest, "OE Inject Response to Cache", Messages.getMessage("MenuItems", "id_oe_inject_response_to_cache"),
                            "Show OE Inject Response to Cache", "Test Updates",
                            "Test Updates Large", null, 'R', false, true));

            actions.put("Test Simulator Window",
                    new ToolbarAction(idTest, "Test Simulator Window", Messages.getMessage("MenuItems", "id_test_simulator_window"),
                            "Show test simulator window", "Test Updates",
                            "Test Updates Large", null, 'W', false, true));

            actions.put("Order Entry Scenario Tester",
                    new ToolbarAction(idTest, "Order Entry Scenario Tester",
                            Messages.getMessage("MenuItems", "id_order_entry_scenario_tester"),
                            "Order Entry Scenario Tester", "Test Updates",
                            "Test Updates Large", null, 'T', false, true));

            actions.put("Order Entry Assert Window",
                    new ToolbarAction(idTest, "Order Entry Assert Window",
                            Messages.getMessage("MenuItems", "id_order_entry_assert_window"),
                            "Order Entry Assert Window", "Test Updates",
                            "Test Updates Large", null, 'T', false, true));


            actions.put("Dump Order Entry Informations",
                    new ToolbarAction(idTest, "Dump Order Entry Informations",
                            Messages.getMessage("MenuItems", "id_dump_order_entry"),
                            "Dump Order Entry", "Test Updates",
                            "Test Updates Large", null, 'T', false, true));

            actions.put("Test Quotes Updates",
                    new ToolbarAction(idTest, "Test Quotes Updates", Messages.getMessage("MenuItems", "id_test_quotes_updates"),
                            "Show test quotes updates window", "Test Updates",
                            "Test Updates Large", null, 'T', false, true));

            // The two contingency entries use the Test Contingencies icons instead of Test
            // Updates.
            actions.put("Test Contingencies",
                    new ToolbarAction(idTest, "Test Contingencies", Messages.getMessage("MenuItems", "id_test_contingencies"),
                            "Show test contingencies window", "Test Contingencies",
                            "Test Contingencies Large", false, true));

            actions.put("Test Contingency Scenarios",
                    new ToolbarAction(idTest, "Test Contingency Scenarios",
                            Messages.getMessage("MenuItems", "id_test_contingency_scenarios"),
                            "Show test contingency scenarios window", "Test Contingencies",
                            "Test Contingencies Large", false, true));

            actions.put("Test Emulate eNLT Order",
                    new ToolbarAction(idTest, "Test Emulate eNLT Order", Messages.getMessage("MenuItems", "id_test_emulate_enlt_order"),
                            "Show test eNLT emulation", "Test Updates",
                            "Test Updates Large", false, true));

            actions.put("Test Server Request",
                    new ToolbarAction(idTest, "Test Server Request", Messages.getMessage("MenuItems", "id_test_server_request"),
                            "Show test server request window", "Test Updates",
                            "Test Updates Large", false, true));

            actions.put("Test Host Request",
                    new ToolbarAction(idTest, "Test Host Request", Messages.getMessage("MenuItems", "id_test_host_request"),
                            "Show host address request window", "Test Updates",
                            "Test Updates Large", false, true));

            actions.put("Test RFQS",
                    new ToolbarAction(idTest, "Test RFQS", Messages.getMessage("MenuItems", "id_test_rfqs"),
                            "Show RFQS test frame", "Test Updates",
                            "Test Updates Large", false, true));

            actions.put("Test Option Pricing",
                    new ToolbarAction(idTest, "Test Option Pricing", Messages.getMessage("MenuItems", "id_test_option_pricing"),
                            "Show Option Pricing Tester", "Test Updates",
                            "Test Updates Large", false, true));

            actions.put("Test Volatilities Estimations",
                    new ToolbarAction(idTest, "Test Volatilities Estimations", Messages.getMessage("MenuItems", "id_test_volatilities_estimations"),
                            "Show Volatilities Estimations Tester", "Test Updates",
                            "Test Updates Large", false, true));

            actions.put("Test TWAP Quantity Splitter",
                    new ToolbarAction(idTest, "Test TWAP Quantity Splitter", Messages.getMessage("MenuItems",
                            "id_test_twap_quantity_splitter"), "Show Quantity Splitter Dialog", "Test Updates",
                            "Test Updates Large", false, true));

            actions.put("Test VWAP Quantity Splitter",
                    new ToolbarAction(idTest, "Test VWAP Quantity Splitter", Messages.getMessage("MenuItems",
                            "id_test_vwap_quantity_splitter"), "Show Quantity Splitter Dialog", "Test Updates",
                            "Test Updates Large", false, true));

            actions.put("Test Trading Algo",
                    new ToolbarAction(idTest, "Test Trading Algo", Messages.getMessage("MenuItems", "id_test_trading_algorithm"),
                            "Show Trading Algo Tester", "Test Updates",
                            "Test Updates Large", false, true));
            actions.put("Test Contracts",
                    new ToolbarAction(idTest, "Test Contracts", Messages.getMessage("MenuItems", "id_test_contracts"),
                            "Show Contracts Dialog", "Test Updates",
                            "Test Updates Large", false, true));
            actions.put("Test Passwords",
                    new ToolbarAction(idTest, "Test Passwords", Messages.getMessage("MenuItems", "id_test_passwords"),
                            "Show Passwords Dialog", "Test Updates",
                            "Test Updates Large", false, true));

            // This action is held in a local before the put, and the local is not used again
            // afterwards.
            ToolbarAction testMultiLegScenarios = new ToolbarAction(idTest, "Test Multi Leg Scenarios",
                    Messages.getMessage("MenuItems", "id_test_multileg_orders"),
                    "Show Multileg Orders Tester",
                    "Test Updates", "Test Updates Large", false, true);
            actions.put("Test Multi Leg Scenarios", testMultiLegScenarios);

            ToolbarAction testPrices = new ToolbarAction(idTest, "Test Chart Prices",
                    Messages.getMessage("MenuItems", "id_test_chart_prices"),
                    "Show Test Chart Prices",
                    "Test Updates", "Test Updates Large", false, true);
            actions.put("Test Chart Prices", testPrices);

            // The Primitives Offset entry uses literal label and tooltip text with no bundle
            // lookup.
            ToolbarAction testCPOffset = new ToolbarAction(idTest, "Test Chart Primitives Offset",
                    "Test Primitives Offset", "Show Test Primitives Offset",
                    "Test Updates", "Test Updates Large", false, true);
            actions.put("Test Chart Primitives Offset", testCPOffset);

            ToolbarAction testEXTAccesRights = new ToolbarAction(idTest, "Test EXT Access Rights",
                    Messages.getMessage("MenuItems", "id_test_ext_access_rights"), "Show Test EXT Access Rights",
                    "Test Updates", "Test Updates Large", false, true);
            actions.put("Test EXT Access Rights", testEXTAccesRights);

            // Unlike its neighbours, this entry passes an explicit null before the two booleans.
            actions.put("Test Inlined Label Editor",
                    new ToolbarAction(idTest, "Test Inlined Label Editor",
                            "Test Inlined Label Editor",
                            "Test Inlined Label Editor",
                            "Test Updates", "Test Updates Large", null, false, true));

            // The map key and id say JAR Runner while the label says JAR Loader; lookups use the
            // key.
            actions.put("Test JAR Runner",
                    new ToolbarAction(idTest, "Test JAR Runner",
                            "Test JAR Loader",
                            "Show JAR Loader Dialog",
                            "Test Updates", "Test Updates Large", false, true));

            actions.put("Test Generate Mass Price Report",
                    new ToolbarAction(idTest, "Test Generate Mass Price Report",
                            "Test Price Report",
                            "Generate mass report for tests",
                            "Test Updates", "Test Updates Large", false, true));

            actions.put("Test Sorting Algo",
                    new ToolbarAction(idTest, "Test Sorting Algo",
                            "Test Sorting Algo",
                            "Use custom strategy to test the sorting algo",
                            "Test Updates", "Test Updates Large", false, true));

            actions.put("Test New Algo",
                    new ToolbarAction(idTest, "Test New Algo",
                            "Test New Algo",
                            "Test of creating a new algo",
                            "Test Updates", "Test Updates Large", false, true));

            actions.put("Test Mathematical Expression",
                    new ToolbarAction(idTest, "Test Mathematical Expression",
                            "Test Mathematical Expression",
                            "Test for mathematical expressions",
                            "Test Updates", "Test Updates Large", false, true));

            actions.put("Test QST News",
                    new ToolbarAction(idTest, "Test QST News",
                            "Test QST News",
                            "Test for QST News",
                            "Test Updates", "Test Updates Large", false, true));
        }
    }

    /**
     * Overriden methods
     */
    @Override
    public boolean isDetached()
    {
        // Reads the detached flag from the stored state's IsAdaptive attribute. A missing state, a
        // missing attribute or any Throwable gives false. The value is parsed with
        // Boolean.valueOf, so a case-insensitive "true" (for example "TRUE") yields true and
        // anything else, such as "yes", yields false.
        try
        {
            XmlNode stored = loadStoredState();
            if (stored == null)
                return false;
            String isDetached = stored.getAttribute("IsAdaptive");
            if (isDetached == null)
                return false;
            return Boolean.valueOf(isDetached).booleanValue();
        }
        catch (Throwable ex)
        {
            // The error is reported and the method falls back to false, so callers never see an
            // exception.
            ErrorReporter.report(ex, getClass(), "Is icon size default");
            return false;
        }
    }

    /**
     * Overriden methods
     */
    @Override
    public void setDetached(boolean isDetached)
    {
        // Rewrites IsAdaptive in the stored state as "true" or "false" and stores the result. Any
        // exception is reported and swallowed, so the caller gets no signal that the write failed.
        try
        {
            // The existing attribute is removed before the new value is set, and storeState then
            // writes the modified node back.
            XmlNode stored = loadStoredState();
            // Remove existing
            if (stored.getAttribute("IsAdaptive") != null)
                stored.removeAttribute("IsAdaptive");
            // Set new
            stored.setAttribute("IsAdaptive", String.valueOf(isDetached));
            storeState(stored);
        }
        catch (Exception ex)
        {
            ErrorReporter.report(ex, getClass(), "Set icon size default");
        }
    }

    /**
     * Overriden methods
     */
    @Override
    protected boolean loadStateFromSettings()
    {
        // Loads the base state first and then adjusts toolbarItems. Product type 7 forces American
        // Option onto the toolbar; otherwise, when live help is enabled and the product is eQuotes
        // or type 4, Live Help is forced on. Finally, for eQuotes or type 4, Live Help is moved to
        // the front. The base result is returned unchanged.
        boolean ret = super.loadStateFromSettings();

        if (ProductConfig.getProductType() == 7)
        {
            ToolbarAction americanOption = getActionById("American Option");
            // The action is added only when it is absent, which avoids duplicates. It is also
            // removed from availableActions so it is not listed in both places.
            if (!toolbarItems.contains(americanOption))
            {
                addToVector(toolbarItems, americanOption);
                availableActions.remove(americanOption);
            }
        }
        else if (ProductConfig.isLiveHelpEnabled())
        {
            // This inner test matches the one in writeActionsTo; both methods must agree for a
            // saved Live Help entry to be restored.
            if (ProductConfig.isEquotes() || ProductConfig.getProductType() == 4)
            {
                ToolbarAction liveHelp = getActionById("Live Help");
                if (!toolbarItems.contains(liveHelp))
                {
                    addToVector(toolbarItems, liveHelp);
                    availableActions.remove(liveHelp);
                }
            }
        }

        // move 'Live Help' in the first set of the toolbar
        if (ProductConfig.isEquotes() || ProductConfig.getProductType() == 4)
        {
            // This block runs whether or not live help is enabled; the null check covers
            // configurations where Live Help was never registered.
            ToolbarAction aLiveHelp = getActionById("Live Help");
            if (aLiveHelp != null)
            {
                // indexOf returns -1 when Live Help is absent and 0 when it is already first, and
                // both cases are skipped. For example, with [A, B, Live Help] the index is 2, so
                // it is removed and inserted at 0, giving [Live Help, A, B].
                if (toolbarItems.indexOf(aLiveHelp) > 0)
                {
                    toolbarItems.removeElement(aLiveHelp);
                    toolbarItems.insertElementAt(aLiveHelp, 0);
                }
            }
        }

        return ret;
    }

    /**
     * Overriden methods
     */
    @Override
    protected boolean writeActionsTo(XmlNode retmi)
    {
        // Writes the base actions and then the product-specific extra and the detached flag. If
        // the base write fails, it returns false at once without adding either.
        if (!super.writeActionsTo(retmi))
            return false;

        if (ProductConfig.getProductType() == 7)
        {
            ToolbarAction americanOption = getActionById("American Option");
            // An icon node with the action's key is appended only when the action is not already
            // in toolbarItems and exists. This is the same case in which loadStateFromSettings
            // adds it back.
            if (!toolbarItems.contains(americanOption))
            {
                if (americanOption != null)
                {
                    XmlNode xmlItem = new XmlNode("icon");
                    xmlItem.setAttribute("id", americanOption.key);
                    retmi.addChild(xmlItem);
                }
            }
        }
        else if (ProductConfig.isLiveHelpEnabled())
        {
            // Uses the same eQuotes-or-type-4 test as loadStateFromSettings, under the same
            // live-help condition.
            if (ProductConfig.isEquotes() || ProductConfig.getProductType() == 4)
            {
                ToolbarAction liveHelp = getActionById("Live Help");
                if (!toolbarItems.contains(liveHelp))
                {
                    if (liveHelp != null)
                    {
                        XmlNode xmlItem = new XmlNode("icon");
                        xmlItem.setAttribute("id", liveHelp.key);
                        retmi.addChild(xmlItem);
                    }
                }
            }
        }

        // IsAdaptive is copied from the stored state into the node being written, defaulting to
        // "false", so rewriting the actions keeps the detached flag.
        try
        {
            String isDetached = "false";
            XmlNode stored = loadStoredState();
            if (stored != null && stored.getAttribute("IsAdaptive") != null)
            {
                isDetached = stored.getAttribute("IsAdaptive");
            }
            retmi.setAttribute("IsAdaptive", isDetached);
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "Save icons size default");
        }
        // Once the base write has succeeded, the method returns true even if copying IsAdaptive
        // failed and was reported.
        return true;
    }

    /**
     * Returns the fixed resource name toolsbar_main.xml regardless of the file name passed to the
     * constructor.
     */
    @Override
    public String isFillGaps()
    {
        return "toolsbar_main.xml";
    }


}
