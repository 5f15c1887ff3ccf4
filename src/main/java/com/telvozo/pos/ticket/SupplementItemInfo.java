/*
 * Describes one supplement item, keyed by its integer iD through IKeyed, and carries a name, six
 * separate price values, the int id_supplement, a many_size flag and a path. It only stores these
 * values and picks no price, so the choice among price, price2, price3, price_junior, price_senior
 * and price_mega is left to callers. Database rows become instances through the reader from
 * getSerializerRead.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.IKeyed;
import com.telvozo.data.loader.SerializerRead;

public class SupplementItemInfo implements IKeyed {

    private static final long serialVersionUID = 8612449444103L;
    private int iD;
    private String name;
    /**
     * All six prices are independent doubles with no range check, and none is derived from
     * another.
     */
    private double price;
    private double price2;
    private double price3;
    private double price_junior;
    private double price_senior;
    private double price_mega;
    private int id_supplement;
    /**
     * orderItem is outside the constructor; it stays 0 unless setOrderItem is called, and this
     * also holds for rows built by the reader.
     */
    private int orderItem;
    private boolean many_size;
    private String path;

    public SupplementItemInfo(int iD, String name, double price, double price2,double price3, double price_junior, double price_senior, double price_mega, int id_supplement,boolean many_size,String path) {
        this.iD=iD;
        this.name=name;
        this.price=price;
        this.price2=price2;
        this.price3=price3;
        this.price_junior=price_junior;
        this.price_senior=price_senior;
        this.price_mega=price_mega;
        this.id_supplement=id_supplement;
        this.many_size=many_size;
        this.path=path;
    }
    
    /**
     * Leaves every field at its default: numbers 0, many_size false, name and path null, so
     * toString returns null until setName is called.
     */
    public SupplementItemInfo(){}
    
 
    

    @Override
    public Object getKey() {
        // Boxes iD into an Integer, so an instance from the empty constructor reports key 0.
        return iD;
    }

    public int getiD() {
        return iD;
    }

    public void setiD(int iD) {
        this.iD = iD;
    }

 

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPrice_junior() {
        return price_junior;
    }

    public void setPrice_junior(double price_junior) {
        this.price_junior = price_junior;
    }

    public double getPrice_senior() {
        return price_senior;
    }

    public void setPrice_senior(double price_senior) {
        this.price_senior = price_senior;
    }

    public double getPrice_mega() {
        return price_mega;
    }

    public void setPrice_mega(double price_mega) {
        this.price_mega = price_mega;
    }

    public int getId_supplement() {
        return id_supplement;
    }

    public void setId_supplement(int id_supplement) {
        this.id_supplement = id_supplement;
    }

    public int getOrderItem() {
        return orderItem;
    }

    public void setOrderItem(int orderItem) {
        this.orderItem = orderItem;
    }

    public double getPrice2() {
        return price2;
    }

    public void setPrice2(double price2) {
        this.price2 = price2;
    }

    public double getPrice3() {
        return price3;
    }

    public void setPrice3(double price3) {
        this.price3 = price3;
    }
    
    public boolean isMany_size() {
        return many_size;
    }

    public void setMany_size(boolean many_size) {
        this.many_size = many_size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
    

    @Override
    public String toString () {
        return name;
    }

    public static SerializerRead getSerializerRead () {
        return new SerializerRead () {
            @Override
            public Object readValues (DataRead dr) throws BasicException {
                // Reads 1-based columns in constructor order: 1 iD, 2 name, 3 to 8 the prices
                // price, price2, price3, price_junior, price_senior and price_mega, 9
                // id_supplement, 10 many_size, 11 path. Because the six prices are all doubles,
                // swapping two price columns in the query would swap those prices without any
                // error.
                return new SupplementItemInfo(dr.getInt(1), dr.getString(2), dr.getDouble(3), dr.getDouble(4),dr.getDouble(5),dr.getDouble(6), dr.getDouble(7), dr.getDouble(8), dr.getInt(9), dr.getBoolean(10),dr.getString(11));
            }
        };
    }
}
