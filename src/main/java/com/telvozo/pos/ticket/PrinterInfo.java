package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * A printer of the till. The printer with id 1 is the till's receipt printer; the others print
 * what their typePrinter says: "kitchen" (preparation tickets, or a kitchen screen when the name
 * holds "ecran"), "label" (product labels) or "ecranSuivi" (the order tracking screen).
 * It is reached either over the network at its ip address ("Réseau" type) or through the print
 * service named namePrinter ("USB" type). with is the ticket width in characters and number the
 * number of copies to print.
 */
public class PrinterInfo {

    /**
     * 1 is the receipt printer and -1 one not yet stored, so neither may be reused for another
     * printer.
     */
    private int id;
    private String name;
    private String ip;
    private String namePrinter;
    private String type;
    /**
     * The width of the ticket in characters. The column it is read from is WIDTH.
     */
    private int with;
    private int number;
    private String typePrinter;

    /**
     * id -1 marks a printer not yet stored in the database.
     */
    public PrinterInfo(int id, String name, String ip, String namePrinter, String type, int with, int number, String typePrinter) {
        this.id = id;
        this.name = name;
        this.ip = ip;
        this.namePrinter = namePrinter;
        this.type = type;
        this.with = with;
        this.number = number;
        this.typePrinter = typePrinter;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    /**
     * Only the ip is used for a "Réseau" printer, and only namePrinter for a "USB" one.
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * The name of the print service used when the type is "USB".
     */
    public String getNamePrinter() {
        return namePrinter;
    }

    public void setNamePrinter(String namePrinter) {
        this.namePrinter = namePrinter;
    }

    /**
     * How the printer is reached: "USB" or "Réseau"; null when not chosen yet.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The ticket width in characters.
     */
    public int getWith() {
        return with;
    }

    public void setWith(int with) {
        this.with = with;
    }

    /**
     * The number of copies of each ticket.
     */
    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * What the printer is for: "kitchen", "label" or "ecranSuivi" (and the receipt printer's own
     * type for id 1).
     */
    public String getTypePrinter() {
        // There is no setter, so the purpose is fixed once the object is built.
        return typePrinter;
    }

    /**
     * Columns in the constructor's order: 1 ID (int), 2 NAME, 3 IP, 4 NAME_PRINTER, 5 TYPE
     * (strings), 6 WIDTH, 7 NUMBER (ints, not NULL), 8 TYPE_PRINTER (string).
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // The argument order must match the column order. Columns 2 to 5 are all strings
                // and would swap without error.
                return new PrinterInfo(dr.getInt(1), dr.getString(2), dr.getString(3), dr.getString(4),
                        dr.getString(5), dr.getInt(6), dr.getInt(7), dr.getString(8));
            }
        };
    }
}
