package CVS.workspace;

import java.util.Objects;

/**
 * Owner of the frame-type menus of a template editor: the editor, whose font the menu items use,
 * and the frame type and spread variant picked last from them.
 */
class FrameTypeMenuContext
{
    FrameTypeMenuContext(TemplateEditor editor)
    {
        this.fontHolder = Objects.requireNonNull(editor);
    }

    /**
     * Records a pick: the label is the frame type, the value its variant, as in NewFrameDialog3.
     */
    void select(String frameName, String variant)
    {
        IconLabelPair pair = new IconLabelPair();
        pair.label = frameName;
        pair.value = variant;
        this.selection = pair;
    }

    final TemplateEditor fontHolder;
    IconLabelPair selection;
}
