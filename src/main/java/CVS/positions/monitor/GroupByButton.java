/*
 * Opens the group-by dialog and applies its result. Each click reloads the dialog from the shared
 * settings, shows it, and, if it was confirmed, writes the three id-grouping flags and a text
 * description of the chosen columns back to the settings. It then resets the order position
 * manager so the grid is rebuilt with the new grouping.
 */
package CVS.positions.monitor;

import CVS.CVSApplication;
import CVS.i18n.Translations;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.q.u.v.opm.OrderPositionManager;
import CVS.colors.OrdersAndPositionsMonitorSettings;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * The button that allows users to control the three grouping fields
 * of the OPM
 */
public class GroupByButton extends JButton implements ActionListener {
    
    /**
     * Built once in the constructor and reused for every click; its contents are reloaded from
     * settings each time.
     */
    private GroupByDialog dialog;
    
    /**
     * Target for refresh calls when the grouping changes
     */
    private OrderPositionManager refreshTarget;
    
    /**
     * Package-visible because GroupByDialog.loadFromSettings reads it through its owner.
     */
    OrdersAndPositionsMonitorSettings settings;

    public GroupByButton(OrdersAndPositionsMonitorSettings settings, OrderPositionManager refreshTarget) {
        super(Translations.Messages.getMessage("OrderEntry", "Group By"));
        this.settings = settings;
        this.refreshTarget = refreshTarget;
        
        setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        
        dialog = new GroupByDialog(this);
        
        this.addActionListener(this);
    }
    
    
    @Override
    public void actionPerformed(ActionEvent e) {
        
        // Loading before showing discards edits from an earlier cancelled opening.
        dialog.loadFromSettings();
        dialog.showPopupOnTop(CVSApplication.getInstance().getActiveWindow2(), true);
     
        if (dialog.isConfirmed()) {
            settings.getSettings().getProperty("Group by Order Group ID").setValue(dialog.groupIdCheck.isSelected());
            settings.getSettings().getProperty("Group by Order List ID").setValue(dialog.listIdCheck.isSelected());
            settings.getSettings().getProperty("Group by Order Contigency ID").setValue(dialog.contingencyIdCheck.isSelected());
            
            // Stores the description text, "None" or labels joined with " - ", not the columns
            // themselves.
            settings.getSettings().getProperty("Group By").setValue(dialog.describeGroups());
            
            // Runs only on a confirmed dialog, so Cancel leaves the grid untouched.
            refreshTarget.reset();
        }

    }
    
    
    public void applyFont() {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        dialog.applyFont(font);
        dialog.onAction();
    
    }

}
