/*
 * Represents one time point used when cutting a day into periods. It carries the point type, the
 * time, a source, an in/out tag and optional bill data. Each point is built with its own source.
 * merge then joins points at the same moment, so they share one source object and fill in each
 * other's missing tag and bill fields. Type and time are final, so they stay as constructed.
 */
package kd.wtc.wtes.common.pairtime;

import java.util.Date;

import kd.wtc.wtes.common.enums.BillNonPlanEnum;

/**
 * 切分时段用的时间点（卡点）。
 * <p>
 * 点类型（pointType）表示该时间点的性质（上班卡、下班卡、休息开始、单据开始等），
 * 切分时按时间先后依次处理，状态按点类型切换；同一时刻的多个卡点通过 {@link #merge(AbstractCardPoint)} 合并。
 */
public class AbstractCardPoint {

    /**
     * 点类型
     */
    private final int pointType;

    /**
     * 时间点，无时长的单据卡点为占位时间
     */
    private final Date timePoint;

    /**
     * 时间点来源，同一时刻的卡点合并后共用一个来源对象
     */
    private TimePointSource source;

    /**
     * 进出卡标识：0 未标识，1 上班卡，2 下班卡
     */
    private int inCardTag;

    /**
     * 单据 id
     */
    private long billId;

    /**
     * 单据分录 id
     */
    private long billEntryId;

    /**
     * 单据类型 id
     */
    private long billType;

    /**
     * 单据时长（秒），用于无时长单据
     */
    private Long billTime;

    /**
     * 无计划日单据的时长口径
     */
    private BillNonPlanEnum billNonPlan;

    /**
     * Creates a point with no in/out tag (0).
     */
    public AbstractCardPoint(int pointType, Date timePoint, SourceCode sourceCode) {
        this(pointType, timePoint, sourceCode, 0);
    }

    /**
     * @param pointType  点类型
     * @param timePoint  时间点
     * @param sourceCode 来源
     * @param inCardTag  进出卡标识：1 上班，2 下班
     */
    public AbstractCardPoint(int pointType, Date timePoint, SourceCode sourceCode, int inCardTag) {
        this.pointType = pointType;
        this.timePoint = timePoint;
        // Each point starts with its own source, and sharing only arises through merge.
        this.source = new TimePointSource(sourceCode);
        this.inCardTag = inCardTag;
    }

    /**
     * 合并同一时刻的另一个卡点：两个卡点的来源合并为同一个来源对象（双方共用），
     * 缺少进出卡标识或单据信息的一方取另一方的值。点类型各自保留。
     *
     * @param other 同一时刻的卡点
     */
    public void merge(AbstractCardPoint other) {
        // Merging with null or with the point itself changes nothing.
        if (other == null || other == this) {
            return;
        }
        // The other point's source is folded into this one's and then replaced by it. After
        // A.merge(B) and A.merge(C), all three points hold A's source object, and a later merge
        // between two of them skips this step because the sources are already the same object.
        if (other.source != this.source) {
            this.source.merge(other.source);
            other.source = this.source;
        }
        // Only an unset tag (0) is filled: if this is 0 and the other is 2, both end as 2, while
        // tags 1 and 2 are both left unchanged.
        if (this.inCardTag == 0) {
            this.inCardTag = other.inCardTag;
        } else if (other.inCardTag == 0) {
            other.inCardTag = this.inCardTag;
        }
        // Bill data moves only from the point with a bill to the one without; if both have
        // non-zero bill ids, each keeps its own.
        if (this.billId == 0L && other.billId != 0L) {
            copyBillInfo(other, this);
        } else if (other.billId == 0L && this.billId != 0L) {
            copyBillInfo(this, other);
        }
    }

    private static void copyBillInfo(AbstractCardPoint from, AbstractCardPoint to) {
        to.billId = from.billId;
        to.billEntryId = from.billEntryId;
        to.billType = from.billType;
        // billTime and billNonPlan are copied only when the target has none, whereas the bill id,
        // entry id and type are always overwritten.
        if (to.billTime == null) {
            to.billTime = from.billTime;
        }
        if (to.billNonPlan == null) {
            to.billNonPlan = from.billNonPlan;
        }
    }

    public int getPointType() {
        return pointType;
    }

    public Date getTimePoint() {
        return timePoint;
    }

    public TimePointSource getSource() {
        return source;
    }

    public int getInCardTag() {
        return inCardTag;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public long getBillEntryId() {
        return billEntryId;
    }

    public void setBillEntryId(long billEntryId) {
        this.billEntryId = billEntryId;
    }

    public long getBillType() {
        return billType;
    }

    public void setBillType(long billType) {
        this.billType = billType;
    }

    public Long getBillTime() {
        return billTime;
    }

    public void setBillTime(Long billTime) {
        this.billTime = billTime;
    }

    public BillNonPlanEnum getBillNonPlan() {
        return billNonPlan;
    }

    public void setBillNonPlan(BillNonPlanEnum billNonPlan) {
        this.billNonPlan = billNonPlan;
    }

    @Override
    public String toString() {
        // billTime and billNonPlan are left out of the printed text.
        return "AbstractCardPoint{pointType=" + pointType + ", timePoint=" + timePoint + ", source=" + source
                + ", inCardTag=" + inCardTag + ", billId=" + billId + ", billEntryId=" + billEntryId
                + ", billType=" + billType + '}';
    }
}
