/*
 * Owns the single-value editor and the range editor for one popup, creating each on first request
 * and destroying only those that were created when released. getEditor picks the range editor for
 * BETWEEN and OUTSIDE and the single editor for any other operator, then shows the operator on it.
 */
package ui.filter.popup;

import CVS.LifecycleObject;

class FilterEditors extends LifecycleObject {
    private final FilterCallback callback;
    private SingleFilterEditor singleEditor;
    private RangeFilterEditor rangeEditor;

    public FilterEditors(FilterCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void release() {
        if (isReleased()) {
            return;
        }

        if (singleEditor != null) singleEditor.destroy();
        if (rangeEditor != null) rangeEditor.destroy();

        super.release();
    }

    public SingleFilterEditor getSingleEditor() {
        if (singleEditor == null) singleEditor = new SingleFilterEditor(callback);
        return singleEditor;
    }

    public RangeFilterEditor getRangeEditor() {
        if (rangeEditor == null) rangeEditor = new RangeFilterEditor(callback);
        return rangeEditor;
    }

    public FilterEditorBase getEditor(ComparisonOperator operator) {
        FilterEditorBase editor = (operator == ComparisonOperator.BETWEEN || operator == ComparisonOperator.OUTSIDE)
                ? getRangeEditor()
                : getSingleEditor();

        // Both editors override showOperator to re-report their current text, so picking an
        // operator commits right away through the callback.
        editor.showOperator(operator);

        return editor;
    }

    public void setText(String text) {
        getRangeEditor().setEditorTitle(text);
        getSingleEditor().setEditorTitle(text);
    }
}
