/*
 * Holds one business data source setting: business type, exattr, data source id, a JSON filter
 * condition string and, for period-based data, a time sequence of DasoConf. getCondition turns the
 * string into an AccessDto on first use and caches it.
 */
package kd.wtc.wtes.business.model;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * @desc: data source conf
 */
public class BizDataSource {

    private String biztype;
    private Long exattr;
    private Long datasourceId;
    private String coditionStr;
    /**
     * 带期间的数据情况，用此字段
     */
    private TimeSeqBo<DasoConf> dasoConfTimeSeqBo;
    /**
     * Transient, so Java serialization drops it; getCondition parses coditionStr again when this
     * field is null.
     */
    private transient AccessDto accessDto;

    /**
     * Leaves dasoConfTimeSeqBo null.
     */
    public BizDataSource(String biztype, Long exattr, Long buildDatasourceId, String coditionStr){
        this.biztype = biztype;
        this.exattr = exattr;
        this.datasourceId = buildDatasourceId;
        this.coditionStr = coditionStr;
    }

    public BizDataSource(String biztype, Long exattr, Long buildDatasourceId, String coditionStr, TimeSeqBo<DasoConf> dasoConfTimeSeqBo){
        this.biztype = biztype;
        this.exattr = exattr;
        this.datasourceId = buildDatasourceId;
        this.coditionStr = coditionStr;
        this.dasoConfTimeSeqBo = dasoConfTimeSeqBo;
    }

    public String getBiztype() {
        return biztype;
    }

    public void setBiztype(String biztype) {
        this.biztype = biztype;
    }

    public Long getExattr() {
        return exattr;
    }

    public void setExattr(Long exattr) {
        this.exattr = exattr;
    }

    public Long getDatasourceId() {
        return datasourceId;
    }

    public void setDatasourceId(Long datasourceId) {
        this.datasourceId = datasourceId;
    }

    public String getCoditionStr() {
        return coditionStr;
    }

    public TimeSeqBo<DasoConf> getDasoConfTimeSeqBo() {
        return dasoConfTimeSeqBo;
    }

    public AccessDto getCondition(){
        if(accessDto == null){
            try{
                // Parsed only once. Any parse failure becomes a WtesException whose message
                // includes the condition string.
                accessDto = SerializationUtils.fromJsonString(this.coditionStr, AccessDto.class);
            }catch(Exception e){
                throw new WtesException(e, ResManager.loadKDString("无法解析过滤表达式:", "AccessServiceImpl_1", "wtc-wtes-business", coditionStr));
            }
        }
        return accessDto;
    }

    /**
     * Does not clear accessDto, so once getCondition has run it keeps returning the earlier parse.
     */
    public void setCoditionStr(String coditionStr) {
        this.coditionStr = coditionStr;
    }

}
