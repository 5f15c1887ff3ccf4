/*
 * Represents one line of a sales ticket: a product id and name, a quantity, a unit price before
 * tax, a tax, a percentage discount, and lists of removed ingredients, added supplements and menu
 * sub-products. Every constructor funnels into init, which resets the row id to -1, creates a
 * fresh attribute Properties and empty new/update/delete lists, and shares the caller's lists.
 * Lines are stored through writeValues and rebuilt through readValues or the reader from
 * getSerializerRead, each with its own column order. Price helpers derive tax-inclusive,
 * discounted and base-product values from price, multiply and the tax rate, and the print methods
 * format them for receipts; a line flagged next prints as a separator with blank amounts.
 * printNamePanier must run before isSans, isAvec, printSansString and printAvecString, because it
 * fills the state they read.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.DataWrite;
import com.telvozo.data.loader.SerializableRead;
import com.telvozo.data.loader.SerializableWrite;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Implements the loader's positional write and read interfaces as well as Java serialization, with
 * serialVersionUID fixing the serialized form.
 */
public class TicketLineInfo implements SerializableWrite, SerializableRead, Serializable {

    private static final long serialVersionUID = 6608012948284450199L;
    /**
     * Identifier of the owning ticket; init sets it to null until setTicket or a reader fills it.
     */
    private String m_sTicket;
    /**
     * Database row id; init sets -1, and only readValues or setID change it.
     */
    private int ID;
    /**
     * Quantity of the line; it may be fractional, which printMultiply detects.
     */
    private double multiply;
    /**
     * Unit price without tax. getPriceTax and setPriceTax convert it through the tax rate. For
     * non-diver lines it includes the supplement and sub-product prices that getPriceProduct
     * subtracts.
     */
    private double price;
    private TaxInfo tax;
    /**
     * Holds free-form product.* keys; init always creates a fresh one, and writeValues stores it
     * as XML.
     */
    private Properties attributes;
    private int productid;
    private List<ItemOrderInfo> listIngredients;
    private List<OptionItemOrder> listSupplements;
    private List<ProductTicket> listProducts;
    /**
     * listNew, listUpdate and listDelete start as empty lists in every init call; this class only
     * exposes them through getters and setters.
     */
    private List<ProductTicket> listNew;
    private List<ProductTicket> listUpdate;
    private List<ProductTicket> listDelete;
    /**
     * Boxed flag; isMenu unboxes it, so it must be non-null whenever isMenu runs.
     */
    private Boolean menu;
    private int printerID;
    private int printerLabel;
    /**
     * taxAmount and htAmount are stored amounts filled by readers or setters; no method here
     * recomputes them from price.
     */
    private double taxAmount;
    private double htAmount;
    private double rate;
    /**
     * sans, avec and their two strings are outputs of printNamePanier and stay at their defaults
     * until it runs.
     */
    private boolean sans;
    private boolean avec;
    private String sansString;
    private String avecString;
    /**
     * Marks a separator line: amount and quantity print methods return blanks, and printNamePanier
     * returns the separator text.
     */
    private boolean next;
    private String note;
    /**
     * A percentage, not an amount; getDiscount turns it into money.
     */
    private double discount;
    private String labelDiscount;
    private String sizeProduct;
    private String typeUpdate;
    private String nameProduct;
    /**
     * When true, the line is treated as a plain named item: getPriceProduct subtracts nothing, and
     * printNamePanier skips the ingredient and supplement strings.
     */
    private boolean diver;
    private boolean hasLabel;
    private String nextRetourn;
    private int numLine;
    private double discountFromTicket;

    /**
     * Builds a line with no product name; hasLabel starts false.
     */
    public TicketLineInfo(int productid, double dMultiply, double dPrice, TaxInfo tax, List<ItemOrderInfo> listIngredients, List<OptionItemOrder> listSupplements, Boolean menu, Double rate, List<ProductTicket> listProducts, String sizeProduct, double discount, String note, boolean diver, String labelDiscount) {
        init(productid, dMultiply, dPrice, tax, null, listIngredients, listSupplements, menu, rate, listProducts, sizeProduct, discount, note, diver, false, labelDiscount);
    }

    public TicketLineInfo(int productid, String productname, double dMultiply, double dPrice, TaxInfo tax, List<ItemOrderInfo> listIngredients, List<OptionItemOrder> listSupplements, Boolean menu, Double rate, List<ProductTicket> listProducts, String sizeProduct, double discount, String note, boolean diver, String labelDiscount) {
        init(productid, dMultiply, dPrice, tax, productname, listIngredients, listSupplements, menu, rate, listProducts, sizeProduct, discount, note, diver, false, labelDiscount);
    }

    /**
     * For items without a product id: productid is -1 and menu is false, with no size, discount,
     * note or discount label.
     */
    public TicketLineInfo(String productname, double dMultiply, double dPrice, TaxInfo tax, Double rate, boolean diver, List<ItemOrderInfo> listIngredients, List<OptionItemOrder> listSupplements, List<ProductTicket> listProducts) {
        init(-1, dMultiply, dPrice, tax, productname, listIngredients, listSupplements, false, rate, listProducts, null, 0.0, null, diver, false, null);
    }

    /**
     * Empty line with every list null, so methods that walk the lists need them set first. The
     * exception is diver lines, for which getPriceProduct and printNamePanier skip the lists.
     */
    public TicketLineInfo() {
        init(-1, 0.0, 0.0, null, null, null, null, false, 0.0, null, null, 0.0, null, false, false, null);
    }

    /**
     * Takes the id, name and label flag from the product; a null product yields id -1, a null name
     * and hasLabel false.
     */
    public TicketLineInfo(ProductInfoExt product, double dMultiply, double dPrice, TaxInfo tax, List<ItemOrderInfo> listIngredients, List<OptionItemOrder> listSupplements, Boolean menu, Double rate, List<ProductTicket> listProducts, String sizeProduct, double discount, String note, boolean diver, String labelDiscount) {
        int pid;
        if (product == null) {
            pid = -1;
        } else {
            pid = product.getID();
        }
        init(pid, dMultiply, dPrice, tax, product == null ? null : product.getName(), listIngredients, listSupplements, menu, rate, listProducts, sizeProduct, discount, note, diver, product != null && product.isHasLabel(), labelDiscount);
    }

    /**
     * The quantity defaults to 1.0.
     */
    public TicketLineInfo(ProductInfoExt oProduct, double dPrice, TaxInfo tax, List<ItemOrderInfo> listIngredients, List<OptionItemOrder> listSupplements, Boolean menu, Double rate, List<ProductTicket> listProducts, String sizeProduct, double discount, String note, boolean diver, String labelDiscount) {
        this(oProduct, 1.0, dPrice, tax, listIngredients, listSupplements, menu, rate, listProducts, sizeProduct, discount, note, diver, labelDiscount);
    }

    /**
     * Copies the scalar fields and shares the source's list and tax references. Attributes, the
     * new/update/delete lists and ID are reset by init rather than copied. The ticket id, amounts,
     * next and numLine keep their defaults.
     */
    public TicketLineInfo(TicketLineInfo line) {
        init(line.productid, line.multiply, line.price, line.tax, line.nameProduct, line.listIngredients, line.listSupplements, line.menu, line.rate, line.listProducts, line.sizeProduct, line.discount, line.note, line.diver, line.hasLabel, line.labelDiscount);
    }

    /**
     * Common initializer for every constructor. It assigns the given lists directly, so the caller
     * and this line share the same list objects.
     */
    private void init(int productid, double dMultiply, double dPrice, TaxInfo tax, String nameProduct, List<ItemOrderInfo> listIngredients, List<OptionItemOrder> listSupplements, Boolean menu, Double rate, List<ProductTicket> listProducts, String sizeProduct, double discount, String note, boolean diver, boolean label, String labelDiscount) {
        this.productid = productid;
        this.multiply = dMultiply;
        this.price = dPrice;
        this.tax = tax;
        // A fresh Properties per line keeps attribute edits from leaking between lines.
        this.attributes = new Properties();
        this.m_sTicket = null;
        this.diver = diver;
        this.ID = -1;
        this.discount = discount;
        this.labelDiscount = labelDiscount;

        this.listIngredients = listIngredients;
        this.listSupplements = listSupplements;
        this.listProducts = listProducts;
        this.listDelete = new ArrayList<>();
        this.listUpdate = new ArrayList<>();
        this.listNew = new ArrayList<>();
        this.menu = menu;
        this.rate = rate;
        this.sizeProduct = sizeProduct;
        this.note = note;
        this.nameProduct = nameProduct;
        this.hasLabel = label;
    }

    public void setTicket(String ticket) {
        m_sTicket = ticket;
    }

    public String getM_sTicket() {
        return this.m_sTicket;
    }

    /**
     * Binds six positional parameters: ticket id, product id, quantity, unit price, tax id, and
     * the attributes as XML bytes. tax must be non-null here because its id is read
     * unconditionally.
     */
    @Override
    public void writeValues(DataWrite dp) throws BasicException {
        dp.setString(1, m_sTicket);
        dp.setInt(2, productid);
        dp.setDouble(3, multiply);
        dp.setDouble(4, price);
        dp.setString(5, tax.getId());
        try {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            // storeToXML with UTF-8 encoding writes the Properties as an XML document, and the
            // comment argument is embedded in that document.
            attributes.storeToXML(o, "Tillora", "UTF-8");
            dp.setBytes(6, o.toByteArray());
        } catch (IOException e) {
            // If serializing the attributes fails, column 6 gets null instead of aborting the
            // write.
            dp.setBytes(6, null);
        }
    }

    /**
     * Reads seventeen columns in a fixed order: id, ticket, product, quantity, price, menu flag,
     * pre-tax and tax amounts, next flag, note, discount, size, discount label, three tax columns
     * and name. Lists and attributes are left untouched, so on an instance from the default
     * constructor they stay null and empty.
     */
    @Override
    public void readValues(DataRead dr) throws BasicException {
        ID = dr.getInt(1);
        m_sTicket = dr.getString(2);
        productid = dr.getInt(3);
        multiply = dr.getDouble(4);
        price = dr.getDouble(5);
        menu = dr.getBoolean(6);
        htAmount = dr.getDouble(7);
        taxAmount = dr.getDouble(8);
        next = dr.getBoolean(9);
        note = dr.getString(10);
        discount = dr.getDouble(11);
        sizeProduct = dr.getString(12);
        labelDiscount = dr.getString(13);
        // Columns 14 to 16 are handed to the TaxInfo constructor in order.
        tax = new TaxInfo(dr.getString(14), dr.getString(15), dr.getDouble(16));
        nameProduct = dr.getString(17);
        // Rows read here are never diver lines, so getPriceProduct will walk the supplement and
        // product lists, which must be set first.
        diver = false;
    }

    /**
     * Copies product, quantity, price and tax, plus a shallow clone of the attributes; the
     * ingredient and supplement lists are shared, not copied. Name, discount, note, menu flag,
     * product list and ticket id keep the default constructor's values.
     */
    public TicketLineInfo copyTicketLine() {
        TicketLineInfo l = new TicketLineInfo();
        l.productid = productid;
        l.multiply = multiply;
        l.price = price;
        l.tax = tax;
        l.attributes = (Properties) attributes.clone();
        l.listIngredients = this.listIngredients;
        l.listSupplements = this.listSupplements;
        return l;
    }

    public int getID() {
        return ID;
    }

    /**
     * Money value of the percentage discount over the whole quantity. For example, discount 10,
     * price 20 and multiply 3 give 10 * 20 / 100 * 3 = 6.0.
     */
    public double getDiscount() {
        return discount * getPrice() / 100 * this.multiply;
    }

    public double getValueDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    /**
     * Returns empty text when the computed amount is exactly zero. Otherwise it returns a minus
     * sign before the DOUBLE-formatted amount, for example a minus sign followed by the formatting
     * of 6.0.
     */
    public String printDiscount() {
        if (this.getDiscount() == 0.0) {
            return "";
        } else {
            return "-" + Formats.DOUBLE.formatValue(this.getDiscount());
        }
    }
    
    public void setID(int ID) {
        this.ID = ID;
    }

    public int getProductID() {
        return productid;
    }

    public void setProductID(int value) {
        productid = value;
    }

    public String getProductName() {
        return nameProduct;
    }

    /**
     * Attribute lookups return null when the key is absent, whereas getProductAttSetInstDesc falls
     * back to an empty string.
     */
    public String getProductAttSetId() {
        return attributes.getProperty("product.attsetid");
    }

    public String getProductAttSetInstDesc() {
        return attributes.getProperty("product.attsetdesc", "");
    }

    /**
     * A null value removes the key, because Properties cannot hold null values.
     */
    public void setProductAttSetInstDesc(String value) {
        if (value == null) {
            attributes.remove("product.attsetdesc");
        } else {
            attributes.setProperty("product.attsetdesc", value);
        }
    }

    public boolean isMenu() {
        return this.menu;
    }

    public boolean isProductCom() {
        return false;
    }

    public String getProductTaxCategoryID() {
        return attributes.getProperty("product.taxcategoryid");
    }

    public void setProductTaxCategoryID(String taxID) {
        attributes.setProperty("product.taxcategoryid", taxID);
    }

    public String getProductCategoryID() {
        return attributes.getProperty("product.categoryid");
    }

    public double getMultiply() {
        return multiply;
    }

    public void setMultiply(double dValue) {
        multiply = dValue;
    }

    public double getPrice() {
        return price;
    }
    
    /**
     * Base price of the product alone. For non-diver lines it subtracts each supplement price and
     * each sub-product's count times price. For example, price 12 with supplements 1.5 and 0.5 and
     * one sub-product 2 x 1.0 gives 12 - 4.0 = 8.0. Both lists must be non-null for non-diver
     * lines; diver lines return price unchanged.
     */
    public double getPriceProduct() {
        double priceProduct = 0.0;
        if (!this.isDiver()) {
            for(OptionItemOrder supplement: listSupplements) {
                priceProduct += supplement.getPrice();
            }
            for(ProductTicket item: listProducts) {
                priceProduct += item.getNumberProduct()*item.getPriceProduct();
            }
        }
        
        return price - priceProduct;
    }

    public void setPrice(double dValue) {
        price = dValue;
    }

    /**
     * Tax-inclusive unit price; for example, price 10 at rate 0.1 gives 11.0. A line with no tax
     * uses rate 0.
     */
    public double getPriceTax() {
        return price * (1.0 + getTaxRate());
    }

    /**
     * Inverse of getPriceTax: 11.0 at rate 0.1 stores 10.0. The rate is read at call time, so set
     * the tax before calling this, or the price is computed against the old rate.
     */
    public void setPriceTax(double dValue) {
        price = dValue / (1.0 + getTaxRate());
    }

    public TaxInfo getTaxInfo() {
        return tax;
    }

    public void setTaxInfo(TaxInfo value) {
        tax = value;
    }

    public double getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(double taxAmount) {
        this.taxAmount = taxAmount;
    }

    public double getHtAmount() {
        return htAmount;
    }

    public void setHtAmount(double htAmount) {
        this.htAmount = htAmount;
    }

    public boolean isNext() {
        return next;
    }

    public void setNext(boolean next) {
        this.next = next;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getProperty(String key) {
        return attributes.getProperty(key);
    }

    public String getProperty(String key, String defaultvalue) {
        return attributes.getProperty(key, defaultvalue);
    }

    public void setProperty(String key, String value) {
        attributes.setProperty(key, value);
    }

    /**
     * Returns the live Properties, so changes made through it affect this line and what
     * writeValues stores.
     */
    public Properties getProperties() {
        return attributes;
    }

    public List<ItemOrderInfo> getListIngredients() {
        return listIngredients;
    }

    public void setListIngredients(List<ItemOrderInfo> listIngredients) {
        this.listIngredients = listIngredients;
    }

    public List<ProductTicket> getListNew() {
        return listNew;
    }

    public void setListNew(List<ProductTicket> listNew) {
        this.listNew = listNew;
    }

    public List<ProductTicket> getListUpdate() {
        return listUpdate;
    }

    public void setListUpdate(List<ProductTicket> listUpdate) {
        this.listUpdate = listUpdate;
    }

    public List<ProductTicket> getListDelete() {
        return listDelete;
    }

    public void setListDelete(List<ProductTicket> listDelete) {
        this.listDelete = listDelete;
    }

    public List<OptionItemOrder> getListSupplements() {
        return listSupplements;
    }

    public void setListSupplements(List<OptionItemOrder> listSupplements) {
        this.listSupplements = listSupplements;
    }

    public List<ProductTicket> getListProducts() {
        return listProducts;
    }

    public void setListProducts(List<ProductTicket> listProducts) {
        this.listProducts = listProducts;
    }

    public int getPrinterID() {
        return printerID;
    }

    public void setPrinterID(int printerID) {
        this.printerID = printerID;
    }

    public int getPrinterLabel() {
        return printerLabel;
    }

    public void setPrinterLabel(int printerLabel) {
        this.printerLabel = printerLabel;
    }

    public String getSizeProduct() {
        return sizeProduct;
    }

    public String getTypeUpdate() {
        return this.typeUpdate;
    }

    public void setTypeUpdate(String typeUpdate) {
        this.typeUpdate = typeUpdate;
    }

    public void setSizeProduct(String sizeProduct) {
        this.sizeProduct = sizeProduct;
    }

    public String getLabelDiscount() {
        return labelDiscount;
    }

    public void setLabelDiscount(String labelDiscount) {
        this.labelDiscount = labelDiscount;
    }

    /**
     * Groups removed ingredients and added supplements into cartes keyed by carte id, and inside
     * each carte into products keyed by product id. Ingredients go into a product's ingredient
     * list and supplements into its options list. For example, ingredients (carte 1, product 5,
     * onion) and (carte 1, product 5, tomato) plus a supplement (carte 1, product 7, cheese) yield
     * one carte 1. It holds product 5 with ingredients onion and tomato, and product 7 with option
     * cheese. Both lists must be non-null.
     */
    public List<CarteOrder> getSupplementsMenu() {
        List<CarteOrder> cartes = new ArrayList<>();
        int found;
        for (ItemOrderInfo ingredient : this.listIngredients) {
            found = -1;
            int i;
            int j;
            int foundP;
            // Scans every carte without breaking, so found ends at the last carte with a matching
            // id; with unique carte ids, that is the only one.
            for (i = 0; i < cartes.size(); i++) {
                if (ingredient.getIdCarte() == cartes.get(i).getId()) {
                    found = i;
                }
            }
            // For an unseen carte, it creates the carte with a single product holding this
            // ingredient and an empty options list.
            if (found == -1) {
                List<String> ingredients = new ArrayList<>();
                ingredients.add(ingredient.getNameSupplement());
                List<String> options = new ArrayList<>();
                ProductOrder product = new ProductOrder(ingredient.getIdProduct(), ingredient.getNameProduct(), ingredients, options);
                List<ProductOrder> products = new ArrayList<>();
                products.add(product);
                cartes.add(new CarteOrder(ingredient.getIdCarte(), ingredient.getNameCarte(), products));
            } else {
                j = found;
                foundP = -1;
                // The product search also runs to the end, keeping the last match inside the
                // chosen carte.
                for (i = 0; i < cartes.get(j).getListProducts().size(); i++) {
                    if (ingredient.getIdProduct() == cartes.get(j).getListProducts().get(i).getId()) {
                        foundP = i;
                    }
                }
                // If the carte exists but the product does not, a new product is added to that
                // carte.
                if (foundP == -1) {
                    List<String> ingredients = new ArrayList<>();
                    ingredients.add(ingredient.getNameSupplement());
                    List<String> options = new ArrayList<>();
                    ProductOrder product = new ProductOrder(ingredient.getIdProduct(), ingredient.getNameProduct(), ingredients, options);
                    cartes.get(j).getListProducts().add(product);
                } else {
                    cartes.get(j).getListProducts().get(foundP).getListIngredient().add(ingredient.getNameSupplement());
                }

            }
        }
        // Supplements get the same grouping, landing in options, while new products get an empty
        // ingredients list.
        for (OptionItemOrder supplement : this.listSupplements) {
            found = -1;
            int i;
            int j;
            int foundP;
            for (i = 0; i < cartes.size(); i++) {
                if (supplement.getIdCarte() == cartes.get(i).getId()) {
                    found = i;
                }
            }
            if (found == -1) {
                List<String> ingredients = new ArrayList<>();
                List<String> options = new ArrayList<>();
                options.add(supplement.getNameSupplement());
                ProductOrder product = new ProductOrder(supplement.getIdProduct(), supplement.getNameProduct(), ingredients, options);
                List<ProductOrder> products = new ArrayList<>();
                products.add(product);
                cartes.add(new CarteOrder(supplement.getIdCarte(), supplement.getNameCarte(), products));
            } else {
                j = found;
                foundP = -1;
                for (i = 0; i < cartes.get(j).getListProducts().size(); i++) {
                    if (supplement.getIdProduct() == cartes.get(j).getListProducts().get(i).getId()) {
                        foundP = i;
                    }
                }
                if (foundP == -1) {
                    List<String> ingredients = new ArrayList<>();
                    List<String> options = new ArrayList<>();
                    options.add(supplement.getNameSupplement());
                    ProductOrder product = new ProductOrder(supplement.getIdProduct(), supplement.getNameProduct(), ingredients, options);
                    cartes.get(j).getListProducts().add(product);
                } else {
                    cartes.get(j).getListProducts().get(foundP).getListOptions().add(supplement.getNameSupplement());
                }
            }
        }
        // Writes the carte count to standard output on every call.
        System.out.println("cartes :*************" + cartes.size());
        return cartes;
    }

    /**
     * A null tax counts as rate 0.0, so tax-derived values come out as zero instead of failing.
     */
    public double getTaxRate() {
        return tax == null ? 0.0 : tax.getRate();
    }

    /**
     * Price times quantity, before tax and discount; getValue computes the same product.
     */
    public double getSubValue() {
        return this.price * this.multiply;
    }

    public boolean isDiver() {
        return diver;
    }

    public void setDiver(boolean diver) {
        this.diver = diver;
    }

    /**
     * Tax over the whole quantity; for example, price 10, multiply 2 and rate 0.1 give 2.0.
     */
    public double getTax() {
        return this.price * this.multiply * getTaxRate();
    }

    public double getValue() {
        return this.price * this.multiply;
    }

    /**
     * The base product price, without supplements and sub-products, times the quantity.
     */
    public double getValueProduct() {
        return getPriceProduct() * this.multiply;
    }

    public String getNameProduct() {
        return nameProduct;
    }

    public void setNameProduct(String nameProduct) {
        this.nameProduct = nameProduct;
    }

    public String printName() {
        System.out.println("nameProduct ********************** : " + StringUtils.encodeXML(nameProduct));
        return StringUtils.encodeXML(nameProduct);
    }

    /**
     * Builds the display name and, as a side effect, refreshes sansString, avecString, sans and
     * avec, which isSans, isAvec, printSansString and printAvecString read, so call this first.
     * Separator lines return getNextRetourn, and diver lines return the encoded name; neither path
     * updates that state.
     */
    public String printNamePanier() {
        if (this.next) {
            return getNextRetourn();
        } else if (this.isDiver()) {
            return StringUtils.encodeXML(nameProduct);
        } else {
            this.sansString = "";
            this.avecString = "";
            // Each removed ingredient adds a minus sign, its name and a space, so onion gives
            // "-onion ".
            for (ItemOrderInfo ingredient : this.getListIngredients()) {
                this.sansString += "-" + ingredient.getNameSupplement() + " ";
            }
            for (OptionItemOrder supplement : this.getListSupplements()) {
                // Supplements ordered more than once carry their count: 2 of cheese give "+2
                // cheese ", and a single one gives "+cheese ".
                if (supplement.getNumberOption() > 1) {
                    this.avecString += "+" + supplement.getNumberOption() + " " + supplement.getNameSupplement() + " ";
                } else {
                    this.avecString += "+" + supplement.getNameSupplement() + " ";
                }
            }
            // The four branches amount to setting sans to whether sansString is non-empty and avec
            // to whether avecString is non-empty.
            if (this.sansString.length() > 0 && this.avecString.length() > 0) {
                this.sans = true;
                this.avec = true;
            } else if (this.sansString.length() > 0 && this.avecString.length() == 0) {
                this.sans = true;
                this.avec = false;
            } else if (this.sansString.length() == 0 && this.avecString.length() > 0) {
                this.sans = false;
                this.avec = true;
            } else {
                this.sans = false;
                this.avec = false;
            }

            String str = "avec ";
            // Only menus list their sub-product names after "avec ", each followed by a comma and
            // a space.
            if (this.isMenu()) {

                for (ProductTicket item : this.getListProducts()) {
                    str += item.getNameProduct() + ", ";
                }
            }

            String nameTodisplay = nameProduct;

            // The second line is appended whenever sub-products exist, and getListProducts must be
            // non-null here.
            if (this.getListProducts().size() > 0) {
                nameTodisplay += "\n" + str;
            }

            return StringUtils.encodeXML(nameTodisplay);
        }
    }

    /**
     * Whole quantities use the INT format and fractional ones the DOUBLE format; for example, 2.0
     * takes the INT path and 1.5 the DOUBLE path. Separator lines print nothing.
     */
    public String printMultiply() {
        if (this.next) {
            return "";
        } else if (this.multiply == Math.round(this.multiply)) {
            return Formats.INT.formatValue(this.multiply);
        } else {
            return Formats.DOUBLE.formatValue(this.multiply);
        }
    }

    public String printPrice() {
        if (this.next) {
            return "";
        } else {
            return Formats.CURRENCY.formatValue(this.getPrice());
        }
    }
    
    /**
     * printPriceProString and printPriceProduct both format getPriceProduct in the same way.
     */
    public String printPriceProString() {
        if (this.next) {
            return "";
        } else {
            return  Formats.CURRENCY.formatValue(this.getPriceProduct());
        }
    }
    
    public String printPriceProduct() {
        if (this.next) {
            return "";
        } else {
            return Formats.CURRENCY.formatValue(this.getPriceProduct());
        }
    }

    /**
     * printPriceTax, printTax and printTaxRate ignore next, so they print even on separator lines.
     */
    public String printPriceTax() {
        return Formats.CURRENCY.formatValue(this.getPriceTax());
    }

    public String printTax() {
        return Formats.CURRENCY.formatValue(getTax());
    }

    public String printTaxRate() {
        return Formats.PERCENT.formatValue(getTaxRate());
    }

    public boolean isHasLabel() {
        return hasLabel;
    }

    public void setHasLabel(boolean hasLabel) {
        this.hasLabel = hasLabel;
    }

    public String printSubValue() {
        return Formats.CURRENCY.formatValue(this.getSubValue());
    }

    public String printValue() {
        if (this.next) {
            return "";
        } else {
            return Formats.CURRENCY.formatValue(this.getValue());
        }
    }

    public String printValueProduct() {
        if (this.next) {
            return "";
        } else {
            return Formats.CURRENCY.formatValue(this.getValueProduct());
        }
    }

    /**
     * Only the exact string "true" counts; a missing key or any other value gives false.
     */
    public boolean isProductKitchen() {
        return "true".equals(attributes.getProperty("product.kitchen"));
    }

    public boolean isProductService() {
        return "true".equals(attributes.getProperty("product.service"));
    }

    public boolean isProductVprice() {
        return "true".equals(attributes.getProperty("product.vprice"));
    }

    public boolean isProductVerpatrib() {
        return false;
    }

    public String printTextTip() {
        return attributes.getProperty("product.texttip");
    }

    public boolean isProductWarranty() {
        return false;
    }

    public boolean isSans() {
        return this.sans;
    }

    public boolean isAvec() {
        return this.avec;
    }

    public String printSansString() {
        return StringUtils.encodeXML(this.sansString);
    }

    public String printAvecString() {
        return StringUtils.encodeXML(this.avecString);
    }

    /**
     * Reader for a shorter ten-column layout: product, ticket, price, pre-tax and tax amounts,
     * quantity, three tax columns and name. It sets diver to true, so getPriceProduct and
     * printNamePanier skip the lists that the default constructor left null. ID stays -1.
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                TicketLineInfo ticketLine = new TicketLineInfo();

                ticketLine.productid = dr.getInt(1);
                ticketLine.m_sTicket = dr.getString(2);
                ticketLine.price = dr.getDouble(3);
                ticketLine.htAmount = dr.getDouble(4);
                ticketLine.taxAmount = dr.getDouble(5);
                ticketLine.multiply = dr.getDouble(6);
                ticketLine.tax = new TaxInfo(dr.getString(7), dr.getString(8), dr.getDouble(9));
                ticketLine.nameProduct = dr.getString(10);
                ticketLine.diver = true;
                return ticketLine;
            }
        };

    }

    /**
     * The returned text depends only on the AppLocal.ISPLUSTARD flag at call time.
     */
    public String getNextRetourn() {
        if (AppLocal.ISPLUSTARD) {
            return "------- Emporter plus tard -------";
        } else {
            return "--------- Faire Suivre-------------";
        }
    }

    public void setNextRetourn(String nextRetourn) {
        this.nextRetourn = nextRetourn;
    }

    /**
     * Returns the quantity text, then " x ", then the raw name; separator lines give an empty
     * string.
     */
    public String printPanier() {
        if (isNext()) {
            return "";
        }
        String name = printMultiply() + " x " + nameProduct;

        return name;
    }

    /**
     * Like printPanier, then one line each per sub-product, per supplement (with its count when
     * above 1) and per removed ingredient, in that order. For example, Burger with 2 cheese and no
     * onion gives the quantity text and " x Burger". This is followed by a line break with " +2
     * cheese" and a line break with " -onion". All three lists must be non-null.
     */
    public String printPanierSuivi() {
        if (isNext()) {
            return "";
        }
        String name = printMultiply() + " x " + nameProduct;

        for (ProductTicket item : this.getListProducts()) {
            name += "\n  " + item.getNameProduct();
        }
        for (OptionItemOrder supplement : this.listSupplements) {
            if (supplement.getNumberOption() > 1) {
                name += "\n +" + supplement.getNumberOption() + " " + supplement.getNameSupplement();
            } else {

                name += "\n +" + supplement.getNameSupplement();
            }
        }
        for (ItemOrderInfo ingredient : this.listIngredients) {
            name += "\n -" + ingredient.getNameSupplement();
        }

        return name;
    }

    /**
     * Lists every field except labelDiscount, numLine and discountFromTicket.
     */
    @Override
    public String toString() {
        return "TicketLineInfo{" + "m_sTicket=" + m_sTicket + ", ID=" + ID + ", multiply=" + multiply + ", price=" + price + ", tax=" + tax + ", attributes=" + attributes + ", productid=" + productid + ", listIngredients=" + listIngredients + ", listSupplements=" + listSupplements + ", listProducts=" + listProducts + ", listNew=" + listNew + ", listUpdate=" + listUpdate + ", listDelete=" + listDelete + ", menu=" + menu + ", printerID=" + printerID + ", printerLabel=" + printerLabel + ", taxAmount=" + taxAmount + ", htAmount=" + htAmount + ", rate=" + rate + ", sans=" + sans + ", avec=" + avec + ", sansString=" + sansString + ", avecString=" + avecString + ", next=" + next + ", note=" + note + ", discount=" + discount + ", sizeProduct=" + sizeProduct + ", typeUpdate=" + typeUpdate + ", nameProduct=" + nameProduct + ", diver=" + diver + ", hasLabel=" + hasLabel + ", nextRetourn=" + nextRetourn + '}';
    }

    /**
     * numLine and discountFromTicket are only stored and returned; no other method here reads
     * them.
     */
    public int getNumLine() {
        return numLine;
    }

    public void setNumLine(int numLine) {
        this.numLine = numLine;
    }

    public double getDiscountFromTicket() {
        return discountFromTicket;
    }

    public void setDiscountFromTicket(double discountFromTicket) {
        this.discountFromTicket = discountFromTicket;
    }
}
