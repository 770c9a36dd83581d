/*
 * Provides the Delete, Delete All and Cancel buttons for EditHistoryPanel, each keyed by a fixed
 * command name with a translated caption, an icon and the regular button style. A KeyboardManager
 * maps Enter to Delete and Escape to Cancel. addListener and removeListener register a listener
 * with both the buttons and the key mapper, so clicks and key presses reach the same listener as
 * the same command strings.
 */
package CVS.news.ui;

import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.IconLoader;

import java.awt.event.KeyEvent;
import java.util.Objects;

import javax.swing.JComponent;

class HistoryActionPopup  extends ControlPane
{

	private KeyboardManager keyMapper;
	final EditHistoryPanel owner;

	public HistoryActionPopup(EditHistoryPanel _owner,  int type, int gap, String Delete, String DeleteAll, String Cancel)
	{
		super(type, gap);
		// A null owner fails here at once.
		this.owner = Objects.requireNonNull(_owner);
		
		addTextButton("Delete", Delete);
		addTextButton("Delete All", DeleteAll);
		addTextButton("Cancel", Cancel);


		keyMapper = new KeyboardManager(this);
		// Binding with WHEN_IN_FOCUSED_WINDOW lets Enter and Escape work wherever focus sits in
		// the window, such as in the history list.
		keyMapper.registerAction(new KeyActionDescriptor("Delete", KeyEvent.VK_ENTER), JComponent.WHEN_IN_FOCUSED_WINDOW);
		keyMapper.registerAction(new KeyActionDescriptor("Cancel", KeyEvent.VK_ESCAPE), JComponent.WHEN_IN_FOCUSED_WINDOW);

		setControlIcon("Delete", IconLoader.loadIcon("Delete trash"));
		setControlIcon("Delete All", IconLoader.loadIcon("Delete trash"));
		setControlIcon("Cancel", IconLoader.loadIcon("cancel"));
		
		setControlUI("Delete", StyledButtonUI.createRegular());
		setControlUI("Delete All", StyledButtonUI.createRegular());
		setControlUI("Cancel", StyledButtonUI.createRegular());
	}
	


	/**
	* releases the key bindings before disposing the panel
	*
	**/
	@Override
	public void dispose()
	{

		keyMapper.release();

		super.dispose();
	}


	@Override
	public void addListener(StringActionListener listener)
	{
		super.addListener(listener);
		keyMapper.addActionListener(listener);
	}

	@Override
	public void removeListener(StringActionListener listener)
	{
		super.removeListener(listener);
		keyMapper.removeActionListener(listener);
	}
}
