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
         * Records the selected tab's title before and after the move, keyed by frame id, as one
         * undo step. With no selection, no step is recorded.
         */
        @Override
        public void moveTab(int mode) {
            int selIdx = getSelectedIndex();
            if (selIdx >= 0) {
                UndoOptionsTabTitle oldUndoable = new UndoOptionsTabTitle(owner.context.getFrameId(), getTabTitle(selIdx));
                super.moveTab(mode);
                // Reads the selection again, since the move can change it.
                UndoOptionsTabTitle newUndoable = new UndoOptionsTabTitle(owner.context.getFrameId(), getTabTitle(getSelectedIndex()));
                UndoManager.ensureInstance().addUndoable(oldUndoable, newUndoable);
            } else {
                super.moveTab(mode);
            }

        }
    }
