/*
 * A bordered row panel that stacks a contract entry field above a header label panel and sizes
 * itself from the chart settings and the column font. The settings decide which header labels are
 * listed and how many text lines tall the row is; the font's character width and line height turn
 * that count into pixels. Listeners registered through addListener are attached to the contract
 * field and also kept in a list that dispose releases. refresh repeats the constructor's sizing
 * and labelling after the font or the shown fields change.
 */
package CVS.options.allmonths;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.BorderFactory;

public class ContractRowPanel extends ComponentPanel
{
  /**
   * Font and metrics that set the pixel size of the row and the font of the field and labels;
   * cleared on dispose.
   */
  private ColumnFontInfo style;

  ChartSettings model;

  /**
   * Row extent in character columns (width) and text lines (height), before conversion to pixels.
   */
  private Rectangle headerBounds;

  /**
   * Pixel bounds derived from headerBounds; HeaderLabelPanel reads its height to place the
   * separator line.
   */
  final Rectangle bounds;

  private final AllMonthsContentType contractField;
  /**
   * Every listener added through addListener, so dispose can release them together.
   */
  private final ObjectList subscriptions;

  private final HeaderLabelPanel labelPanel;

  public ContractRowPanel( ChartSettings settings, ColumnFontInfo style )
  {
    model = settings;
    this.style = style;
    subscriptions = new ObjectList( 1 );
    contractField = new AllMonthsContentType( "Contract_Field" );
    contractField.setFont( style.getFont() );
    contractField.addSelectionListener( new RowFieldListener( this ) );
    labelPanel = new HeaderLabelPanel( this, style );

    setLayout( new BorderLayout() );
    add( contractField, BorderLayout.NORTH );
    add( labelPanel, BorderLayout.CENTER );

    setBorder( BorderFactory.createLineBorder( ChartColors.borderColor ) );

    // The extra two lines are added to the number of shown fields; with 3 shown fields the row is
    // 5 lines tall.
    int rowCount = settings.countShownFields() + 2;
    headerBounds = new Rectangle( 0, 0, 15, rowCount );
    bounds = new Rectangle();

    updateBounds();
    updateLabels();
  }

  @Override
  public void dispose()
  {
    if (canClose())
      return;

    contractField.dispose();
    subscriptions.release();
    labelPanel.dispose();
    style = null;
    model = null;

    super.dispose();
  }

  public Contract getContract()
  {
    return contractField.getContract();
  }

  public ObjectListView getData()
  {
    return contractField.getContracts();
  }

  public void setData( ObjectListView p )
  {
    contractField.setContracts( p );
  }

  /**
   * Appends a contract to the field's contracts; one equal to it already there is not added
   * again.
   */
  public void addEntry( Contract contract )
  {
    if (contract == null)
      return;
    ObjectListView current = contractField.getContracts();
    // Sized for the existing contracts plus at most one new one; a new list is built rather than
    // changing the current view.
    ObjectList list = new ObjectList( current == null ? 1 : current.size() + 1 );
    if (current != null)
      list.addAll( current );
    if (list.indexOfEqual( contract ) < 0)
      list.add( contract );
    // The field always receives a fresh view, even when the contract was already present and
    // nothing changed.
    contractField.setContracts( list.getView() );
  }

  /**
   * Loads the field's contracts, as an entry typed in the field does.
   */
  public void reload()
  {
    contractField.fireActionListeners();
  }

  void updateBounds()
  {
    // Converts character and line units to pixels, plus 15 px of height; with a char width of 7
    // and a line height of 14, the 15 x 5 header becomes 105 x 85.
    bounds.setBounds( headerBounds.x * style.getCharWidth(), headerBounds.y * style.getLineHeight(), headerBounds.width * style.getCharWidth(), headerBounds.height * style.getLineHeight() + 15 );
    moveBy( bounds.width, bounds.height );
  }

  @Override
  public void setEnabled( boolean enabled )
  {
    super.setEnabled( enabled );
    contractField.setEnabled( enabled );
  }

  /**
   * Clearing first keeps repeated refresh calls from stacking duplicate labels; the order of the
   * checks below fixes the top-to-bottom order of the labels, and each property read must hold a
   * non-null Boolean.
   */
  private void updateLabels()
  {
    labelPanel.clearLabels();
    Font font = style.getFont();
    contractField.getTextField().setFont( font );
    // The field is made 3 px taller than one text line.
    contractField.setHeight2( style.getLineHeight() + 3 );

    if (((Boolean) model.getProperty( "Show Underlying Price" )).booleanValue())
      labelPanel.addLabel( "UndPr" );
    if (((Boolean) model.getProperty( "Show Days Till Expiration" )).booleanValue())
      labelPanel.addLabel( "DTE" );
    if (((Boolean) model.getProperty( "Show Expiration Date" )).booleanValue())
      labelPanel.addLabel( "EXP" );
    if (((Boolean) model.getProperty( "Show Volatility" )).booleanValue())
      labelPanel.addLabel( "VOL" );
    if (((Boolean) model.getProperty( "Show last underlining date" )).booleanValue())
      labelPanel.addLabel( "LUD" );
    if (((Boolean) model.getProperty( "Show last underlining moment" )).booleanValue())
      labelPanel.addLabel( "LUM" );
    if (((Boolean) model.getProperty( "Show the price name" )).booleanValue())
      labelPanel.addLabel( "Price Name" );
  }

  public void addListener( StringActionListener listener )
  {
    contractField.addActionListener( listener );
    subscriptions.add( listener );
  }

  public void removeListener( StringActionListener listener )
  {
    contractField.removeActionListener( listener );
    // Removed from the list by identity, matching the exact instance passed to addListener.
    subscriptions.removeIdentity( listener );
  }

  public Component getView()
  {
    return contractField;
  }

  public ContractField getCellView()
  {
    return contractField;
  }

  public void refresh()
  {
    ChartSettings settings = model;
    // dispose clears the model, so a refresh after disposal returns without touching the field or
    // labels.
    if ( settings == null )
      return;

    contractField.setFont( style.getFont() );

    int rowCount = settings.countShownFields() + 2;
    headerBounds = new Rectangle( 0, 0, 15, rowCount );

    updateBounds();
    updateLabels();

    // The new bounds and labels only appear once the layout is revalidated.
    revalidate();
  }

}
