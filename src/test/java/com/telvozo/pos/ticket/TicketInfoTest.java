/*
 * Builds one three-line ticket and checks its total and per-rate tax sums, first under a 10 %
 * order discount and then under an amount discount of equal value. The lines are a burger with
 * cheddar and a removed onion, a menu with bacon and a drink at a 20 % line discount, and a beer
 * taxed at 20 %. Each test starts from a new ticket() call, so the discount one test sets cannot
 * reach the other.
 */
package com.telvozo.pos.ticket;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * A ticket's total and tax totals over lines with options, removed ingredients, a menu product, a
 * line discount and an order discount, the lines built as the till builds them (the line price
 * already holds its options and menu products).
 */
public class TicketInfoTest {

    /**
     * Tolerance for the double comparisons, since sums such as 35.10 are computed in floating
     * point.
     */
    private static final double EPS = 1e-9;
    /**
     * There are two rates, which give the two tax lines the tests expect.
     */
    private static final TaxInfo TVA10 = new TaxInfo("0", "10%", 0.10);
    private static final TaxInfo TVA20 = new TaxInfo("1", "20%", 0.20);

    private static ProductInfoExt product(String name) {
        ProductInfoExt p = new ProductInfoExt();
        p.setName(name);
        return p;
    }

    /**
     * Burger 10.00 + cheddar 1.50, without onion, twice: 23.00 at 10 %. Menu 8.50 + drink 2.00 +
     * bacon 2 x 1.00 = 12.50 less 20 % line discount (2.50): 10.00 at 10 %. Beer 6.00 at 20 %.
     * Lines' sum 39.00.
     */
    private static TicketInfo ticket() {
        TicketInfo ticket = new TicketInfo();

        List<ItemOrderInfo> sans = new ArrayList<>();
        // This is a removed ingredient; the expected totals show it takes nothing off the 11.50
        // price.
        sans.add(new ItemOrderInfo(-1, -1, 7, "oignon", null, null, -1));
        List<OptionItemOrder> cheddar = new ArrayList<>();
        cheddar.add(new OptionItemOrder(-1, -1, 3, "cheddar", null, null, 1, false, 1.50, -1, 0, false));
        // The price 11.50 already includes the 1.50 cheddar, so two burgers come to 23.00.
        ticket.addLine(new TicketLineInfo(product("Burger"), 2, 11.50, TVA10, sans, cheddar, false, TVA10.getRate(), new ArrayList<>(), null, 0.0, null, false, null));

        List<OptionItemOrder> bacon = new ArrayList<>();
        bacon.add(new OptionItemOrder(5, 21, 4, "bacon", "Soda", "Boisson", 2, false, 2.00, 1, 0, false));
        List<ProductTicket> drink = new ArrayList<>();
        drink.add(new ProductTicket(5, "Boisson", 21, "Soda", 1, 2.00, -1, 1));
        // The 12.50 includes the drink and the bacon. The 20.0 line discount labelled "Remise"
        // takes off 2.50, leaving 10.00.
        ticket.addLine(new TicketLineInfo(product("Menu"), 1, 12.50, TVA10, new ArrayList<>(), bacon, true, TVA10.getRate(), drink, null, 20.0, null, false, "Remise"));

        ticket.addLine(new TicketLineInfo(product("Biere"), 1, 6.00, TVA20, new ArrayList<>(), new ArrayList<>(), false, TVA20.getRate(), new ArrayList<>(), null, 0.0, null, false, null));
        return ticket;
    }

    @Test
    public void percentageDiscountGivesTotalAndTaxesPerRate() {
        TicketInfo ticket = ticket();
        // 10 % of the lines' 39.00 is 3.90, leaving 35.10.
        ticket.setDiscount(10.0);
        ticket.setTypeDiscount("pourcentage");

        // The menu's own price: 12.50 less drink 2.00 and bacon 2.00 gives 8.50.
        assertEquals(8.50, ticket.getLine(1).getPriceProduct(), EPS);
        assertEquals(39.00, ticket.getRealTotal(), EPS);
        // 39.00 less 10 % (3.90)
        assertEquals(35.10, ticket.getTotal(), EPS);

        // 33.00 x 0.9 = 29.70 at 10 %: base 27.00, tax 2.70; 6.00 x 0.9 = 5.40 at 20 %: base 4.50,
        // tax 0.90
        List<TaxLineInfo> taxes = ticket.getTaxes();
        // Tax lines come in the order 10 % then 20 %, so they can be read by index.
        assertEquals(2, taxes.size());
        assertEquals("10%", taxes.get(0).getName());
        assertEquals(29.70, taxes.get(0).getSumTTC(), EPS);
        assertEquals(27.00, taxes.get(0).getSumHT(), EPS);
        assertEquals(2.70, taxes.get(0).getAmount(), EPS);
        assertEquals("20%", taxes.get(1).getName());
        assertEquals(5.40, taxes.get(1).getSumTTC(), EPS);
        assertEquals(4.50, taxes.get(1).getSumHT(), EPS);
        assertEquals(0.90, taxes.get(1).getAmount(), EPS);
        // The subtotal is the bases 27.00 + 4.50, and the tax is 2.70 + 0.90. Both are printed
        // with a decimal comma and the euro sign.
        assertEquals("31,50 €", ticket.printSubTotal());
        assertEquals("3,60 €", ticket.printTax());
    }

    @Test
    public void amountDiscountIsTakenOffTheTotal() {
        TicketInfo ticket = ticket();
        // 3.90 equals 10 % of 39.00, so the per-rate tax amounts must match the percentage case,
        // as a split in proportion to each rate's share would give.
        ticket.setDiscount(3.90);
        ticket.setTypeDiscount("montant");

        assertEquals(35.10, ticket.getTotal(), EPS);
        assertEquals(2.70, ticket.getTaxes().get(0).getAmount(), EPS);
        assertEquals(0.90, ticket.getTaxes().get(1).getAmount(), EPS);
    }
}
