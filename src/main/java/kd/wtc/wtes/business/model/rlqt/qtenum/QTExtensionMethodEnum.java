/*
 * Lists the two extension methods with their stored codes.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTExtensionMethodEnum {

    /**
     * 按原方法顺延相同天数
     */
    EX_METHOD_OLD("A"),
    /**
     * 延期至后续最近的一个工作日再起算
     */
    EX_METHOD_FUTURE("B");

    public final String type;

    QTExtensionMethodEnum(String type) {
        this.type = type;
    }

    /**
     * Returns the constant whose type equals the argument under Objects.equals; codes are
     * case-sensitive, so "b" and null both return null.
     */
    public static QTExtensionMethodEnum getByType(String type) {

        for (QTExtensionMethodEnum value : QTExtensionMethodEnum.values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
