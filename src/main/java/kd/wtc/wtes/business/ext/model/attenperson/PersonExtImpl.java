/*
 * Extension view of the basic person record. It keeps a plain reference to the Person model,
 * carries no version info, and each getter delegates when called.
 */
package kd.wtc.wtes.business.ext.model.attenperson;

import kd.sdk.wtc.wtes.business.tie.model.attenperson.PersonExt;
import kd.wtc.wtbs.business.model.attendperson.Person;

/**
 * description: 人员-扩展类实现类
 *
 */
public class PersonExtImpl implements PersonExt {

    private Person person;

    /**
     * Nothing is read at construction, so a null person is only detected when a getter is first
     * called.
     */
    public PersonExtImpl(Person person) {
        this.person = person;
    }

    /**
     * 获取属性：人员分类
     *
     * @return 人员分类Id
     */
    @Override
    public Long getPersonIndexId() {
        return person.getPersonIndexId();
    }

    /**
     * 获取属性：Bid
     *
     * @return Bid
     */
    @Override
    public Long getBid() {
        return person.getBid();
    }

    /**
     * 获取属性：ID
     *
     * @return ID
     */
    @Override
    public Long getId() {
        return person.getId();
    }

    /**
     * 获取属性：人员编码
     *
     * @return 人员编码
     */
    @Override
    public String getNumber() {
        return person.getNumber();
    }

    /**
     * 获取属性：姓名
     *
     * @return 姓名
     */
    @Override
    public String getName() {
        return person.getName();
    }

    /**
     * 获取属性：头像
     *
     * @return 头像
     */
    @Override
    public String getHeadSculpture() {
        return person.getHeadSculpture();
    }

    /**
     * 获取属性：是否人力云创建
     *
     * @return 是否人力云创建
     */
    @Override
    public boolean isHrCreate() {
        // Returns a primitive boolean, so unlike the Long getters it cannot pass a missing value
        // through as null.
        return person.isHrCreate();
    }
}
