package com.fr.data.index;

import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.general.data.index.IndexAbstract;
import com.fr.general.data.index.IndexException;

/**
 * 智能索引
 * Intelligent Index, R(Relational Index)|O(Original Index)
 */
public class IntelligentIndex extends AbstractIndex {
	
	/**
	 * Null until buildIndex runs; search and searchAll throw NullPointerException before that.
	 */
	private IndexAbstract proxyIndex;
	
	public IntelligentIndex() {
		super();
	}

	/**
	 * 构造函数
	 * @param dm 数据模型.
	 * @param column 列号
	 */
	public IntelligentIndex(DataModel dm, int column) {
		super(dm, column);
	}
	
	/**
	 * 搜索特定值的对象索引
	 * @param key 关键字
	 * @return 对象索引
	 */
	public int search(Object key) {
		return proxyIndex.search(key);
	}

    /**
     * 寻找特定值的所有对象索引
     * @param key 关键字
     * @return 对象索引数组
     */
    public int[] searchAll(Object key) {
        return proxyIndex.searchAll(key);
    }
    
	/**
	 * 构造索引
	 * @exception IndexException 索引异常
	 */
	@Override
	public void buildIndex() throws IndexException {
		proxyIndex = IndexProcessFactory.createIndex(dataModel, column);
		// If the factory-made index fails to build, an OriginalIndex replaces it; an
		// IndexException from that second build reaches the caller.
		try {
			proxyIndex.build();
		} catch (IndexException e) {
			FRLogger.getLogger().info(e.getMessage());
			//生成关系索引失败，生成O索引
			proxyIndex = new OriginalIndex(dataModel, column);
			proxyIndex.build();
		}
	}
}
