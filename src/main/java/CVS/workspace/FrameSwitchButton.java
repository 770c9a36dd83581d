/*
 * Frame button drawn and labelled by a FrameSwitchIcon model.
 */
package CVS.workspace;

class FrameSwitchButton extends FrameButton
  {
    public FrameSwitchButton()
      {
        super(new FrameSwitchIcon());
      }
  }
