package CVS.contingency3;

import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;

import java.awt.BorderLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTabbedPane;

/**
 * Editor for an OCO exit: one tab per part of the exit, each holding the editor of that part.
 * Values are passed to the editor of the part type they belong to.
 */
class TabbedOrderPanel extends ContingencyEditorBase {
	/**
	 * Part editors by part type, in the order of the configuration. Filled while the base
	 * constructor passes the values in, so it is created on first use.
	 */
	private Map<OrderType, ContingencyEditorBase> editors;

	public TabbedOrderPanel(ExitConfig config) {
		super(config);
		JTabbedPane tabs = new JTabbedPane();
		for (OrderType part : (Iterable<OrderType>) config.getTypeOrder()) {
			ContingencyEditorBase editor = getEditor(part);
			if (editor != null) {
				tabs.addTab(part.getDisplayName(), editor);
			}
		}
		this.setLayout(new BorderLayout());
		this.add(tabs, BorderLayout.CENTER);
	}

	private ContingencyEditorBase getEditor(OrderType part) {
		if (editors == null) {
			editors = new LinkedHashMap<OrderType, ContingencyEditorBase>();
		}
		ContingencyEditorBase editor = editors.get(part);
		// An OCO part is never itself an OCO type, so the factory builds a plain part editor.
		if (editor == null && !OrderType.isOco(part)) {
			editor = ExitPanelFactory.create(new ExitConfig(part));
			if (editor != null) {
				editors.put(part, editor);
			}
		}
		return editor;
	}

	@Override
	public void destroy() {
		if (canClose()) {
			return;
		}
		if (editors != null) {
			for (ContingencyEditorBase editor : editors.values()) {
				editor.destroy();
			}
			editors.clear();
		}
		super.destroy();
	}

	@Override
	public void setValue(OrderType type, OrderParameter param, Object v) {
		ContingencyEditorBase editor = getEditor(type);
		if (editor != null) {
			editor.setValue(type, param, v);
		}
	}

	@Override
	public Object getValue(OrderType type, OrderParameter param) {
		ContingencyEditorBase editor = getEditor(type);
		return (editor == null) ? null : editor.getValue(type, param);
	}

}
