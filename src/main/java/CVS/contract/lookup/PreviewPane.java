package CVS.contract.lookup;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

/**
 * Print dialog of the symbol lookup: a page preview with its page number, the sort order, and
 * Print/Cancel. The options it returns are the ones the page builder lays the pages out with.
 */
class PreviewPane extends PopupContent implements StringActionListener {

    final SymbolPrintable printer;

    IntegerEditor pageSlider;

    JLabel pageLabel;

    private PageScrollPane preview;

    private RadioButton symbolRadio;

    private RadioButton nameRadio;

    private RadioGroup sortGroup;

    private OkCancelPane buttons;

    private PrintOptions options;

    private boolean confirmed;

    PreviewPane(SymbolPrintable printer) {
        this.printer = printer;
        // Sorted by symbol, with titles, separators and group headers, until the user changes it.
        this.options = new PrintOptions(printer);
        this.options.setSortOrder(SortField.id);
        this.options.setShowTitles(true);
        this.options.setShowSeparators(true);
        this.options.setShowHeaders(true);
        buildLayout();
    }

    public PrintOptions getPrintOptions() {
        return this.options;
    }

    public boolean isConfirmed() {
        return this.confirmed;
    }

    private void buildLayout() {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        int lineHeight = FallbackFont.getMetrics(font).getHeight();

        JLabel pageTitle = new JLabel(Messages.getMessage("Properties", "Page"));
        pageTitle.setFont(font);
        this.pageSlider = new IntegerEditor("page", 1, 1, 1);
        this.pageSlider.setFont(font);
        this.pageSlider.addListener(this);
        this.pageLabel = new JLabel("");
        this.pageLabel.setFont(font);

        ComponentPanel pageRow = new ComponentPanel();
        pageRow.setLayout(new BoxLayout(pageRow, BoxLayout.X_AXIS));
        pageRow.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 0));
        pageRow.add(pageTitle);
        pageRow.add(Box.createHorizontalStrut(5));
        pageRow.add(this.pageSlider);
        pageRow.add(Box.createHorizontalStrut(5));
        pageRow.add(this.pageLabel);
        pageRow.add(Box.createHorizontalGlue());

        this.preview = new PageScrollPane(this);

        ComponentPanel previewPanel = new ComponentPanel();
        TitledBorder previewBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Preview"));
        previewBorder.setTitleFont(font);
        previewPanel.setBorder(previewBorder);
        previewPanel.setLayout(new BorderLayout());
        previewPanel.moveBy(600, 350);
        previewPanel.add(pageRow, BorderLayout.NORTH);
        previewPanel.add(this.preview, BorderLayout.CENTER);

        this.symbolRadio = new RadioButton("symbol", Messages.getMessage("Properties", "Symbol"));
        this.symbolRadio.setFont(font);
        this.symbolRadio.addActionListener(this);
        this.nameRadio = new RadioButton("name", Messages.getMessage("OrderEntry", "Name"));
        this.nameRadio.setFont(font);
        this.nameRadio.addActionListener(this);
        this.sortGroup = new RadioGroup();
        this.sortGroup.addRadio(this.symbolRadio);
        this.sortGroup.addRadio(this.nameRadio);
        this.symbolRadio.setSelected(true);

        ComponentPanel sortPanel = new ComponentPanel();
        TitledBorder sortBorder = BorderFactory.createTitledBorder(Messages.getMessage("General", "Sort by"));
        sortBorder.setTitleFont(font);
        sortPanel.setBorder(sortBorder);
        sortPanel.setLayout(new BoxLayout(sortPanel, BoxLayout.X_AXIS));
        sortPanel.add(this.symbolRadio);
        sortPanel.add(Box.createHorizontalGlue());
        sortPanel.add(this.nameRadio);

        this.buttons = new OkCancelPane(BoxLayout.X_AXIS, 5, Messages.getMessage("Charts", "print"),
                Messages.getMessage("OrderEntry", "Cancel"));
        this.buttons.addListener(this);
        this.buttons.setControlHeight("Ok", lineHeight + 10);
        this.buttons.setControlHeight("Cancel", lineHeight + 10);

        ComponentPanel buttonRow = new ComponentPanel();
        buttonRow.setLayout(new BoxLayout(buttonRow, BoxLayout.X_AXIS));
        buttonRow.add(Box.createHorizontalGlue());
        buttonRow.add(this.buttons);
        buttonRow.add(Box.createHorizontalGlue());

        ComponentPanel center = new ComponentPanel();
        center.setLayout(new BorderLayout());
        center.add(previewPanel, BorderLayout.CENTER);
        center.add(sortPanel, BorderLayout.SOUTH);

        setTitle(Messages.getMessage("General", "Print Symbols"));
        setLayout(new BorderLayout());
        add(center, BorderLayout.CENTER);
        add(buttonRow, BorderLayout.SOUTH);
        setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
    }

    /**
     * "Ok" confirms and "Cancel" refuses, both closing the dialog; the sort radios change the
     * order and lay the preview out again; the page number shows that page.
     */
    @Override
    public void actionPerformed(String command) {
        if ("Ok".equals(command)) {
            this.confirmed = true;
            closeWindow();
        } else if ("Cancel".equals(command)) {
            this.confirmed = false;
            closeWindow();
        } else if ("symbol".equals(command)) {
            this.options.setSortOrder(SortField.id);
            this.preview.reset();
        } else if ("name".equals(command)) {
            this.options.setSortOrder(SortField.name);
            this.preview.reset();
        } else if ("page".equals(command)) {
            // The editor counts pages from 1, the canvas from 0.
            this.preview.setCurrentPage(this.pageSlider.getValue() - 1);
            this.preview.getVerticalScrollBar().setValue(0);
        }
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        this.pageSlider.removeListener(this);
        this.pageSlider.dispose();
        this.symbolRadio.removeActionListener(this);
        this.nameRadio.removeActionListener(this);
        this.symbolRadio.dispose();
        this.nameRadio.dispose();
        this.buttons.removeListener(this);
        this.buttons.dispose();
        super.destroy();
    }
}
