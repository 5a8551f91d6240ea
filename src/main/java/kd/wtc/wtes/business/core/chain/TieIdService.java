package kd.wtc.wtes.business.core.chain;

/**
 * 张弛动态id提供者
 */
public interface TieIdService {

    /**
     * 生成一个不重复的id
     * @return id
     */
    long genLongId();

    /**
     * 生成一组不重复的id
     * @param count 生成的数量，必须大于0
     * @return id集合
     */
    long[] genLongIds(int count);
}
