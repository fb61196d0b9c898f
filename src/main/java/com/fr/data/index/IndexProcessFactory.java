/*
 * Decides how a column index over a DataModel gets built: a plugin IndexProcessor registered under
 * "IndexProcessor" if there is one, otherwise a BinarySearchIndex. The processor is looked up once
 * when the class loads, and again after each successful plugin read, so createIndex uses the
 * result of the latest lookup.
 */
package com.fr.data.index;

import com.fr.general.GeneralContext;
import com.fr.general.data.DataModel;
import com.fr.general.data.index.IndexAbstract;
import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.IndexProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.plugin.PluginReadListener;

/**
 * 生成索引的对象工厂.
 * 适应插件情况,存在情况下用插件,不存在插件的情况下默认用二分查找索引
 */
public class IndexProcessFactory {
	// 插件的算法
	private static IndexProcessor processor;

	private static IndexProcessor getPluginProcessor() {
		ExtraClassManagerProvider manager = StableFactory.getMarkedObject(
				"ExtraClassManager",
				ExtraClassManagerProvider.class);
		if (manager != null) {
			return (IndexProcessor) manager.getSingle("IndexProcessor");
		}
		return null;
	}
	
	static {
		processor = getPluginProcessor();
        GeneralContext.addPluginReadListener(new PluginReadListener() {
            
            public void success(PluginReadListener.Status status) {
                processor = getPluginProcessor();                
            }
        });
	}
	
	public static IndexAbstract createIndex(DataModel dm, int col) {
		// The static field is read once into a local, so a plugin reload that resets it between
		// the null check and the call cannot cause a null dereference.
		IndexProcessor current = processor;
		if(current != null) {
			return current.createIndex(new ObjectHolder(dm), col).get(IndexAbstract.class);
		} else {
			return new BinarySearchIndex(dm, col);
		}
	}
}
