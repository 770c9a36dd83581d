/*
 * Fills a MenuSink with three categories, "Frames", "Tools" and "Web Pages", and their items in a
 * single populateMenu pass. Items come from three sources: fixed built-ins gated by ProductConfig,
 * Provisioning features, FeatureGate or the build type; the module names of the CVSModulesFactory
 * singleton, which go to Frames; and the factory's preferred names, which are reordered so "Daily
 * Research" comes first and all end up in Web Pages. Icons come from IconLoader or the factory,
 * and many texts from Messages under the "MenuItems" group. populateMenu must run before release,
 * which drops the sink, and it ends by calling finishCategory for Frames only.
 */
package CVS.workspace;

import CVS.ProductConfig;
import CVS.BuildType;
import CVS.ExtensionsManagerFacade;
import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.LifecycleObject;
import CVS.Provisioning;
import CVS.contentpanes.CVSModulesFactory;
import CVS.conditionalorders.ConditionalOrdersSupport;
import CVS.i18n.Messages;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;

public class MenuBuilder extends LifecycleObject
{
    
//-----------------------------------------------------------------------------------------------------
//
//    PUBLIC MEMBER METHODS
//
//-----------------------------------------------------------------------------------------------------
    
    //-------------------------------------------------------------------------------------------------
    //  METHOD: MenuBuilder
    //
    //  INPUT:  menu: (the sink to add menu items to)
    //-------------------------------------------------------------------------------------------------
    
    public MenuBuilder( MenuSink menu )
    {
        // Stored unchecked; a null sink only fails at the first menu call inside populateMenu.
        this.menu = menu;
    }
    
    
    //-------------------------------------------------------------------------------------------------
    //  DESTRUCTOR
    //-------------------------------------------------------------------------------------------------
    
    @Override
    public void release()
    {
        // When isReleased2() is already true the method returns before touching the sink, so
        // super.release() is not reached a second time.
        if( isReleased2() )
        {
            return;
        }
        
        
        // After this, populateMenu would throw NullPointerException at its first menu call, so it
        // must be called while the builder is still live.
        menu = null;
        super.release();
    }
    
    
    //-------------------------------------------------------------------------------------------------
    //  METHOD: populateMenu
    //
    //  Fill the menu with icons.
    //-------------------------------------------------------------------------------------------------
    
    public void populateMenu()
    {
        CVSModulesFactory factory;
        Vector modules;
        Vector orderedNames;
        String name;
        Enumeration enumx;
        int i;
        // These three strings are also the category keys passed to each addItem call and to
        // finishCategory below, so a renamed category must be renamed there too.
        String categories[] = { "Frames", "Tools", "Web Pages", };
        
        
        
        //
        //  Create categories
        //
        
        for( i = 0; i < categories.length; i++ )
        {
            // Each category name is registered bare here and registered again below with its icon,
            // label and tooltip; how the second call for an existing name is merged is left to the
            // sink.
            menu.addCategory( categories[ i ] );
        }
        
        // Label and tooltip are the same "General" message looked up by the category name, and the
        // trailing false is passed for all three categories.
        menu.addCategory( "Frames", IconLoader.loadIcon( "Desktop Frames Category" ), Messages.getMessage( "General", "Frames" ), Messages.getMessage( "General", "Frames" ), false );
        menu.addCategory( "Tools", IconLoader.loadIcon( "Desktop Tools Category" ), Messages.getMessage( "General", "Tools" ), Messages.getMessage( "General", "Tools" ), false );
        menu.addCategory( "Web Pages", IconLoader.loadIcon( "Desktop Web Pages Category" ), Messages.getMessage( "General", "Web Pages" ), Messages.getMessage( "General", "Web Pages" ), false );
        
        
        
        //
        //  Add LiveHelp
        //
        
        if( ProductConfig.isLiveHelpEnabled() )
        {
            // Live Help goes into both Web Pages and Frames under the same item name, so the sink
            // sees that name twice in different categories.
            menu.addItem( "Live Help", "Web Pages", IconLoader.loadIcon( "Desktop Live Help Small" ), IconLoader.loadIcon( "Desktop Live Help Large" ), Messages.getMessage( "MenuItems", "live_help" ), Messages.getMessage( "MenuItems", "live_help_tooltip" ) );
        
            menu.addItem( "Live Help", "Frames", IconLoader.loadIcon( "Desktop Live Help Small" ), IconLoader.loadIcon( "Desktop Live Help Large" ), Messages.getMessage( "MenuItems", "live_help" ), Messages.getMessage( "MenuItems", "live_help_tooltip" ) );
        }

        

        //
        //  Add DR and QST Weather as the top items in the Frames menu
        //  (add them as the top in the list of preferred items)
        //
        
        factory = CVSModulesFactory.getInstance();
        // modules lists every module the factory offers and drives the Frames loop below; the
        // preferred names are copied into orderedNames so they can be reordered here and trimmed
        // before the Web Pages loop.
        modules = factory.getNames();
        enumx = factory.getPreferredNames();
        orderedNames = new Vector();
        
        // Keeps enumeration order except that "Daily Research" is moved to index 0. Example:
        // preferred names A, Daily Research, B give orderedNames [Daily Research, A, B].
        while( enumx.hasMoreElements() )
        {
            name = (String)enumx.nextElement();
            if( name.equals( "Daily Research" ) )
            {
                orderedNames.insertElementAt( name, 0 );
            }
            else
            {
                orderedNames.addElement( name );
            }
        }
        
        
        // Daily Research, QST Weather and the customer center item lead the Frames category in
        // this fixed order, but each only when it is both a module and a preferred name. Being
        // preferred also keeps it out of the general Frames loop below, so none of the three is
        // added to Frames twice.
        if( modules.contains( "Daily Research" ) && orderedNames.contains( "Daily Research" ) )
        {
            // The factory's menu label and menu text are not shown directly in Frames; they are
            // used as keys into the "MenuItems" messages.
            menu.addItem( "Daily Research", "Frames", factory.getSmallIcon( "Daily Research" ), factory.getIcon( "Daily Research" ),
                          Messages.getMessage( "MenuItems", factory.getMenuLabel( "Daily Research" ) ),
                          Messages.getMessage( "MenuItems", factory.getMenuText( "Daily Research" ) ) );
        }
        
        if( modules.contains( "QST Weather" ) && orderedNames.contains( "QST Weather" ) )
        {
            menu.addItem( "QST Weather", "Frames", factory.getSmallIcon( "QST Weather" ), factory.getIcon( "QST Weather" ),
                      Messages.getMessage( "MenuItems", factory.getMenuLabel( "QST Weather" ) ),
                      Messages.getMessage( "MenuItems", factory.getMenuText( "QST Weather" ) ) );
        }
        
        if( modules.contains( CVSModulesFactory.customerCenterName ) && orderedNames.contains( CVSModulesFactory.customerCenterName ) )
        {
            menu.addItem( CVSModulesFactory.customerCenterName, "Frames", factory.getSmallIcon( CVSModulesFactory.customerCenterName ), factory.getIcon( CVSModulesFactory.customerCenterName ),
                      Messages.getMessage( "MenuItems", factory.getMenuLabel( CVSModulesFactory.customerCenterName ) ),
                      Messages.getMessage( "MenuItems", factory.getMenuText( CVSModulesFactory.customerCenterName ) ) );
        }
        

        
        
        //
        //  Add items that may be in the list of configurable items
        //
        
        for( i = 0; i < modules.size(); i++ )
        {
            name = (String)modules.elementAt( i );
            
            // Adds to Frames every module that is not a preferred name and not one of four names
            // placed elsewhere: Indicator Builder, Terminal and Extension go to Tools under their
            // own checks, Internet to Web Pages. Example: modules [X, Terminal, QST Weather] with
            // QST Weather preferred add only X here.
            if( ( ! orderedNames.contains( name ) )
            &&  ( ! name.equals( "Indicator Builder" ) )
            &&  ( ! name.equals( "Internet" ) )
            &&  ( ! name.equals( "Terminal" ) ) 
            &&  ( ! name.equals( "Extension" ) ) )
            {
                menu.addItem( name, "Frames", factory.getSmallIcon( name ), factory.getIcon( name ),
                          Messages.getMessage( "MenuItems", factory.getMenuLabel( name ) ),
                          Messages.getMessage( "MenuItems", factory.getMenuText( name ) ) );
            }
        }
        
        
        
        //
        //  Add Alarms
        //
        
        if( Provisioning.getInstance().hasFeature( 6917529027641081860L ) )
        {
            menu.addItem( "Alarms", "Tools", IconLoader.loadIcon( "Desktop Alarms Small" ), IconLoader.loadIcon( "Desktop Alarms Large" ), Messages.getMessage( "MenuItems", "Alarms" ), Messages.getMessage( "MenuItems", "Alarms_tooltip" ) );
        }
        
        
        
        
        //
        //  Add Conditional Orders item
        //
        
        if( ConditionalOrdersSupport.isEnabled() )
        {
            menu.addItem( "Conditional orders", "Tools", IconLoader.loadIcon( "Desktop Conditional Orders Small" ), IconLoader.loadIcon( "Desktop Conditional Orders Large" ), Messages.getMessage( "MenuItems", "id_conditional_orders" ), Messages.getMessage( "MenuItems", "id_conditional_orders_tooltip" ) );
        }
            

        //
        //  Add Indicator Builder
        //
        
        Provisioning provisioning = Provisioning.getInstance();
        // The provisioning reference taken on the line above is reused for the DJ News check
        // further down.
        if( provisioning.hasFeature( 6917529027642130432L ) )
        {
            // Indicator Builder was kept out of the Frames loop, so this feature check alone
            // decides whether it appears in Tools.
            menu.addItem( "Indicator Builder", "Tools", IconLoader.loadIcon( "Desktop Indicator Builder Small" ), IconLoader.loadIcon( "Desktop Indicator Builder Large" ), Messages.getMessage( "MenuItems", "Indicator Builder" ), Messages.getMessage( "MenuItems", "Indicator Builder_tooltip" ) );
        }
        
        
        //
        //  Add Change Months
        //
        
        menu.addItem( "Change Contract Month", "Tools", IconLoader.loadIcon( "Desktop Change Months Small" ), IconLoader.loadIcon( "Desktop Change Months Large" ), Messages.getMessage( "MenuItems", "Change Contract Month" ), Messages.getMessage( "MenuItems", "Change Contract Month_tooltip" ) );
        
        
        
        //
        //  Add Symbol Search item
        //
        
        menu.addItem( "Symbol search", "Tools", IconLoader.loadIcon( "Desktop Symbol Search Small" ), IconLoader.loadIcon( "Desktop Symbol Search Large" ), Messages.getMessage( "MenuItems", "Symbol Search" ), Messages.getMessage( "MenuItems", "Symbol Search_tooltip" ) );
        
        
        
        //
        //  Add Extensions menu item for Eclipse clients
        //
        
        {
            // Both conditions must hold: the extensions manager must report enabled and the build
            // type must be the Eclipse one; either alone adds nothing.
            if( ( ExtensionsManagerFacade.getInstance().isEnabled() )
            &&  ( ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE ) )
            {
                menu.addItem( "Extensions", "Tools", IconLoader.loadIcon( "ext mgr" ),
                                                     IconLoader.loadIcon( "ext mgr large" ), Messages.getMessage( "MenuItems", "extensions" ),
                                                     Messages.getMessage( "MenuItems", "extensions" ) );
            }
        }
        

        
        
        
        //
        //  Add DJNews
        //
        
        if( ( ProductConfig.getEditionMode() == -1 )
        ||    ( provisioning.hasFeature( 6917529027645276160L ) ) )
        {
            // Added to Web Pages when either condition holds; the edition mode test does not
            // consult Provisioning at all.
            menu.addItem( "Launch DJ News", "Web Pages", IconLoader.loadIcon( "Desktop DJNews Small" ), IconLoader.loadIcon( "Desktop DJNews Large" ), Messages.getMessage( "MenuItems", "DJNews" ), Messages.getMessage( "MenuItems", "DJNews_tooltip" ) );
        }
        
        
        
        //
        //  Add items that may reside in the list of configurable items
        //
        
        if( modules.contains( "Internet" ) )
        {
            // Internet is added only when it is a module, and its label and tooltip are the
            // literal "Internet" rather than Messages lookups.
            menu.addItem( "Internet", "Web Pages",
                      IconLoader.loadIcon( "Internet Small" ), IconLoader.loadIcon( "Internet Large" ),
                      "Internet", "Internet" );
            
            // Dropping it from orderedNames keeps the Web Pages loop below from adding Internet a
            // second time; if Internet is preferred but not a module, it stays in the list and
            // that loop adds it instead.
            orderedNames.remove( "Internet" );
        }
        
        // Connect is pulled out of orderedNames before the loop, so it appears once and ahead of
        // the other preferred names, and it uses the addItem overload with an extra true argument.
        if( orderedNames.contains( "Connect" ) )
        {
            name = "Connect";
            
            orderedNames.remove( name );
            
            menu.addItem( name, "Web Pages", factory.getSmallIcon( name ), factory.getIcon( name ),
                      factory.getMenuLabel( name ), factory.getMenuText( name ), true );
        }
        
        // Every preferred name still in orderedNames goes to Web Pages in list order, with the
        // factory's label and text passed directly rather than looked up in Messages. This
        // includes Daily Research, QST Weather and the customer center item when they were also
        // added to Frames. Example: [Daily Research, Connect, Internet, X] with Internet a module
        // yields Internet, Connect, Daily Research, X.
        for( i = 0; i < orderedNames.size(); i++ )
        {
            name = (String)orderedNames.elementAt( i );
            
            menu.addItem( name, "Web Pages", factory.getSmallIcon( name ), factory.getIcon( name ),
                      factory.getMenuLabel( name ), factory.getMenuText( name ) );
        }
        
        
        
        //
        //  Add Futures Line Audio button.  This button should always be available in Eclipse builds.
        //
        
        {
            // isEclipse is read once and shared by the gates in this block; each gated item here
            // is added in an Eclipse build whatever its other condition says.
            boolean isEclipse = ( ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE );
            
            if( ( isEclipse )
              || ( Provisioning.getInstance().hasFeature( 2305843009213693953L ) ) )
            {
                String labelKey = "Futuresline";
                String tooltipKey = "Futuresline Audio";
                
                // Qt-based products switch both message keys to "System Audio" while the item name
                // and icons stay the same.
                if( ProductConfig.isQtBased() )
                {
                    labelKey = "System Audio";
                    tooltipKey = "System Audio";
                }
                menu.addItem( "Futuresline", "Web Pages", IconLoader.loadIcon( "Desktop Futures Line Small" ), IconLoader.loadIcon( "Desktop Futures Line Large" ), Messages.getMessage( "MenuItems", labelKey ), Messages.getMessage( "MenuItems", tooltipKey ) );
            }
            
            
            
            //
            //  Add Futures Calendar button.  In Eclipse builds it should always appear.
            //
            if( ( isEclipse )
             || ( ProductConfig.getProductType() == 1 ) )
            {
                menu.addItem( "Pocket Calendar", "Web Pages", IconLoader.loadIcon( "Desktop Change Months Small" ), IconLoader.loadIcon( "Desktop Change Months Large" ), "Futures Calendar", "Futures Calendar" );
            }
            
            
            
            //
            //  Add Pocket Calendar button. In Eclipse builds it should always appear.
            //
            if( ( isEclipse )
              || ( ProductConfig.isQtBased() ) )
            {
                menu.addItem( "Pocket Calendar", "Web Pages", IconLoader.loadIcon( "Desktop Pocket Calendar Small" ), IconLoader.loadIcon( "Desktop Pocket Calendar Large" ), "Pocket Calendar", "Pocket Calendar" );
            }
        
        
        
        
            //
            //  Add Terminal
            //
            
            if( ( isEclipse )
              ||  ( FeatureGate.isEclipseBuild() ) )
            {
                // Terminal was excluded from the Frames loop, so whether it shows in Tools rests
                // on this check; its label and tooltip share one "MenuItems" key.
                menu.addItem( "Terminal", "Tools", IconLoader.loadIcon( "Desktop Terminal Small" ), IconLoader.loadIcon( "Desktop Terminal Large" ), Messages.getMessage( "MenuItems", "Terminal" ), Messages.getMessage( "MenuItems", "Terminal" ) );
            }
            
            
            
            //
            //  Extension
            //
            
            if( ( isEclipse )
              ||  ( FeatureGate.isExtensionEnabled() ) )
            {
                // Same pattern as Terminal: excluded from the Frames loop and shown in Tools only
                // through this check, with one key for label and tooltip.
                menu.addItem( "Extension", "Tools", IconLoader.loadIcon( "Desktop Extension Small" ), IconLoader.loadIcon( "Desktop Extension Large" ), Messages.getMessage( "MenuItems", "Extension" ), Messages.getMessage( "MenuItems", "Extension" ) );
            }
            
            
            //
            //  Import Settings button
            //
            {
                // Import Settings and Export Settings below are added to Tools in every build,
                // with no feature or build check.
                ImageIcon importSettingsSmallIcon = IconLoader.loadIcon( "Desktop Import Settings Small" );
                ImageIcon importSettingsLargeIcon = IconLoader.loadIcon( "Desktop Import Settings Large" );
                String    importSettingsText = Messages.getMessage( "MenuItems", "id_import_settings_text" );
                String    importSettingsTooltip = Messages.getMessage( "MenuItems", "id_import_settings_tooltip" );
                menu.addItem( "Import Settings", "Tools", importSettingsSmallIcon, importSettingsLargeIcon, importSettingsText, importSettingsTooltip );
            }
            
            
            //
            //  Export Settings button
            //
            {
                ImageIcon exportSettingsSmallIcon = IconLoader.loadIcon( "Desktop Export Settings Small" );
                ImageIcon exportSettingsLargeIcon = IconLoader.loadIcon( "Desktop Export Settings Large" );
                String    exportSettingsText = Messages.getMessage( "MenuItems", "id_export_settings_text" );
                String    exportSettingsTooltip = Messages.getMessage( "MenuItems", "id_export_settings_tooltip" );
                menu.addItem( "Export Settings", "Tools", exportSettingsSmallIcon, exportSettingsLargeIcon, exportSettingsText, exportSettingsTooltip );
            }
            
            
            //
            //  What-If Price Changes
            //
            
            if( ( isEclipse )
              ||  ( FeatureGate.isWhatIfPriceChangesEnabled() ) )
            {
                // The two icons and two texts are passed in the small icon, large icon, label,
                // tooltip order that the other six-argument addItem calls use.
                ImageIcon icon1 = IconLoader.loadIcon( "Desktop What If Price Changes Small" );
                ImageIcon icon2 = IconLoader.loadIcon( "Desktop What If Price Changes Large" );
                String    tips1 = Messages.getMessage( "MenuItems", "id_whatif_price_changes_text" );
                String    tips2 = Messages.getMessage( "MenuItems", "id_whatif_price_changes_tooltip" );
                menu.addItem( "What-If Price Changes", "Tools", icon1, icon2, tips1, tips2 );
            }
        }
        
        
        
        //
        //  Notify sink that the frames category has been updated
        //
        
        menu.finishCategory( "Frames" );
    }
    
    
    
//-----------------------------------------------------------------------------------------------------
//
//    PRIVATE MEMBER VARIABLES
//
//-----------------------------------------------------------------------------------------------------
    
    private MenuSink menu;
     
}
