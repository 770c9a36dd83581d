/*
 * Text field where the user types contract names, backed by an ordered list of suggestion popups,
 * one per product category. The constructor builds every popup, wires mouse, key and focus
 * handlers, and gives each popup the shared ItemsPopupLoader. filterItems sends each edit to the
 * first popup whose category is enabled in productMask, available through FeatureGate and willing
 * to accept the text. Results go to ContractListeners through submitText and
 * fireContractsSubmitted, and Enter and Escape reach StartStopListeners as start and stop.
 * updatingText marks text that has not been submitted yet, and release undoes all the wiring once.
 */
package CVS.contract;

import CVS.FeatureGate;
import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contracts.CodeCompletion;
import CVS.contracts.ExtendedCodeCompletion;
import CVS.contracts.QuarterAutoComplete;
import CVS.contract2.DataSource2;
import CVS.y.yields.ParYieldSearchField;
import CVS.util.ErrorReporter;
import CVS.workspace.KeyStrokes;
import CVS.quotes.OrderCodeEntry;
import CVS.quotes.ServerAPI;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JTextField;

public class ContractTextField2 extends JTextField {

   /**
    * Set as the last step of release, so any later release call returns at once.
    */
   private boolean disposed;
   private ContractOptions filter;
   /**
    * ContractListener instances told about submitted text and contracts, in the order they were
    * added.
    */
   private ObjectList contractListeners;
   /**
    * StartStopListener instances driven by Enter and Escape through notifyEnterEscape.
    */
   private ObjectList quoteListeners;
   /**
    * True from beginTextUpdate or setTextSilently until setText, endTextUpdate or
    * fireContractsSubmitted clears it.
    */
   private boolean updatingText;
   private MouseHandler mouseHandler;
   private ContractFieldKeyHandler keyHandler;
   private FocusHandler focusHandler;
   /**
    * Order matters: filterItems scans this list front to back and stops at the first popup that
    * matches, so an earlier popup wins over any later one.
    */
   ObjectList items;
   /**
    * ComponentLink objects created in the constructor, each released in release before the popups
    * themselves.
    */
   private ObjectList resources;
   /**
    * One loader shared by every popup as its callback, so listeners added through addObserver hear
    * loads from any popup.
    */
   private ItemsPopupLoader observers;
   /**
    * Starts true; requestFocusIfPending asks for focus only while it is true and then sets it back
    * to true.
    */
   boolean focusPending;

   /**
    * Same as the four-argument constructor with left alignment.
    */
   public ContractTextField2(int n, boolean tradingMonthPrimary, boolean tradingMonthSecondary) {
      this(n, tradingMonthPrimary, tradingMonthSecondary, Alignment2.LEFT);
   }

   /**
    * n picks the selection mode that most popups use; tradingMonthPrimary and
    * tradingMonthSecondary go only to the trading month popup.
    */
   public ContractTextField2(int n, boolean tradingMonthPrimary, boolean tradingMonthSecondary, Alignment2 alignment) {
      super();
      // Binds Shift+Delete to the action key "none", so the field's default binding for that
      // stroke no longer runs.
      if (FeatureGate.isKeyStrokeOverrideEnabled()) {
         this.getInputMap().put(KeyStrokes.shiftDelete, "none");
      }
      this.setHorizontalAlignment(alignment.getValue());
      PopupSelectionMode selectionMode;
      // For example, n = 2 gives multiple interval selection to the popups that take
      // selectionMode, while translate, description, xl, assets, maturity and search always use
      // single selection; any n other than 0, 1 or 2 falls back to single selection.
      switch (n) {
         case 0:
            selectionMode = PopupSelectionMode.SINGLE_SELECTION;
            break;
         case 1:
            selectionMode = PopupSelectionMode.SINGLE_INTERVAL_SELECTION;
            break;
         case 2:
            selectionMode = PopupSelectionMode.MULTIPLE_INTERVAL_SELECTION;
            break;
         default:
            selectionMode = PopupSelectionMode.SINGLE_SELECTION;
      }
      this.items = new ObjectList(20);
      this.resources = new ObjectList(20);
      ExchangeSearch translateItem = new ExchangeSearch("translate", ProductCategory.SEARCH, this, PopupSelectionMode.SINGLE_SELECTION, alignment);
      this.items.add(translateItem);
      ContractSearch descriptionItem = new ContractSearch("description", ProductCategory.SEARCH, this, PopupSelectionMode.SINGLE_SELECTION, alignment);
      this.items.add(descriptionItem);
      this.resources.add(new ComponentLink(this, descriptionItem));
      CVS.contract2.ContractSearch xlItem = new CVS.contract2.ContractSearch("xl", ProductCategory.XL, this, PopupSelectionMode.SINGLE_SELECTION, alignment);
      this.items.add(xlItem);
      this.resources.add(new ComponentLink(this, xlItem));
      // The filter reads this field's enabled categories on each call, so later enableCategory or
      // disableCategory calls change what the assets popup allows.
      ProductTypeFilter assetFilter = new ProductTypeFilter(this);
      AssetClassSuggestions assetsItem = new AssetClassSuggestions("assets", ProductCategory.SEARCH, this, PopupSelectionMode.SINGLE_SELECTION, alignment, assetFilter);
      this.items.add(assetsItem);
      this.resources.add(new ComponentLink(this, assetsItem));
      QuarterAutoComplete quarterlyItem = new QuarterAutoComplete("quarterly", ProductCategory.STRATEGIES, this, selectionMode, alignment);
      this.items.add(quarterlyItem);
      this.resources.add(new ComponentLink(this, quarterlyItem));
      ExtendedCodeCompletion semesterItem = new ExtendedCodeCompletion("semester", ProductCategory.STRATEGIES, this, selectionMode, alignment);
      this.items.add(semesterItem);
      this.resources.add(new ComponentLink(this, semesterItem));
      CodeCompletion yearlyItem = new CodeCompletion("yearly", ProductCategory.STRATEGIES, this, selectionMode, alignment);
      this.items.add(yearlyItem);
      this.resources.add(new ComponentLink(this, yearlyItem));
      AbstractQuoteHandler tradingMonthItem = new AbstractQuoteHandler("trading_month", ProductCategory.FUTURES, this, selectionMode, tradingMonthPrimary, tradingMonthSecondary, alignment);
      this.items.add(tradingMonthItem);
      this.resources.add(new ComponentLink(this, tradingMonthItem));
      ContractsPopup maturityItem = new ContractsPopup("maturity", ProductCategory.MATURITY, this, PopupSelectionMode.SINGLE_SELECTION, alignment);
      this.items.add(maturityItem);
      this.resources.add(new ComponentLink(this, maturityItem));
      StrategyPopup strategiesItem = new StrategyPopup("strategies", ProductCategory.STRATEGIES, this, selectionMode, alignment);
      this.items.add(strategiesItem);
      this.resources.add(new ComponentLink(this, strategiesItem));
      OptionSymbolCompletion optionsItem = new OptionSymbolCompletion("options", ProductCategory.OPTIONS, this, selectionMode, alignment);
      this.items.add(optionsItem);
      this.resources.add(new ComponentLink(this, optionsItem));
      EditableCheck stockCheck = new EditableCheck(this);
      StockContractPopup stocksItem = new StockContractPopup("stocks", ProductCategory.STOCKS, this, selectionMode, alignment, stockCheck);
      this.items.add(stocksItem);
      this.resources.add(new ComponentLink(this, stocksItem));
      IrsfPopupModel erisItem = new IrsfPopupModel("eris", ProductCategory.ERIS, this, selectionMode, alignment);
      this.items.add(erisItem);
      this.resources.add(new ComponentLink(this, erisItem));
      FxPopupCompleter fxItem = new FxPopupCompleter("fx", ProductCategory.FX, this, selectionMode, alignment);
      this.items.add(fxItem);
      this.resources.add(new ComponentLink(this, fxItem));
      CfdPopupModel cfdItem = new CfdPopupModel("cfd", ProductCategory.CFD, this, selectionMode, alignment);
      this.items.add(cfdItem);
      this.resources.add(new ComponentLink(this, cfdItem));
      ParYieldSearchField parYieldsItem = new ParYieldSearchField("parYields", ProductCategory.PAR_YIELDS, this, selectionMode, alignment);
      this.items.add(parYieldsItem);
      this.resources.add(new ComponentLink(this, parYieldsItem));
      DerivativesRule equityRule = new DerivativesRule(this);
      EquityPopupModel equityOutrightsItem = new EquityPopupModel("eqto", ProductCategory.EQT_OUTRIGHTS, this, selectionMode, alignment, equityRule);
      this.items.add(equityOutrightsItem);
      this.resources.add(new ComponentLink(this, equityOutrightsItem));
      DerivativesSearch equityDerivativesItem = new DerivativesSearch("eqtd", ProductCategory.EQT_DERIVATIVES, this, selectionMode, alignment);
      this.items.add(equityDerivativesItem);
      this.resources.add(new ComponentLink(this, equityDerivativesItem));
      ExchangePopupModel exchangesItem = new ExchangePopupModel("exchanges", ProductCategory.FUTURES, this, selectionMode, alignment);
      this.items.add(exchangesItem);
      this.resources.add(new ComponentLink(this, exchangesItem));
      OptionsSuggestions optionChainsItem = new OptionsSuggestions("option_chains", ProductCategory.CHAINS_TYPE, this, selectionMode, alignment);
      this.items.add(optionChainsItem);
      this.resources.add(new ComponentLink(this, optionChainsItem));
      ContractSearch2 searchItem = new ContractSearch2("search", ProductCategory.FUTURES, this, PopupSelectionMode.SINGLE_SELECTION, alignment);
      this.items.add(searchItem);
      this.resources.add(new ComponentLink(this, searchItem));
      // The handlers are kept in fields so release can remove exactly these instances.
      this.mouseHandler = new MouseHandler(this);
      this.addMouseListener(this.mouseHandler);
      this.keyHandler = new ContractFieldKeyHandler(this);
      this.addKeyListener(this.keyHandler);
      this.focusHandler = new FocusHandler(this);
      this.addFocusListener(this.focusHandler);
      this.contractListeners = new ObjectList(1);
      this.quoteListeners = new ObjectList(1);
      // Runs after all popups exist, so setFilter can find the option chains popup and give it the
      // same filter.
      this.setFilter(new DefaultContractOptions(this));
      this.observers = new ItemsPopupLoader();
      // Every popup in items reports through the same loader.
      for (ItemsPopup popup: (Iterable<ItemsPopup>) this.items) {
         popup.setCallback(this.observers);
      }
      this.focusPending = true;
   }

   @Override
   public void setFont(Font font) {
      // JTextField's own constructor already calls setFont during super(), before items is
      // assigned, so applyFont has to cope with a null list.
      super.setFont(font);
      applyFont(font);
   }

   /**
    * Passes the new font to each popup so its suggestion list matches the field.
    */
   private void applyFont(Font font) {
      try {
         if (items != null) {
            for (ItemsPopup popup: (Iterable<ItemsPopup>) items) {
               popup.updateFont(font);
            }
         }
      } catch (Throwable ex) {
         ErrorReporter.report(ex, getClass(), "CVSContractTextField - update font");
      }
   }

   /**
    * Tears down in this order: listener lists, the three input handlers, component links, popups
    * and then the shared loader.
    */
   public void release() {
      if (this.disposed)
         return;
      this.quoteListeners.release();
      this.contractListeners.release();
      this.removeFocusListener(this.focusHandler);
      this.focusHandler = null;
      this.removeKeyListener(this.keyHandler);
      this.keyHandler = null;
      this.removeMouseListener(this.mouseHandler);
      this.mouseHandler = null;
      for (ComponentLink componentLink: (Iterable<ComponentLink>) this.resources) {
         componentLink.release();
      }
      this.resources.release();
      // Each popup is hidden before it is released, so none stays on screen after the field is
      // disposed.
      for (int i = 0; i < this.items.size(); i++) {
         ItemsPopup item = (ItemsPopup) this.items.get(i);
         item.hidePopup();
         item.release();
      }
      this.items.release();
      this.observers.release();
      this.disposed = true;
   }

   public void addContractListener(ContractListener contractListener) {
      this.contractListeners.add(contractListener);
   }

   public void removeContractListener(ContractListener contractListener) {
      this.contractListeners.removeIdentity(contractListener);
   }

   /**
    * Leaves updatingText set, as typing does, until setText or fireContractsSubmitted clears the
    * flag: the owner's getContract then reads the text into contracts.
    */
   private void setTextSilently(String string) {
      this.beginTextUpdate();
      super.setText(string);
   }

   /**
    * Clears updatingText before setting the text, then puts the caret at the end; for example,
    * "ESZ4" leaves the caret at position 4.
    */
   @Override
   public void setText(String string) {
      this.endTextUpdate();
      super.setText(string);
      this.setCaretPosition(string.length());
   }

   /**
    * Passes the text to every ContractListener through its setTextSilently method.
    */
   final void submitText(String string) {
      for (int i = 0; i < this.contractListeners.size(); i++) {
         try {
            ((ContractListener) this.contractListeners.get(i)).setTextSilently(string);
         } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "ContractTextField - submit text: " + string);
         }
      }
   }

   /**
    * Clears updatingText first, so listeners see the field as no longer being edited while they
    * handle the contracts.
    */
   final void fireContractsSubmitted(ObjectListView contractsArray) {
      this.endTextUpdate();
      for (int i = 0; i < this.contractListeners.size(); i++) {
         try {
            ((ContractListener) this.contractListeners.get(i)).submitContracts(contractsArray);
         } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "ContractTextField - submit contracts");
         }
      }
   }

   /**
    * Returns true as soon as any popup is showing, and false if none is visible.
    */
   public boolean hasSelectedItem() {
      for (int i = 0; i < this.items.size(); i++) {
         if (((ItemsPopup) this.items.get(i)).isPopupVisible())
            return true;
      }
      return false;
   }

   public void addQuoteListener(StartStopListener startStopListener) {
      this.quoteListeners.add(startStopListener);
   }

   public void removeQuoteListener(StartStopListener startStopListener) {
      this.quoteListeners.removeIdentity(startStopListener);
   }

   /**
    * Enter calls onStart and Escape calls onStop on each listener, and any other key code does
    * nothing. Null entries are skipped, and each call's exceptions are reported without stopping
    * the loop.
    */
   final void notifyEnterEscape(KeyEvent keyEvent) {
      for (int i = 0; i < this.quoteListeners.size(); i++) {
         StartStopListener startStopListener = (StartStopListener) this.quoteListeners.get(i);
         if (startStopListener != null) {
            if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
               try {
                  startStopListener.onStart();
               } catch (Exception ex) {
                  ErrorReporter.report(ex, this.getClass(), "Quotes / CVSContractTextField - enterPerformed");
               }
            } else if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
               try {
                  startStopListener.onStop();
               } catch (Exception ex) {
                  ErrorReporter.report(ex, this.getClass(), "Quotes / CVSContractTextField - escapePerformed");
               }
            }
         }
      }
   }

   /**
    * Sets preferred, minimum and maximum size to the same dimension, so layouts that respect these
    * bounds keep the field at that size.
    */
   public void setFixedSize(Dimension dimension) {
      this.setPreferredSize(dimension);
      this.setMinimumSize(dimension);
      this.setMaximumSize(dimension);
   }

   public void setFixedDimensions(int width, int height) {
      this.setFixedSize(new Dimension(width, height));
   }

   /**
    * Bit set of enabled categories, made by ORing each category's flag; all the categories listed
    * here start enabled.
    */
   private long productMask
           = ProductCategory.FUTURES.getFlag() | ProductCategory.CHAINS_TYPE.getFlag() | ProductCategory.OPTIONS.getFlag() | (ProductCategory.STOCKS).getFlag() | 
           (ProductCategory.STRATEGIES).getFlag() | (ProductCategory.ERIS).getFlag() | 
           ProductCategory.FX.getFlag() | ProductCategory.CFD.getFlag() | 
           ProductCategory.EQT_OUTRIGHTS.getFlag() | ProductCategory.EQT_DERIVATIVES.getFlag() | ProductCategory.PAR_YIELDS.getFlag() | ProductCategory.XL.getFlag() | ProductCategory.MATURITY.getFlag() | ProductCategory.SEARCH.getFlag();

   /**
    * ORing the flag makes this idempotent: enabling an enabled category changes nothing.
    */
   public void enableCategory(ProductCategory category) {
      productMask |= category.getFlag();
   }

   /**
    * Clears only this category's bit; for example, disabling FX makes isCategoryEnabled(FX) false
    * while every other bit stays as it was.
    */
   public void disableCategory(ProductCategory category) {
      productMask &= ~category.getFlag();
   }

   public boolean isCategoryEnabled(ProductCategory category) {
      return (productMask & category.getFlag()) != 0L;
   }

   /**
    * Availability comes from FeatureGate and is separate from productMask; filterItems needs both.
    * FUTURES, ERIS and any category not listed here are always available.
    */
   private boolean isCategoryAvailable(ProductCategory category) {
      if (category == ProductCategory.FUTURES) {
         return true;
      } else if (category == ProductCategory.OPTIONS) {
         return FeatureGate.isOptionsAvailable();
      } else if (category == ProductCategory.CHAINS_TYPE) {
         return FeatureGate.isOptionsAvailable();
      } else if (category == ProductCategory.STRATEGIES) {
         return FeatureGate.isStrategiesAvailable();
      } else if (category == ProductCategory.FX) {
         return FeatureGate.isFxAvailable();
      } else if (category == ProductCategory.CFD) {
         return FeatureGate.isCfdAvailable();
      } else if (category == ProductCategory.STOCKS) {
         return FeatureGate.isStocksAvailable();
      } else if (category == ProductCategory.EQT_OUTRIGHTS) {
         return FeatureGate.isEquityOutrightsAvailable();
      } else if (category == ProductCategory.EQT_DERIVATIVES) {
         return FeatureGate.isEquityDerivativesAvailable();
      } else if (category == ProductCategory.PAR_YIELDS) {
         // Par yields and maturity searches have no provisioned feature: dev/test and Eclipse builds only.
         return FeatureGate.isDevOrEclipseAF();
      } else if (category == ProductCategory.XL) {
         // XL counts as available if FeatureGate allows at least one DataSource2 value, and as
         // unavailable if it allows none.
         DataSource2[] sources = DataSource2.values();
         for (int i = 0; i < sources.length; i++) {
            if (FeatureGate.isXlSourceAvailable(sources[i])) {
               return true;
            }
         }
         return false;
      } else if (category == ProductCategory.MATURITY) {
         return FeatureGate.isDevOrEclipseAF();
      } else if (category == ProductCategory.ERIS) {
         return true;
      } else {
         return true;
      }
   }

   private ObjectList flattenCompounds(ObjectList list) {
      ObjectList out = null;
      for (int i = 0; i < list.size(); i++) {
         Contract contract = (Contract) list.get(i);
         if (contract instanceof CompoundStrategy) {
            CompoundStrategy compound = (CompoundStrategy) contract;
            if (out == null) {
               out = new ObjectList(list.size());
               out.addAll(list.slice(0, i));
            }
            out.addAll(compound.getAllLegs());
         } else if (out != null) {
            out.add(contract);
         }
      }
      if (out != null) {
         list.release();
         list = out;
      }
      return list;
   }

   /**
    * No contracts gives "", and one contract gives its name. Several contracts are formatted as a
    * compound when CompoundContractUtil can build one from them as legs; otherwise their names are
    * joined with ", ", for example "A, B".
    */
   public String formatContracts(ObjectListView contracts) {
      if (contracts.size() == 0) {
         return "";
      }
      if (contracts.size() == 1) {
         return ((Contract) contracts.first()).getName();
      }
      CompoundStrategy compound = CompoundContractUtil.createCompoundFromLegs(contracts);
      if (compound != null) {
         return CompoundContractUtil.formatCompoundContract(compound);
      }
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < contracts.size(); i++) {
         if (i > 0) {
            sb.append(", ");
         }
         sb.append(((Contract) contracts.get(i)).getName());
      }
      return sb.toString();
   }

   /**
    * Returns null when a compound-looking string fails to parse, or when a single name is unknown
    * and has no commas to split on.
    */
   public ObjectList parseContracts(String str) {
      if (CompoundContractUtil.looksLikeCompound(str)) {
         CompoundStrategy compound = CompoundContractUtil.parseCompoundContract(str);
         if (compound != null) {
            ObjectListView allLegs = compound.getAllLegs();
            ObjectList list = new ObjectList(allLegs.size());
            list.addAll(allLegs);
            return list;
         } else {
            return null;
         }
      } else {
         // An exact lookup is tried before comma splitting, so a name that matches directly is
         // never split.
         Contract contract = ContractFactory.getInstance().findContract(str);
         if (contract != null) {
            ObjectList list = new ObjectList(1);
            list.add(contract);
            return list;
         }
         StringTokenizer st = new StringTokenizer(str, ",");
         int cnt = st.countTokens();
         // Fewer than two comma-separated tokens means the text was one unknown name, so there is
         // nothing to split.
         if (cnt < 2) {
            return null;
         }
         ObjectList contracts = new ObjectList(cnt);
         while (st.hasMoreTokens()) {
            // Each trimmed token is parsed again, so a token can itself be a compound that adds
            // all its legs. Unknown tokens are skipped, and if every token fails the result is an
            // empty list rather than null.
            ObjectList list = parseContracts(st.nextToken().trim());
            if (list == null) {
               continue;
            }
            contracts.addAll(list.getView());
            list.release();
         }
         return contracts;
      }
   }

   private CompoundStrategy resolveAlias(CompoundStrategy compound) {
      OrderCodeEntry e = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().getDefaultChain(compound.getInstrument());
      if (e != null) {
         CompoundStrategy res = CompoundContractUtil.addChainToCompound(compound, new ExchangeHolder(e.getDetails()));
         if (res != null) {
            compound = res;
         }
      }
      return compound;
   }

   private Contract resolveContract(Contract contract) {
      ContractFactory cf = ContractFactory.getInstance();
      if (cf.canResolve(contract)) {
         Contract res = cf.normalize(contract);
         if (res != null) {
            contract = res;
         }
      }
      OrderCodeEntry e = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().getChainOf(contract);
      if (e != null) {
         Contract res = (Contract) UnderlyingResolver.createPosition(contract, e.getDetails(), null, null, 0L);
         if (res != null) {
            contract = res;
         }
      }
      return contract;
   }

   private void applyTextFilter() {
      filterItems(getText());
   }

   /**
    * Picks at most one popup to handle the text and hides every other visible popup. When no popup
    * qualifies, all visible popups are hidden.
    */
   final void filterItems(String text) {
      ItemsPopup selected = null;
      for (int i = 0; i < this.items.size(); i++) {
         ItemsPopup item = (ItemsPopup) this.items.get(i);
         // A popup qualifies only if its category is enabled in productMask, available through
         // FeatureGate and accepts the text.
         if (this.isCategoryEnabled(item.getOwner()) && this.isCategoryAvailable(item.getOwner()) && item.isAccepted(text)) {
            if (item.isPopupVisible() || item.canSelect(text))
               selected = item;
            // The scan stops at the first qualifying popup even if it is neither visible nor able
            // to select the text. In that case nothing is selected, and every popup is hidden.
            break;
         }
      }
      if (selected != null) {
         selected.onTextChanged(text);
         for (int i = 0; i < this.items.size(); i++) {
            ItemsPopup item = (ItemsPopup) this.items.get(i);
            if (item != selected && item.isPopupVisible())
               item.hidePopup();
         }
      } else {
         for (int i = 0; i < this.items.size(); i++) {
            ItemsPopup item = (ItemsPopup) this.items.get(i);
            if (item.isPopupVisible())
               item.hidePopup();
         }
      }
   }

   private boolean allAccessible(ObjectListView list) {
      boolean isValid = true;
      if (filter.isValid()) {
         return isValid;
      }
      ContractFactory factory = ContractFactory.getInstance();
      for (int i = 0; i < list.size(); i++) {
         Contract contract = (Contract) list.get(i);
         if (factory.isOption(contract)) {
            if (factory.asOption(contract).getUnderlying() == null) {
               isValid = false;
               break;
            }
         }
      }
      return isValid;
   }

   /**
    * Any contract passes while the filter reports valid. Otherwise only an option with no
    * underlying is rejected; contracts that are not options always pass.
    */
   final boolean isAccessible(Contract contract) {
      boolean isValid = true;
      if (filter.isValid()) {
         return isValid;
      }
      ContractFactory factory = ContractFactory.getInstance();
      if (factory.isOption(contract)) {
         if (factory.asOption(contract).getUnderlying() == null) {
            isValid = false;
         }
      }
      return isValid;
   }

   public ContractOptions getFilter() {
      return this.filter;
   }

   /**
    * null installs a default DefaultContractOptions, so the filter is never null. The option chains
    * popup gets the same filter.
    */
   public void setFilter(ContractOptions contractOptions) {
      if (contractOptions == null)
         contractOptions = new DefaultContractOptions(this);
      this.filter = contractOptions;
      OptionsSuggestions optionChainsItem = this.findOptionChainsItem();
      if (optionChainsItem != null)
         optionChainsItem.setGate(contractOptions);
   }

   public boolean isUpdatingText() {
      return this.updatingText;
   }

   /**
    * Marks the text as edited but not submitted; setText, endTextUpdate and fireContractsSubmitted
    * clear the mark.
    */
   public void beginTextUpdate() {
      this.updatingText = true;
   }

   public void endTextUpdate() {
      this.updatingText = false;
   }

   /**
    * The listener is registered on the shared loader, so it hears loads from every popup.
    */
   public void addObserver(PopupLoadListener popupLoadListener) {
      this.observers.addLoadListener(popupLoadListener);
   }

   public void removeObserver(PopupLoadListener popupLoadListener) {
      this.observers.removeLoadListener(popupLoadListener);
   }

   /**
    * Setting focusPending to false before calling this skips one focus request; the flag is then
    * true again for the next call.
    */
   final void requestFocusIfPending() {
      if (this.focusPending)
         this.requestFocusInWindow();
      this.focusPending = true;
   }

   /**
    * Locks items while it iterates and returns the first StrategyPopup found, or null if there is
    * none.
    */
   final ContractPopupBase findStrategyItem() {
      synchronized (this.items) {
         for (Iterator iterator = this.items.iterator(); iterator.hasNext();) {
            ItemsPopup item = (ItemsPopup) iterator.next();
            if (item instanceof StrategyPopup)
               return (StrategyPopup) item;
         }
         return null;
      }
   }

   /**
    * Locks items like findStrategyItem and returns the first OptionsSuggestions found, or null;
    * setFilter relies on this to pass the filter to that popup.
    */
   private OptionsSuggestions findOptionChainsItem() {
      synchronized (this.items) {
         for (Iterator iterator = this.items.iterator(); iterator.hasNext();) {
            ItemsPopup item = (ItemsPopup) iterator.next();
            if (item instanceof OptionsSuggestions)
               return (OptionsSuggestions) item;
         }
         return null;
      }
   }
}
