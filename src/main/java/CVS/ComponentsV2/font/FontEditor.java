/*
 * Builds a Swing panel that edits a FontSettings object through an optional plain/bold radio pair,
 * a size override check box with an integer editor, and a family override check box with a combo
 * box listing every FontFamily value. The constructor creates the controls, lays them out as grid
 * rows and then loads values from the settings. Listeners are attached only at the end of loading.
 * Four small listener objects call back into the change handlers here, which copy each control's
 * state into the settings. setFontSettings detaches and reattaches those listeners when the
 * settings object is swapped, and dispose detaches them before disposing the controls.
 */
package CVS.ComponentsV2.font;

import CVS.GeneralSettings;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.border.TitledBorder;

public class FontEditor extends TransparentPanel

{
    /**
     * One instance serves both override check boxes; onCheckChanged tells them apart by the name
     * each box was created with.
     */
    private FontCheckListener overrideListener;
    private FontFamilyListener familyListener;
    private FontSizeListener sizeListener;
    private BoldListener boldListener;

    private RadioButton plainButton, boldButton;

    private CVSCheckBox sizeOverrideCheck;
    private IntegerEditor sizeEditor;

    private CVSCheckBox familyOverrideCheck;
    private TextComboBox familyEditor;
    /**
     * When false, the style buttons, their listener and styleRow are never created and stay null,
     * so every use of them is guarded by this flag.
     */
    private boolean showStyle;

    /**
     * May be null until setFontSettings is called. The change handlers dereference it, but they
     * are reachable only after loadSettings has attached the listeners, which it does only for
     * non-null settings.
     */
    private FontSettings fontSettings;

    private ComponentPanel styleRow;
    private ComponentPanel sizeRow;
    private ComponentPanel familyRow;

    /**
     * The order matters. layoutComponents sets fonts and measures the combo items that
     * createComponents added, so creation must come first, and loadSettings runs last so its
     * listeners attach to finished controls.
     */
    FontEditor(FontSettings fontSettings, boolean titled, boolean showStyle)
    {
        this.fontSettings = fontSettings;
        this.showStyle = showStyle;

        //create all low level components
        createComponents();

        //layout - compose components, panels, add to structure
        layoutComponents(titled);
        //load the actual font settings settings
        loadSettings();
    }

    private void createComponents()
    {
        //style editor
        if (showStyle)
        {
            boldListener = new BoldListener(this);

            plainButton = new RadioButton("font_plain_rb", Messages.getMessage("Properties", "id_plain"));
            plainButton.setOpaque(false);

            boldButton = new RadioButton("font_bold_rb", Messages.getMessage("Properties", "Bold"));
            boldButton.setOpaque(false);

            RadioGroup group = new RadioGroup();
            group.addRadio(plainButton);
            group.addRadio(boldButton);
        }

        //size editor

        //create size editor check box to toggle the "override" of size
        overrideListener = new FontCheckListener(this);
        sizeOverrideCheck = new CVSCheckBox("ov_font_size_check", Messages.getMessage("Properties", "id_override_size"));
        sizeOverrideCheck.setOpaque(false);

        //create the size editor
        sizeListener = new FontSizeListener(this);
        sizeEditor = new IntegerEditor("font_size_editor" , 12, 9, 36);

        //family editor

        //create the override check box to enable the family override
        familyOverrideCheck = new CVSCheckBox("ov_font_family_check", Messages.getMessage("Properties", "id_override_family"));
        familyOverrideCheck.setOpaque(false);

        //create the family name editor
        familyListener = new FontFamilyListener(this);

        familyEditor = new TextComboBox("font_family_editor");

        List<FontFamily> familiesList = Arrays.asList(FontFamily.values());
        // The combo holds the string form of each FontFamily value; loadSettings selects an entry
        // by the settings' family string, and onFamilyChanged writes back the selected item's
        // string.
        familiesList.forEach((family) -> familyEditor.addItem(family.toString()));
    }

    private void loadSettings()
    {
        //ignore load when no settings present
        if (fontSettings == null)
            return;

        //load style selection
        if (showStyle)
        {
            // Exactly one of the two buttons is selected, chosen from the stored bold flag.
            boolean bold = fontSettings.isBold();
            if (bold)
                boldButton.setSelected(true);
            else
                plainButton.setSelected(true);

            // Listeners are added only after the initial values are set, so loading is not routed
            // back through the change handlers. setFontSettings removes them before calling this
            // method again so that no control is registered twice.
            plainButton.addActionListener(boldListener);
            boldButton.addActionListener(boldListener);
        }

        //load size selection
        boolean override = fontSettings.isOverrideSize();
        sizeOverrideCheck.setSelected(override);
        sizeOverrideCheck.addCheckListener(overrideListener);

        // The size editor is editable only while its override is checked; onCheckChanged keeps
        // this link when the box is toggled later.
        sizeEditor.setEnabled(override);
        sizeEditor.setValue(fontSettings.getSize());
        sizeEditor.addListener(sizeListener);

        //load family selection
        override = fontSettings.isOverrideFamily();
        familyOverrideCheck.setSelected(override);
        familyOverrideCheck.addCheckListener(overrideListener);

        familyEditor.setEnabled(override);
        familyEditor.setSelectedItem(fontSettings.getFamily());
        familyEditor.addItemListener(familyListener);
    }

    @Override
    public void dispose()
    {
        if (canClose())
            return;
        sizeRow.dispose();
        familyRow.dispose();

        //disconnect style editor
        if (showStyle)
        {
            styleRow.dispose();

            plainButton.removeActionListener(boldListener);
            plainButton.dispose();

            boldButton.removeActionListener(boldListener);
            boldButton.dispose();

            boldListener = null;
        }

        //disconnect size editor
        sizeOverrideCheck.removeCheckListener(overrideListener);
        sizeOverrideCheck.dispose();

        familyOverrideCheck.removeCheckListener(overrideListener);
        familyOverrideCheck.dispose();

        overrideListener = null;

        sizeEditor.removeListener(sizeListener);
        sizeEditor.dispose();
        sizeListener = null;

        //disconnect family editor
        familyEditor.removeItemListener(familyListener);
        familyEditor.dispose();

        familyListener = null;

        super.dispose();
    }

    private void layoutComponents(boolean titled)
    {
        // Every control gets the plain default font here, so sizeComponent measures text with the
        // font the control will actually render.
        Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        //apply font to components
        sizeOverrideCheck.setFont(defaultFont);
        sizeEditor.setFont(defaultFont);

        familyOverrideCheck.setFont(defaultFont);
        familyEditor.setFont(defaultFont);

        //adjust component sizes
        sizeComponent(sizeEditor);
        sizeComponent(familyEditor);

        //add to parent panel
        setLayout(new GridLayout(showStyle ? 3 : 2, 1)); //layout 2 (or 3) slots vertically

        // Rows are added top to bottom as style (optional), size, family, filling the 3-row or
        // 2-row grid set just above.
        if (showStyle)
        {
            plainButton.setFont(defaultFont);
            boldButton.setFont(defaultFont);

                /*create a row panel for style*/
            styleRow = new TransparentPanel();
            styleRow.setLayout(new BoxLayout(styleRow, BoxLayout.X_AXIS));

            // Without a titled border the word Font appears as a label at the left of the style
            // row instead; an untitled editor without style controls shows no such label.
            if (titled == false)
            {
                //add label on the left side
                styleRow.add(new AutoSizeLabel(Messages.getMessage("Properties", "Font")));
            }

            // The glue pushes the radio buttons to the right edge, as the glue in the other rows
            // does for the editors.
            styleRow.add(Box.createHorizontalGlue());
            styleRow.add(plainButton);
            styleRow.add(Box.createHorizontalStrut(10));
            styleRow.add(boldButton);

            add(styleRow);
        }

        /*create a row panel for font size*/
        sizeRow = new TransparentPanel();
        sizeRow.setLayout(new BoxLayout(sizeRow, BoxLayout.X_AXIS));
        sizeRow.add(sizeOverrideCheck);
        sizeRow.add(Box.createHorizontalStrut(10));
        sizeRow.add(Box.createHorizontalGlue());
        sizeRow.add(sizeEditor);

        add(sizeRow);

        /*create a row panel for family name*/
        familyRow = new TransparentPanel();
        familyRow.setLayout(new BoxLayout(familyRow, BoxLayout.X_AXIS));
        familyRow.add(familyOverrideCheck);
        familyRow.add(Box.createHorizontalStrut(10));
        familyRow.add(Box.createHorizontalGlue());
        familyRow.add(familyEditor);

        add(familyRow);

        //set the "Font" title if the component should be titled
        TitledBorder titledBorder = null;
        if (titled)
        {
            titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Font"));
            titledBorder.setTitleFont(defaultFont);
        }
        // A null border leaves the untitled editor without any border.
        setBorder(titledBorder);
        revalidate();
    }

    /**
     * Fixes minimum, preferred and maximum size to one value, so BoxLayout neither stretches nor
     * shrinks the control within its row.
     */
    private void sizeComponent(JComponent component)
    {
        FontMetrics fontMetrics = FallbackFont.getMetrics(component.getFont());

        int width = 0, height;

        // The height is the line height plus 5, at least 20; a 15 px line gives max(20, 20) = 20.
        height = Math.max(fontMetrics.getHeight() + 5, 20);

        if (component instanceof IntegerEditor)
        {
            // Three digit widths plus 30 with arrows (at least 100), or plus 50 without (at least
            // 120). With a 7 px digit and arrows, 21 + 30 = 51 becomes 100.
            width = Math.max(fontMetrics.charWidth('0')* 3 + (useUpDownArrows() ? 30 : 50) , useUpDownArrows() ? 100 : 120);
        }
        else if (component instanceof TextComboBox)
        {
            TextComboBox editor = (TextComboBox) component;

            int largest = 0, current;
            // The width is the widest non-null item plus 30; 80 px of text gives 110. A component
            // of any other type keeps width 0.
            for (int i = 0; i < editor.getItemCount(); i++)
            {
                Object ob = editor.getItemAt(i);
                if (ob != null)
                {
                    current = fontMetrics.stringWidth(ob.toString()) + 30;
                    largest = Math.max(largest, current);
                }
            }

            width = largest;
        }

        Dimension dimension = new Dimension(width, height);

        component.setMinimumSize(dimension);
        component.setPreferredSize(dimension);
        component.setMaximumSize(dimension);
    }

    /**
     * Both override check boxes report here. A matching name updates the editor's enabled state
     * and the settings' override flag together, and any other name is ignored.
     */
    final void onCheckChanged(String cmd, boolean state)
    {
        if ("ov_font_family_check".equals(cmd))
        {
            familyEditor.setEnabled(state);
            fontSettings.setOverrideFamily(state);
        }
        else if ("ov_font_size_check".equals(cmd))
        {
            sizeEditor.setEnabled(state);
            fontSettings.setOverrideSize(state);
        }
    }

    final void onFamilyChanged()
    {
        if (familyEditor == null)
            return;
        // The settings are written only when the value differs, so reselecting the current family
        // issues no set call.
        String newFamily = familyEditor.getSelectedItem().toString();
        if (newFamily.equals(fontSettings.getFamily()) == false)
            fontSettings.setFamily(newFamily);
    }

    final void onSizeChanged()
    {
        if (sizeEditor == null)
            return;
        // As with the family, an unchanged size is not written back to the settings.
        int newSize = sizeEditor.getValue();
        if (newSize != fontSettings.getSize())
            fontSettings.setSize(newSize);
    }

    final void onBoldChanged()
    {
        // Without style controls the stored bold flag is left untouched.
        if (!showStyle)
            return;
        // Both buttons share one listener and only the bold button's state decides, so a click on
        // either button yields the new flag.
        boolean bold = boldButton.isSelected();
        if (bold != fontSettings.isBold())
            fontSettings.setBold(bold);
    }

    //...............................Selectively obtain panel components...............................................

    public ComponentPanel getStyleRow()
    {
        // Null when the editor was built without style controls.
        return styleRow;
    }

    /**
     * Returns the size row panel of this font editor. The size row panel contains
     * components for configuring the font sizes, such as a size adaption check and a integer selection spinner.
     *
     * @return the size row panel, which can be added to some container, instead of this font editor
     */
    public ComponentPanel getSizeRow()
    {
        return sizeRow;
    }

    /**
     * Returns the row holding the family override check box and the family combo box; like the
     * size row, it can be placed in another container.
     */
    public ComponentPanel getFamilyRow()
    {
        return familyRow;
    }

    /**
     * A null argument is ignored and the current settings are kept. Listeners exist only if
     * earlier settings were loaded, so they are removed only in that case before loadSettings
     * attaches them to the new settings.
     */
    public void setFontSettings(FontSettings fontSettings)
    {
        if (fontSettings == null)
            return;

        if (this.fontSettings != null)
        {
            if (showStyle)
            {
                plainButton.removeActionListener(boldListener);
                boldButton.removeActionListener(boldListener);
            }
            sizeOverrideCheck.removeCheckListener(overrideListener);
            familyOverrideCheck.removeCheckListener(overrideListener);
            sizeEditor.removeListener(sizeListener);
            familyEditor.removeItemListener(familyListener);
        }

        this.fontSettings = fontSettings;
        loadSettings();
    }

    /**
     * Each editor field follows the enabled state only while its override box is checked, so
     * enabling the panel does not make a field editable whose override is off.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        if (showStyle)
        {
            plainButton.setEnabled(enabled);
            boldButton.setEnabled(enabled);
        }

        setSizeEnabled(enabled);

        familyOverrideCheck.setEnabled(enabled);
        if (familyOverrideCheck.isSelected())
            familyEditor.setEnabled(enabled);
    }

    /**
     * Toggles just the size row, using the same rule as setEnabled for the size editor.
     */
    public void setSizeEnabled(boolean enabled)
    {
        sizeOverrideCheck.setEnabled(enabled);
        if (sizeOverrideCheck.isSelected())
            sizeEditor.setEnabled(enabled);
    }

    /**
     * Checks whether the number editors should use up / down
     * arrows for increase or decrease of their value
     *
     * @return true or false
     */
    private boolean useUpDownArrows()
    {
        // Defaults to false; any throwable while reading the general setting is reported and the
        // result stays false.
        boolean selected = false;

        try
        {
            selected = (Boolean) GeneralSettings.getInstance().getProperties()
                    .getProperty("Use UP / DOWN arrows in number editors").getValue();
        }
        catch (Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "FrameFont Editor - useUpDownArrowsForEditors()");
        }

        return selected;
    }

    /**
     * Returns the spinner in which the font size is entered.
     */
    public IntegerEditor getSizeField()
    {
        return sizeEditor;
    }
}
