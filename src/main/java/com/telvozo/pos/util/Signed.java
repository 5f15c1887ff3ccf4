package com.telvozo.pos.util;

/**
 * A record of the chained, signed totals (grand totals of tickets and periods): each record
 * carries its signature and says which table and id it is, for the integrity events of the
 * journal.
 */
public abstract class Signed {

    /**
     * @return the signature stored with the record
     */
    public abstract String getSignature();

    /**
     * @return the table and id of the record, written in the journal when its signature does not
     * match
     */
    public abstract String getIdAndTable();
}
