/*
 * Serializable type with no fields of its own beyond a fixed serialVersionUID.
 */
package kd.wtc.wtes.business.model.access;

import java.io.Serializable;

/**
 * 条件表达式类型（规则条件 JSON 中的表达式列表元素）
 */
public class ExpressType implements Serializable {

    private static final long serialVersionUID = 4410913164436317446L;
}
