/*
 * Builds a popup that shows details for one or more contracts. Duplicate contracts are dropped by
 * equality, a DetailsModel is created for each remaining one, contracts with no model are skipped,
 * and each model gets a QuoteDetailPanel. A single panel fills the center directly, while zero or
 * several panels go into a tabbed pane with titles cut to 60 characters, and an Ok button bar at
 * the bottom closes the popup. packAndCenter resizes the popup after its content changes, either
 * shrinking it to the usable screen area or keeping its old center.
 */
package CVS.contractdetails.dialog;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkPane;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.derivatives.DetailsModel;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.WindowConstants;

public class ContractDetailsDialog
        extends PopupContent {
    private OkPane buttonBar;
    /**
     * Set only when the tabbed layout is used; packAndCenter and setBackground check it for null.
     */
    private CloseAndMaxTabbedPane rowsPane;
    /**
     * Holds one QuoteDetailPanel per distinct contract that has a model, in input order.
     */
    private ObjectList panels;

    public ContractDetailsDialog(Contract contract) {
        // Wraps the contract in a one-element list view so both constructors follow the same path.
        this(ContractDetailsDialog.wrapSingle(contract));
    }

    public ContractDetailsDialog(ObjectListView objectList) {
        // The panels must exist before buildContent, which chooses the layout from their count.
        this.buildPanels(objectList);
        this.buildContent();
    }

    @Override
    public void release() {
        if (this.canClose()) {
            return;
        }
        // Each panel is disposed before the list itself is released.
        for (int i = 0; i < this.panels.size(); ++i) {
            QuoteDetailPanel cVSContractDetailsPanel = (QuoteDetailPanel) this.panels.get(i);
            cVSContractDetailsPanel.dispose();
        }
        this.panels.release();
        // The listener is detached before the bar is disposed, so a late Ok no longer reaches
        // onCommand.
        this.buttonBar.removeListener(this.getActionListener());
        this.buttonBar.dispose();
        this.rowsPane = null;
        super.release();
    }

    private void buildPanels(ObjectListView objectList) {
        objectList = ContractDetailsDialog.dedupe(objectList);
        this.panels = new ObjectList();
        for (int i = 0; i < objectList.size(); ++i) {
            Contract contract = (Contract) objectList.get(i);
            DetailsModel model = DetailsModel.create(contract);
            // A contract for which DetailsModel.create returns null gets no panel and no tab.
            if (model == null) continue;
            QuoteDetailPanel cVSContractDetailsPanel = new QuoteDetailPanel(this, model);
            this.panels.add(cVSContractDetailsPanel);
        }
    }

    private static ObjectListView wrapSingle(Contract contract) {
        ObjectList objectList = new ObjectList();
        objectList.add(contract);
        return objectList.getView();
    }

    /**
     * Keeps the first occurrence of each contract as judged by indexOfEqual, so input order is
     * preserved.
     */
    private static ObjectListView dedupe(ObjectListView objectList) {
        ObjectList objectList2 = new ObjectList();
        for (int i = 0; i < objectList.size(); ++i) {
            Contract contract = (Contract) objectList.get(i);
            if (objectList2.indexOfEqual(contract) >= 0) continue;
            objectList2.add(contract);
        }
        return objectList2.getView();
    }

    private void buildContent() {
        this.setLayout(new BorderLayout());
        this.setWindowType(WindowConstants.DISPOSE_ON_CLOSE);
        try {
            // Exactly one panel gets a 10-pixel top border and no tabs; zero or several panels use
            // the tabbed pane.
            if (this.panels.size() == 1) {
                this.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
                this.addSinglePanel();
            } else {
                this.addPanelGrid();
            }
            this.buildButtons();
            // Runs after buildButtons so that buttonBar exists and the override passes the color
            // on to the bar, the panels and the tabs.
            this.setBackground(Color.WHITE);
        } catch (Throwable throwable) {
            // An error here is reported and leaves whatever content was already added.
            ErrorReporter.report(throwable, this.getClass(), "Quotes - CVSContractDetailsDialog() - Build content");
        }
    }

    private void addSinglePanel() {
        this.add((QuoteDetailPanel) this.panels.first(), "Center");
    }

    private void addPanelGrid() {
        String string2;
        this.rowsPane = new CloseAndMaxTabbedPane(true, 1);
        this.rowsPane.setScrollButtonsVisible(false);
        for (int i = 0; i < this.panels.size(); ++i) {
            QuoteDetailPanel cVSContractDetailsPanel = (QuoteDetailPanel) this.panels.get(i);
            string2 = this.titleAt(i);
            this.rowsPane.addTab(string2, cVSContractDetailsPanel);
        }
        this.add(this.rowsPane, "Center");
    }

    // tab titles are cut to 60 characters
    private String titleAt(int i) {
        DetailsModel detailsModel = ((QuoteDetailPanel) this.panels.get(i)).getModel();
        String string2 = detailsModel.getInstrument().getName();
        // For example, a 75-character name becomes its first 57 characters plus "...", 60
        // characters in all, while a name of exactly 60 is kept whole.
        if (string2.length() > 60) {
            return string2.substring(0, 57) + "...";
        }
        return string2;
    }

    private void buildButtons() {
        this.buttonBar = new OkPane(BoxLayout.X_AXIS);
        this.buttonBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.buttonBar.addListener(this.getActionListener());
        this.add(this.buttonBar, "South");
        // Shifting right by 2 gives a quarter of the preferred width, measured after the center
        // content and the bar have been added.
        this.buttonBar.addButton("Ok", this.getPreferredSize().width >> 2);
    }

    @Override
    protected void onCommand(String string2) {
        if (string2.equals("Ok")) {
            this.requestClose();
            return;
        }
        // Any command other than "Ok" is left to PopupContent.
        super.onCommand(string2);
    }

    public void packAndCenter() {
        if (!ThreadSupport.isOnEventThread()) {
            // When called off the event thread, it reschedules itself there and returns.
            ThreadSupport.invokeLater(this::packAndCenter);
            return;
        }
        if (!this.isPopupVisible()) {
            return;
        }
        try {
            // Bounds are read before and after onAction, and the difference between them drives
            // the recentering below.
            Rectangle rectangle = this.getPopupBounds();
            this.onAction();
            Rectangle rectangle2 = ScreenHelper.getInstance().getUsableBounds(this.getGraphicsConfiguration());
            int n = (int) rectangle2.getWidth();
            int n2 = (int) rectangle2.getHeight();
            Rectangle rectangle3 = this.getPopupBounds();
            if (rectangle3 == null) {
                return;
            }
            if (this.rowsPane != null) {
                // When tabs are shown, the height grows by one line of the bold default font.
                rectangle3.height+= this.getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD)).getHeight();
            }
            // too large for the screen: shrink to fit
            if (rectangle3.getWidth() > n || rectangle3.getHeight() > n2) {
                // Each side is capped separately and the top-left corner stays where it is.
                int n3 = (int) Math.min(rectangle3.getWidth(), n);
                int n4 = (int) Math.min(rectangle3.getHeight(), n2);
                this.setPopupBounds(rectangle3.x, rectangle3.y, n3, n4);
                return;
            }
            // unmoved after packing: keep the old center
            if (rectangle.x != rectangle3.x || rectangle.y != rectangle3.y) return;
            // For example, growing from 400x300 to 500x360 shifts x by -50 and y by -30, so the
            // center stays put; a shrink shifts it the other way. Integer division drops odd
            // pixels.
            int n5 = (rectangle3.height - rectangle.height) / 2 * -1;
            int n6 = (rectangle3.width - rectangle.width) / 2 * -1;
            this.setPopupBounds(rectangle3.x + n6, rectangle3.y + n5, rectangle3.width, rectangle3.height);
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "Quotes - CVSContractDetailsDialog() - Pack and recenter");
        }
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        // Calls made before buildPanels and buildButtons have run only set this popup's own
        // background.
        if (this.buttonBar == null || this.panels == null) {
            return;
        }
        this.buttonBar.setBackground(color);
        Iterator<QuoteDetailPanel> iterator = ((Iterable<QuoteDetailPanel>) this.panels).iterator();
        while (iterator.hasNext()) {
            QuoteDetailPanel cVSContractDetailsPanel = iterator.next();
            cVSContractDetailsPanel.setBackground(color);
        }
        if (this.rowsPane != null) {
            this.rowsPane.setBackground(color);
            // The selected tab takes the same color as the background.
            this.rowsPane.setSelectedTabColor(color);
        }
    }
}
