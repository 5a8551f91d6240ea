// Stand-in for the WTC task framework's sharding detail (kd.wtc.wtbs): the person and att file one task-detail row stands for.
package kd.wtc.wtbs.business.task.sharding.std;

import java.io.Serializable;

public class WTCTaskCalShardingDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long attPersonId;
    private Long attFileBoId;
    private Long attFileId;

    public WTCTaskCalShardingDetail() {
    }

    public WTCTaskCalShardingDetail(Long attPersonId, Long attFileBoId, Long attFileId) {
        this.attPersonId = attPersonId;
        this.attFileBoId = attFileBoId;
        this.attFileId = attFileId;
    }

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Long getAttFileId() {
        return attFileId;
    }

    public void setAttFileId(Long attFileId) {
        this.attFileId = attFileId;
    }
}
