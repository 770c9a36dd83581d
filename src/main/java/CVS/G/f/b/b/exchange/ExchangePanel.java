/*
 * Builds the exchange filter from the instrument filter's names and keeps it in step with the
 * filter model. At most one section is created: an inline grid for up to six exchanges, or a
 * cascading menu for more. Sections get this panel as their action listener and forward checkbox
 * events to it, which calls the controller's refresh2. applySelection gathers the ticked exchanges
 * from all sections into one "EXCHANGE-" prefixed in-rule on the model, then re-syncs each section
 * from the model.
 */
package CVS.G.f.b.b.exchange;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import ui.filter.popup.FilterPopup;
import CVS.table.filter.header.FilterModel;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

class ExchangePanel extends ControlledPanel implements LabelWidthAware, ActionListener {

    private final FilterModel model;
    /**
     * Built with this panel and passed to every section, which attaches it to each of its labels.
     */
    private final LabelClickHandler mouseHandler;
    private final FilterPopup menuHost;
    private final InstrumentFilter exchangeState;
    private final List<ExchangeSection> sections;

    public ExchangePanel(
            final SelectionController controller,
            final FilterModel model,
            final FilterPopup menuHost,
            final InstrumentFilter exchangeState
    ) {
        super(controller);

        this.model = model;
        this.exchangeState = exchangeState;
        this.menuHost = menuHost;
        sections = new ArrayList();
        mouseHandler = new LabelClickHandler(this);
        buildLayout();
        // Restores ticks from the model once the sections exist.
        sections.forEach(s -> s.applyState(model));
    }

    @Override
    public void release() {
        // Skips section cleanup when canClose() reports true.
        if (canClose()) {
            return;
        }
        sections.forEach(ExchangeSection::release);
        super.release();
    }

    private void buildLayout() {
        setLayout(new GridBagLayout());
        final var constraints = new GridBagConstraints();
        constraints.weightx = 1d;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 0;

        // A section is made only when derivatives or equities are present together with their
        // names. Otherwise the panel stays empty and getLabelWidth returns 0.
        if ((exchangeState.hasDerivatives() && exchangeState.hasDerivativeNames())
                || (exchangeState.hasEquities() && exchangeState.hasEquityNames())) {

            final var exchanges = exchangeState.allNames();
            final var section = createSection(Messages.getMessage("General", "id_exchanges"), exchanges);
            sections.add(section);
        }

        // sorted relies on the sections' compareTo, which orders grid sections ahead of menu
        // sections.
        sections.stream()
                .sorted()
                .forEach(s -> add(s.getView(), constraints));
    }

    // long exchange lists go into a cascading menu, short ones are shown inline
    private ExchangeSection createSection(final String title, final List exchanges) {
        // Example: 6 exchanges give a grid section, while 7 give a menu section.
        return (exchanges.size() > 6) ?
                createMenuSection(title, exchanges) :
                createGridSection(title, exchanges);
    }

    private ExchangeSection createGridSection(final String title, final List exchanges) {
        return new GridExchangeSection(this, mouseHandler, title, exchanges);
    }

    private ExchangeSection createMenuSection(final String title, final List exchanges) {
        return new MenuExchangeSection(this, mouseHandler, title, exchanges, menuHost, this);
    }

    @Override
    public void applySelection() {
        // Example: ticked A in one section and B in another yield EXCHANGE-A and EXCHANGE-B in a
        // single rule.
        final var ruleValuesList = sections.stream()
                                           .map(ExchangeSection::getSelectedCommands)
                                           .flatMap(Collection::stream)
                                           .map(v -> "EXCHANGE-" + v)
                                           .collect(Collectors.toList());

        model.applyBuiltRule(model.buildInRule(ruleValuesList));

        // Re-syncs every section from the rule just applied.
        sections.forEach(s -> s.applyState(model));
    }

    @Override
    public void clearSelection() {
        sections.forEach(s -> s.applyState(model));
    }

    @Override
    public int getLabelWidth() {
        return getGridSections()
                .stream()
                .mapToInt(GridExchangeSection::getLabelWidth)
                .max()
                .orElse(0);
    }

    @Override
    public void setLabelWidth(int width) {
        getGridSections().forEach(s -> s.setLabelWidth(width));
    }

    private List<GridExchangeSection> getGridSections() {
        return sections
                .stream()
                .filter(s -> s instanceof GridExchangeSection)
                .map(s -> (GridExchangeSection) s)
                .collect(Collectors.toList());
    }

    @Override
    public Font getFont() {
        final var result = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (result == null) {
            return super.getFont();
        }
        return result;
    }

    /**
     * Reached through the sections' forwarding, for every checkbox event and for the select-all
     * and unselect-all events.
     */
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        notifyChanged();
    }

    private void onLabelClicked(final JLabel label) {
        // Toggling with setSelected fires no action event, so the change is reported explicitly.
        final var checkBox = (JCheckBox) label.getLabelFor();
        checkBox.setSelected(!checkBox.isSelected());
        notifyChanged();
    }

    private void notifyChanged() {
        getController().refresh2();
    }
}
