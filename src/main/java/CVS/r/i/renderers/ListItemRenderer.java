/*
 * Renders account-list entries with one reused JLabel. Each call starts from the list's normal or
 * selection colours, the plain font and no icon or tooltip. It then adjusts them by the kind of
 * value. An AccountDescription gets its long name as tooltip, plus bold text and a scope colour
 * when its descriptor is a ScopeKey. An OrderRef is styled by flag bits. An AccountSubscription is
 * bold and coloured by its owner scope. A scope colour becomes the background of a selected row
 * and the text colour of an unselected one. The fonts are cached, and refreshFonts reloads them.
 */
package CVS.r.i.renderers;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.IconLoader;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.AccountDescription;
import CVS.order.AccountScope;
import CVS.r.order.AccountSubscription;
import CVS.r.order.OrderRef;
import CVS.r.order.ScopeKey;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ListItemRenderer extends JLabel implements ListCellRenderer {
    /**
     * These are the scope colours used by colorForType; flagColor marks OrderRef values that have
     * flag 8.
     */
    private static final Color salesColor = new Color(0x860086);
    private static final Color officeColor = new Color(0x008600);
    private static final Color customColor = new Color(0x0053A6);
    private static final Color flagColor = new Color(0xFF5A00);    
    /**
     * Creates the renderer. The alignment of the label's text is
     * set per an argument.
     * @param horizontalAlignment the horizontal alignment of the label's text
     */
    public ListItemRenderer(int horizontalAlignment) {
        this.setHorizontalAlignment(horizontalAlignment);
        plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        // A JLabel is not opaque by default, so without this the chosen background colours would
        // not be painted.
        setOpaque(true);
        setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
    }

    /**
     * Builds a component that should be used to render an item of an accounts list
     * @param listObject the list being rendered
     * @param value the object to be rendered
     * @param isSelected whether the item was selected by user or not
     */
    @Override
    public Component getListCellRendererComponent(JList listObject,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {
        // render the label according to the user selection
        Color foreground = isSelected? listObject.getSelectionForeground() : listObject.getForeground();
        Color background = isSelected? listObject.getSelectionBackground() : listObject.getBackground();
        ImageIcon icon = null;
        Font font = plainFont;
        // The label is reused for every row, so the tooltip is cleared here so that it does not
        // carry over from the previous value.
        setToolTipText(null);
        // Set the text of the label according to the object type
        if (value instanceof AccountDescription) {
            AccountDescription description = (AccountDescription)value;
            setToolTipText(description.getLongName());
            // Only scope-keyed descriptions are bold, matching colorFor, which also gives a colour
            // only for a ScopeKey descriptor.
            font = (description.getDescriptor() instanceof ScopeKey) ? boldFont : plainFont;
            Color color = colorFor((AccountDescription)value);
            if(color!=null){
                if(isSelected){
                    background = color;
                }else{
                    foreground = color;
                }
            }
        }

        // These type checks are independent ifs, not else-ifs, so a value matching more than one
        // type gets each styling in turn.
        if (value instanceof OrderRef) {
            OrderRef ref = (OrderRef) value;
            if (ref.hasFlag(8)){
                if(isSelected){
                    background = flagColor;
                }else{
                    foreground = flagColor;
                }
            }
            // This runs after the flag-8 step and ignores selection, so without flag 4 the
            // background is always the configured colour, even over a selected flagColor
            // background.
            if(!ref.hasFlag(4)){
                background = (Color)OrderEntrySettings.getInstance().getValue("id_color_account_not_loaded");
            }

            // Only flag 2 sets an icon; every other value gets none, because icon starts as null.
            if (ref.hasFlag(2)){
                icon = IconLoader.loadIcon("Shared Order Book Down");
            }
        }
        if (value instanceof AccountSubscription){
            AccountSubscription as = (AccountSubscription)value;
            font = boldFont;
            Color color = colorForType(as.getOwner());
            if(color!=null){
                if(isSelected){
                    background = color;
                }else{
                    foreground = color;
                }
            }
        }

        // The styling is applied once here, after all the type checks have settled the values.
        setFont(font);
        setForeground(foreground);
        setBackground(background);
        setIcon(icon);
        // The text comes from toString, and a null value shows as an empty row.
        setText(value!=null?value.toString():"");
        return this;
    }
    /**
     * Reloads the plain and bold fonts.
     */
    public void refreshFonts(){
    	// If loading fails, the error is reported and the previous fonts that were not yet
    	// replaced are kept.
    	try {
            plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        } catch (Throwable e){
            ErrorReporter.report(e,getClass(),"updateFont - method");
        }
            
    }
    /**
     * Returns null for a null description or a non-ScopeKey descriptor, so the list's default
     * colours stay.
     */
    private Color colorFor(AccountDescription description){
        Color color = null;
        if(description==null) return color;
        Object key = description.getDescriptor();
        if(key instanceof ScopeKey){
            color = colorForType(((ScopeKey)key).getScope());
        }
        return color;
    }
    /**
     * OFFICE and SALES each have their own colour, while CUSTOM and ENTIRE share customColor. Any
     * other scope, or null, returns null.
     */
    private Color colorForType(AccountScope scope) {
        Color color =  null;
        if(scope==AccountScope.OFFICE){
            color = officeColor;
        }else if(scope==AccountScope.SALES){
            color = salesColor;
        }else if(scope==AccountScope.CUSTOM || scope==AccountScope.ENTIRE){
            color = customColor;
        }
        return color;
    }
    /**
     * Set in the constructor and replaced by refreshFonts; getListCellRendererComponent only reads
     * them.
     */
    private Font plainFont;
    private Font boldFont;

}
