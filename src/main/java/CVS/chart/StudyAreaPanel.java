/*
 * Shows a chart's study areas as one flat single-selection list: each group name (a String) is
 * followed by its indicators, rebuilt from ChartGroups by refreshList. A toolbar with three move
 * buttons acts on the selection through handleAction, which changes ChartGroups, rebuilds the list
 * and selects the moved item again. updateButtons enables those buttons according to the selected
 * item's position among the groups. The package-private init and render helpers style a cell panel
 * and label with this panel's fonts and the list's colors, and the focus and listener methods are
 * forwarded to the list.
 */
package CVS.chart;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.IconLoader;
import CVS.tabs.ButtonBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

class StudyAreaPanel extends JPanel {
    private ChartGroups groups;
    /**
     * Holds a mix of group-name Strings and AbstractIndicator values; code that reads the
     * selection tells them apart with instanceof.
     */
    JList list;
    private Font plainFont;
    private Font italicFont;
    private Font boldFont;
    private ButtonBar toolBar;
    private CachingCellRenderer cellRenderer;
    private StudyAreaActionListener actionListener;
    private StudyAreaSelectionListener selectionListener;

    /**
     * The renderer, listeners and fonts are set up before buildLayout, because it uses
     * actionListener and refreshList reads groups.
     */
    public StudyAreaPanel(ChartGroups groups) {
        this.groups = groups;
        this.list = new JList();
        this.cellRenderer = new CachingCellRenderer(this);
        this.selectionListener = new StudyAreaSelectionListener(this);
        this.list.addListSelectionListener(this.selectionListener);
        this.plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        this.italicFont = FontFactory.deriveFontByStyle(this.plainFont, FontStyle.STYLE_ITALIC);
        this.boldFont = FontFactory.deriveFontByStyle(this.plainFont, FontStyle.STYLE_BOLD);
        this.actionListener = new StudyAreaActionListener(this);
        this.toolBar = new ButtonBar();
        this.buildLayout();
    }

    /**
     * Detaches the selection listener, clears the renderer cache and drops groups. After this, any
     * method that touches groups throws NullPointerException.
     */
    public void dispose() {
        list.removeListSelectionListener(selectionListener);
        cellRenderer.clearCache();
        actionListener = null;
        groups = null;
    }

    private void buildLayout() {
        // The button label strings also serve as keys for enableButton and disableButton and as
        // the commands compared in handleAction, so all three uses must match.
        toolBar.addButton((byte) 0, IconLoader.loadIcon("^"), "Move To Previous Study Area", actionListener);
        toolBar.addItem((byte) 0, Box.createHorizontalStrut(20));
        toolBar.addButton((byte) 0, IconLoader.loadIcon("v"), "Move To Next Study Area", actionListener);
        toolBar.addItem((byte) 0, Box.createHorizontalStrut(20));
        toolBar.addButton((byte) 0, IconLoader.loadIcon("w"), "Move To New Study Area", actionListener);
        toolBar.disableButton("Move To New Study Area");
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(cellRenderer);
        // Nothing is selected yet, so updateButtons(null) disables all three buttons.
        refreshList();
        updateButtons(list.getSelectedValue());
        JScrollPane scrollPane = new JScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        setLayout(new BorderLayout());
        add(toolBar, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
    }

    public void refreshList() {
        // This local Vector shadows the list field, so the JList is reached as this.list.
        Vector list = new Vector();
        for (int i = 0; i < groups.groupCount(); ++i) {
            String name = groups.groupName(i);
            list.addElement(name);
            int m = groups.groupIndicatorCount(name);
            for (int j = 0; j < m; ++j) {
                // For example, groups "Price" with indicators i1 and i2 and "Vol" with i3 give the
                // list data [Price, i1, i2, Vol, i3].
                list.addElement(groups.indicatorAt(name, j));
            }
        }
        // Installing new data replaces the JList model and clears the selection, which is why
        // callers select an item again afterwards.
        this.list.setListData(list);
    }

    void initTitlePanel(JPanel panel, JLabel label, String title) {
        label.setFont(boldFont);
        label.setText(title);
        panel.setLayout(new BorderLayout());
        panel.add(label, BorderLayout.CENTER);
    }

    void initStudyPanel(JPanel panel, JLabel label, AbstractIndicator indicator) {
        JLabel tmp = new JLabel();
        tmp.setIcon(IconLoader.loadIcon(">"));
        if (IndicatorRegistry.getInstance().getTypeName(indicator) == "Show") {
            label.setFont(italicFont);
        } else {
            label.setFont(plainFont);
        }
        // Sets the type name here; renderStudy later overwrites the text with the indicator's
        // name.
        label.setText(indicator.getTypeName());
        JPanel unit = new JPanel();
        unit.setLayout(new BorderLayout());
        unit.add(tmp, BorderLayout.WEST);
        unit.add(label, BorderLayout.CENTER);
        unit.setOpaque(false);
        // Row layout: a 20-pixel indent, the arrow icon with the label, then a 5-pixel trailing
        // gap.
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(Box.createHorizontalStrut(20));
        panel.add(unit);
        panel.add(Box.createHorizontalStrut(5));
    }

    /**
     * Uses the list's selection colors when active and its normal colors otherwise.
     */
    void renderTitle(JPanel panel, JLabel label, String title, boolean active) {
        label.setText(title);
        if (active) {
            panel.setBackground(list.getSelectionBackground());
            label.setForeground(list.getSelectionForeground());
        } else {
            panel.setBackground(list.getBackground());
            label.setForeground(list.getForeground());
        }
    }

    /**
     * There are four cases: selected and enabled uses the selection colors; selected and disabled
     * shows white on red; unselected and enabled uses the list colors; unselected and disabled
     * shows red text on the list background.
     */
    void renderStudy(JPanel panel, JLabel label, AbstractIndicator indicator, boolean active) {
        label.setText(indicator.getName());
        if (active) {
            if (indicator.isEnabled4()) {
                panel.setBackground(list.getSelectionBackground());
                label.setForeground(list.getSelectionForeground());
            } else {
                panel.setBackground(Color.RED);
                label.setForeground(Color.WHITE);
            }
        } else if (indicator.isEnabled4()) {
            panel.setBackground(list.getBackground());
            label.setForeground(list.getForeground());
        } else {
            panel.setBackground(list.getBackground());
            label.setForeground(Color.RED);
        }
    }

    public void addStudy(AbstractIndicator indicator) {
        groups.addIndicator(indicator);
        refreshList();
        // refreshList cleared the selection, so the new indicator is selected and scrolled into
        // view.
        list.setSelectedValue(indicator, true);
    }

    /**
     * The position is read before removal. After the entry is dropped from indicators, the
     * selection goes to the entry that followed it, or to the previous one when it was last. For
     * example, removing c from [a, b, c] selects b, and removing a selects b. With no indicators
     * left, nothing is selected.
     */
    public void removeStudy(AbstractIndicator indicator) {
        Vector indicators = groups.allIndicators();
        int index = indicators.indexOf(indicator);
        groups.removeIndicator(indicator);
        refreshList();
        indicators.remove(index);
        if (index >= indicators.size() && indicators.size() > 0) {
            selectStudy((AbstractIndicator) indicators.get(index - 1));
        } else if (!indicators.isEmpty()) {
            selectStudy((AbstractIndicator) indicators.get(index));
        }
    }

    /**
     * A selected group header is a String, so it yields null, just as an empty selection does.
     */
    public AbstractIndicator getSelectedStudy() {
        Object obj = list.getSelectedValue();
        if (obj == null) {
            return null;
        }
        if (obj instanceof AbstractIndicator) {
            return (AbstractIndicator) obj;
        }
        return null;
    }

    public void selectStudy(AbstractIndicator indicator) {
        list.setSelectedValue(indicator, true);
    }

    public boolean addStudyItem(AbstractIndicator indicator, String newName, byte item) {
        // The list is rebuilt only when replaceIndicator reports a change.
        if (groups.replaceIndicator(indicator, newName, item)) {
            refreshList();
            return true;
        }
        return false;
    }

    /**
     * With no selection, nothing happens. For groups, obj is replaced by the value that lowerGroup
     * or raiseGroup returns, so the final setSelectedValue looks that value up in the rebuilt
     * list.
     */
    void handleAction(String command) {
        Object obj = list.getSelectedValue();
        if (obj == null) {
            return;
        }
        if (command.equals("Move To Next Study Area")) {
            if (obj instanceof String) {
                obj = groups.lowerGroup((String) obj);
            } else {
                groups.moveIndicatorDown((AbstractIndicator) obj);
            }
        } else if (command.equals("Move To Previous Study Area")) {
            if (obj instanceof String) {
                obj = groups.raiseGroup((String) obj);
            } else {
                groups.moveIndicatorUp((AbstractIndicator) obj);
            }
        } else if (command.equals("Move To New Study Area")) {
            // A group header cannot be moved into a new study area, so the list is left untouched.
            if (obj instanceof String) {
                return;
            }
            groups.addIndicatorGroup((AbstractIndicator) obj);
        }
        refreshList();
        list.setSelectedValue(obj, true);
    }

    /**
     * With no selection, all three buttons are disabled.
     */
    void updateButtons(Object obj) {
        if (obj == null) {
            toolBar.disableButton("Move To Previous Study Area");
            toolBar.disableButton("Move To Next Study Area");
            toolBar.disableButton("Move To New Study Area");
            return;
        }
        // For a group header, n is its index (it stays 0 if the name is not found). Group 0 gets
        // neither move button, group 1 cannot go up and the last group cannot go down. For
        // example, with 3 groups, group 1 allows only next and group 2 allows only previous.
        if (obj instanceof String) {
            toolBar.disableButton("Move To New Study Area");
            toolBar.enableButton("Move To Previous Study Area");
            toolBar.enableButton("Move To Next Study Area");
            int n = 0;
            int m = groups.groupCount();
            for (int i = 0; i < m; ++i) {
                String name = groups.groupName(i);
                if (name.equals(obj.toString())) {
                    n = i;
                    break;
                }
            }
            if (n == 0) {
                toolBar.disableButton("Move To Previous Study Area");
                toolBar.disableButton("Move To Next Study Area");
                return;
            }
            if (n == 1) {
                toolBar.disableButton("Move To Previous Study Area");
            }
            if (n == m - 1) {
                toolBar.disableButton("Move To Next Study Area");
            }
            return;
        }
        AbstractIndicator indicator = (AbstractIndicator) obj;
        // Other indicators get all three buttons, then lose previous when in the first group and
        // next when in the last. "Show" indicators fall through and get none.
        if (IndicatorRegistry.getInstance().getTypeName(indicator) != "Show") {
            toolBar.enableButton("Move To New Study Area");
            toolBar.enableButton("Move To Previous Study Area");
            toolBar.enableButton("Move To Next Study Area");
            String name = groups.groupNameOf(indicator);
            int n = 0;
            int m = groups.groupCount();
            for (int i = 0; i < m; ++i) {
                if (groups.groupName(i).equals(name)) {
                    n = i;
                    break;
                }
            }
            if (n == 0) {
                toolBar.disableButton("Move To Previous Study Area");
            }
            if (n == m - 1) {
                toolBar.disableButton("Move To Next Study Area");
            }
            return;
        }
        toolBar.disableButton("Move To Previous Study Area");
        toolBar.disableButton("Move To Next Study Area");
        toolBar.disableButton("Move To New Study Area");
    }

    @Override
    public void addMouseListener(MouseListener listener) {
        list.addMouseListener(listener);
    }

    @Override
    public void removeMouseListener(MouseListener listener) {
        list.removeMouseListener(listener);
    }

    @Override
    public void addKeyListener(KeyListener listener) {
        list.addKeyListener(listener);
    }

    @Override
    public void removeKeyListener(KeyListener listener) {
        list.removeKeyListener(listener);
    }

    @Override
    public boolean hasFocus() {
        return list.hasFocus();
    }

    @Override
    public void requestFocus() {
        list.requestFocus();
    }

}
