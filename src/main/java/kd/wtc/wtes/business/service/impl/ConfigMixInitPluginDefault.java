package kd.wtc.wtes.business.service.impl;

import kd.sdk.wtc.wtes.business.tie.init.configmix.TieConfigMixInitPlugin;

/**
 * 配置混合查询扩展点的标准实现：不提供配置混合结果，由 ConfigMixServiceImpl 取系统预置的配置混合
 */
public class ConfigMixInitPluginDefault implements TieConfigMixInitPlugin {
}
