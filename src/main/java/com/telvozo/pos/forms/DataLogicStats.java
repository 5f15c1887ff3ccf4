package com.telvozo.pos.forms;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataParams;
import com.telvozo.data.loader.Datas;
import com.telvozo.data.loader.PreparedSentence;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.data.loader.SerializerReadBasic;
import com.telvozo.data.loader.SerializerWriteParams;
import com.telvozo.data.loader.Session;
import com.telvozo.models.ProfitMargin;
import com.telvozo.models.RankCategory;
import com.telvozo.models.RankProduct;
import com.telvozo.models.RankTypeOrder;
import com.telvozo.models.RankUser;
import com.telvozo.pos.ticket.DayDateInfo;
import com.telvozo.pos.ticket.HourInfo;
import com.telvozo.pos.ticket.IntegerDateInfo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * Sales statistics over a period (from a start date to an end date, both included): turnover,
 * margin, sales by hour, day or month, and the rankings of order types, categories, products,
 * options and users. Only the paid tickets that are not cancelled count; the shares on site, to
 * take away ("A Emporter") and in delivery ("En Livraison") are shares of the turnover.
 * </p>
 */
public class DataLogicStats extends BeanFactoryDataSingle {

    /**
     * <p>
     * La {@link Session} en cours
     * </p>
     */
    protected Session s;

    /**
     * The sold tickets of the period; its two parameters are the start and the end date.
     */
    private static final String FROM_SOLD = "FROM TICKETS T JOIN RECEIPTS R ON R.ID = T.ID ";
    /**
     * Both bounds are inclusive and are always parameters 1 and 2. Any extra "?" appended after
     * this clause is numbered from 3, in the order params() writes its extra values.
     */
    private static final String WHERE_SOLD = "WHERE R.DATENEW >= ? AND R.DATENEW <= ? AND T.paid = 1 AND T.STATUS <> 'cancel' ";

    /**
     * The lines of the sold tickets that sell a product of the catalogue, with its category.
     */
    private static final String FROM_PRODUCT_LINES = FROM_SOLD + "JOIN TICKETLINES L ON L.TICKET = T.ID "
            + "JOIN PRODUCTS P ON P.ID = L.PRODUCT JOIN CATEGORIES C ON C.ID = P.CATEGORY ";
    /**
     * These conditions come after WHERE_SOLD so that its two date parameters stay first.
     */
    private static final String WHERE_PRODUCT_LINES = WHERE_SOLD + "AND L.DIVER = 0 AND L.NEXT = 0 ";

    /**
     * The options added to the lines of the sold tickets, with their group.
     */
    private static final String FROM_OPTIONS = FROM_SOLD + "JOIN TICKETLINES L ON L.TICKET = T.ID "
            + "JOIN TICKETLINE_OPTIONS O ON O.LINE = L.ID JOIN SUPPLEMENT_ITEM SI ON SI.id = O.SUPPLEMENT "
            + "JOIN SUPPLEMENT S ON S.id = SI.id_supplement ";

    /**
     * What a line is sold for (tax included, its discount taken off) and what its options are sold
     * for (the option price counts once for each unit of the line).
     */
    private static final String LINE_AMOUNT = "(L.HT_AMOUNT + L.TAX_AMOUNT)";
    /**
     * The option price counts once per unit of the line, and NUMBER_OPTION does not enter the
     * amount. For example, an option at 1.50 on a line of 3 units counts 4.50.
     */
    private static final String OPTION_AMOUNT = "(O.PRICE * L.UNITS)";

    @Override
    public void init(Session s) {
        // Every query uses this session, so init must run before any of them.
        this.s = s;
    }

    /**
     * The columns of the shares of an amount made on site, to take away and in delivery, as
     * fractions of 1 (0 when the amount is 0).
     */
    private static String shares(String amount) {
        // A ticket whose type is neither value, or is null, counts as on site, because a null
        // comparison falls to ELSE. NULLIF turns a zero total into NULL so there is no division by
        // zero, and COALESCE then gives 0. For example, 60 on site, 30 to take away and 10 in
        // delivery out of 100 give 0.6, 0.3 and 0.1.
        return "COALESCE(SUM(CASE WHEN T.type = 'A Emporter' OR T.type = 'En Livraison' THEN 0 ELSE " + amount + " END) / NULLIF(SUM(" + amount + "), 0), 0), "
                + "COALESCE(SUM(CASE WHEN T.type = 'A Emporter' THEN " + amount + " ELSE 0 END) / NULLIF(SUM(" + amount + "), 0), 0), "
                + "COALESCE(SUM(CASE WHEN T.type = 'En Livraison' THEN " + amount + " ELSE 0 END) / NULLIF(SUM(" + amount + "), 0), 0) ";
    }

    /**
     * The parameters of a period, then the extra string values in order.
     */
    private static DataParams params(final Date start, final Date end, final String... values) {
        return new DataParams() {
            @Override
            public void writeValues() throws BasicException {
                // Parameters are 1-based. A name used in two "?" must be passed twice.
                setTimestamp(1, start);
                setTimestamp(2, end);
                for (int i = 0; i < values.length; i++) {
                    setString(i + 3, values[i]);
                }
            }
        };
    }

    private List list(String sql, SerializerRead read, DataParams params) throws BasicException {
        return new PreparedSentence(s, sql, SerializerWriteParams.INSTANCE, read).list(params);
    }

    private BigDecimal findAmount(String sql, DataParams params) throws BasicException {
        // COALESCE in every caller keeps record[0] from being null, so the cast and valueOf do not
        // fail on an empty period.
        Object[] record = (Object[]) new PreparedSentence(s, sql, SerializerWriteParams.INSTANCE,
                new SerializerReadBasic(new Datas[]{Datas.DOUBLE})).find(params);
        // BigDecimal.valueOf goes through Double.toString, so 12.3 stays 12.3 rather than its
        // binary expansion.
        return BigDecimal.valueOf((Double) record[0]);
    }

    /**
     * @return the turnover (tax included) of the period, to the cent
     * @throws BasicException on a database error
     */
    public BigDecimal getTurnoverByDate(Date start, Date end) throws BasicException {
        return findAmount("SELECT ROUND(COALESCE(SUM(T.total), 0), 2) " + FROM_SOLD + WHERE_SOLD, params(start, end));
    }

    /**
     * @param typePayment the payment type as stored ("cash", "CB", "cheque", "Ticket Resto"...)
     * @return what was paid with this payment type in the period, to the cent
     * @throws BasicException on a database error
     */
    public BigDecimal getTurnoverByDatePaymentType(Date start, Date end, String typePayment) throws BasicException {
        // Only PM.TOTAL is summed. A ticket paid partly in another type counts only for the part
        // paid with this type. The type is parameter 3.
        return findAmount("SELECT ROUND(COALESCE(SUM(PM.TOTAL), 0), 2) " + FROM_SOLD + "JOIN PAYMENTS PM ON PM.RECEIPT = T.ID "
                + WHERE_SOLD + "AND PM.PAYMENT = ?", params(start, end, typePayment));
    }

    /**
     * @return the gross margin of the period: the lines sold, without tax, less the purchase price
     * of their products (a line without a product of the catalogue costs nothing)
     * @throws BasicException on a database error
     */
    public ProfitMargin geProfitMarginByDate(Date start, Date end) throws BasicException {
        // The LEFT JOIN keeps lines without a product, and they cost 0. All lines count here,
        // without the DIVER and NEXT conditions of the rankings. For example, a line of 20 without
        // tax, 2 units bought at 6 each, gives 8.
        return (ProfitMargin) new PreparedSentence(s, "SELECT COALESCE(SUM(L.HT_AMOUNT - L.UNITS * COALESCE(P.PRICEBUY, 0)), 0) "
                + FROM_SOLD + "JOIN TICKETLINES L ON L.TICKET = T.ID LEFT JOIN PRODUCTS P ON P.ID = L.PRODUCT " + WHERE_SOLD,
                SerializerWriteParams.INSTANCE, ProfitMargin.getSerializerRead()).find(params(start, end));
    }

    /**
     * @return the turnover of each hour of the day (0 to 23) that has sales, in order
     * @throws BasicException on a database error
     */
    public List<HourInfo> loadSatisticByHour(Date start, Date end) throws BasicException {
        // Hours without sales have no row, so the list can have gaps.
        return list("SELECT HOUR(R.DATENEW), SUM(T.total) " + FROM_SOLD + WHERE_SOLD
                + "GROUP BY HOUR(R.DATENEW) ORDER BY HOUR(R.DATENEW)", HourInfo.getSerializerRead(), params(start, end));
    }

    /**
     * @return the turnover of each day that has sales, in order
     * @throws BasicException on a database error
     */
    public List<DayDateInfo> loadSatisticByWeek(Date start, Date end) throws BasicException {
        // The cast gives a date-time at midnight for each day.
        return list("SELECT CAST(DATE(R.DATENEW) AS DATETIME), SUM(T.total) " + FROM_SOLD + WHERE_SOLD
                + "GROUP BY DATE(R.DATENEW) ORDER BY DATE(R.DATENEW)", DayDateInfo.getSerializerRead(), params(start, end));
    }

    /**
     * @return the turnover of each day of the month (1 to 31) that has sales, in order
     * @throws BasicException on a database error
     */
    public List<IntegerDateInfo> loadSatisticByMonth(Date start, Date end) throws BasicException {
        // Days of different months merge. Over a period of two months, both 5ths add into one row.
        return list("SELECT DAYOFMONTH(R.DATENEW), SUM(T.total) " + FROM_SOLD + WHERE_SOLD
                + "GROUP BY DAYOFMONTH(R.DATENEW) ORDER BY DAYOFMONTH(R.DATENEW)", IntegerDateInfo.getSerializerRead(), params(start, end));
    }

    /**
     * @return the turnover of each month (1 to 12) that has sales, in order
     * @throws BasicException on a database error
     */
    public List<IntegerDateInfo> loadSatisticByYear(Date start, Date end) throws BasicException {
        // The same month of different years adds into one row.
        return list("SELECT MONTH(R.DATENEW), SUM(T.total) " + FROM_SOLD + WHERE_SOLD
                + "GROUP BY MONTH(R.DATENEW) ORDER BY MONTH(R.DATENEW)", IntegerDateInfo.getSerializerRead(), params(start, end));
    }

    /**
     * @return each order type ("Sur Place", "A Emporter", "En Livraison"...) with its share of the
     * orders and of the turnover, the most frequent first
     * @throws BasicException on a database error
     */
    public List<RankTypeOrder> loadSatisticOrderByType(Date start, Date end) throws BasicException {
        // The windows run over the grouped rows. SUM(COUNT(*)) OVER () is the ticket count of all
        // types, so 30 of 120 tickets gives 0.25.
        return list("SELECT T.type, COUNT(*) / SUM(COUNT(*)) OVER (), COALESCE(SUM(T.total) / NULLIF(SUM(SUM(T.total)) OVER (), 0), 0) "
                + FROM_SOLD + WHERE_SOLD + "GROUP BY T.type ORDER BY COUNT(*) DESC", RankTypeOrder.getSerializerRead(), params(start, end));
    }

    /**
     * @return each category of the products sold with its quantity, turnover and shares, the
     * largest turnover first
     * @throws BasicException on a database error
     */
    public List<RankCategory> getRankCategories(Date start, Date end) throws BasicException {
        // Grouping by C.ID keeps two categories with the same name apart.
        return list("SELECT C.NAME, SUM(L.UNITS), SUM(" + LINE_AMOUNT + "), " + shares(LINE_AMOUNT) + FROM_PRODUCT_LINES
                + WHERE_PRODUCT_LINES + "GROUP BY C.ID, C.NAME ORDER BY SUM(" + LINE_AMOUNT + ") DESC",
                RankCategory.getSerializerRead(), params(start, end));
    }

    /**
     * @param categoryName the name of the category to keep, or null for all
     * @return each product sold with its category, quantity, turnover and shares, the most sold
     * first
     * @throws BasicException on a database error
     */
    public List<RankProduct> getRankItems(Date start, Date end, String categoryName) throws BasicException {
        // A null name keeps every category. The name is parameters 3 and 4.
        return list("SELECT P.NAME, C.NAME, SUM(L.UNITS), SUM(" + LINE_AMOUNT + "), " + shares(LINE_AMOUNT) + FROM_PRODUCT_LINES
                + WHERE_PRODUCT_LINES + "AND (? IS NULL OR C.NAME = ?) GROUP BY P.ID, P.NAME, C.NAME ORDER BY SUM(L.UNITS) DESC",
                RankProduct.getSerializerRead(), params(start, end, categoryName, categoryName));
    }

    /**
     * @return the five products sold the most in the period, as getRankItems gives them
     * @throws BasicException on a database error
     */
    public List<RankProduct> getTopFiveItem(Date start, Date end) throws BasicException {
        // Products tied at the fifth place are cut in no set order.
        return list("SELECT P.NAME, C.NAME, SUM(L.UNITS), SUM(" + LINE_AMOUNT + "), " + shares(LINE_AMOUNT) + FROM_PRODUCT_LINES
                + WHERE_PRODUCT_LINES + "GROUP BY P.ID, P.NAME, C.NAME ORDER BY SUM(L.UNITS) DESC LIMIT 5",
                RankProduct.getSerializerRead(), params(start, end));
    }

    /**
     * @return each option group of the options sold with its quantity, turnover and shares, the
     * largest quantity first
     * @throws BasicException on a database error
     */
    public List<RankCategory> getRankCategoriesOption(Date start, Date end) throws BasicException {
        // Two of an option on a line of 3 units counts as 6.
        return list("SELECT S.name, SUM(O.NUMBER_OPTION * L.UNITS), SUM(" + OPTION_AMOUNT + "), " + shares(OPTION_AMOUNT) + FROM_OPTIONS
                + WHERE_SOLD + "GROUP BY S.id, S.name ORDER BY SUM(O.NUMBER_OPTION * L.UNITS) DESC",
                RankCategory.getSerializerRead(), params(start, end));
    }

    /**
     * @param categoryName the name of the option group to keep, or null for all
     * @return each option sold with its group, quantity, turnover and shares, the most sold first
     * @throws BasicException on a database error
     */
    public List<RankProduct> getRankOptions(Date start, Date end, String categoryName) throws BasicException {
        // A null name keeps every group. The name is parameters 3 and 4.
        return list("SELECT SI.name, S.name, SUM(O.NUMBER_OPTION * L.UNITS), SUM(" + OPTION_AMOUNT + "), " + shares(OPTION_AMOUNT)
                + FROM_OPTIONS + WHERE_SOLD + "AND (? IS NULL OR S.name = ?) GROUP BY SI.id, SI.name, S.name "
                + "ORDER BY SUM(O.NUMBER_OPTION * L.UNITS) DESC",
                RankProduct.getSerializerRead(), params(start, end, categoryName, categoryName));
    }

    /**
     * @return each user who took orders with the turnover and shares of them, the largest first
     * @throws BasicException on a database error
     */
    public List<RankUser> getRankUsers(Date start, Date end) throws BasicException {
        // The inner join drops tickets whose person has no row in PEOPLE.
        return list("SELECT PE.NAME, SUM(T.total), " + shares("T.total") + FROM_SOLD + "JOIN PEOPLE PE ON PE.ID = T.PERSON "
                + WHERE_SOLD + "GROUP BY PE.ID, PE.NAME ORDER BY SUM(T.total) DESC",
                RankUser.getSerializerRead(), params(start, end));
    }
}
