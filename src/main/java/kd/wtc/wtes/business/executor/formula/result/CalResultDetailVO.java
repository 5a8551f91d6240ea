package kd.wtc.wtes.business.executor.formula.result;

//计算明细
public class CalResultDetailVO {
}
