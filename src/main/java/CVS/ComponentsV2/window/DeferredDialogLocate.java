package CVS.ComponentsV2.window;

import CVS.ComponentsV2.PopupContent;
import CVS.util.RunnableTask;

import java.awt.Component;
import java.awt.Point;

/**
 * Runnable task used to perform deferred locating of a specified dialog.
 */
class DeferredDialogLocate extends RunnableTask
{
    private Component component;
    private Point point;
    private PopupContent contentPane;
    final ContentDialog dialog;
    
    /**
     * Standard constructor sets immutable final data pointer.
     * @param cd
     * @param contentpane
     * @param aComponent
     * @param aPoint
     */
    public DeferredDialogLocate(ContentDialog cd, PopupContent contentpane,
            Component aComponent,
            Point aPoint)
    {
        super();
        dialog = cd;
        contentPane = contentpane;
        component = aComponent;
        point = aPoint;
    }
    
    /**
     * Encapsulates the setting of the content panel within the current dialog.
     */
    @Override
    public void execute()
    {
        // The content goes in first, because placeAt uses the preferred size of an unsized dialog,
        // and that size depends on this content.
        dialog.setContentPane(contentPane);
        dialog.positionRelativeTo(component, point);
    }
}
