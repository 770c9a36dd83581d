/*
 * Shows algorithm log text in a read-only text area inside a titled scroll pane. The constructor
 * registers the panel with AlgoLogger, so each string passed to consume goes to appendLog.
 * appendLog checks, before appending, whether the view is at the bottom, and only then queues the
 * shared ScrollToBottomTask, which later calls scrollToBottom.
 */
package CVS.algo.tester;

import CVS.ComponentsV2.ComponentPanel;
import CVS.K.algo.AlgoLogger;
import CVS.K.algo.IdSequence;
import CVS.util.ThreadSupport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LogPanel extends ComponentPanel implements IdSequence {
	private JScrollPane scrollPane;
	private JTextArea textArea = new JTextArea();
	private ScrollToBottomTask scrollTask;

	public LogPanel() {
		textArea.setText("the logs go here...");
		textArea.setEditable(false);

		scrollTask = new ScrollToBottomTask(this);
		scrollPane = new JScrollPane(textArea);
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
		setBorder(BorderFactory.createTitledBorder("Logs"));
		setHeight2(300);
		AlgoLogger.addListener(this);
	}

	@Override
	public void release() {
		if (canClose()) {
			return;
		}
		AlgoLogger.removeListener(this);
		super.release();
	}

	public void clearLog() {
		textArea.setText("");
	}

	public void appendLog(String argValue) {
		boolean setCaret = false;

		// The geometry is read before the append. For example, a view 200 high at y=300 on content
		// 500 high counts as at the bottom (300+200=500), and content shorter than the view also
		// counts.
		Rectangle rec1 = scrollPane.getViewport().getViewRect();
		Dimension dim1 = scrollPane.getViewport().getViewSize();

		// Only follow the new text when the view is already at the bottom
		if ((dim1.height < rec1.height) || ((rec1.y + rec1.height) == dim1.height)) {
			setCaret = true;
		}

		textArea.append(argValue);

		if (setCaret) {
			// Deferring the scroll through invokeLater lets scrollToBottom read the view size
			// after the appended text has enlarged the area.
			ThreadSupport.invokeLater(scrollTask);
		}
	}
	
	final void scrollToBottom() {
		Rectangle rec1;
		Dimension dim1;
		Point point1;

		rec1 = scrollPane.getViewport().getViewRect();
		dim1 = scrollPane.getViewport().getViewSize();

		if (dim1.height > rec1.height) {
			// Aligns the view's bottom with the content's end and keeps x. Content 500 high with a
			// 200-high view puts the top at y=300.
			point1 = new Point(rec1.x, dim1.height - rec1.height);
			scrollPane.getViewport().setViewPosition(point1);
		}
	}

	@Override
	public void consume(String argLog) {
		appendLog(argLog);
	}

	@Override
	public int nextValue() {
		return 0;
	}
}
