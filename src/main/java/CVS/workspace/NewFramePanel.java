/*
 * Builds a frame chooser: a filter field, a Frequently Used row and a scrollable grid of all
 * frames, each shown as a FrameIconPanel eight to a row, plus a row of Internal, Persistent and
 * External radio buttons and an Ok/Cancel pane. Callers must set the selection and mouse listeners
 * before calling showAllFrames or showFrequentFrames, because createFrameButton attaches whatever
 * is set at that moment and showAllFrames notifies the selection listener directly when its map is
 * empty. Buttons from both areas share one ButtonGroup, and removeButtons undoes every
 * registration before a rebuild or dispose.
 */
package CVS.workspace;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LimitedScrollPane;
import CVS.ComponentsV2.editors.HintTextField;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.MouseListenerAdapter;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

class NewFramePanel extends ComponentPanel implements KeyboardDirectionListener {

    /**
     * Package-visible so FilterFocusTask can request focus on it; it is separate from
     * filterTextField, which getFilterText and setFilterText use.
     */
    HintTextField filterField;
    private ComponentPanel frequentPanel;
    private ComponentPanel allFramesPanel;
    private SelectionListener selectionListener;
    private MouseListenerAdapter mouseListener;

    private JRadioButton internalRadio;
    private JRadioButton externalRadio;
    private JRadioButton persistentRadio;
    private boolean readOnly;
    private boolean persistentAllowed;
    private GridBagConstraints allFramesConstraints;
    private GridBagConstraints frequentConstraints;
    /**
     * One Dimension instance is handed to every FrameIconPanel created; setFont resizes it in
     * place from the font size instead of replacing it.
     */
    private final Dimension cellSize;
    /**
     * Fixed by the first showAllFrames call that has frames and kept for later calls; 0 means not
     * yet measured.
     */
    private int buttonWidth;
    private JTextField filterTextField;
    private OkCancelPane buttonPanel;
    /**
     * Holds the toggle buttons of both the frequent row and the full grid, so selecting a button
     * in one area deselects any selected button in the other.
     */
    private ButtonGroup buttonGroup;
    private JLabel frequentLabel;
    private JLabel titleLabel;

    private static final Color GRID_BORDER_COLOR = new Color(220, 220, 220);
    private static final Border gridBorder = new MatteBorder(1, 0, 1, 0, GRID_BORDER_COLOR);

    public NewFramePanel(boolean persistentAllowed, boolean readOnly) {
        this.persistentAllowed = persistentAllowed;
        this.readOnly = readOnly;
        buttonGroup = new ButtonGroup();
        cellSize = new Dimension();
        // A Throwable from building the layout is reported rather than thrown, so construction
        // completes even then.
        try {
            initLayout();
        }
        catch (Throwable x) {
            CVS.util.ErrorReporter.report(x, getClass(), "NewFramePanel.NewFramePanel() - ");
        }
    }

    @Override
    public void dispose() {
        // Returns without disposing anything when canClose() reports true; otherwise every frame
        // button is detached and disposed before the superclass disposal.
        if (canClose()) {
            return;
        }
        if (buttonPanel != null) {
            buttonPanel.dispose();
        }
        removeButtons(allFramesPanel.getComponents());
        removeButtons(frequentPanel.getComponents());
        super.dispose();
    }

    /**
     * Create UI panel. Called once.
     */
    private void initLayout() {
        filterField = new HintTextField();
        filterField.setHint(Messages.getMessage("General", "id_filter_by_name") + "...");

        // requestFocusInWindow succeeds only once the field is displayable, which it is not during
        // construction, so the focus request is queued instead of made here.
        CVS.util.SwingUtils.invokeLater(new FilterFocusTask(this));
        TransparentPanel frequentRow = createFrequentRow();
        JScrollPane framesScroll = createFramesScroll();
        TransparentPanel modeRow = createModeRow();

        buttonPanel = new OkCancelPane(SwingConstants.CENTER, 5);

        // A transparent spacer as wide as the frames scroll pane's vertical scroll bar sits beside
        // the frequent row, so that row ends where the grid's viewport ends instead of over the
        // scroll bar.
        ComponentPanel scrollPaneSpacer = new TransparentPanel();
        Dimension barSize = framesScroll.getVerticalScrollBar().getPreferredSize();
        scrollPaneSpacer.setPreferredSize(barSize); // width && height
        scrollPaneSpacer.setMinimumSize(barSize); // width && height

        setLayout(new GridBagLayout());

        // The first row holds the frequent row in column 0 and the spacer in column 1; every later
        // component spans both columns and is placed below the one added before it, and only the
        // frames scroll pane gets weighty 1, so it takes all spare height.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.weightx = 1;
        c.gridwidth = 1;
        c.insets = new Insets(0, 4, 4, 0);
        add(frequentRow, c);
        c.insets = new Insets(0, 0, 0, 4);
        c.fill = GridBagConstraints.VERTICAL;
        c.gridx = 1;
        c.weightx = 0;
        c.anchor = GridBagConstraints.NORTHEAST;
        add(scrollPaneSpacer, c);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1;
        c.gridwidth = 2;
        c.gridx = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 4, 4, 4);
        add(filterField, c);
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1;
        add(framesScroll, c);
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The mode row and the Ok/Cancel pane share these 7 px top and 9 px bottom insets.
        c.insets = new Insets(7, 0, 9, 0);
        add(modeRow, c);
        add(buttonPanel, c);

        setBackground(Color.WHITE);
    }

    private TransparentPanel createModeRow() {
        // The title label and filterTextField sit at the start of the mode row; getFilterText and
        // setFilterText use this field, not filterField.
        titleLabel = new JLabel("Title");
        filterTextField = new JTextField();

        internalRadio = new JRadioButton(Messages.getMessage("General", "Internal"));
        internalRadio.setSelected(true);

        persistentRadio = new JRadioButton(Messages.getMessage("General", "Persistent"));
        // Persistent is enabled only when the panel is not read-only and persistent frames are
        // allowed; External needs only the panel not read-only, and Internal is always enabled and
        // starts selected.
        boolean enableRadio = readOnly ? false : persistentAllowed;
        persistentRadio.setEnabled(enableRadio);

        externalRadio = new JRadioButton(Messages.getMessage("General", "External"));
        externalRadio.setEnabled(!readOnly);
        // This local group keeps the three mode radios mutually exclusive, apart from the frame
        // buttons' buttonGroup.
        ButtonGroup group = new ButtonGroup();
        group.add(externalRadio);
        group.add(persistentRadio);
        group.add(internalRadio);

        externalRadio.setOpaque(false);
        persistentRadio.setOpaque(false);
        internalRadio.setOpaque(false);

        TransparentPanel modeRow = new TransparentPanel();
        modeRow.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 6, 0, 6);
        modeRow.add(titleLabel, gridBagConstraints);
        gridBagConstraints.weightx = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        modeRow.add(filterTextField, gridBagConstraints);
        gridBagConstraints.weightx = 0;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        modeRow.add(internalRadio, gridBagConstraints);
        modeRow.add(persistentRadio, gridBagConstraints);
        modeRow.add(externalRadio, gridBagConstraints);
        return modeRow;
    }

    private JScrollPane createFramesScroll() {
        allFramesPanel = new TransparentPanel();
        allFramesPanel.setFocusTraversalPolicyProvider(true);
        allFramesPanel.setLayout(new GridBagLayout());
        allFramesConstraints = new GridBagConstraints();
        allFramesConstraints.anchor = GridBagConstraints.NORTHWEST;
        allFramesConstraints.gridy = 0;
        // weighty 1 on every row spreads spare height across the rows; showAllFrames resets and
        // advances gridx and gridy of these constraints.
        allFramesConstraints.weighty = 1;
        allFramesConstraints.insets = new Insets(2, 3, 2, 3);

        JScrollPane allFramesScroll = new LimitedScrollPane(allFramesPanel);
        // Frames wrap at eight per row instead of scrolling sideways, and each scroll-bar arrow
        // step moves 20 px.
        allFramesScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        allFramesScroll.setBorder(gridBorder);
        allFramesScroll.getVerticalScrollBar().setUnitIncrement(20);
        return allFramesScroll;
    }

    private TransparentPanel createFrequentRow() {
        TransparentPanel frequentRow = new TransparentPanel();
        frequentRow.setLayout(new GridBagLayout());
        GridBagConstraints rowBag = new GridBagConstraints();
        rowBag.anchor = GridBagConstraints.NORTHWEST;
        rowBag.fill = GridBagConstraints.HORIZONTAL;
        rowBag.gridx = 0;
        rowBag.weightx = 1;
        rowBag.weighty = 1;
        rowBag.insets = new Insets(3, 0, 3, 3);
        // The label and the button panel stack in column 0 of the row; setFont replaces the
        // label's font with a bold heading font.
        frequentLabel = new JLabel("Frequently Used");
        frequentPanel = new TransparentPanel();
        frequentPanel.setLayout(new GridBagLayout());
        frequentConstraints = new GridBagConstraints();
        frequentConstraints.anchor = GridBagConstraints.NORTHWEST;
        frequentConstraints.gridy = 0;
        frequentConstraints.weighty = 1;
        frequentConstraints.insets = new Insets(3, 4, 3, 4);
        frequentRow.add(frequentLabel, rowBag);
        frequentRow.add(frequentPanel, rowBag);
        return frequentRow;
    }

    /**
     * Rebuilds the grid from a map of frame name to image string, eight buttons per row in the
     * map's iteration order. Old buttons are detached first so they stop notifying listeners; then
     * the first new button is selected, or, for an empty map, null is sent to the selection
     * listener.
     */
    public void showAllFrames(Map frames) {
        removeButtons(allFramesPanel.getComponents());
        int maxButtonWidth = 0;
        allFramesPanel.removeAll();
        allFramesConstraints.gridy = 0;
        allFramesConstraints.gridx = 0;
        allFramesConstraints.weightx = 0;

        Set set = frames.entrySet();
        for(Iterator it = set.iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String name = (String) entry.getKey();
            String image = (String) entry.getValue();

            FrameIconPanel button = createFrameButton(name, image);
            final int amt = 8;
            int mapSize = frames.size();
            // The last column of a row, or the last entry when the map fits in one row, takes
            // weightx 1 and the spare width. With 3 frames the third (gridx 2 = 3 - 1) stretches
            // and keeps all three packed left; with 20 frames only column 7 of rows 0 and 1
            // stretches, since gridx never reaches 19.
            if (allFramesConstraints.gridx == amt - 1 || allFramesConstraints.gridx == mapSize - 1) {
                allFramesConstraints.weightx = 1;
                allFramesConstraints.anchor = GridBagConstraints.NORTHWEST;
            } else {
                allFramesConstraints.weightx = 0;
                allFramesConstraints.anchor = GridBagConstraints.NORTH;
            }

            // buttons are measured only while no button width has been fixed yet
            if (buttonWidth == 0) {
                maxButtonWidth = Math.max(maxButtonWidth, button.getPreferredSize().width);
            }
            allFramesPanel.add(button, allFramesConstraints);
            allFramesConstraints.gridx++;
            // After column 7 the next button starts a new row at column 0.
            if (allFramesConstraints.gridx == amt) {
                allFramesConstraints.weightx = 0;
                allFramesConstraints.gridx = 0;
                allFramesConstraints.gridy++;
            }
        }
        // A first call with an empty map leaves maxButtonWidth at 0, so buttonWidth stays
        // unmeasured and the next call measures again.
        if (buttonWidth == 0) {
            buttonWidth = maxButtonWidth;
        }
        // Only FrameIconPanel children were added after removeAll, so index 0 is the first map
        // entry.
        if (allFramesPanel.getComponentCount() > 0) {
            Component component = allFramesPanel.getComponent(0); // Select first button
            if (component instanceof FrameIconPanel) {
                ((FrameIconPanel) component).select();
            }
        } else {
            selectionListener.onSelectionChanged(null);
        }
        applyButtonWidth(allFramesPanel.getComponents());
        allFramesPanel.revalidate();
        allFramesPanel.repaint();
    }

    /**
     * Rebuilds the frequent row the same way as the grid, eight per row, but never selects a
     * button or measures widths; its buttons take buttonWidth as left by showAllFrames, which is 0
     * if that has not yet run with frames.
     */
    public void showFrequentFrames(Map frequentItems) {
        removeButtons(frequentPanel.getComponents());
        frequentPanel.removeAll();
        frequentConstraints.gridy = 0;
        frequentConstraints.gridx = 0;
        frequentConstraints.weightx = 0;
        // An empty map shows a single stretched "-" label and returns before the revalidate and
        // repaint below.
        if (frequentItems.isEmpty()) {
            JLabel none = new JLabel("-");
            frequentConstraints.weightx = 1;
            frequentConstraints.anchor = GridBagConstraints.NORTHWEST;
            frequentPanel.add(none, frequentConstraints);
            none.setFont(getFont()); // Apply the panel font
            return;
        }
        // Entries keyed "Empty" are dropped before layout, so a map holding only such entries
        // leaves the row blank instead of showing "-"; mapSize counts only the kept entries.
        List<Map.Entry> entries = ((Set<Map.Entry>) frequentItems.entrySet()).stream().filter((Map.Entry entry1) -> (!Objects.equals(entry1.getKey(), "Empty"))).collect(Collectors.toList());
        int mapSize = entries.size();
        for (Map.Entry entry : entries) {
            String name = (String) entry.getKey();
            String image = (String) entry.getValue();
            FrameIconPanel button = createFrameButton(name, image);
            // last column of the row, or last entry
            if (frequentConstraints.gridx == 7 || frequentConstraints.gridx == mapSize - 1) {
                frequentConstraints.weightx = 1;
                frequentConstraints.anchor = GridBagConstraints.NORTHWEST;
            } else {
                frequentConstraints.weightx = 0;
                frequentConstraints.anchor = GridBagConstraints.NORTH;
            }
            frequentPanel.add(button, frequentConstraints);
            frequentConstraints.gridx++;
            if (frequentConstraints.gridx == 8) {
                frequentConstraints.gridx = 0;
                frequentConstraints.gridy++;
            }
        }
        applyButtonWidth(frequentPanel.getComponents());
        frequentPanel.revalidate();
        frequentPanel.repaint();
    }

    /**
     * removeButtons undoes every registration made here; the mouse and selection listeners
     * attached are whatever the setters held at this moment, so later setter calls do not reach
     * existing buttons.
     */
    private FrameIconPanel createFrameButton(String name, String image) {
        FrameIconPanel button = new FrameIconPanel(name, image, cellSize);
        button.addSelectionListener(selectionListener);
        button.addMouseListener(mouseListener);
        button.addKeyboardDirectionListener(this);
        button.setFont(getFont());
        JToggleButton tb = button.getToggleButton();
        buttonGroup.add(tb);
        return button;
    }

    /**
     * Return scale-dependent button cell size.
     *
     * @return (linear) cell size as in e.g. setSize(size, size).
     */
    private double scaledCellSize() {
        return SwingUtils2.linearScale(25, 90, getFont().getSize());
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension ps = super.getPreferredSize();
        // The preferred height comes only from the font size via linearScale, ignoring the
        // children's height; only the width comes from the layout.
        int h = (int) (SwingUtils2.linearScale(350, 900, getFont().getSize()));
        int fudge = 0;
        /*  Unless the frequent panel holds exactly 8 components, the preferred width of the
            vertical scrollbar of the frame buttons scroll pane is added to the total width. */
        if (frequentPanel != null && frequentPanel.getComponentCount() != 8) {
            // The ancestor found is the LimitedScrollPane wrapped around allFramesPanel in
            // createFramesScroll.
            JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, allFramesPanel);
            fudge = scrollPane.getVerticalScrollBar().getPreferredSize().width;
        }
        return new Dimension(ps.width + fudge, h);
    }

    public void setFilterText(String text) {
        filterTextField.setText(text);
    }

    public String getFilterText() {
        return filterTextField.getText();
    }

    private void applyButtonWidth(Component[] components) {
        for (Component component : components) {
            if (component instanceof FrameIconPanel) {
                ((FrameIconPanel) component).setFixedWidth(buttonWidth);
            }
        }
    }

    /**
     * Undoes each registration createFrameButton made, including removal from the shared
     * buttonGroup so discarded toggles no longer take part in selection, then disposes the button;
     * other children such as the "-" label are skipped.
     */
    private void removeButtons(Component[] components) {
        for (Component component : components) {
            if (component instanceof FrameIconPanel) {
                ((FrameIconPanel) component).removeSelectionListener(selectionListener);
                ((FrameIconPanel) component).removeKeyboardDirectionListener(this);
                buttonGroup.remove(((FrameIconPanel) component).getToggleButton());
                ((FrameIconPanel) component).removeMouseListener(mouseListener);
                ((FrameIconPanel) component).dispose();
            }
        }
    }

    /**
     * Checks the radios in a fixed order and returns "" only if none is selected.
     */
    public String getSelectedMode() {
        return internalRadio.isSelected() ? "internal" :
               persistentRadio.isSelected() ? "persistent" :
               externalRadio.isSelected() ? "external" : "";
    }

    public void setMouseListener(MouseListenerAdapter listener) {
        mouseListener = listener;
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Adds rather than replaces, so each call registers one more listener on the Ok/Cancel pane.
     */
    public void setFrameListener(StringActionListener listener) {
        buttonPanel.addListener(listener);
    }

    public void addFilterKeyListener(KeyListener listener) {
        filterField.addKeyListener(listener);
    }

    public void removeFilterKeyListener(KeyListener listener) {
        filterField.removeKeyListener(listener);
    }

    @Override
    public void setFont(Font font) {
        // Each child is null-checked because setFont can run before initLayout has created it.
        super.setFont(font);
        if (filterTextField != null) {
            filterTextField.setFont(font);
        }
        if (filterField != null) {
            filterField.setFont(font);
        }
        if (buttonPanel != null) {
            buttonPanel.setFont(font);
            // Ok and Cancel are resized from the font size with the same linearScale helper used
            // for the cell size and the panel height.
            int width = (int) SwingUtils2.linearScale(120, 300, font.getSize());
            int height = (int) SwingUtils2.linearScale(28, 60, font.getSize());
            buttonPanel.setControlSize("Ok", width, height);
            buttonPanel.setControlSize("Cancel", width, height);
        }
        if (internalRadio != null) {
            internalRadio.setFont(font);
        }
        if (externalRadio != null) {
            externalRadio.setFont(font);
        }
        if (persistentRadio != null) {
            persistentRadio.setFont(font);
        }
        if (frequentLabel != null) { // Frequently used label
            Font headingFont = FontFactory.deriveFontBySizeAndStyle(font, font.getSize() + 2, FontStyle.STYLE_BOLD);
            frequentLabel.setFont(headingFont);
        }
        if (titleLabel != null) {
            titleLabel.setFont(font);
        }
        // Resizing cellSize in place keeps the instance already passed to existing buttons.
        if (cellSize != null) {
            double scaled = scaledCellSize();
            cellSize.setSize(scaled, scaled);
        }
    }

    @Override
    public void onKeyboardDirection(String direction, FrameIconPanel panel) {
        // The z-order index equals the add order here, so with eight buttons per row up and down
        // move by 8 and left and right by 1: from index 10, up gives 2 and down gives 18 if that
        // many buttons exist. Left from a row's first column lands on the previous row's last
        // button.
        int index = allFramesPanel.getComponentZOrder(panel);
        Component c = null;
        switch (direction) {
            case "up":
                int nextIndexUp = index - 8;
                if (nextIndexUp >= 0) {
                    c = allFramesPanel.getComponent(nextIndexUp);
                }
                break;
            case "down":
                int nextIndexDown = index + 8;
                if (nextIndexDown < allFramesPanel.getComponentCount()) {
                    c = allFramesPanel.getComponent(nextIndexDown);
                }
                break;
            case "left":
                int nextIndexLeft = index - 1;
                if (nextIndexLeft >= 0) {
                    c = allFramesPanel.getComponent(nextIndexLeft);
                }
                break;
            case "right":
                int nextIndexRight = index + 1;
                if (nextIndexRight < allFramesPanel.getComponentCount()) {
                    c = allFramesPanel.getComponent(nextIndexRight);
                }
                break;
            default:
                break;
        }
        // An out-of-range move leaves c null and changes nothing; a button outside allFramesPanel
        // has index -1, so right from it lands on the grid's first button.
        if (c instanceof FrameIconPanel) {
            ((FrameIconPanel) c).requestFocusInWindow();
        }
    }

}
