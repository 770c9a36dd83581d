/*
 * Builds a popup for picking a time zone, in which two radio buttons switch one searchable combo
 * box between a model of zone groups and a model of exchange entries. The selected item fills a
 * cities panel and an exchanges panel below the combo. Radio clicks and OK/Cancel arrive through
 * actionPerformed, while putObject and onZoneChanged carry combo values. All of these paths end in
 * showZone, which swaps the two scroll views and posts ScrollTopTask to reset the scroll bars
 * later. A caller reads the outcome through isOkPressed and getSelectedZone, and release tears the
 * panel down.
 */
package CVS.timezonepanel;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.SearchableComboBox;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import CVS.util.SwingUtils;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class TimeZonePanel extends PopupContent implements StringActionListener, ValueListener {

    // Time zone selected in a "Timezones" section
    private TimeZone selectedZone;

    private RadioButton timezonesButton;
    private RadioButton exchangesButton;

    private ComponentPanel radioRow;
    private ComponentPanel listsRow;
    private ComponentPanel citiesPanel;

    private JScrollPane exchangesScroll;
    private JScrollPane citiesScroll;
    private ComponentPanel exchangesPanel;
    /**
     * Created once in createLists and reused by every showZone call; release sets it to null, so
     * later showZone calls post nothing.
     */
    private RunnableTask scrollTask;
    /**
     * Holds ZoneGroup items for Timezones mode, while exchangeModel holds ZoneEntry items; both
     * are swapped into zoneCombo and their items are cast to ZoneItem throughout.
     */
    private DefaultComboBoxModel timeZoneModel;
    private DefaultComboBoxModel exchangeModel;
    private SearchableComboBox zoneCombo;
    private ComponentPanel comboRow;
    private OkCancelPane buttonBar;
    /**
     * Set only by the Ok command and never reset in this class, so it stays true after a first Ok.
     */
    private boolean okPressed;

    public TimeZonePanel() {

        // The font is set first because every create method copies getFont() into its components
        // and sizes them with its metrics.
        setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        // The order matters: layoutPanels adds the rows built here, and sizePanel measures
        // comboRow.
        initComponents();
        layoutPanels();
        sizePanel();
    }

    @Override
    public void release() {

        // Returns without releasing anything when canClose() reports true.
        if (canClose()) {
            return;
        }

        super.release();

        try
        {
            selectedZone = null;

            // The views are released before the scroll panes are nulled, because releaseViews
            // reaches them through citiesScroll and exchangesScroll; a task already posted then
            // finds null panes, and scrollToTop returns at once.
            scrollTask = null;
            releaseViews();
            citiesScroll = null;
            exchangesScroll = null;

            if (comboRow != null)
            {
                comboRow.release();
                comboRow = null;
            }

            if (buttonBar != null)
            {
                // Listeners are removed before each component is released or disposed, so no event
                // reaches this half-released panel.
                buttonBar.removeListener(this);
                buttonBar.release();
                buttonBar = null;
            }

            if (timezonesButton != null)
            {
                timezonesButton.removeActionListener(this);
                timezonesButton.dispose();
                timezonesButton = null;
            }

            if (exchangesButton != null)
            {
                exchangesButton.removeActionListener(this);
                exchangesButton.dispose();
                exchangesButton = null;
            }

            if (radioRow != null)
            {
                radioRow.release();
                radioRow = null;
            }

            if (citiesPanel != null)
            {
                citiesPanel.release();
                citiesPanel = null;
            }

            if (exchangesPanel != null)
            {
                exchangesPanel.release();
                exchangesPanel = null;
            }

            if (listsRow != null)
            {
                listsRow.release();
                listsRow = null;
            }

            // Models are emptied before being dropped; zoneCombo, handled last, still refers to
            // whichever of them it was showing.
            if (timeZoneModel != null)
            {
                timeZoneModel.removeAllElements();
                timeZoneModel = null;
            }

            if (exchangeModel != null)
            {
                exchangeModel.removeAllElements();
                exchangeModel = null;
            }

            if (zoneCombo != null)
            {
                zoneCombo.removeComboListener(this);
                zoneCombo.dispose();
                zoneCombo = null;
            }
        }
        catch(Throwable exx)
        {
            // Any failure stops the remaining steps and is only reported.
            ErrorReporter.report(exx, this.getClass(), "Release");
        }
    }

    private void initComponents() {
        try
        {
            // createRadioButtons must run before createCombo, which calls
            // timezonesButton.setSelected.
            createRadioButtons();
            createCombo();
            createLists();
            createButtonBar();
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, this.getClass(), "Initialization");
        }
    }

    private void createRadioButtons() {
        try
        {
            // Creating radios
            timezonesButton = new RadioButton("Timezones", Messages.getMessage("General", "id_time_zones"));
            timezonesButton.setFont(getFont());
            timezonesButton.setAlignmentX(Component.LEFT_ALIGNMENT);
            timezonesButton.addActionListener(this);

            // The first arguments, "Timezones" and "Exchanges", are the same strings
            // actionPerformed tests for.
            exchangesButton = new RadioButton("Exchanges", Messages.getMessage("General", "id_exchanges"));
            exchangesButton.setFont(getFont());
            exchangesButton.setAlignmentX(Component.LEFT_ALIGNMENT);
            exchangesButton.addActionListener(this);

            // The group makes the two buttons exclusive, which the isSelected checks in
            // actionPerformed rely on.
            ButtonGroup bgroup = new ButtonGroup();
            bgroup.add(timezonesButton);
            bgroup.add(exchangesButton);

            // Creating the top row panel
            radioRow = new ComponentPanel();
            radioRow.setFont(getFont());
            radioRow.setLayout(new BoxLayout(radioRow, BoxLayout.X_AXIS));
            radioRow.add(Box.createHorizontalStrut(10));
            radioRow.add(timezonesButton);
            radioRow.add(Box.createHorizontalStrut(10));
            radioRow.add(exchangesButton);
            radioRow.add(Box.createHorizontalGlue());
            radioRow.setHeight2(exchangesButton.getPreferredHeight());
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, this.getClass());
        }
    }


    private void createCombo() {
        try
        {
            // Getting entries for the combobox
            timeZoneModel = new DefaultComboBoxModel();

            // One combo entry per registry group for Timezones mode; the exchange model below gets
            // one per registry entry.
            for (ZoneGroup grp : TimeZoneRegistry.getInstance().getAllGroups())
            {
                timeZoneModel.addElement(grp);
            }

            exchangeModel = new DefaultComboBoxModel();

            for (ZoneEntry z : TimeZoneRegistry.getInstance().getAllEntries())
            {
                exchangeModel.addElement(z);
            }

            FontMetrics fm = getFontMetrics(getFont());

            // Creating the combobox
            zoneCombo = new SearchableComboBox("timeZonesCombobox", timeZoneModel, new ZoneItemComparator());
            // The combo starts on timeZoneModel, matching the Timezones radio selected here.
            timezonesButton.setSelected(true);
            zoneCombo.addComboListener(this);
            zoneCombo.setFont(getFont());

            // Width is 25 times the width of "W" and height one text line plus 4; a 10-pixel "W"
            // and a 16-pixel line give 250 by 20.
            int width = fm.stringWidth("W") * 25;
            int height = fm.getHeight() + 4;

            zoneCombo.applySize(width, height);

            // Creating row with combobox
            comboRow = new ComponentPanel();
            comboRow.setFont(getFont());
            comboRow.setLayout(new BoxLayout(comboRow, BoxLayout.X_AXIS));
            comboRow.add(Box.createHorizontalStrut(15));
            comboRow.add(zoneCombo);
            comboRow.add(Box.createHorizontalStrut(15));
            comboRow.add(Box.createHorizontalGlue());
            comboRow.setHeight2(height);
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, this.getClass());
        }
    }

    private void createLists() {
        try
        {
            // Setting title for the "Cities" panel
            citiesScroll = new JScrollPane();
            // The empty border leaves 10 pixels between each titled frame and its scrolled
            // content.
            citiesScroll.setBorder(new EmptyBorder(10, 10, 10, 10));
            setScrollSpeed(citiesScroll);

            TitledBorder cityBorder = BorderFactory.createTitledBorder(Messages.getMessage("General", "id_cities"));
            cityBorder.setTitleFont(getFont());

            citiesPanel = new ComponentPanel();
            citiesPanel.setLayout(new GridLayout(1, 1));
            citiesPanel.setFont(getFont());
            citiesPanel.setBorder(cityBorder);
            citiesPanel.add(citiesScroll);

            // Setting title for the "Exchanges" panel
            TitledBorder exBorder = BorderFactory.createTitledBorder(Messages.getMessage("General", "id_exchanges"));
            exBorder.setTitleFont(getFont());

            exchangesScroll = new JScrollPane();
            exchangesScroll.setBorder(new EmptyBorder(10, 10, 10, 10));
            setScrollSpeed(exchangesScroll);

            exchangesPanel = new ComponentPanel();
            exchangesPanel.setLayout(new GridLayout(1, 1));
            exchangesPanel.setFont(getFont());
            exchangesPanel.setBorder(exBorder);
            exchangesPanel.add(exchangesScroll);

            // Creating row with both panels
            listsRow = new ComponentPanel();
            listsRow.setFont(getFont());
            listsRow.setLayout(new BoxLayout(listsRow, BoxLayout.X_AXIS));
            listsRow.setBorder(new EmptyBorder(0, 10, 0, 10));
            listsRow.add(citiesPanel);
            listsRow.add(Box.createHorizontalStrut(6));
            listsRow.add(exchangesPanel);

            // A single task instance serves every later showZone call.
            scrollTask = new ScrollTopTask(this);
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, this.getClass());
        }
    }

    private void createButtonBar() {
        buttonBar = new OkCancelPane();
        buttonBar.addListener(this);
    }

    private void layoutPanels() {
        try
        {
            setTitle(Messages.getMessage("General", "id_set_time_zone"));
            // Stacks the radio row, combo row, lists row and button bar vertically, with 10-pixel
            // gaps around each.
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            add(Box.createVerticalStrut(10));
            add(radioRow);
            add(Box.createVerticalStrut(10));
            add(comboRow);
            add(Box.createVerticalStrut(10));
            add(listsRow);
            add(Box.createVerticalStrut(10));
            add(buttonBar);
            add(Box.createVerticalStrut(10));
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, this.getClass(), "Build layout");
        }
    }

    private void sizePanel() {
        try
        {
            // Width is 1.3 times the combo row's preferred width and height is 25 text lines, so a
            // 280-pixel row and a 16-pixel line give 364 by 400. If comboRow was never built, the
            // exception is reported and no default size is set.
            int width = (int)(comboRow.getPreferredSize().width*1.3);
            int height = getFontMetrics(getFont()).getHeight() * 25;

            setDefaultSize(width, height);                   // Setting default size
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, this.getClass());
        }
    }

    public boolean isOkPressed() {
        return okPressed;
    }

    private void showZone(ZoneItem zoneItem) {
        try
        {
            // Old view panels are released before new ones replace them, since setViewportView
            // alone would drop them unreleased.
            releaseViews();

            // After release the panes are null, and nothing is shown.
            if (citiesScroll == null || exchangesScroll == null) {
                return;
            }

            // Both views are built from the same TimeZone; a null item empties both panes.
            if (zoneItem != null) {
                TimeZone tz = zoneItem.getZone();

                citiesScroll.setViewportView(new ZoneInfoPanel(tz, getFont()));
                exchangesScroll.setViewportView(new ZoneListPanel(tz, getFont()));
            }
            else
            {
                citiesScroll.setViewportView(null);
                exchangesScroll.setViewportView(null);
            }

            if (scrollTask != null)
            {
                // Scrolling is posted through SwingUtils.invokeLater rather than done here, so it
                // runs after the view swap has been handled.
                SwingUtils.invokeLater(scrollTask);
            }
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, this.getClass());
        }
    }

    /**
     * Resets both scroll bars of both panes to their minimum; it is called by ScrollTopTask and
     * returns quietly once release has nulled the panes.
     */
    final void scrollToTop() {
        if (citiesScroll == null || exchangesScroll == null) {
            return;
        }

        try
        {
            JScrollBar vScroll = citiesScroll.getVerticalScrollBar();
            JScrollBar hScroll = citiesScroll.getHorizontalScrollBar();

            vScroll.setValue(vScroll.getMinimum());
            hScroll.setValue(hScroll.getMinimum());

            vScroll = exchangesScroll.getVerticalScrollBar();
            hScroll = exchangesScroll.getHorizontalScrollBar();

            vScroll.setValue(vScroll.getMinimum());
            hScroll.setValue(hScroll.getMinimum());
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, this.getClass(), "Scroll to the top");
        }
    }

    private void setScrollSpeed(JScrollPane scroll) {
        if (scroll != null)
        {
            // A unit step of 20 pixels in both directions.
            scroll.getVerticalScrollBar().setUnitIncrement(20);
            scroll.getHorizontalScrollBar().setUnitIncrement(20);
        }
    }

    private void releaseViews() {
        try
        {
            if (citiesScroll != null && citiesScroll.getViewport() != null)
            {
                Component oldView = citiesScroll.getViewport().getView();

                // Only views of the types showZone installs are released; a null or other view is
                // left alone.
                if (oldView instanceof ZoneInfoPanel)
                {
                    ((ZoneInfoPanel)oldView).release();
                }
            }

            if (exchangesScroll != null && exchangesScroll.getViewport() != null)
            {
                Component oldView = exchangesScroll.getViewport().getView();

                if (oldView instanceof ZoneListPanel)
                {
                    ((ZoneListPanel)oldView).release();
                }
            }
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, this.getClass());
        }
    }

    /**
     * Reads the current combo item, so in Exchanges mode it returns the chosen exchange's zone;
     * returns null when nothing is selected or on error.
     */
    public TimeZone getSelectedZone() {
        try
        {
            if (zoneCombo == null  || zoneCombo.getSelectedItem() == null) {
                return null;
            }

            return ((ZoneItem)zoneCombo.getSelectedItem()).getZone();
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, this.getClass());
            return null;
        }
    }

    public void setSelectedZone(TimeZone tz) {
        // A null zone is ignored and leaves the selection unchanged.
        if (tz == null)
        {
            return;
        }

        try
        {
            // Marks the Timezones radio selected before searching; the search runs over whatever
            // model zoneCombo holds at that point.
            if (!timezonesButton.isSelected())
            {
                timezonesButton.setSelected(true);
            }

            // A -1 from indexOfZone is passed on to the combo unchanged.
            int idx = indexOfZone(tz);
            selectIndex(idx);
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, this.getClass());
        }
    }

    private void selectIndex(int idx) {
        if (zoneCombo == null)
        {
            return;
        }

        zoneCombo.setSelectedIndex(idx);
    }

    /**
     * Linear search that returns the first item whose containsZone accepts tz, or -1; with no
     * combo, the exception is reported and -1 is returned.
     */
    private int indexOfZone(TimeZone tz) {
        try
        {
            for (int i=0; i < zoneCombo.getItemCount(); i++) {
                if (((ZoneItem)zoneCombo.getItemAt(i)).containsZone(tz)) {
                    return i;
                }
            }
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, this.getClass());
        }

        return -1;
    }

    /**
     * Fallback match on raw offset only: the first item whose zone has the same getRawOffset (for
     * example 3600000 ms for UTC+1) wins, whatever its region, and daylight saving is not
     * considered.
     */
    private int indexOfOffset(int offset) {
        try
        {
            for (int i=0; i < zoneCombo.getItemCount(); i++) {
                if (((ZoneItem)zoneCombo.getItemAt(i)).getZone().getRawOffset() == offset) {
                    return i;
                }
            }
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, this.getClass());
        }

        return -1;
    }

    @Override
    public void actionPerformed(String command) {

        try
        {
            // Each radio branch acts only when the button states confirm the switch.
            if (command.equals("Timezones"))
            {
                if (timezonesButton.isSelected() && !exchangesButton.isSelected())
                {
                    // The zone is captured from the old model before the swap and then looked up
                    // in the new one, first by containsZone and then by raw offset; with nothing
                    // selected, the zone saved on entering Exchanges is restored.
                    TimeZone selected = null;
                    ZoneItem zi = (ZoneItem)zoneCombo.getSelectedItem();

                    if (zi != null)
                    {
                        selected = zi.getZone();
                    }

                    zoneCombo.setModel(timeZoneModel);

                    if (selected != null)
                    {
                        int idx = indexOfZone(selected);

                        if (idx == -1)
                        {
                            idx = indexOfOffset(selected.getRawOffset());
                        }

                        selectIndex(idx);
                    }
                    else
                    {
                        setSelectedZone(selectedZone);
                    }

                    showZone((ZoneItem)zoneCombo.getSelectedItem());
                }
            }
            else if (command.equals("Exchanges"))
            {
                if (timezonesButton.isSelected() == false && exchangesButton.isSelected())
                {
                    TimeZone selected = null;
                    ZoneItem zi = (ZoneItem)zoneCombo.getSelectedItem();

                    if (zi != null)
                    {
                        selected = zi.getZone();
                    }

                    // Remembered so that a later switch to Timezones can restore it when the combo
                    // ends up with no selection.
                    selectedZone = selected;

                    zoneCombo.setModel(exchangeModel);

                    if (selected != null)
                    {
                        int idx = indexOfZone(selected);

                        if (idx == -1)
                        {
                            idx = indexOfOffset(selected.getRawOffset());
                        }

                        selectIndex(idx);
                    }

                    showZone((ZoneItem)zoneCombo.getSelectedItem());
                }
            }
            else if (command.equals("Ok"))
            {
                // okPressed is set before hide(), so anything that runs on hiding already sees it.
                okPressed = true;
                hide();
            }
            else if (command.equals("Cancel"))
            {
                // Cancel leaves okPressed as it was.
                hide();
            }
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, this.getClass());
        }
    }

    @Override
    public void putString(String key, String val) {
    }

    @Override
    public void putBoolean(String key, boolean val) {
    }

    /**
     * Redraws both lists for the given item; a null item clears them.
     */
    public void onZoneChanged(String key, ZoneItem val) {
        showZone(val);
    }

    @Override
    protected void beforeShow() {
        super.beforeShow();
        // fitToScreen runs after the superclass preparation.
        super.fitToScreen();
    }

    /**
     * The value must be a ZoneItem or null, and the key is ignored; any other type fails the cast
     * here, outside any catch.
     */
    @Override
    public void putObject(String key, Object val)
    {
        onZoneChanged(key, (ZoneItem)val);
    }

}
