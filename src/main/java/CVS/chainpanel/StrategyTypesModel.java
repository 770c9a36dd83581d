/*
 * Dropdown model with multiple selection that lists the single-leg strategy types available for
 * the current contract, kept in step with the type filters in QccbSettings. setStrategy and
 * setExpanded call loadItems only while the model is expanded, and onLoadComplete rebuilds the
 * items for the current contract, marking those the filters already contain. Toggling an item
 * writes it straight to the filters, while loadFromSettings and saveToSettings copy selection
 * states in bulk between the items and the filters.
 */
package CVS.chainpanel;

import CVS.chainpanel.model.DropdownItem2;
import CVS.chainpanel.model.DropdownModel;
import CVS.chainpanel.model.SelectionMode;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Security;
import CVS.contract.Strategy;
import CVS.contract.StrategyType;
import CVS.i18n.Messages;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

class StrategyTypesModel extends DropdownModel {

  private QccbSettings settings;
  private Contract strategy;


  public StrategyTypesModel(QccbSettings settings) {
    super(Messages.getMessage("General", "id_strategy_types"), SelectionMode.MULTIPLE);

    this.settings = settings;
  }


  @Override
  public void release() {
    if (isReleased2()) return;
    this.settings = null;
    super.release();
  }


  /**
   * A collapsed model only remembers the contract; its items load once it is expanded.
   */
  public void setStrategy(Contract strategy) {
    this.strategy = strategy;
    if (isExpanded()) {
      loadItems(strategy);
    }
  }


  @Override
  public void setExpanded(boolean expanded) {
    super.setExpanded(expanded);
    // Checks isExpanded after super has applied the change, rather than trusting the argument.
    if (isExpanded()) {
      loadItems(this.strategy);
    }
  }


  @Override
  protected void onLoadComplete(Contract strategy) {
    // Results for a null or superseded contract are dropped, and so are loads while the settings
    // are gone or QCCB is not allowed.
    if ((strategy == null) || (strategy != this.strategy)) return;

    QccbSettings settings = this.settings;
    if ((settings == null) || (!settings.getAllowed())) return;

    try {
      QccbConfig config = settings.getFilters();

      ObjectList types = fetchTypes(strategy);

      clearItems();
      StrategyType type;
      for (int i = 0; i < types.size(); i++) {
        type = (StrategyType) types.get(i);

        boolean selected = config.hasStrategyType(type);
        // The label is the code, a spaced dash, then the description: code X with description Y
        // shows "X - Y".
        addItem(type, type.getCode() + " - " + type.getDescription(), selected);
      }

      types.release();
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "QCCB - strategy types model - perform update");
    }
  }


  private ObjectList fetchTypes(Contract strategy) {
    ObjectList types = new ObjectList();
    try {
      ContractFactory contractFactory = ContractFactory.getInstance();

      // a strategy contract is looked up through its first outright
      if (contractFactory.isStrategy(strategy)) {
        strategy = (Contract) contractFactory.asStrategy(strategy).getOutrights().first();
      }

      Security instrument = strategy.getInstrument();

      ObjectListView symbols = ServerAPI.getInstance().getQuoteHandler().getOptions().getCache().getStrategiesForSymbol(instrument);
      Strategy symbol;
      StrategyType type;

      if (symbols != null) {
        for (int i = 0; i < symbols.size(); i++) {
          symbol = (Strategy) symbols.get(i);
          type = symbol.getCategory();
          // Keeps each non-null single-leg category once, using equality rather than identity to
          // spot repeats; for example, categories A, A, B give A, B.
          if ((type != null) && (!StrategyType.hasMultipleLegs(type)) && (types.indexOfEqual(type) < 0)) {
            types.add(type);
          }
        }
      }

      // On a failure the error is reported and whatever was gathered so far is returned unsorted,
      // possibly empty.
      Sorter.sort(types);
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "QCCB - strategy types model - fetch types");
    }
    return types;
  }


  public void loadFromSettings() {
    try {
      QccbSettings localSettings = this.settings;
      if (localSettings == null) return;

      QccbConfig config = localSettings.getFilters();

      ObjectListView itemsView = getItems();

      // Locks the underlying item list while walking it, and sets each item's selection to whether
      // the filters contain its type.
      synchronized (itemsView.getList()) {
        DropdownItem2 item;
        for (int i = 0; i < itemsView.size(); i++) {
          item = (DropdownItem2) itemsView.get(i);
          if (config.hasStrategyType((StrategyType) item.getValue())) {
            item.setSelected(true);
          } else {
            item.setSelected(false);
          }
        }
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "QCCB - strategy types model - load from settings");
    }
  }


  public void saveToSettings() {
    try {
      QccbSettings localSettings = this.settings;
      if (localSettings == null) return;

      QccbConfig config = localSettings.getFilters();

      ObjectListView itemsView = getItems();

      // A selected item adds its type to the filters and an unselected one removes it; types with
      // no item here are untouched.
      synchronized (itemsView.getList()) {
        DropdownItem2 item;
        StrategyType type;
        for (int i = 0; i < itemsView.size(); i++) {
          item = (DropdownItem2) itemsView.get(i);
          type = (StrategyType) item.getValue();
          if (item.isSelected()) {
            config.addStrategyType(type);
          } else {
            config.removeStrategyType(type);
          }
        }
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "QCCB - strategy types model - save to settings");
    }
  }


  @Override
  public void onItemSelected(DropdownItem2 item) {
    super.onItemSelected(item);

    try {
      QccbSettings localSettings = this.settings;
      if (localSettings == null) return;

      QccbConfig config = localSettings.getFilters();

      StrategyType type = (StrategyType) item.getValue();

      // Writes the toggled item's state through to the filters at once, after the base model has
      // handled the selection.
      if (item.isSelected()) {
        config.addStrategyType(type);
      } else {
        config.removeStrategyType(type);
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "QCCB - strategy types model - selection changed");
    }
  }
}
