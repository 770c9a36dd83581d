/*
 * Wraps a filter engine from the filter.manager package and uses it to filter collections, build
 * predicates, edit conditions through dialogs and keep a history. The engine is created in the
 * instance initializer, so it exists from construction, and most methods delegate to it. Filtering
 * walks the items and keeps those the engine matches, given an optional value extractor. Editing
 * opens either a condition dialog on a textual condition or a quick wizard, whose model reports
 * each edit through a FilterEditCallback. The history is created lazily by ensureCache and
 * released by reset.
 */
package CVS.G.condition;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.util.CompositeFilter;
import CVS.util.CompositeMode;
import CVS.util.ObjectFilter;
import CVS.G.filter.manager.FilterManager2;
import CVS.G.filter.manager.ColumnInfo;
import CVS.G.filter.manager.FilterException;
import CVS.G.filter.manager.FilterHistory;
import CVS.G.filter.manager.FilterShortcuts;
import CVS.G.filter.manager.ValueExtractor;
import CVS.G.f.c.expression.EvaluationException;
import CVS.G.f.c.expression.FilterCondition;
import CVS.G.f.c.expression.Operator;
import CVS.util.filter.manager.expression.ValueType;
import CVS.G.condition.ui.FilterConditionDialog;
import CVS.G.f.a.orderentry.FilterRemovalDialog;
import CVS.G.f.a.orderentry.QuickFilterWizard;

import java.awt.Component;
import java.util.Vector;

public class FilterManager {

    /**
     * The field is protected, so FilterEditCallback and FilterPredicate in this package read it
     * directly.
     */
    protected CVS.G.filter.manager.FilterManager filters;
    /**
     * Null until ensureCache runs; reset releases it but keeps the reference.
     */
    private FilterHistory cache;
    private ObjectList rootNode;

    {
        filters = new CVS.G.filter.manager.FilterManager();
        rootNode = new ObjectList(0);
    }

    public FilterManager() {

    }

    /**
     * The cache reference stays non-null after release, so a later ensureCache does not build a
     * new history.
     */
    public void reset() {
        if (cache != null) {
            cache.release();
        }
        filters.release();
        rootNode = new ObjectList(0);
        rootNode.release();
    }

    /**
     * Returns null, not an empty list, when items is null. Matching items keep their iteration
     * order. An item whose evaluation throws is printed and left out, and the loop goes on.
     */
    public synchronized ObjectList filter(Iterable items, ValueExtractor extractor) {
        if (filters != null && items != null) {
            ObjectList result = new ObjectList();
            for (Object item : items) {
                try {
                    if (filters.matchesWithResolver(item, extractor)) {
                        result.add(item);
                    }
                } catch (EvaluationException exception) {
                    exception.printStackTrace();
                }
            }
            return result;
        } else {
            return null;
        }
    }

    public synchronized ObjectList filter(Iterable items) {
        return filter(items, null);
    }

    /**
     * Same walk as filter, but collects into a Vector.
     */
    public synchronized Vector filterVector(Iterable items, ValueExtractor extractor) {
        if (filters != null && items != null) {
            Vector result = new Vector();
            for (Object item : items) {
                try {
                    if (filters.matchesWithResolver(item, extractor)) {
                        result.add(item);
                    }
                } catch (EvaluationException exception) {
                    exception.printStackTrace();
                }
            }
            return result;
        } else {
            return null;
        }
    }

    public synchronized Vector filterVector(Iterable items) {
        return filterVector(items, null);
    }

    public CVS.G.filter.manager.FilterManager getFilters() {
        return filters;
    }

    /**
     * The predicate holds this manager, not a copy of its rule, so it follows later changes to the
     * expression.
     */
    public ObjectFilter createPredicate() {
        return new FilterPredicate(this);
    }

    /**
     * The composite is in AND mode and holds only this manager's predicate.
     */
    public CompositeFilter buildCondition() {
        CompositeFilter condition = new CompositeFilter(CompositeMode.AND, false);
        condition.putState(createPredicate(), true);
        return condition;
    }

    public String getExpression() {
        return filters == null ? null : filters.getDisplayText();
    }

    public ValueExtractor getEvaluator() {
        return filters.getResolver();
    }

    public FilterManager2 getAttributes() {
        return filters.getContext();
    }

    public FilterShortcuts getAttributeMetadata() {
        return filters.getShortcuts();
    }

    public boolean hasAttribute(String attribute) {
        return getAttributes().hasFilter(attribute);
    }

    public ObjectList getRootNode() {
        return this.rootNode;
    }

    public void setRootNode(ObjectList rootNode) {
        this.rootNode = rootNode;
    }

    public void setEvaluator(ValueExtractor extractor) {
        filters.setResolver(extractor);
    }

    public void setAttributeMetadata(FilterShortcuts shortcuts) {
        filters.setShortcuts(shortcuts);
    }

    /**
     * The current rule is cleared before the new expression is set. Parse errors reach the caller
     * as FilterException.
     */
    public void applyExpression(String expression) throws FilterException {
        filters.clearRule();
        filters.setFilter(expression, true);
    }

    /**
     * Any parse exception is rewrapped with only its message. False is returned only when parsing
     * yields null without throwing.
     */
    public boolean isValidExpression(String expression) throws FilterException {
        Object parsed = null;
        try {
            parsed = filters.parseFilter(expression, true);
        } catch (Exception exception) {
            throw new FilterException(exception.getMessage());
        }
        return parsed != null;
    }

    public void addAttributeType(String attribute, ValueType type) {
        filters.getContext().addFilter(attribute, type);
    }

    public void addFilters(Iterable items) {
        filters.getContext().setItems(items);
    }

    /**
     * Both this and addFilter end in refresh, which switches the engine to direct input.
     */
    public void removeFilter(String attribute) {
        filters.setDefaultVariable(attribute);
        refresh();
    }

    public void addFilter(String attribute, Operator operator) {
        filters.setDefault(attribute, operator);
        refresh();
    }

    public void refresh() {
        filters.enableDirectInput();
    }

    /**
     * A null attribute does nothing. No match shows a message. With one match, that condition is
     * removed and the remaining display text is reapplied. With several, a dialog picks which ones
     * to remove.
     */
    public void removeFilters(Component component, String attribute) {
        if (attribute == null) {
            return;
        }
        Vector matches = filters.findComponents(attribute);
        FilterShortcuts shortcuts = filters.getShortcuts();
        if (matches.size() == 0) {
            MessageWindow messageWindow = new MessageWindow(Messages.getMessage("General", "id_there_is_no_filter_that_uses_the_selected_attribute") + ".");
            messageWindow.showMessage(component, Messages.getMessage("General", "id_no_filter_found"), true);
        } else if (matches.size() == 1) {
            for (FilterCondition condition : (Vector<FilterCondition>) matches) {
                filters.removeComponent(condition);
                try {
                    // If what remains is a shortcut name, the expression "none" is applied instead
                    // of that name.
                    if (shortcuts.containsName(filters.getDisplayText())) {
                        applyExpression("none");
                    } else {
                        applyExpression(filters.getDisplayText());
                    }
                } catch (FilterException exception) {
                    exception.printStackTrace();
                }
            }
        } else {
            FilterRemovalDialog removalDialog = new FilterRemovalDialog(matches.iterator());
            removalDialog.showDialog(component, "Remove Filters", true);
            if (removalDialog.isConfirmed()) {
                // The selection is copied into a new Vector before the engine's components are
                // removed.
                for (FilterCondition filter : (Vector<FilterCondition>) new Vector(removalDialog.getSelectedFilters())) {
                    filters.removeComponent(filter);
                }
            }
        }
    }

    /**
     * With useConditionDialog the text handed to the dialog depends on editing. For example,
     * adding for attribute Price gives "+([Price] = )". Otherwise a quick wizard edits the
     * attribute live.
     */
    public void showEditor(Component component, String attribute, String caption, boolean editing, boolean useConditionDialog) {
        if (useConditionDialog) {
            boolean isOrGroup = false;
            String what = "";
            if (editing) {
                // In direct input with a plain value, the rule's description is shown, or the raw
                // filter string if there is no rule, and the dialog is told it is an OR group.
                if (filters.isDirectInput() && filters.isPlainValue(filters.getDisplayText())) {
                    ColumnInfo rule = filters.getRule();
                    if (rule != null) {
                        what = rule.getDescription();
                    } else {
                        what = filters.getFilterString();
                    }
                    isOrGroup = true;
                } else {
                    what = filters.getDisplayText();
                }
            } else {
                what = "+([" + attribute + "] = )";
            }
            FilterConditionDialog dialog = new FilterConditionDialog(what, editing, this, isOrGroup, attribute);
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);
        } else {
            try {
                QuickFilterWizard wizard = new QuickFilterWizard(attribute, caption, getAttributes(), false);
                // Snapshot of the attribute's current conditions, used to restore them on cancel
                // or error.
                Vector oldComps = this.filters.findSelectableComponents(attribute);
                FilterEditCallback callback = new FilterEditCallback(this, attribute);
                // The callback applies each wizard edit to the engine while the dialog is open.
                wizard.getFilterModel().addListener(callback);
                wizard.showDialog(component, true);
                // On finish, the attribute's conditions are replaced by the final wizard text, or
                // just removed when that text is empty.
                if (wizard.isFinished()) {
                    try {
                        String filterText = wizard.getFilterText();
                        if (filterText.equals("")) {
                            this.filters.removeSelectableComponents(attribute);
                        } else {
                            this.filters.removeSelectableComponents(attribute);
                            this.filters.setComponent(filterText);
                        }
                    } catch (Exception exception) {
                        // The attribute's conditions are put back from the snapshot so the
                        // filter is not lost.
                        this.filters.removeSelectableComponents(attribute);
                        if (oldComps != null) {
                            for (FilterCondition clon : (Vector<FilterCondition>) oldComps) {
                                this.filters.addComponent(clon);
                            }
                        }
                        this.filters.notifyListeners();
                        exception.printStackTrace();
                    }
                } else {
                    // On cancel, live edits from the callback are undone by removing the
                    // attribute's conditions and adding the snapshot back.
                    this.filters.removeSelectableComponents(attribute);
                    if (oldComps != null) {
                        for (FilterCondition clon : (Vector<FilterCondition>) oldComps) {
                            this.filters.addComponent(clon);
                        }
                    }

                    this.filters.notifyListeners();
                }
            } catch (FilterException exception) {
                // A FilterException thrown while creating the wizard or taking the snapshot ends
                // up here.
                exception.showFatalDialog(component);
            }
        }
    }

    /**
     * Creates the history once, bound to the current engine; this method is not synchronized.
     */
    public void ensureCache() {
        if (cache == null) {
            cache = new FilterHistory(filters);
        }
    }

    public FilterHistory getCache() {
        return cache;
    }

}
