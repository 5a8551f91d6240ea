// Stand-in for the Cosmic SDK view of an entity's identity (id and number).
package kd.sdk.wtc.wtbs.common.timeseq;

public interface IEntityExt {
    long getId();

    String getNumber();
}
