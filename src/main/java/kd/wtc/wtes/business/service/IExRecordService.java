/*
 * Declares one operation that saves a list of ExRecordDTO objects in a batch.
 */
package kd.wtc.wtes.business.service;

import java.util.List;

import kd.wtc.wtes.business.model.exrecord.ExRecordDTO;

public interface IExRecordService {
    void batchSaveExRecords(List<ExRecordDTO> exRecordDTOList);
}
