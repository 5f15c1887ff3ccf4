package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * An invoice made out for one ticket, to a private person (name_contact) or to a company
 * (company, Siret, VAT number, NAF code), with the address it is sent to.
 */
public class Facture {

    /**
     * There is no setter, so an invoice built through the form keeps id 0 until it is read back by
     * the serializer.
     */
    private int id;
    private boolean physical_person;
    private String name_contact;
    private String company;
    private String address;
    private String zip_code;
    private String city;
    private String country;
    private String siret;
    private String num_tva;
    private String code_NAF;
    private String ticket;
    private Date dateFacture;
    private int nb_print;

    /**
     * An empty invoice; the invoice form fills it through the setters.
     */
    public Facture() {
    }

    public int getId() {
        return id;
    }

    public boolean isPhysical_person() {
        return physical_person;
    }

    public void setPhysical_person(boolean physical_person) {
        this.physical_person = physical_person;
    }

    public String getName_contact() {
        return name_contact;
    }

    public void setName_contact(String name_contact) {
        this.name_contact = name_contact;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZip_code() {
        return zip_code;
    }

    public void setZip_code(String zip_code) {
        this.zip_code = zip_code;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getSiret() {
        return siret;
    }

    public void setSiret(String siret) {
        this.siret = siret;
    }

    public String getNum_tva() {
        return num_tva;
    }

    public void setNum_tva(String num_tva) {
        this.num_tva = num_tva;
    }

    public String getCode_NAF() {
        return code_NAF;
    }

    /**
     * The id of the invoiced ticket.
     */
    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public Date getDateFacture() {
        return dateFacture;
    }

    public void setDateFacture(Date dateFacture) {
        this.dateFacture = dateFacture;
    }

    public int getNb_print() {
        return nb_print;
    }

    public void setNb_print(int nb_print) {
        this.nb_print = nb_print;
    }

    /**
     * One line of the invoices archive: the fields joined by commas in the order of getEntete,
     * the date as yyyy-MM-dd HH:mm:ss (empty when not set). A text field holding a comma, a double
     * quote or a line break is enclosed in double quotes, with its double quotes doubled.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The order here must stay in step with getEntete; moving one field shifts every later
        // column of the archive. Numbers and booleans go out bare because they can never hold a
        // comma.
        builder.append(id).append(",");
        builder.append(physical_person).append(",");
        builder.append(csvField(name_contact)).append(",");
        builder.append(csvField(company)).append(",");
        builder.append(csvField(address)).append(",");
        builder.append(csvField(zip_code)).append(",");
        builder.append(csvField(city)).append(",");
        builder.append(csvField(country)).append(",");
        builder.append(csvField(siret)).append(",");
        builder.append(csvField(num_tva)).append(",");
        builder.append(csvField(code_NAF)).append(",");
        builder.append(csvField(ticket)).append(",");
        // A new SimpleDateFormat for each call, since one shared instance is not safe across
        // threads. It uses the JVM's default time zone. A missing date gives an empty column
        // rather than text.
        builder.append(dateFacture == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dateFacture)).append(",");
        builder.append(nb_print);
        return builder.toString();
    }

    private static String csvField(String value) {
        // A null value takes this branch, and String.valueOf then writes the four letters null. A
        // missing date, by contrast, is written as an empty column.
        if (value == null || (value.indexOf(',') < 0 && value.indexOf('"') < 0
                && value.indexOf('\n') < 0 && value.indexOf('\r') < 0)) {
            return String.valueOf(value);
        }
        // For example, ab"c,d becomes "ab""c,d", so a reader that splits on commas keeps it as one
        // column.
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }

    /**
     * The header line of the invoices archive, naming the columns that toString writes.
     */
    public String getEntete() {
        // Fourteen names, one per column written by toString; add or remove a name only together
        // with its field there.
        return "id,physical_person,name_contact,company,address,zip_code,city,country,siret,num_tva,code_NAF,ticket,dateFacture,nb_print";
    }

    /**
     * Columns: 1 ID (int), 2 PHYSICAL_PERSON (boolean), 3 NAME_CONTACT, 4 COMPANY, 5 ADDRESS,
     * 6 ZIP_CODE, 7 CITY, 8 COUNTRY, 9 SIRET, 10 NUM_TVA, 11 CODE_NAF, 12 TICKET (strings),
     * 13 DATE_FACTURE (timestamp), 14 NB_PRINT (int). Columns 1, 2 and 14 must not be NULL.
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                Facture f = new Facture();
                f.id = dr.getInt(1);
                f.physical_person = dr.getBoolean(2);
                f.name_contact = dr.getString(3);
                f.company = dr.getString(4);
                f.address = dr.getString(5);
                f.zip_code = dr.getString(6);
                f.city = dr.getString(7);
                f.country = dr.getString(8);
                f.siret = dr.getString(9);
                f.num_tva = dr.getString(10);
                f.code_NAF = dr.getString(11);
                f.ticket = dr.getString(12);
                // Read as a timestamp and may be null, which toString writes as an empty column.
                f.dateFacture = dr.getTimestamp(13);
                f.nb_print = dr.getInt(14);
                return f;
            }
        };
    }
}
