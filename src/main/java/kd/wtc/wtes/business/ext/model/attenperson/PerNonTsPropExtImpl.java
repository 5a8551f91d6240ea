/*
 * Extension view of the person properties that are not versioned. Unlike the versioned wrappers,
 * it has no parent class and takes no time sequence info, so constructing it never touches the
 * wrapped object. Each getter reads the wrapped PerNonTsProp when called, so a null model only
 * fails on first access.
 */
package kd.wtc.wtes.business.ext.model.attenperson;

import java.util.Date;

import kd.sdk.wtc.wtes.business.tie.model.attenperson.PerNonTsPropExt;
import kd.wtc.wtbs.business.model.attendperson.PerNonTsProp;

/**
 * description: 人员(非时间序列)-扩展类实现类
 *
 */
public class PerNonTsPropExtImpl implements PerNonTsPropExt {

    private PerNonTsProp perNonTsProp;

    /**
     * Stores the reference without reading it, so a null argument throws a NullPointerException at
     * the first getter call rather than here.
     */
    public PerNonTsPropExtImpl(PerNonTsProp perNonTsProp) {
        this.perNonTsProp = perNonTsProp;
    }

    /**
     * 获取属性：Id
     *
     * @return Id
     */
    @Override
    public Long getId() {
        return perNonTsProp.getId();
    }

    /**
     * 获取属性：姓名
     *
     * @return 姓名
     */
    @Override
    public String getName() {
        return perNonTsProp.getName();
    }

    /**
     * 获取属性：国籍/地区
     *
     * @return 国籍/地区
     */
    @Override
    public Long getNationality() {
        return perNonTsProp.getNationality();
    }

    /**
     * 获取属性：参加工作日期
     *
     * @return 参加工作日期
     */
    @Override
    public Date getBeginServiceDate() {
        return perNonTsProp.getBeginServiceDate();
    }

    /**
     * 获取属性：性别
     *
     * @return 性别
     */
    @Override
    public Long getGender() {
        return perNonTsProp.getGender();
    }

    /**
     * 获取属性：年龄
     *
     * @return 年龄
     */
    @Override
    public Integer getAge() {
        // Returned as the model's Integer; it is not computed here from getBirthDay.
        return perNonTsProp.getAge();
    }

    /**
     * 获取属性：民族
     *
     * @return 民族
     */
    @Override
    public Long getFolk() {
        return perNonTsProp.getFolk();
    }

    /**
     * 获取属性：婚姻日期
     *
     * @return 婚姻日期
     */
    @Override
    public Date getMarryDate() {
        return perNonTsProp.getMarryDate();
    }

    /**
     * 获取属性：出生日期
     *
     * @return 出生日期
     */
    @Override
    public Date getBirthDay() {
        return perNonTsProp.getBirthDay();
    }
}
