package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtes.business.model.ConfigMix;
import kd.wtc.wtes.business.model.DasoConfData;

/**
 * 缺勤替换、加班置换混合配置
 */
public interface IConfigMixService {

    /**
     * 根据指定日期得到对应的国家地区配置项服务
     *
     * @param querySDate   时间范围的起始日
     * @param queryEDate   时间范围的终止日
     * @param countryId    国家地区 Id
     * @return ConfigMix
     */
    ConfigMix queryByCountry(LocalDate querySDate, LocalDate queryEDate, Long countryId);

    /**
     * 当次计算涉及的混合配置
     * @param dataDys
     * @param attPersonIdList
     */
    DasoConfData dasoConfData(Collection<DynamicObject> dataDys, List<Long> attPersonIdList);

}
