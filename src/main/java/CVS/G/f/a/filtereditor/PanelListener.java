/*
 * Range listener that ignores move and begin events and calls the panel's saveAndClose when a
 * range interaction ends.
 */
package CVS.G.f.a.filtereditor;

import CVS.ComponentsV2.listener.RangeListener;

import java.util.Objects;

class PanelListener implements RangeListener {
    final FilterEditorPanel    p;

    PanelListener(final FilterEditorPanel p) {
        Objects.requireNonNull(p);
        this.p = p;
    }

    @Override
    public void onMove(int posIndex, int negIndex){
    }    
    @Override
    public void onBegin(){
    }    
    @Override
    public void onEnd(){
        p.saveAndClose();
    }    
    
    
}
