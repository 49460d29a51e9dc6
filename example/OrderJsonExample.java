/*
 * Seeds an in-memory H2 database with one category, two products and a sauce supplement. It then
 * builds a paid two-line ticket by hand and prints the JSON document that
 * PostgreObject.getOrderJson makes from it. The rows must be inserted and the "db.url" property
 * set before getOrderJson runs, so that lookups through ShopDatabase reach this database.
 */
import com.norrebex.config.AppConfig;
import com.norrebex.entities.OptionsticketInfo;
import com.norrebex.entities.PaymentInfo;
import com.norrebex.entities.PersonInfo;
import com.norrebex.entities.ProductInfo;
import com.norrebex.entities.TicketInfo;
import com.norrebex.entities.TicketlinesInfo;
import com.norrebex.entities.TotalTaxInfo;
import com.norrebex.service.PostgreObject;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Date;
import java.util.List;

/**
 * Fills an in-memory shop database, builds a paid ticket and prints its JSON document.
 */
public class OrderJsonExample {

    public static void main(String[] args) throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the last connection closes,
        // and INIT runs schema.sql when a connection opens, so the tables exist before the
        // inserts.
        String url = "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'";
        // Must be set before anything calls ShopDatabase.findRow, or lookups go to the default
        // file database in the working folder.
        System.setProperty("db.url", url);
        // The try block closes this connection once the rows are in; the data survives because of
        // the close delay in the URL.
        try (Connection connection = DriverManager.getConnection(url)) {
            insert(connection, "INSERT INTO category (id, name) VALUES (?, ?)", 1, "Burgers");
            insert(connection, "INSERT INTO product (id, name, price_buy, category_id) VALUES (?, ?, ?, ?)", 10L, "Cheeseburger", 2.1, 1);
            insert(connection, "INSERT INTO product (id, name, price_buy, category_id) VALUES (?, ?, ?, ?)", 11L, "Double burger", 3.4, 1);
            insert(connection, "INSERT INTO supplement_category (id, name) VALUES (?, ?)", 5, "Sauces");
            insert(connection, "INSERT INTO supplement_item (id, name, category_id) VALUES (?, ?, ?)", 50, "Mayonnaise", 5);
        }

        // Supplement 50 matches the supplement_item row inserted above, so its category can be
        // found.
        OptionsticketInfo sauce = new OptionsticketInfo();
        sauce.setSupplement(50);
        sauce.setNameSupplement("Mayonnaise");
        sauce.setNumberoption(1);
        sauce.setPrice(0.5);

        TicketInfo ticket = new TicketInfo();
        ticket.setId("T-1001");
        ticket.setType("sur place");
        ticket.setOrdered_from("inside");
        ticket.setStatus("paid");
        ticket.setCreated(new Date());
        ticket.setTotal(15.5);
        ticket.setRealTotal(15.5);
        PersonInfo cashier = new PersonInfo();
        cashier.setId("7");
        cashier.setName("Alice");
        ticket.setPerson(cashier);
        // The first line passes null options; quantities 2 and 1 with amounts 9.0 and 6.5 add up
        // to the 15.5 total set above.
        ticket.setLines(List.of(line(10L, "Cheeseburger", 2, 9.0, null), line(11L, "Double burger", 1, 6.5, List.of(sauce))));
        TotalTaxInfo tax = new TotalTaxInfo();
        tax.setRate(0.10);
        tax.setTotal_ht(14.09);
        tax.setTotal_ttc(15.5);
        tax.setTotal_tax(1.41);
        ticket.setTaxes(List.of(tax));
        PaymentInfo payment = new PaymentInfo();
        payment.setPayment("CB");
        payment.setTotal(15.5);
        ticket.setPayments(List.of(payment));

        // With ordered_from "inside", type "sur place" and mode "Caisse", the tests expect
        // sent_from "caisse".
        AppConfig config = new AppConfig();
        config.setFranchise_id("F-1");
        config.setMode_caisse("Caisse");
        // The tests expect an empty object when building fails, so a bare {} printed here means
        // something went wrong.
        System.out.println(new PostgreObject(config, "keen-1", "12345678900010").getOrderJson(ticket).toJSONString());
    }

    /**
     * Builds one ticket line whose product carries only id and name; the price fields come from
     * the line total.
     */
    private static TicketlinesInfo line(Long id, String name, double quantity, double amount, List<OptionsticketInfo> options) {
        ProductInfo product = new ProductInfo();
        product.setId(id);
        product.setName(name);
        TicketlinesInfo line = new TicketlinesInfo();
        line.setProductid(product);
        line.setMultiply(quantity);
        // Unit price is the line amount over quantity, e.g. 9.0 / 2 = 4.5; a quantity of 0 gives
        // infinity or NaN, not an exception.
        line.setPriceProduct(amount / quantity);
        line.setPriceAfterDiscount(amount);
        line.setOptionsticketCollection(options);
        return line;
    }

    /**
     * Runs one parameterised insert, binding each value in order.
     */
    private static void insert(Connection connection, String sql, Object... values) throws Exception {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            // JDBC parameter indexes start at 1, hence i + 1.
            for (int i = 0; i < values.length; i++) statement.setObject(i + 1, values[i]);
            statement.executeUpdate();
        }
    }
}
