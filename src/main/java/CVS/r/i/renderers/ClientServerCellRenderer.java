/*
 * Renders a list row for an OrderLocationKey. The row shows an icon for a client-side or
 * server-side origin, no icon for any other origin, and the text that OrderTextFormatter gives for
 * the order.
 */
package CVS.r.i.renderers;

import CVS.IconLoader;
import CVS.order.OrderFeature;
import CVS.order.OrderOrigin;
import CVS.order.text.OrderTextFormatter;
import CVS.r.order.OrderLocationKey;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class ClientServerCellRenderer extends DefaultListCellRenderer{


    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus){

        // The default renderer first applies selection colours, font and border; its text and icon
        // are then replaced below.
        super.getListCellRendererComponent(list,value,index,isSelected,cellHasFocus);

        // The list must hold non-null OrderLocationKey values; anything else fails at this cast or
        // at getOrder.
        OrderLocationKey key = (OrderLocationKey)value;
        OrderFeature f = key.getOrder();
        OrderOrigin o = key.getLocation();

        if(o==OrderOrigin.CLIENT){
            setIcon( IconLoader.loadIcon("client-side") );
        }else if(o==OrderOrigin.SERVER){
            setIcon( IconLoader.loadIcon("server-side") );
        }else{
            setIcon(null);
        }

        setText(OrderTextFormatter.describeOrderAttribute(f));
        return this;
    }
}
