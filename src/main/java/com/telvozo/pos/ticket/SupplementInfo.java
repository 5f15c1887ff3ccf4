/*
 * Describes a supplement record, keyed by its integer iD through IKeyed, with option limits,
 * flags, display settings and a path. Instances come from the 11-argument constructor, which the
 * row reader from getSerializerRead also uses, or from the empty constructor followed by setters.
 * toString returns the name, so converting an instance to text yields that name, or null when none
 * is set.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.IKeyed;
import com.telvozo.data.loader.SerializerRead;

public class SupplementInfo implements IKeyed {

    private static final long serialVersionUID = 8612449444103L;
    private int iD;
    private String name;
    /**
     * The boxed Boolean fields (has_options, is_ingredient, isBold) stay null after the empty
     * constructor, so unboxing their getters into a boolean throws NullPointerException until they
     * are set.
     */
    private Boolean has_options;
    private int min_options;
    private int max_options;
    private Boolean is_ingredient;
    private Boolean isBold;
    /**
     * orderSupplement is not a constructor parameter; it stays 0 unless setOrderSupplement is
     * called, and this also holds for rows built by the serializer.
     */
    private int orderSupplement;
    private String color;
    private int number_click;
    private String path;
    private boolean order_name;

    public SupplementInfo(int iD, String name, Boolean has_options, int min_options, int max_options, Boolean is_ingredient, Boolean isBold,String color,int number_click,String path,boolean order_name) {
        this.iD=iD;
        this.name=name;
        this.has_options=has_options;
        this.min_options=min_options;
        this.max_options=max_options;
        this.is_ingredient=is_ingredient;
        this.isBold=isBold;
        this.color=color;
        this.number_click=number_click;
        this.path=path;
        this.order_name=order_name;
        
    }
    
    /**
     * Leaves every field at its default: ints 0, order_name false, and the String and Boolean
     * fields null.
     */
    public SupplementInfo(){}
    
    
    public Boolean getIsBold() {
        return isBold;
    }

    public void setIsBold(Boolean isBold) {
        this.isBold = isBold;
    }
    

    /**
     * Returns iD autoboxed to an Integer, so two distinct instances with the same iD give equal
     * keys.
     */
    @Override
    public Object getKey() {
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

    

    public Boolean getHas_options() {
        return has_options;
    }

    public void setHas_options(Boolean has_options) {
        this.has_options = has_options;
    }

    public int getMin_options() {
        return min_options;
    }

    public void setMin_options(int min_options) {
        this.min_options = min_options;
    }

    public int getMax_options() {
        return max_options;
    }

    public void setMax_options(int max_options) {
        this.max_options = max_options;
    }

    public Boolean getIs_ingredient() {
        return is_ingredient;
    }

    public void setIs_ingredient(Boolean is_ingredient) {
        this.is_ingredient = is_ingredient;
    }


    public int getOrderSupplement() {
        return orderSupplement;
    }

    public void setOrderSupplement(int orderSupplement) {
        this.orderSupplement = orderSupplement;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getNumber_click() {
        return number_click;
    }

    public void setNumber_click(int number_click) {
        this.number_click = number_click;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isOrder_name() {
        return order_name;
    }

    public void setOrder_name(boolean order_name) {
        this.order_name = order_name;
    }
    
    

    @Override
    public String toString () {
        return name;
    }

    public static SerializerRead getSerializerRead () {
        return new SerializerRead () {
            @Override
            public Object readValues (DataRead dr) throws BasicException {
                // Columns are read by 1-based position: 1 iD, 2 name, 3 has_options, 4
                // min_options, 5 max_options, 6 is_ingredient, 7 isBold, 8 color, 9 number_click,
                // 10 path, 11 order_name. The select list must follow exactly this order, because
                // a shifted column would land in the wrong field or fail its type read.
                return new SupplementInfo(dr.getInt(1), dr.getString(2), dr.getBoolean(3), dr.getInt(4),dr.getInt(5), dr.getBoolean(6), dr.getBoolean(7),dr.getString(8),dr.getInt(9),dr.getString(10),dr.getBoolean(11));
            }
        };
    }
}
