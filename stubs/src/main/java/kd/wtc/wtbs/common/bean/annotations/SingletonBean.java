// Stand-in for the WTC base module's bean marker (kd.wtc.wtbs.common.bean.annotations): WTCAppContextHelper.getBean hands out one shared instance of a class marked with it.
package kd.wtc.wtbs.common.bean.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SingletonBean {
}
