package CVS.contractview;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.Orientation;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.contract.Contract;
import CVS.contract.OptionRoot;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.uds.ui.UdsBuilder;

import java.awt.BorderLayout;
import java.awt.FontMetrics;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Panel for Weekly Options View
 */
class WeeklyOptionsPanel extends ThemedPanel implements SpreadChangeListener, LadderRowListener {

	/**
	 * Panel with list of series expirations for the view
	 */
	private SpreadSelectorPanel weekTable;

	/**
	 * Displays the volume
	 */
	private VolumeLabel volumeLabel;

	/**
	 * Displays the trade date
	 */
	private TradeDateLabel tradeDateField;

	/**
	 * Header for the underlying instrument
	 */
	private ContractHeaderPanel productSelector;

	/**
	 * Shows the chain of bid/ask/strikes
	 */
	private LadderPanel chainTable;

	/**
	 * Shows details for selected contract
	 */
	private OptionChainPanel detailPanel;
	/**
	 * Set on the first spread change so that one-time setup runs only once.
	 */
	private boolean populated;

	/**
	 * Constructor.
	 * 
	 * @param style
	 */
	public WeeklyOptionsPanel(ViewContext model, final WeeklyOptionSeries style, ColorRole parent, UdsBuilder udsBuilder) {
		super(model, style, parent);

		weekTable = new SpreadSelectorPanel(new WeekSymbolFilter(this, style.getStyle()));
		// The listener is attached before the spread is set.
		weekTable.addListener(this);
		weekTable.setSpread(style.getSource());

		volumeLabel = new VolumeLabel(model.getTheme());

		tradeDateField = new TradeDateLabel(model.getTheme());

		productSelector = new ContractHeaderPanel(model.getTheme(), HeaderMode.OPTIONS);

		chainTable = new LadderPanel(model, parent, udsBuilder);
		chainTable.addRowListener(this);

		detailPanel = new OptionChainPanel(model, parent, udsBuilder);

		ComponentPanel header = new ComponentPanel();
		buildHeader(header);

		ComponentPanel body = new ComponentPanel();
		buildBody(body);
		setLayout(new BorderLayout());
		add(header, BorderLayout.NORTH);
		add(body, BorderLayout.CENTER);
	}

	/**
	 * Releases resources
	 */
	@Override
	public void dispose() {

		if (canClose()) {
			return;
		}

		detailPanel.dispose();

		// Listeners are detached before their sources are disposed.
		chainTable.removeRowListener(this);
		chainTable.dispose();

		productSelector.dispose();
		// The trade date label is unsubscribed rather than disposed.
		tradeDateField.unsubscribeAll();
		volumeLabel.dispose();

		weekTable.removeListener(this);
		weekTable.dispose();

		super.dispose();
	}

	/**
	 * Builds the header of the view
	 */
	private void buildHeader(ComponentPanel header) {

		/*
		 * Gets info about the series
		 */

		SelectionItem style = getStyle();

		/*
		 * Gets theme settings
		 */

		LookSettings qSettings = getTheme().getTheme();

		/*
		 * Breakdown components before assembly
		 */

		AutoSizeLabel titleLabel = new AutoSizeLabel(style.getName());
		titleLabel.setFont(qSettings.getFont(ThemeFont.HEADER_TITLE));
		titleLabel.setForeground(qSettings.getColor(ThemeColor.HEADER_TITLE));
		registerComponent(titleLabel, ThemeRole.HEADER_TITLE);

		AutoSizeLabel instrumentLabel = new AutoSizeLabel("Selected Week");
		instrumentLabel.setFont(qSettings.getFont(ThemeFont.HEADER_LABELS));
		instrumentLabel.setForeground(qSettings.getColor(ThemeColor.HEADER_LABELS));
		registerComponent(instrumentLabel, ThemeRole.HEADER_LABEL);

		AutoSizeLabel volumeLabel2 = new AutoSizeLabel("Product Volume:");
		volumeLabel2.setFont(qSettings.getFont(ThemeFont.HEADER_LABELS));
		volumeLabel2.setForeground(qSettings.getColor(ThemeColor.HEADER_LABELS));
		registerComponent(volumeLabel2, ThemeRole.HEADER_LABEL);

		AutoSizeLabel tradeDateLabel = new AutoSizeLabel("Trade Date:");
		tradeDateLabel.setFont(qSettings.getFont(ThemeFont.HEADER_LABELS));
		tradeDateLabel.setForeground(qSettings.getColor(ThemeColor.HEADER_LABELS));
		registerComponent(tradeDateLabel, ThemeRole.HEADER_LABEL);

		weekTable.setFont(qSettings.getFont(ThemeFont.HEADER_LABELS));
		// Sizes the week selector from a sample label so that entries fit.
		applyWidth(qSettings);
		registerComponent(weekTable, ThemeRole.HEADER_LABEL);

		ComponentPanel tradeDatePanel = new ComponentPanel();
		tradeDatePanel.setLayout(new BoxLayout(tradeDatePanel, BoxLayout.Y_AXIS));
		tradeDatePanel.add(tradeDateLabel);
		tradeDatePanel.add(Box.createVerticalStrut(5));
		tradeDatePanel.add(tradeDateField);
		tradeDatePanel.setOpaque(false);

		ComponentPanel infoComp = new ComponentPanel();
		infoComp.setLayout(new BoxLayout(infoComp, BoxLayout.X_AXIS));
		infoComp.add(productSelector);
		infoComp.add(Box.createHorizontalStrut(10));
		infoComp.add(instrumentLabel);
		infoComp.add(Box.createHorizontalStrut(10));
		infoComp.add(weekTable);
		infoComp.add(Box.createHorizontalStrut(10));
		infoComp.add(volumeLabel2);
		infoComp.add(Box.createHorizontalStrut(10));
		infoComp.add(volumeLabel);
		infoComp.add(Box.createHorizontalStrut(10));
		infoComp.add(tradeDatePanel);
		infoComp.add(Box.createHorizontalGlue());
		infoComp.setOpaque(false);

		ComponentPanel horzLayout = new ComponentPanel();
		horzLayout.setLayout(new BoxLayout(horzLayout, BoxLayout.X_AXIS));
		horzLayout.add(infoComp);
		horzLayout.add(Box.createHorizontalGlue());
		horzLayout.setOpaque(false);

		/*
		 * Assembly
		 */

		header.setLayout(new BorderLayout(5, 5));

		// The title spans the top, and the info row with trailing glue is pinned left underneath
		// it.
		header.add(titleLabel, BorderLayout.NORTH);
		header.add(horzLayout, BorderLayout.CENTER);

		/*
		 * Layout is over apply more custom theme settings
		 */

		header.setBackground(qSettings.getColor(ThemeColor.HEADER_BG));
		header.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		registerComponent(header, ThemeRole.HEADER_PANEL);

	}

	/**
	 * Builds the body of the view
	 */
	private void buildBody(ComponentPanel body) {

		/*
		 * Gets theme settings
		 */

		LookSettings qSettings = getTheme().getTheme();

		/*
		 * Assembly
		 */

		ComponentPanel chainBox = new ComponentPanel();
		chainBox.setLayout(new BoxLayout(chainBox, BoxLayout.X_AXIS));
		chainBox.add(chainTable);
		chainBox.add(Box.createHorizontalGlue());
		chainBox.setOpaque(false);

		ComponentPanel detailBox = new ComponentPanel();
		detailBox.setLayout(new BoxLayout(detailBox, BoxLayout.X_AXIS));
		detailBox.add(detailPanel);
		detailBox.add(Box.createHorizontalGlue());
		detailBox.setOpaque(false);

		body.setLayout(new BoxLayout(body, BoxLayout.Y_AXIS));

		// The separator, chain and detail boxes stack top to bottom; the glue at the end keeps
		// them at the top.
		body.add(new ToolsBarSeparator(Orientation.HORIZONTAL));
		
		body.add(Box.createVerticalStrut(10));
		body.add(chainBox);
		body.add(Box.createVerticalStrut(10));
		body.add(detailBox);

		body.add(Box.createVerticalGlue());

		/*
		 * Layout is over apply more custom theme settings
		 */

		body.setBackground(qSettings.getColor(ThemeColor.VIEW_BG));
		body.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		registerComponent(body, ThemeRole.VIEW_PANEL);

	}

	/**
	 * Populates the synthetics associated with the underlying volume
	 */
	final void populateVolume() {
		/*
		 * Now first of all make sure that we have volume info for underlying product
		 */

		ObjectList underlyingSyntheticList = new ObjectList();

		/*
		 * Distinct filter for synthetics
		 */

		HashSet hashSet = new HashSet();

		/*
		 * Gets the current list of spreads
		 */
		ObjectList spreadList = weekTable.getEntries();

		/*
		 * First collect the list of synthetics associated with the underlying
		 */

		for (int i = 0; i < spreadList.size(); i++) {

			// Every spread in the selector adds its related contracts; the set drops contracts
			// already seen, so each is subscribed once.
			Contract spread = (Contract) spreadList.get(i);
			// The first spread change starts this on a VolumeTask worker rather than the thread
			// that delivered the change.
			ObjectListView relatedSpreads = ServerAPI.getInstance().getContractsHandler().getChainHandler().getRelatedContracts(spread);

			/*
			 * Add the underlying synthetics to the temporary list
			 */

			underlyingSyntheticList.ensureCapacity(underlyingSyntheticList.size() + relatedSpreads.size());
			for (int j = 0; j < relatedSpreads.size(); j++) {
				Contract contract = (Contract) relatedSpreads.get(j);
				if (!hashSet.contains(contract)) {
					hashSet.add(contract);
					underlyingSyntheticList.add(contract);
				}
			}
		}

		/*
		 * Clear the set. No longer needed.
		 */

		hashSet.clear();

		/*
		 * Now set the volume reference to populate it
		 */

		volumeLabel.subscribe(underlyingSyntheticList.getView());

		/*
		 * Releases the container
		 */

		underlyingSyntheticList.release();
	}

	@Override
	public void onSpreadChanged(Contract old, Contract created, OptionRoot set) {

		if (!populated) {
			// The trade date, product header and volume are bound from the first spread only;
			// later changes update just the chain and detail panels.
			populated = true;
			tradeDateField.bindTo(created);
			// A null spread clears the product header.
			productSelector.updateContract(created == null ? null : created.getInstrument());
			new VolumeTask(this, "DS-populate volume field").start();
		}

		/*
		 * Sets the contract for the chain table
		 */

		chainTable.setContract(created);

		/*
		 * Updates detail panel with old and new underlying spread
		 */

		detailPanel.updateContracts(old, created);
		return;
	}

	@Override
	public void onRowUpdate(Contract spread, QuoteModel itemQuote) {

		/*
		 * Ignore rows without a quote
		 */

		if (itemQuote != null) {

			double last = Double.NaN;

			// While trading, "ls" is used and "ps" is the fallback when "ls" is not a number;
			// otherwise "st" is used.
			if (itemQuote.isTrading()) {

				/*
				 * If market is active use the last price field
				 */

				last = itemQuote.getValueFor("ls");

				if (!itemQuote.isNumber(last)) {
					last = itemQuote.getValueFor("ps");
				}

			} else {

				/*
				 * Otherwise use the settlement price
				 */

				last = itemQuote.getValueFor("st");

			}

			// Nothing is highlighted when no usable price is found.
			if (itemQuote.isNumber(last)) {
				detailPanel.highlightPrice(last);
			}

		}
	}

	@Override
	public void setListener(ColorRole parent) {
		super.setListener(parent);
		// Propagates the new registry to the child panels that depend on it.
		detailPanel.setChainData(parent);
		chainTable.setMode(parent);
	}

	@Override
	public void refresh() {
		super.refresh();
		detailPanel.refresh();
		chainTable.refresh();
		// Theme changes are pushed to the children, and the week selector width is recomputed for
		// the new font.
		productSelector.applyFonts(getTheme().getTheme());
		volumeLabel.applyTheme(getTheme().getTheme());
		tradeDateField.applyStyle(getTheme().getTheme());
		applyWidth(getTheme().getTheme());
	}

	/**
	 * @param theme
	 */
	private void applyWidth(LookSettings theme) {

		FontMetrics fm = FallbackFont.getMetrics(theme.getFont(ThemeFont.HEADER_LABELS));
		int stringWidth = fm.stringWidth("September 25 American Wednesday Week 1");
		// extra room around the text
		stringWidth += 8 << 1;
		stringWidth += 1;

		weekTable.setWidth2(stringWidth);

	}

}
