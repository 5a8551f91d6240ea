package kd.wtc.wtes.common.util;

/**
 * 断言工具：校验失败时抛出 {@link IllegalArgumentException} 或 {@link IllegalStateException}。
 */
public final class Assert {

    private Assert() {
    }

    /**
     * 校验对象非空
     *
     * @param object 待校验对象
     * @param name   对象名称或完整的提示信息
     */
    public static void nonNull(Object object, String name) {
        if (object == null) {
            throw new IllegalArgumentException(message(name, "could not be null"));
        }
    }

    /**
     * 校验字符串非空白
     *
     * @param text 待校验字符串
     * @param name 字符串名称或完整的提示信息
     */
    public static void notBlank(String text, String name) {
        if (!Strings.isNotBlank(text)) {
            throw new IllegalArgumentException(message(name, "could not be blank"));
        }
    }

    /**
     * 校验参数条件成立
     *
     * @param expression 条件
     * @param message    条件不成立时的提示信息
     */
    public static void isTrue(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * 校验对象状态成立
     *
     * @param expression 条件
     * @param message    条件不成立时的提示信息
     */
    public static void state(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * 只给出名称时补全为完整提示；已是完整句子（含空格）时原样使用
     */
    private static String message(String name, String suffix) {
        if (name == null) {
            return "Argument " + suffix;
        }
        return name.indexOf(' ') >= 0 ? name : name + " " + suffix;
    }
}
