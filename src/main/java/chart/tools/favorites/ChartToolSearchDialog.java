package chart.tools.favorites;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkPane;
import CVS.charts.tools.ChartToolsManager;
import CVS.chart.arrow.ChartToolItem;
import app.chart.toolpad.model.PropertyListener;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.ToolTipManager;

/**
 * Pops up a search-as-you-type dialog with the currently available chart
 * tools.
 */
@SuppressWarnings("UseOfObsoleteCollectionType")
public class ChartToolSearchDialog extends PopupContent implements ChartToolActionListener {

    /**
     * Callback for text changes.
     */
    private SearchFieldListener searchListener;

    /**
     * Receives the ids of tools to open.
     */
    private PropertyListener chartPanel;

    /**
     * Full inventory of chart tool objects (including disabled ones).
     */
    private Vector allTools;

    /**
     * List view. If non-null, the instance has been created, and possibly not
     * disposed yet.
     */
    private ChartToolList toolList;

    /**
     * Search field.
     */
    private JTextField searchField;

    /**
     * Scroll pane decorator.
     */
    private JScrollPane scrollPane;

    /**
     * Ok button bar.
     */
    private OkPane buttonBar;

    /**
     * Constructor.
     *
     * @param title      Dialog title.
     * @param tools      Available chart tools.
     * @param chartPanel Receiver of the tool open events.
     */
    public ChartToolSearchDialog(String title, ObjectListView tools, PropertyListener chartPanel) {
        // Init base class
        super();
        // Window type 2 is passed unchanged to the base class.
        this.setWindowType(2);

        // Store reference to notify when a tool has been selected
        this.chartPanel = chartPanel;

        // Create full list of tools
        this.allTools = new Vector(tools.size());
        // This is a snapshot copy: filtering never changes the inventory, and every search starts
        // from the full set again.
        tools.forEach((t) -> this.allTools.add(t));

        // Set dialog parameters
        this.setTitle(title);
        this.setBackground(Color.WHITE);

        // Initialize dialog GUI + layout
        initComponents();
        // Sizing needs the list and the button bar created by initComponents, so that call must
        // come first.
        updateSizes();
        layoutComponents();
    }

    /**
     * Destroys the dialog and frees resources.
     */
    @Override
    public void dispose() {
        // Return on double-disposal
        if (this.canClose()) {
            return;
        }
        // Let base class free event and action listeners
        super.dispose();
        // Free document listener
        this.searchField.getDocument().removeDocumentListener(this.searchListener);
        this.searchListener = null;
        // Unregister list from the tooltip manager, then dispose the list
        ToolTipManager.sharedInstance().unregisterComponent(toolList);
        // The list is unregistered from the tooltip manager first, so that no tooltips are
        // requested from a disposed list.
        this.toolList.dispose();
        // Drop the chart panel reference
        this.chartPanel = null;

        this.buttonBar.dispose();
    }

    /**
     * Creates the GUI components and attaches their listeners.
     */
    private void initComponents() {
        this.searchField = new JTextField();
        this.searchField.setFont(this.getFont());
        this.searchListener = new SearchFieldListener(this);
        this.searchField.getDocument().addDocumentListener(this.searchListener);

        this.toolList = new ChartToolList(this);
        this.toolList.setFont(this.getFont());
        this.toolList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Vector is required because setListData takes a Vector or an array.
        this.toolList.setListData(allTools);
        ToolTipManager.sharedInstance().registerComponent(this.toolList);

        this.scrollPane = new JScrollPane(this.toolList,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        this.buttonBar = new OkPane(0);
        this.buttonBar.setFont(this.getFont());
        this.buttonBar.addListener(this.getActionListener());
    }

    /**
     * Lays out the GUI components.
     */
    private void layoutComponents() {
        // Create search box
        String labelText = Messages.getMessage("General", "id_search");
        JLabel label = new JLabel(labelText + ":");
        label.setOpaque(false);
        label.setFont(this.getFont());

        ComponentPanel labelPanel = new ComponentPanel();
        labelPanel.setOpaque(false);
        labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
        labelPanel.add(label);
        labelPanel.add(Box.createHorizontalStrut(3));
        labelPanel.add(this.searchField);

        ComponentPanel searchPanel = new ComponentPanel();
        searchPanel.setOpaque(false);
        searchPanel.setLayout(new BorderLayout(5, 5));
        searchPanel.add(labelPanel, BorderLayout.NORTH);
        searchPanel.add(this.scrollPane, BorderLayout.CENTER);
        // Layout
        this.setLayout(new BorderLayout(10, 10));
        this.add(searchPanel, BorderLayout.CENTER);
        this.add(this.buttonBar, BorderLayout.SOUTH);

        this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    /**
     * Computes dynamic widget sizes.
     */
    private void updateSizes() {
        FontMetrics metrics = FallbackFont.getMetrics(this.getFont());

        // Adjust width to widest computed item width (includes icons and margins)
        int newCellWidth = 0;
        // Holding the Vector's monitor keeps other synchronized Vector calls out for the whole
        // iteration.
        synchronized (allTools) {
            for (Object obj : allTools) {
                ChartToolItem tool = (ChartToolItem) obj;
                int textW;
                textW = metrics.stringWidth(tool.getTitle());

                int margin = 10;

                // Room for two 32 px slots (icon and star, at their largest scaled size) plus two
                // 10 px margins. Example: a 100 px title gives 100 + 64 + 20 = 184.
                int cellWidth = textW + 2 * 32 + 2 * margin;

                newCellWidth = Math.max(newCellWidth, cellWidth);
            }
        }

        // A fixed width means JList does not measure every cell through the renderer.
        this.toolList.setFixedCellWidth(newCellWidth);

        // Set size of ok button
        int wOk = Math.max(120, metrics.stringWidth("W") * 9);
        // Example: a 20 px font height gives 28, which is above the 25 px minimum.
        int h = Math.max(25, metrics.getHeight() + 8);

        this.buttonBar.setControlSize("Ok", wOk, h);

    }

    /**
     * Filters out all tools that do not match the search text and puts
     * all matching tools into the list.
     */
    final void filterTools() {
        // Already disposed?
        if (null == this.toolList) {
            return;
        }
        if (null == this.allTools) {
            return;
        }
        // An empty or blank search matches every tool, because every title contains "". Matching
        // is case-insensitive in the default locale.
        String filter = this.searchField.getText().trim().toLowerCase();
        Vector newList = new Vector();
        synchronized (allTools) {
            for (Object obj : allTools) {
                ChartToolItem tool = (ChartToolItem) obj;
                String title = tool.getTitle().toLowerCase();
                if (title.contains(filter)) {
                    newList.add(tool);
                }
            }
        }
        // Setting new data clears the list selection, so Ok after typing notifies nothing until a
        // row is selected again.
        this.toolList.setListData(newList);
        // updateUI also refreshes the renderer component of the list.
        this.toolList.updateUI();
    }

    /*
     * --- Overrides and mutators ----------------------------------------------
     */

    /**
     * @return The plain default font, or the inherited font if none is available.
     */
    @Override
    public Font getFont() {
        // Get font
        Font ret = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        // Return default font when factory font is null
        if (ret == null) {
            // The factory font wins whenever it exists. setFont on this dialog only matters when
            // the factory returns null.
            ret = super.getFont();
        }
        return ret;
    }

    /**
     * @param id Favorite tool id.
     *
     * @see ChartToolActionListener#toggleFavorite(java.lang.String)
     */
    @Override
    public void toggleFavorite(String id) {
        if (id == null) {
            return;
        }
        ChartToolsManager manager = ChartToolsManager.getInstance();
        // The dialog does not repaint here. ChartToolList repaints the clicked cell after this
        // call returns.
        if (manager.isFavorite(id)) {
            // Already favorite, remove from list
            manager.removeFavorite(id);
        } else {
            // No favorite yet, add to list
            manager.addFavorite(id);
        }
    }

    /**
     * Notifies the chartPanel about the tool represented by the given id
     * and closes the dialog.
     *
     * @param id Id of the tool to be opened.
     *
     * @see ChartToolActionListener#openTool(java.lang.String)
     */
    @Override
    public void openTool(String id) {
        if (id == null) {
            return;
        }
        // After dispose the panel reference is null, so late double clicks are ignored.
        if (this.chartPanel == null) {
            return;
        }
        // Notify chartPanel
        chartPanel.propertyChanged(id, true);
        // Close the dialog
        this.requestClose();
    }

    /**
     * Handles the Ok action.
     *
     * @param cmd Button command.
     */
    @Override
    protected void onCommand(String cmd) {
        // Forward the selection to the chartPanel
        if ("Ok".equals(cmd)) {
            // Notify chartPanel, if the dialog selected any tool
            int index = this.toolList.getSelectedIndex();
            // Ok with nothing selected still closes the dialog, without any notification.
            if (index >= 0) {
                ChartToolItem tool = (ChartToolItem) this.toolList.getModel().getElementAt(index);
                // Notify chartPanel
                if (this.chartPanel != null && null != tool) {
                    this.chartPanel.propertyChanged(tool.getId(), true);
                }
            }
            // Close the dialog
            this.requestClose();
        } else {
            // Commands other than "Ok" keep the base class behaviour.
            super.onCommand(cmd);
        }
    }
}
