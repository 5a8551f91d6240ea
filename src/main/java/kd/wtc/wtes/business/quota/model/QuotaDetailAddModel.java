/*
 * An immutable-after-build value that holds one quota detail row: file and file boid ids, quota
 * type, row id, amount, three dates and a conversion flag. Instances come only from with() and its
 * Builder, which writes the fields directly and gives the object up once build is called.
 */
package kd.wtc.wtes.business.quota.model;

import java.math.BigDecimal;
import java.util.Date;

public class QuotaDetailAddModel {
    private Long attFileBoId;
    private Long attFileId;
    private Long qtTypeId;
    private Long id;

    /**
     * 字段 entryentity.value
     */
    private BigDecimal value;

    /**
     * 字段 entryentity.genestartdate
     */
    private Date geneStartDate;


    /**
     * 字段 entryentity.useenddate
     */
    private Date useEndDate;

    /**
     * 字段 entryentity.usestartdate
     */
    private Date useStartDate;

    /**
     * 字段 isdpconvert
     */
    private boolean isDpConvert;

    /**
     * Each call starts a new, blank model inside a new Builder.
     */
    public static Builder with() {
        return new Builder(new QuotaDetailAddModel());
    }

    /**
     * The setters can be called in any order; fields that are never set stay null, and isDpConvert
     * stays false.
     */
    public static class Builder {
        protected QuotaDetailAddModel quotaDetailAddModel;

        protected Builder(QuotaDetailAddModel quotaDetailAddModel) {
            this.quotaDetailAddModel = quotaDetailAddModel;
        }

        public Builder id(Long id) {
            this.quotaDetailAddModel.id = id;
            return this;
        }

        public Builder qtTypeId(Long qtTypeId) {
            this.quotaDetailAddModel.qtTypeId = qtTypeId;
            return this;
        }

        public Builder attFileId(Long attFileId) {
            this.quotaDetailAddModel.attFileId = attFileId;
            return this;
        }

        public Builder attFileBoId(Long attFileBoId) {
            this.quotaDetailAddModel.attFileBoId = attFileBoId;
            return this;
        }


        public Builder value(BigDecimal value) {
            this.quotaDetailAddModel.value = value;
            return this;
        }

        public Builder isDpConvert(boolean isDpConvert) {
            this.quotaDetailAddModel.isDpConvert = isDpConvert;
            return this;
        }


        public Builder geneStartDate(Date geneStartDate) {
            this.quotaDetailAddModel.geneStartDate = geneStartDate;
            return this;
        }


        public Builder useEndDate(Date useEndDate) {
            this.quotaDetailAddModel.useEndDate = useEndDate;
            return this;
        }


        public Builder useStartDate(Date useStartDate) {
            this.quotaDetailAddModel.useStartDate = useStartDate;
            return this;
        }

        /**
         * The builder drops its reference, so a second build returns null, and any setter called
         * after build throws NullPointerException.
         */
        public QuotaDetailAddModel build() {
            QuotaDetailAddModel tmp = this.quotaDetailAddModel;
            this.quotaDetailAddModel = null;
            return tmp;
        }

    }


    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public Long getAttFileId() {
        return attFileId;
    }

    public Long getQtTypeId() {
        return qtTypeId;
    }

    public BigDecimal getValue() {
        return value;
    }


    public Date getGeneStartDate() {
        return geneStartDate;
    }

    public boolean isDpConvert() {
        return isDpConvert;
    }

    public Date getUseEndDate() {
        return useEndDate;
    }

    public Date getUseStartDate() {
        return useStartDate;
    }

    public Long getId() {
        return id;
    }
}
