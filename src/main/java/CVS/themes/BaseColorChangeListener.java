/*
 * Keeps the new-theme dialog's odd/even-rows checkbox in step with its base color swatch whenever
 * the swatch reports a change.
 */
package CVS.themes;

import java.util.Objects;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.util.ColorUtil;

class BaseColorChangeListener implements StringActionListener{

		
		final NewThemeDialog dialog;

		BaseColorChangeListener(NewThemeDialog dialog) {
			Objects.requireNonNull(dialog);
			this.dialog=dialog;
		}

		
		@Override
		public void actionPerformed(String colorStr) {
			
			// The passed string is ignored and the color is read back from the swatch: bright
			// clears the box, dark ticks it.
			if(ColorUtil.isBright(dialog.baseColorButton.getColor())){
				
				dialog.oddEvenRowsCheckBox.setSelected(false);
			}else{
				dialog.oddEvenRowsCheckBox.setSelected(true);
			}
			
		}
	}
