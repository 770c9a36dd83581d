package CVS.ui.options;

import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.undo2.UndoOptionsTabTitle;
import CVS.workspace.UndoManager;

import java.util.Objects;

class SelectableList extends CloseAndMaxTabbedPane {

        final OptionsContentPane owner;

        public SelectableList(OptionsContentPane owner, boolean state, int position) {
            super(state, position);
            Objects.requireNonNull(owner);
            this.owner = owner;
        }

        /**
         * Records the selected tab's title before and after the move, keyed by frame name, as one
         * undo step. With no selection, or when nothing moved, no step is recorded.
         */
        @Override
        protected synchronized boolean moveTab(int from, int to) {
            int selIdx = getSelectedIndex();
            if (selIdx < 0) {
                return super.moveTab(from, to);
            }
            UndoOptionsTabTitle oldUndoable = new UndoOptionsTabTitle(owner.context.getFrameName(), getTitleAt(selIdx));
            boolean moved = super.moveTab(from, to);
            if (moved && getSelectedIndex() >= 0) {
                // Reads the selection again, since the move can change it.
                UndoOptionsTabTitle newUndoable = new UndoOptionsTabTitle(owner.context.getFrameName(), getTitleAt(getSelectedIndex()));
                UndoManager.ensureInstance().addUndoable(oldUndoable, newUndoable);
            }
            return moved;
        }
    }
