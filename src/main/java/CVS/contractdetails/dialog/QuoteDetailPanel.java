/*
 * Shows a contract's details in a dialog: a heading block, a scrollable row of columns and a
 * high-low footer. The constructor builds the child views, fills them once through refreshIfReady,
 * and then lays them out. Each refresh rewrites the heading, the label and value columns and the
 * strip from the DetailsModel, always on the Swing event thread. The columns' preferred size is
 * then derived from the widest label or value, and the owning dialog is asked to pack and
 * re-center. destroy releases the children and clears the model, after which refreshes do nothing.
 */
package CVS.contractdetails.dialog;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.util.QuoteStatus;
import CVS.util.SwingUtils;
import CVS.contract.Contract;
import CVS.contract.Maturity;
import CVS.contractdetails.HighLowPane;
import CVS.contractdetails.InstrumentDetailsPane;
import CVS.contractdetails.TextRowsPanel;
import CVS.derivatives.DetailsModel;
import CVS.i18n.Messages;
import CVS.order.entry3.ContractUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class QuoteDetailPanel extends ComponentPanel implements Refreshable {

    /**
     * Set before initComponents runs, because the first refresh inside it already calls
     * owner.packAndCenter().
     */
    private ContractDetailsDialog owner;
    private DetailsModel model;

    private StyledTextPanel maturityContent;
    private StyledTextPanel rowsContent;
    private TextRowsPanel labelModel;

    private InfoPanel2 maturityView;
    private InfoPanel2 rowsView;
    private InstrumentDetailsPane valuesView;
    private ContractDetailsPanel strip;
    private HighLowPane footer;
    private JScrollPane scrollPane;


    /**
     * Holds the horizontal row of the label column, value column and strip; it only becomes the
     * scroll pane's viewport view in resizeViewport, so the scroll pane is empty until a refresh
     * has run.
     */
    private ComponentPanel contentPanel;

    public QuoteDetailPanel(ContractDetailsDialog owner, DetailsModel model) {
        this.owner = owner;
        this.model = model;
        model.setProvider(this);

        initComponents(model);
        layoutComponents();
    }

    @Override
    public void destroy() {
        super.destroy();
        try {
            // Clearing the model first makes any refresh still queued through invokeLater return
            // early instead of touching released views.
            model = null;

            // An exception from any release or destroy below skips the remaining steps in this
            // block; it is printed, not rethrown.
            maturityContent.release();
            rowsContent.release();
            labelModel.release();


            maturityView.destroy();
            rowsView.destroy();
            valuesView.destroy();
            strip.destroy();
            footer.destroy();
            contentPanel.destroy();

            scrollPane = null;
            owner = null;

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void initComponents(DetailsModel model) {
        scrollPane = new JScrollPane();
        scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));

        // The 400 by 250 minimum keeps the center region usable when the dialog is packed around
        // small content.
        scrollPane.setMinimumSize(new Dimension(400, 250));
        scrollPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));

        // ************ rows panel ***************
        maturityContent = new StyledTextPanel();
        maturityView = new InfoPanel2(maturityContent);

        rowsContent = new StyledTextPanel();
        rowsView = new InfoPanel2(rowsContent);
        rowsView.setAlignmentY(TOP_ALIGNMENT);

        // ************ labels panel ***************
        labelModel = new TextRowsPanel();
        valuesView = new InstrumentDetailsPane(labelModel);
        valuesView.setAlignmentY(TOP_ALIGNMENT);

        // **************** strip **************
        strip = new ContractDetailsPanel(model);
        strip.setAlignmentY(TOP_ALIGNMENT);

        // ************ high-low panel ***************
        footer = new HighLowPane(model.getInstrument());

        // Must run before refreshIfReady, since resizeViewport installs contentPanel into the
        // scroll pane.
        buildContentPanel();

        // Populates the views before layoutComponents adds them to this panel.
        refreshIfReady();
    }

    private void layoutComponents() {
        setBorder(new EmptyBorder(10, 10, 10, 10));
        setLayout(new BorderLayout(5, 5));

        add(maturityView, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
        add(footer, BorderLayout.SOUTH);
    }

    private void buildContentPanel() {
        contentPanel = new ComponentPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));

        contentPanel.add(Box.createHorizontalStrut(5));
        contentPanel.add(rowsView);
        contentPanel.add(Box.createHorizontalStrut(10));
        contentPanel.add(valuesView);
        contentPanel.add(Box.createHorizontalStrut(10));

        contentPanel.add(strip);
        contentPanel.add(Box.createHorizontalStrut(5));
    }

    public DetailsModel getModel() {
        return model;
    }

    @Override
    public void refresh() {
        refreshIfReady();
    }

    private void refreshIfReady() {
        // The strip check also covers calls that arrive before initComponents has created the
        // views.
        if (model == null || strip == null) return;

        if (!SwingUtils.isOnEventThread()) {
            // Re-queues the same method on the event thread, so the null checks are repeated when
            // it actually runs.
            SwingUtils.invokeLater(this::refreshIfReady);
            return;
        }
        strip.update(model.getQuote());
        updateMaturity();
        updateRows();
    }

    private void updateMaturity() {
        maturityContent.clear();
        // The first block is always the display name; the maturity and quote lines are only added
        // when present.
        maturityContent.startBlock((byte) 0);
        maturityContent.appendText(model.getDisplayName(), true);

        // line 2
        Contract contract = model.getInstrument();
        Maturity maturity = ContractUtil.getSeries(contract);
        if (maturity != null) {
            HashMap<String, String> values = new HashMap<>(1);
            // The message template receives the series under the key "maturity"; a contract
            // without a series gets no second line.
            values.put("maturity", maturity.toString());
            String str = Messages.getMessage("General", "id_maturity_in", values);
            maturityContent.startBlock();
            maturityContent.appendText(str, true);
        }

        // line 3 - quote-related string, if any
        String quoteText = QuoteStatus.getQuoteText(model.getQuote());
        if (quoteText != null) {
            // The quote text, when the quote has one, is drawn as white text on a black block.
            maturityContent.startBlock(Color.BLACK, (byte) 0);
            maturityContent.appendText(quoteText, true, Color.WHITE);
        }

        maturityView.setContent(maturityContent);
    }

    private void updateRows() {
        rowsContent.clear();
        labelModel.clear();

        // Both labels and values are measured with the bold default font, so the width matches the
        // widest text whether or not it is drawn bold.
        FontMetrics metrics = getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));

        // widest label or value, used for all three columns
        int modelWidth = 0;

        for (String key : (Iterable<String>) model.getLabels()) {
            String value = model.getValue(key);
            // Keys without a value are skipped in both columns, keeping label and value rows
            // aligned.
            if (value == null) continue;

            rowsContent.startBlock((byte) 1);
            rowsContent.appendText(model.getDefault(key), false);

            // The text measured is the one shown in the label column, from getDefault, not the key
            // itself.
            modelWidth = Math.max(metrics.stringWidth(model.getDefault(key)), modelWidth);


            labelModel.startBlock((byte) 1);
            String imgUrl = model.getExtra(key);
            labelModel.addEntryWithDefaultColor(key, value, imgUrl, true);

            modelWidth = Math.max(metrics.stringWidth(value), modelWidth);
        }
        rowsView.setContent(rowsContent);
        valuesView.setContent(labelModel);


        resizeViewport(modelWidth);
        owner.packAndCenter();
    }

    private void resizeViewport(int modelWidth) {
        // Adds 20 pixels of padding to the widest text; for example, a widest string of 80 px
        // gives 100, so contentPanel is 300 wide and the scroll pane 302.
        modelWidth += 20;

        scrollPane.setViewportView(contentPanel);
        // The width is three equal columns of the padded width, and the height follows the value
        // column's preferred height.
        contentPanel.setPreferredSize(new Dimension(modelWidth * 3, valuesView.getPreferredSize().height));
        scrollPane.setPreferredSize(new Dimension(modelWidth * 3 + 2, contentPanel.getPreferredSize().height + 2));
    }

    @Override
    public void setBackground(Color c) {
        super.setBackground(c);

        // Children may still be null when this is called before initComponents has assigned them;
        // then only this panel's own background changes.
        if (rowsView == null || valuesView == null || strip == null || contentPanel == null || scrollPane == null)
            return;

        rowsView.setBackground(c);
        valuesView.setBackground(c);
        strip.setBackground(c);
        contentPanel.setBackground(c);
        scrollPane.setBackground(c);
    }
}
