/*
 * Lays out a set of ContractRowPanel rows showing consecutive contracts from one strip, under a
 * themed header for picking a product and a month. Picking a product in the quote list (accept)
 * loads the strip selector. Picking a month (onContract) fills each row with successive strip
 * contracts and binds the trade-date and volume labels once per product. Aggregation and color
 * changes fan out to every row. The constructor creates the rows before building the header and
 * body, and dispose releases the rows and detaches listeners before the base dispose.
 */
package CVS.contractview;

import CVS.AppVersion;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.Orientation;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.quotes.BookMode;
import CVS.uds.ui.UdsBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class ContractViewPanel
extends ThemedPanel
implements AggregationListener,EntryListener,ContractListener
{

  private QuoteListPanel quoteList;

  private StripSelectorPanel stripSelector;

  private VolumeLabel volumeLabel;

  private TradeDateLabel tradeDateLabel;

  private AggregationPanel aggregationPanel;

  private ContractHeaderPanel symbolField;

  /**
   * Cleared in accept and set on the first onContract after it, so the trade-date and volume
   * labels bind once per product rather than on every month change.
   */
  private boolean initialized6;

  private UdsBuilder source;



  /**
   * Holds only ContractRowPanel instances; sized once in the constructor and released in dispose.
   */
  private ObjectList rows;


  public ContractViewPanel(ViewContext context
                          ,QuoteSeries style
                          ,ColorRole colorRole
                          ,UdsBuilder source)
  {
    super(context, style, colorRole);
    this.source = source;
    quoteList = new QuoteListPanel();
    quoteList.addListener(this);
    stripSelector = new StripSelectorPanel();
    stripSelector.addListener(this);
    volumeLabel = new VolumeLabel(context.getTheme());
    tradeDateLabel = new TradeDateLabel(context.getTheme());
    symbolField = new ContractHeaderPanel(context.getTheme(), HeaderMode.SYMBOL);
    aggregationPanel = new AggregationPanel();
    aggregationPanel.addListener(this);

    // default number of rows when the style gives none
    var size = style.getIndex();
    if(size==0)
      size = 10;

    // Rows must exist before buildBody, which places them and uses the row count to decide whether
    // the right column gets its own overview strip.
    rows = new ObjectList(size);
    for(var i=0;i<size;i++)
    {
      var row = new ContractRowPanel(this, context, colorRole);
      rows.add(row);
    }

    var headerPanel = new ComponentPanel();
    buildHeader(headerPanel);

    var footerPanel = new ComponentPanel();
    buildBody(footerPanel);

    setLayout(new BorderLayout());
    add(headerPanel, BorderLayout.NORTH);
    add(footerPanel, BorderLayout.CENTER);


    // Non-null points means the style carries a product list: each QuoteEntry is copied into an
    // Entry for the quote list, and the temporary list is released after its view is handed over.
    // Otherwise the style names a single source, so the strip selector and symbol field are set
    // directly.
    if(style.getPoints()!=null)
    {
      var points = style.getPoints();
      var entries = new ObjectList(points.size());

      for(var i=0;i<points.size();i++)
      {
        var p = (QuoteEntry)points.get(i);
        entries.add(new Entry(p.getKey(), p.getValue()));
      }

      quoteList.setItems(entries.getView());
      entries.release();
    }else {

      stripSelector.setInstrument(style.getSource());
      symbolField.updateContract(style.getSource());
    }
  }


  @Override
  public void dispose()
  {

    if(canClose())
      return;

    for(var i=0;i<rows.size();i++)
    {
      var item = (ContractRowPanel)rows.get(i);
      item.dispose();
    }
    rows.release();
    // Each listener is removed before its panel is disposed, so this view is detached before that
    // panel's teardown runs.
    aggregationPanel.removeListener(this);
    aggregationPanel.dispose();
    symbolField.dispose();
    tradeDateLabel.unsubscribeAll();
    volumeLabel.dispose();
    stripSelector.removeListener(this);
    stripSelector.dispose();
    quoteList.removeListener(this);
    quoteList.dispose();
    source = null;
    super.dispose();
  }

  /**
   * Builds a title above one row of selectors, product volume and trade date; how the selectors
   * are arranged depends on whether the style supplies points.
   */
  private void buildHeader(ComponentPanel panel)
  {
    var style  = (QuoteSeries)getStyle();
    var theme = getTheme().getTheme();
    var titlePanel = new AutoSizeLabel(style.getName());
    titlePanel.setFont(theme.getFont(ThemeFont.HEADER_TITLE));
    titlePanel.setForeground(theme.getColor(ThemeColor.HEADER_TITLE));
    registerComponent(titlePanel, ThemeRole.HEADER_TITLE);

    var productLabel = new AutoSizeLabel("Selected Product");
    productLabel.setFont(theme.getFont(ThemeFont.HEADER_LABELS));
    productLabel.setForeground(theme.getColor(ThemeColor.HEADER_LABELS));
    registerComponent(productLabel, ThemeRole.HEADER_LABEL);

    var monthLabel = new AutoSizeLabel("Selected Month");
    monthLabel.setFont(theme.getFont(ThemeFont.HEADER_LABELS));
    monthLabel.setForeground(theme.getColor(ThemeColor.HEADER_LABELS));
    registerComponent(monthLabel, ThemeRole.HEADER_LABEL);

    var volumeLabel = new AutoSizeLabel("Product Volume:");
    volumeLabel.setFont(theme.getFont(ThemeFont.HEADER_LABELS));
    volumeLabel.setForeground(theme.getColor(ThemeColor.HEADER_LABELS));
    registerComponent(volumeLabel, ThemeRole.HEADER_LABEL);

    var dateLabel = new AutoSizeLabel("Trade Date:");
    dateLabel.setFont(theme.getFont(ThemeFont.HEADER_LABELS));
    dateLabel.setForeground(theme.getColor(ThemeColor.HEADER_LABELS));
    registerComponent(dateLabel, ThemeRole.HEADER_LABEL);

    var dateTimePanel = new ComponentPanel();
    dateTimePanel.setLayout(new GridLayout(2, 1));
    dateTimePanel.add(dateLabel);
    dateTimePanel.add(tradeDateLabel);
    dateTimePanel.setOpaque(false);


    var selectionPanel = new ComponentPanel();
    selectionPanel.setLayout(new BoxLayout(selectionPanel, BoxLayout.X_AXIS));
    selectionPanel.add(symbolField);
    selectionPanel.add(Box.createHorizontalGlue());

    quoteList.setFont(theme.getFont(ThemeFont.HEADER_LABELS));
    registerComponent(quoteList, ThemeRole.HEADER_LABEL);

    stripSelector.setFont(theme.getFont(ThemeFont.HEADER_LABELS));
    registerComponent(stripSelector, ThemeRole.HEADER_LABEL);

    // Without points only the month label and the strip selector appear. With points, the product
    // and month labels stack right-aligned beside the stacked quote list and strip selector.
    if(style.getPoints()==null)
    {
      selectionPanel.add(monthLabel);
      selectionPanel.add(Box.createHorizontalStrut(10));
      selectionPanel.add(stripSelector);
      selectionPanel.add(Box.createHorizontalGlue());
    }else {

      productLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
      monthLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);

      var labelPanel = new ComponentPanel();
      labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.Y_AXIS));
      labelPanel.add(productLabel);
      labelPanel.add(monthLabel);
      labelPanel.setOpaque(false);

      quoteList.setAlignmentX(Component.LEFT_ALIGNMENT);
      stripSelector.setAlignmentX(Component.LEFT_ALIGNMENT);

      var selectionPanel2 = new ComponentPanel();
      selectionPanel2.setLayout(new BoxLayout(selectionPanel2, BoxLayout.Y_AXIS));
      selectionPanel2.add(quoteList);
      selectionPanel2.add(stripSelector);
      selectionPanel2.setOpaque(false);


      selectionPanel.add(labelPanel);
      selectionPanel.add(Box.createHorizontalStrut(10));
      selectionPanel.add(selectionPanel2);
      selectionPanel.add(Box.createHorizontalGlue());
    }

    // The local volumeLabel is the caption; this.volumeLabel is the field that shows the
    // subscribed volume.
    selectionPanel.add(volumeLabel);
    selectionPanel.add(Box.createHorizontalStrut(10));
    selectionPanel.add(this.volumeLabel);
    selectionPanel.add(Box.createHorizontalGlue());

    selectionPanel.add(dateTimePanel);

    selectionPanel.setOpaque(false);
    selectionPanel.setWidth2(1280);


    var subPanel = new ComponentPanel();
    subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.X_AXIS));
    subPanel.add(selectionPanel);
    subPanel.add(Box.createHorizontalGlue());
    subPanel.setOpaque(false);

    panel.setLayout(new BorderLayout(5, 5));
    panel.add(titlePanel,BorderLayout.NORTH);
    panel.add(subPanel,BorderLayout.CENTER);
    panel.setBackground(theme.getColor(ThemeColor.HEADER_BG));
    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    registerComponent(panel, ThemeRole.HEADER_PANEL);
  }

  /**
   * Builds a strip of height 25 (via setHeight2) holding a "Contract Overview" label and a books
   * area; the aggregation control is added only when a non-null panel is passed and the product
   * type is not 19.
   */
  private ComponentPanel buildOverview(LookSettings theme, AggregationPanel panel)
  {
    var titlePanel = new AutoSizeLabel("Contract Overview");
    titlePanel.setForeground(theme.getColor(ThemeColor.VIEW_LABELS));
    titlePanel.setFont(theme.getFont(ThemeFont.VIEW_LABELS));
    titlePanel.setFixedWidth(150);
    registerComponent(titlePanel, ThemeRole.VIEW_LABEL);



    var booksPanel = new ComponentPanel();
    booksPanel.setOpaque(false);
    booksPanel.setWidth2(300);
    booksPanel.setLayout(new BoxLayout(booksPanel,BoxLayout.X_AXIS ));

    // With product type 19 the books area holds only the "Outrights" caption, so the aggregation
    // panel is left out even when one is passed.
    if(AppVersion.getProductType()==19)
    {
      var titlePanel2 = new AutoSizeLabel("Outrights");
      titlePanel2.setForeground(theme.getColor(ThemeColor.VIEW_LABELS));
      titlePanel2.setFont(theme.getFont(ThemeFont.VIEW_LABELS));
      registerComponent(titlePanel2, ThemeRole.VIEW_LABEL);

      booksPanel.add(titlePanel2);
      booksPanel.add(Box.createHorizontalGlue());
    }else {

      var titlePanel2 = new AutoSizeLabel("Books");
      titlePanel2.setForeground(theme.getColor(ThemeColor.VIEW_LABELS));
      titlePanel2.setFont(theme.getFont(ThemeFont.VIEW_LABELS));
      registerComponent(titlePanel2, ThemeRole.VIEW_LABEL);

      booksPanel.add(titlePanel2);

      if(panel!=null)
      {
        panel.setFont(theme.getFont(ThemeFont.VIEW_LABELS));
        registerComponent(panel, ThemeRole.VIEW_LABEL);


        booksPanel.add(Box.createHorizontalStrut(10));
        booksPanel.add(panel);
      }
      booksPanel.add(Box.createHorizontalGlue());
    }

    var subPanel = new ComponentPanel();
    subPanel.setOpaque(false);
    subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.X_AXIS));
    subPanel.add(titlePanel);
    subPanel.add(Box.createHorizontalStrut(10));
    subPanel.add(booksPanel);
    subPanel.add(Box.createHorizontalGlue());
    subPanel.setHeight2(25);
    return subPanel;
  }

  /**
   * Places two columns in a 1x2 grid with a 40-pixel gap, under a separator. Each column sits at
   * NORTH of a BorderLayout so its rows keep their preferred heights.
   */
  private void buildBody(ComponentPanel panel)
  {
    var theme = getTheme().getTheme();
    var leftPanel = new ComponentPanel();
    leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
    leftPanel.setOpaque(false);
    // Only the left column's strip carries the aggregation panel; the right column's strip is
    // built with null.
    leftPanel.add(buildOverview(theme,aggregationPanel));

    var rightPanel = new ComponentPanel();
    rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
    rightPanel.setOpaque(false);
    // With a single row the right column holds no rows, so a 25-pixel strut, the same height as
    // the overview strip, is added instead.
    if(rows.size()>1)
      rightPanel.add(buildOverview(theme,null));
    else rightPanel.add(Box.createVerticalStrut(25));

    var leftContainer = new ComponentPanel();
    leftContainer.setLayout(new BorderLayout());
    leftContainer.add(leftPanel, BorderLayout.NORTH);
    leftContainer.setOpaque(false);

    var rightContainer = new ComponentPanel();
    rightContainer.setLayout(new BorderLayout());
    rightContainer.add(rightPanel, BorderLayout.NORTH);
    rightContainer.setOpaque(false);


    var container2 = new ComponentPanel();
    container2.setLayout(new GridLayout(1, 2, 40, 0));
    container2.add(leftContainer);
    container2.add(rightContainer);
    container2.setOpaque(false);

    panel.setLayout(new BorderLayout(10, 10));

    panel.add(new ToolsBarSeparator(Orientation.HORIZONTAL),BorderLayout.NORTH);
    panel.add(container2,BorderLayout.WEST);
    panel.setBackground(theme.getColor(ThemeColor.VIEW_BG));
    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    registerComponent(panel, ThemeRole.VIEW_PANEL);


    // rows alternate between the left and the right column
    for(var i=0;i<rows.size();i++)
    {
      var item = (ContractRowPanel)rows.get(i);

      // Even indexes go left and odd ones right; the first row in each column (i of 0 or 1) gets a
      // 20-pixel gap and later rows 40. For example, four rows give left: 0 (20), 2 (40) and
      // right: 1 (20), 3 (40).
      if(i%2==0)
      {
        leftPanel.add(Box.createVerticalStrut(i<2?20:40));
        leftPanel.add(item);
      }
      else {

        rightPanel.add(Box.createVerticalStrut(i<2?20:40));
        rightPanel.add(item);
      }
    }

    // Trailing glue absorbs spare height so the rows stay at the top of each column.
    leftPanel.add(Box.createVerticalGlue());
    rightPanel.add(Box.createVerticalGlue());
  }


  /**
   * A product was picked in the quote list; clearing initialized6 makes the next onContract rebind
   * the trade-date and volume labels to the new strip.
   */
  @Override
  public void accept(Entry e)
  {
    initialized6 = false;
    stripSelector.setInstrument(e.getValue());
    symbolField.updateContract(e.getValue());
  }

  @Override
  public void onContract(Contract entry)
  {
    var items = stripSelector.getEntries();

    // The strip's first contract drives the trade date, and the view of all strip entries feeds
    // the volume subscription.
    if(!initialized6)
    {
      initialized6 = true;
      tradeDateLabel.bindTo((Contract)items.first());
      volumeLabel.subscribe(items.getView());
    }

    // Row i shows the strip entry at index+i, so the rows list consecutive contracts starting at
    // the chosen one. For example, choosing the entry at index 3 with 10 rows fills the rows with
    // entries 3 through 12. A contract not found in the strip (index -1) sets every row to null.
    var index = items.indexOf(entry);
    for(var i=0;i<rows.size();i++)
    {
      var item = (ContractRowPanel)rows.get(i);
      item.setContract(index<0?null:(Contract)items.get(index+i));
    }
    items.release();
  }

  /**
   * Passes the chosen aggregation to every row's depth view through setSelection.
   */
  @Override
  public void onAggregationChanged(BookMode selection)
  {
    for(var i=0;i<rows.size();i++)
    {
      var item = (ContractRowPanel)rows.get(i);
      item.setSelection(selection);
    }
  }

  /**
   * Applies the color role to the base panel first, then to each row's depth view.
   */
  @Override
  public void setListener(ColorRole update)
  {
    super.setListener(update);
    for(var i=0;i<rows.size();i++)
    {
      var item = (ContractRowPanel)rows.get(i);
      item.setSettings(update);
    }
  }

  /**
   * Each ContractRowPanel constructor reads this to build its overview header, so source is
   * assigned in the constructor before the rows are created.
   */
  final UdsBuilder getSource()
  {
    return source;
  }

  @Override
  public void refresh()
  {
    super.refresh();
    if(rows!=null)
      rows.forEach(x->((ContractRowPanel)x).refresh());

    symbolField.applyFonts(this.getTheme().getTheme());
    volumeLabel.applyTheme(this.getTheme().getTheme());
    tradeDateLabel.applyStyle(this.getTheme().getTheme());
  }
}
