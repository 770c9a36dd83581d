package CVS.ComponentsV2.toolbar;

import CVS.test.InstanceMonitor;

import javax.swing.ImageIcon;

/**
 *  Template of a tool bar item to enable category grouping etc
 */

class ToolEntry {
    
    //The actual name of the tool
    private String name;

    //Tool bar title
    private String label;

    //Tool bar tool tip
    private String tooltip;    
    
    //Tool icon
    private ImageIcon icon;
    
    //Large icon of the tool
    private ImageIcon largeIcon;
    
    /**
     * Every construction is counted by InstanceMonitor and finalize counts the release, so the
     * pair tracks live entries. Icons are stored as given and may be null. There is no equals
     * override, so CategoryMap matches entries by identity.
     */
    public ToolEntry(String name, ImageIcon icon, ImageIcon largeIcon, String label, String tooltip) {              
        //Instance monitor
        InstanceMonitor.getInstance().onInstanceCreated(this.getClass());
        
        //Setup
        this.name = name;
        
        //Title
        this.label = label;
        
        //Tool-tip
        this.tooltip = tooltip;
        
        this.icon = icon;
        
        //Large Icon
        this.largeIcon = largeIcon;
                    
    }
    
    /**
     * Runs only when the collector finalizes the object, so the released count can lag behind.
     */
    @Override
    protected void finalize() throws Throwable {
        //Instance monitor
         InstanceMonitor.getInstance().onInstanceReleased(this.getClass());              
        super.finalize();
    }
    
    //Getters
    
    public String getName() {
        return name;
    }
    
    
    public ImageIcon getIcon() {
        return icon;
    }
    
    
    public ImageIcon getLargeIcon() {
        return largeIcon;
    }
    
    
    public String getLabel() {
        return label;
    }

    
    public String getTooltip() {
        return tooltip;
    }    
}
