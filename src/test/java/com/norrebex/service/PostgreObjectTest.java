/*
 * JUnit 4 tests that fill an in-memory H2 database once and then check the JSON document that
 * PostgreObject.getOrderJson builds from hand-made ticket beans. They also check
 * PostgreObject.round and uuidTimestamp. fillDatabase points the "db.url" property at that
 * database before any test runs, so product and supplement lookups read the rows inserted there.
 * Helper factories build tickets, lines, options, payments and tax buckets with only the fields
 * each test needs. Small accessors cast sections of the json-simple root to a Map or to an
 * org.json JSONArray for the assertions.
 */
package com.norrebex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norrebex.config.AppConfig;
import com.norrebex.entities.OptionsticketInfo;
import com.norrebex.entities.PaymentInfo;
import com.norrebex.entities.PersonInfo;
import com.norrebex.entities.ProductInfo;
import com.norrebex.entities.TicketInfo;
import com.norrebex.entities.TicketlinesInfo;
import com.norrebex.entities.TotalTaxInfo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class PostgreObjectTest {

    /**
     * The in-memory database name differs from the example's; DB_CLOSE_DELAY=-1 keeps it alive
     * between connections, so rows inserted once serve every test.
     */
    private static final String URL = "jdbc:h2:mem:test;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'";
    /**
     * Lower-case hex UUID, a hyphen, then a decimal millisecond count; the UUID takes 36
     * characters, so the count starts at index 37.
     */
    private static final String TOKEN = "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}-\\d+";

    /**
     * Runs once before all tests; the property must be set before any lookup so ShopDatabase opens
     * this database instead of the default file.
     */
    @BeforeClass
    public static void fillDatabase() throws Exception {
        System.setProperty("db.url", URL);
        try (Connection connection = DriverManager.getConnection(URL)) {
            insert(connection, "INSERT INTO category (id, name) VALUES (?, ?)", 1, "Burgers");
            insert(connection, "INSERT INTO product (id, name, price_buy, category_id) VALUES (?, ?, ?, ?)", 10L, "Cheeseburger", 2.1, 1);
            insert(connection, "INSERT INTO product (id, name, price_buy, category_id) VALUES (?, ?, ?, ?)", 11L, "Double", 3.4, 1);
            // Product 12 has no price or category, and ShopDatabase leaves NULL columns out of its
            // row, which drives the fallback values checked later.
            insert(connection, "INSERT INTO product (id, name) VALUES (?, ?)", 12L, "Unpriced");
            insert(connection, "INSERT INTO supplement_category (id, name) VALUES (?, ?)", 5, "Sauces");
            insert(connection, "INSERT INTO supplement_item (id, name, category_id) VALUES (?, ?, ?)", 50, "Mayo", 5);
            // Both supplements share category 5, so their figures add up in one options category.
            insert(connection, "INSERT INTO supplement_item (id, name, category_id) VALUES (?, ?, ?)", 51, "Ketchup", 5);
        }
    }

    @Test
    public void buildsTheDocumentWithDatabaseLookUps() {
        // Three lines: product 10 once, product 11 twice with two options, and product 10 again
        // flagged next.
        TicketlinesInfo burger = line(10L, 1, 4.5);
        burger.setPoints_loyalty(5);
        TicketlinesInfo doubles = line(11L, 2, 13.0);
        doubles.setPoints_loyalty(1);
        doubles.setOptionsticketCollection(List.of(option(50, 3, 1, 3.0), option(51, 1, 0, 0.5)));
        TicketlinesInfo next = line(10L, 1, 4.5);
        next.setNext(true);
        next.setPoints_loyalty(4);
        TicketInfo ticket = ticket(burger, doubles, next);
        ticket.setPayments(List.of(payment("CB", 15.0), payment("Cash", 7.0)));

        org.json.simple.JSONObject root = document(ticket, "Caisse");

        // The root must have exactly these eight sections.
        assertEquals(Set.of("order", "tvaticket", "cashier", "payments", "order_items", "categories", "options",
                "options_categories"), root.keySet());
        assertEquals(11.0, (Double) order(root).get("value_out"), 1e-9);
        assertEquals(2, array(root, "payments").length());
        JSONArray items = array(root, "order_items");
        // Three lines give two items, which fits the line flagged next being left out.
        assertEquals(2, items.length());
        // Product 11's price_buy and category come from the database rows, not from the ticket.
        JSONObject item = find(items, "item_id", 11);
        assertEquals(3.4, item.getDouble("price_buy"), 1e-9);
        assertEquals("Burgers", item.getString("category_name"));
        assertEquals(1, item.getInt("category_id"));
        assertEquals(2.1, find(items, "item_id", 10).getDouble("price_buy"), 1e-9);

        JSONObject category = find(array(root, "categories"), "category_id", 1);
        // Only the first two lines count: quantity 1 + 2 = 3 and amount 4.5 + 13.0 = 17.5.
        assertEquals(3.0, category.getDouble("quantity"), 1e-9);
        assertEquals(17.5, category.getDouble("amount"), 1e-9);

        JSONObject mayo = find(array(root, "options"), "option_id", 50);
        // The option row points back to its line through the same timed token that the item
        // carries.
        assertTrue(mayo.getString("item_uuid").matches(TOKEN));
        assertEquals(item.getString("item_uuid"), mayo.getString("item_uuid"));
        assertEquals("Sauces", mayo.getString("option_category_name"));
        assertEquals(5, mayo.getInt("option_category_id"));
        // Quantity 6 is the 3 mayo times the line quantity of 2.
        assertEquals(6.0, mayo.getDouble("quantity_total"), 1e-9);
        assertEquals(1.5, mayo.getDouble("price"), 1e-9);
        assertEquals(6.0, mayo.getDouble("amount_total"), 1e-9);
        assertEquals(5, find(array(root, "options"), "option_id", 51).getInt("option_category_id"));

        JSONObject sauces = find(array(root, "options_categories"), "category_id", 5);
        // Sauces adds both options: quantities 6 + 2 = 8 and amounts 6.0 + 1.0 = 7.0.
        assertEquals(8.0, sauces.getDouble("quantity"), 1e-9);
        assertEquals(7.0, sauces.getDouble("amount"), 1e-9);
        // Option categories carry the order's paid_at string.
        assertEquals(order(root).get("paid_at"), sauces.getString("paid_at"));
    }

    @Test
    public void vatBucketsKeepTheSignAndTotalsAddAbsoluteAmounts() {
        TicketInfo ticket = ticket();
        // The 0.07 bucket has no field of its own in the checks below, but it still enters the
        // totals.
        ticket.setTaxes(List.of(tax(0.055, 10.0, 10.55, 0.55), tax(0.10, -8.499, -9.35, -0.85),
                tax(0.20, 5.0, 6.0, 1.0), tax(0.07, 1.0, 1.07, 0.07)));

        Map<?, ?> tva = (Map<?, ?>) document(ticket, "Caisse").get("tvaticket");

        assertEquals(0.55, (Double) tva.get("tva_55"), 1e-9);
        assertEquals(-0.85, (Double) tva.get("tva10"), 1e-9);
        assertEquals(1.0, (Double) tva.get("tva20"), 1e-9);
        // -8.499 rounds to -8.5 and counts as 8.5, so 10 + 8.5 + 5 + 1 = 24.5; likewise 10.55 +
        // 9.35 + 6.0 + 1.07 = 26.97.
        assertEquals(24.5, (Double) tva.get("totalht"), 1e-9);
        assertEquals(26.97, (Double) tva.get("totalttc"), 1e-9);
    }

    @Test
    public void mapsEachSalesChannel() {
        // Columns are ordered_from, sent_from, configured mode, ticket type and expected
        // sent_from; "dRiVe" maps to "Drive" whatever its case, while "phone" and no channel at
        // all both give an empty string.
        String[][] cases = {
                {"inside", null, "Caisse", "dRiVe", "Drive"},
                {"inside", null, "Caisse", "sur place", "caisse"},
                {"inside", "web", "Borne", "sur place", "borne cb"},
                {null, "web", "Caisse", null, "online"},
                {null, "borne", "Caisse", null, "borne"},
                {null, "Uber Eats", "Caisse", null, "Uber Eats"},
                {null, "phone", "Caisse", null, ""},
                {null, null, "Caisse", null, ""},
        };
        for (String[] c : cases) {
            TicketInfo ticket = ticket();
            ticket.setOrdered_from(c[0]);
            ticket.setSent_from(c[1]);
            ticket.setType(c[3]);
            // The message joins the whole row, so a failure shows which case broke.
            assertEquals(String.join(",", c), c[4], order(document(ticket, c[2])).get("sent_from"));
        }
    }

    @Test
    public void fallsBackWhenDataIsMissing() {
        // Product 99 has no row, and the option has no supplement id.
        TicketlinesInfo unknown = line(99L, 1, 2.0);
        unknown.setOptionsticketCollection(List.of(option(null, 1, 0, 0.5)));
        TicketlinesInfo water = line(null, 1, 1.5);
        water.setNameProduct("Water");
        // The third line uses product 12, whose row exists but lacks price and category.
        TicketInfo ticket = ticket(unknown, water, line(12L, 1, 3.0));
        ticket.setId(null);
        ticket.setTotal(-3.0);

        org.json.simple.JSONObject root = document(ticket, "Caisse");

        Map<?, ?> order = order(root);
        assertEquals("-", order.get("order_id"));
        // No datePaid is set, so paid_at is expected to equal the timestamp.
        assertEquals(order.get("timestamp"), order.get("paid_at"));
        // Read through Number so any numeric type passes; the total of -3.0 is expected as 0.
        assertEquals(0.0, ((Number) order.get("value_in")).doubleValue(), 1e-9);
        JSONArray items = array(root, "order_items");
        JSONObject item = find(items, "item_id", 99);
        assertEquals(0.0, item.getDouble("price_buy"), 1e-9);
        assertEquals("", item.getString("category_name"));
        assertEquals(0, item.getInt("category_id"));
        assertEquals(0.0, find(items, "item_id", 12).getDouble("price_buy"), 1e-9);
        assertEquals("", find(items, "item_id", 12).getString("category_name"));
        // The line without a product is found under item_id 0 and keeps its own name.
        assertEquals("Water", find(items, "item_id", 0).getString("name"));
        JSONObject option = array(root, "options").getJSONObject(0);
        assertEquals(0, option.getInt("option_id"));
        assertEquals("", option.getString("option_category_name"));
        assertEquals(0, option.getInt("option_category_id"));
        // An option with no category adds nothing to options_categories.
        assertTrue(array(root, "options_categories").isEmpty());
    }

    @Test
    public void optionsOnALineWithoutProductAreKeptAndAFailureGivesAnEmptyDocument() {
        TicketlinesInfo line = line(null, 1, 2.0);
        line.setOptionsticketCollection(List.of(option(50, 1, 0, 0.5)));

        // The option still appears although its line has no product, and supplement 50 still gets
        // category 5 from the database.
        JSONObject option = array(document(ticket(line), "Caisse"), "options").getJSONObject(0);
        assertEquals(0, option.getInt("item_id"));
        assertEquals(5, option.getInt("option_category_id"));

        TicketInfo broken = ticket(line);
        broken.setTaxes(null);
        // A null tax list makes building fail, and getOrderJson is expected to return an empty
        // object instead of throwing.
        assertTrue(document(broken, "Caisse").isEmpty());
    }

    @Test
    public void roundsToTwoPlacesAndMakesTimedTokens() {
        // A delta of 0 demands the exact doubles: 1.236 becomes 1.24 and -8.499 becomes -8.5.
        assertEquals(1.24, PostgreObject.round(1.236), 0);
        assertEquals(-8.5, PostgreObject.round(-8.499), 0);
        long before = System.currentTimeMillis();
        String token = PostgreObject.uuidTimestamp();
        assertTrue(token.matches(TOKEN));
        // The millisecond count after the UUID must lie between the times taken before and after
        // the call.
        long millis = Long.parseLong(token.substring(37));
        assertTrue(millis >= before && millis <= System.currentTimeMillis());
    }

    /**
     * Every document uses franchise F-1 and the same two constructor strings; only the mode
     * varies.
     */
    private static org.json.simple.JSONObject document(TicketInfo ticket, String modeCaisse) {
        AppConfig config = new AppConfig();
        config.setFranchise_id("F-1");
        config.setMode_caisse(modeCaisse);
        return new PostgreObject(config, "keen-1", "123").getOrderJson(ticket);
    }

    private static Map<?, ?> order(org.json.simple.JSONObject root) {
        return (Map<?, ?>) root.get("order");
    }

    /**
     * Array sections are cast to org.json's JSONArray for the lookups below.
     */
    private static JSONArray array(org.json.simple.JSONObject root, String section) {
        return (JSONArray) root.get(section);
    }

    /**
     * Returns the first entry whose key equals value; optInt's default of -1 skips entries that
     * lack the key, and a miss fails with the whole array in the message.
     */
    private static JSONObject find(JSONArray array, String key, int value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optInt(key, -1) == value) return array.getJSONObject(i);
        }
        throw new AssertionError("no entry with " + key + " " + value + " in " + array);
    }

    /**
     * A fixed creation time keeps timestamps stable, and empty rather than null taxes and payments
     * keep document building from failing.
     */
    private static TicketInfo ticket(TicketlinesInfo... lines) {
        PersonInfo person = new PersonInfo();
        person.setId("7");
        person.setName("Alice");
        TicketInfo ticket = new TicketInfo();
        ticket.setId("T-1");
        ticket.setPerson(person);
        ticket.setCreated(new Date(1_700_000_000_000L));
        ticket.setLines(List.of(lines));
        ticket.setTaxes(new ArrayList<>());
        ticket.setPayments(new ArrayList<>());
        return ticket;
    }

    /**
     * A null productId leaves the line without a product; only quantity and amount are set, so the
     * unit price stays 0.0.
     */
    private static TicketlinesInfo line(Long productId, double multiply, double amount) {
        TicketlinesInfo line = new TicketlinesInfo();
        if (productId != null) {
            ProductInfo product = new ProductInfo();
            product.setId(productId);
            line.setProductid(product);
        }
        line.setMultiply(multiply);
        line.setPriceAfterDiscount(amount);
        return line;
    }

    /**
     * supplement may be null, which tests the missing-id fallback.
     */
    private static OptionsticketInfo option(Integer supplement, int number, int free, double price) {
        OptionsticketInfo option = new OptionsticketInfo();
        option.setSupplement(supplement);
        option.setNumberoption(number);
        option.setNumber_free(free);
        option.setPrice(price);
        return option;
    }

    private static PaymentInfo payment(String name, double total) {
        PaymentInfo payment = new PaymentInfo();
        payment.setPayment(name);
        payment.setTotal(total);
        return payment;
    }

    private static TotalTaxInfo tax(double rate, double ht, double ttc, double amount) {
        TotalTaxInfo tax = new TotalTaxInfo();
        tax.setRate(rate);
        tax.setTotal_ht(ht);
        tax.setTotal_ttc(ttc);
        tax.setTotal_tax(amount);
        return tax;
    }

    /**
     * Binds values to the 1-based JDBC parameters in order and runs one insert.
     */
    private static void insert(Connection connection, String sql, Object... values) throws Exception {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) statement.setObject(i + 1, values[i]);
            statement.executeUpdate();
        }
    }
}
