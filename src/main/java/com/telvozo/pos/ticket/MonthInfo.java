package com.telvozo.pos.ticket;

/**
 * A month of the year for the month pickers: its number (1 for January) and its name.
 */
public class MonthInfo {

    private int id;
    private String name;

    /**
     * Counts from 1 for January, unlike the 0-based months of java.util.Calendar.
     */
    public MonthInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The name is what the combo boxes show.
     */
    @Override
    public String toString() {
        return name;
    }
}
