/*
 * Names where a time point came from and gives each source its own bit (BILL 1, SHIFT_CARD 2,
 * EFFECT_CARD 4, CARD_SUPPOSED_IN 8, CARD_SUPPOSED_OUT 16, TIME_AFFILIATION 32; CARD_AND_SHIFT is
 * 2 | 4 = 6, NONE 0). TimePointSource ORs these bits for points on the same instant, and
 * fromStatus turns a merged value back into one source.
 */
package kd.wtc.wtes.common.pairtime;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 时间点来源。
 * <p>
 * 每个来源占一个状态位，组合来源（如 {@link #CARD_AND_SHIFT}）包含其组成来源的状态位，
 * 可用 {@link #hasStatus(SourceCode)} 判断是否包含某个来源。编号（number）即原始时段
 * （wtte_timebucketraw）中开始、结束时间点来源字段的取值。
 */
public enum SourceCode {
    /**
     * 无来源
     */
    NONE("0", 0, new MultiLangEnumBridge("无", "SourceCode_0", "wtc-wtes-business")),
    /**
     * 单据
     */
    BILL("1", 1, new MultiLangEnumBridge("单据", "SourceCode_1", "wtc-wtes-business")),
    /**
     * 班次
     */
    SHIFT_CARD("2", 1 << 1, new MultiLangEnumBridge("班次", "SourceCode_2", "wtc-wtes-business")),
    /**
     * 有效卡
     */
    EFFECT_CARD("3", 1 << 2, new MultiLangEnumBridge("有效卡", "SourceCode_3", "wtc-wtes-business")),
    /**
     * 有效卡与班次时间点重合
     */
    CARD_AND_SHIFT("4", (1 << 1) | (1 << 2), new MultiLangEnumBridge("有效卡和班次", "SourceCode_4", "wtc-wtes-business")),
    /**
     * 应上班打卡点
     */
    CARD_SUPPOSED_IN("5", 1 << 3, new MultiLangEnumBridge("应上班卡", "SourceCode_5", "wtc-wtes-business")),
    /**
     * 应下班打卡点
     */
    CARD_SUPPOSED_OUT("6", 1 << 4, new MultiLangEnumBridge("应下班卡", "SourceCode_6", "wtc-wtes-business")),
    /**
     * 时间归属切分点
     */
    TIME_AFFILIATION("7", 1 << 5, new MultiLangEnumBridge("时间归属", "SourceCode_7", "wtc-wtes-business")),
    ;

    private final String number;

    /**
     * 状态位
     */
    private final int status;

    private final MultiLangEnumBridge name;

    SourceCode(String number, int status, MultiLangEnumBridge name) {
        this.number = number;
        this.status = status;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name.loadKDString();
    }

    int getStatus() {
        return status;
    }

    /**
     * 是否包含给定来源（组合来源包含其每个组成来源；NONE 只包含 NONE）
     */
    public boolean hasStatus(SourceCode sourceCode) {
        if (sourceCode == null) {
            return false;
        }
        // Without this branch NONE would match every source, since any status masked with 0 equals
        // 0.
        if (sourceCode.status == 0) {
            return this.status == 0;
        }
        // All bits of the argument must be present: CARD_AND_SHIFT.hasStatus(EFFECT_CARD) gives 6
        // & 4 = 4, true, while EFFECT_CARD.hasStatus(CARD_AND_SHIFT) gives 4 & 6 = 4, not 6,
        // false.
        return (this.status & sourceCode.status) == sourceCode.status;
    }

    /**
     * 是否应上班打卡点
     */
    public boolean isCardSupposedIn() {
        return hasStatus(CARD_SUPPOSED_IN);
    }

    /**
     * 是否应下班打卡点
     */
    public boolean isCardSupposedOut() {
        return hasStatus(CARD_SUPPOSED_OUT);
    }

    /**
     * 由合并后的状态位得到来源。
     * <p>
     * 状态位恰好对应一个来源时取该来源；否则按 应上/下班卡 > 有效卡和班次 > 有效卡 > 班次 > 单据 > 时间归属 的优先级取，
     * 同时是应上班卡和应下班卡时取 preferred 对应的一个。
     *
     * @param status    合并后的状态位
     * @param preferred 最先加入的来源
     * @return 来源
     */
    static SourceCode fromStatus(int status, SourceCode preferred) {
        // An exact match wins first, so 6 resolves to CARD_AND_SHIFT and 0 to NONE before any bit
        // test runs.
        for (SourceCode sourceCode : SourceCode.values()) {
            if (sourceCode.status == status) {
                return sourceCode;
            }
        }
        boolean supposedIn = (status & CARD_SUPPOSED_IN.status) != 0;
        boolean supposedOut = (status & CARD_SUPPOSED_OUT.status) != 0;
        if (supposedIn && supposedOut) {
            // For 8 | 16 = 24, OUT is returned only when the first source was OUT; any other first
            // source yields IN.
            return preferred == CARD_SUPPOSED_OUT ? CARD_SUPPOSED_OUT : CARD_SUPPOSED_IN;
        }
        if (supposedIn) {
            return CARD_SUPPOSED_IN;
        }
        if (supposedOut) {
            return CARD_SUPPOSED_OUT;
        }
        // Example: 1 | 2 | 4 = 7 has no exact match and no supposed-card bit, and 7 & 6 = 6, so it
        // resolves to CARD_AND_SHIFT ahead of BILL.
        if ((status & CARD_AND_SHIFT.status) == CARD_AND_SHIFT.status) {
            return CARD_AND_SHIFT;
        }
        if ((status & EFFECT_CARD.status) != 0) {
            return EFFECT_CARD;
        }
        if ((status & SHIFT_CARD.status) != 0) {
            return SHIFT_CARD;
        }
        if ((status & BILL.status) != 0) {
            return BILL;
        }
        if ((status & TIME_AFFILIATION.status) != 0) {
            return TIME_AFFILIATION;
        }
        // Only a value with no defined bit set, such as 64, gets here; 0 already matched NONE
        // above.
        return NONE;
    }
}
