/*
 * Holds one data-source combination setting: a country code, three Long ids and a list of
 * BizDataSource entries. buildBizDataSourceList turns form entry rows into that list, and the
 * getDataSource overloads then scan it in order and return the first match or null. The list is
 * null until it is built or set, so each lookup needs it filled first.
 */
package kd.wtc.wtes.business.model;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtbs.common.predata.wtbd.PreDataBizType;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * @Description 数据源组合配置
 */
public class ConfigMix {
    private String country;

    private Long tbpcrelcnf;

    private Long attstsmap;

    private Long attitemmap;

    /**
     * Null until buildBizDataSourceList or the setter runs; kept in entry-row order, which decides
     * which entry a lookup returns when several match.
     */
    private List<BizDataSource> bizDataSourceList;


    public Long getTbpcrelcnf() {
        return tbpcrelcnf;
    }

    public void setTbpcrelcnf(Long tbpcrelcnf) {
        this.tbpcrelcnf = tbpcrelcnf;
    }

    public Long getAttstsmap() {
        return attstsmap;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setAttstsmap(Long attstsmap) {
        this.attstsmap = attstsmap;
    }

    public Long getAttitemmap() {
        return attitemmap;
    }

    public void setAttitemmap(Long attitemmap) {
        this.attitemmap = attitemmap;
    }

    public List<BizDataSource> getBizDataSourceList() {
        return bizDataSourceList;
    }

    public void setBizDataSourceList(List<BizDataSource> bizDataSourceList) {
        this.bizDataSourceList = bizDataSourceList;
    }

    /**
     * Replaces the whole list with one entry per row whose biztype is set, and drops rows without
     * one. The extra attribute id comes from exattr.id for biztype PD_1040_S and from
     * attendattr.id for PD_1050_S, and stays null for any other type. The name is looked up in
     * dataSourceMap by data-source id and is null when absent. The time-sequenced setting comes
     * from dasoConfData, which returns TimeSeqBo.empty() for unknown ids.
     */
    public void buildBizDataSourceList(DynamicObjectCollection entryentity, Map<Long,String> dataSourceMap, DasoConfData dasoConfData) {
        List<BizDataSource> bizDataSources = Lists.newArrayList();
        for (DynamicObject dynamicObject : entryentity) {
            DynamicObject biztype = dynamicObject.getDynamicObject("biztype");
            if (biztype == null) {
                continue;
            }
            long bizTypeId = biztype.getLong("id");
            Long exAttrId = null;
            if (bizTypeId == PreDataBizType.PD_1040_S.longValue()) {
                exAttrId = dynamicObject.getLong("exattr.id");
            } else if (bizTypeId == PreDataBizType.PD_1050_S.longValue()) {
                exAttrId = dynamicObject.getLong("attendattr.id");
            }
            Long datasourceId = dynamicObject.getLong("datasource.id");

            BizDataSource bizDataSource = new BizDataSource(biztype.getString("number"), exAttrId, datasourceId, dataSourceMap.get(datasourceId),dasoConfData.getByBid(datasourceId));
            bizDataSources.add(bizDataSource);
        }
        setBizDataSourceList(bizDataSources);
    }

    /**
     * Maps rows the same way as the overload above, but builds each entry without the
     * time-sequenced setting.
     */
    @Deprecated
    public void buildBizDataSourceList(DynamicObjectCollection entryentity, Map<Long,String> dataSourceMap) {
        List<BizDataSource> bizDataSources = Lists.newArrayList();
        for (DynamicObject dynamicObject : entryentity) {
            DynamicObject biztype = dynamicObject.getDynamicObject("biztype");
            if (biztype == null) {
                continue;
            }
            long bizTypeId = biztype.getLong("id");
            Long exAttrId = null;
            if (bizTypeId == PreDataBizType.PD_1040_S.longValue()) {
                exAttrId = dynamicObject.getLong("exattr.id");
            } else if (bizTypeId == PreDataBizType.PD_1050_S.longValue()) {
                exAttrId = dynamicObject.getLong("attendattr.id");
            }
            Long datasourceId = dynamicObject.getLong("datasource.id");
            BizDataSource bizDataSource = new BizDataSource(biztype.getString("number"), exAttrId, datasourceId, dataSourceMap.get(datasourceId));
            bizDataSources.add(bizDataSource);
        }
        setBizDataSourceList(bizDataSources);
    }

    /**
     * Returns the first entry whose biztype equals the enum's code and whose extra attribute id
     * equals exattr. Objects.equals lets a null exattr match entries built with a null attribute,
     * such as rows of a type other than PD_1040_S or PD_1050_S.
     */
    public BizDataSource getDataSource(BizTypeEnum biztype, Long exattr) {
        for (BizDataSource bizDataSource : bizDataSourceList) {
            if (bizDataSource.getBiztype().equals(biztype.code)) {
                if (Objects.equals(bizDataSource.getExattr(), exattr)) {
                    return bizDataSource;
                }
            }
        }
        return null;
    }

    /**
     * Ignores the extra attribute, so when several rows share a biztype the earliest one in the
     * list wins.
     */
    public BizDataSource getDataSource(BizTypeEnum biztype) {
        for (BizDataSource bizDataSource : bizDataSourceList) {
            if (bizDataSource.getBiztype().equals(biztype.code)) {
                return bizDataSource;
            }
        }
        return null;
    }

    /**
     * Matches on data-source id only; a null argument matches no entry because Long.equals(null)
     * is false.
     */
    public BizDataSource getDataSource(Long dasoConfId) {
        for (BizDataSource bizDataSource : bizDataSourceList) {
            if (bizDataSource.getDatasourceId().equals(dasoConfId)) {
                return bizDataSource;
            }
        }
        return null;
    }

}
