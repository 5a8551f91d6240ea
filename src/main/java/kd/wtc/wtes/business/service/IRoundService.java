/*
 * Declares a query for round rule wrappers keyed by a Long id.
 */
package kd.wtc.wtes.business.service;

import java.util.Map;

import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;

public interface IRoundService {

    Map<Long, RoundWrapper> queryAllRoundRule();
}
