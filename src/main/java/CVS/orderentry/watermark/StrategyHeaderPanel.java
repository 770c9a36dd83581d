/*
 * Paints the header bar of the simulation and lets the user start or stop the simulation from
 * either price basis, reporting each start and stop to a BasisListener. The header first shows the
 * two start buttons. A start click records the basis in pendingBasis and checks through
 * OrderEntryAPI that no live or paper contingencies exist. If none exist, it queues the swap to
 * the stop buttons and calls onStart; otherwise it shows an error window and clears the basis. A
 * stop click queues the swap back, calls onStop and clears the basis. updateButtons derives each
 * button's state from the panel's enabled flag and pendingBasis, and the layout swaps and
 * setEnabled requeue themselves when called off the event thread.
 */
package CVS.orderentry.watermark;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.buttons.ColoredButton;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * WI header to start and stop the simulation
 */
class StrategyHeaderPanel extends ComponentPanel implements StringActionListener
  {
  /**
   * The listener and session may be null: a null listener means starts and stops notify nobody,
   * and session only chooses the bar colour in updateGradients.
   */
  public StrategyHeaderPanel(final DataSourceView session_, final BasisListener listener_)
    {
    listener = listener_;
    
    session = session_;
    
    final Font buttonFont = FontFactory.deriveFontBySizeAndStyle(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), UiScale.scaleFontSize(14), FontStyle.STYLE_BOLD);

    startLsButton = new ColoredButton("Start LS");
    startLsButton.setColorsWithPressed(new Color(78, 157,  78), Color.WHITE, new Color(149, 196, 149) );
    startLsButton.setCaption(Messages.getMessage("General","id_wi_start_from_ls"));
    startLsButton.setToolTipText(Messages.getMessage("General","id_wi_start_tooltip"));
    startLsButton.setFont(buttonFont);
    startLsButton.setFixedSize(UiScale.scaleDimension(130), UiScale.scaleFontSize(30));
    startLsButton.addActionListener( this );

    stopLsButton = new ColoredButton("Stop LS");
    stopLsButton.setColorsWithPressed(new Color(224, 79,  79), Color.WHITE, new Color(236, 149, 149) );
    stopLsButton.setCaption(Messages.getMessage("General","id_wi_stop_from_ls"));
    stopLsButton.setToolTipText(Messages.getMessage("General","id_wi_stop_tooltip"));
    stopLsButton.setFont(buttonFont);
    stopLsButton.setFixedSize(UiScale.scaleDimension(130), UiScale.scaleFontSize(30));
    stopLsButton.addActionListener( this );

    startPsButton = new ColoredButton("Start PS");
    startPsButton.setColorsWithPressed(new Color(78, 157,  78), Color.WHITE, new Color(149, 196, 149) );
    startPsButton.setCaption(Messages.getMessage("General","id_wi_start_from_ps"));
    startPsButton.setToolTipText(Messages.getMessage("General","id_wi_start_from_ps_tooltip"));
    startPsButton.setFont(buttonFont);
    startPsButton.setFixedSize(UiScale.scaleDimension(130), UiScale.scaleFontSize(30));
    startPsButton.addActionListener( this );

    stopPsButton = new ColoredButton("Stop PS");
    stopPsButton.setColorsWithPressed(new Color(224, 79,  79), Color.WHITE, new Color(236, 149, 149) );
    stopPsButton.setCaption(Messages.getMessage("General","id_wi_stop_from_ps"));
    stopPsButton.setToolTipText(Messages.getMessage("General","id_wi_stop_from_ps_tooltip"));
    stopPsButton.setFont(buttonFont);
    stopPsButton.setFixedSize(UiScale.scaleDimension(130), UiScale.scaleFontSize(30));
    stopPsButton.addActionListener( this );

    title = Messages.getMessage("General","id_wi_header");

    highlightColor = Color.WHITE;
    lowerColor = new Color(232, 246, 253);

    // currentSize starts at 0 by 0, so the gradients built below are provisional; paintComponent
    // rebuilds them once the real size differs.
    currentSize = new Dimension();

    titleFont = FontFactory.getFontByFamily(FontFamily.FAMILY_VERDANA, UiScale.scaleFontSize(24), FontStyle.STYLE_BOLD);
    
    pendingBasis = null;

    // With pendingBasis null, this enables all four buttons, provided the panel itself is enabled.
    updateButtons();
    updateGradients();

    setHeight2(UiScale.scaleFontSize(50));

    // The header starts in the stopped state, showing the two start buttons.
    showStartButton();
    }

  @Override
  public void destroy()
    {
    if(canClose())
      return;

    // Each button is detached and set to null. actionPerformed and updateButtons check for null,
    // so events that arrive after destroy are ignored.
    if(stopLsButton != null)
      {
      stopLsButton.removeActionListener( this );
      stopLsButton.destroy();
      stopLsButton = null;
      }

    if(startLsButton != null)
      {
      startLsButton.removeActionListener( this );
      startLsButton.destroy();
      startLsButton = null;
      }

    if(stopPsButton != null)
      {
      stopPsButton.removeActionListener( this );
      stopPsButton.destroy();
      stopPsButton = null;
      }

    if(startPsButton != null)
      {
      startPsButton.removeActionListener( this );
      startPsButton.destroy();
      startPsButton = null;
      }
    
    // With listener cleared, later starts and stops notify nobody. With session cleared, the bar
    // switches to the other colour the next time the gradients are rebuilt.
    listener = null;
    
    session = null;

    super.destroy();
    }

  @Override
  public void actionPerformed(final String command)
    {
    // The LS and PS pairs are checked in two separate chains: the LS buttons map to CURRENT_PRICE
    // and the PS buttons to PREVIOUS_SETTLEMENT.
    if(startLsButton != null && command.equals(startLsButton.getLabel()))
      startSimulation(PriceBasis.CURRENT_PRICE);
    else if(stopLsButton != null && command.equals(stopLsButton.getLabel()))
      stopSimulation(PriceBasis.CURRENT_PRICE);

    if(startPsButton != null && command.equals(startPsButton.getLabel()))
      startSimulation(PriceBasis.PREVIOUS_SETTLEMENT);
    else if(stopPsButton != null && command.equals(stopPsButton.getLabel()))
      stopSimulation(PriceBasis.PREVIOUS_SETTLEMENT);
    }

  private void startSimulation(final PriceBasis basis)
    {
    // The basis is recorded before the check so that updateButtons disables the other basis's pair
    // at once; for example, starting from CURRENT_PRICE leaves only the LS buttons enabled.
    pendingBasis = basis;
    
    updateButtons();
        
    // The swap is queued rather than done inline, so when this runs on the event thread, fireStart
    // is called before the header changes.
    if(canStartSimulation())
      {
      // Показ кнопки стоп
      SwingUtils.invokeLater(new ShowStopButtonTask(this));
      
      // Запуск симуляции
      fireStart(basis);
      }
    else
      {
      // On refusal, the message window is built against this panel and destroyed after
      // buildContent returns. pendingBasis is then cleared, so all four buttons are enabled again.
      final MessageWindow window = new MessageWindow(Messages.getMessage("OrderEntry", "id_wi_warning_cannot_start_because_contingencies"), MessageWindow.errorLevel);
      window.buildContent(this, true);
      window.destroy();

      pendingBasis = null;

      updateButtons();
      }
    }
  
  /**
   * Stopping does no contingency check. It queues the start-button swap, notifies the listener
   * with the clicked button's basis, then clears pendingBasis so both pairs become enabled again.
   */
  private void stopSimulation(final PriceBasis basis)
    {
    // Показ кнопки старт
    SwingUtils.invokeLater(new ShowStartButtonTask(this));

    // Остановка симуляции
    fireStop(basis);

    pendingBasis = null;
    
    updateButtons();

    }

  /**
   * Checks that there are no live or paper contingencies
   */
  private boolean canStartSimulation()
    {
    // Starts as allowed. Either contingency list with at least one entry refuses the start, and a
    // null list counts as empty. If the API throws, the error is reported and ret is returned as
    // it stood at that point, so a failure before the first check returns true.
    boolean ret = true;

    try
      {
      final OrderEntryAPI oeapi = OrderEntryAPI.getInstance();

      // Test contingencies (live)
      ObjectListView cr1 = oeapi.getContingencies(TradingMode.LIVE);
      if(cr1 != null && cr1.size() > 0)
        ret = false;

      // Test contingencies (paper)
      cr1 = oeapi.getContingencies(TradingMode.PAPER);
      if(cr1 != null && cr1.size() > 0)
        ret = false;
      }
    catch(final Throwable ex)
      {
      ErrorReporter.report(ex, getClass(), "WI - check if simulation can be started");
      }

    return ret;
    }

  private void fireStart(final PriceBasis basis)
    {
    // The listener is read into a local, so a destroy that clears the field between the check and
    // the call cannot cause a NullPointerException.
    final BasisListener listener = this.listener;
    if(listener != null)
      listener.onStart(basis);
    }

  private void fireStop(final PriceBasis basis)
    {
    final BasisListener listener = this.listener;
    if(listener != null)
      listener.onStop(basis);
    }

  /**
   * Change the button to stop simulation
   */
  final void showStopButton()
    {
    // Off the event thread, the work goes to ShowStopButtonRetryTask, which calls this method
    // again; on the event thread, the header is rebuilt from scratch.
    if(!SwingUtils.isOnEventThread())
      {
      SwingUtils.invokeLater(new ShowStopButtonRetryTask(this));
      return;
      }
    
    try
      {
      // removeAll plus a fresh BoxLayout replaces whatever the header held. The leading glue
      // pushes the buttons to the right edge, PS before LS, with 10-pixel gaps.
      removeAll();
      setLayout(new BoxLayout( this, BoxLayout.X_AXIS));
      add(Box.createHorizontalGlue());
      add(stopPsButton);
      add(Box.createHorizontalStrut(10));
      add(stopLsButton);
      add(Box.createHorizontalStrut(10));

      revalidate();
      repaint();
      }
    catch(final Throwable e)
      {
      // Failures are reported rather than thrown, so a failed rebuild does not propagate to the
      // caller or the queued task.
      ErrorReporter.report(e, getClass(), "WI - rebuild header with stop button");
      }
    }

  /**
   * Change button to run simulation
   */
  final void showStartButton()
    {
    // Same rebuild as showStopButton but with the start pair, deferred through
    // ShowStartButtonRetryTask when called off the event thread.
    if(!SwingUtils.isOnEventThread())
      {
      SwingUtils.invokeLater(new ShowStartButtonRetryTask(this));
      return;
      }

    try
      {
      removeAll();
      setLayout(new BoxLayout( this, BoxLayout.X_AXIS));

      add(Box.createHorizontalGlue());
      add(startPsButton);
      add(Box.createHorizontalStrut(10));
      add(startLsButton);
      add(Box.createHorizontalStrut(10));

      revalidate();
      repaint();
      }
    catch(final Throwable e)
      {
      ErrorReporter.report(e, getClass(), "WI - rebuild header with start button");
      }
    }

  @Override
  public void paintComponent( final Graphics g )
    {
    try
      {
      // getSize returns a new Dimension, so comparing it with currentSize detects any resize and
      // rebuilds the gradients for the new height.
      final Dimension size = getSize();
      if(!size.equals(currentSize))
        {
        currentSize = size;
  
        updateGradients();
        }
  
      final Graphics2D g2 = (Graphics2D) g;
  
      // upperGradient runs from upperColor to the same colour, so the background is a single flat
      // fill.
      g2.setPaint(upperGradient);
      g2.fillRect(0, 0,  currentSize.width, currentSize.height);
  
      if(title != null && title.trim().length() > 0)
        {
        g2.setFont(titleFont);
        g2.setPaint( lowerGradient );
  
        // The current rendering hints are saved, replaced by the desktop hints for the text, and
        // restored afterwards so later painting uses the original hints.
        final RenderingHintsCache hcache = RenderingHintsCache.getInstance();
        final Map hints = hcache.getHints(g2);
        hcache.setHints(g2, hcache.getDesktopHints());
  
        final FontMetrics fm = g2.getFontMetrics();
        // y places the baseline so the text sits centred: for a 50-pixel height and a 22-pixel
        // ascent, (50 + 22) >> 1 gives 36.
        final int x = 10, y = ( currentSize.height + fm.getAscent() ) >> 1;
  
        // The title is drawn twice: first in dark blue, one pixel down and to the right, as a
        // shadow, then with the text gradient on top.
        g2.setPaint(new Color(10, 36, 106));
        g2.drawString(title, x + 1, y + 1);
  
        g2.setPaint(lowerGradient);
        g2.drawString(title, x, y);
  
        hcache.setHints(g2, hints);
        }
      }
    catch(final Throwable e)
      {
      ErrorReporter.report(e, getClass(), "WI - paint header");
      }    
    }

  private void updateGradients()
    {
    final Color upperColor;
    // One bar colour is used while a session is set and another while it is null, including after
    // destroy.
    if(session != null)
      upperColor = new Color(79, 128, 157);
    else
      upperColor = new Color(85, 101, 121);
      
    upperGradient = new GradientPaint(0.f, 0.f, upperColor, 0.f, currentSize.height, upperColor, false );
    // The text gradient goes from highlightColor at y 15 to lowerColor at height minus 15; for a
    // 50-pixel bar, that is from 15 to 35.
    lowerGradient = new GradientPaint(0.f, 15.f, highlightColor, 0.f, currentSize.height - 15, lowerColor, false );
    }
  
  @Override
  public void setEnabled(final boolean isEnabled)
    {
    // Off the event thread, the call is requeued through SetEnabledTask. On the event thread, the
    // panel flag is set first so that updateButtons reads the new value.
    if(!SwingUtils.isOnEventThread())
      {
      SwingUtils.invokeLater(new SetEnabledTask(this, isEnabled));
      return;
      }

    super.setEnabled(isEnabled);

    updateButtons();
    }

  private void updateButtons()
    {
    // A button is enabled only if the panel is enabled and pendingBasis is null or matches the
    // button's basis: null enables all four, CURRENT_PRICE only the LS pair, PREVIOUS_SETTLEMENT
    // only the PS pair.
    final boolean isEnabled = isEnabled();
    final ColoredButton startLsButton = this.startLsButton, stopLsButton = this.stopLsButton, startPsButton = this.startPsButton, stopPsButton = this.stopPsButton;
    final PriceBasis pendingBasis = this.pendingBasis;
    
    if(startLsButton != null)
      startLsButton.setEnabled(isEnabled && (pendingBasis == PriceBasis.CURRENT_PRICE || pendingBasis == null));
      
    if(stopLsButton != null)
      stopLsButton.setEnabled(isEnabled && (pendingBasis == PriceBasis.CURRENT_PRICE || pendingBasis == null));
    
    if(startPsButton != null)
      startPsButton.setEnabled(isEnabled && (pendingBasis == PriceBasis.PREVIOUS_SETTLEMENT || pendingBasis == null));
    
    if(stopPsButton != null)
      stopPsButton.setEnabled(isEnabled && (pendingBasis == PriceBasis.PREVIOUS_SETTLEMENT || pendingBasis == null));
    }

  private ColoredButton startLsButton, stopLsButton, startPsButton, stopPsButton;

  private GradientPaint upperGradient, lowerGradient;
  private Color highlightColor, lowerColor;
  private Dimension currentSize;
  private String title;
  private Font titleFont;

  /**
   * Basis of the start that is running; null while stopped, after a refused start, and initially.
   */
  private PriceBasis pendingBasis;
  
  private BasisListener listener;
  
  private DataSourceView session;
  }
