/*
 * Builds a popup for creating or editing a trading connection, with a provider combo at the top,
 * tabs in the centre and Ok/Cancel at the bottom. The constructor creates the widgets and lays out
 * the top and bottom rows. It then calls rebuildPanels, which fills the tabs for the selected
 * provider, and ProviderListener calls it again on each selection change. Afterwards the caller
 * reads isConfirmed, then buildResult for the account settings and display features, then
 * getPropertyDifference. buildConnectionProperties and buildResult convert between DisplayFeatures
 * and ConnectionProperties in opposite directions.
 */
package CVS.login.connection;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.collections.ObjectListView;
import CVS.collections.Pair2;
import CVS.i18n.Messages;
import CVS.r.order.AccountSettings;
import CVS.r.order.DisplayFeatures;
import CVS.accounts.combo.EnumKey;
import CVS.order.ConnectionState;
import CVS.order.FeedSource;
import CVS.tabs.ScrollableTabbedPane;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.SharedOrderBookManager;
import CVS.dom.connection.TradingSession;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class LoginInfoEditor extends PopupContent
{

  /**
   * Set only by onCommand: true after a validated Ok, false after Cancel.
   */
  private boolean confirmed;
  /**
   * The key is the account's AccountSettings and the value its DisplayFeatures, as the casts below
   * require; null when no existing connection is given.
   */
  private Pair2 connection;
  private LoginInfoPanel loginInfoPanel;
  private OkCancelPane buttonPanel;
  private TextComboBox providerCombo;
  private JLabel providerLabel;
  /**
   * Passed to EditorFactory; for an existing connection it also decides whether the provider can
   * still be changed.
   */
  private boolean isNew;
  private ProviderListener providerListener;
  private ScrollableTabbedPane tabs;
  private OEConnectionPropertiesEditor propertiesPanel;



  public LoginInfoEditor( ObjectListView providerList, Pair2 conn, boolean isNew )
  {
    this.isNew = isNew;
    connection = conn;

    initComponents();

    buildContent( providerList, conn, isNew );

    rebuildPanels();
  }


  /**
   * Teardown runs only when canClose() returns false. It unhooks the provider listener before
   * disposing the combo, empties the tabs and cleans up both sub-editors. It then releases the
   * popup through the superclass, not through the overriding release that calls back here.
   */
  @Override
  public void cleanup()
  {
    if ( canClose() )
    {
      return;
    }
    buttonPanel.cleanup();
    providerCombo.removeComboListener( providerListener );
    providerCombo.dispose();
    if ( tabs != null )
    {
      tabs.removeAll();
      tabs = null;
    }
    if ( propertiesPanel != null )
    {
      propertiesPanel.cleanup();
      propertiesPanel = null;
    }
    if ( sobPanel != null )
    {
      sobPanel.cleanup();
      sobPanel = null;
    }
    super.release();
  }


  /**
   * destroy and dispose end here, so the teardown above runs before the popup is released.
   */
  @Override
  public void release()
  {
    cleanup();
  }


  /**
   * Lays out one row: margin, left component, glue that pushes the right component to the far
   * edge, margin. The right component is fixed at rightEditWidth wide and at the default font's
   * line height, but never below 20. A 15-pixel font in the provider row gives 190 by 20. On an
   * error the partly built panel is still returned.
   */
  private ComponentPanel createHorizontalPanel( JComponent leftComponent,
                                                JComponent rightComponent,
                                                int rightEditWidth )
  {
    ComponentPanel panel = new ComponentPanel();
    try
    {
      FontMetrics metrics = this.getFontMetrics( FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN ) );
      Dimension rightDim = new Dimension( rightEditWidth, Math.max( metrics.getHeight(), 20 ) );
      rightComponent.setMinimumSize( rightDim );
      rightComponent.setMaximumSize( rightDim );
      rightComponent.setPreferredSize( rightDim );
      panel.setLayout( new BoxLayout( panel, BoxLayout.X_AXIS ) );
      panel.add( Box.createHorizontalStrut( 5 ) );
      panel.add( leftComponent );
      panel.add( Box.createHorizontalStrut( 5 ) );
      panel.add( Box.createHorizontalGlue() );
      panel.add( rightComponent );
      panel.add( Box.createHorizontalStrut( 5 ) );
    } catch ( Throwable t )
    {
      ErrorReporter.report( t, this.getClass(), "CVSOeLoginInfoEditor - create horizontal panel" );
    }
    return panel;
  }


  /**
   * An Ok that fails validateInput keeps the popup open with confirmed unchanged; other commands
   * go to the superclass.
   */
  @Override
  protected void onCommand( String cmd )
  {
    if ( cmd.equals( "Ok" ) )
    {
      if ( loginInfoPanel != null )
      {
        if ( !loginInfoPanel.validateInput() )
        {
          return;
        }
      }
      confirmed = true;
      hidePopup();
    } else if ( cmd.equals( "Cancel" ) )
    {
      confirmed = false;
      hidePopup();
    } else
    {
      super.onCommand( cmd );
    }
  }


  public boolean isConfirmed()
  {
    return confirmed;
  }


  /**
   * Returns null without a login panel. Otherwise it returns the panel's AccountSettings paired
   * with a fresh DisplayFeatures, which stays empty unless the properties editor is valid and both
   * values exist. propertyDifference is cleared first. It is recomputed only when an existing
   * connection's session is CONNECTED, by comparing its stored settings with the edited ones.
   */
  public Pair2 buildResult()
  {
    if ( loginInfoPanel != null )
    {
      AccountSettings info = loginInfoPanel.getConnectionInfo();
      DisplayFeatures dsf = new DisplayFeatures();
      propertyDifference = null;
      try
      {
        if ( propertiesPanel.isValidInput() )
        {
          ConnectionProperties properties = propertiesPanel.getConnectionProperties();
          if ( properties != null && info != null )
          {
            if ( connection != null )
            {
              OrderEntryAPI oe = OrderEntryAPI.getInstance();
              TradingSession state = oe != null ? oe.getBookState( (AccountSettings) connection.getKey() ) : null;
              ConnectionState cs = state != null ? state.getConnectionState() : ConnectionState.DISCONNECTED;
              if ( ConnectionState.CONNECTED == cs )
              {
                ConnectionProperties old = buildConnectionProperties( connection );
                propertyDifference = ConnectionProperties.firstDifference( old, properties );
              }
            }
            // Reverses buildConnectionProperties: CQG copies four values, QOR two, and any other
            // provider leaves the features empty.
            if ( info.getMode() != FeedSource.OAK )
            {
              if ( info.getMode() == FeedSource.CQG )
              {
                dsf.setBoolean( DisplayFeatures.pegSpreadFillsFlag,
                        properties.getBooleanProperty( ConnectionProperty.PROP_PEG_SPRED_FILLS_TO_PREVIOUS_SETTLEMENT_PRICE ) );
                dsf.setBoolean( DisplayFeatures.displayFillsFlag,
                        properties.getBooleanProperty( ConnectionProperty.PROP_DISPLAY_FILLS_AS_REPORTED_OR_UNREPORTED ) );
                dsf.setBoolean( DisplayFeatures.showSalesCodeFlag,
                        properties.getBooleanProperty( ConnectionProperty.PROP_SHOW_SALES_CODE_IN_ACCOUNT_DROP_DOWN_BOX ) );
                dsf.setString( DisplayFeatures.allowedFcmsOverride, properties.getStringProperty( ConnectionProperty.PROP_ALLOWED_FCMS_OVERRIDE ) );
              } else if ( info.getMode() == FeedSource.QOR )
              {
                dsf.setBoolean( DisplayFeatures.pegSpreadFillsFlag,
                        properties.getBooleanProperty( ConnectionProperty.PROP_PEG_SPRED_FILLS_TO_PREVIOUS_SETTLEMENT_PRICE ) );
                dsf.setBoolean( DisplayFeatures.displayFillsFlag,
                        properties.getBooleanProperty( ConnectionProperty.PROP_DISPLAY_FILLS_AS_REPORTED_OR_UNREPORTED ) );
              }
            }
          }
        }
      } catch ( Throwable t )
      {
        ErrorReporter.report( t, this.getClass(), "exception processing connection properties" );
      }
      return new Pair2( info, dsf );
    }
    return null;
  }


  /**
   * Meaningful only after buildResult, which resets it on every call. Null means nothing differed,
   * there was no live session, or no result was built.
   */
  public String getPropertyDifference()
  {
    return propertyDifference;
  }


  /**
   * Hands new login info to the shared order book tab when one is shown; errors are reported, not
   * thrown.
   */
  public void refreshOrderBook( AccountSettings info )
  {
    try
    {
      if ( sobPanel != null )
      {
        sobPanel.updateLoginInfo( info );
      }
    } catch ( Throwable t )
    {
      ErrorReporter.report( t, this.getClass(), "exception updateing sob" );
    }
  }


  /**
   * Written only by buildResult.
   */
  private String propertyDifference = null;
  /**
   * Present only while the selected provider supports shared order books; rebuildPanels replaces
   * it each time.
   */
  private SobEditor sobPanel;



  /**
   * Recreates all tabs for the provider now selected in the combo. It is final because the
   * constructor calls it, and package-private so ProviderListener can call it. Each old panel is
   * removed and cleaned up before its replacement is built, so no stale editor stays attached.
   */
  final void rebuildPanels()
  {
    EnumKey item = (EnumKey) providerCombo.getSelectedItem();
    if ( loginInfoPanel != null )
    {
      remove( loginInfoPanel.getComponent() );
      loginInfoPanel.cleanup();
    }
    // For an existing connection the new panel wraps its stored AccountSettings; otherwise it gets
    // null.
    loginInfoPanel = EditorFactory.create( (FeedSource) item.getValue(),
            connection != null ? (AccountSettings) connection.getKey() : null, isNew );

    Font f = FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN );
    remove( tabs );
    tabs.removeAll();
    if ( propertiesPanel != null )
    {
      propertiesPanel.cleanup();
      propertiesPanel = null;
    }
    if ( sobPanel != null )
    {
      sobPanel.cleanup();
      sobPanel = null;
    }
    tabs.addTab( "Login Info", loginInfoPanel.getComponent() );
    tabs.setFont( f );

    try
    {
      if ( connection != null )
      {
        OrderEntryAPI oe = OrderEntryAPI.getInstance();
        TradingSession state = oe != null ? oe.getBookState( (AccountSettings) connection.getKey() ) : null;
        ConnectionState cs = state != null ? state.getConnectionState() : ConnectionState.DISCONNECTED;
        // the login info cannot be edited while the connection is up or coming up
        if ( ConnectionState.CONNECTED == cs || ConnectionState.CONNECTING == cs )
        {
          loginInfoPanel.getComponent().setEnabled( false );
        } else
        {
          loginInfoPanel.getComponent().setEnabled( true );
        }
        // Seeds the properties editor from the connection's stored display features; a new
        // connection starts from the provider defaults instead.
        ConnectionProperties properties = buildConnectionProperties( connection );
        propertiesPanel = new OEConnectionPropertiesEditor( properties, (FeedSource) item.getValue() );
        // If input is not valid, no Properties tab is shown, and buildResult later leaves the
        // display features empty.
        if ( propertiesPanel.isValidInput() )
        {
          tabs.addTab( "Properties", propertiesPanel );
        }
      } else if ( connection == null )
      {
        propertiesPanel = new OEConnectionPropertiesEditor( (FeedSource) item.getValue() );
        if ( propertiesPanel.isValidInput() )
        {
          tabs.addTab( "Properties", propertiesPanel );
        }
      }
      FeedSource source = (FeedSource) item.getValue();
      // New and existing connections alike get the Shared Order Book tab only for providers the
      // manager supports.
      if ( SharedOrderBookManager.getInstance().supports( source ) )
      {
        sobPanel = new SobEditor( connection != null ? (AccountSettings) connection.getKey() : null );
        tabs.addTab( "Shared Order Book", sobPanel );
      }
    } catch ( Throwable t )
    {
      ErrorReporter.report( t, this.getClass() );
    }
    this.tabs.validate();
    // The tabs were removed above, so they are put back in the centre once refilled.
    add( tabs, BorderLayout.CENTER );

    onAction();
  }


  /**
   * Fills the combo from providerList, skipping PTS, and places the provider row north and the
   * buttons south. For an existing connection its provider is preselected, and the combo stays
   * enabled only for a new entry. The listener is registered before that preselection.
   */
  private void buildContent( ObjectListView providerList,
                             Pair2 conn,
                             boolean isNew )
  {
    try
    {
      Font f = FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN );
      providerLabel.setFont( f );
      providerCombo.setFont( f );

      for ( FeedSource source : (Iterable<FeedSource>) providerList )
      {
        if ( source == FeedSource.PTS )
        {
          continue;
        }
        providerCombo.addItem( new EnumKey( source ) );
      }

      providerCombo.addComboListener( providerListener );

      if ( conn != null )
      {
        providerCombo.setSelectedItem( new EnumKey( ( (AccountSettings) conn.getKey() ).getMode() ) );
        providerCombo.setEnabled( isNew );
      }

      ComponentPanel providerPanel = new ComponentPanel();
      providerPanel.setLayout( new BoxLayout( providerPanel, BoxLayout.Y_AXIS ) );
      providerPanel.add( Box.createVerticalGlue() );
      providerPanel.add( Box.createVerticalStrut( 5 ) );
      providerPanel.add( createHorizontalPanel( providerLabel, providerCombo, 190 ) );
      providerPanel.add( Box.createVerticalGlue() );
      providerPanel.add( Box.createVerticalStrut( 5 ) );

      this.buttonPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
      this.buttonPanel.updateFont( getActionListener() );

      this.setLayout( new BorderLayout() );
      this.add( providerPanel, BorderLayout.NORTH );
      this.add( buttonPanel, BorderLayout.SOUTH );
    } catch ( Throwable t )
    {
      ErrorReporter.report( t, this.getClass(), "CVSOeLoginInfoEditor - build content pane" );
    }
  }


  /**
   * Must run before buildContent, which uses every widget made here. The combo name ComboBox is
   * the one ProviderListener checks.
   */
  private void initComponents()
  {
    confirmed = false;
    providerListener = new ProviderListener( this );
    providerLabel = new JLabel( Messages.getMessage( "OrderEntry", "Provider" ) + ":" );
    providerCombo = new TextComboBox( "ComboBox" );
    buttonPanel = new OkCancelPane( SwingConstants.CENTER, 10, "Ok", "Cancel" );
    tabs = new ScrollableTabbedPane( SwingConstants.TOP );
  }


  /**
   * Starts from the provider's defaults and overwrites them from the stored DisplayFeatures.
   * setCoercedProperty only changes existing entries, so this depends on the CQG and QOR defaults
   * seeding the keys set here. With null features the defaults come back unchanged.
   */
  private ConnectionProperties buildConnectionProperties( Pair2 conn )
  {
    AccountSettings settings = (AccountSettings) conn.getKey();
    DisplayFeatures display = (DisplayFeatures) conn.getValue();
    ConnectionProperties properties = new ConnectionProperties( settings.getMode() );
    if ( display != null )
    {
      FeedSource mode = settings.getMode();
      if ( mode != FeedSource.OAK )
      {
        if ( mode == FeedSource.CQG )
        {
          properties.setCoercedProperty( ConnectionProperty.PROP_PEG_SPRED_FILLS_TO_PREVIOUS_SETTLEMENT_PRICE,
                  display.getBoolean( DisplayFeatures.pegSpreadFillsFlag ) );
          properties.setCoercedProperty( ConnectionProperty.PROP_DISPLAY_FILLS_AS_REPORTED_OR_UNREPORTED,
                  display.getBoolean( DisplayFeatures.displayFillsFlag ) );
          properties.setCoercedProperty( ConnectionProperty.PROP_SHOW_SALES_CODE_IN_ACCOUNT_DROP_DOWN_BOX,
                  display.getBoolean( DisplayFeatures.showSalesCodeFlag ) );
          properties.setCoercedProperty( ConnectionProperty.PROP_ALLOWED_FCMS_OVERRIDE,
                  display.getString( DisplayFeatures.allowedFcmsOverride ) );
        } else if ( mode == FeedSource.QOR )
        {
          properties.setCoercedProperty( ConnectionProperty.PROP_PEG_SPRED_FILLS_TO_PREVIOUS_SETTLEMENT_PRICE,
                  display.getBoolean( DisplayFeatures.pegSpreadFillsFlag ) );
          properties.setCoercedProperty( ConnectionProperty.PROP_DISPLAY_FILLS_AS_REPORTED_OR_UNREPORTED,
                  display.getBoolean( DisplayFeatures.displayFillsFlag ) );
        }
      }
    }
    return properties;
  }


}
