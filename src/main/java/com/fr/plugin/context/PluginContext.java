package com.fr.plugin.context;

import com.fr.plugin.context.hotdeploy.HotDeployToolKit;

/**
 * 插件上下文, 提供热部署相关的工具方法。
 */
public interface PluginContext extends HotDeployToolKit {

}
