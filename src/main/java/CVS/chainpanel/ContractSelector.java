package CVS.chainpanel;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.chainpanel.model.DropdownButton;
import CVS.chainpanel.model.DropdownModel;
import CVS.chainpanel.model.PadTheme;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Top of the QCCB pane: the populated contract's name with a configuration button, which shows or
 * hides the filter dropdowns (trading months, option chains, strategy types). The filters write
 * their choices to the QCCB configuration.
 */
class ContractSelector extends ComponentPanel implements Activatable {

    // salient

    private ContractListener listener;

    private QccbSettings settings;

    private DropdownListener dropdownListener;

    private PadTheme palette;

    private JLabel titleLabel;

    private ConfigButton configButton;

    private ComponentPanel filtersPane;

    private TradingMonthsModel monthsModel;

    private OptionChainsModel chainsModel;

    private StrategyTypesModel typesModel;

    private DropdownButton[] dropdowns;

    private JLabel[] dropdownLabels;

    private Contract contract;

    public ContractSelector(final ContractListener listener, final QccbSettings settings, final DropdownListener dropdownListener) {
        this.listener = listener;
        this.settings = settings;
        this.dropdownListener = dropdownListener;

        final Font normalFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        final Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        palette = new PadTheme(
                Color.WHITE, Color.GRAY,
                Color.BLACK, Color.WHITE,
                new Color(241, 248, 254), Color.BLACK,
                new Color(228, 241, 253), Color.BLACK,
                normalFont, normalFont, boldFont, normalFont);

        monthsModel = new TradingMonthsModel(settings);
        chainsModel = new OptionChainsModel(settings);
        typesModel = new StrategyTypesModel(settings);

        build(normalFont);
    }

    private void build(final Font font) {
        try {
            setLayout(new BorderLayout());
            setBackground(palette.getBackground());

            // title row: contract name and the configuration toggle
            final ComponentPanel titlePane = new ComponentPanel();
            titlePane.setLayout(new BorderLayout());
            titlePane.setBackground(palette.getBackground());
            titleLabel = new JLabel(" ");
            titleLabel.setForeground(palette.getForeground());
            titleLabel.setFont(font);
            titleLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
            titlePane.add(titleLabel, BorderLayout.CENTER);
            configButton = new ConfigButton(this);
            titlePane.add(configButton, BorderLayout.EAST);
            add(titlePane, BorderLayout.NORTH);

            // filter rows, hidden until the configuration button is toggled on
            final DropdownModel[] models = { monthsModel, chainsModel, typesModel };
            dropdowns = new DropdownButton[models.length];
            dropdownLabels = new JLabel[models.length];
            filtersPane = new ComponentPanel();
            filtersPane.setLayout(new GridLayout(models.length, 1));
            filtersPane.setBackground(palette.getBackground());
            for (int i = 0; i < models.length; i++) {
                final ComponentPanel row = new ComponentPanel();
                row.setLayout(new BorderLayout());
                row.setBackground(palette.getBackground());
                dropdownLabels[i] = new JLabel(models[i].getTitle());
                dropdownLabels[i].setForeground(palette.getForeground());
                dropdownLabels[i].setFont(font);
                dropdownLabels[i].setBorder(BorderFactory.createEmptyBorder(2, 8, 2, 4));
                dropdowns[i] = new DropdownButton(models[i], palette);
                if (dropdownListener != null) dropdownListener.attach(dropdowns[i]);
                row.add(dropdownLabels[i], BorderLayout.CENTER);
                row.add(dropdowns[i], BorderLayout.EAST);
                filtersPane.add(row);
            }
            filtersPane.setVisible(false);
            add(filtersPane, BorderLayout.CENTER);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "QCCB - contract selector - build");
        }
    }

    @Override
    public void destroy() {
        if (canClose()) return;

        if (dropdowns != null) {
            for (final DropdownButton d : dropdowns) {
                if (d == null) continue;
                if (dropdownListener != null) dropdownListener.detach(d);
                d.dispose();
            }
        }
        configButton.destroy();

        monthsModel.release();
        chainsModel.release();
        typesModel.release();

        listener = null;
        settings = null;
        dropdownListener = null;

        super.destroy();
    }

    /**
     * Shows the contract and points the filter models at it.
     */
    public void setContract(final Contract contract) {
        if (canClose()) return;
        try {
            this.contract = contract;
            titleLabel.setText(contract == null ? " " : contract.getDisplayName());
            monthsModel.setContract(contract);
            chainsModel.setContract(contract);
            typesModel.setStrategy(contract);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "QCCB - contract selector - set contract");
        }
    }

    public Contract getContract() {
        return contract;
    }

    public void loadState() {
        if (canClose() || settings == null) return;
        chainsModel.loadFromSettings();
        typesModel.loadFromSettings();
    }

    public void saveState() {
        if (canClose() || settings == null) return;
        chainsModel.saveToSettings();
        typesModel.saveToSettings();
    }

    public void applyFont(final Font font) {
        if (canClose() || font == null) return;
        titleLabel.setFont(font);
        palette.setNormalFont(font);
        palette.setHoverFont(font);
        palette.setCheckFont(font);
        palette.setSelectedFont(font.deriveFont(Font.BOLD));
        for (final JLabel l : dropdownLabels) {
            if (l != null) l.setFont(font);
        }
        revalidate();
        repaint();
    }

    /**
     * Hides any filter dropdown that is showing.
     */
    public void hideDropdown() {
        if (dropdowns == null) return;
        for (final DropdownButton d : dropdowns) {
            if (d != null) d.requestHide();
        }
    }

    @Override
    public void activate() {
        showFilters(true);
    }

    @Override
    public void deactivate() {
        hideDropdown();
        showFilters(false);
    }

    private void showFilters(final boolean visible) {
        if (canClose()) return;
        filtersPane.setVisible(visible);
        revalidate();
        repaint();
        final ContractListener l = this.listener;
        if (l != null) l.onContractsChanged();
    }
}
