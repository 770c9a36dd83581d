package CVS.workspace;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.xml.XmlNode;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Window settings of one module: the side of the screen its windows open on, their size and
 * whether they open maximized. With sizeOnly, only the size is offered.
 */
public class WindowSettingsPanel extends ComponentPanel
{
    private static final int LABEL_WIDTH = 80;

    final TriggeringManager context;
    private final String label;
    private final boolean sizeOnly;
    private JComboBox alignmentBox;
    private JSpinner widthSpinner;
    private JSpinner heightSpinner;
    private JCheckBox maximizedBox;

    public WindowSettingsPanel(TriggeringManager context, String label)
    {
        this(context, label, false);
    }

    public WindowSettingsPanel(TriggeringManager context, String label, boolean sizeOnly)
    {
        this.context = context;
        this.label = label;
        this.sizeOnly = sizeOnly;
        buildLayout();
    }

    private void buildLayout()
    {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createTitledBorder(label));

        alignmentBox = new JComboBox(Alignment.values());
        alignmentBox.setSelectedItem(Alignment.CENTER);
        alignmentBox.setFont(font);
        widthSpinner = new JSpinner(new SpinnerNumberModel(765, 50, 10000, 10));
        heightSpinner = new JSpinner(new SpinnerNumberModel(465, 50, 10000, 10));
        maximizedBox = new JCheckBox(Messages.getMessage("General", "Maximized"));
        maximizedBox.setFont(font);

        if (!sizeOnly)
        {
            add(row(Messages.getMessage("General", "Alignment"), alignmentBox));
        }
        ComponentPanel size = new ComponentPanel();
        size.setLayout(new BoxLayout(size, BoxLayout.X_AXIS));
        size.add(widthSpinner);
        size.add(Box.createHorizontalStrut(5));
        size.add(heightSpinner);
        add(row(Messages.getMessage("General", "Size"), size));
        if (!sizeOnly)
        {
            add(maximizedBox);
        }
        add(newPanel(LABEL_WIDTH));
    }

    private ComponentPanel row(String text, java.awt.Component editor)
    {
        AutoSizeLabel rowLabel = new AutoSizeLabel(text);
        rowLabel.setFixedWidth(LABEL_WIDTH);
        ComponentPanel row = new ComponentPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(rowLabel);
        row.add(editor);
        return row;
    }

    /**
     * Extra settings below the common ones; none here.
     */
    protected ComponentPanel newPanel(int labelWidth)
    {
        return new ComponentPanel();
    }

    public void setDefaultSize(int width, int height)
    {
        widthSpinner.setValue(Integer.valueOf(width));
        heightSpinner.setValue(Integer.valueOf(height));
    }

    public Dimension getDefaultSize()
    {
        return new Dimension(((Number) widthSpinner.getValue()).intValue(), ((Number) heightSpinner.getValue()).intValue());
    }

    public WindowPlacement getPlacement()
    {
        return new WindowPlacement((Alignment) alignmentBox.getSelectedItem(), getDefaultSize(), maximizedBox.isSelected());
    }

    public XmlNode toElement(String tagName)
    {
        XmlNode node = new XmlNode(tagName);
        Dimension size = getDefaultSize();
        node.setAttribute("width", String.valueOf(size.width));
        node.setAttribute("height", String.valueOf(size.height));
        node.setAttribute("alignment", ((Alignment) alignmentBox.getSelectedItem()).name());
        node.setAttribute("maximized", String.valueOf(maximizedBox.isSelected()));
        return node;
    }

    /**
     * Takes the settings stored by toElement; a missing node or attribute keeps the current value.
     */
    public void applyElement(XmlNode node)
    {
        if (node == null)
        {
            return;
        }
        try
        {
            if (node.getAttribute("width") != null && node.getAttribute("height") != null)
            {
                setDefaultSize(Integer.parseInt(node.getAttribute("width")), Integer.parseInt(node.getAttribute("height")));
            }
            if (node.getAttribute("alignment") != null)
            {
                alignmentBox.setSelectedItem(Alignment.valueOf(node.getAttribute("alignment")));
            }
            if (node.getAttribute("maximized") != null)
            {
                maximizedBox.setSelected(Boolean.parseBoolean(node.getAttribute("maximized")));
            }
        }
        catch (IllegalArgumentException e)
        {
            CVS.util.ErrorReporter.report(e, getClass(), "window settings of " + label);
        }
    }

    public void cleanup()
    {
        removeAll();
    }
}
