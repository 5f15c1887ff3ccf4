package com.telvozo.pos.forms;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataParams;
import com.telvozo.data.loader.Datas;
import com.telvozo.data.loader.PreparedSentence;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.data.loader.SerializerReadBasic;
import com.telvozo.data.loader.SerializerReadClass;
import com.telvozo.data.loader.SerializerWriteParams;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.customers.CustomerInfoExt;
import com.telvozo.pos.payment.PaymentCashDroInfo;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.payment.PaymentInfoCash_original;
import com.telvozo.pos.payment.PaymentInfoFree;
import com.telvozo.pos.payment.PaymentInfoTicket;
import com.telvozo.pos.payment.PaymentInfoTicket_1;
import com.telvozo.pos.ticket.ArchivPeriode;
import com.telvozo.pos.ticket.CaisseInfo;
import com.telvozo.pos.ticket.CaisseZ;
import com.telvozo.pos.ticket.CarteOrderInfo;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.Facture;
import com.telvozo.pos.ticket.GrandTotalPeriode;
import com.telvozo.pos.ticket.GrandTotalTicket;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.LivreurInfo;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PaymentLine;
import com.telvozo.pos.ticket.PhotoDispaly;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.SALLEINFO;
import com.telvozo.pos.ticket.StockHistoryInfo;
import com.telvozo.pos.ticket.SupplementInfo;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.SupplementProduct;
import com.telvozo.pos.ticket.TableInfo;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TaxLineInfo;
import com.telvozo.pos.ticket.TaxeLine;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.TicketResto;
import com.telvozo.pos.ticket.TotaleEncaissement;
import com.telvozo.pos.ticket.UserCaisseInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Sales data access: catalogue, tables, tickets with their lines, payments and taxes, the register
 * (caisse) and its Z records, printers, figures for the X/Z reports, and the signed grand totals
 * and archives of the closed periods. Every query runs through the {@link Session} given to init.
 */
public class DataLogicSales extends BeanFactoryDataSingle {

    /**
     * Date format of the timestamps in the signed footprints.
     */
    public static SimpleDateFormat dateSignatureFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Period ids: a day is yyyyMMdd, a month yyyyMM, a year yyyy.
     */
    public static SimpleDateFormat idJoursPeriode = new SimpleDateFormat("yyyyMMdd");
    public static SimpleDateFormat idMoisPeriode = new SimpleDateFormat("yyyyMM");
    public static SimpleDateFormat idAnnePeriode = new SimpleDateFormat("yyyy");

    /**
     * Files of the installation's key pair, kept in the folder of the settings file.
     */
    private static final String PRIVATE_KEY_FILE = "signature.key";
    private static final String PUBLIC_KEY_FILE = "signature.pub";
    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    /**
     * The key pair in use and the folder it was read from.
     */
    private static KeyPair keyPair;
    private static File keyFolder;

    /**
     * The role (PEOPLE.ROLE) of the delivery persons.
     */
    private static final String ROLE_LIVREUR = "3";

    protected Session s;

    private DataLogicStats dlStats;

    public DataLogicSales() {
    }

    @Override
    public void init(Session s) {
        this.s = s;
    }

    /**
     * Parameters written in order, each by its type: Integer, Double, Boolean, Date, or String
     * (null is written as a null string).
     */
    private static DataParams params(final Object... values) {
        return new DataParams() {
            @Override
            public void writeValues() throws BasicException {
                for (int i = 0; i < values.length; i++) {
                    Object v = values[i];
                    if (v instanceof Integer) {
                        setInt(i + 1, (Integer) v);
                    } else if (v instanceof Double) {
                        setDouble(i + 1, (Double) v);
                    } else if (v instanceof Boolean) {
                        setBoolean(i + 1, (Boolean) v);
                    } else if (v instanceof Date) {
                        setTimestamp(i + 1, (Date) v);
                    } else {
                        setString(i + 1, (String) v);
                    }
                }
            }
        };
    }

    /**
     * Runs an INSERT, UPDATE or DELETE with the given parameters.
     */
    private int exec(String sql, Object... values) throws BasicException {
        return new PreparedSentence(s, sql, SerializerWriteParams.INSTANCE).exec(params(values));
    }

    /**
     * All rows of a SELECT, each read by the given reader.
     */
    @SuppressWarnings("unchecked")
    private <T> List<T> list(String sql, SerializerRead read, Object... values) throws BasicException {
        return new PreparedSentence(s, sql, SerializerWriteParams.INSTANCE, read).list(params(values));
    }

    /**
     * The first row of a SELECT read by the given reader, or null when there is none.
     */
    @SuppressWarnings("unchecked")
    private <T> T find(String sql, SerializerRead read, Object... values) throws BasicException {
        return (T) new PreparedSentence(s, sql, SerializerWriteParams.INSTANCE, read).find(params(values));
    }

    /**
     * The first column of the first row as a number; 0 when there is no row or the value is null.
     */
    private double findDouble(String sql, Object... values) throws BasicException {
        Object[] row = find(sql, new SerializerReadBasic(new Datas[]{Datas.DOUBLE}), values);
        return row == null || row[0] == null ? 0.0 : (Double) row[0];
    }

    // ------------------------------------------------------------------------------------------
    // Catalogue: categories, products, taxes, supplements, cartes (menus), kiosk photos
    // ------------------------------------------------------------------------------------------

    /**
     * Columns of a product in the order of ProductInfoExt.getSerializerRead, from PRODUCTS P.
     */
    private static final String PRODUCT_COLUMNS = "P.ID, P.NAME, P.PRICESELL, P.TAXCAT, COALESCE(P.CATEGORY, -1), P.COLOR, P.PATH, "
            + "P.PRINTER_ID, P.PRINTER_LABEL, P.QUANTITY, P.MENU, P.HAS_LABEL, P.EMP, P.ORDER_ITEM, P.DIFFERENT_PRICE, "
            + "P.MANY_SIZE, P.SPECIAL_OPTION, P.OPTION_FREE, P.NUMBER_LINE, P.NUMBER_COLUMN, P.MAX_LINE, "
            + "P.PRICE_SP, P.PRICE_EMP, P.PRICE_LV, P.PRICE_BAR, P.PRICE_TERASSE, P.PRICE_HAPPY_HOUR, "
            + "P.PRICE_SP_JUNIOR, P.PRICE_EMP_JUNIOR, P.PRICE_LV_JUNIOR, P.PRICE_BAR_JUNIOR, P.PRICE_TERASSE_JUNIOR, P.PRICE_HAPPY_JUNIOR, "
            + "P.PRICE_SP_SENIOR, P.PRICE_EMP_SENIOR, P.PRICE_LV_SENIOR, P.PRICE_BAR_SENIOR, P.PRICE_TERASSE_SENIOR, P.PRICE_HAPPY_SENIOR, "
            + "P.PRICE_SP_MEGA, P.PRICE_EMP_MEGA, P.PRICE_LV_MEGA, P.PRICE_BAR_MEGA, P.PRICE_TERASSE_MEGA, P.PRICE_HAPPY_MEGA, "
            + "P.PRICE_JUNIOR, P.PRICE_SENIOR, P.PRICE_MEGA ";

    /**
     * Columns of a supplement group in the order of SupplementInfo.getSerializerRead, from
     * SUPPLEMENT S.
     */
    private static final String SUPPLEMENT_COLUMNS = "S.id, S.name, S.has_options, S.min_options, S.max_options, "
            + "S.is_ingredient, S.isBold, S.color, S.number_click, S.path, S.order_name ";

    /**
     * Columns of a supplement item in the order of SupplementItemInfo.getSerializerRead, from
     * SUPPLEMENT_ITEM SI.
     */
    private static final String SUPPLEMENT_ITEM_COLUMNS = "SI.id, SI.name, SI.price, SI.price2, SI.price3, "
            + "SI.price_junior, SI.price_senior, SI.price_mega, SI.id_supplement, SI.many_size, SI.path ";

    /**
     * The column of CATEGORIES and PRODUCTS that says whether they are offered for an order type
     * ("sp" sur place, "emp" emporter, "lv" livraison, "bar", "terasse", "happy_hour"); an unknown
     * type is taken as "sp".
     */
    private static String typeColumn(String type) {
        switch (type) {
            case "emp":
                return "EMP";
            case "lv":
                return "LV";
            case "bar":
                return "BAR";
            case "terasse":
                return "TERASSE";
            case "happy_hour":
                return "HAPPY_HOUR";
            default:
                return "SP";
        }
    }

    /**
     * The id given to the last row inserted through the session.
     */
    private int lastInsertId() throws BasicException {
        Object[] row = find("SELECT LAST_INSERT_ID()", new SerializerReadBasic(new Datas[]{Datas.INT}));
        return (Integer) row[0];
    }

    /**
     * The top-level categories, in their display order.
     */
    public List<CategoryInfo> getRootCategories() throws BasicException {
        return list("SELECT ID, NAME, COLOR FROM CATEGORIES WHERE PARENTID IS NULL ORDER BY ORDER_CATEGORY, NAME",
                CategoryInfo.getSerializerRead());
    }

    /**
     * The top-level categories offered for an order type ("sp", "emp", "lv", "bar", "terasse",
     * "happy_hour").
     */
    public List<CategoryInfo> getRootCategoriesByType(String type) throws BasicException {
        return list("SELECT ID, NAME, COLOR FROM CATEGORIES WHERE PARENTID IS NULL AND " + typeColumn(type)
                + " = 1 ORDER BY ORDER_CATEGORY, NAME", CategoryInfo.getSerializerRead());
    }

    /**
     * The products of a category, in their display order.
     */
    public List<ProductInfoExt> getProductCatalog(int idCategory) throws BasicException {
        return list("SELECT " + PRODUCT_COLUMNS + "FROM PRODUCTS P WHERE P.CATEGORY = ? ORDER BY P.ORDER_ITEM, P.NAME",
                ProductInfoExt.getSerializerRead(), idCategory);
    }

    /**
     * The products of a category offered for an order type (see getRootCategoriesByType).
     */
    public List<ProductInfoExt> getProductCatalogType(int idCategory, String type) throws BasicException {
        return list("SELECT " + PRODUCT_COLUMNS + "FROM PRODUCTS P WHERE P.CATEGORY = ? AND P." + typeColumn(type)
                + " = 1 ORDER BY P.ORDER_ITEM, P.NAME", ProductInfoExt.getSerializerRead(), idCategory);
    }

    /**
     * @return the product, or null when no product has this id
     */
    public ProductInfoExt getProductInfoById(int id) throws BasicException {
        return find("SELECT " + PRODUCT_COLUMNS + "FROM PRODUCTS P WHERE P.ID = ?", ProductInfoExt.getSerializerRead(), id);
    }

    /**
     * The products the kiosk shows as products of the moment.
     */
    public List<ProductInfoExt> getMomentProducts() throws BasicException {
        return list("SELECT " + PRODUCT_COLUMNS + "FROM PRODUCTS P WHERE P.MOMENT = 1 ORDER BY P.ORDER_ITEM, P.NAME",
                ProductInfoExt.getSerializerRead());
    }

    /**
     * The products the kiosk offers in addition before the payment.
     */
    public List<ProductInfoExt> getAdditionnalProducts() throws BasicException {
        return list("SELECT " + PRODUCT_COLUMNS + "FROM PRODUCTS P WHERE P.ADDITIONNAL = 1 ORDER BY P.ORDER_ITEM, P.NAME",
                ProductInfoExt.getSerializerRead());
    }

    /**
     * The products that can be chosen in a carte (a dish of a menu); their sell price is the
     * price they add inside the menu.
     */
    public List<ProductInfoExt> getProductsByPlat(int idCarte) throws BasicException {
        return list("SELECT " + PRODUCT_COLUMNS.replace("P.PRICESELL", "CI.PRICE")
                + "FROM CARTE_ITEM CI JOIN PRODUCTS P ON P.ID = CI.ID_ITEM WHERE CI.ID_CARTE = ? ORDER BY P.ORDER_ITEM, P.NAME",
                ProductInfoExt.getSerializerRead(), idCarte);
    }

    /**
     * Adds a product made at the till (name, price, tax, category, order, quantity, emporter
     * flag); it is offered for every order type.
     *
     * @return the stored product with its id
     */
    public ProductInfoExt addProduct(final ProductInfoExt product) throws BasicException, SQLException {
        final int[] id = new int[1];
        transactionSql(() -> {
            exec("INSERT INTO PRODUCTS (NAME, PRICESELL, TAXCAT, CATEGORY, ORDER_ITEM, QUANTITY, EMP) VALUES (?, ?, ?, ?, ?, ?, ?)",
                    product.getName(), product.getPriceSell(), product.getTaxCategoryID(), product.getCategoryid(),
                    product.getOrder_item(), product.getQuantity(), product.isEmp());
            id[0] = lastInsertId();
        });
        return getProductInfoById(id[0]);
    }

    /**
     * The VAT rates, lowest first.
     */
    public List<TaxInfo> getTax() throws BasicException {
        return list("SELECT ID, NAME, RATE FROM TAXES ORDER BY RATE", TaxInfo.getSerializerRead());
    }

    /**
     * @return the tax, or null when no tax has this id
     */
    public TaxInfo getTaxById(String id) throws BasicException {
        return find("SELECT ID, NAME, RATE FROM TAXES WHERE ID = ?", TaxInfo.getSerializerRead(), id);
    }

    public void addTax(TaxInfo tax) throws BasicException {
        exec("INSERT INTO TAXES (ID, NAME, RATE) VALUES (?, ?, ?)", tax.getId(), tax.getName(), tax.getRate());
    }

    /**
     * Every supplement group (options and ingredients), in their display order.
     */
    public List<SupplementInfo> getSupplements() throws BasicException {
        return list("SELECT " + SUPPLEMENT_COLUMNS + "FROM SUPPLEMENT S ORDER BY S.order_supplement, S.name",
                SupplementInfo.getSerializerRead());
    }

    /**
     * The items of a supplement group, in their display order.
     */
    public List<SupplementItemInfo> getSuppelementsItem(int idSupplement) throws BasicException {
        return list("SELECT " + SUPPLEMENT_ITEM_COLUMNS + "FROM SUPPLEMENT_ITEM SI WHERE SI.id_supplement = ? ORDER BY SI.order_item, SI.name",
                SupplementItemInfo.getSerializerRead(), idSupplement);
    }

    /**
     * The items of a supplement group by name.
     */
    public List<SupplementItemInfo> getSuppelementsItemOrderAlpha(int idSupplement) throws BasicException {
        return list("SELECT " + SUPPLEMENT_ITEM_COLUMNS + "FROM SUPPLEMENT_ITEM SI WHERE SI.id_supplement = ? ORDER BY SI.name",
                SupplementItemInfo.getSerializerRead(), idSupplement);
    }

    /**
     * The items of an ingredient group, the same list as getSuppelementsItem.
     */
    public List<SupplementItemInfo> getIngredientsItem(int idSupplement) throws BasicException {
        return getSuppelementsItem(idSupplement);
    }

    /**
     * @return the supplement item, or null when no item has this id
     */
    public SupplementItemInfo getSuppelementById(int id) throws BasicException {
        return find("SELECT " + SUPPLEMENT_ITEM_COLUMNS + "FROM SUPPLEMENT_ITEM SI WHERE SI.id = ?",
                SupplementItemInfo.getSerializerRead(), id);
    }

    /**
     * Adds a group as an option group (not an ingredient group) with the settings of the given
     * one.
     *
     * @return the stored group with its id
     */
    public SupplementInfo addGroupeOption(SupplementInfo group) throws BasicException {
        exec("INSERT INTO SUPPLEMENT (name, has_options, min_options, max_options, is_ingredient, isBold, color, number_click, path, order_name, order_supplement) "
                + "VALUES (?, ?, ?, ?, 0, ?, ?, ?, ?, ?, ?)",
                group.getName(), group.getHas_options(), group.getMin_options(), group.getMax_options(), group.getIsBold(),
                group.getColor(), group.getNumber_click(), group.getPath(), group.isOrder_name(), group.getOrderSupplement());
        return find("SELECT " + SUPPLEMENT_COLUMNS + "FROM SUPPLEMENT S WHERE S.id = ?", SupplementInfo.getSerializerRead(), lastInsertId());
    }

    /**
     * Adds an item to the group named by its id_supplement.
     */
    public void addOption(SupplementItemInfo item) throws BasicException {
        exec("INSERT INTO SUPPLEMENT_ITEM (name, price, price2, price3, price_junior, price_senior, price_mega, id_supplement, many_size, path, order_item) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                item.getName(), item.getPrice(), item.getPrice2(), item.getPrice3(), item.getPrice_junior(), item.getPrice_senior(),
                item.getPrice_mega(), item.getId_supplement(), item.isMany_size(), item.getPath(), item.getOrderItem());
    }

    /**
     * The option groups attached to a product, with the product's own settings for each.
     */
    public List<SupplementProduct> getSupplementsByProduct(int idProduct) throws BasicException {
        return list("SELECT S.id, S.name, S.has_options, S.min_options, S.max_options, S.isBold, S.color, S.number_click, S.path, "
                + "S.order_name, PS.free_able, PS.separate FROM PRODUCT_SUPPLEMENT PS JOIN SUPPLEMENT S ON S.id = PS.supplement "
                + "WHERE PS.product = ? AND S.is_ingredient = 0 ORDER BY PS.order_supplement, S.name",
                SupplementProduct.getSerializerRead(), idProduct);
    }

    /**
     * The ingredients of a product: the items of the ingredient groups attached to it.
     */
    public List<SupplementItemInfo> getIngredientsByProducts(int idProduct) throws BasicException {
        return list("SELECT " + SUPPLEMENT_ITEM_COLUMNS + "FROM SUPPLEMENT_ITEM SI JOIN SUPPLEMENT S ON S.id = SI.id_supplement "
                + "JOIN PRODUCT_SUPPLEMENT PS ON PS.supplement = S.id WHERE PS.product = ? AND S.is_ingredient = 1 "
                + "ORDER BY PS.order_supplement, SI.order_item, SI.name",
                SupplementItemInfo.getSerializerRead(), idProduct);
    }

    /**
     * The ingredients of a product for the option pop-up, the same list as
     * getIngredientsByProducts.
     */
    public List<SupplementItemInfo> getIngredientsByProductsPop(int idProduct) throws BasicException {
        return getIngredientsByProducts(idProduct);
    }

    /**
     * The cartes (dishes) of a menu product, with how many of each the menu holds.
     */
    public List<CarteOrderInfo> getCartesByItem(int idProduct) throws BasicException {
        return list("SELECT C.ID, C.NAME, C.ORDER_CARTE, PC.NUMBER_CARTE FROM PRODUCT_CARTE PC JOIN CARTE C ON C.ID = PC.CARTE "
                + "WHERE PC.PRODUCT = ? ORDER BY C.ORDER_CARTE, C.NAME", CarteOrderInfo.getSerializerRead(), idProduct);
    }

    /**
     * The photos of the kiosk's home slideshow.
     */
    public List<PhotoDispaly> getHomeBornePhoto() throws BasicException {
        return list("SELECT PATH FROM PHOTOS WHERE TYPE = ? ORDER BY ID", PhotoDispaly.getSerializerRead(), "home");
    }

    /**
     * The photos of the kiosk's advertising banner.
     */
    public List<PhotoDispaly> getPubPhoto() throws BasicException {
        return list("SELECT PATH FROM PHOTOS WHERE TYPE = ? ORDER BY ID", PhotoDispaly.getSerializerRead(), "pub");
    }

    // ------------------------------------------------------------------------------------------
    // Rooms and tables
    // ------------------------------------------------------------------------------------------

    /**
     * Columns of a table in the order of TableInfo.getSerializerRead, from TABLE_RESTO TR.
     */
    private static final String TABLE_COLUMNS = "TR.ID, TR.NUMBER, TR.TYPE, TR.SEATS, TR.X, TR.Y, TR.AVAILABLE, COALESCE(TR.SALLE, -1) ";

    public List<SALLEINFO> getSalles() throws BasicException {
        return list("SELECT ID, NAME FROM SALLE ORDER BY ID", SALLEINFO.getSerializerRead());
    }

    public List<TableInfo> getTablesBySalle(int idSalle) throws BasicException {
        return list("SELECT " + TABLE_COLUMNS + "FROM TABLE_RESTO TR WHERE TR.SALLE = ? ORDER BY TR.NUMBER",
                TableInfo.getSerializerRead(), idSalle);
    }

    /**
     * @return the table with this number, or null
     */
    public TableInfo getTableByNum(int number) throws BasicException {
        return find("SELECT " + TABLE_COLUMNS + "FROM TABLE_RESTO TR WHERE TR.NUMBER = ?", TableInfo.getSerializerRead(), number);
    }

    /**
     * @return the table with this id, or null
     */
    protected TableInfo loadTable(int id) throws BasicException {
        return find("SELECT " + TABLE_COLUMNS + "FROM TABLE_RESTO TR WHERE TR.ID = ?", TableInfo.getSerializerRead(), id);
    }

    /**
     * The tables taken by an order waiting to be paid.
     */
    public List<TableInfo> getunavailableTables() throws BasicException {
        return list("SELECT " + TABLE_COLUMNS + "FROM TABLE_RESTO TR WHERE TR.AVAILABLE = 0 ORDER BY TR.NUMBER",
                TableInfo.getSerializerRead());
    }

    /**
     * Frees a table.
     */
    public void setAvailableTable(int id) throws BasicException {
        exec("UPDATE TABLE_RESTO SET AVAILABLE = 1 WHERE ID = ?", id);
    }

    private void setUnavailableTable(int id) throws BasicException {
        exec("UPDATE TABLE_RESTO SET AVAILABLE = 0 WHERE ID = ?", id);
    }

    /**
     * Adds a table (its id is given by the database; a room id of -1 means none).
     *
     * @return the stored table with its id
     */
    public TableInfo addTablle(final TableInfo table) throws BasicException, SQLException {
        final int[] id = new int[1];
        transactionSql(() -> {
            exec("INSERT INTO TABLE_RESTO (NUMBER, TYPE, SEATS, X, Y, AVAILABLE, SALLE) VALUES (?, ?, ?, ?, ?, ?, ?)",
                    table.getNumber(), table.getType(), table.getSeats(), table.getX(), table.getY(), table.isAvailable(),
                    table.getIdSalle() == -1 ? null : table.getIdSalle());
            id[0] = lastInsertId();
        });
        return loadTable(id[0]);
    }

    // ------------------------------------------------------------------------------------------
    // Tickets: saving, paying, changing, cancelling
    // ------------------------------------------------------------------------------------------

    /**
     * Columns of a ticket in the order of TicketInfo.readValues (as the ticket queries of
     * DataLogicItems and DataLogicOrder), from RECEIPTS R and TICKETS T.
     */
    private static final String TICKET_SELECT = "SELECT T.ID, T.TICKETTYPE, T.TICKETID, T.type, T.modePayment, T.tempsLv, "
            + "R.DATENEW, R.MONEY, R.ATTRIBUTES, P.ID, P.NAME, COALESCE(T.CUSTOMER, -1), T.STATUS, T.total, "
            + "COALESCE(T.address, -1), T.numero_order, COALESCE(T.idTable, -1), T.discount, T.typediscount, T.bipper, "
            + "T.transferred, T.reason_cancel, COALESCE(T.invoice, 0), PL.ID, PL.NAME, COALESCE(T.canceled_ticket_id_Int, 0), "
            + "T.accepted FROM RECEIPTS R JOIN TICKETS T ON R.ID = T.ID LEFT OUTER JOIN PEOPLE P ON T.PERSON = P.ID "
            + "LEFT OUTER JOIN PEOPLE PL ON T.livreur = PL.ID ";

    /**
     * The tickets of the current till (AppLocal.token), for the conditions that follow.
     */
    private static final String TICKET_SELECT_TILL = TICKET_SELECT + "JOIN caisse C ON T.caisse = C.ID WHERE C.token = ? ";

    /**
     * Work done in one database transaction.
     */
    private interface Work {

        void run() throws BasicException;
    }

    /**
     * Runs the work in one transaction of the session's connection: all of it is stored, or none
     * of it.
     */
    private void transactionSql(Work work) throws BasicException, SQLException {
        Connection c = s.getConnection();
        c.setAutoCommit(false);
        try {
            work.run();
            c.commit();
        } catch (BasicException | RuntimeException e) {
            c.rollback();
            throw e;
        } finally {
            c.setAutoCommit(true);
        }
    }

    /**
     * As transactionSql, with a failure of the connection given as a BasicException.
     */
    private void transaction(Work work) throws BasicException {
        try {
            transactionSql(work);
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }

    /**
     * Saves a paid ticket: the ticket, its lines, its payments, its signed grand total, and the
     * stock it takes. The ticket is given its id.
     *
     * @param ticket the ticket, with its lines, payments, user and date
     * @param location the stock location (one location is kept)
     * @param transferred the transferred mark stored with the ticket (0 for a sale at the till)
     * @param serveur false when the till is a call-center client, whose orders the restaurant's
     * till takes
     */
    public void saveTicket(final TicketInfo ticket, String location, final int transferred, final boolean serveur)
            throws BasicException, SQLException {
        transactionSql(() -> {
            insertTicket(ticket, true, ticket.getStatus() == null ? "paid" : ticket.getStatus(), transferred, serveur);
            insertPayments(ticket);
            insertGrandTotalTicket(ticket, 1.0);
            takeStock(ticket);
        });
    }

    /**
     * Saves an order waiting to be paid (status "pending"), with its lines; its table is taken.
     * The ticket is given its id.
     */
    public void saveTicketAttente(final TicketInfo ticket, String location, final boolean serveur) throws BasicException, SQLException {
        transactionSql(() -> {
            insertTicket(ticket, false, "pending", 0, serveur);
            if (ticket.getTable() != null) {
                setUnavailableTable(ticket.getTable().getId());
            }
        });
    }

    /**
     * Pays a waiting order: its status, discount and total, its payments, its signed grand total
     * and the stock it takes are stored, and its table is freed. A ticket taken from a list
     * without its lines has them read first.
     */
    public void paidTicketAttente(final TicketInfo ticket, String location) throws BasicException {
        if (ticket.getLines().isEmpty()) {
            ticket.setLines(getTicketLine(ticket.getId()));
        }
        transaction(() -> {
            exec("UPDATE TICKETS SET STATUS = 'paid', paid = 1, total = ?, discount = ?, typediscount = ? WHERE ID = ?",
                    ticket.getTotal(), ticket.getDiscount(), ticket.getTypeDiscount(), ticket.getId());
            ticket.setStatus("paid");
            insertPayments(ticket);
            insertGrandTotalTicket(ticket, 1.0);
            takeStock(ticket);
            if (ticket.getIdTable() != -1) {
                setAvailableTable(ticket.getIdTable());
            }
        });
    }

    /**
     * Stores the changes of a waiting order: its order data and its lines (stored again), the
     * delivery person when one is given, and the user when the order had none. Its table is
     * taken.
     *
     * @param livreur the id of the delivery person, or null to keep the one stored
     * @param user the user changing the order
     */
    public void updateTicket(final TicketInfo ticket, String location, final String livreur, final AppUser user) throws BasicException {
        transaction(() -> {
            exec("UPDATE TICKETS SET type = ?, modePayment = ?, tempsLv = ?, total = ?, CUSTOMER = ?, address = ?, idTable = ?, "
                    + "discount = ?, typediscount = ?, bipper = ?, livreur = COALESCE(?, livreur), PERSON = COALESCE(PERSON, ?) WHERE ID = ?",
                    ticket.getType(), ticket.getModePayment(), ticket.getTempsLv(), ticket.getTotal(),
                    ticket.getCustomer() == null ? null : ticket.getCustomer().getId(),
                    ticket.getAddress() == -1 ? null : ticket.getAddress(),
                    ticket.getIdTable() == -1 ? null : ticket.getIdTable(),
                    ticket.getDiscount(), ticket.getTypeDiscount(), ticket.getBipper(), livreur,
                    user == null ? null : user.getId(), ticket.getId());
            deleteLines(ticket.getId());
            insertLines(ticket);
            if (ticket.getTable() != null) {
                setUnavailableTable(ticket.getTable().getId());
            }
        });
    }

    /**
     * Cancels a paid ticket: it is marked "cancel" with the reason and who cancelled it, and a
     * signed grand total of the opposite amounts is recorded. A ticket taken from a list without
     * its lines has them read first.
     */
    public void cancelOrder(final TicketInfo ticket, final String reason, final String idUser) throws BasicException {
        if (ticket.getLines().isEmpty()) {
            ticket.setLines(getTicketLine(ticket.getId()));
        }
        transaction(() -> {
            markCancelled(ticket, reason, idUser);
            insertGrandTotalTicket(ticket, -1.0);
        });
    }

    /**
     * Cancels an order that was not paid: it is marked "cancel" with the reason and who cancelled
     * it, and its table is freed.
     */
    public void cancelOrderPending(final TicketInfo ticket, final String reason, final String idUser) throws BasicException, SQLException {
        transactionSql(() -> {
            markCancelled(ticket, reason, idUser);
            if (ticket.getIdTable() != -1) {
                setAvailableTable(ticket.getIdTable());
            }
        });
    }

    private void markCancelled(TicketInfo ticket, String reason, String idUser) throws BasicException {
        exec("UPDATE TICKETS SET STATUS = 'cancel', reason_cancel = ?, PERSON_CANCEL = ?, DATE_CANCEL = ? WHERE ID = ?",
                reason, idUser, new Date(), ticket.getId());
        ticket.setStatus("cancel");
    }

    /**
     * Marks a delivery order as delivered ("livre"); it waits to be paid.
     */
    public void livrerOrder(String id) throws BasicException {
        exec("UPDATE TICKETS SET STATUS = 'livre' WHERE ID = ?", id);
    }

    /**
     * Gives a delivery order to a delivery person (a PEOPLE id).
     */
    public void updateLivreurOnTicket(String id, String idLivreur) throws BasicException {
        exec("UPDATE TICKETS SET livreur = ? WHERE ID = ?", idLivreur, id);
    }

    /**
     * Inserts the ticket (RECEIPTS and TICKETS rows) and its lines, giving it a new id and the
     * next document number; the header and footer of the receipt are kept with it.
     */
    private void insertTicket(TicketInfo ticket, boolean paid, String status, int transferred, boolean serveur) throws BasicException {
        String id = UUID.randomUUID().toString();
        ticket.setId(id);
        ticket.setStatus(status);
        if (ticket.getDate() == null) {
            ticket.setDate(new Date());
        }
        Object[] next = find("SELECT COALESCE(MAX(TICKETID), 0) + 1 FROM TICKETS", new SerializerReadBasic(new Datas[]{Datas.INT}));
        ticket.setTicketId((Integer) next[0]);
        exec("INSERT INTO RECEIPTS (ID, MONEY, DATENEW) VALUES (?, ?, ?)", id, ticket.getActiveCash(), ticket.getDate());
        exec("INSERT INTO TICKETS (ID, TICKETTYPE, TICKETID, PERSON, CUSTOMER, STATUS, type, modePayment, tempsLv, total, address, "
                + "numero_order, idTable, discount, typediscount, bipper, transferred, livreur, paid, caisse, is_agent_callcenter, "
                + "HEADER, FOOTER, TYPE_OPERATION) "
                + "VALUES (?, 0, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, (SELECT C.ID FROM caisse C WHERE C.token = ?), ?, ?, ?, ?)",
                id, next[0], ticket.getUser() == null ? null : ticket.getUser().getId(),
                ticket.getCustomer() == null ? null : ticket.getCustomer().getId(), status, ticket.getType(),
                ticket.getModePayment(), ticket.getTempsLv(), ticket.getTotal(),
                ticket.getAddress() == -1 ? null : ticket.getAddress(), ticket.getNumero_order(),
                ticket.getIdTable() == -1 ? null : ticket.getIdTable(), ticket.getDiscount(), ticket.getTypeDiscount(),
                ticket.getBipper(), transferred, ticket.getLivreur() == null ? null : ticket.getLivreur().getId(), paid,
                AppLocal.token, !serveur, AppLocal.header, AppLocal.footer, "Vente");
        insertLines(ticket);
    }

    /**
     * Inserts the lines of the ticket in their order, each with its removed ingredients, its
     * options and the products chosen in a menu; each line is given its id.
     */
    private void insertLines(TicketInfo ticket) throws BasicException {
        for (TicketLineInfo line : ticket.getLines()) {
            line.setTicket(ticket.getId());
            TaxInfo tax = line.getTaxInfo();
            exec("INSERT INTO TICKETLINES (TICKET, PRODUCT, NAME, UNITS, PRICE, MENU, HT_AMOUNT, TAX_AMOUNT, NEXT, NOTE, DISCOUNT, "
                    + "SIZE_PRODUCT, LABEL_DISCOUNT, TAXID, DIVER) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    ticket.getId(), line.getProductID(), line.getNameProduct(), line.getMultiply(), line.getPrice(), line.isMenu(),
                    line.getHtAmount(), line.getTaxAmount(), line.isNext(), line.getNote(), line.getValueDiscount(),
                    line.getSizeProduct(), line.getLabelDiscount(), tax == null ? null : tax.getId(), line.isDiver());
            int idLine = lastInsertId();
            line.setID(idLine);
            if (line.getListIngredients() != null) {
                for (ItemOrderInfo i : line.getListIngredients()) {
                    exec("INSERT INTO TICKETLINE_INGREDIENTS (LINE, ID_CARTE, ID_PRODUCT, SUPPLEMENT, NAME_SUPPLEMENT, NAME_PRODUCT, "
                            + "NAME_CARTE, INDEX_CARTE) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                            idLine, i.getIdCarte(), i.getIdProduct(), i.getSupplement(), i.getNameSupplement(), i.getNameProduct(),
                            i.getNameCarte(), i.getIndex_carte());
                }
            }
            if (line.getListSupplements() != null) {
                for (OptionItemOrder o : line.getListSupplements()) {
                    exec("INSERT INTO TICKETLINE_OPTIONS (LINE, ID_CARTE, ID_PRODUCT, SUPPLEMENT, NAME_SUPPLEMENT, NAME_PRODUCT, "
                            + "NAME_CARTE, NUMBER_OPTION, ISBOLD, PRICE, INDEX_CARTE, NUMBER_FREE, SEPARATE) "
                            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                            idLine, o.getIdCarte(), o.getIdProduct(), o.getSupplement(), o.getNameSupplement(), o.getNameProduct(),
                            o.getNameCarte(), o.getNumberOption(), o.getIsBold(), o.getPrice(), o.getIndex_carte(),
                            o.getNumber_free(), o.isSeparate());
                }
            }
            if (line.getListProducts() != null) {
                for (ProductTicket p : line.getListProducts()) {
                    exec("INSERT INTO TICKETLINE_PRODUCTS (LINE, ID_CARTE, ID_PRODUCT, NAME_PRODUCT, NUMBER_PRODUCT, PRICE_PRODUCT, "
                            + "PRINTER_ID, INDEX_CARTE) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                            idLine, p.getIdCarte(), p.getIdProduct(), p.getNameProduct(), p.getNumberProduct(), p.getPriceProduct(),
                            p.getPrinterID(), p.getIndex_carte());
                }
            }
        }
    }

    private void deleteLines(String idTicket) throws BasicException {
        for (String table : new String[]{"TICKETLINE_INGREDIENTS", "TICKETLINE_OPTIONS", "TICKETLINE_PRODUCTS"}) {
            exec("DELETE FROM " + table + " WHERE LINE IN (SELECT ID FROM TICKETLINES WHERE TICKET = ?)", idTicket);
        }
        exec("DELETE FROM TICKETLINES WHERE TICKET = ?", idTicket);
    }

    /**
     * Inserts the payments of the ticket: the amount each counts for and the amount handed over.
     */
    private void insertPayments(TicketInfo ticket) throws BasicException {
        for (PaymentInfo payment : ticket.getPayments()) {
            exec("INSERT INTO PAYMENTS (RECEIPT, PAYMENT, TOTAL, TENDERED) VALUES (?, ?, ?, ?)",
                    ticket.getId(), payment.getName(), payment.getTotal(), payment.getTendered());
        }
    }

    /**
     * Takes the sold quantities of the ticket's products (miscellaneous and separator lines left
     * out) from the stock, as "commande" movements.
     */
    private void takeStock(TicketInfo ticket) throws BasicException {
        for (TicketLineInfo line : ticket.getLines()) {
            if (!line.isDiver() && !line.isNext() && line.getProductID() != -1) {
                decreaseStock(line.getProductID(), line.getMultiply(), "commande", ticket.getDate());
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // Tickets: reading
    // ------------------------------------------------------------------------------------------

    /**
     * Columns of a line in the order of TicketLineInfo.readValues, from TICKETLINES L and TAXES TX.
     */
    private static final String LINE_SELECT = "SELECT L.ID, L.TICKET, L.PRODUCT, L.UNITS, L.PRICE, L.MENU, L.HT_AMOUNT, "
            + "L.TAX_AMOUNT, L.NEXT, L.NOTE, L.DISCOUNT, L.SIZE_PRODUCT, L.LABEL_DISCOUNT, TX.ID, TX.NAME, COALESCE(TX.RATE, 0), "
            + "L.NAME FROM TICKETLINES L LEFT JOIN TAXES TX ON TX.ID = L.TAXID ";

    /**
     * Reads tickets with their table, customer and payments (lines are loaded apart).
     */
    private List<TicketInfo> loadTickets(String sql, Object... values) throws BasicException {
        List<TicketInfo> tickets = list(sql, new SerializerReadClass(TicketInfo.class), values);
        for (TicketInfo ticket : tickets) {
            ticket.setPayments(findPaymetsByIdTicket(ticket.getId()));
            if (ticket.getIdTable() != -1) {
                ticket.setTable(loadTable(ticket.getIdTable()));
            }
            if (ticket.getCustomerId() != -1) {
                ticket.setCustomer(loadCustomerExt(ticket.getCustomerId()));
            }
        }
        return tickets;
    }

    /**
     * The lines of a ticket (miscellaneous lines apart, see getTicketLineExterne), each with its
     * removed ingredients, options and menu products.
     */
    public List<TicketLineInfo> loadLines(String idTicket) throws BasicException {
        List<TicketLineInfo> lines = list(LINE_SELECT + "WHERE L.TICKET = ? AND L.DIVER = 0 ORDER BY L.ID",
                new SerializerReadClass(TicketLineInfo.class), idTicket);
        for (TicketLineInfo line : lines) {
            line.setListIngredients(getIngredientsTicket(line.getID()));
            line.setListSupplements(getOptionTicket(line.getID()));
            line.setListProducts(getProductsTicket(line.getID()));
        }
        return lines;
    }

    /**
     * The miscellaneous lines of a ticket (sold without a product of the catalogue).
     */
    public List<TicketLineInfo> getTicketLineExterne(String idTicket) throws BasicException {
        return list("SELECT L.PRODUCT, L.TICKET, L.PRICE, L.HT_AMOUNT, L.TAX_AMOUNT, L.UNITS, TX.ID, TX.NAME, COALESCE(TX.RATE, 0), L.NAME "
                + "FROM TICKETLINES L LEFT JOIN TAXES TX ON TX.ID = L.TAXID WHERE L.TICKET = ? AND L.DIVER = 1 ORDER BY L.ID",
                TicketLineInfo.getSerializerRead(), idTicket);
    }

    /**
     * Every line of a ticket as stored: its lines, then its miscellaneous lines.
     */
    public List<TicketLineInfo> getTicketLine(String idTicket) throws BasicException {
        List<TicketLineInfo> lines = loadLines(idTicket);
        lines.addAll(getTicketLineExterne(idTicket));
        return lines;
    }

    /**
     * @return the stored line (without its lists), or null
     */
    public TicketLineInfo getTicketLineById(int id) throws BasicException {
        return find(LINE_SELECT + "WHERE L.ID = ?", new SerializerReadClass(TicketLineInfo.class), id);
    }

    /**
     * The ingredients removed from a stored line.
     */
    public List<ItemOrderInfo> getIngredientsTicket(int idLine) throws BasicException {
        return list("SELECT ID_CARTE, ID_PRODUCT, SUPPLEMENT, NAME_SUPPLEMENT, NAME_PRODUCT, NAME_CARTE, INDEX_CARTE "
                + "FROM TICKETLINE_INGREDIENTS WHERE LINE = ? ORDER BY ID", ItemOrderInfo.getSerializerRead(), idLine);
    }

    /**
     * The options added to a stored line.
     */
    public List<OptionItemOrder> getOptionTicket(int idLine) throws BasicException {
        return list("SELECT ID_CARTE, ID_PRODUCT, SUPPLEMENT, NAME_SUPPLEMENT, NAME_PRODUCT, NAME_CARTE, NUMBER_OPTION, ISBOLD, PRICE, "
                + "INDEX_CARTE, NUMBER_FREE, SEPARATE FROM TICKETLINE_OPTIONS WHERE LINE = ? ORDER BY ID",
                OptionItemOrder.getSerializerRead(), idLine);
    }

    /**
     * The products chosen in the menu of a stored line.
     */
    public List<ProductTicket> getProductsTicket(int idLine) throws BasicException {
        return list("SELECT TP.ID_CARTE, C.NAME, TP.ID_PRODUCT, TP.NAME_PRODUCT, TP.NUMBER_PRODUCT, TP.PRICE_PRODUCT, TP.PRINTER_ID, "
                + "TP.INDEX_CARTE FROM TICKETLINE_PRODUCTS TP LEFT JOIN CARTE C ON C.ID = TP.ID_CARTE WHERE TP.LINE = ? ORDER BY TP.ID",
                ProductTicket.getSerializerRead(), idLine);
    }

    /**
     * The payments of a ticket summed by type.
     */
    public List<PaymentLine> loadPaymentByTicket(String idTicket) throws BasicException {
        return list("SELECT PAYMENT, SUM(TOTAL), COUNT(*) FROM PAYMENTS WHERE RECEIPT = ? GROUP BY PAYMENT ORDER BY PAYMENT",
                PaymentLine.getSerializerRead(), idTicket);
    }

    /**
     * The payments of a ticket, each rebuilt as the payment of its type.
     */
    public List<PaymentInfo> findPaymetsByIdTicket(String idTicket) throws BasicException {
        List<Object[]> rows = list("SELECT PAYMENT, TOTAL, TENDERED FROM PAYMENTS WHERE RECEIPT = ? ORDER BY ID",
                new SerializerReadBasic(new Datas[]{Datas.STRING, Datas.DOUBLE, Datas.DOUBLE}), idTicket);
        List<PaymentInfo> payments = new ArrayList<>();
        for (Object[] row : rows) {
            String name = (String) row[0];
            double paid = (Double) row[1];
            double tendered = row[2] == null ? paid : (Double) row[2];
            switch (name) {
                case "cash":
                case "Espece":
                    payments.add(new PaymentInfoCash_original(paid, tendered));
                    break;
                case "Ticket Resto":
                    payments.add(new PaymentInfoTicket(paid, tendered));
                    break;
                case "free":
                    payments.add(new PaymentInfoFree(paid, tendered));
                    break;
                case "Cashdro":
                    payments.add(new PaymentCashDroInfo(paid, tendered));
                    break;
                default:
                    payments.add(new PaymentInfoTicket_1(paid, name, tendered));
                    break;
            }
        }
        return payments;
    }

    /**
     * The pending orders of a table, newest first.
     */
    public List<TicketInfo> loadTicketByTable(int idTable) throws BasicException {
        return loadTickets(TICKET_SELECT + "WHERE T.idTable = ? AND T.paid = 0 AND T.STATUS = 'pending' ORDER BY R.DATENEW DESC", idTable);
    }

    /**
     * The pending orders of the till that are not deliveries and have no table, newest first.
     */
    public List<TicketInfo> loadTicketAttenteEMP() throws BasicException {
        return loadTickets(TICKET_SELECT_TILL + "AND T.paid = 0 AND T.STATUS = 'pending' AND T.type <> 'En Livraison' "
                + "AND T.idTable IS NULL ORDER BY R.DATENEW DESC", AppLocal.token);
    }

    /**
     * The pending orders of the till that are not deliveries, with or without a table.
     */
    public List<TicketInfo> loadTicketAttenteEMPTable() throws BasicException {
        return loadTickets(TICKET_SELECT_TILL + "AND T.paid = 0 AND T.STATUS = 'pending' AND T.type <> 'En Livraison' "
                + "ORDER BY R.DATENEW DESC", AppLocal.token);
    }

    /**
     * As loadTicketAttenteEMP, for the orders of one user.
     */
    public List<TicketInfo> loadTicketAttenteUserEMP(String idUser) throws BasicException {
        return loadTickets(TICKET_SELECT_TILL + "AND T.PERSON = ? AND T.paid = 0 AND T.STATUS = 'pending' AND T.type <> 'En Livraison' "
                + "AND T.idTable IS NULL ORDER BY R.DATENEW DESC", AppLocal.token, idUser);
    }

    /**
     * As loadTicketAttenteEMPTable, for the orders of one user.
     */
    public List<TicketInfo> loadTicketAttenteUserTable(String idUser) throws BasicException {
        return loadTickets(TICKET_SELECT_TILL + "AND T.PERSON = ? AND T.paid = 0 AND T.STATUS = 'pending' AND T.type <> 'En Livraison' "
                + "ORDER BY R.DATENEW DESC", AppLocal.token, idUser);
    }

    /**
     * The delivery orders of the till waiting to be delivered.
     */
    public List<TicketInfo> loadTicketLvAttente() throws BasicException {
        return loadTickets(TICKET_SELECT_TILL + "AND T.paid = 0 AND T.STATUS = 'pending' AND T.type = 'En Livraison' "
                + "ORDER BY R.DATENEW DESC", AppLocal.token);
    }

    /**
     * As loadTicketLvAttente, for one delivery person.
     */
    public List<TicketInfo> loadTicketLvAttente(String idLivreur) throws BasicException {
        return loadTickets(TICKET_SELECT_TILL + "AND T.livreur = ? AND T.paid = 0 AND T.STATUS = 'pending' AND T.type = 'En Livraison' "
                + "ORDER BY R.DATENEW DESC", AppLocal.token, idLivreur);
    }

    /**
     * As loadTicketLvAttente, for the orders of one user.
     */
    public List<TicketInfo> loadTicketLvAttenteUser(String idUser) throws BasicException {
        return loadTickets(TICKET_SELECT_TILL + "AND T.PERSON = ? AND T.paid = 0 AND T.STATUS = 'pending' AND T.type = 'En Livraison' "
                + "ORDER BY R.DATENEW DESC", AppLocal.token, idUser);
    }

    /**
     * As loadTicketLvAttente, for the orders of one user and one delivery person.
     */
    public List<TicketInfo> loadTicketLvAttenteUser(String idUser, String idLivreur) throws BasicException {
        return loadTickets(TICKET_SELECT_TILL + "AND T.PERSON = ? AND T.livreur = ? AND T.paid = 0 AND T.STATUS = 'pending' "
                + "AND T.type = 'En Livraison' ORDER BY R.DATENEW DESC", AppLocal.token, idUser, idLivreur);
    }

    /**
     * The delivered orders of the till ("livre") waiting to be paid.
     */
    public List<TicketInfo> loadTicketLivreAttente() throws BasicException {
        return loadTickets(TICKET_SELECT_TILL + "AND T.paid = 0 AND T.STATUS = 'livre' ORDER BY R.DATENEW DESC", AppLocal.token);
    }

    /**
     * As loadTicketLivreAttente, for one delivery person.
     */
    public List<TicketInfo> loadTicketLivreAttenteLivreur(String idLivreur) throws BasicException {
        return loadTickets(TICKET_SELECT_TILL + "AND T.livreur = ? AND T.paid = 0 AND T.STATUS = 'livre' ORDER BY R.DATENEW DESC",
                AppLocal.token, idLivreur);
    }

    /**
     * As loadTicketLivreAttente, for the orders of one user.
     */
    public List<TicketInfo> loadTicketLivreUser(String idUser) throws BasicException {
        return loadTickets(TICKET_SELECT_TILL + "AND T.PERSON = ? AND T.paid = 0 AND T.STATUS = 'livre' ORDER BY R.DATENEW DESC",
                AppLocal.token, idUser);
    }

    /**
     * As loadTicketLivreAttente, for the orders of one user and one delivery person.
     */
    public List<TicketInfo> loadTicketLivreUserLivreur(String idUser, String idLivreur) throws BasicException {
        return loadTickets(TICKET_SELECT_TILL + "AND T.PERSON = ? AND T.livreur = ? AND T.paid = 0 AND T.STATUS = 'livre' "
                + "ORDER BY R.DATENEW DESC", AppLocal.token, idUser, idLivreur);
    }

    /**
     * The tickets of the till since its register was opened, paid or cancelled, newest first.
     */
    public List<TicketInfo> loadBydateOpen() throws BasicException {
        return loadTickets(TICKET_SELECT_TILL + "AND R.DATENEW >= C.date_open AND T.paid = 1 ORDER BY R.DATENEW DESC", AppLocal.token);
    }

    /**
     * The paid or cancelled tickets between two dates, oldest first.
     */
    public List<TicketInfo> loadAllTicket(Date start, Date end) throws BasicException {
        return loadTickets(TICKET_SELECT + "WHERE R.DATENEW >= ? AND R.DATENEW <= ? AND T.paid = 1 ORDER BY R.DATENEW", start, end);
    }

    /**
     * As loadAllTicket, for the tickets of one user, newest first.
     */
    public List<TicketInfo> loadAllTicketByuser(Date start, Date end, String idUser) throws BasicException {
        return loadTickets(TICKET_SELECT + "WHERE R.DATENEW >= ? AND R.DATENEW <= ? AND T.PERSON = ? AND T.paid = 1 ORDER BY R.DATENEW DESC",
                start, end, idUser);
    }

    /**
     * The paid or cancelled tickets between two dates that can be printed again, newest first.
     */
    public List<TicketInfo> loadTicketToPrint(Date start, Date end) throws BasicException {
        return loadTickets(TICKET_SELECT + "WHERE R.DATENEW >= ? AND R.DATENEW <= ? AND T.paid = 1 ORDER BY R.DATENEW DESC", start, end);
    }

    /**
     * The paid tickets between two dates that an invoice can be made for, newest first.
     */
    public List<TicketInfo> loadTicketInvoice(Date start, Date end) throws BasicException {
        return loadTickets(TICKET_SELECT + "WHERE R.DATENEW >= ? AND R.DATENEW <= ? AND T.paid = 1 AND T.STATUS <> 'cancel' "
                + "ORDER BY R.DATENEW DESC", start, end);
    }

    /**
     * As loadTicketInvoice, for the tickets of one user.
     */
    public List<TicketInfo> loadTicketInvoiceByuser(Date start, Date end, String idUser) throws BasicException {
        return loadTickets(TICKET_SELECT + "WHERE R.DATENEW >= ? AND R.DATENEW <= ? AND T.PERSON = ? AND T.paid = 1 "
                + "AND T.STATUS <> 'cancel' ORDER BY R.DATENEW DESC", start, end, idUser);
    }

    /**
     * @return the last ticket of a customer, or null
     */
    public TicketInfo loadTicketCustomer(int idCustomer) throws BasicException {
        List<TicketInfo> tickets = loadTickets(TICKET_SELECT + "WHERE T.CUSTOMER = ? ORDER BY R.DATENEW DESC LIMIT 1", idCustomer);
        return tickets.isEmpty() ? null : tickets.get(0);
    }

    /**
     * The turnover of a customer: his paid tickets that were not cancelled.
     */
    public double getCAByCustomer(int idCustomer) throws BasicException {
        return findDouble("SELECT SUM(T.total) FROM TICKETS T WHERE T.CUSTOMER = ? AND T.paid = 1 AND T.STATUS <> 'cancel'", idCustomer);
    }

    /**
     * @return the customer, or null
     */
    public CustomerInfoExt loadCustomerExt(int id) throws BasicException {
        return find("SELECT ID, NAME, PHONE, NOTES FROM CUSTOMERS WHERE ID = ?", CustomerInfoExt.getSerializerRead(), id);
    }

    /**
     * The delivery persons: the people with the delivery role.
     */
    public List<LivreurInfo> getLivreurs() throws BasicException {
        return list("SELECT ID, NAME FROM PEOPLE WHERE ROLE = ? ORDER BY NAME", LivreurInfo.getSerializerRead(), ROLE_LIVREUR);
    }

    // ------------------------------------------------------------------------------------------
    // Receipts: header, order numbers, prints, invoices, meal vouchers
    // ------------------------------------------------------------------------------------------

    /**
     * What the receipt of a ticket prints around its lines: the business (MARQUE_NFC), the header
     * and footer kept with the ticket, and its document number, line count and print count.
     *
     * @return the header, or null when no ticket has this id
     */
    public EnteteInfo getEnteteByTicket(String idTicket) throws BasicException {
        return find("SELECT M.COMPANY, CONCAT_WS(' ', M.ADRESSE1, M.ADRESSE2), M.ZIPCODE, M.CITY, M.COUNTRY, M.SIRET, M.CODE_NAF, "
                + "M.INTRA_TVA, T.HEADER, T.FOOTER, T.TYPE_OPERATION, T.NB_PRINT, T.NB_LINES, CAST(T.TICKETID AS CHAR) "
                + "FROM TICKETS T LEFT JOIN MARQUE_NFC M ON 1 = 1 WHERE T.ID = ?", EnteteInfo.getSerializerRead(), idTicket);
    }

    /**
     * Counts one more print of a ticket.
     */
    public void incrementPrinter(String idTicket) throws BasicException {
        exec("UPDATE TICKETS SET NB_PRINT = NB_PRINT + 1 WHERE ID = ?", idTicket);
    }

    /**
     * Records the number of lines the printed receipt of a ticket had.
     */
    public void saveNbrLines(String idTicket, int nbLines) throws BasicException {
        exec("UPDATE TICKETS SET NB_LINES = ? WHERE ID = ?", nbLines, idTicket);
    }

    /**
     * Records a duplicate print of a ticket (which ticket and document, its line count, the kind
     * of document, who and when) and counts it.
     *
     * @return the number of this print of the ticket
     */
    public long addDuplicataAndReturnNumberPrint(final int numTicket, final String idTicket, final int nbLines, final String typeDocument,
            final String idUser, final Integer numDoc) throws BasicException {
        transaction(() -> {
            exec("INSERT INTO DUPLICATA (TICKET, NUM_TICKET, NUM_DOC, NB_LINES, TYPE_DOCUMENT, PERSON, DATENEW) VALUES (?, ?, ?, ?, ?, ?, ?)",
                    idTicket, numTicket, numDoc, nbLines, typeDocument, idUser, new Date());
            incrementPrinter(idTicket);
        });
        Object[] row = find("SELECT NB_PRINT FROM TICKETS WHERE ID = ?", new SerializerReadBasic(new Datas[]{Datas.INT}), idTicket);
        return (Integer) row[0];
    }

    /**
     * The order number the next order of the till takes.
     */
    public int getumberOrder() throws BasicException {
        Object[] row = find("SELECT numero_order FROM caisse WHERE token = ?", new SerializerReadBasic(new Datas[]{Datas.INT}), AppLocal.token);
        return row == null || row[0] == null ? 1 : (Integer) row[0];
    }

    /**
     * Sets the order number the next order of the till takes.
     */
    public void incrementNumber(int number) throws BasicException {
        exec("UPDATE caisse SET numero_order = ? WHERE token = ?", number, AppLocal.token);
    }

    /**
     * Starts the till's order numbers again at 1 (after a closing).
     */
    public void resetNumber() throws BasicException {
        incrementNumber(1);
    }

    /**
     * Stores an invoice of a ticket, made by a user, and marks the ticket as invoiced.
     *
     * @return the stored invoice with its id
     */
    public Facture addFacture(final Facture facture, final String idUser) throws BasicException {
        final int[] id = new int[1];
        transaction(() -> {
            exec("INSERT INTO FACTURES (PHYSICAL_PERSON, NAME_CONTACT, COMPANY, ADDRESS, ZIP_CODE, CITY, COUNTRY, SIRET, NUM_TVA, CODE_NAF, "
                    + "TICKET, DATE_FACTURE, NB_PRINT, PERSON) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    facture.isPhysical_person(), facture.getName_contact(), facture.getCompany(), facture.getAddress(),
                    facture.getZip_code(), facture.getCity(), facture.getCountry(), facture.getSiret(), facture.getNum_tva(),
                    facture.getCode_NAF(), facture.getTicket(), facture.getDateFacture(), facture.getNb_print(), idUser);
            id[0] = lastInsertId();
            exec("UPDATE TICKETS SET invoice = ? WHERE ID = ?", id[0], facture.getTicket());
        });
        return find(FACTURE_SELECT + "WHERE ID = ?", Facture.getSerializerRead(), id[0]);
    }

    /**
     * Columns of an invoice in the order of Facture.getSerializerRead.
     */
    private static final String FACTURE_SELECT = "SELECT ID, PHYSICAL_PERSON, NAME_CONTACT, COMPANY, ADDRESS, ZIP_CODE, CITY, COUNTRY, "
            + "SIRET, NUM_TVA, CODE_NAF, TICKET, DATE_FACTURE, NB_PRINT FROM FACTURES ";

    /**
     * @return the meal voucher already used with this code, or null
     */
    public TicketResto getTicketResto(String number) throws BasicException {
        return find("SELECT NUMBER, AMOUNT, VALIDITY_YEAR FROM TICKET_RESTO WHERE NUMBER = ?", TicketResto.getSerializerRead(), number);
    }

    /**
     * Records a meal voucher as used.
     */
    public void addTicketResto(TicketResto ticketResto) throws BasicException {
        exec("INSERT INTO TICKET_RESTO (NUMBER, AMOUNT, VALIDITY_YEAR, DATENEW) VALUES (?, ?, ?, ?)",
                ticketResto.getNumber(), ticketResto.getAmount(), ticketResto.getValidityYear(), new Date());
    }

    // ------------------------------------------------------------------------------------------
    // Register (caisse): opening, closing, Z records
    // ------------------------------------------------------------------------------------------

    /**
     * Columns of a register in the order of CaisseInfo.getSerializerRead, from caisse C.
     */
    private static final String CAISSE_SELECT = "SELECT C.ID, C.ouverte, COALESCE(C.fond_caisse, 0), COALESCE(C.fond_close, 0), "
            + "C.date_open, C.date_close, C.user_open, PO.NAME, C.user_close, PC.NAME FROM caisse C "
            + "LEFT JOIN PEOPLE PO ON PO.ID = C.user_open LEFT JOIN PEOPLE PC ON PC.ID = C.user_close ";

    /**
     * @return the token of the first register, the till's when the settings name none
     */
    public String getFirstToken() throws BasicException {
        Object[] row = find("SELECT token FROM caisse ORDER BY ID LIMIT 1", new SerializerReadBasic(new Datas[]{Datas.STRING}));
        return row == null ? null : (String) row[0];
    }

    /**
     * @return the register of the till with this token, or null
     */
    public CaisseInfo getCaisse(String token) throws BasicException {
        return find(CAISSE_SELECT + "WHERE C.token = ?", CaisseInfo.getSerializerRead(), token);
    }

    /**
     * @return the register with this id, or null
     */
    public CaisseInfo getCaisseById(int id) throws BasicException {
        return find(CAISSE_SELECT + "WHERE C.ID = ?", CaisseInfo.getSerializerRead(), id);
    }

    /**
     * Stores the opening of the register: open, its float, when and by whom.
     */
    public void openCaisse(CaisseInfo caisse) throws BasicException {
        exec("UPDATE caisse SET ouverte = ?, fond_caisse = ?, date_open = ?, user_open = ? WHERE ID = ?",
                caisse.isOuverte(), caisse.getFond_caisse(), caisse.getDateOpen(), caisse.getUser_open_id(), caisse.getId());
    }

    /**
     * Stores the closing of the register (closed, when, by whom, the cash counted) and, when
     * given, its Z record with the running total of the Z records. The period is not closed.
     *
     * @param caisse the register as closed
     * @param caisseZ the Z record, or null for none
     * @param typePeriode the kind of period the closing belongs to ("j", "m" or "a")
     * @param taxes the tax lines of the session, already summed into the Z record
     * @param idUser the user closing, when the register names none
     */
    public void closeCaisseWithoutCloture(final CaisseInfo caisse, final CaisseZ caisseZ, String typePeriode, List<TaxeLine> taxes,
            final String idUser) throws BasicException {
        transaction(() -> {
            exec("UPDATE caisse SET ouverte = ?, date_close = ?, fond_close = ?, user_close = ? WHERE ID = ?",
                    caisse.isOuverte(), caisse.getDateClose(), caisse.getFond_close(),
                    caisse.getUser_close() == null ? idUser : caisse.getUser_close().getId(), caisse.getId());
            if (caisseZ != null) {
                double cumul = findDouble("SELECT CUMUL FROM CAISSE_Z ORDER BY ID DESC LIMIT 1") + caisseZ.getTtcAmount();
                exec("INSERT INTO CAISSE_Z (CAISSE, DATE_OPEN, DATE_CLOSE, USER_OPEN, USER_CLOSE, HT_AMOUNT, TAX_AMOUNT, TTC_AMOUNT, CUMUL) "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        caisseZ.getCaisse(), caisseZ.getDateOpen(), caisseZ.getDateClose(), caisseZ.getUser_open_id(),
                        caisseZ.getUser_close_id(), caisseZ.getHtAmount(), caisseZ.getTaxAmount(), caisseZ.getTtcAmount(), cumul);
            }
        });
    }

    /**
     * Closes the register as closeCaisseWithoutCloture does, then closes the period: a day ("j"),
     * a month ("m", with its day) or a year ("a", with its day and month) gets its signed grand
     * total, after which no order can be taken in it.
     */
    public void closeCaisse(CaisseInfo caisse, CaisseZ caisseZ, final String typePeriode, List<TaxeLine> taxes, final String idUser)
            throws BasicException {
        closeCaisseWithoutCloture(caisse, caisseZ, typePeriode, taxes, idUser);
        transaction(() -> {
            Date now = new Date();
            insertGrandTotalPeriode("j", now, idUser);
            if ("m".equals(typePeriode) || "a".equals(typePeriode)) {
                insertGrandTotalPeriode("m", now, idUser);
            }
            if ("a".equals(typePeriode)) {
                insertGrandTotalPeriode("a", now, idUser);
            }
        });
    }

    /**
     * The Z records closed in a month, newest first.
     */
    public List<CaisseZ> getCaisseZ(int year, int month) throws BasicException {
        return list("SELECT Z.ID, Z.CAISSE, Z.DATE_OPEN, Z.DATE_CLOSE, Z.USER_OPEN, PO.NAME, Z.USER_CLOSE, PC.NAME, Z.HT_AMOUNT, "
                + "Z.TAX_AMOUNT, Z.TTC_AMOUNT, Z.CUMUL FROM CAISSE_Z Z LEFT JOIN PEOPLE PO ON PO.ID = Z.USER_OPEN "
                + "LEFT JOIN PEOPLE PC ON PC.ID = Z.USER_CLOSE WHERE YEAR(Z.DATE_CLOSE) = ? AND MONTH(Z.DATE_CLOSE) = ? "
                + "ORDER BY Z.DATE_CLOSE DESC", CaisseZ.getSerializerRead(), year, month);
    }

    /**
     * The number of orders of the till still waiting to be paid.
     */
    public int getNbOrderPending() throws BasicException {
        return (int) findDouble("SELECT COUNT(*) FROM TICKETS T JOIN caisse C ON T.caisse = C.ID WHERE C.token = ? AND T.paid = 0 "
                + "AND T.STATUS IN ('pending', 'livre')", AppLocal.token);
    }

    // ------------------------------------------------------------------------------------------
    // Figures of the X and Z reports. Each comes for four scopes: the till's register since it
    // was opened; a closed register (by the id of its Z record); a day; a month.
    // ------------------------------------------------------------------------------------------

    /**
     * From RECEIPTS R and TICKETS T, the tickets of the till since its register was opened.
     */
    private static final String SCOPE_CAISSE = "JOIN caisse C ON T.caisse = C.ID WHERE C.token = ? AND R.DATENEW >= C.date_open ";
    /**
     * The tickets of the register session of a Z record.
     */
    private static final String SCOPE_Z = "JOIN CAISSE_Z Z ON T.caisse = Z.CAISSE WHERE Z.ID = ? AND R.DATENEW >= Z.DATE_OPEN "
            + "AND R.DATENEW <= Z.DATE_CLOSE ";
    /**
     * The tickets of a day (year, month, day).
     */
    private static final String SCOPE_DAY = "WHERE YEAR(R.DATENEW) = ? AND MONTH(R.DATENEW) = ? AND DAYOFMONTH(R.DATENEW) = ? ";
    /**
     * The tickets of a month (year, month).
     */
    private static final String SCOPE_MONTH = "WHERE YEAR(R.DATENEW) = ? AND MONTH(R.DATENEW) = ? ";

    /**
     * Sold tickets: paid and not cancelled.
     */
    private static final String SOLD = "AND T.paid = 1 AND T.STATUS <> 'cancel' ";

    private static final String FROM_TICKETS = "FROM TICKETS T JOIN RECEIPTS R ON R.ID = T.ID ";

    private double ca(String scope, Object... values) throws BasicException {
        return findDouble("SELECT SUM(T.total) " + FROM_TICKETS + scope + SOLD, values);
    }

    private double caCanceled(String scope, Object... values) throws BasicException {
        return findDouble("SELECT SUM(T.total) " + FROM_TICKETS + scope + "AND T.paid = 1 AND T.STATUS = 'cancel'", values);
    }

    private Integer nbOrder(String scope, Object... values) throws BasicException {
        return (int) findDouble("SELECT COUNT(*) " + FROM_TICKETS + scope + SOLD, values);
    }

    private double nbProduit(boolean divers, String scope, Object... values) throws BasicException {
        return findDouble("SELECT SUM(L.UNITS) " + FROM_TICKETS + "JOIN TICKETLINES L ON L.TICKET = T.ID " + scope + SOLD
                + "AND L.NEXT = 0 AND L.DIVER = " + (divers ? "1" : "0"), values);
    }

    private List<TaxeLine> taxes(boolean divers, String scope, Object... values) throws BasicException {
        return list("SELECT TX.ID, TX.NAME, TX.RATE, SUM(L.HT_AMOUNT + L.TAX_AMOUNT), SUM(L.HT_AMOUNT), SUM(L.TAX_AMOUNT) "
                + FROM_TICKETS + "JOIN TICKETLINES L ON L.TICKET = T.ID JOIN TAXES TX ON TX.ID = L.TAXID " + scope + SOLD
                + "AND L.DIVER = " + (divers ? "1" : "0") + " GROUP BY TX.ID, TX.NAME, TX.RATE ORDER BY TX.RATE",
                TaxeLine.getSerializerRead(), values);
    }

    private List<PaymentLine> payments(String scope, Object... values) throws BasicException {
        return list("SELECT PM.PAYMENT, SUM(PM.TOTAL), COUNT(*) " + FROM_TICKETS + "JOIN PAYMENTS PM ON PM.RECEIPT = T.ID " + scope + SOLD
                + "GROUP BY PM.PAYMENT ORDER BY PM.PAYMENT", PaymentLine.getSerializerRead(), values);
    }

    private List<UserCaisseInfo> caByUser(String scope, Object... values) throws BasicException {
        return list("SELECT P.NAME, SUM(T.total) " + FROM_TICKETS + "JOIN PEOPLE P ON P.ID = T.PERSON " + scope + SOLD
                + "GROUP BY P.ID, P.NAME ORDER BY P.NAME", UserCaisseInfo.getSerializerRead(), values);
    }

    /**
     * The turnover (tax included) of the till's register since it was opened.
     */
    public double getCA() throws BasicException {
        return ca(SCOPE_CAISSE, AppLocal.token);
    }

    public double getCACanceled() throws BasicException {
        return caCanceled(SCOPE_CAISSE, AppLocal.token);
    }

    public double getCACanceledByCaisseId(int idZ) throws BasicException {
        return caCanceled(SCOPE_Z, idZ);
    }

    public double getCACanceledXDay(int year, int month, int day) throws BasicException {
        return caCanceled(SCOPE_DAY, year, month, day);
    }

    public double getCACanceledXmonth(int year, int month) throws BasicException {
        return caCanceled(SCOPE_MONTH, year, month);
    }

    public List<UserCaisseInfo> getCAbyUser() throws BasicException {
        return caByUser(SCOPE_CAISSE, AppLocal.token);
    }

    public List<UserCaisseInfo> getCAbyUserByCaisseId(int idZ) throws BasicException {
        return caByUser(SCOPE_Z, idZ);
    }

    public List<UserCaisseInfo> getCAbyUserXDay(int year, int month, int day) throws BasicException {
        return caByUser(SCOPE_DAY, year, month, day);
    }

    public List<UserCaisseInfo> getCAbyUserXmonth(int year, int month) throws BasicException {
        return caByUser(SCOPE_MONTH, year, month);
    }

    /**
     * The number of sold tickets of the till's register since it was opened.
     */
    public Integer getNbOrder() throws BasicException {
        return nbOrder(SCOPE_CAISSE, AppLocal.token);
    }

    public Integer getNbOrderByIdCaisse(int idZ) throws BasicException {
        return nbOrder(SCOPE_Z, idZ);
    }

    public Integer getNbOrderXDay(int year, int month, int day) throws BasicException {
        return nbOrder(SCOPE_DAY, year, month, day);
    }

    public Integer getNbOrderXMonth(int year, int month) throws BasicException {
        return nbOrder(SCOPE_MONTH, year, month);
    }

    /**
     * The quantity of catalogue products sold by the till's register since it was opened.
     */
    public double getNbProduit() throws BasicException {
        return nbProduit(false, SCOPE_CAISSE, AppLocal.token);
    }

    public double getNbProduitByCaisseId(int idZ) throws BasicException {
        return nbProduit(false, SCOPE_Z, idZ);
    }

    public double getNbProduitXDay(int year, int month, int day) throws BasicException {
        return nbProduit(false, SCOPE_DAY, year, month, day);
    }

    public double getNbProduitXmonth(int year, int month) throws BasicException {
        return nbProduit(false, SCOPE_MONTH, year, month);
    }

    /**
     * The quantity of miscellaneous products (sold without a catalogue product) sold by the till's
     * register since it was opened.
     */
    public double getNbProduitDivers() throws BasicException {
        return nbProduit(true, SCOPE_CAISSE, AppLocal.token);
    }

    public double getNbProduitDiversByCaisseId(int idZ) throws BasicException {
        return nbProduit(true, SCOPE_Z, idZ);
    }

    public double getNbProduitDiversXDay(int year, int month, int day) throws BasicException {
        return nbProduit(true, SCOPE_DAY, year, month, day);
    }

    public double getNbProduitDiversXmonth(int year, int month) throws BasicException {
        return nbProduit(true, SCOPE_MONTH, year, month);
    }

    /**
     * The sales per VAT rate of the catalogue products of the till's register since it was
     * opened.
     */
    public List<TaxeLine> getTaxeByDate() throws BasicException {
        return taxes(false, SCOPE_CAISSE, AppLocal.token);
    }

    public List<TaxeLine> getTaxeByDateByIdCaisse(int idZ) throws BasicException {
        return taxes(false, SCOPE_Z, idZ);
    }

    public List<TaxeLine> getTaxeXDay(int year, int month, int day) throws BasicException {
        return taxes(false, SCOPE_DAY, year, month, day);
    }

    public List<TaxeLine> getTaxeXmonth(int year, int month) throws BasicException {
        return taxes(false, SCOPE_MONTH, year, month);
    }

    /**
     * The sales per VAT rate of the miscellaneous products of the till's register since it was
     * opened.
     */
    public List<TaxeLine> getTaxeDiversByDate() throws BasicException {
        return taxes(true, SCOPE_CAISSE, AppLocal.token);
    }

    public List<TaxeLine> getTaxeDiversByDateByIDCaisse(int idZ) throws BasicException {
        return taxes(true, SCOPE_Z, idZ);
    }

    public List<TaxeLine> getTaxeDiversXDay(int year, int month, int day) throws BasicException {
        return taxes(true, SCOPE_DAY, year, month, day);
    }

    public List<TaxeLine> getTaxeDiversXmonth(int year, int month) throws BasicException {
        return taxes(true, SCOPE_MONTH, year, month);
    }

    /**
     * The payments per type of the till's register since it was opened.
     */
    public List<PaymentLine> loadPayment() throws BasicException {
        return payments(SCOPE_CAISSE, AppLocal.token);
    }

    public List<PaymentLine> loadPaymentByCaisseId(int idZ) throws BasicException {
        return payments(SCOPE_Z, idZ);
    }

    public List<PaymentLine> loadPaymentXDay(int year, int month, int day) throws BasicException {
        return payments(SCOPE_DAY, year, month, day);
    }

    public List<PaymentLine> loadPaymentXmonth(int year, int month) throws BasicException {
        return payments(SCOPE_MONTH, year, month);
    }

    /**
     * Keeps the statistics data logic of the application for the screens that share this one.
     */
    public void setDlStats(DataLogicStats dlStats) {
        this.dlStats = dlStats;
    }

    // ------------------------------------------------------------------------------------------
    // Printers and the business identity
    // ------------------------------------------------------------------------------------------

    private static final String PRINTER_SELECT = "SELECT ID, NAME, IP, NAME_PRINTER, TYPE, WIDTH, NUMBER, TYPE_PRINTER FROM PRINTERS ";

    public List<PrinterInfo> getPrinters() throws BasicException {
        return list(PRINTER_SELECT + "ORDER BY ID", PrinterInfo.getSerializerRead());
    }

    /**
     * @return the printer, or null; the printer with id 1 is the receipt printer
     */
    public PrinterInfo getPrinterByID(int id) throws BasicException {
        return find(PRINTER_SELECT + "WHERE ID = ?", PrinterInfo.getSerializerRead(), id);
    }

    /**
     * Stores the printers: those with id -1 are added, the others changed.
     */
    public void setPrinters(final List<PrinterInfo> printers) throws BasicException {
        transaction(() -> {
            for (PrinterInfo p : printers) {
                if (p.getId() == -1) {
                    exec("INSERT INTO PRINTERS (NAME, IP, NAME_PRINTER, TYPE, WIDTH, NUMBER, TYPE_PRINTER) VALUES (?, ?, ?, ?, ?, ?, ?)",
                            p.getName(), p.getIp(), p.getNamePrinter(), p.getType(), p.getWith(), p.getNumber(), p.getTypePrinter());
                } else {
                    exec("UPDATE PRINTERS SET NAME = ?, IP = ?, NAME_PRINTER = ?, TYPE = ?, WIDTH = ?, NUMBER = ?, TYPE_PRINTER = ? WHERE ID = ?",
                            p.getName(), p.getIp(), p.getNamePrinter(), p.getType(), p.getWith(), p.getNumber(), p.getTypePrinter(), p.getId());
                }
            }
        });
    }

    public void deletePrinter(int id) throws BasicException {
        exec("DELETE FROM PRINTERS WHERE ID = ?", id);
    }

    /**
     * @return the identity of the business (NF525 brand record), or null when none is set
     */
    public MarqueNFC getMarqueNF() throws BasicException {
        return find("SELECT COMPANY, ADRESSE1, ADRESSE2, ZIPCODE, CITY, COUNTRY, SIRET, INTRA_TVA, CODE_NAF FROM MARQUE_NFC",
                MarqueNFC.getSerializerRead());
    }

    // ------------------------------------------------------------------------------------------
    // Stock
    // ------------------------------------------------------------------------------------------

    /**
     * Takes a quantity of a product from the stock, recorded as a movement of the given type
     * ("sortie", or "commande" for a sale).
     */
    public void decreaseStock(int idProduct, double quantity, String type, Date date) throws BasicException {
        exec("UPDATE PRODUCTS SET QUANTITY = QUANTITY - ? WHERE ID = ?", quantity, idProduct);
        exec("INSERT INTO STOCK_MOVEMENTS (PRODUCT, DATENEW, QUANTITY, TYPE) VALUES (?, ?, ?, ?)", idProduct, date, quantity, type);
    }

    /**
     * Adds a quantity of a product to the stock, recorded as an "entree" movement.
     */
    public void increaseStock(int idProduct, double quantity, Date date) throws BasicException {
        exec("UPDATE PRODUCTS SET QUANTITY = QUANTITY + ? WHERE ID = ?", quantity, idProduct);
        exec("INSERT INTO STOCK_MOVEMENTS (PRODUCT, DATENEW, QUANTITY, TYPE) VALUES (?, ?, ?, ?)", idProduct, date, quantity, "entree");
    }

    /**
     * The stock movements of a day per product: quantities ordered, taken out and brought in,
     * with the product's stock now.
     */
    public List<StockHistoryInfo> getStockHistory(Date date) throws BasicException {
        return list("SELECT P.NAME, SUM(CASE WHEN M.TYPE = 'commande' THEN M.QUANTITY ELSE 0 END), "
                + "SUM(CASE WHEN M.TYPE = 'sortie' THEN M.QUANTITY ELSE 0 END), SUM(CASE WHEN M.TYPE = 'entree' THEN M.QUANTITY ELSE 0 END), "
                + "P.QUANTITY FROM STOCK_MOVEMENTS M JOIN PRODUCTS P ON P.ID = M.PRODUCT WHERE DATE(M.DATENEW) = DATE(?) "
                + "GROUP BY P.ID, P.NAME, P.QUANTITY ORDER BY P.NAME", StockHistoryInfo.getSerializerRead(), date);
    }

    // ------------------------------------------------------------------------------------------
    // Signed grand totals (per ticket and per period) and the archives of the periods. Each
    // signature covers the footprint of its row and the signature of the row before it
    // (",O," + previous signature), or ",N," for the first row of a chain.
    // ------------------------------------------------------------------------------------------

    private static final String GRAND_TOTAL_SELECT = "SELECT ID, NUM_DOC, TIMESTAMP_GDH, CUMUL, CUMUL_PERPETUAL, TICKET, TVA5, TVA10, TVA20, "
            + "SIGNATURE FROM GRAND_TOTAL ";
    private static final String GRAND_TOTAL_PERIODE_SELECT = "SELECT ID, CUMUL, CUMUL_PERPETUAL, TVA5, TVA10, TVA20, SIGNATURE, "
            + "TYPE_PERIODE, TIMESTAMP_GDH FROM GRAND_TOTAL_PERIODE ";
    private static final String ARCHIV_PERIODE_SELECT = "SELECT ID, CUMUL, CUMUL_PERPETUAL, TVA5, TVA10, TVA20, SIGNATURE, "
            + "TYPE_PERIODE, TIMESTAMP_GDH, CHEMIN FROM ARCHIV_PERIODE ";

    /**
     * The text signed for a row: its footprint chained to the signature of the row before it.
     */
    private static String chained(String footprint, String previousSignature) {
        return previousSignature == null ? footprint + ",N," : footprint + ",O," + previousSignature;
    }

    /**
     * The id format of a kind of period: "j" day, "m" month, "a" year (a day when unknown).
     */
    private static SimpleDateFormat periodeFormat(String typePeriode) {
        switch (typePeriode) {
            case "m":
                return idMoisPeriode;
            case "a":
                return idAnnePeriode;
            default:
                return idJoursPeriode;
        }
    }

    /**
     * The same format for the database's DATE_FORMAT.
     */
    private static String periodeSqlFormat(String typePeriode) {
        switch (typePeriode) {
            case "m":
                return "%Y%m";
            case "a":
                return "%Y";
            default:
                return "%Y%m%d";
        }
    }

    /**
     * A date to the second, as the database keeps it.
     */
    private static Date toSecond(Date date) {
        return new Date(date.getTime() / 1000 * 1000);
    }

    /**
     * Records the signed grand total of a ticket: its amount (times the sign, -1 for a
     * cancellation), its VAT per rate (5.5, 10 and 20 %), and the perpetual total.
     */
    private void insertGrandTotalTicket(TicketInfo ticket, double sign) throws BasicException {
        GrandTotalTicket last = find(GRAND_TOTAL_SELECT + "ORDER BY NUM DESC LIMIT 1", GrandTotalTicket.getSerializerRead());
        Map<String, Double> rates = new HashMap<>();
        for (TicketLineInfo line : ticket.getLines()) {
            if (line.getTaxInfo() != null) {
                rates.put(line.getTaxInfo().getId(), line.getTaxInfo().getRate());
            }
        }
        double[] tva = new double[3];
        for (TaxLineInfo tax : ticket.getTaxes()) {
            long rate = Math.round(rates.get(tax.getId()) * 1000);
            if (rate == 55) {
                tva[0] += tax.getAmount() * sign;
            } else if (rate == 100) {
                tva[1] += tax.getAmount() * sign;
            } else if (rate == 200) {
                tva[2] += tax.getAmount() * sign;
            }
        }
        double total = ticket.getTotal() * sign;
        Object[] numDoc = find("SELECT TICKETID FROM TICKETS WHERE ID = ?", new SerializerReadBasic(new Datas[]{Datas.STRING}), ticket.getId());
        GrandTotalTicket g = new GrandTotalTicket(UUID.randomUUID().toString(), (String) numDoc[0], toSecond(new Date()), total,
                (last == null ? 0.0 : last.getCumulPerpetual()) + total, ticket.getId(), tva[0], tva[1], tva[2], null);
        g.setSignature(signer(chained(g.getEmprinteWithoutPreviousSignature(), last == null ? null : last.getSignature())));
        exec("INSERT INTO GRAND_TOTAL (ID, NUM_DOC, TIMESTAMP_GDH, CUMUL, CUMUL_PERPETUAL, TICKET, TVA5, TVA10, TVA20, SIGNATURE) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", g.getId(), g.getNum_doc(), g.getTimestampGDH(), g.getCumul(),
                g.getCumulPerpetual(), g.getTicket(), g.getTva5(), g.getTva10(), g.getTva20(), g.getSignature());
    }

    /**
     * Records (or records again) the signed grand total of the period holding the date.
     */
    private void insertGrandTotalPeriode(String typePeriode, Date date, String idUser) throws BasicException {
        GrandTotalPeriode g = grandTotalPeriode(typePeriode, date);
        exec("DELETE FROM GRAND_TOTAL_PERIODE WHERE ID = ?", g.getId());
        exec("INSERT INTO GRAND_TOTAL_PERIODE (ID, CUMUL, CUMUL_PERPETUAL, TVA5, TVA10, TVA20, SIGNATURE, TYPE_PERIODE, TIMESTAMP_GDH, PERSON) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", g.getId(), g.getCumul(), g.getCumulPerpetual(), g.getTva5(), g.getTva10(),
                g.getTva20(), g.getSignature(), typePeriode, g.getTimestampGDH(), idUser);
    }

    /**
     * The signed grand total of the period holding the date: the sums of the tickets' grand
     * totals of the period, and the perpetual total at its end.
     */
    private GrandTotalPeriode grandTotalPeriode(String typePeriode, Date date) throws BasicException {
        String id = periodeFormat(typePeriode).format(date);
        Object[] sums = find("SELECT COALESCE(SUM(CUMUL), 0), COALESCE(SUM(TVA5), 0), COALESCE(SUM(TVA10), 0), COALESCE(SUM(TVA20), 0) "
                + "FROM GRAND_TOTAL WHERE DATE_FORMAT(TIMESTAMP_GDH, ?) = ?",
                new SerializerReadBasic(new Datas[]{Datas.DOUBLE, Datas.DOUBLE, Datas.DOUBLE, Datas.DOUBLE}), periodeSqlFormat(typePeriode), id);
        double perpetual = findDouble("SELECT CUMUL_PERPETUAL FROM GRAND_TOTAL WHERE DATE_FORMAT(TIMESTAMP_GDH, ?) <= ? ORDER BY NUM DESC LIMIT 1",
                periodeSqlFormat(typePeriode), id);
        Object[] previous = find("SELECT SIGNATURE FROM GRAND_TOTAL_PERIODE WHERE TYPE_PERIODE = ? AND ID < ? ORDER BY ID DESC LIMIT 1",
                new SerializerReadBasic(new Datas[]{Datas.STRING}), typePeriode, id);
        GrandTotalPeriode g = new GrandTotalPeriode(id, (Double) sums[0], perpetual, (Double) sums[1], (Double) sums[2], (Double) sums[3],
                null, typePeriode, toSecond(date));
        g.setSignature(signer(chained(g.getEmprinteWithoutPreviousSignature(), previous == null ? null : (String) previous[0])));
        return g;
    }

    /**
     * @return the first grand total of a ticket ever recorded, or null
     */
    public GrandTotalTicket getFirstTotalTicket() throws BasicException {
        return find(GRAND_TOTAL_SELECT + "ORDER BY NUM LIMIT 1", GrandTotalTicket.getSerializerRead());
    }

    /**
     * The grand totals of the tickets of the period holding the date, in the order of their chain.
     */
    public List<GrandTotalTicket> getGrandTotalTicketByPeriode(String typePeriode, Date date) throws BasicException {
        return list(GRAND_TOTAL_SELECT + "WHERE DATE_FORMAT(TIMESTAMP_GDH, ?) = ? ORDER BY NUM", GrandTotalTicket.getSerializerRead(),
                periodeSqlFormat(typePeriode), periodeFormat(typePeriode).format(date));
    }

    /**
     * @return the grand total of the period with this id (yyyyMMdd, yyyyMM or yyyy) as recorded at
     * its closing; for a period not closed (a day without sales, or one left open), computed
     * from the tickets' grand totals and dated at its start, as the archive of every period needs
     * one
     */
    public GrandTotalPeriode getGrandTotalPeriodeById(String id) throws BasicException {
        GrandTotalPeriode g = find(GRAND_TOTAL_PERIODE_SELECT + "WHERE ID = ?", GrandTotalPeriode.getSerializerRead(), id);
        if (g == null) {
            String typePeriode = id.length() == 4 ? "a" : id.length() == 6 ? "m" : "j";
            try {
                g = grandTotalPeriode(typePeriode, periodeFormat(typePeriode).parse(id));
            } catch (ParseException e) {
                throw new BasicException(e);
            }
        }
        return g;
    }

    /**
     * @return the grand total of the last closed period of a kind, or null
     */
    public GrandTotalPeriode getLastGrandTotalPeriode(String typePeriode) throws BasicException {
        return find(GRAND_TOTAL_PERIODE_SELECT + "WHERE TYPE_PERIODE = ? ORDER BY ID DESC LIMIT 1", GrandTotalPeriode.getSerializerRead(),
                typePeriode);
    }

    /**
     * The tickets (paid or cancelled) of the period holding the date, oldest first.
     */
    public List<TicketInfo> getTicketsByPeriode(String typePeriode, Date date) throws BasicException {
        return loadTickets(TICKET_SELECT + "WHERE DATE_FORMAT(R.DATENEW, ?) = ? AND T.paid = 1 ORDER BY R.DATENEW",
                periodeSqlFormat(typePeriode), periodeFormat(typePeriode).format(date));
    }

    /**
     * The invoices of the period holding the date.
     */
    public List<Facture> getFacturesByPeriode(String typePeriode, Date date) throws BasicException {
        return list(FACTURE_SELECT + "WHERE DATE_FORMAT(DATE_FACTURE, ?) = ? ORDER BY ID", Facture.getSerializerRead(),
                periodeSqlFormat(typePeriode), periodeFormat(typePeriode).format(date));
    }

    /**
     * The money collected per payment type over the period holding the date (sold tickets).
     */
    public List<TotaleEncaissement> getTotalEncaissementByPeriode(String typePeriode, Date date) throws BasicException {
        return list("SELECT PM.PAYMENT, SUM(PM.TOTAL) " + FROM_TICKETS + "JOIN PAYMENTS PM ON PM.RECEIPT = T.ID "
                + "WHERE DATE_FORMAT(R.DATENEW, ?) = ? " + SOLD + "GROUP BY PM.PAYMENT ORDER BY PM.PAYMENT",
                TotaleEncaissement.getSerializerRead(), periodeSqlFormat(typePeriode), periodeFormat(typePeriode).format(date));
    }

    /**
     * Records the archive of a period: the figures of its grand total, where its zip file is, who
     * made it, signed after the signature of the previous archive.
     *
     * @param previousSignature the signature of the previous archive, or null for the first
     */
    public void insertArchivagePeriode(GrandTotalPeriode grandTotal, String previousSignature, String chemin, String idUser) throws BasicException {
        ArchivPeriode a = new ArchivPeriode(grandTotal.getId(), grandTotal.getCumul(), grandTotal.getCumulPerpetual(), grandTotal.getTva5(),
                grandTotal.getTva10(), grandTotal.getTva20(), null, grandTotal.getTypePeriode(), grandTotal.getTimestampGDH(), chemin);
        a.setSignature(signer(chained(a.getEmprinteWithoutPreviousSignature(), previousSignature)));
        exec("INSERT INTO ARCHIV_PERIODE (ID, CUMUL, CUMUL_PERPETUAL, TVA5, TVA10, TVA20, SIGNATURE, TYPE_PERIODE, TIMESTAMP_GDH, CHEMIN, PERSON) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", a.getId(), a.getCumul(), a.getCumulPerpetual(), a.getTva5(), a.getTva10(),
                a.getTva20(), a.getSignature(), a.getTypePeriode(), a.getTimestampGDH(), chemin, idUser);
    }

    /**
     * @return the archive of the last archived period of a kind, or null
     */
    public ArchivPeriode getLastArchivPeriode(String typePeriode) throws BasicException {
        return find(ARCHIV_PERIODE_SELECT + "WHERE TYPE_PERIODE = ? ORDER BY ID DESC LIMIT 1", ArchivPeriode.getSerializerRead(), typePeriode);
    }

    /**
     * Deletes the row with this ID from a table of this class (the archives: "ARCHIV_PERIODE").
     */
    public void deleteLigneById(String table, String id) throws BasicException {
        exec("DELETE FROM " + table + " WHERE ID = ?", id);
    }

    // ------------------------------------------------------------------------------------------
    // Signature
    // ------------------------------------------------------------------------------------------

    /**
     * Signs a text with the installation's private key (SHA256withRSA, which gives the same
     * signature for the same text, so a signature can be checked by signing again).
     *
     * @param text the footprint to sign
     * @return the signature in Base64
     */
    public static String signer(String text) {
        try {
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initSign(getKeyPair().getPrivate());
            signature.update(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("Cannot sign", e);
        }
    }

    /**
     * The installation's public key, which verifies the signatures made by {@link #signer}.
     *
     * @return the public key
     */
    public static PublicKey getPublicKey() {
        try {
            return getKeyPair().getPublic();
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("Cannot read the public key", e);
        }
    }

    /**
     * The key pair kept in the folder of the settings file; made and written there on first use.
     */
    private static synchronized KeyPair getKeyPair() throws GeneralSecurityException, IOException {
        File folder = AppConfig.getDefaultFile().getAbsoluteFile().getParentFile();
        if (keyPair != null && folder.equals(keyFolder)) {
            return keyPair;
        }
        File privateFile = new File(folder, PRIVATE_KEY_FILE);
        File publicFile = new File(folder, PUBLIC_KEY_FILE);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        if (privateFile.exists() && publicFile.exists()) {
            PrivateKey privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(privateFile.toPath())));
            PublicKey publicKey = factory.generatePublic(new X509EncodedKeySpec(Files.readAllBytes(publicFile.toPath())));
            keyPair = new KeyPair(publicKey, privateKey);
        } else {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
            Files.createDirectories(folder.toPath());
            Files.write(privateFile.toPath(), keyPair.getPrivate().getEncoded());
            Files.write(publicFile.toPath(), keyPair.getPublic().getEncoded());
        }
        keyFolder = folder;
        return keyPair;
    }
}
