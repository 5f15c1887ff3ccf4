package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * A customer's delivery address, with its map position and the details the delivery person
 * needs (entry code, intercom, building, staircase, floor, flat, company).
 */
public class AddressInfo {

    private int id;
    private String address;
    private String zipCode;
    private String city;
    /**
     * There are no setters, so every field is fixed once the object is built.
     */
    private double lat;
    private double lon;
    private String entryCode;
    private String interphone;
    private String batiment;
    private String escalier;
    private String etage;
    private String appartement;
    private String societe;

    /**
     * The parameters follow the serializer's column order, 1 to 13. Most are adjacent strings, so
     * swapping two still compiles.
     */
    public AddressInfo(int id, String address, String zipCode, String city, double lat, double lon, String entryCode, String interphone, String batiment, String escalier, String etage, String appartement, String societe) {
        this.id = id;
        this.address = address;
        this.zipCode = zipCode;
        this.city = city;
        this.lat = lat;
        this.lon = lon;
        this.entryCode = entryCode;
        this.interphone = interphone;
        this.batiment = batiment;
        this.escalier = escalier;
        this.etage = etage;
        this.appartement = appartement;
        this.societe = societe;
    }

    public int getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }

    /**
     * 0.0 when the address has no known position.
     */
    public double getLat() {
        return lat;
    }

    /**
     * Like getLat, this is 0.0 when no position is known. A real point at 0,0 cannot be told apart
     * from that.
     */
    public double getLon() {
        return lon;
    }

    public String getEntryCode() {
        return entryCode;
    }

    public String getInterphone() {
        return interphone;
    }

    public String getBatiment() {
        return batiment;
    }

    public String getEscalier() {
        return escalier;
    }

    public String getEtage() {
        return etage;
    }

    public String getAppartement() {
        return appartement;
    }

    public String getSociete() {
        return societe;
    }

    /**
     * Columns: 1 ID (int), 2 ADDRESS, 3 ZIPCODE, 4 CITY (strings), 5 LAT, 6 LON (doubles, not
     * NULL: COALESCE to 0 for an unknown position), 7 ENTRYCODE, 8 INTERPHONE, 9 BATIMENT,
     * 10 ESCALIER, 11 ETAGE, 12 APPARTEMENT, 13 SOCIETE (strings).
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // Columns are read by position, so the query must list them in this order. A
                // missing position must already be 0, since getDouble gets no NULL check here.
                return new AddressInfo(dr.getInt(1), dr.getString(2), dr.getString(3), dr.getString(4),
                        dr.getDouble(5), dr.getDouble(6), dr.getString(7), dr.getString(8), dr.getString(9),
                        dr.getString(10), dr.getString(11), dr.getString(12), dr.getString(13));
            }
        };
    }
}
