package com.telvozo.pos.customers;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.pos.util.StringUtils;

/**
 * A customer of the restaurant: name, phone and notes. Delivery addresses are kept apart
 * (AddressInfo).
 */
public class CustomerInfoExt {

    /**
     * Stays 0 for a customer built with the no-argument constructor. AddCustomer does not write
     * the database's id back.
     */
    private int id;
    private String name;
    private String phone;
    private String notes;

    /**
     * A new customer, not stored yet; the customer form fills it through the setters.
     */
    public CustomerInfoExt() {
    }

    public CustomerInfoExt(int id, String name, String phone, String notes) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.notes = notes;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name as it goes on a printed ticket, with XML special characters escaped.
     */
    public String printName() {
        return StringUtils.encodeXML(name);
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Columns: 1 ID (int), 2 NAME, 3 PHONE, 4 NOTES (strings).
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // The column order must match the SELECT in DataLogicCustomers: ID, NAME, PHONE,
                // NOTES.
                return new CustomerInfoExt(dr.getInt(1), dr.getString(2), dr.getString(3), dr.getString(4));
            }
        };
    }
}
