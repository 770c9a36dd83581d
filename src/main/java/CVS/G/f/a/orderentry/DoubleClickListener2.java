package CVS.G.f.a.orderentry;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

 class DoubleClickListener2 extends MouseAdapter {
    final AttributePanel owner;
    DoubleClickListener2(AttributePanel owner){
      this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
      // Only a click count of exactly 2 moves the wizard on; a third click in the same burst does nothing.
      if (e.getClickCount() == 2){
        owner.owner.pressNext();
      }
    }
  }
