/*
 * Mutable holder of a terminal id and its name, both unset (0 and null) until the setters run;
 * TerminalAdapter reports the id as the item id.
 */
package com.elroza.lt;

/**
 * A bus terminal as the terminals API lists it (tid, terminal_name). The spinner placeholders use
 * id -1.
 */
public class Terminal {

    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The text that the spinner shows for this entry. */
    @Override
    public String toString() {
        return name;
    }
}
