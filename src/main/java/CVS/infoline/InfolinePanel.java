package CVS.infoline;

import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectListView;
import CVS.infoline.login.InfolineConnection;
import CVS.properties.ComboProperty;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.event.MouseListener;

/**
 * The INFOline view: the portfolio panel above the real-time charge choice and the connection
 * status. Its layout is the values of the quote column properties, in their XML form.
 */
public class InfolinePanel extends ComponentPanel {

  private static final String CHARGE_PROPERTY = "Charged for Real-Time Property";

  private ColumnProperties quoteModel;
  private AskChaseContingency controller;
  private PortfolioPanel portfolio;
  private InfolineConnection connection;

  public InfolinePanel() {
    quoteModel = new ColumnProperties();
    controller = new AskChaseContingency();
    portfolio = new PortfolioPanel(controller, quoteModel);

    // the status view names the charge mode chosen in the column properties
    ComboProperty session = (ComboProperty) quoteModel.getColumns().getProperty(CHARGE_PROPERTY);
    connection = InfolineConnection.getInstance(this);
    connection.setSession(session);

    ComponentPanel bottom = new ComponentPanel();
    bottom.setLayout(new BorderLayout());
    bottom.add(session.getOrCreateComponent(), BorderLayout.NORTH);
    bottom.add(connection.getStatusView(), BorderLayout.SOUTH);

    setLayout(new BorderLayout());
    add(portfolio.getPanel(), BorderLayout.CENTER);
    add(bottom, BorderLayout.SOUTH);
  }

  /**
   * The window's mouse listener (its right-click menu) also listens to the portfolio's list, which
   * covers this panel.
   */
  @Override
  public synchronized void addMouseListener(MouseListener l) {
    super.addMouseListener(l);
    portfolio.addMouseListener(l);
  }

  public void applyLayout(XmlNode layout) {
    quoteModel.getColumns().setPropertyKind(layout);
  }

  /**
   * The layout that applyLayout reads. Not named getLayout: a Swing container's getLayout returns
   * its layout manager.
   */
  public XmlNode getLayoutNode() {
    return quoteModel.getColumns().getPropertyKind();
  }

  /**
   * Asks for the infoline login and connects.
   */
  public void authenticate() {
    InfolineConnection.getInstance(this).connect();
  }

  public void editPortfolio() {
    portfolio.editPortfolio(this);
  }

  /**
   * Adds contracts to the portfolio from the symbols the user enters.
   */
  public void importContracts() {
    portfolio.addFromSearch();
  }

  public void refresh() {
    revalidate();
    repaint();
  }

  /**
   * Disposes the portfolio and shuts the infoline connection down; the window then releases the
   * server API.
   */
  public void release() {
    if (portfolio == null)
      return;

    portfolio.dispose();
    portfolio = null;
    controller = null;
    connection = null;
    InfolineConnection.release();
    removeAll();
  }

  /**
   * The focusable components of the portfolio panel.
   */
  public ObjectListView getListView() {
    return portfolio.getComponentSet();
  }

}
