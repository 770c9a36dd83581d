package CVS.whatif.plotter;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.editors.ButtonLayout;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.PriceEditor;
import CVS.orderentry.watermark.UiScale;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Modal dialog editing one chart series: its color, the value of its fixed parameter, its days to
 * expiration and its rate of interest. Ok builds the edited series through the series factory.
 */
class SpreadLeggerPanel extends PopupContent {
    /**
     * Builds the edited series.
     */
    private SeriesFactory factory;

    /**
     * The series the dialog was opened for; it is never changed.
     */
    private ChartSeries source;

    /**
     * The edited series, the source itself until Ok is pressed.
     */
    private ChartSeries result;

    /**
     * Set when the dialog was closed with Ok.
     */
    private boolean accepted;

    private ColorSwatch colorEditor;
    private PriceEditor paramEditor;
    private IntegerEditor dteEditor;
    private PriceEditor roiEditor;
    private OkCancelPane footerPanel;

    /**
     * Creates the dialog for the given series.
     *
     * @param factory The factory that builds the edited series.
     * @param series  The series whose values are shown and edited.
     */
    public SpreadLeggerPanel(SeriesFactory factory, ChartSeries series) {
        this.factory = factory;
        this.source = series;
        this.result = series;

        setTitle(String.valueOf(series.getModel().getOption()));
        createComponents();
        buildLayout();
    }

    /** {@inheritDoc} */
    @Override
    public void destroy() {
        if (canClose())
            return;

        footerPanel.removeListener(getActionListener());
        footerPanel.dispose();
        colorEditor.destroy();
        paramEditor.dispose();
        dteEditor.dispose();
        roiEditor.dispose();
        factory = null;

        super.destroy();
    }

    /**
     * Creates the editors, filled with the values of the source series.
     */
    private void createComponents() {
        DataDescriptor model = source.getModel();

        colorEditor = new ColorSwatch("color", source.getStyle().getColor());

        // The volatility is held as a fraction and edited as a percentage, as the legend shows it.
        double param = model.getParam();
        if (model.getParamType() == ParameterKind.VOLATILITY)
            param *= 100d;
        paramEditor = new PriceEditor("param", paramCode(model.getOption(), model.getParamType()), param);
        paramEditor.setEditorLayout(ButtonLayout.SPINNING_BUTTONS);

        dteEditor = new IntegerEditor("dte", model.getDte(), 0, 100000);
        dteEditor.setEditorLayout(ButtonLayout.SPINNING_BUTTONS);

        roiEditor = new PriceEditor("roi", '4', model.getRoi());
        roiEditor.setEditorLayout(ButtonLayout.SPINNING_BUTTONS);

        footerPanel = new OkCancelPane(0, 10);
        footerPanel.addListener(getActionListener());
    }

    /**
     * Lays the rows and the buttons out on the dialog.
     */
    private void buildLayout() {
        ParameterKind kind = source.getModel().getParamType();

        ComponentPanel rows = new ComponentPanel();
        rows.setLayout(new GridLayout(4, 1, 0, 5));
        rows.add(createRow("Color", colorEditor));
        rows.add(createRow(LabelFormatter.columnTitle(kind), paramEditor));
        rows.add(createRow("Days to Expiration", dteEditor));
        rows.add(createRow("Rate of Interest", roiEditor));
        rows.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        setLayout(new BorderLayout(5, 10));
        add(rows, BorderLayout.CENTER);
        add(footerPanel, BorderLayout.SOUTH);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    /**
     * Creates one row: a description label and its editor, sized alike on every row.
     */
    private ComponentPanel createRow(String text, ComponentPanel editor) {
        AutoSizeLabel label = new AutoSizeLabel(text);
        editor.setFixedSize(UiScale.scaleDimension(100), UiScale.scaleFontSize(20));

        ComponentPanel row = new ComponentPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(label);
        row.add(Box.createHorizontalStrut(5));
        row.add(Box.createHorizontalGlue());
        row.add(editor);
        return row;
    }

    /**
     * The price code that the fixed parameter is shown with, as in the legend.
     */
    private static char paramCode(ContractDetails option, ParameterKind kind) {
        switch (kind) {
            case VOLATILITY:
                return '2';
            case UNDERLYING_PRICE:
                Contract underlying = (option == null) ? null : option.getUnderlying();
                return (underlying == null) ? ' ' : underlying.getPriceSymbol();
            case OPTION_PRICE:
                return (option == null) ? ' ' : ((Contract) option).getPriceSymbol();
            default:
                return '4';
        }
    }

    /**
     * Handles the Ok and Cancel buttons.
     *
     * @param command The name of the button that was pressed.
     */
    @Override
    protected void onCommand(String command) {
        if (command.equals("Ok")) {
            double param = paramEditor.getValue();
            if (source.getModel().getParamType() == ParameterKind.VOLATILITY)
                param /= 100d;
            result = factory.withGeometry(source, colorEditor.getColor(), dteEditor.getValue(),
                    roiEditor.getValue(), param);
            accepted = true;
            hide();
        }
        else if (command.equals("Cancel")) {
            accepted = false;
            hide();
        }
        else {
            super.onCommand(command);
        }
    }

    /**
     * Tells if the dialog was closed with Ok.
     *
     * @return <code>true</code> when the edits are to be applied.
     */
    public boolean isAccepted() {
        return accepted;
    }

    /**
     * Returns the edited series; the source series when nothing was changed or the dialog was
     * cancelled.
     *
     * @return The series holding the values of the dialog.
     */
    public ChartSeries getResult() {
        return result;
    }
}
