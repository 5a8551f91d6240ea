// Stand-in for the WTC retrieval match type (kd.wtc.wtbd): whether a rule-match dimension stands for a whole bill or one entry row of it.
package kd.wtc.wtbd.business.retrieval.service;

public enum RetrievalRuleMatchType {
    head,
    entry
}
