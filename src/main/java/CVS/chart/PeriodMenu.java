/*
 * Builds one period submenu for a ContinuationMenu. It creates its items through the owner, then
 * uses the owner's mode, hasFrontMonth, level and showBySameMonth to decide which items to add and
 * which to show in bold. The same-month item is enabled only when continuation is globally
 * enabled.
 */
package CVS.chart;

import java.awt.Font;
import java.util.Objects;

import javax.swing.JMenu;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

class PeriodMenu extends JMenu {
    
    private ContinuationMenuItem regularItem;
    private ContinuationMenuItem byFrontItem;
    private ContinuationMenuItem bySameItem;
    private ContinuationMenuItem noContinuationItem;
    
    final ContinuationMenu owner;
    
    /**
     * period is the localized label; it is compared below with owner.localize results and stored
     * on each item as that item's period.
     */
    public PeriodMenu(ContinuationMenu owner, String period) {        
        
        super(period);
        Objects.requireNonNull( owner );
        this.owner = owner;
        
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        Font bold = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        
        super.setFont(font);
        regularItem = owner.createItem(period, owner.localize("Regular"));
        byFrontItem = owner.createItem(period, owner.localize("By Front Month"));
        bySameItem = owner.createItem(period, owner.localize("By Same Month"));
        noContinuationItem = owner.createItem(period, owner.localize("No Continuation"));
        
        // With a front month, the layout is the same whether or not the mode is 2: no-continuation
        // first, then by-front and by-same only when showBySameMonth is set. Bold marks
        // no-continuation for daily and by-front for the four longer periods.
        if (owner.mode != 2) {
            
            if (owner.hasFrontMonth) {
                
                if (period.equals(owner.localize("Daily"))) {
                    noContinuationItem.setFont(bold);
                }
                else if (period.equals(owner.localize("Weekly"))   ||
                         period.equals(owner.localize("Monthly"))  ||
                         period.equals(owner.localize("Quarterly"))||
                         period.equals(owner.localize("id_yearly"))) {
                    
                    byFrontItem.setFont(bold);
                }

                add(noContinuationItem);
                
                if (owner.showBySameMonth == true){
                    add(byFrontItem);
                    add(bySameItem);
                }                
            }
            else {
                // has no front month
                noContinuationItem.setFont(bold);
                // Without a front month outside mode 2, the by-front item is never added, and
                // no-continuation is bold for every period.
                add(noContinuationItem);
                
                if (owner.showBySameMonth == true){
                    add(bySameItem);
                }
            }            
        }
        else if (owner.hasFrontMonth) {
            
            if (period.equals(owner.localize("Daily"))) {
                noContinuationItem.setFont(bold);
            }
            else if (period.equals(owner.localize("Weekly"))   ||
                     period.equals(owner.localize("Monthly"))  ||
                     period.equals(owner.localize("Quarterly"))||
                     period.equals(owner.localize("id_yearly"))) {
                
                byFrontItem.setFont(bold);
            }
                        
            add(noContinuationItem);
            
            if (owner.showBySameMonth == true){
                add(byFrontItem);
                add(bySameItem);
            }            
        }
        else if (owner.level > 1) {
            
            noContinuationItem.setFont(bold);
            add(noContinuationItem);
            add(bySameItem);
        }
        else {
            
            // A level of 1 or below uses the front-month layout, including the by-front item when
            // showBySameMonth is set.
            if (period.equals(owner.localize("Daily"))) {
                noContinuationItem.setFont(bold);
            }
            else if (period.equals(owner.localize("Weekly"))   ||
                     period.equals(owner.localize("Monthly"))  ||
                     period.equals(owner.localize("Quarterly"))||
                     period.equals(owner.localize("id_yearly"))) {
                
                byFrontItem.setFont(bold);
            }
            
            add(noContinuationItem);
            
            if (owner.showBySameMonth == true){
                add(byFrontItem);
                add(bySameItem);
            }
        }
        
        // enable or disable same month based on continuation flag
        boolean isEnabled = ContinuationUtils.isContinuationEnabled();
        // This is applied after adding, so the same-month item, where present, stays visible but
        // cannot be chosen when disabled.
        bySameItem.setEnabled(isEnabled);
    }
}
