package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * A supplement group as attached to one product: the group itself (as in SupplementInfo) plus the
 * product's own settings for it, whether its options can be given free from the product's free
 * allowance (free_able) and whether they print on a line of their own (separate).
 */
public class SupplementProduct {

    private int iD;
    private String name;
    /**
     * Boxed, unlike the primitive flags, so it can hold null, and testing it directly in an if
     * would then throw a NullPointerException.
     */
    private Boolean has_options;
    private int min_options;
    private int max_options;
    /**
     * Also boxed, so it needs the same care when unboxed.
     */
    private Boolean isBold;
    private String color;
    private int number_click;
    private String path;
    private boolean order_name;
    /**
     * free_able and separate belong to the product, so the same group can be free for one product
     * and not for another.
     */
    private boolean free_able;
    private boolean separate;

    /**
     * The parameter order is the column order the serializer relies on, so reorder both together.
     */
    public SupplementProduct(int iD, String name, Boolean has_options, int min_options, int max_options, Boolean isBold, String color, int number_click, String path, boolean order_name, boolean free_able, boolean separate) {
        this.iD = iD;
        this.name = name;
        this.has_options = has_options;
        this.min_options = min_options;
        this.max_options = max_options;
        this.isBold = isBold;
        this.color = color;
        this.number_click = number_click;
        this.path = path;
        this.order_name = order_name;
        this.free_able = free_able;
        this.separate = separate;
    }

    public int getiD() {
        return iD;
    }

    public String getName() {
        return name;
    }

    public Boolean getHas_options() {
        return has_options;
    }

    public int getMin_options() {
        return min_options;
    }

    public int getMax_options() {
        return max_options;
    }

    public Boolean getIsBold() {
        return isBold;
    }

    public String getColor() {
        return color;
    }

    public int getNumber_click() {
        return number_click;
    }

    public String getPath() {
        return path;
    }

    public boolean isOrder_name() {
        return order_name;
    }

    public boolean isFree_able() {
        return free_able;
    }

    public boolean isSeparate() {
        return separate;
    }

    /**
     * Columns 1 to 12 in the constructor's order: iD (int), name (string), has_options (boolean),
     * min_options, max_options (ints), isBold (boolean), color (string), number_click (int), path
     * (string), order_name, free_able, separate (booleans).
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new SupplementProduct(dr.getInt(1), dr.getString(2), dr.getBoolean(3), dr.getInt(4), dr.getInt(5), dr.getBoolean(6), dr.getString(7), dr.getInt(8), dr.getString(9), dr.getBoolean(10), dr.getBoolean(11), dr.getBoolean(12));
            }
        };
    }
}
