/*
 * Holds one catalogue product as the till reads it from the database. The reader returned by
 * getSerializerRead builds an empty instance and writes every field directly from columns 1 to 48
 * of one row, without going through the setters. Only seven fields can be changed afterwards:
 * name, sell price, tax category, category, quantity, emp and order_item, the ones needed to fill
 * a new product made with the empty constructor. Prices are kept in separate fields per order type
 * and per size, and nothing here chooses among them: a caller picks the getter that matches the
 * order.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * A product of the catalogue as the till sells it: its sell price and tax, its category, button
 * colour and image, kitchen and label printers, stock quantity, its menu and size flags, the layout
 * of its option pop-up, and its prices per order type (sur place, emporter, livraison, bar, terrasse,
 * happy hour) and per size (junior, senior, mega).
 */
public class ProductInfoExt {

    /**
     * Only the reader sets this, so a product made with the empty constructor keeps id 0 until it
     * is read back from the database.
     */
    private int ID;
    private String name;
    /**
     * Both getPriceSell and getM_dPriceSell return this one field, so the two getters always
     * return the same value.
     */
    private double m_dPriceSell;
    /**
     * The tax category is kept as a string id, while the product category just below is an int id.
     */
    private String taxCategoryID;
    private int categoryid;
    private String color;
    private String path;
    private int printerID;
    private int printerLabel;
    /**
     * Stored as a double, so a stock quantity can hold a fraction.
     */
    private double quantity;
    private boolean menu;
    private boolean hasLabel;
    private boolean emp;
    private int order_item;
    private boolean different_price;
    private boolean many_size;
    private boolean special_option;
    private int option_free;
    /**
     * number_line, number_column and max_line come from columns 19 to 21 and have no setters, so
     * they change only when the product is read again.
     */
    private int number_line;
    private int number_column;
    private int max_line;
    /**
     * The six base prices, one per order type, fill columns 22 to 27 in the order sp, emp, lv,
     * bar, terasse, happy hour.
     */
    private double price_sp;
    private double price_emp;
    private double price_lv;
    private double price_bar;
    private double price_terasse;
    private double price_happy_hour;
    /**
     * The junior, senior and mega blocks repeat the base order of order types, six columns each.
     * Junior takes 28 to 33, senior 34 to 39 and mega 40 to 45. For example, the senior delivery
     * price (lv) is 34 plus 2, column 36.
     */
    private double price_sp_junior;
    private double price_emp_junior;
    private double price_lv_junior;
    private double price_bar_junior;
    private double price_terasse_junior;
    private double price_happy_junior;
    private double price_sp_senior;
    private double price_emp_senior;
    private double price_lv_senior;
    private double price_bar_senior;
    private double price_terasse_senior;
    private double price_happy_senior;
    private double price_sp_mega;
    private double price_emp_mega;
    private double price_lv_mega;
    private double price_bar_mega;
    private double price_terasse_mega;
    private double price_happy_mega;
    /**
     * These three are a single price per size, independent of the order type, read from the last
     * columns: 46, 47 and 48.
     */
    private double price_junior;
    private double price_senior;
    private double price_mega;

    /**
     * An empty product, filled with the setters before it is added to the catalogue.
     */
    public ProductInfoExt() {
    }

    public int getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The sell price; the same value as getM_dPriceSell.
     */
    public double getPriceSell() {
        // getPriceSell and getM_dPriceSell are two names for the same value; changing the price
        // through setPriceSell changes what both of them return.
        return m_dPriceSell;
    }

    public double getM_dPriceSell() {
        return m_dPriceSell;
    }

    /**
     * Writes the only field behind both price getters.
     */
    public void setPriceSell(double m_dPriceSell) {
        this.m_dPriceSell = m_dPriceSell;
    }

    public String getTaxCategoryID() {
        return taxCategoryID;
    }

    public void setTaxCategoryID(String taxCategoryID) {
        this.taxCategoryID = taxCategoryID;
    }

    public int getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(int categoryid) {
        this.categoryid = categoryid;
    }

    public String getColor() {
        return color;
    }

    public String getPath() {
        return path;
    }

    public int getPrinterID() {
        return printerID;
    }

    public int getPrinterLabel() {
        return printerLabel;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public boolean isMenu() {
        return menu;
    }

    public boolean isHasLabel() {
        return hasLabel;
    }

    public boolean isEmp() {
        return emp;
    }

    public void setEmp(boolean emp) {
        this.emp = emp;
    }

    public int getOrder_item() {
        return order_item;
    }

    public void setOrder_item(int order_item) {
        this.order_item = order_item;
    }

    public boolean isDifferent_price() {
        return different_price;
    }

    public boolean isMany_size() {
        return many_size;
    }

    public boolean isSpecial_option() {
        return special_option;
    }

    public int getOption_free() {
        return option_free;
    }

    public int getNumber_line() {
        return number_line;
    }

    public int getNumber_column() {
        return number_column;
    }

    public int getMax_line() {
        return max_line;
    }

    public double getPrice_sp() {
        return price_sp;
    }

    public double getPrice_emp() {
        return price_emp;
    }

    public double getPrice_lv() {
        return price_lv;
    }

    public double getPrice_bar() {
        return price_bar;
    }

    public double getPrice_terasse() {
        return price_terasse;
    }

    public double getPrice_happy_hour() {
        return price_happy_hour;
    }

    public double getPrice_sp_junior() {
        return price_sp_junior;
    }

    public double getPrice_emp_junior() {
        return price_emp_junior;
    }

    public double getPrice_lv_junior() {
        return price_lv_junior;
    }

    public double getPrice_bar_junior() {
        return price_bar_junior;
    }

    public double getPrice_terasse_junior() {
        return price_terasse_junior;
    }

    public double getPrice_happy_junior() {
        return price_happy_junior;
    }

    public double getPrice_sp_senior() {
        return price_sp_senior;
    }

    public double getPrice_emp_senior() {
        return price_emp_senior;
    }

    public double getPrice_lv_senior() {
        return price_lv_senior;
    }

    public double getPrice_bar_senior() {
        return price_bar_senior;
    }

    public double getPrice_terasse_senior() {
        return price_terasse_senior;
    }

    public double getPrice_happy_senior() {
        return price_happy_senior;
    }

    public double getPrice_sp_mega() {
        return price_sp_mega;
    }

    public double getPrice_emp_mega() {
        return price_emp_mega;
    }

    public double getPrice_lv_mega() {
        return price_lv_mega;
    }

    public double getPrice_bar_mega() {
        return price_bar_mega;
    }

    public double getPrice_terasse_mega() {
        return price_terasse_mega;
    }

    public double getPrice_happy_mega() {
        return price_happy_mega;
    }

    public double getPrice_junior() {
        return price_junior;
    }

    public double getPrice_senior() {
        return price_senior;
    }

    public double getPrice_mega() {
        return price_mega;
    }

    /**
     * The name is what list and combo box cells show.
     */
    @Override
    public String toString() {
        // A product made with the empty constructor returns null here until setName has been
        // called.
        return name;
    }

    /**
     * Columns 1 to 48, in this order (types: ids, counts and layout values int; prices and quantity
     * double; flags boolean; the rest string):
     * 1 ID, 2 name, 3 m_dPriceSell, 4 taxCategoryID, 5 categoryid, 6 color, 7 path, 8 printerID,
     * 9 printerLabel, 10 quantity, 11 menu, 12 hasLabel, 13 emp, 14 order_item,
     * 15 different_price, 16 many_size, 17 special_option, 18 option_free, 19 number_line,
     * 20 number_column, 21 max_line, 22 price_sp, 23 price_emp, 24 price_lv, 25 price_bar,
     * 26 price_terasse, 27 price_happy_hour, 28 price_sp_junior, 29 price_emp_junior,
     * 30 price_lv_junior, 31 price_bar_junior, 32 price_terasse_junior, 33 price_happy_junior,
     * 34 price_sp_senior, 35 price_emp_senior, 36 price_lv_senior, 37 price_bar_senior,
     * 38 price_terasse_senior, 39 price_happy_senior, 40 price_sp_mega, 41 price_emp_mega,
     * 42 price_lv_mega, 43 price_bar_mega, 44 price_terasse_mega, 45 price_happy_mega,
     * 46 price_junior, 47 price_senior, 48 price_mega.
     */
    public static SerializerRead getSerializerRead() {
        // Each call to readValues builds a fresh product, so products read from separate rows
        // never share state.
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // The fields are written directly, so a setter that gains side effects later would
                // not run for products read from the database.
                ProductInfoExt p = new ProductInfoExt();
                // Each index must match the position of its column in the query. Inserting a
                // column means renumbering every later getter call, or the values shift into the
                // wrong fields.
                p.ID = dr.getInt(1);
                p.name = dr.getString(2);
                p.m_dPriceSell = dr.getDouble(3);
                p.taxCategoryID = dr.getString(4);
                p.categoryid = dr.getInt(5);
                p.color = dr.getString(6);
                p.path = dr.getString(7);
                p.printerID = dr.getInt(8);
                p.printerLabel = dr.getInt(9);
                p.quantity = dr.getDouble(10);
                // The menu, hasLabel and emp flags are read as booleans from columns 11 to 13.
                p.menu = dr.getBoolean(11);
                p.hasLabel = dr.getBoolean(12);
                p.emp = dr.getBoolean(13);
                p.order_item = dr.getInt(14);
                p.different_price = dr.getBoolean(15);
                p.many_size = dr.getBoolean(16);
                p.special_option = dr.getBoolean(17);
                // option_free is the first int after the three option flags at columns 15 to 17.
                // It comes before the layout values at columns 19 to 21.
                p.option_free = dr.getInt(18);
                p.number_line = dr.getInt(19);
                p.number_column = dr.getInt(20);
                p.max_line = dr.getInt(21);
                p.price_sp = dr.getDouble(22);
                p.price_emp = dr.getDouble(23);
                p.price_lv = dr.getDouble(24);
                p.price_bar = dr.getDouble(25);
                p.price_terasse = dr.getDouble(26);
                p.price_happy_hour = dr.getDouble(27);
                p.price_sp_junior = dr.getDouble(28);
                p.price_emp_junior = dr.getDouble(29);
                p.price_lv_junior = dr.getDouble(30);
                p.price_bar_junior = dr.getDouble(31);
                p.price_terasse_junior = dr.getDouble(32);
                p.price_happy_junior = dr.getDouble(33);
                p.price_sp_senior = dr.getDouble(34);
                p.price_emp_senior = dr.getDouble(35);
                p.price_lv_senior = dr.getDouble(36);
                p.price_bar_senior = dr.getDouble(37);
                p.price_terasse_senior = dr.getDouble(38);
                p.price_happy_senior = dr.getDouble(39);
                p.price_sp_mega = dr.getDouble(40);
                p.price_emp_mega = dr.getDouble(41);
                p.price_lv_mega = dr.getDouble(42);
                p.price_bar_mega = dr.getDouble(43);
                p.price_terasse_mega = dr.getDouble(44);
                p.price_happy_mega = dr.getDouble(45);
                p.price_junior = dr.getDouble(46);
                p.price_senior = dr.getDouble(47);
                // Column 48 is the last one read; the row must hold at least 48 columns.
                p.price_mega = dr.getDouble(48);
                return p;
            }
        };
    }
}
