package com.telvozo.pos.customers;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataParams;
import com.telvozo.data.loader.PreparedSentence;
import com.telvozo.data.loader.SerializerWriteParams;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.BeanFactoryDataSingle;
import com.telvozo.pos.ticket.AddressInfo;

import java.util.List;

/**
 * <p>
 * Data access of the customers (CUSTOMERS) and of their delivery addresses (ADDRESSES).
 * </p>
 */
public class DataLogicCustomers extends BeanFactoryDataSingle {

    /**
     * <p>
     * La {@link Session} en cours
     * </p>
     */
    protected Session s;

    /**
     * The trailing space lets a WHERE or ORDER BY clause be appended directly.
     */
    private static final String CUSTOMER_SELECT = "SELECT ID, NAME, PHONE, NOTES FROM CUSTOMERS ";

    @Override
    public void init(Session s) {
        this.s = s;
    }

    /**
     * @return every customer, by name
     * @throws BasicException on a database error
     */
    public final List<CustomerInfoExt> getCustomers() throws BasicException {
        // No write serializer is given because the query takes no parameter.
        return new PreparedSentence(s, CUSTOMER_SELECT + "ORDER BY NAME", null, CustomerInfoExt.getSerializerRead()).list();
    }

    /**
     * @param id the customer's id
     * @return the customer, or null when there is none with this id
     * @throws BasicException on a database error
     */
    public final CustomerInfoExt getCustomersID(int id) throws BasicException {
        return (CustomerInfoExt) new PreparedSentence(s, CUSTOMER_SELECT + "WHERE ID = ?", SerializerWriteParams.INSTANCE,
                CustomerInfoExt.getSerializerRead()).find(idParams(id));
    }

    /**
     * @param id the address's id
     * @return the address, or null when there is none with this id (-1 for a ticket without one)
     * @throws BasicException on a database error
     */
    public final AddressInfo getAddressID(int id) throws BasicException {
        // COALESCE turns missing coordinates into 0, so the reader always gets numbers. The column
        // order must match AddressInfo's reader.
        return (AddressInfo) new PreparedSentence(s, "SELECT ID, ADDRESS, ZIPCODE, CITY, COALESCE(LAT, 0), COALESCE(LON, 0), "
                + "ENTRYCODE, INTERPHONE, BATIMENT, ESCALIER, ETAGE, APPARTEMENT, SOCIETE FROM ADDRESSES WHERE ID = ?",
                SerializerWriteParams.INSTANCE, AddressInfo.getSerializerRead()).find(idParams(id));
    }

    /**
     * @param customerId the customer's id
     * @return the customer's delivery addresses, oldest first
     * @throws BasicException on a database error
     */
    public final List<AddressInfo> getAddressesByCustomer(int customerId) throws BasicException {
        // Same columns as getAddressID, and they must stay the same for the shared reader.
        return new PreparedSentence(s, "SELECT ID, ADDRESS, ZIPCODE, CITY, COALESCE(LAT, 0), COALESCE(LON, 0), "
                + "ENTRYCODE, INTERPHONE, BATIMENT, ESCALIER, ETAGE, APPARTEMENT, SOCIETE FROM ADDRESSES WHERE CUSTOMER = ? ORDER BY ID",
                SerializerWriteParams.INSTANCE, AddressInfo.getSerializerRead()).list(idParams(customerId));
    }

    /**
     * Stores a new delivery address of a customer; the database gives its id.
     *
     * @param customerId the customer's id
     * @param address the new address (its id is not used)
     * @throws BasicException on a database error
     */
    public final void addAddress(final int customerId, final AddressInfo address) throws BasicException {
        // ID is left out of the column list, so the database assigns it.
        new PreparedSentence(s, "INSERT INTO ADDRESSES (CUSTOMER, ADDRESS, ZIPCODE, CITY, LAT, LON, ENTRYCODE, INTERPHONE, "
                + "BATIMENT, ESCALIER, ETAGE, APPARTEMENT, SOCIETE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", SerializerWriteParams.INSTANCE)
                .exec(new DataParams() {
                    @Override
                    public void writeValues() throws BasicException {
                        // Parameter indexes follow the INSERT's column list. Adding a column means
                        // renumbering the ones after it.
                        setInt(1, customerId);
                        setString(2, address.getAddress());
                        setString(3, address.getZipCode());
                        setString(4, address.getCity());
                        setDouble(5, address.getLat());
                        setDouble(6, address.getLon());
                        setString(7, address.getEntryCode());
                        setString(8, address.getInterphone());
                        setString(9, address.getBatiment());
                        setString(10, address.getEscalier());
                        setString(11, address.getEtage());
                        setString(12, address.getAppartement());
                        setString(13, address.getSociete());
                    }
                });
    }

    /**
     * Stores a new customer; the database gives its id.
     *
     * @param customer the new customer
     * @throws BasicException on a database error
     */
    public final void AddCustomer(final CustomerInfoExt customer) throws BasicException {
        // The new id is not read back, so the customer passed in keeps the id it had.
        new PreparedSentence(s, "INSERT INTO CUSTOMERS (NAME, PHONE, NOTES) VALUES (?, ?, ?)", SerializerWriteParams.INSTANCE)
                .exec(new DataParams() {
                    @Override
                    public void writeValues() throws BasicException {
                        setString(1, customer.getName());
                        setString(2, customer.getPhone());
                        setString(3, customer.getNotes());
                    }
                });
    }

    /**
     * Stores the name, phone and notes of an existing customer.
     *
     * @param customer the customer
     * @throws BasicException on a database error
     */
    public final void UpdateCustomer(final CustomerInfoExt customer) throws BasicException {
        new PreparedSentence(s, "UPDATE CUSTOMERS SET NAME = ?, PHONE = ?, NOTES = ? WHERE ID = ?", SerializerWriteParams.INSTANCE)
                .exec(new DataParams() {
                    @Override
                    public void writeValues() throws BasicException {
                        setString(1, customer.getName());
                        setString(2, customer.getPhone());
                        setString(3, customer.getNotes());
                        // The id is the fourth placeholder, after the three SET values.
                        setInt(4, customer.getId());
                    }
                });
    }

    /**
     * Removes a customer. Its addresses and tickets keep its id.
     *
     * @param id the customer's id
     * @throws BasicException on a database error
     */
    public final void deleteCustomer(int id) throws BasicException {
        new PreparedSentence(s, "DELETE FROM CUSTOMERS WHERE ID = ?", SerializerWriteParams.INSTANCE).exec(idParams(id));
    }

    /**
     * Binds the id to the single placeholder of the queries that use it.
     */
    private static DataParams idParams(final int id) {
        return new DataParams() {
            @Override
            public void writeValues() throws BasicException {
                setInt(1, id);
            }
        };
    }
}
