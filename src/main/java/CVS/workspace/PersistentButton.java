/*
 * Frame button for the persistent toggle: togglePersistent flips the model's mode and refreshes
 * the tooltip, while setPersistent only hides or shows the glyph.
 */
package CVS.workspace;

class PersistentButton extends FrameButton
  {
    public PersistentButton()
      {
        super(new PersistentIcon());
      }

    public void
    togglePersistent()
      {
        PersistentIcon model = (PersistentIcon) getModel();
        model.setPersistent(!model.isPersistent());
        setToolTipText(model.getTooltip());
        repaint();
      }
    
    public void setPersistent(boolean persistent)
      {
        PersistentIcon model = (PersistentIcon) getModel();
        // Repaints only when visibility actually changes.
        if (model.isShown() != persistent)
          {
            model.setShown(persistent);
            repaint();
          }
      }
  }
