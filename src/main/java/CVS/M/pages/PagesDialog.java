/*
 * Shows a list of orders split into pages inside a popup, with a page spinner, a sort selector and
 * an Ok button. The constructor builds a PagesManager over the orders, lays out the controls,
 * opens the first page in the saved sort mode and sizes the scroll pane. Depending on trading mode
 * and provisioning, it also registers a listener on the paper or live account so that its
 * connection updates repaint the dialog. The spinner, sort and account listeners and ResizeTask
 * are separate classes that reach back into the package-visible fields here, so pageEditor,
 * pageSpinner, sortComboBox and currentPage form shared state. dispose removes those listeners and
 * releases the manager.
 */
package CVS.M.pages;

import CVS.Provisioning;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.panes.OkPane;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;
import CVS.mapping.SoundEvent;
import CVS.mapping.SoundsManager;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.Account;
import CVS.orderentry2.OrderList;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class PagesDialog extends PopupContent {
    /** click counter, used to id clicks */
    private static int clickCount = 0;

    /**
     * Registered on activeSource in the constructor and removed together with it in dispose.
     */
    private PagesDialogListener repaintListener = null;
    private Account activeSource = null;

    PagesManager pageEditor;
    private JLabel pageCountLabel;
    /**
     * The page on display; the constructor and both listener classes keep it equal to the spinner
     * value when they change pages.
     */
    int currentPage = 0;
    IntegerEditor pageSpinner;
    /**
     * PageSpinnerListener acts only on this id, so the two must stay the same.
     */
    private final String pageEditorId = "Page_Editor";// $NON-NLS-1$
    private PageSpinnerListener pageSpinnerListener;
    JComboBox sortComboBox;
    private SortChangeListener sortListener;
    private JScrollPane scrollPane;
    private SoundEvent navigationTarget;
    /**
     * Starts false in the constructor and is set to true by Ok or by closing the popup; nothing
     * here sets it back.
     */
    private boolean accepted;
    private boolean fillCheckEnabled = false;
    /** true if clicks are logged */
    private boolean loggingEnabled = false;
    private String title3;
    private JPanel pagePanel;
    private JLabel fillHintLabel;
    private JLabel sortLabel;
    private OkPane buttonBar;

    /**
     * Same as the main constructor, with no sound played on showing.
     */
    public PagesDialog(final String theTitle, final OrderList orders, final Font font, final boolean fillCheckEnabled) {
        this(theTitle, orders, null, font, fillCheckEnabled);
    }

    /**
     * creates pages dialog and shows items in new window according to specified
     * caller
     */
    public PagesDialog(final String theTitle, final OrderList orders, final SoundEvent target, final Font font,
                       final boolean fillCheckEnabled) {
        super();
        this.title3 = theTitle;
        this.setTitle(theTitle);
        this.navigationTarget = target;
        this.fillCheckEnabled = fillCheckEnabled;
        this.accepted = false;
        // Being off the event thread is reported with a new exception for its stack trace, but
        // construction carries on.
        if (!ThreadSupport.isOnEventThread()) {
            ErrorReporter.report(new Exception(), this.getClass(), "Constructor for [" + theTitle
                    + "] pages dialog is not called on the Events Thread!");
        }
        try {
            pageEditor = new PagesManager(theTitle, orders, fillCheckEnabled);
            pageEditor.getList().setFont(font);
            // buildLayout creates pageSpinner and scrollPane, so it has to run before the spinner
            // value is set and before scheduleResize.
            this.buildLayout();
            currentPage = pageEditor.getFirstPage();
            pageSpinner.setValue(currentPage);
            // The sort mode is applied before the first showPage, so the first page is drawn in
            // the saved order.
            pageEditor.setMode(OrderEntrySettings.getInstance().getNotificationSorting());
            pageEditor.showPage(currentPage);
            this.setResizable(true);
            this.scheduleResize();
            this.repaintListener = new PagesDialogListener(this);
            // In paper mode a listener goes on the paper book only when hasPts is true; otherwise
            // it goes on the live book only when a non-PTS provider exists. If no book is
            // returned, no listener is added and dispose has nothing to remove.
            if (OrderEntryController.getInstance().getTradingMode() == TradingMode.PAPER) {
                if (Provisioning.getInstance().hasPts()) {
                    final Account paperBook = OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER);
                    if (paperBook != null) {
                        this.activeSource = paperBook;
                        this.activeSource.addListener(this.repaintListener);
                    }
                }
            } else if (Provisioning.getInstance().hasNonPtsProvider()) {
                final Account liveBook = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE);
                if (liveBook != null) {
                    this.activeSource = liveBook;
                    this.activeSource.addListener(this.repaintListener);
                }
            }
        } catch (Throwable t) {
            this.dispose();
            throw t;
        }
    }

    public void setLoggingEnabled(final boolean b) {
        this.loggingEnabled = b;
    }

    /**
     * cleanup
     */
    @Override
    public void dispose() {
        // When canClose() returns true the method returns here, so nothing below runs, including
        // super.dispose().
        if (this.canClose()) {
            return;
        }
        // Unhooking the spinner listener and dropping both references cuts the spinner's link back
        // to this dialog.
        if (this.pageSpinner != null && this.pageSpinnerListener != null) {
            this.pageSpinner.removeEnterEscapeListener(this.pageSpinnerListener);
            this.pageSpinnerListener = null;
            this.pageSpinner = null;
        }
        if (this.pageEditor != null) {
            pageEditor.release();
            this.pageEditor = null;
        }
        if (this.scrollPane != null) {
            this.scrollPane.removeAll();
        }
        // Removing the account listener stops connection updates from queuing repaints for this
        // dialog.
        if (this.activeSource != null && (this.repaintListener != null)) {
            this.activeSource.removeListener(this.repaintListener);
            this.repaintListener = null;
            this.activeSource = null;
        }
        super.dispose();
    }

    /**
     * Tells whether the box was accepted (true) by the trader, or cancelled (false) out.
     * @return true if the pages were accepted (Ok), false otherwise.
     */
    public boolean isAccepted() {
        return this.accepted;
    }

    /**
     * builds this
     */
    private void buildLayout() {
        this.scrollPane = new JScrollPane(pageEditor.getList());
        final Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);

        this.buttonBar = new OkPane(BoxLayout.X_AXIS);
        // The Ok width grows with the font, for example 90 + 2 × 12 = 114 pixels at size 12;
        // updateFont recomputes it the same way.
        int w = 90 + 2 * font.getSize();
        this.buttonBar.setControlWidth("Ok", w);//$NON-NLS-1$
        this.buttonBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.buttonBar.addListener(this.getActionListener());

        JPanel ctrlPanel = new JPanel();
        ctrlPanel.setLayout(new BorderLayout());
        this.pageSpinner = new IntegerEditor(this.pageEditorId, pageEditor.getFirstPage(), pageEditor.getFirstPage(), pageEditor
                .getPageCount());
        this.pageSpinner.setPadding(3);
        this.pageSpinner.setFont(font);
        this.pageSpinnerListener = new PageSpinnerListener(this);
        // Enter and Escape in the spinner go to PageSpinnerListener, which switches pages on Enter
        // only.
        this.pageSpinner.addEnterEscapeListener(this.pageSpinnerListener);
        this.pageCountLabel = new JLabel();
        this.pageCountLabel.setFont(font);
        this.pageCountLabel.setText(pageEditor.getPageCount() + ""); //$NON-NLS-1$
        this.pagePanel = new JPanel();
        this.pagePanel.setLayout(new BoxLayout(this.pagePanel, BoxLayout.LINE_AXIS));
        this.pagePanel.add(Box.createHorizontalStrut(5));
        JLabel pageLabel = new JLabel(Messages.getMessage("OrderEntry", "Page") + ":"); //$NON-NLS-1$
        pageLabel.setFont(font);
        this.pagePanel.add(pageLabel);
        this.pagePanel.add(Box.createHorizontalStrut(5));
        this.pagePanel.add(this.pageSpinner);
        this.pagePanel.add(Box.createHorizontalStrut(5));
        JLabel ofLabel = new JLabel(" of ");
        ofLabel.setFont(font);
        this.pagePanel.add(ofLabel);
        this.pagePanel.add(Box.createHorizontalStrut(5));
        this.pagePanel.add(this.pageCountLabel);
        this.pagePanel.add(Box.createHorizontalStrut(10));
        ctrlPanel.add(this.pagePanel, BorderLayout.WEST);

        if (fillCheckEnabled) {//hint that fills can be checked to mark them
            this.fillHintLabel = new JLabel(Messages.getMessage("OrderEntry", "id_check_fills_to_mark"));//$NON-NLS-1$
            this.fillHintLabel.setForeground(Color.DARK_GRAY);
            this.fillHintLabel.setFont(font);
            this.fillHintLabel.setHorizontalAlignment(SwingConstants.CENTER);
            ctrlPanel.add(this.fillHintLabel, BorderLayout.CENTER);
        }

        this.sortComboBox = new JComboBox(SortOrder2.getAll());
        this.sortComboBox.setFont(font);
        // The renderer shows each sort order by its field name and direction icon.
        this.sortComboBox.setRenderer(new PagesDialogRenderer(this));
        this.sortListener = new SortChangeListener(this);
        SortOrder2 modeInEffect = OrderEntrySettings.getInstance().getNotificationSorting();
        // The initial selection is made before the item listener is attached, so it does not fire
        // SortChangeListener.
        this.sortComboBox.setSelectedItem(modeInEffect);
        this.sortComboBox.setToolTipText(modeInEffect.getLabel());
        this.sortComboBox.addItemListener(this.sortListener);
        JPanel cPanel = new JPanel();
        cPanel.setLayout(new BoxLayout(cPanel, BoxLayout.X_AXIS));
        cPanel.add(Box.createHorizontalStrut(10));
        this.sortLabel = new JLabel(Messages.getMessage("General", "Sort by") + ":");
        this.sortLabel.setFont(font);
        this.sortLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
        cPanel.add(this.sortLabel);
        cPanel.add(Box.createHorizontalStrut(10));
        cPanel.add(this.sortComboBox);
        ctrlPanel.add(cPanel, BorderLayout.EAST);

        ctrlPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        this.setLayout(new BorderLayout());
        this.add(ctrlPanel, BorderLayout.NORTH);
        this.add(this.scrollPane, BorderLayout.CENTER);
        this.add(this.buttonBar, BorderLayout.SOUTH);
    }

    /**
     * changes the font of the components that are rendered using a font. The font
     * is derive starting from the BOLD style of given font.
     * @param font the new font
     */
    public void updateFont(final Font font) {
        try {
            // The spinner panel, labels and sort box take a bold version of the font; the list and
            // the Ok button take the font as given.
            final Font derivedFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
            if (this.pagePanel != null) {
                for (Component c : this.pagePanel.getComponents()) {
                    if (c != null) {
                        c.setFont(derivedFont);
                    }
                }
            }//handle the page panel
            if (this.fillHintLabel != null) {
                this.fillHintLabel.setFont(derivedFont);
            }
            if (this.sortLabel != null) {
                this.sortLabel.setFont(derivedFont);
            }
            if (this.sortComboBox != null) {
                this.sortComboBox.setFont(derivedFont);
            }
            if (this.pageEditor != null) {
                this.pageEditor.updateFont(font);
            }
            if (this.buttonBar != null) {
                this.buttonBar.setControlFont("Ok", font);//$NON-NLS-1$
                // The button bar gets onAction for the new font before the Ok width is recomputed
                // from the font size.
                this.buttonBar.onAction();//buttons's locations may change if we make it bigger or smaller :)
                int w = 90 + 2 * font.getSize();
                this.buttonBar.setControlWidth("Ok", w);//$NON-NLS-1$
            }
        }
        catch (Throwable x) {
            ErrorReporter.report(x, this.getClass(), "PagesDialog - update font");
        }
    }

    /**
     * Handles the Ok command; any other command goes to the parent implementation.
     */
    @Override
    protected void onCommand(final String id) {
        // Ok marks the popup accepted, logs the click if logging is on, hides the popup and, with
        // fill checking on, marks the selected orders as reported.
        if (id.equals("Ok")) {//$NON-NLS-1$
            this.accepted = true;
            if (loggingEnabled) {
                this.pageEditor.acknowledge(++PagesDialog.clickCount, "Ok");
            }
            this.hidePopup();
            if (this.fillCheckEnabled) {//on accept we can mark the orders that were seen as reported
                pageEditor.markSelectedAsReported();
            }
            return;
        }
        // Any other command goes to the parent unchanged.
        super.onCommand(id);
    }

    /**
     * Overrides the parent implementation in order to determine if this was an
     * acknowledment or not.
     */
    @Override
    public void handleClose() {
        // Closing the popup also counts as accepted, and when logging is on it is logged with its
        // own click number.
        this.accepted = true;
        if (loggingEnabled) {
            this.pageEditor.acknowledge(++PagesDialog.clickCount, "Close");
        }
    }

    /**
     * Handles the navigation target's sound action, if any, when the popup is shown.
     */
    @Override
    protected void afterShow() {
        super.afterShow();
        // A sound event is played on the popup only when one was given to the constructor.
        if (this.navigationTarget != null) {
            SoundsManager.getInstance().playEventOnPanel(this.navigationTarget, this.getPopup());
        }
    }

    /**
     * Resizes the scroll pane based on the page content.
     */
    public void scheduleResize() {
        // Off the event thread the resize runs there through invokeAndWait, so the caller blocks
        // until it finishes; a failure is reported and printed.
        if (ThreadSupport.isOnEventThread()) {
            this.resize();
        }
        else {
            try {
                ThreadSupport.invokeAndWait(new ResizeTask(this));
            }
            catch (Exception x) {
                ErrorReporter.report(x, this.getClass());
                x.printStackTrace();
            }
        }

    }

    final void resize() {
        try {
            Dimension size = ScreenHelper.getInstance().getScreenSize(this.getGraphicsConfiguration());
            // Width is kept between 25% and 80% of the screen, and height between a tenth and half
            // of it: on a 1920×1080 screen that is 480..1536 by 108..540.
            int maxWidth = size.width * 80 / 100;
            int maxHeight = size.height >> 1;

            int minWidth = size.width * 25 / 100;
            int minHeight = maxHeight / 5;

            int prefWidth = minWidth;
            int prefHeight = minHeight;

            // The list's preferred size plus 10 pixels is clamped into those bounds, so a 300×900
            // list gives 480×540.
            Dimension prefSize = pageEditor.getList().getPreferredSize();
            prefWidth = prefSize.width + 10;
            prefHeight = prefSize.height + 10;
            if (prefWidth < minWidth) {
                prefWidth = minWidth;
            } else if (prefWidth > maxWidth) {
                prefWidth = maxWidth;
            }
            if (prefHeight < minHeight) {
                prefHeight = minHeight;
            } else if (prefHeight > maxHeight) {
                prefHeight = maxHeight;
            }

            // Only when both sides hit the maximum do they each go 10 pixels past it, which gives
            // 1546×550 in the example.
            if (prefWidth == maxWidth && prefHeight == maxHeight) {
                // both dimensions capped: grow slightly past the maximum
                prefWidth = maxWidth + 10;
                prefHeight = maxHeight + 10;
            }

            // Minimum, maximum and preferred sizes are set equal so the layout holds the scroll
            // pane at exactly this size; onAction is then called, as updateFont does after
            // changing the button font.
            this.scrollPane.setMinimumSize(new Dimension(prefWidth, prefHeight));
            this.scrollPane.setMaximumSize(new Dimension(prefWidth, prefHeight));
            this.scrollPane.setPreferredSize(new Dimension(prefWidth, prefHeight));

            this.onAction();
        }
        catch (Throwable x) {
            ErrorReporter.report(x, PagesDialog.class);
        }
    }
}// eof PagesDialog
