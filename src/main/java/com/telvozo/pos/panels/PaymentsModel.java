package com.telvozo.pos.panels;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataParams;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.Datas;
import com.telvozo.data.loader.PreparedSentence;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.data.loader.SerializerReadBasic;
import com.telvozo.data.loader.SerializerWriteParams;
import com.telvozo.data.loader.Session;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.ticket.TaxLineInfo;
import com.telvozo.pos.ticket.UserCaisseInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The sales and payments of a period (a register session from its opening date onward): the
 * payments per type, the taxes per rate, the turnover per user and the sales per product and per
 * category, with their totals. Only paid tickets count (TICKETS.STATUS = 'paid').
 */
public class PaymentsModel {

    /**
     * The paid tickets of the period; the one parameter is the start of the period.
     */
    private static final String PAID_SINCE = " JOIN RECEIPTS R ON R.ID = T.ID WHERE R.DATENEW >= ? AND T.STATUS = 'paid' ";

    private int m_iSales;
    private List<PaymentsLine> m_lpayments;
    private List<TaxLineInfo> m_lsales;
    private List<UserCaisseInfo> m_users;
    private List<ProductSalesLine> m_lproductsales;
    private List<CategorySalesLine> m_lcategorysales;

    /**
     * Instances come only from loadBydateOpen, which sets every field before returning.
     */
    private PaymentsModel() {
    }

    /**
     * Loads the sales and payments of the tickets paid since the given date.
     *
     * @param app the application, whose session the queries run through
     * @param dateOpen the start of the period, e.g. the register's opening date
     * @return the model of the period
     * @throws BasicException if a query fails
     */
    public static PaymentsModel loadBydateOpen(AppView app, Date dateOpen) throws BasicException {
        Session s = app.getSession();
        PaymentsModel p = new PaymentsModel();

        // One row holding the count; find gives the row as an array, or null when there is none.
        Object[] sales = (Object[]) new PreparedSentence(s,
                "SELECT COUNT(*) FROM TICKETS T" + PAID_SINCE,
                SerializerWriteParams.INSTANCE,
                new SerializerReadBasic(new Datas[]{Datas.INT})).find(since(dateOpen));
        // A missing row or a null count reads as 0 sales.
        p.m_iSales = sales == null || sales[0] == null ? 0 : (Integer) sales[0];

        // PAID_SINCE opens and closes with a space, which separates it from the table before and
        // the GROUP BY after. COUNT(*) here counts payments, not tickets: a ticket paid 10.00 cash
        // and 5.00 card adds one to each type.
        p.m_lpayments = new PreparedSentence(s,
                "SELECT PM.PAYMENT, SUM(PM.TOTAL), COUNT(*) FROM PAYMENTS PM JOIN TICKETS T ON T.ID = PM.RECEIPT"
                + PAID_SINCE + "GROUP BY PM.PAYMENT ORDER BY PM.PAYMENT",
                SerializerWriteParams.INSTANCE, PaymentsLine.getSerializerRead()).list(since(dateOpen));

        // Grouped by rate ID as well as name, so two rates sharing a name stay apart. The with-tax
        // sum is HT plus tax per line, so per rate it equals base plus tax.
        p.m_lsales = new PreparedSentence(s,
                "SELECT TX.ID, TX.NAME, SUM(TL.HT_AMOUNT), SUM(TL.HT_AMOUNT + TL.TAX_AMOUNT), SUM(TL.TAX_AMOUNT) "
                + "FROM TICKETLINES TL JOIN TAXES TX ON TX.ID = TL.TAXID JOIN TICKETS T ON T.ID = TL.TICKET"
                + PAID_SINCE + "GROUP BY TX.ID, TX.NAME ORDER BY TX.NAME",
                SerializerWriteParams.INSTANCE, TaxLineInfo.getSerializerRead()).list(since(dateOpen));

        // Users are ranked by the payments taken on their tickets. The inner join drops tickets
        // whose PERSON has no PEOPLE row, so this turnover can fall below the payment total.
        p.m_users = new PreparedSentence(s,
                "SELECT P.NAME, SUM(PM.TOTAL) FROM PAYMENTS PM JOIN TICKETS T ON T.ID = PM.RECEIPT "
                + "JOIN PEOPLE P ON P.ID = T.PERSON" + PAID_SINCE + "GROUP BY P.ID, P.NAME ORDER BY P.NAME",
                SerializerWriteParams.INSTANCE, UserCaisseInfo.getSerializerRead()).list(since(dateOpen));

        // Inner join on PRODUCTS: lines with no matching product are left out, so the product
        // total can be below the with-tax sales total.
        p.m_lproductsales = new PreparedSentence(s,
                "SELECT PR.NAME, SUM(TL.UNITS), SUM(TL.HT_AMOUNT + TL.TAX_AMOUNT) "
                + "FROM TICKETLINES TL JOIN PRODUCTS PR ON PR.ID = TL.PRODUCT JOIN TICKETS T ON T.ID = TL.TICKET"
                + PAID_SINCE + "GROUP BY PR.ID, PR.NAME ORDER BY PR.NAME",
                SerializerWriteParams.INSTANCE, ProductSalesLine.getSerializerRead()).list(since(dateOpen));

        // This also drops lines whose product has no matching category, so this total can be lower
        // still.
        p.m_lcategorysales = new PreparedSentence(s,
                "SELECT C.NAME, SUM(TL.UNITS), SUM(TL.HT_AMOUNT + TL.TAX_AMOUNT) "
                + "FROM TICKETLINES TL JOIN PRODUCTS PR ON PR.ID = TL.PRODUCT JOIN CATEGORIES C ON C.ID = PR.CATEGORY "
                + "JOIN TICKETS T ON T.ID = TL.TICKET" + PAID_SINCE + "GROUP BY C.ID, C.NAME ORDER BY C.NAME",
                SerializerWriteParams.INSTANCE, CategorySalesLine.getSerializerRead()).list(since(dateOpen));

        return p;
    }

    /**
     * The one parameter of the queries: the start of the period.
     */
    private static DataParams since(final Date dateOpen) {
        // Index 1 is the one placeholder in PAID_SINCE, which every query shares. A timestamp
        // keeps the time of day, and R.DATENEW >= makes the opening moment itself count.
        return new DataParams() {
            @Override
            public void writeValues() throws BasicException {
                setTimestamp(1, dateOpen);
            }
        };
    }

    /**
     * @return the number of paid tickets
     */
    public String printSales() {
        return Formats.INT.formatValue(m_iSales);
    }

    /**
     * @return the number of payments
     */
    public String printPayments() {
        // Sums the per-type counts, giving the number of payments. It exceeds printSales when
        // tickets are paid in parts, e.g. one ticket with two payments.
        int count = 0;
        for (PaymentsLine line : m_lpayments) {
            count += line.getCount();
        }
        return Formats.INT.formatValue(count);
    }

    /**
     * @return the sum of all payments (the turnover)
     */
    public String printPaymentsTotal() {
        // Taken from payments, not ticket lines, so it need not equal printSalesTotal.
        double total = 0.0;
        for (PaymentsLine line : m_lpayments) {
            total += line.getValue();
        }
        return Formats.CURRENCY.formatValue(total);
    }

    /**
     * @return the sales without tax, over every rate
     */
    public String printSalesBase() {
        double base = 0.0;
        for (TaxLineInfo line : m_lsales) {
            base += line.getSumHT();
        }
        return Formats.CURRENCY.formatValue(base);
    }

    /**
     * @return the tax, over every rate
     */
    public String printTaxTotal() {
        double tax = 0.0;
        for (TaxLineInfo line : m_lsales) {
            tax += line.getAmount();
        }
        return Formats.CURRENCY.formatValue(tax);
    }

    /**
     * @return the sales with tax, over every rate
     */
    public String printSalesTotal() {
        // Each rate's with-tax sum is base plus tax, so this equals printSalesBase plus
        // printTaxTotal up to double rounding.
        double total = 0.0;
        for (TaxLineInfo line : m_lsales) {
            total += line.getSumTTC();
        }
        return Formats.CURRENCY.formatValue(total);
    }

    /**
     * @return the sum of the product lines
     */
    public String printProductTotalPrice() {
        double total = 0.0;
        for (ProductSalesLine line : m_lproductsales) {
            total += line.getProductPriceTotal();
        }
        return Formats.CURRENCY.formatValue(total);
    }

    /**
     * @return the sum of the category lines
     */
    public String printCategorySalesTotal() {
        double total = 0.0;
        for (CategorySalesLine line : m_lcategorysales) {
            total += line.getCategorySum();
        }
        return Formats.CURRENCY.formatValue(total);
    }

    /**
     * @return the payments per type
     */
    public List<PaymentsLine> getPaymentLines() {
        // Returns the model's own list, not a copy, as do the getters below.
        return m_lpayments;
    }

    /**
     * @return the sales per tax rate
     */
    public List<TaxLineInfo> getSaleLines() {
        return m_lsales;
    }

    /**
     * @return the payments taken per user
     */
    public List<UserCaisseInfo> getM_users() {
        return m_users;
    }

    /**
     * @return the sales per product
     */
    public List<ProductSalesLine> getProductSalesLines() {
        return m_lproductsales;
    }

    /**
     * @return the sales per category
     */
    public List<CategorySalesLine> getCategorySalesLines() {
        return m_lcategorysales;
    }

    /**
     * The payments of one type ("cash", "CB", "Ticket Resto"...).
     */
    public static class PaymentsLine {

        private final String type;
        private final double value;
        private final int count;

        public PaymentsLine(String type, double value, int count) {
            this.type = type;
            this.value = value;
            this.count = count;
        }

        public double getValue() {
            return value;
        }

        public int getCount() {
            return count;
        }

        public String printType() {
            return type;
        }

        public String printValue() {
            return Formats.CURRENCY.formatValue(value);
        }

        /**
         * Columns 1 to 3: payment type (string), summed value (double), number of payments (int).
         */
        public static SerializerRead getSerializerRead() {
            return new SerializerRead() {
                @Override
                public Object readValues(DataRead dr) throws BasicException {
                    // Read by position, in the SELECT's order: type, SUM(PM.TOTAL), COUNT(*).
                    return new PaymentsLine(dr.getString(1), dr.getDouble(2), dr.getInt(3));
                }
            };
        }
    }

    /**
     * The sales of one product: units sold and their total with tax.
     */
    public static class ProductSalesLine {

        private final String name;
        private final double units;
        private final double total;

        public ProductSalesLine(String name, double units, double total) {
            this.name = name;
            this.units = units;
            this.total = total;
        }

        public double getProductUnits() {
            return units;
        }

        /**
         * @return the mean price of one unit, with tax (0 when no unit was sold)
         */
        public double getProductPrice() {
            // The guard avoids dividing by zero, which on doubles gives Infinity or NaN. Example:
            // 3 units for 7.50 gives 2.50.
            return units == 0.0 ? 0.0 : total / units;
        }

        public double getProductPriceTotal() {
            return total;
        }

        public String printProductUnits() {
            return Formats.DOUBLE.formatValue(units);
        }

        public String printProductName() {
            return name;
        }

        /**
         * Columns 1 to 3: product name (string), units (double), total with tax (double).
         */
        public static SerializerRead getSerializerRead() {
            return new SerializerRead() {
                @Override
                public Object readValues(DataRead dr) throws BasicException {
                    // Read by position: name, SUM(TL.UNITS), SUM(HT + tax).
                    return new ProductSalesLine(dr.getString(1), dr.getDouble(2), dr.getDouble(3));
                }
            };
        }
    }

    /**
     * The sales of one category: units sold and their total with tax.
     */
    public static class CategorySalesLine {

        private final String name;
        private final double units;
        private final double sum;

        public CategorySalesLine(String name, double units, double sum) {
            this.name = name;
            this.units = units;
            this.sum = sum;
        }

        public double getCategoryUnits() {
            return units;
        }

        public double getCategorySum() {
            return sum;
        }

        public String printCategoryUnits() {
            return Formats.DOUBLE.formatValue(units);
        }

        public String printCategoryName() {
            return name;
        }

        /**
         * Columns 1 to 3: category name (string), units (double), total with tax (double).
         */
        public static SerializerRead getSerializerRead() {
            return new SerializerRead() {
                @Override
                public Object readValues(DataRead dr) throws BasicException {
                    // Read by position: name, SUM(TL.UNITS), SUM(HT + tax).
                    return new CategorySalesLine(dr.getString(1), dr.getDouble(2), dr.getDouble(3));
                }
            };
        }
    }
}
