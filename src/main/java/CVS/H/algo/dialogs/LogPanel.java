package CVS.H.algo.dialogs;

import CVS.ComponentsV2.ComponentPanel;
import CVS.algo.AlgoRuntime;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import qst.trading.bridge.ITradingLogger;

/**
 * A panel showing log messages coming from an algorithm.
 * This panel automatically registers and de-registers itself as the listener of the algorithm log.
 * 
 */
public class LogPanel extends ComponentPanel implements ITradingLogger
{
	private JTextArea textArea;
	private AlgoRuntime algo;

	public LogPanel(AlgoRuntime algo)
	{
		this.algo = algo;
		setPreferredSize(new Dimension(400, 200));
		textArea = new JTextArea();
		textArea.setEditable(false);
		
		JScrollPane scrollPane = new JScrollPane(textArea);
		
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);

		// Registered with the algorithm logger here and removed only in dispose().
		algo.getLogger().addLogger(this);
	}
	
	@Override
	public void dispose()
	{
		if (canClose())
			return;

		algo.getLogger().removeLogger(this);
		algo = null;

		textArea.setText("");

		super.dispose();
	}

	@Override
	public void log(String message)
	{
		// Messages that arrive after dispose() has cleared algo are dropped instead of appended.
		if (algo == null)
			return;

		textArea.append(message);
		textArea.append("\n");
	}
}
