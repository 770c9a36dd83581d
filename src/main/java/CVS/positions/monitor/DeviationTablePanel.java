/*
 * Installs the filtering table header on a position table and rebuilds it whenever the shared
 * filter-header settings report a new version: the old header is cleared, a new one is installed,
 * side-column pickers and labels are set, and the table is re-seated in its scroll pane. Three
 * predicates test whether any position-book contract matches a category, short name or long name.
 */
package CVS.positions.monitor;

import CVS.ComponentsV2.SortableTable;
import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.order.columns.OrderColumn;
import CVS.q.u.v.opm.OrderPositionManager;
import CVS.deviations.table.TreeNode2;
import CVS.util.SwingUtils;
import CVS.util.TextUtils;
import CVS.G.condition.FilterManager;
import app.filter.dialog.FilterTableHeader;
import CVS.filter.ui.PickerType;
import CVS.G.f.b.b.exchange.FilterFactory;
import ui.table.header.ColumnHeaderTable;
import CVS.workspace.FilterHeaderSettings;
import CVS.workspace.FilterHeaderVersionListener;

import java.awt.Container;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

class DeviationTablePanel extends LifecycleObject implements FilterHeaderVersionListener
// ------------------------------------------------------------------------------------
{
		private final SortableTable view;
		private final OrderPositionManager tableModel;

		// ---------- GUI components
		private FilterTableHeader table;

		// ----------- filtering..
		private final Predicate nameFilter;
		private final Predicate typeFilter;
		private final Predicate codeFilter;

		// constructors ----------------------------------------------------------------
		public DeviationTablePanel(SortableTable view, OrderPositionManager tableModel)
		// ---------------------------------------------------------------------------
		{
				this.view = view;
				this.tableModel = tableModel;
				this.nameFilter = createNameFilter();
				this.typeFilter = createTypeFilter();
				this.codeFilter = createCodeFilter();

				// Builds the first header at once, so table is non-null from construction onward.
				rebuildTable();
		}

		// implementation LifecycleObject ----------------------------------------------
		@Override
		protected void release()
// --------------------
		{
				// Repeated release is a no-op.
				if (isReleased2())
						return;

				this.table.clear();

				FilterHeaderSettings.getInstance().removeFilterListener(this);

				super.release();
		}

		// filter creation..

		private Predicate createCodeFilter()
// ---------------------------------
		{
				// Returns true when any position-book entry's contract has the given category per
				// FilterFactory; entries without a contract are skipped, and an empty book yields
				// false. The book is scanned on every test.
				return (Predicate<String>) (String cat) -> {

						for (TreeNode2 row : (Iterable<TreeNode2>) tableModel.getPositionBook().getAllEntries())
						{
								Contract c = row.getContract();
								if (c == null)
										continue;

								if (TextUtils.isEqual(cat, FilterFactory.categoryOf(c)))
								{
										return true;
								}
						}

						return false;
				};
		}

		private Predicate createNameFilter()
// ---------------------------------
		{
				// Same scan as the category test, matching the instrument's short name.
				return (Predicate<String>) (String name) -> {
						for (TreeNode2 row : (Iterable<TreeNode2>) tableModel.getPositionBook().getAllEntries())
						{
								Contract c = row.getContract();
								if (c == null)
										continue;

								if (TextUtils.isEqual(name, c.getInstrument().getShortName()))
								{
										return true;
								}
						}

						return false;
				};
		}

		private Predicate createTypeFilter()
// ---------------------------------
		{
				// Same scan, matching the instrument's long name.
				return (Predicate<String>) (String cat) -> {
						for (TreeNode2 row : (Iterable<TreeNode2>) tableModel.getPositionBook().getAllEntries())
						{
								Contract c = row.getContract();
								if (c == null)
										continue;

								if (TextUtils.isEqual(cat, c.getInstrument().getNameLong()))
								{
										return true;
								}
						}

						return false;
				};
		}

		private void rebuildTable()
// -------------------------
		{
				// The previous header is cleared before a new one is installed; on the first call
				// there is none yet.
				if (table != null)
				{
						table.clear();
				}

				FilterManager fb = tableModel.getTrades().getTable();
				table = FilterHeaderSettings.getInstance().installTableHeader(view, fb, this);

				view.setTableHeader(table);
				table.setUpdateTableInRealTime(false);
				table.setFont(view.getFont());

				// Pickers and the label mapping are only set when the installed header is a
				// ColumnHeaderTable; other header types get just the font and real-time settings.
				if (table instanceof ColumnHeaderTable)
				{
						// pickers...
						Map pickers = new HashMap();
						// The side column gets a choice picker, keyed by the column's label.
						pickers.put(OrderColumn.SIDE.getLabel(), PickerType.CHOICE_PICKER);

						ColumnHeaderTable ct = (ColumnHeaderTable) this.table;
						ct.setColumnFormats(pickers);

						// mapping..
						List terms = Arrays.asList(new String[]
								{
										Messages.getMessage("OrderEntry", "Short"),
										Messages.getMessage("OrderEntry", "Long"),
										Messages.getMessage("OrderEntry", "Net Short"),
										Messages.getMessage("OrderEntry", "Net Long"),
										Messages.getMessage("OrderEntry", "Net"),
										Messages.getMessage("OrderEntry", "Sold"),
										Messages.getMessage("OrderEntry", "Bought"),
										});

						// The side column's choices are the seven localized position terms above,
						// again keyed by the column label.
						HashMap mapping = new HashMap();
						mapping.put(OrderColumn.SIDE.getLabel(), terms);

						ct.setColumnLabels(mapping);
						ct.addFilter(FilterFactory.builder().build());
				}

				// re-attach the table so the scroll pane picks up the new header
				Container cont = SwingUtilities.getAncestorOfClass(JScrollPane.class, view);
				// Without an enclosing scroll pane the header is set but no re-attach happens.
				if (cont != null)
				{
						cont.remove(view);
						((JScrollPane) cont).setViewportView(view);
						cont.revalidate();
				}
		}

		@Override
		public void filterTableHeaderVersionChanged()
// -----------------------------------------
		{
				// Rebuilds on the Swing event thread; calls from other threads re-post this same
				// method there, where the check then passes.
				if (SwingUtils.isOnEventThread())
				{
						rebuildTable();
				}
				else
				{
						SwingUtils.invokeLater(this::filterTableHeaderVersionChanged);
				}
		}

		// public API
		public FilterTableHeader getTable()
// -----------------------------
		{
				// Returns the header from the most recent rebuild; a version change replaces it.
				return table;
		}

}
