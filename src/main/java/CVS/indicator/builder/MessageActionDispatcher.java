/*
 * Carries out the actions chosen on message cells. Selecting a message opens the editor for its
 * location and places the caret there; fixing a message rewrites the editor text at that location.
 * It acts on the ChartView given at construction and on the MessageListPanel passed to setView,
 * which MessageListPanel's constructor does. After a successful fix it shifts later message
 * offsets and removes every message with the same text from the panel. release clears both
 * references, after which both actions return at once.
 */
package CVS.indicator.builder;

import CVS.LifecycleObject;
import CVS.formula.validation.Diagnostic;
import CVS.formula.validation.IssueDetail;
import CVS.util.ErrorReporter;

import java.util.Vector;

class MessageActionDispatcher extends LifecycleObject {
    //-------------------------------------------------------------------------
    private ChartView model;
    private MessageListPanel view;

    //-------------------------------------------------------------------------
    public MessageActionDispatcher(ChartView a_model) {
        model = a_model;
    }

    public void setView(MessageListPanel a_view) {
        view = a_view;
    }

    public void release() {
        if (isReleased2()) return;

        model = null;
        view = null;

        super.release();
    }

    //-------------------------------------------------------------------------
    // delegate methods

    public void selectMessage(Diagnostic mi) {
        // A null model, as after release, makes the action a no-op.
        ChartView cm = model;
        if (cm == null) return;

        // A message without a location cannot be navigated to and is ignored.
        if ((mi == null) || (mi.getLocation() == null)) {
            return;
        }

        IssueDetail loc = mi.getLocation();
        IndicatorEditor ed = cm.showEditorFor(loc.getName(), loc.getIndicator());

        if (ed != null) {
            ed.setCaret(loc.getOffset(), false);
        }
    }

    public void fixMessage(Diagnostic mi) {
        ChartView cm = model;
        if (cm == null) return;

        if ((mi == null) || (mi.getLocation() == null)) {
            return;
        }

        // The fix works on the first listed message with the same text and an earlier offset, so
        // the editor opens at that occurrence rather than at the clicked one; when there is none,
        // mi itself is used.
        Diagnostic mmi = view.findFirstSameMessage(mi);
        IssueDetail loc = mmi.getLocation();

        IndicatorEditor ed = cm.showEditorFor(
                loc.getName(), loc.getIndicator());

        boolean fixed = false;
        if (ed.isEditable()) {
            boolean mark = true;
            int pos = loc.getOffset();
            // An offset of -1 means no position: the editor's current caret is used and no mark is
            // set.
            if (pos == -1) {
                pos = ed.getCaretPosition();
                mark = false;
            }

            try {
                // The kind of fix comes from the clicked message's confidence, while the location
                // comes from mmi.
                switch (mi.getConfidence()) {
                    case FUNCTION_NOT_DEFINED:
                        ed.setCaret(pos, mark);
                        ed.clearText();
                        if (mark) ed.setCaret(pos, false);
                        ed.setParameterArray(loc.getDetail(), loc.getLength());

                        // Shifts listed messages at or after this offset by 1 so they stay in line
                        // with the edited text.
                        markRelated(mmi, 1);
                        fixed = true;
                        break;

                    case VARIABLE_NOT_DEFINED:
                        ed.setCaret(pos, mark);
                        ed.clearText();
                        if (mark) ed.setCaret(pos, false);
                        ed.setParameter(loc.getDetail());
                        markRelated(mmi, 1);
                        fixed = true;
                        break;
                    default:
                        break;
                }
            } catch (Throwable t) {
                ErrorReporter.report(t, getClass(), "IB - Message Action " +
                        "Dispatcher - Error message fix button clicked");
                fixed = false;
            }

            // Removal runs only after one of the two handled confidence kinds has succeeded; other
            // kinds leave the messages in place.
            if (fixed) view.removeMessagesNamed(mmi.getMessage());
        }
    }

    //---------------------------------------------------------------------------
    // helpers

    private void markRelated(Diagnostic mi, int nc) {
        // Shifts every listed message whose offset is at or beyond mi's offset by nc. For example,
        // with mi at 12 and nc 1, messages at 12 and 20 move and a message at 5 stays. Nothing is
        // shifted when mi has no offset.
        if (mi == null) return;

        IssueDetail loc = mi.getLocation();
        if (!loc.hasOffset()) return;

        int pos = loc.getOffset();
        Vector messages = view.getMessages();

        if (messages != null) {
            int num = messages.size();
            for (int s = 0; s < num; s++) {
                Diagnostic mti = (Diagnostic) messages.elementAt(s);
                if (mti == null) continue;

                IssueDetail mtil = mti.getLocation();
                int mp = mtil.getOffset();
                boolean md = mtil.hasOffset();

                if (md && (mp >= pos)) {
                    mtil.shiftOffset(nc, true);
                }
            }
        }

        // Revalidates the panel after the offsets have changed.
        view.revalidate();
    }
}
