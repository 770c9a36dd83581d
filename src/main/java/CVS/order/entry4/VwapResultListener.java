package CVS.order.entry4;

import CVS.contingency.VwapListener;
import CVS.contingency.VwapResult;

import java.util.Objects;

/**
 * Follows the VWAP tickets generator for its editor: a new run drops the previous result, a finished
 * run becomes the editor's result.
 */
class VwapResultListener implements VwapListener {
    final VWAPContingencyEditor editor;

    VwapResultListener(VWAPContingencyEditor editor) {
        this.editor = Objects.requireNonNull(editor);
    }

    @Override
    public void onBegin() {
        editor.applyVwapResult(null);
    }

    @Override
    public void onFinish(VwapResult result) {
        editor.applyVwapResult(result);
    }
}
