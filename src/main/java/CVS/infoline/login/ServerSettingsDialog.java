/*
 * A small popup for entering a server address and port, with OK and Cancel buttons. The caller
 * fills it through setAddress and setPort, shows it, then reads isConfirmed, getAddress and
 * getPort once it has closed. Button presses reach onCommand through the listener registered in
 * the constructor. That method records whether the user confirmed and asks the popup to close.
 * Release removes the same listener again.
 */
package CVS.infoline.login;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.editors.IntegerField2;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.contentpanes.CVSModulesFactory;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTextField;

class ServerSettingsDialog extends PopupContent
	{
	private OkCancelPane buttonPanel;
	private IntegerField2 portField;
	private JTextField addressField;

	/**
	 * Set only in onCommand: true after Ok and false after Cancel. A popup closed any other way
	 * keeps its starting false.
	 */
	private boolean confirmed;

	public ServerSettingsDialog()
		{
		setTitle(CVSModulesFactory.getFoneName() + " Server");
		confirmed = false;
		buttonPanel = new OkCancelPane(BoxLayout.X_AXIS, 10);
		// The button pane reports Ok and Cancel through this listener, which leads to onCommand.
		// Release detaches the same listener.
		buttonPanel.addListener(getActionListener());
		portField = new IntegerField2("port");
		addressField = new JTextField();
		buildLayout();
		}

	@Override
	public void release()
		{
		// Returns at once without tearing anything down when canClose() reports true.
		if(canClose())
			return;

		// Order: commit the port field, detach the listener added in the constructor, release the
		// button pane, then release the base popup.
		portField.commit();
		buttonPanel.removeListener(getActionListener());
		buttonPanel.release();
		super.release();
		}

	private void buildLayout()
		{
		ComponentPanel main = new ComponentPanel();
		ComponentPanel addrContent = new ComponentPanel();
		JLabel addrLabel = new JLabel("Address:");

		// Each row is label, 10-pixel gap, glue, field, so the glue pushes the field toward the
		// right edge.
		addrContent.setLayout(new BoxLayout(addrContent, BoxLayout.X_AXIS));
		addrContent.add(addrLabel);
		addrContent.add(Box.createHorizontalStrut(10));
		addrContent.add(Box.createHorizontalGlue());
		addrContent.add(addressField);

		ComponentPanel portContent = new ComponentPanel();
		JLabel portLabel = new JLabel("Port:");

		// The port field gets a fixed 50 by 20 size, while the address field is left free to
		// stretch along its row.
		portField.setFixedSize(50, 20);
		portContent.setLayout(new BoxLayout(portContent, BoxLayout.X_AXIS));
		portContent.add(portLabel);
		portContent.add(Box.createHorizontalStrut(10));
		portContent.add(Box.createHorizontalGlue());
		portContent.add(portField);

		main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
		// Vertical glue above and below centres the two rows in the middle area, with a 10-pixel
		// gap between them.
		main.add(Box.createVerticalGlue());
		main.add(addrContent);
		main.add(Box.createVerticalStrut(10));
		main.add(portContent);
		main.add(Box.createVerticalGlue());
		setLayout(new BorderLayout(10, 10));
		add(main, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		}

	@Override
	protected void onCommand(String command)
		{
		if(command.equals("Ok"))
			{
			this.confirmed = true;
			requestClose();
			}
		else
			if(command.equals("Cancel"))
				{
				this.confirmed = false;
				requestClose();
				}
			else
				super.onCommand(command);
		}

	@Override
	protected void onOpened()
		{
		super.onOpened();
		addressField.requestFocusInWindow();
		}

	public boolean isConfirmed()
		{
		return confirmed;
		}

	public void setAddress(String address)
		{
		this.addressField.setText(address);
		}

	public String getAddress()
		{
		return addressField.getText();
		}

	public void setPort(int port)
		{
		// Stored as text. getPort reads it back through the integer field's getValue.
		this.portField.setText(String.valueOf(port));
		}

	public int getPort()
		{
		return portField.getValue();
		}
	}
