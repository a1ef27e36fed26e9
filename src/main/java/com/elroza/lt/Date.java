/*
 * Mutable holder pairing a numeric date id with its text; both stay at their defaults (0 and null)
 * until the setters run.
 */
package com.elroza.lt;

/**
 * A travel date as the terminals API lists it (did, date).
 */
public class Date {

    private long id;
    private String date;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /** The text that the spinner shows for this entry. */
    @Override
    public String toString() {
        return date;
    }
}
