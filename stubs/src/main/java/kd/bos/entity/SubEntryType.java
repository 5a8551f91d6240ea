// Stand-in for the Cosmic platform's sub-entry (entry of an entry) metadata (kd.bos.entity).
package kd.bos.entity;

public class SubEntryType extends EntryType {
    public SubEntryType(String name) {
        super(name);
    }
}
