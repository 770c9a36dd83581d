/*
 * Turns the Ok and Cancel commands from the frame-themes dialog's button pane into closing that
 * dialog, marking it accepted only for Ok; any other command is ignored.
 */
package CVS.themes;

import java.util.Objects;

import CVS.ComponentsV2.listener.StringActionListener;

class FrameThemesButtonListener implements StringActionListener{

		final FrameThemesManagerDialog dialog;

		FrameThemesButtonListener(FrameThemesManagerDialog dialog) {
			Objects.requireNonNull(dialog);
			this.dialog=dialog;
		}

		@Override
		public void actionPerformed(String command) {
			switch(command){
				case "Ok":
					dialog.accepted=true;
					dialog.requestClose();
					break;
				case "Cancel":
					
					dialog.requestClose();
					break;
			}
				
		}
	}
