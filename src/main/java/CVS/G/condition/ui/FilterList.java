/*
 * Check-box list of one column's distinct values; it holds the column name in filterText and turns
 * the checked items into a filter expression.
 */
package CVS.G.condition.ui;

import CVS.ComponentsV2.ActionValueList;
import CVS.G.condition.FilterManager;
import app.expr.model.ExpressionException;
import app.expr.model.TermChain;
import CVS.G.f.c.expression.Operator;

import java.util.Objects;
import java.util.Set;

import javax.swing.ListSelectionModel;

class FilterList extends ActionValueList {
	FilterManager filterOwner;
	String filterText;
	private FilterListPanel filterPanel;
	final FilterDropdown dropdown;

	public FilterList(FilterDropdown dropdown, FilterListPanel p, FilterManager fl) {
		super("");
		Objects.requireNonNull(dropdown);
		this.dropdown = dropdown;
		filterPanel = p;
		filterOwner = fl;
		setCellRenderer(new CheckBoxCellRenderer(dropdown));
		addMouseListener(new FilterItemMouseListener(dropdown, this));
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	final void repaintPanel() {
		filterPanel.repaint();
	}

	final String getFilterExpression() {
		TermChain tc = new TermChain(filterOwner.getAttributes());
		int totalSelected = 0;

		// Items come from the model's selectedItems HashSet, so term order can vary between calls.
		// Each checked item adds a column EQUALS value term with an OR modifier, e.g. two checked
		// values give two such terms in one group.
		for (FilterItem item : (Set<FilterItem>) ((FilterListModel) this.getModel()).selectedItems) {
			if (item.selected) {
				tc.setOperator(Operator.EQUALS);
				try {
					tc.setName(filterText);
					tc.setValue(item.label);
					tc.setModifier(Operator.OR);
					tc.pushCurrentTerm();
					totalSelected++;
				} catch (ExpressionException e) {
					e.printStackTrace();
				}
			}
		}
		tc.setGroupOperator(Operator.PLUS);
		tc.closeLastTerm();
		return tc.toString();
	}

	public void setFilterText(String s) {
		// With no filter manager the column name is left unset.
		if (filterOwner == null) return;
		filterText = s;
	}
}
