/*
 * Builds a user-defined strategy as a list of legs, keeps it in step between a display panel and a
 * strategyHolder, and tells registered UdsCallbacks listeners about changes. The panel holds the
 * working UdsTrade: most edits read it with panel.getStrategy(), change it, push it into
 * strategyHolder.update and back with panel.setStrategy, then call notifyChanged. Contracts are
 * passed through strategyHolder.resolve before they are compared or stored. Strategy contracts are
 * expanded into legs by buildLegs, while simple contracts become single legs. Placing sends the
 * trade to a UdsPlacer after a confirm dialog, and acceptUds and saveUds record accepted and
 * rejected trades in UdsManager. In ALLWAYS_ON mode the pane is created once, and toggle,
 * deactivate and disable return without doing anything.
 */
package CVS.uds.ui;

import CVS.quotes.ResolvedExpression;
import CVS.quotes.ServiceLocator;
import CVS.quotes.UdsRequest;
import CVS.ComponentsV2.ComponentPanel;
import CVS.contract.Strategy;
import CVS.rfq.table.SubmitConfirmDialog;
import CVS.rfq2.RfqMarketMaker;
import CVS.util.LargeOperation;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Font;

/** The Strategy Builder offers the user a possibility to create and send UDS quotes. */
public class UdsBuilder extends CVS.LifecycleObject {
  /**
   * Defaults to ENTER_EXIT, the same mode that a null argument falls back to.
   */
  public UdsBuilder() {
    this(TooltipMode.ENTER_EXIT);
  }

  /** @param mode TooltipMode mode */
  public UdsBuilder(TooltipMode mode) {
    // A null mode is replaced rather than rejected, so mode is set to a non-null value by
    // construction.
    if (mode == null) {
      mode = TooltipMode.ENTER_EXIT;
    }
    this.mode = mode;
    // legHolder is built with this builder and then handed to the panel, so it must exist before
    // the UdsBuilderProxy is created.
    legHolder = new OrderHelper(this);
    panel = new UdsBuilderProxy(legHolder);
    strategyHolder = new BacktestAlgoInstance();
    listeners = new CVS.collections.ObjectList(1);

    // Always-on builders start active with their pane already built; toggle and deactivate return
    // early for them, so active stays true.
    if (mode == TooltipMode.ALLWAYS_ON) {
      active = true;
      panel.createPane();
    }
  }

  /** Closes the form, releases the resources. */
  @Override
  public void release() {
    // Returns early once released, so the listener list, strategyHolder and panel are released
    // only once.
    if (isReleased2()) {
      return;
    }

    listeners.release();
    strategyHolder.release();
    panel.destroy();

    legHolder = null;
    super.release();
  }

  /** @return the builder panel */
  public ComponentPanel getPanel() {
    return panel;
  }

  /** Activates/deactivates the GUI. */
  public void toggle() {
    // Has no effect in always-on mode. Otherwise an active builder goes through deactivate, and an
    // inactive one creates its pane before listeners get onReset2.
    if (mode == TooltipMode.ALLWAYS_ON) {
      return;
    }

    if (active) {
      deactivate();
    } else {
      active = true;
      panel.createPane();
      notifyActivated();
    }
  }

  /** Deactivates the GUI. */
  public void deactivate() {
    // Does nothing in always-on mode. Otherwise it clears strategyHolder, destroys the pane and
    // fires onStart to listeners.
    if (mode == TooltipMode.ALLWAYS_ON) {
      return;
    }

    turnOff();
    notifyDeactivated();
  }

  private void turnOff() {
    // strategyHolder is cleared together with the pane, so a later activation starts from an empty
    // holder.
    strategyHolder.clear();

    active = false;
    panel.destroyPane();
  }

  /** @return boolean */
  public boolean isActive() {
    return active;
  }

  // ------------------------------------------------
  // Handles the order building functionality
  // ------------------------------------------------

  /** @param contract Contract */
  public void buy(CVS.contract.Contract contract) {
    applyTrade(LegSide.BUY, contract);
  }

  /** @param contract Contract */
  public void sell(CVS.contract.Contract contract) {
    applyTrade(LegSide.SELL, contract);
  }

  /** @param action LegSide @param contract Contract */
  private void applyTrade(LegSide action, CVS.contract.Contract contract) {
    // Without a strategy in the panel there is nothing to edit, so the call is ignored.
    UdsTrade legs = panel.getStrategy();
    if (legs == null) {
      return;
    }

    // The contract is resolved through strategyHolder first, so both the strategy/simple test and
    // the leg comparison below use the resolved form.
    CVS.contract.Contract upt = strategyHolder.resolve(contract);
    CVS.contract.ContractFactory f = CVS.contract.ContractFactory.getInstance();

    // A strategy contract is handed to a BuildOperation run through
    // SwingUtils.runLargeOperationNamed. A contract that is neither a strategy nor simple changes
    // nothing.
    if (f.isStrategy(upt)) {
      SwingUtils.runLargeOperationNamed(createOrderAction(action, upt, legs), "UDS");
    } else if (f.isSimpleContract(upt)) {
      // get the leg with this option
      StrategyLeg sel = null;

      CVS.collections.ObjectListView inUse = legs.getLegs();
      for (int i = 0; i < inUse.size(); i++) {
        StrategyLeg l = (StrategyLeg) inUse.get(i);
        if (l.getContract().equals(upt)) {
          sel = l;
          break;
        }
      }

      // No leg holds this contract yet. The first leg whose contract UdsStateStore reports as
      // available is reused in place; if there is none, a new leg with quantity 1 and the
      // requested side is appended.
      if (sel == null) {
        UdsStateStore asstore = UdsStateStore.getInstance();

        // find a free leg
        StrategyLeg free = null;
        for (int i = 0; i < inUse.size(); i++) {
          StrategyLeg l = (StrategyLeg) inUse.get(i);
          if (asstore.isAvailable(l.getContract())) {
            free = l;
            break;
          }
        }

        if (free != null) {
          free.setContract(upt);
          free.setSide(action);
        } else {
          legs.addLeg(new StrategyLeg(action, 1, upt));
        }
      } else {
        // Repeating the same side removes the leg, and the other side flips it. With X held as
        // BUY, buy(X) drops the leg and sell(X) turns it into SELL.
        if (sel.getSide() == action) {
          legs.removeLeg(sel);
        } else {
          sel.setSide(action);
        }
      }

      // The edited trade goes into strategyHolder and back to the panel before listeners hear
      // onStop, and only then is the trade obtained from the panel released.
      strategyHolder.update(legs);
      panel.setStrategy(legs);

      notifyChanged();
      legs.release();
    }
  }

  /** @param bll Contract */
  public boolean containsContract(CVS.contract.Contract bll) {
    // Membership is decided by strategyHolder, not by scanning the panel's legs.
    return strategyHolder.contains(bll);
  }

  /** @param i int */
  void removeLeg(int i) {
    // Index i counts into the panel's current legs. Any exception is reported with i in the
    // message rather than thrown.
    try {
      UdsTrade legs = panel.getStrategy();
      if (legs == null) {
        return;
      }

      StrategyLeg l = (StrategyLeg) legs.getLegs().get(i);
      // A null leg at i leaves the trade and the listeners untouched.
      if (l == null) {
        return;
      }

      CVS.contract.Contract bll = l.getContract();
      strategyHolder.resolve(bll);

      legs.removeLeg(l);
      strategyHolder.update(legs);

      panel.setStrategy(legs);
      legs.release();

      notifyChanged();
    } catch (Throwable e) {
      CVS.util.ErrorReporter.report(e, getClass(), "UDS - remove leg " + i);
    }
  }

  /** @param c Contract */
  final void addContract(CVS.contract.Contract c) {
    try {
      UdsTrade legs = panel.getStrategy();
      if (legs == null) {
        return;
      }

      // The contract is resolved before the strategy test, so a contract that resolves to a
      // strategy replaces every leg through buildLegs with side BUY.
      c = strategyHolder.resolve(c);

      CVS.contract.ContractFactory f = CVS.contract.ContractFactory.getInstance();
      LegSide side = LegSide.BUY;

      if (f.isStrategy(c)) {
        buildLegs(side, (Strategy) c, legs);
        return;
      }

      // check if the contract is already a leg
      CVS.collections.ObjectListView l = legs.getLegs();
      // A contract that is already a leg is ignored, so adding it twice never creates a duplicate
      // leg.
      for (int i = 0; i < l.size(); i++) {
        StrategyLeg leg = (StrategyLeg) l.get(i);
        if (leg.getContract().equals(c)) {
          return;
        }
      }

      StrategyLeg leg = new StrategyLeg(LegSide.BUY, 1, c);
      legs.addLeg(leg);

      strategyHolder.update(legs);
      panel.setStrategy(legs);

      legs.release();
      notifyChanged();
    } catch (Throwable e) {
      CVS.util.ErrorReporter.report(e, getClass(), "UDS - contract added " + c);
    }
  }

  /** @param i int @param c Contract */
  void changeLeg(int i, CVS.contract.Contract c) {
    try {
      UdsTrade legs = panel.getStrategy();
      if (legs == null) {
        return;
      }

      CVS.contract.ContractFactory f = CVS.contract.ContractFactory.getInstance();
      LegSide side = LegSide.BUY;

      // Unlike addContract, c is tested as a strategy before it is resolved. A strategy replaces
      // all legs through buildLegs.
      if (f.isStrategy(c)) {
        buildLegs(side, (Strategy) c, legs);
        return;
      }

      CVS.collections.ObjectListView lv = legs.getLegs();
      StrategyLeg lo = (StrategyLeg) lv.get(i);
      if (lo == null) {
        return;
      }

      // Both the old and the new contract go through strategyHolder.resolve, but only the resolved
      // new contract is kept.
      CVS.contract.Contract lc = lo.getContract();
      strategyHolder.resolve(lc);
      c = strategyHolder.resolve(c);

      // A new UdsTrade is filled with every other leg passed to addLeg unchanged, and leg i is
      // replaced by a leg that keeps its side and quantity but uses c. For example, legs [BUY 2 A,
      // SELL 1 B] with i=1 and contract C give [BUY 2 A, SELL 1 C].
      UdsTrade trade = new UdsTrade();
      for (int j = 0; j < lv.size(); j++) {
        StrategyLeg leg = (StrategyLeg) lv.get(j);
        if (leg == lo) {
          leg = new StrategyLeg(lo.getSide(), lo.getQuantity(), c);
        }
        trade.addLeg(leg);
      }

      strategyHolder.update(trade);
      panel.setStrategy(trade);

      // The panel's old trade and the new one are both released, after the panel has been given
      // the new trade.
      legs.release();
      trade.release();

      notifyChanged();
    } catch (Throwable e) {
      CVS.util.ErrorReporter.report(
          e, getClass(), "UDS - change contract from leg [" + i + "] to " + c);
    }
  }

  /** Add a new contract */
  final void addNewContract() {
    try {
      // The new leg is a BUY of quantity 1 on UdsStateStore's default contract, resolved before it
      // is added. It is built before the null check, so it is simply dropped if the panel has no
      // strategy.
      StrategyLeg ns = new StrategyLeg(LegSide.BUY, 1, UdsStateStore.getInstance().getDefaultContract());
      UdsTrade legs = panel.getStrategy();
      if (legs == null) {
        return;
      }

      CVS.contract.Contract bll = strategyHolder.resolve(ns.getContract());

      ns.setContract(bll);
      legs.addLeg(ns);

      strategyHolder.update(legs);
      panel.setStrategy(legs);
      legs.release();

      notifyChanged();
    } catch (Throwable e) {
      CVS.util.ErrorReporter.report(e, getClass(), "UDS - new contract");
    }
  }

  /** Reset the UDS */
  void resetToTemplate(TemplateItem item) {
    try {
      // With no strategy in the panel a fresh UdsTrade is used, so a template can fill an empty
      // builder.
      UdsTrade legs = panel.getStrategy();
      if (legs == null) {
        legs = new UdsTrade();
      }

      // Legs are trimmed from the end, or padded with BUY 1 legs on the default contract, until
      // their count equals f.legCount(). For example, 4 legs against a 2-leg template lose the
      // last two, and 1 leg against a 3-leg template gains two. Kept legs keep their contracts;
      // only side and quantity are copied from the template by index.
      UdsFormula f = item.getSource();

      // adjust the number of legs
      while (legs.getLegs().size() > f.legCount()) {
        legs.removeLeg((StrategyLeg) legs.getLegs().last());
      }
      while (legs.getLegs().size() < f.legCount()) {
        legs.addLeg(new StrategyLeg(LegSide.BUY, 1, UdsStateStore.getInstance().getDefaultContract()));
      }

      // set the sides and quantities from the template
      for (int i = 0; i < f.legCount(); i++) {
        LegSide side = f.sideAt(i);
        int q = f.quantityAt(i);
        StrategyLeg leg = (StrategyLeg) legs.getLegs().get(i);
        leg.setQuantity(q);
        leg.setSide(side);
      }

      strategyHolder.update(legs);
      panel.setStrategy(legs);
      legs.release();

      notifyChanged();
    } catch (Throwable e) {
      // A null item or any other failure is reported, not thrown.
      CVS.util.ErrorReporter.report(e, getClass(), "UDS - reset to template: " + item);
    }
  }

  // ------------------------------------
  // callbacks from GUI
  // ------------------------------------

  /** Disable the GUI */
  final void disable() {
    // for always on mode leave the UI there
    if (mode == TooltipMode.ALLWAYS_ON) {
      return;
    }

    // Outside always-on mode this behaves the same as deactivate: turnOff, then onStart to
    // listeners.
    turnOff();
    notifyDeactivated();
  }

  /** Place the UDS */
  final void placeUds() {
    // A null request from UdsFactory.toApiStrategy means there is nothing to place, and no dialog
    // is shown.
    UdsRequest str = UdsFactory.toApiStrategy(panel.getStrategy());
    if (str == null) {
      return;
    }

    final SubmitConfirmDialog d = new SubmitConfirmDialog(str);
    d.show(panel, true);
    // The dialog result is read as soon as show returns. On cancel nothing is sent, and the dialog
    // is destroyed on both paths.
    if (d.isConfirmed()) {
      CVS.util.EventReporter.report("UDS - place UDS: " + panel.getStrategy(), getClass());

      // PlaceCallback gets panel.getStrategy() before the panel is reset below, so it receives the
      // placed trade rather than the empty one.
      UdsPlacer uc = new UdsPlacer(new PlaceCallback(this, panel.getStrategy()));
      uc.requestRelease();
      uc.place(str);

      // After sending, the panel gets an empty UdsTrade, and refreshLegs copies it into
      // strategyHolder and fires onStop.
      panel.setStrategy(new UdsTrade());
      refreshLegs();
    }
    d.destroy();
  }

  /** @param p UdsTrade trade @param s Strategy */
  void acceptUds(UdsTrade p, Strategy s) {
    UdsManager um = UdsManager.getInstance();
    // The trade is recorded as accepted whether or not market making is enabled.
    um.addAccepted(p, s);

    // do the promote to market
    RfqMarketMaker m = new RfqMarketMaker(panel);
    // Only when the market maker is enabled: a missing strategy is built from the trade, its
    // formula is stored in the quote cache, and then triggerMarket is called. A failure while
    // storing the formula is reported and does not stop triggerMarket.
    if (m.isEnabled()) {
      if (s == null) {
        s = UdsFactory.createStrategy(p);
      }

      ResolvedExpression f = UdsFactory.createFormula(p);
      if (f != null) {
        try {
          ServiceLocator.getInstance().getQuoteHandler().getOptions().getCache()
              .setFormulas(s, f, f);
        } catch (Throwable e) {
          CVS.util.ErrorReporter.report(e, getClass(), "UDS Builder: uds accepted, update formula");
        }
      }
      m.triggerMarket(s);
    }

    // The market maker is released on both the enabled and the disabled path.
    m.release();
  }

  /** @param p UdsTrade trade @param message String */
  void saveUds(UdsTrade p, String message) {
    UdsManager um = UdsManager.getInstance();
    // Records the trade as rejected with the message, then schedules ShowErrorTask with
    // SwingUtils.invokeLater to show it.
    um.addRejected(p, message);

    SwingUtils.invokeLater(new ShowErrorTask(this, message));
  }

  // -------------------------------------------------------

  /** @param c Contract @return Color */
  public Color colorFor(CVS.contract.Contract c) {
    // Legs are matched on the resolved contract. BUY gives buyColor and any other side gives
    // sellColor; a contract with no leg, or no strategy at all, gives black.
    UdsTrade legs = panel.getStrategy();
    if (legs == null) {
      return Color.BLACK;
    }

    c = strategyHolder.resolve(c);
    CVS.collections.ObjectListView l = legs.getLegs();
    for (int i = 0; i < l.size(); i++) {
      StrategyLeg leg = (StrategyLeg) l.get(i);
      if (leg.getContract().equals(c)) {
        return (leg.getSide() == LegSide.BUY) ? buyColor : sellColor;
      }
    }

    return Color.BLACK;
  }

  /** @return Color */
  public Color getPlainColor() {
    // colorFor never returns this colour; it is only exposed here.
    return plainColor;
  }

  /** @param l UdsCallbacks l */
  public void addListener(UdsCallbacks l) {
    // Listeners are stored untyped and cast back to UdsCallbacks on each notification. Removal is
    // by identity.
    listeners.add(l);
  }

  /** @param l UdsCallbacks l */
  public void removeListener(UdsCallbacks l) {
    listeners.removeIdentity(l);
  }

  /**
   * Fired when toggle activates the builder; calls onReset2 on each listener in registration
   * order.
   */
  private void notifyActivated() {
    for (int i = 0; i < listeners.size(); i++) {
      ((UdsCallbacks) listeners.get(i)).onReset2();
    }
  }

  /**
   * Fired by deactivate and disable after turnOff; calls onStart on each listener.
   */
  private void notifyDeactivated() {
    for (int i = 0; i < listeners.size(); i++) {
      ((UdsCallbacks) listeners.get(i)).onStart();
    }
  }

  /**
   * Fired after leg edits, recalls and placements; calls onStop on each listener.
   */
  final void notifyChanged() {
    for (int i = 0; i < listeners.size(); i++) {
      ((UdsCallbacks) listeners.get(i)).onStop();
    }
  }

  /** @param side LegSide @param s Strategy @param trade UdsTrade */
  void buildLegs(LegSide side, Strategy s, UdsTrade trade) {
    if (s == null) {
      return;
    }
    try {
      CVS.contract.ContractFactory f = CVS.contract.ContractFactory.getInstance();

      // Existing legs are first copied into a separate list, so removeLeg does not change the view
      // being iterated. Afterwards the trade has no legs.
      CVS.collections.ObjectList ols = new CVS.collections.ObjectList(trade.getLegs().size());
      ols.addAll(trade.getLegs());
      for (int i = 0; i < ols.size(); i++) {
        StrategyLeg leg = (StrategyLeg) ols.get(i);
        trade.removeLeg(leg);
      }
      ols.release();

      // The strategy is passed through ContractFactory.asStrategy before its primary formula is
      // looked up in the quote cache. With no formula, every leg gets the given side and quantity
      // 1.
      s = f.asStrategy(s);

      ResolvedExpression fx =
          ServiceLocator.getInstance().getQuoteHandler().getOptions().getCache()
              .getPrimaryFormula(s);

      CVS.contract.Contract cce = null;
      boolean rv = side == LegSide.SELL;

      CVS.collections.ObjectListView l = s.getLegs();
      for (int i = 0; i < l.size(); i++) {
        LegSide act = side;
        int no = 1;

        cce = (CVS.contract.Contract) l.get(i);

        // The sign of a coefficient picks the side relative to side: negative gives the opposite
        // side, positive the same side, and zero keeps side. Its rounded magnitude is the
        // quantity, raised to 1 if it rounds to 0. For example, side BUY with coef -2.4 gives SELL
        // 2, and with 0.3 gives BUY 1; side SELL with -1 gives BUY 1.
        if (fx != null) {
          double coef = fx.getCoef(i);
          if (!Double.isNaN(coef)) {
            int cx = Double.compare(coef, 0);
            if (cx < 0) {
              act = rv ? LegSide.BUY : LegSide.SELL;
            } else if (cx > 0) {
              act = rv ? LegSide.SELL : LegSide.BUY;
            }
            no = (int) Math.round(Math.abs(coef));
            if (no == 0) {
              no = 1;
            }
          }
        }

        StrategyLeg leg = new StrategyLeg(act, no, cce);
        trade.addLeg(leg);

        // strategyHolder is updated and an ApplyRequestTask queued after each added leg, so three
        // legs queue three tasks, each holding the same trade instance.
        strategyHolder.update(trade);
        SwingUtils.invokeLater(new ApplyRequestTask(this, trade));
      }
    } catch (Throwable t) {
      CVS.util.ErrorReporter.report(t, getClass(), "UDS Builder - set UDS Legs from Strategy Contract");
    }
  }

  /** Sets the size of the font. @param i int */
  public void setFontSize(int i) {
    // Font changes are forwarded to the panel; failures are reported, not thrown.
    try {
      panel.setFontSize(i);
    } catch (Throwable e) {
      CVS.util.ErrorReporter.report(
          e, getClass(), "UDS - Builder - CVSUDSBuilder - update font size");
    }
  }

  /** @param f Font */
  public void setFont(Font f) {
    try {
      panel.applyFont(f);
    } catch (Throwable e) {
      CVS.util.ErrorReporter.report(
          e, getClass(), "UDS - Builder - CVSUDSBuilder - Update font");
    }
  }

  /** Loads the legs of the selected UDS entry into the builder. */
  final void recallLegs() {
    try {
      // Does nothing if no UDS entry is selected or the entry has no trade. Otherwise the entry's
      // trade becomes the panel strategy, and refreshLegs brings strategyHolder and listeners up
      // to date.
      UdsEntry entry = UdsManager.getInstance().getSelectedEntry();
      if (entry == null) {
        return;
      }
      UdsTrade trade = entry.getTrade();
      if (trade == null) {
        return;
      }
      panel.setStrategy(trade);
      refreshLegs();
    } catch (Throwable ex) {
      CVS.util.ErrorReporter.report(ex, getClass(), "CVSUDSBuilder.performRecallLegs() - ");
    }
  }

  /** @return LargeOperation */
  private LargeOperation createOrderAction(LegSide action, CVS.contract.Contract contract, UdsTrade legs) {
    // The operation captures this builder, the side, the resolved contract and the panel's trade
    // for applyTrade's strategy branch.
    return new BuildOperation(this, action, contract, legs);
  }

  final void refreshLegs() {
    // Brings strategyHolder in line with whatever the panel holds. It is used after the panel's
    // strategy has been set directly rather than edited.
    final UdsTrade uds = panel.getStrategy();
    strategyHolder.update(uds);
    notifyChanged();
  }

  /** TooltipMode mode */
  TooltipMode mode;

  /**
   * Colour for BUY legs in colorFor; every other side uses sellColor.
   */
  private final static Color buyColor = new Color(10, 130, 250);

  private final static Color sellColor = Color.RED;

  private final static Color plainColor = Color.WHITE;

  /** OrderHelper legHolder */
  private OrderHelper legHolder;

  /** UdsBuilderProxy panel */
  UdsBuilderProxy panel;

  /** boolean active */
  private boolean active;

  /** BacktestAlgoInstance strategyHolder */
  private BacktestAlgoInstance strategyHolder;

  /** ObjectList listeners */
  private CVS.collections.ObjectList listeners;
}
