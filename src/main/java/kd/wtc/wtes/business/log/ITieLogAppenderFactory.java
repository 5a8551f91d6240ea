/*
 * Declares a single factory method that supplies an ITieLogAppender instance.
 */
package kd.wtc.wtes.business.log;

/**
 * TIE 日志输出工厂
 */
public interface ITieLogAppenderFactory {

    ITieLogAppender getInstance();

}
