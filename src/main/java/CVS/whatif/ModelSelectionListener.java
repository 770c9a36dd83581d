package CVS.whatif;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

/**
 * 模型选择侦听器
 * 
 * 当一个模型被选中时被激发，转发一个<code>model</code>动作
 */
class ModelSelectionListener implements ValueListener {
    /** 拥有该侦听器的面板 */
    final ModelSelectorPanel owner;
    
	/**
	 * 构造器
	 * 
	 * @param owner 拥有该侦听器的面板
	 */
    ModelSelectionListener(ModelSelectorPanel owner) {
        Objects.requireNonNull(owner);
        
		this.owner = owner;
	}
	
	/**
	 * 当模型被选中时被激发
	 * 
	 * 转发动作
	 */
	public void onModelSelected(String key, ModelChoice value) {
        // 转发动作
        owner.actionPerformed("model");
	}

	/**
	 * @see ValueListener#putString(String, String)
	 */
	@Override
	public void putString(String key, String data) {
	}
	
	/**
	 * @see ValueListener#putBoolean(String, boolean)
	 */
	@Override
	public void putBoolean(String key, boolean data) {
	}

	/**
	 * @see ValueListener#putObject(String, Object)
	 */
	@Override
	public void putObject(String key, Object data) {
	    // Any non-ModelChoice value fails this cast; the key is ignored and every call forwards
	    // the same "model" action.
	    this.onModelSelected(key, (ModelChoice)data);
	}
}
