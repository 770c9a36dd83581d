/*
 * Popup where the user chooses how the order monitor groups rows: three column combo boxes, three
 * mutually exclusive id check boxes, and an Ok, Clear and Cancel pane. loadFromSettings fills the
 * controls from the owner's settings before each showing. onCommand records the outcome in
 * confirmed and closes, and afterwards the owner reads isConfirmed, the check boxes and
 * describeGroups. getSelectedGroups turns the three combos into an ordered list without "None"
 * entries or duplicates.
 */
package CVS.positions.monitor;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.listener.CheckListener;
import CVS.ComponentsV2.panes.YesNoCancelPane;
import CVS.i18n.Translations;
import CVS.order.columns.OrderColumn;
import CVS.properties.Property;
import CVS.util.MathUtil;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * The popup through which the user chooses the grouping fields for the
 * order monitor.
 * 
 * Contains vertically:
 *   three combo boxes with the columns to group by
 *   the check boxes for grouping by order group, list or contingency id
 *   the Ok / Clear / Cancel buttons
 */
class GroupByDialog extends PopupContent  {
    
    /**
     * Set true only by the Yes command and false only by Cancel; Clear leaves it unchanged.
     */
    boolean confirmed = false;
    
    GroupByColumn firstGroup; 
    GroupByColumn secondGroup; 
    GroupByColumn thirdGroup; 
    
    YesNoCancelPane buttons;
    
    CVSCheckBox groupIdCheck;
    CVSCheckBox listIdCheck;
    CVSCheckBox contingencyIdCheck;
    
    TitledBorder titledBorder;
    
    CheckListener checkListener;
    
    final GroupByButton owner;
    
    
    GroupByDialog(GroupByButton owner) {
        super();
        
        if (owner == null) {
            throw new NullPointerException();
        }
        this.owner = owner;
        
        this.setTitle(Translations.Messages.getMessage("OrderEntry", "Group By"));
        buildUi();
    }
    
    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }

        // The button pane is disposed before the popup itself.
        buttons.dispose();
        
        super.dispose();
    }
    
    void buildUi() {
        

        // The first combo is titled as the main grouping, the other two as "Then by" levels.
        firstGroup = new GroupByColumn(owner, Translations.Messages.getMessage("OrderEntry", "id_group_by"));
        secondGroup = new GroupByColumn(owner, Translations.Messages.getMessage("General", "Then by"));
        thirdGroup = new GroupByColumn(owner, Translations.Messages.getMessage("General", "Then by"));
        
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        
        // One listener is shared by all three boxes and tells them apart by action command.
        checkListener = new GroupByCheckListener(this);
        
        groupIdCheck = new CVSCheckBox("Group By Order Group Id", Translations.Messages.getMessage("PositionMonitor", "id_group_by_order_group_id"));
        groupIdCheck.addCheckListener(checkListener);
        
        listIdCheck = new CVSCheckBox("Group By Order List Id", Translations.Messages.getMessage("PositionMonitor", "id_group_by_order_list_id"));
        listIdCheck.addCheckListener(checkListener);
        
        contingencyIdCheck = new CVSCheckBox("Group By Order Contigency Id", Translations.Messages.getMessage("PositionMonitor", "id_group_by_order_contigency_id"));
        contingencyIdCheck.addCheckListener(checkListener);
        
        
        JPanel panel1 = new JPanel();
        panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);       
        titledBorder = BorderFactory.createTitledBorder(Translations.Messages.getMessage("PositionMonitor", "id_group_orders_by_id"));
        titledBorder.setTitleFont(font);   
                
        panel1.setBorder(titledBorder);
        panel1.add(groupIdCheck);
        panel1.add(listIdCheck);
        panel1.add(contingencyIdCheck);
            
        panel.add(panel1, BorderLayout.CENTER);
        
        // onCommand handles this pane's commands as "Yes", "No" and "Cancel".
        buttons = new YesNoCancelPane(0, 5, "Ok", "Clear", "Cancel");
        buttons.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));              
        buttons.setListener(getActionListener());  
        

        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        this.add(firstGroup);
        this.add(secondGroup);
        this.add(thirdGroup);
        
        this.add(panel);
        
        this.add(buttons);
    }
    
    
    /**
     * Handles the commands of the button pane
     */
    @Override
    protected void onCommand(String action) {

        if (action.equals("Yes")) {
            confirmed = true;
            requestClose();           
            
        } else if (action.equals("No")) {
            // Clear puts each combo back to its first entry but keeps the check boxes and leaves
            // the dialog open.
            firstGroup.reset();
            secondGroup.reset();
            thirdGroup.reset();
            
        }else if (action.equals("Cancel")) {
            confirmed = false;
            requestClose();
        } else {
            // Unknown commands fall through to the popup's default handling.
            super.onCommand(action);
        }
    }
    
    boolean isConfirmed() {
        return confirmed;
    }

    void loadFromSettings() {
        
        Property property = owner.settings.getSettings().getProperty("Group by Order Group ID");                
        // setSelected takes a boolean, so a null property value would throw a NullPointerException
        // while unboxing.
        groupIdCheck.setSelected((Boolean) property.getValue());
        
        Property property1 = owner.settings.getSettings().getProperty("Group by Order List ID");                
        listIdCheck.setSelected((Boolean) property1.getValue());
        
        Property property2 = owner.settings.getSettings().getProperty("Group by Order Contigency ID");                
        contingencyIdCheck.setSelected((Boolean) property2.getValue());
        
        OrderColumn[] groupByFields = owner.settings.getGroupByFields();        
        
        GroupByColumn active = null;
        OrderColumn selected;
        String none = Translations.Messages.getMessage("General", "None");        
        
        // All combos start at "None", so entries missing from a shorter array stay None; e.g. two
        // saved fields leave the third combo at None.
        firstGroup.selectGroup(none);
        secondGroup.selectGroup(none);
        thirdGroup.selectGroup(none);
        
        // Every index from 2 up maps to thirdGroup, so with four saved fields the third combo ends
        // on the fourth.
        for (int i = 0; i < groupByFields.length; i++) {
            if (i == 0) {
                active = firstGroup;
            } else if (i == 1) {
                active = secondGroup;
            } else {
                active = thirdGroup;
            }
            
            selected = groupByFields[i];
            // A null saved field shows as None in its combo.
            if (selected != null) {
                active.selectGroup(selected.getHeader());
            } else {
                active.selectGroup(none);
            }
        }
    }
    
    /**
     * Keeps combo order and skips null (None) and repeated columns; selections A, A, B give [A,
     * B].
     */
    OrderColumn[] getSelectedGroups() {
        ArrayList<OrderColumn> list = new ArrayList<OrderColumn>();
        
        OrderColumn c = firstGroup.getSelectedGroup();
        if (c != null) {
            list.add(c);
        }
        
        c = secondGroup.getSelectedGroup();
        if (c != null && !list.contains(c)) {
            list.add(c);
        }
        
        c = thirdGroup.getSelectedGroup();
        if (c != null && !list.contains(c)) {
            list.add(c);
        }
        
        return list.toArray(new OrderColumn[0]);
    }
    
    String describeGroups() {
        OrderColumn[] groups = getSelectedGroups();
        // No columns selected yields "None"; otherwise labels are joined with " - ", e.g. "X - Y -
        // Z".
        if (groups == null || groups.length == 0) {
            return "None";
        }
        
        String description = groups[0].getLabel();
        for (int i = 1; i < groups.length; i++) {
            description += (" - " + groups[i].getLabel());
        }
        
        return description;
    }
    
    public void applyFont(Font font) {
       firstGroup.applyFont(font);
       secondGroup.applyFont(font);
       thirdGroup.applyFont(font);
       
       buttons.updateFont(font);
       
       groupIdCheck.setFont(font);
       listIdCheck.setFont(font);
       contingencyIdCheck.setFont(font);
       titledBorder.setTitleFont(font); 
       
       FontMetrics metrics = FallbackFont.getMetrics(font);
     
       // All three boxes get the widest label's width plus 30 pixels and the font height plus 5,
       // so they line up at the same size.
       int width = MathUtil.maxOf(new int[]{metrics.stringWidth(groupIdCheck.getText()), metrics.stringWidth(listIdCheck.getText())});
       
       width = MathUtil.maxOf(new int[]{width, metrics.stringWidth(contingencyIdCheck.getText())});           
       width += 30;                //padding beyond the widest label
       
       int height = metrics.getHeight() + 5;
                
       groupIdCheck.setFixedSize(width, height);
       listIdCheck.setFixedSize(width, height);
       contingencyIdCheck.setFixedSize(width, height);
       
    }
        
    /**
     * Requests the focus for this popup
     */
    @Override
    protected void beforeShow() {
        // Focus goes to the popup as it is shown.
        this.requestFocusInWindow();
    }
  
}
