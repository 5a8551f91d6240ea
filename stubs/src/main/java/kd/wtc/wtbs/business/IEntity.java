// Stand-in for the WTC base-service entity contract (kd.wtc.wtbs.business): anything identified by a long id.
package kd.wtc.wtbs.business;

public interface IEntity {

    long getId();
}
