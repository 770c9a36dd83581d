/*
 * Holds one menu entry's internal name, icon, label and tooltip, set once in the constructor and
 * only read back through getters afterwards. Equality and hashing use the name alone, so entries
 * that differ only in icon or texts are the same key in MenuRegistry's Hashtable. Construction and
 * finalization are each reported to InstanceMonitor for this class.
 */
package CVS.workspace;

import CVS.test.InstanceMonitor;

import javax.swing.ImageIcon;

class MenuEntry
{

//------------------------------------------------------------------------------------------------------
//-
//-    PUBLIC MEMBER METHODS
//-
//------------------------------------------------------------------------------------------------------
    
    //-------------------------------------------------------------------------------------------------
    //    MenuEntry
    //
    //    input: name (internal name of the menu item)
    //           icon (the menu item icon)
    //           label (the label)
    //           tipText (the tool tip)
    //-------------------------------------------------------------------------------------------------
    
    public MenuEntry( String name, ImageIcon icon, String label, String tipText )
    {
        // Paired with the onInstanceReleased call in finalize, which the garbage collector may run
        // late or not at all.
        InstanceMonitor.getInstance().onInstanceCreated( getClass() );
            
        // Nothing is checked: a null name makes hashCode throw NullPointerException and makes
        // equals return false even against itself.
        this.name = name;
        this.label = label;
        this.tooltip = tipText;
        this.icon = icon;
    }
    
    
    
    //-------------------------------------------------------------------------------------------------
    //-
    //  DESTRUCTOR
    //-
    //-------------------------------------------------------------------------------------------------
    
    @Override
    protected void finalize() throws Throwable
    {
        //
        //  Report destruction of instance to monitor
        //
        
        InstanceMonitor.getInstance().onInstanceReleased( getClass() );
        
        
        
        //
        //  Call parent destructor
        //
        
        super.finalize();
    }
    
    
    
    //-------------------------------------------------------------------------------------------------
    //-
    //    METHOD: getName
    //
    //-------------------------------------------------------------------------------------------------
    
    public String getName()
    {
        return name;
    }
    
    
    
    //-------------------------------------------------------------------------------------------------
    //-
    //    METHOD: getIcon
    //
    //-------------------------------------------------------------------------------------------------
    
    public ImageIcon getIcon()
    {
        return icon;
    }
    
    
    
    //-------------------------------------------------------------------------------------------------
    //-
    //    METHOD: getLabel
    //
    //-------------------------------------------------------------------------------------------------
    
    public String getLabel()
    {
        return label;
    }
    
    
    
    //-------------------------------------------------------------------------------------------------
    //-
    //    METHOD: getTooltip
    //
    //-------------------------------------------------------------------------------------------------
    
    public String getTooltip()
    {
        return tooltip;
    }
    
    
    
    //-------------------------------------------------------------------------------------------------
    //-
    //    METHOD: equals
    //
    //-------------------------------------------------------------------------------------------------
    
    @Override
    public boolean equals( Object ob )
    {
        MenuEntry entry;
        
        // Any failure is caught and read as not equal: a non-MenuEntry argument fails the cast,
        // and a null argument or a null name on the other entry throws inside the try. Example: an
        // entry named "Alarms" equals any other MenuEntry named "Alarms", whatever its icon or
        // label.
        try
        {
            entry = (MenuEntry)ob;
            if( entry.getName().equals( name ) )
            {
                return true;
            }
        }
        catch( Throwable tt )
        {
        }
        return false;
    }
    
    
    
    //-------------------------------------------------------------------------------------------------
    //-
    //    METHOD: hashCode
    //
    //-------------------------------------------------------------------------------------------------
    
    @Override
    public int hashCode()
    {
        // Uses only name, matching equals, so entries equal by name land in the same Hashtable
        // bucket.
        return name.hashCode();
    }
    
        
//------------------------------------------------------------------------------------------------------
//-
//-    PRIVATE MEMBER VARIABLES
//-
//------------------------------------------------------------------------------------------------------

    private String name;
    /**
     * Label and tooltip are stored as given; no Messages lookup happens in this class.
     */
    private String label;
    private String tooltip;
    private ImageIcon icon;
}
