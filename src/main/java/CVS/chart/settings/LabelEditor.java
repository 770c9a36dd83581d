/*
 * Edits the text and styling of a callout label in a popup. The constructor wraps the label's
 * properties in a property group, takes a copy of the chart's "Positioning" property, builds tabs
 * for text, box and pointer settings above a styled text pane, and loads the label's stored
 * segments into that pane. Changing a text property restyles the selected text, or all of it when
 * nothing is selected, while moving the caret copies the style under it back into those
 * properties. On "Ok" the document is split into styled segments, which are written to the label
 * together with the merged properties and the chosen position; "Cancel" only closes.
 */
package CVS.chart.settings;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.charts.primitives.CharItem;
import CVS.charts.primitives.ChartModule;
import CVS.charts.primitives.TextLabel;
import CVS.chart.drawing.CalloutShape;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyListener;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

/**
 * Listens three ways: property changes restyle the text or the pane background, caret moves pull
 * the style back into the controls, and deletions reapply the current style.
 */
public class LabelEditor extends PopupContent implements PropertyListener
                                                       , CaretListener
                                                       ,DocumentListener
{
    /**
     * The callout being edited; onCommand writes the result into it, and destroy sets it to null.
     */
    private CalloutShape label;    
    /**
     * Background for the text pane whenever Fill Box is off or the fill properties can't be read.
     */
    private Color defaultBackground;

    private JTextPane textPane;
    /**
     * Holds the edited text. applySegments fills it, attribute changes restyle it, and
     * collectSegments reads it back.
     */
    private DefaultStyledDocument document;

    /**
     * Model of propertySet, built from the label's properties. Every control in the tabs reads and
     * writes it, and onCommand merges it into the label on Ok.
     */
    private PropertyContainer properties ;
    private PropertyGroup propertySet;
    /**
     * Taken from the chart's "Positioning" property. Its value reaches the chart's positioning
     * settings only on Ok, and it may be null, which onCommand and createPositionPanel both check
     * for.
     */
    private Property positionProperty;

    private OkCancelPane buttonBar;
    /**
     * Set to true only by the Ok branch of onCommand; callers read it through isAccepted once the
     * popup has closed.
     */
    private boolean accepted;
    
    public LabelEditor(String name, CalloutShape label, Color defaultBackground)
    {
        super();
        setTitle(name);
        setResizable(false);
        this.label = label;
        this.defaultBackground = defaultBackground;

        propertySet = new PropertyGroup(label.getProperties());
        properties = propertySet.getModel();

        Property position = label.getChart().getProperties().getProperty("Positioning");
        positionProperty = PropertyFactory.getInstance().copyProperty(position);

        document = new DefaultStyledDocument();
        // The listener is registered before any text is loaded. Only removeUpdate does any work,
        // so the inserts made by applySegments trigger no restyling.
        document.addDocumentListener(this);
        textPane = new JTextPane(document);

        accepted = false;
        buttonBar = new OkCancelPane(BoxLayout.X_AXIS,5);
        // The buttons report through the popup's action listener, which destroy removes again.
        buttonBar.addListener(getActionListener());

        // Must come after the text pane, the document and the properties are set up, because
        // createContent attaches listeners to the properties and loads the label's segments into
        // the document.
        buildLayout();
        // Sets the initial pane background from Fill Box and Fill Color.
        updateBackground();

        textPane.requestFocus();
    }

    @Override
    public void destroy()
    {
        if (canClose()) return;
        buttonBar.removeListener(getActionListener());
        buttonBar.destroy();

        label = null;

        positionProperty = null;

        // Releases the property group built in the constructor, after the label and position
        // references have been cleared.
        propertySet.release();
        super.destroy();
    }

    public boolean isAccepted()
    {
        return accepted;
    }

    @Override
    protected void onCommand(String command)
    {
        // The order matters: the text segments are replaced first, then the edited properties are
        // merged, then the position is pushed to the chart. Only after that is the result marked
        // as accepted and the popup closed.
        if (command.equals("Ok"))
        {
            label.setElements(collectSegments());
            label.mergeProperties(properties);

            // The position is skipped when the chart supplied no Positioning property to copy.
            if (positionProperty != null)
            {
                String position = positionProperty.getValue().toString();
                label.getChart().getPositioningSettings().setProperty(position);
            }

            accepted = true;
            requestClose();
        }
        else if (command.equals("Cancel"))
        {
            accepted = false;
            requestClose();
        }
        else
        {
            // Commands other than Ok and Cancel go to the popup's default handling.
            super.onCommand(command);
        }
    }


    private void buildLayout()
    {
        ComponentPanel content = createContent();
        if (content == null)
        {
            content = new ComponentPanel();
        }

        // The tabs, text pane and position control sit in the centre; the Ok/Cancel bar is docked
        // at the bottom.
        setLayout(new BorderLayout(5,5));
        add(content, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    }

    private ComponentPanel createContent()
    {
        // Create a Panel to work with
        ComponentPanel content = new ComponentPanel();

        JTabbedPane labelPropertiesTabs = new JTabbedPane();
        labelPropertiesTabs.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        JPanel textProperties = createTextPropertiesPanel();
        JPanel boxProperties = createBoxPanel();
        JPanel pointerProperties = createPointerPanel();

        labelPropertiesTabs.addTab(Messages.getMessage("Properties", "Text"), textProperties);
        labelPropertiesTabs.addTab(Messages.getMessage("Properties", "Box"), boxProperties);
        labelPropertiesTabs.addTab(Messages.getMessage("Charts", "pointer"), pointerProperties);

        // The caret listener is added only after the stored text is loaded. Caret moves caused by
        // those inserts therefore don't push segment styles back into the properties.
        applySegments(label.getElements());
        textPane.addCaretListener(this);
        JScrollPane scrollArea = new JScrollPane(textPane);
        // Gives the text area a preferred size of 300 by 100 pixels inside its scroll pane.
        scrollArea.setPreferredSize(new Dimension(300,100));

        JPanel positionProperty = createPositionPanel();

        content.setLayout(new BoxLayout(content,BoxLayout.Y_AXIS));

        // Glue above and below lets the tabs, the text area and the position row stay stacked
        // together in the middle when the popup has spare height.
        content.add( Box.createVerticalGlue());
        content.add( labelPropertiesTabs );
        content.add( Box.createVerticalStrut(5));
        content.add( scrollArea );
        content.add( Box.createVerticalStrut(5));
        content.add( positionProperty );
        content.add( Box.createVerticalGlue());

        return content;

    }

    private JPanel createTextPropertiesPanel()
    {
        //----------------------------------
        // Create a panel with the text related property components
        JPanel textProperties = new JPanel();
        textProperties.setBorder( BorderFactory.createEtchedBorder());

        // Calling propertyChanged with the current value queues the same restyle a user edit
        // would. The pane and its input attributes therefore begin with the label's text colour,
        // font, size, bold and italic.
        Property textColor = properties.getProperty("Text Color");
        textColor.addChangeListener(this);
        propertyChanged(textColor);
        // The caret takes the text colour so it stays visible against the text; updateFromCaret
        // keeps it in step afterwards.
        textPane.setCaretColor((Color)textColor.getValue());
        JPanel textColorComponent = createPropertyRow( Messages.getMessage("Properties", "Color")
                                                     , textColor);

        Property fontName = properties.getProperty("Font Name");
        propertyChanged(fontName);
        fontName.addChangeListener(this);
        JPanel fontNameComponent = createPropertyRow( Messages.getMessage("Properties", "Font")
                                                    , fontName);

        Property fontSize = properties.getProperty("Font Size");
        propertyChanged(fontSize);
        fontSize.addChangeListener(this);
        JPanel fontSizeComponent = createPropertyRow( Messages.getMessage("Properties", "Size")
                                                    , fontSize);

        Property boldProperty = properties.getProperty("Bold");
        propertyChanged(boldProperty);
        boldProperty.addChangeListener(this);

        Property italicProperty = properties.getProperty("Italic");
        propertyChanged(italicProperty);
        italicProperty.addChangeListener(this);

        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        JPanel checkBoxPanel = new JPanel();
        checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel,BoxLayout.X_AXIS));
        checkBoxPanel.add(Box.createHorizontalStrut(3));

        // Casting assumes the Bold property's component is a CVSCheckBox; any other component type
        // throws a ClassCastException here.
        CVSCheckBox c = (CVSCheckBox)boldProperty.getOrCreateComponent();
        c.setText(Messages.getMessage("Properties", "Bold"));
        c.setFont(font);
        c.setActionCommand("Bold");
        adjustHeight(c);
        checkBoxPanel.add(c);

        checkBoxPanel.add( Box.createHorizontalGlue());

        c = (CVSCheckBox)italicProperty.getOrCreateComponent();
        c.setText(Messages.getMessage("Charts", "Italic"));
        c.setFont(font);
        c.setActionCommand("Italic");
        adjustHeight(c);
        checkBoxPanel.add(c );

        textProperties.setLayout(new BoxLayout(textProperties,BoxLayout.Y_AXIS));
        textProperties.add(Box.createVerticalGlue());
        textProperties.add(textColorComponent);
        textProperties.add(Box.createVerticalGlue());
        textProperties.add(fontNameComponent);
        textProperties.add(Box.createVerticalGlue());
        textProperties.add(fontSizeComponent);
        textProperties.add(Box.createVerticalGlue());
        textProperties.add(checkBoxPanel);

        textProperties.add(Box.createVerticalGlue());

        return textProperties;

    }

    private JPanel createPropertyRow(String labelText, Property property)
    {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics metrics = FallbackFont.getMetrics(font);
        // Width is six 'W' widths plus 30 pixels and height is the line height plus 6. For
        // example, a 10-pixel 'W' and a 15-pixel line give 90 by 21.
        int width = metrics.charWidth('W')*6+30;
        int height = metrics.getHeight()+6;
        Dimension d = new Dimension(width,height);


        JPanel checkBoxPanel = new JPanel();
        checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel,BoxLayout.X_AXIS));
        checkBoxPanel.add(Box.createHorizontalStrut(3));

        JLabel component = new JLabel(labelText);
        component.setFont(font);
        JComponent propertyComponent = property.getOrCreateComponent();
        propertyComponent.setFont(font);
        // Setting the minimum, preferred and maximum size to the same value stops BoxLayout from
        // stretching the control. As a result, every property row's control has an identical fixed
        // size.
        propertyComponent.setMinimumSize(d);
        propertyComponent.setPreferredSize(d);
        propertyComponent.setMaximumSize(d);
        checkBoxPanel.add(component );
        checkBoxPanel.add(Box.createHorizontalStrut(3));

        // Glue pushes the control to the right edge, so the controls line up in one column
        // whatever the width of the labels.
        checkBoxPanel.add(Box.createHorizontalGlue());
        checkBoxPanel.add(propertyComponent);
        return checkBoxPanel;
    }

    private JPanel createBoxPanel()
    {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        JPanel panel = new JPanel();

        JPanel drawPanel = new JPanel();
        TitledBorder drawTitle = new TitledBorder(Messages.getMessage("Charts", "Draw"));
        drawTitle.setTitleFont(font);
        drawPanel.setBorder(drawTitle);

            // Draw Box gets no change listener here. Of the box settings, only Fill Box and Fill
            // Color affect the editor, through the pane background.
            Property drawBox = properties.getProperty("Draw Box");

            JPanel columnDrawBox = new JPanel();
            columnDrawBox.setLayout(new BorderLayout());
            CVSCheckBox c = (CVSCheckBox)drawBox.getOrCreateComponent();
            c.setText(Messages.getMessage("Charts", "Draw Box"));
            c.setFont(font);
            adjustHeight(c);
            columnDrawBox.add( c , BorderLayout.WEST );
            columnDrawBox.setBorder( BorderFactory.createEmptyBorder(0,3,3,0));

            JPanel columnDrawControls = new JPanel();
            Property drawColor = properties.getProperty("Draw Color");
            JPanel columnDrawColor = createPropertyRow(Messages.getMessage("Properties", "Color"), drawColor);

            Property drawWeight = properties.getProperty("Draw Weight");
            JPanel drawWeightColumn = createPropertyRow(Messages.getMessage("Charts", "Weight"), drawWeight);

            Property drawStyle = properties.getProperty("Draw Style");
            JPanel drawStyleColumn = createPropertyRow(Messages.getMessage("Charts", "Style"), drawStyle);

            columnDrawControls.setLayout(new BoxLayout(columnDrawControls,BoxLayout.Y_AXIS));
            columnDrawControls.add(columnDrawColor);
            columnDrawControls.add(Box.createVerticalGlue());
            columnDrawControls.add(drawWeightColumn);
            columnDrawControls.add(Box.createVerticalGlue());
            columnDrawControls.add(drawStyleColumn);
            columnDrawControls.add(Box.createVerticalGlue());

        drawPanel.setLayout(new BorderLayout());
        drawPanel.add(columnDrawBox , BorderLayout.NORTH );
        drawPanel.add(columnDrawControls , BorderLayout.CENTER);

        //------------------------------------------------------------------------
        // Create the fill panel
        //------------------------------------------------------------------------
        JPanel fillPanel = new JPanel();
        TitledBorder fillTitle = new TitledBorder( Messages.getMessage("Properties", "Fill"));
        fillTitle.setTitleFont(font);
        fillPanel.setBorder(fillTitle);


            Property fillBox = properties.getProperty("Fill Box");
            // Listening to both fill properties lets propertyChanged call updateBackground
            // whenever either one changes. The call that follows applies the current value
            // straight away.
            fillBox.addChangeListener(this);
            propertyChanged(fillBox);
            JPanel columnFillBox = new JPanel();
            columnFillBox.setLayout(new BorderLayout());
            c = (CVSCheckBox)fillBox.getOrCreateComponent();
            c.setText(Messages.getMessage("Charts", "Fill Box"));
            c.setFont(font);
            adjustHeight(c);
            columnFillBox.add( c , BorderLayout.WEST );
            columnFillBox.setBorder( BorderFactory.createEmptyBorder(0,3,3,0));

            JPanel columnFillControls = new JPanel();
            Property fillColor = properties.getProperty("Fill Color");
            fillColor.addChangeListener(this);
            propertyChanged(fillColor);
            JPanel columnFillColor = createPropertyRow(Messages.getMessage("Properties", "Color"), fillColor);

            columnFillControls.setLayout(new BorderLayout());
            columnFillControls.add( columnFillColor, BorderLayout.NORTH);

        fillPanel.setLayout(new BorderLayout());
        fillPanel.add(columnFillBox , BorderLayout.NORTH );
        fillPanel.add(columnFillControls , BorderLayout.CENTER);

        //---------------------------------------------------------------------------
        // WInd up and return the result
        //---------------------------------------------------------------------------

        panel.setLayout( new GridLayout(1,2) );
        panel.add(drawPanel);
        panel.add(fillPanel);


        return panel;
    }

    private JPanel createPointerPanel()
    {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEtchedBorder());


        Property pointerProperty = properties.getProperty("Draw Pointer");
        Property headProperty = properties.getProperty("Draw Head");

        JPanel headPanel = new JPanel(new BorderLayout());
        CVSCheckBox c = (CVSCheckBox)pointerProperty.getOrCreateComponent();
        c.setText(Messages.getMessage("Charts", "Draw Pointer"));
        c.setFont(font);
        adjustHeight(c);
        // The pointer and head checkboxes share one row, with the pointer on the left and the head
        // on the right.
        headPanel.add(c,BorderLayout.WEST);

        c = (CVSCheckBox)headProperty.getOrCreateComponent();
        c.setText(Messages.getMessage("Charts", "Draw Head"));
        c.setFont(font);
        adjustHeight(c);
        headPanel.add(c,BorderLayout.EAST);
        headPanel.setBorder( BorderFactory.createEmptyBorder(0,3,3,0));



        JPanel drawControls = new JPanel();
            Property drawColor = properties.getProperty("Pointer Color");
            JPanel columnDrawColor = createPropertyRow(Messages.getMessage("Properties", "Color"), drawColor);

            Property drawWeight = properties.getProperty("Pointer Weight");
            JPanel drawWeightColumn = createPropertyRow(Messages.getMessage("Charts", "Weight"), drawWeight);

            Property drawStyle = properties.getProperty("Pointer Head");
            JPanel drawStyleColumn = createPropertyRow(Messages.getMessage("Charts", "Head"), drawStyle);

            drawControls.setLayout(new BoxLayout(drawControls,BoxLayout.Y_AXIS));
            drawControls.add(columnDrawColor);
            drawControls.add(Box.createVerticalGlue());
            drawControls.add(drawWeightColumn);
            drawControls.add(Box.createVerticalGlue());
            drawControls.add(drawStyleColumn);
            drawControls.add(Box.createVerticalGlue());


        panel.setLayout(new BorderLayout());
        panel.add(headPanel , BorderLayout.NORTH );
        panel.add(drawControls , BorderLayout.CENTER);

        return panel;

    }

    /**
     * Walks the document one character at a time and collects runs of identical attributes into
     * TextLabel segments. Each newline or tab ends the current run and becomes its own CharItem.
     * For example, "ab\ncd" with bold "ab" and plain "cd" gives TextLabel("ab", bold),
     * CharItem('\n') and TextLabel("cd", plain); an empty document gives an empty Vector.
     */
    private Vector collectSegments()
    {
        Vector result = new Vector();
        String accumulator = "";
        AttributeSet p = null;
        String newline = "\n";
        String tab = "\t";

        for (int i=0;i<document.getLength();i++)
        {
            Element element = document.getCharacterElement(i);
            AttributeSet current = element.getAttributes();

            // At a style boundary, the text gathered so far is flushed with the previous attribute
            // set, before p is replaced. The length check prevents empty segments, for example
            // right after a newline has already flushed the run.
            if (p != null && ! p.isEqual(current) && accumulator.length() > 0)
            {
                // Create A TextLabel using the accumulator and the previous attribute set


                TextLabel segment = makeSegment(accumulator,p);
                result.addElement(segment);

                accumulator = "";
            }
            // p is updated for newline and tab characters too. A style change just after one of
            // them finds an empty accumulator and produces no segment.
            p = current;

            String character = null;
            try
            {
                character = document.getText(i,1);
            }
            catch (Throwable t)
            {
                // A position whose text can't be read adds nothing, but its attributes have
                // already been taken as p.
                continue;
            }
            if (character.equals(newline))
            {
                if ( accumulator.length() > 0)
                {
                    TextLabel segment = makeSegment(accumulator,p);
                    result.addElement(segment);
                    accumulator = "";
                }

                CharItem ci = new CharItem();
                ci.setChar('\n');
                result.addElement(ci);
            }
            else if (character.equals(tab))
            {
                if ( accumulator.length() > 0)
                {
                    TextLabel segment = makeSegment(accumulator,p);
                    result.addElement(segment);
                    accumulator = "";
                }

                CharItem ci = new CharItem();
                ci.setChar('\t');
                result.addElement(ci);
            }
            else
            {
                accumulator = accumulator + character;
            }
        }

        // Flushes the text that follows the last boundary, newline or tab.
        if ( accumulator.length() > 0)
        {
            TextLabel segment = makeSegment(accumulator,p);
            result.addElement(segment);
        }

        return result;
    }
    /**
     * Copies the five text attributes from the attribute set into the properties of a new
     * TextLabel. Where an attribute is absent, StyleConstants returns its own default value.
     */
    private TextLabel makeSegment(String value, AttributeSet p)
    {
        TextLabel segment = new TextLabel();
        segment.setText(value);

        PropertyContainer segmentProperties = segment.getProperties();
        segmentProperties.getProperty("Text Color").setValue(StyleConstants.getForeground(p));
        segmentProperties.getProperty("Font Name").setValue(StyleConstants.getFontFamily(p));
        segmentProperties.getProperty("Font Size").setValue( StyleConstants.getFontSize(p));
        segmentProperties.getProperty("Bold").setValue(StyleConstants.isBold(p));
        segmentProperties.getProperty("Italic").setValue(StyleConstants.isItalic(p));

        return segment;
    }

    /**
     * Does the reverse of collectSegments by appending each item at the end of the document. A
     * CharItem is inserted with the attribute set of the most recent TextLabel, or with the kit's
     * input attributes if no TextLabel has come before it. An item whose insert fails is skipped
     * without notice.
     */
    private void applySegments(Vector segments)
    {
        StyledEditorKit kit = (StyledEditorKit)textPane.getEditorKit();
        AttributeSet p = kit.getInputAttributes();
        for (int i=0;i<segments.size();i++)
        {
            // Every element is expected to be a ChartModule, and anything that isn't a CharItem is
            // cast to TextLabel.
            ChartModule mm = (ChartModule)segments.elementAt(i);
            if (mm instanceof CharItem)
            {
                CharItem ci = (CharItem)mm;
                String character = "" + ci.getChar();
                try
                {
                    document.insertString(document.getLength(), character, p);
                }
                catch (Throwable t)
                {
                }
            }
            else
            {
                TextLabel segment = (TextLabel)mm;
                // p is carried forward, so newlines and tabs that follow take this segment's
                // style.
                p = toAttributeSet(segment.getProperties());
                 try
                 {
                     document.insertString(document.getLength(), segment.getText(), p);
                 }
                 catch (Throwable t)
                 {
                 }
            }
        }
    }
    /**
     * A null container gives an empty set, so the text falls back to the pane's defaults.
     * Otherwise the property values must be a Color, a String, an Integer and two Booleans, or the
     * casts fail.
     */
    private AttributeSet toAttributeSet(PropertyContainer properties)
    {
        SimpleAttributeSet p = new SimpleAttributeSet();
        if (properties == null) return p;

        StyleConstants.setForeground(p, (Color)(properties.getProperty("Text Color").getValue()));
        StyleConstants.setFontFamily(p, (String)(properties.getProperty("Font Name").getValue()));
        StyleConstants.setFontSize(p, ((Integer)properties.getProperty("Font Size").getValue()).intValue());
        StyleConstants.setBold(p, ((Boolean)properties.getProperty("Bold").getValue()).booleanValue());
        StyleConstants.setItalic(p,((Boolean)properties.getProperty("Italic").getValue()).booleanValue());

        return p;
    }
    /**
     * Each call to one of the five text properties builds a set holding just that one attribute.
     * Because applyAttributes merges rather than replaces, the selected text keeps its other
     * styles. Fill Box and Fill Color update the background, and all other properties are ignored.
     */
    @Override
    public void propertyChanged(Property property)
    {
        SimpleAttributeSet p = null;

        String type = property.getName();
        boolean isColor = type.equals("Text Color");
        boolean isFontName = type.equals("Font Name");
        boolean isItalic = type.equals("Italic");
        boolean isFontSize = type.equals("Font Size");
        boolean isBold = type.equals("Bold");

        if (isColor || isFontName || isItalic || isFontSize || isBold)
        {
            p = new SimpleAttributeSet();
            if (isColor)
            {
                StyleConstants.setForeground(p, (Color)property.getValue());
            }
            else if (isFontName)
            {
                StyleConstants.setFontFamily(p, (String)property.getValue());
            }
            else if (isFontSize)
            {
                StyleConstants.setFontSize(p, ((Integer)property.getValue()).intValue());
            }
            else if (isBold)
            {
                StyleConstants.setBold(p, ((Boolean)property.getValue()).booleanValue());
            }
            else if (isItalic)
            {
                StyleConstants.setItalic(p, ((Boolean)property.getValue()).booleanValue());
            }

            final SimpleAttributeSet attributes = p;
            // The restyle runs later on the event thread rather than inside the property
            // notification; the final copy is needed for the lambda.
            SwingUtils.invokeLater(() -> applyAttributes(attributes));
        }
        else
        {
            // If the change is for the FillColor we need to reset the background color
            if (type.equals("Fill Box") || type.equals("Fill Color"))
            {
                updateBackground();
            }
        }
    }

    /**
     * Applies p to the selection, or to the whole text when the selection is empty. It then adds p
     * to the kit's input attributes so that newly typed text uses it too. For example, a selection
     * from 3 to 7 restyles 4 characters; in an empty document only the input attributes change.
     */
    private void applyAttributes(SimpleAttributeSet p)
    {
        try
        {
            int start = textPane.getSelectionStart();
            int end = textPane.getSelectionEnd();

            // Empty selection just apply to the entire set
            if (start == end)
            {
                start = 0;
                end = textPane.getText().length();
            }
            if (start != end)
            {
                // Passing false merges p into the existing attributes instead of replacing them.
                document.setCharacterAttributes(start, end - start, p, false);
            }

            StyledEditorKit kit = (StyledEditorKit)textPane.getEditorKit();
            SimpleAttributeSet inputAttributes = (SimpleAttributeSet)kit.getInputAttributes();
            inputAttributes.addAttributes(p);

            textPane.requestFocus();
        }
        catch (Throwable t)
        {
            // Failures are reported and not rethrown, so the document keeps whatever styling was
            // already applied.
            ErrorReporter.report(t, getClass(), "Charts - setting the properties for a Label drawing primitive");
        }

    }


    @Override
    public void caretUpdate(CaretEvent e)
    {
        int caret = e.getDot();
        // While a selection exists the properties are left alone, so that edits made in the tabs
        // apply to the selection and aren't overwritten by it.
        if (caret != e.getMark())
        {
            // There is a selection
            return;
        }
        updateFromCaret(caret);
    }
    /**
     * Reads the style of the character just before the caret, clamped to the range 0 to length-1,
     * into the five text properties. For example, caret 0 becomes -1 and is clamped to 0, the
     * first character, while caret 5 in a 5-character document reads index 4; an empty document
     * changes nothing.
     */
    private void updateFromCaret(int caret)
    {
        int length = document.getLength();
        if (length == 0)
        {
            return;
        }
        caret--;
        if (caret >= length)
        {
            caret = length - 1;
        }
        if (caret < 0 )
        {
            caret = 0;
        }

        Element element = document.getCharacterElement( caret );
        AttributeSet p = element.getAttributes();

        Property property = properties.getProperty("Text Color");
        Color color = StyleConstants.getForeground(p);
        property.setValue(color);
        textPane.setCaretColor(color);

        property = properties.getProperty("Font Name");
        property.setValue(StyleConstants.getFontFamily(p));

        property = properties.getProperty("Font Size");
        property.setValue(Integer.valueOf(StyleConstants.getFontSize(p)));

        property = properties.getProperty("Bold");
        property.setValue(Boolean.valueOf(StyleConstants.isBold(p)));

        property = properties.getProperty("Italic");
        property.setValue(Boolean.valueOf(StyleConstants.isItalic(p)));
    }

    /**
     * Any failure, such as a missing property, a null value or a value of the wrong type, falls
     * back to the default background.
     */
    private void updateBackground()
    {
        // Fill colour is only seen on backgrounds so check to see
        // if one of the fill properties has changed and if so update the
        // background colour for the editor.
        try
        {
            Boolean fill = (Boolean)properties.getProperty("Fill Box").getValue();
            if (fill.booleanValue())
            {
                Color background = (Color)properties.getProperty("Fill Color").getValue();
                textPane.setBackground(background);
            }
            else
            {
                textPane.setBackground(defaultBackground);
            }
        }
        catch( Throwable t)
        {
            textPane.setBackground(defaultBackground);
        }
    }

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//                                     Document Listener Methods
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void changedUpdate(DocumentEvent e)
    {
    }

    @Override
    public void insertUpdate(DocumentEvent e)
    {
    }
    @Override
    public void removeUpdate(DocumentEvent e)
    {
        // Decides whether the deletion left the document empty or ending on a newline. In that
        // case there is no preceding character whose style typed text could inherit.
        boolean first = false;
        int length = document.getLength();

        // Document is empty only style that one line
        if (document.getLength() == 0)
        {
            first = true;
        }
        else
        {
            try
            {
                // Reads the document's last character, at index length-1.
                String character = document.getText(length - 1, 1);
                if (character.equals("\n"))
                {
                    first = true;
                }
            }
            catch (Throwable t)
            {
            }
        }
        if (first)
        {
            applyCurrentProperties();
        }
    }

    /**
     * Builds an attribute set from whichever of the five text properties exist and applies it at
     * once through applyAttributes, without the deferral that propertyChanged uses.
     */
    private void applyCurrentProperties()
    {
        // Apply the current property settings to the text
        SimpleAttributeSet p = new SimpleAttributeSet();

        Property property = properties.getProperty("Text Color");
        if (property != null)
        {
            StyleConstants.setForeground(p, (Color)property.getValue());
        }

        property = properties.getProperty("Font Name");
        if (property != null)
        {
            StyleConstants.setFontFamily(p, (String)property.getValue());
        }
        property = properties.getProperty("Font Size");
        if (property != null)
        {
            StyleConstants.setFontSize(p, ((Integer)property.getValue()).intValue());
        }
        property = properties.getProperty("Bold");
        if (property != null)
        {
            StyleConstants.setBold(p, ((Boolean)property.getValue()).booleanValue());
        }
        property = properties.getProperty("Italic");
        if (property != null)
        {
            StyleConstants.setItalic(p, ((Boolean)property.getValue()).booleanValue());
        }
        applyAttributes(p);
    }

    /**
     * Create and return the panel containing the positioning property
     */
    private JPanel createPositionPanel()
    {
        JPanel panel = new JPanel();
        if (positionProperty != null)
        {
            // Setting the sizes to null lets the position component compute its own sizes again,
            // so it stretches across the BorderLayout centre.
            JComponent component = positionProperty.getOrCreateComponent();
            component.setMaximumSize(null);
            component.setMinimumSize(null);
            component.setPreferredSize(null);
            panel.setLayout(new BorderLayout());
            panel.add(component, BorderLayout.CENTER);

        }

        return panel;
    }

    private void adjustHeight(CVSCheckBox checkBox)
    {
        if (checkBox == null) return;

        FontMetrics metrics = FallbackFont.getMetrics(checkBox.getFont());
        // The height is at least 20 pixels, or the font height plus 6 if that is larger. A
        // 16-pixel font gives 22, while a 12-pixel font gives 20.
        checkBox.setFixedHeight( Math.max( 20 , metrics.getHeight() + 6));
    }
}
