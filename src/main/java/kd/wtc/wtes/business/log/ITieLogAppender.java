package kd.wtc.wtes.business.log;

/**
 * TIE 日志输出
 */
public interface ITieLogAppender {
}
