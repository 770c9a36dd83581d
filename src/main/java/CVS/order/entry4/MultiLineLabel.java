package CVS.order.entry4;

import CVS.collections.ObjectList;
import CVS.util.StringBuilderPool;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * a jlabel that can have multiple lines of text
 */
class MultiLineLabel extends JLabel {
    private ObjectList lines;

    public MultiLineLabel(int justification, String... text) {
        super("", justification);
        lines = new ObjectList(text.length);
        lines.addAll(text);
        refreshText();
        //make sure the disabled state is outlined in the text color properly (since we manually set the text)
        addPropertyChangeListener(new EnabledChangeListener(this));
    }

    final void refreshText() {
        String rgb = toHexColor(isEnabled() ? (Color) UIManager.get("Label.foreground") : (Color) UIManager.get("Label.disabledForeground"));
        StringBuilder sb = StringBuilderPool.borrow();
        sb.append("<html>").append("<font color=").append(rgb).append('>');  //append <font> attr to set text color
        for (int i = 0; i < lines.size(); i++) {
            if (i != 0) {
                sb.append("<br>");
            }
            sb.append((String) lines.get(i));
        }
        sb.append("</html>");
        String s = sb.toString();
        StringBuilderPool.recycle(sb);
        setText(s); //<text> will autopick up formatting from html tag which sets text color
    }

    private String toHexColor(Color color) {
        String r = Integer.toHexString(color.getRGB() & 0xffffff);  //strip off alpha, take hex
        StringBuilder sb = StringBuilderPool.borrow();
        sb.append('"').append('#');
        for (int i = r.length(); i < 6; i++) {
            sb.append('0');
        }
        sb.append(r).append('"');
        String s = sb.toString();
        StringBuilderPool.recycle(sb);
        return s;
    }
}
