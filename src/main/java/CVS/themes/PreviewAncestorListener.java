/*
 * Repaints its LayeredPreviewPanel on each ancestor-added event, that is, when the panel or one of
 * its ancestors is added to a hierarchy, so the preview draws its current settings.
 */
package CVS.themes;

import CVS.ComponentsV2.listener.AncestorListenerAdapter;

import javax.swing.event.AncestorEvent;

class PreviewAncestorListener extends AncestorListenerAdapter
{
  final LayeredPreviewPanel preview;

PreviewAncestorListener(LayeredPreviewPanel _preview)
{
  preview = _preview;
}


/**
 * handle ancestor added event
 * 
 * @param event AncestorEvent
 */
public void handleAdded(AncestorEvent event)
{
  preview.repaintPreview();
}
}
