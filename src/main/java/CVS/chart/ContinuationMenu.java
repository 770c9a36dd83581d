/*
 * Builds a "Continuation" menu that starts disabled and holds five period submenus, each a
 * PeriodMenu filled with check items made by createItem. Each item carries a MenuItemAction. When
 * an item fires, that action calls onItemSelected with the item's localized period label and its
 * localized command text. onItemSelected matches both against localize results and passes a
 * ContinuationSettings and a period key ("day", "week", "month", "quarterly" or "yearly") to the
 * ChartOperations handler. PeriodMenu reads the mode, hasFrontMonth, level and showBySameMonth
 * fields while building its items, so they must be assigned before createMenus runs.
 */
package CVS.chart;

import java.awt.Font;

import javax.swing.JMenu;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;

public class ContinuationMenu extends JMenu {
    
    /**
     * The five period submenus, created by createMenus and cleared by reset.
     */
    private JMenu dailyMenu;   
    private JMenu weeklyMenu;
    private JMenu monthlyMenu;
    private JMenu quarterlyMenu;
    private JMenu yearlyMenu;
    
    /**
     * Receives every continuation choice; it is null after reset.
     */
    private ChartOperations handler;
    /**
     * onItemSelected and PeriodMenu compare this with 2 to pick both the item layout and what
     * "Regular" sends.
     */
    byte mode;
    boolean hasFrontMonth;
    int level;
    private boolean allowBySameMonth;

    /**
     * PeriodMenu adds the by-same-month item (and, in those layouts, by-front-month) only when
     * this is true, except in the mode-2, no-front-month, level-above-1 layout, which always adds
     * it.
     */
    boolean showBySameMonth;
   
    public ContinuationMenu(ChartOperations handler, byte mode, boolean hasFrontMonth, 
    int level, boolean allowBySameMonth, boolean showBySameMonth) {

        super(Messages.getMessage("MenuItems", "Continuation"));
        this.handler = handler;
        this.mode = mode;
        this.hasFrontMonth = hasFrontMonth;
        this.level = level;
        this.allowBySameMonth = allowBySameMonth;
        this.showBySameMonth = showBySameMonth;

        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        super.setFont(font);
        
        // The submenus are created before being added, which gives the daily-to-yearly order in
        // the menu.
        createMenus();
        addMenus();
        
        // disabled by default
        super.setEnabled(false);
     }
    
    private void createMenus() {
        // Each PeriodMenu gets the localized label as both its title and its period key.
        // onItemSelected compares against the same resource ids, so these ids must stay in step
        // with those there; yearly uses "id_yearly".
        dailyMenu = new PeriodMenu(this, localize("Daily"));        
        weeklyMenu = new PeriodMenu(this, localize("Weekly"));
        monthlyMenu = new PeriodMenu(this, localize("Monthly"));
        quarterlyMenu = new PeriodMenu(this, localize("Quarterly"));
        yearlyMenu = new PeriodMenu(this, localize("id_yearly"));
        
    }    
    
    private void addMenus() {
        add(dailyMenu);
        add(weeklyMenu);
        add(monthlyMenu);
        add(quarterlyMenu);
        add(yearlyMenu);
    }
    
    /**
     * Builds one check item whose action command is itemKey, which callers already pass in
     * localized form; the visible title is a further MenuItems lookup of that key. The period is
     * stored on the item so MenuItemAction can report which submenu the choice came from.
     */
    final ContinuationMenuItem createItem
        (String period, String itemKey) {
        
        Font defaultFont = FontFactory.getDefaultFontByStyle(
            FontStyle.STYLE_PLAIN);
        String title = Messages.getMessage("MenuItems", itemKey);
        MenuItemAction action =
            new MenuItemAction( this, title, null, "", null, itemKey, null);
        ContinuationMenuItem item = new ContinuationMenuItem(this, action, period);
        item.setFont(defaultFont);
        return item;
    }
    
    private ContinuationSettings regularContinuation() {        
        return ContinuationUtils.defaultContinuation();
    }    
    
    /**
     * The front-month and same-month settings differ only in the third constructor argument; both
     * pass true and 0 for the first two and false for the last.
     */
    private ContinuationSettings byFrontMonth() {        
        return new ContinuationSettings(true, 0, false, false);
    }
    
    private ContinuationSettings bySameMonth() {        
        return new ContinuationSettings(true, 0, true, false);
    }
    
    final String localize(String resourceId) {
        return Messages.getMessage("MenuItems", resourceId);
    }
    
    /**
     * Drops the handler and submenu references and removes every child, so no item can fire
     * afterwards; nothing rebuilds the menu.
     */
    public void reset() {
        
        handler = null;
        
        dailyMenu = null;
        weeklyMenu = null;
        monthlyMenu = null;
        quarterlyMenu = null;
        yearlyMenu = null;
        
        removeAll();    
    }
    
    /**
     * Every period test and item test is a separate if rather than else-if, so each matching pair
     * runs and an unmatched pair does nothing. Example: "By Front Month" under the localized
     * weekly label calls setContinuation(byFrontMonth(), "week").
     */
    final void onItemSelected(String parentName, String itemName) {
        
        // Handle Daily period
        if (parentName.equals(localize("Daily"))) {            
            // For the daily period, "Regular" and "No Continuation" both send the default
            // settings, whatever the mode.
            if (itemName.equals(localize("Regular"))) {
                handler.setContinuation(regularContinuation(),
                "day");                
            }
            if (itemName.equals(localize("By Front Month"))) {
                handler.setContinuation(byFrontMonth(), 
                "day");                
            }
            if (itemName.equals(localize("By Same Month"))) {
                handler.setContinuation(bySameMonth(), 
                "day");                
            }
            if (itemName.equals(localize("No Continuation"))) {
                handler.setContinuation(regularContinuation(), 
                "day");                
            }
        }
        
        // Handle Weekly period
        if (parentName.equals(localize("Weekly"))) {
            // Outside mode 2, "Regular" on weekly and longer periods means front-month
            // continuation; in mode 2 it sends the defaults. The keys used here match the names
            // ContinuationRegistry.isPeriod accepts.
            if (itemName.equals(localize("Regular"))) {
                if (mode != 2) {
                    handler.setContinuation(byFrontMonth(), 
                        "week");                    
                } else {
                    handler.setContinuation(regularContinuation(), 
                        "week");                
                }
            }
            if (itemName.equals(localize("By Front Month"))) {
                handler.setContinuation(byFrontMonth(), 
                   "week");                
            }
            if (itemName.equals(localize("By Same Month"))) {
                handler.setContinuation(bySameMonth(), 
                    "week");                
            }
            // "No Continuation" always sends the same default settings as regularContinuation.
            if (itemName.equals(localize("No Continuation"))) {
                handler.setContinuation(regularContinuation(), 
                    "week");                
            }
        }
        
        // Handle Monthly period
        if (parentName.equals(localize("Monthly"))) {
            if (itemName.equals(localize("Regular"))) {
                if (mode != 2) {
                    handler.setContinuation(byFrontMonth(), 
                        "month");                    
                } else {
                    handler.setContinuation(regularContinuation(), 
                        "month");                
                }
            }
            if (itemName.equals(localize("By Front Month"))) {
                handler.setContinuation(byFrontMonth(), 
                    "month");                
            }
            if (itemName.equals(localize("By Same Month"))) {
                handler.setContinuation(bySameMonth(), 
                    "month");                
            }
            if (itemName.equals(localize("No Continuation"))) {
                handler.setContinuation(regularContinuation(), 
                    "month");                
            }
        }
        
        // Handle Quarterly period
        if (parentName.equals(localize("Quarterly"))) {
            if (itemName.equals(localize("Regular"))) {
                if (mode != 2) {
                    handler.setContinuation(byFrontMonth(), 
                        "quarterly");
                } else {
                    handler.setContinuation(regularContinuation(), 
                       "quarterly");                
                }
            }
            if (itemName.equals(localize("By Front Month"))) {
                handler.setContinuation(byFrontMonth(), 
                  "quarterly");                
            }
            if (itemName.equals(localize("By Same Month"))) {
                handler.setContinuation(bySameMonth(), 
                   "quarterly");                
            }
            if (itemName.equals(localize("No Continuation"))) {
                handler.setContinuation(regularContinuation(), 
                    "quarterly");                
            }
        }
        
        // Handle Yearly period
        if (parentName.equals(localize("id_yearly"))) {
            if (itemName.equals(localize("Regular"))) {
                if (mode != 2) {
                    handler.setContinuation(byFrontMonth(), 
                        "yearly");                    
                } else {
                    handler.setContinuation(regularContinuation(), 
                        "yearly");                
                }
            }
            if (itemName.equals(localize("By Front Month"))) {
                handler.setContinuation(byFrontMonth(), 
                    "yearly");                
            }
            if (itemName.equals(localize("By Same Month"))) {
                handler.setContinuation(bySameMonth(), 
                    "yearly");                
            }
            if (itemName.equals(localize("No Continuation"))) {
                handler.setContinuation(regularContinuation(), 
                    "yearly");                
            }
        }                
    }    
}
