/*
 * Converts one till ticket into a single JSON document. The document has order, VAT summary,
 * cashier, payment, item, category, option and option-category sections. The constructor fixes the
 * shop identifiers (siret, keen id, franchise id from config, a licence id of "0") that every
 * record repeats. getOrderJson walks the ticket once. For each product line it asks
 * ProductInfoService and SupplementItemInfoService for purchase price and category data, and it
 * sums per-category quantities and amounts in two maps before assembling the root. getSourceOrder
 * turns the ticket's origin fields plus the configured till mode into the sent_from label, and
 * round and uuidTimestamp are shared helpers.
 */
package com.norrebex.service;

import com.norrebex.config.AppConfig;
import com.norrebex.dao.TicketInfoDao;
import com.norrebex.entities.OptionsticketInfo;
import com.norrebex.entities.PaymentInfo;
import com.norrebex.entities.TicketInfo;
import com.norrebex.entities.TicketlinesInfo;
import com.norrebex.entities.TotalTaxInfo;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.simple.JSONObject;

public class PostgreObject {

    private final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Copied verbatim into the keenio_user_id field of every record the converter emits.
     */
    String keenio;

    /**
     * The labels getSourceOrder returns or matches. The sent_from matches are exact and
     * case-sensitive, while "inside" is compared against the ticket's ordered_from.
     */
    private final String SOURCE_CAISSE = "caisse";
    private final String SOURCE_UBEREAT = "Uber Eats";
    private final String SOURCE_BORNE_CB = "borne cb";
    private final String SOURCE_BORNE = "borne";
    private final String SOURCE_ONLINE = "online";
    private final String SOURCE_WEB = "web";
    private final String MODE_CAISSE = "Caisse";
    private final String INSIDE = "inside";
    /**
     * Shop identity fields stamped on every record. licenceid is always "0", as the constructor
     * sets it.
     */
    private final String siret;
    private final String franchise_id;
    private final String licenceid;
    private TicketInfoDao mTicketInfoDao;
    /**
     * Read from config; only the exact value "Caisse" makes inside tickets count as till or drive
     * orders instead of "borne cb".
     */
    private String modeCaisse;
    private final String DRIVE= "Drive";
    private ProductInfoService mProductInfoService;
    private SupplementItemInfoService mSupplementItemInfoService;

    /**
     * Both lookup services are created once here and reused for every line of every ticket
     * converted by this instance.
     */
    public PostgreObject(AppConfig appConfig,String keen_id, String siret) {
        this.siret = siret;
        this.keenio = keen_id;
        this.franchise_id = appConfig.getFranchise_id();
        this.licenceid = "0";
        this.modeCaisse=appConfig.getMode_caisse();

        mProductInfoService = new ProductInfoService();
        mSupplementItemInfoService = new SupplementItemInfoService();

    }

    /**
     * Builds every section locally and attaches them to the root only at the end, so an exception
     * inside the try block is printed and an empty object is returned. The reads done before the
     * try run outside it, so a failure there reaches the caller instead.
     */
    public JSONObject getOrderJson(TicketInfo ticket) {
        JSONObject jsonRoot = new JSONObject();
        // Accumulators for the VAT section; each call starts them at zero.
        double totalTTC = 0;
        double Tva_55=0;
        double Tva_20 = 0;
        double Tva_10 = 0;
        double totalHT = 0;
        double total_point=0;

        // order
        String type = ticket.getType();
        String user_id = ticket.getPerson().getId();
        String user_name = ticket.getPerson().getName();
        String source_order = ticket.getOrdered_from();
        String label_discount = ticket.getLabel_discount();
        String type_discount = ticket.getTypediscount();
        String sent_from = getSourceOrder(ticket);
        // paid_at falls back to the creation time when the ticket has no payment date, so both
        // timestamps are always present.
        Timestamp paid_at = new Timestamp(ticket.getDatePaid() != null ? ticket.getDatePaid().getTime() : ticket.getCreated().getTime());
        Timestamp timestamp = new Timestamp(ticket.getCreated().getTime());
        String order_id = ticket.getId();
        // A ticket without an id is still exported, with "-" as the order_id shared by all of its
        // records.
        if (order_id == null) order_id = "-";

        try {


            JSONObject jsonOrder = new JSONObject();
            jsonOrder.put("user_name", user_name);
            jsonOrder.put("user_id", user_id);
            jsonOrder.put("keenio_user_id", keenio);
            jsonOrder.put("procaisse_licence_id", licenceid);
            jsonOrder.put("real_total", ticket.getRealTotal());
            jsonOrder.put("total", ticket.getTotal());
            jsonOrder.put("order_id", order_id);
            jsonOrder.put("type", type);
            jsonOrder.put("timestamp", String.valueOf(timestamp));
            jsonOrder.put("paid_at", String.valueOf(paid_at));
            jsonOrder.put("source_order", source_order);
            jsonOrder.put("discount", ticket.getDiscount());
            jsonOrder.put("label_discount", label_discount);
            jsonOrder.put("type_discount", type_discount);
            jsonOrder.put("sent_from", sent_from);
            jsonOrder.put("franchise_id", franchise_id);
            jsonOrder.put("siret", siret);
            jsonOrder.put("status", ticket.getStatus());
            jsonOrder.put("phone_customer", ticket.getCustomerPhone());
            jsonOrder.put("name_customer", ticket.getCustomerName());
            // Loyalty points are summed over all lines, including those later skipped as next. For
            // example, 10 points × 2 and 5 points × 1 give value_out 25.
            for (TicketlinesInfo line : ticket.getLines()) {
                total_point+=line.getPoints_loyalty()*line.getMultiply();
            }
            jsonOrder.put("value_out", total_point);
            // Zero or negative totals are reported as 0 in value_in, while total keeps the signed
            // value.
            jsonOrder.put("value_in", ticket.getTotal()>0 ? ticket.getTotal():0);


            JSONObject jsonTvaTicket = new JSONObject();
            // A fresh random id is drawn on each call, so converting the same ticket twice yields
            // different ids.
            UUID idTicketTva = UUID.randomUUID();
            jsonTvaTicket.put("id", String.valueOf(idTicketTva));
            jsonTvaTicket.put("user_name", user_name);
            jsonTvaTicket.put("user_id", user_id);
            jsonTvaTicket.put("keenio_user_id", keenio);
            jsonTvaTicket.put("procaisse_licence_id", licenceid);
            jsonTvaTicket.put("order_id", order_id);
            jsonTvaTicket.put("franchise_id", franchise_id);
            jsonTvaTicket.put("siret", siret);

            // Each tax entry's HT and TTC are rounded first and then added as absolute values, so
            // negative entries still increase the totals.
            for (TotalTaxInfo taxe : ticket.getTaxes()) {

                totalHT += Math.abs(round(taxe.getTotal_ht()));
                totalTTC += Math.abs(round(taxe.getTotal_ttc()));

                // Rates are matched by exact double equality against 5.5%, 10% and 20%; an entry
                // with any other rate counts in totalht and totalttc but in no tva field.
                if (taxe.getRate() == 0.055) Tva_55 += taxe.getTotal_tax();
                if (taxe.getRate() == 0.10) Tva_10 += taxe.getTotal_tax();
                if (taxe.getRate() == 0.20) Tva_20 += taxe.getTotal_tax();

            }
            jsonTvaTicket.put("tva10", round(Tva_10));
            jsonTvaTicket.put("tva20", round(Tva_20));
            jsonTvaTicket.put("tva_55", round(Tva_55));
            jsonTvaTicket.put("totalht", totalHT);
            jsonTvaTicket.put("totalttc", totalTTC);


            JSONObject jsonCashier = new JSONObject();

            UUID idcashier = UUID.randomUUID();
            jsonCashier.put("id", String.valueOf(idcashier));
            jsonCashier.put("user_name", user_name);
            jsonCashier.put("user_id", user_id);
            jsonCashier.put("keenio_user_id", keenio);
            jsonCashier.put("procaisse_licence_id", licenceid);
            jsonCashier.put("order_id", order_id);
            jsonCashier.put("franchise_id", franchise_id);
            jsonCashier.put("timestamp", String.valueOf(timestamp));
            jsonCashier.put("paid_at", String.valueOf(paid_at));
            jsonCashier.put("order_type", type);
            jsonCashier.put("total", ticket.getTotal());
            jsonCashier.put("siret", siret);
            jsonCashier.put("name", ticket.getPerson().getName());
            jsonCashier.put("paid_at", String.valueOf(paid_at));
            jsonCashier.put("total", ticket.getTotal());

            JSONArray jsonPayments = new JSONArray();
            // One payment record per ticket payment, each with its own random id; amount is that
            // payment's total and name is its payment label.
            for (PaymentInfo p : ticket.getPayments()) {
                JSONObject jsonPayment = new JSONObject();

                UUID idpayment = UUID.randomUUID();
                jsonPayment.put("id", idpayment);
                jsonPayment.put("user_name", user_name);
                jsonPayment.put("user_id", user_id);
                jsonPayment.put("keenio_user_id", keenio);
                jsonPayment.put("procaisse_licence_id", licenceid);
                jsonPayment.put("order_id", order_id);
                jsonPayment.put("franchise_id", franchise_id);
                jsonPayment.put("timestamp", String.valueOf(timestamp));
                jsonPayment.put("paid_at", String.valueOf(paid_at));
                jsonPayment.put("amount", p.getTotal());
                jsonPayment.put("source_order", source_order);
                jsonPayment.put("name", p.getPayment());
                jsonPayment.put("status", ticket.getStatus());
                jsonPayment.put("siret", siret);
                jsonPayment.put("order_type", type);


                jsonPayments.put(jsonPayment);
            }
            // Keyed by category id so that all lines of one category collapse into a single record
            // before being flattened into arrays.
            Map<Integer, JSONObject> categories_products = new HashMap<Integer, JSONObject>();
            Map<Integer, JSONObject> categories_options = new HashMap<Integer, JSONObject>();

            JSONArray jsonOrdersItems = new JSONArray();
            JSONArray jsonOptions = new JSONArray();
            JSONArray jsonOptionsCategories = new JSONArray();
            JSONArray jsonCategoriesProduct = new JSONArray();
            for (TicketlinesInfo line : ticket.getLines()) {
                // Lines flagged as next produce no item, no category contribution and no options.
                if (line.isNext()) continue;
                // This token is written to the item and to each of its options as item_uuid, and
                // it is the only field linking them.
                String itemToken = uuidTimestamp();
                JSONObject jsonOrderItem = new JSONObject();


                UUID idOrderItem = UUID.randomUUID();
                jsonOrderItem.put("id", idOrderItem);
                jsonOrderItem.put("keenio_user_id", keenio);
                jsonOrderItem.put("procaisse_licence_id", licenceid);
                jsonOrderItem.put("order_id", order_id);
                jsonOrderItem.put("franchise_id", franchise_id);

                jsonOrderItem.put("timestamp", String.valueOf(timestamp));
                jsonOrderItem.put("paid_at", String.valueOf(paid_at));
                // A line without a product reports item_id 0 and takes its name from the line
                // itself.
                int idProduct = (line.getProductid() != null) ? line.getProductid().getId().intValue() : 0;
                jsonOrderItem.put("item_id", idProduct);
                jsonOrderItem.put("name", (line.getProductid() != null) ? line.getProductid().getName() : line.getNameProduct());
                jsonOrderItem.put("quantity", line.getMultiply());
                jsonOrderItem.put("price", line.getPriceProduct());
                jsonOrderItem.put("price_amount", line.getValueProduct());
                jsonOrderItem.put("ht_amount", line.getHtAmount());
                jsonOrderItem.put("ttc_amount", line.getPriceAfterDiscount());
                jsonOrderItem.put("tax_rate", line.getTaxRate());
                jsonOrderItem.put("tax_amount", line.getTax());
                jsonOrderItem.put("menu", line.isMenu());
                jsonOrderItem.put("discount", line.getDiscount());
                jsonOrderItem.put("label_discount", line.getLabelDiscount());
                jsonOrderItem.put("type_discount", line.getType_discount());
                jsonOrderItem.put("item_uuid", itemToken);
                jsonOrderItem.put("siret", siret);
                jsonOrderItem.put("order_type", type);


                // Stays null when the line has no product or the lookup throws. In that case the
                // item gets empty category defaults, and price_buy is left out unless the lookup
                // returned without the key.
                Map<String, Object> item_info = null;
                try {
                    if (line.getProductid() != null) {
                        item_info = mProductInfoService.getProduct(line.getProductid().getId());
                        
                        if (item_info != null && (item_info.containsKey("price_buy"))) {
                            jsonOrderItem.put("price_buy", (Double) item_info.get("price_buy"));
                        } else {
                            jsonOrderItem.put("price_buy", 0.0);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Built for every line; when the product info has no category_id, this record
                // carries no category_id either.
                JSONObject jsonCategoryProduct = new JSONObject();
                if (item_info != null && (item_info.containsKey("category_name"))) {
                    String category_name=item_info.get("category_name").toString();
                    jsonOrderItem.put("category_name", category_name);
                    jsonCategoryProduct.put("category_name", category_name);
                } else {
                    jsonOrderItem.put("category_name", "");
                }


                if (item_info != null && (item_info.containsKey("category_id"))) {
                    int category_id=(Integer) item_info.get("category_id");
                    jsonOrderItem.put("category_id", category_id);
                    jsonCategoryProduct.put("category_id", category_id);
                } else {
                    jsonOrderItem.put("category_id", 0);
                }
                UUID idcategory = UUID.randomUUID();
                jsonCategoryProduct.put("id", idcategory);
                jsonCategoryProduct.put("order_id", order_id);
                jsonCategoryProduct.put("timestamp", String.valueOf(timestamp));
                jsonCategoryProduct.put("paid_at", String.valueOf(paid_at));
                jsonCategoryProduct.put("order_type", type);
                jsonCategoryProduct.put("quantity", line.getMultiply());
                jsonCategoryProduct.put("amount", line.getPriceAfterDiscount());
                jsonCategoryProduct.put("quantity", line.getMultiply());
                jsonCategoryProduct.put("procaisse_licence_id", licenceid);
                jsonCategoryProduct.put("keenio_user_id", keenio);
                jsonCategoryProduct.put("franchise_id", franchise_id);
                jsonCategoryProduct.put("siret", siret);


                // aggregate quantities and amounts per product category
                Integer keyCategoryProducts = (Integer) jsonCategoryProduct.get("category_id");
                if (categories_products.containsKey(keyCategoryProducts)) {
                    JSONObject old = categories_products.get(keyCategoryProducts);
                    double quantity = (Double) old.get("quantity") + line.getMultiply();
                    old.put("quantity", quantity);
                    old.put("amount", (Double) old.get("amount") + line.getPriceAfterDiscount());
                    categories_products.replace(keyCategoryProducts, old);
                } else {
                    categories_products.put(keyCategoryProducts, jsonCategoryProduct);
                }


                // Lines whose option collection is null simply contribute no options.
                if (line.getOptionsticketCollection() != null) {
                    for (OptionsticketInfo opt : line.getOptionsticketCollection()) {
                        JSONObject jsonOption = new JSONObject();
                        // This lookup sits outside the inner try, so an exception here ends the
                        // whole conversion through the outer catch.
                        Map<String, Object> option_info = mSupplementItemInfoService.getSupplement(opt.getSupplement());

                        jsonOption.put("item_uuid", itemToken);
                        jsonOption.put("timestamp", String.valueOf(timestamp));
                        jsonOption.put("paid_at", String.valueOf(paid_at));
                        // An option on a line without a product reports item_id 0, like its item.
                        jsonOption.put("item_id", (line.getProductid() != null) ? line.getProductid().getId() : 0L);
                        jsonOption.put("procaisse_licence_id", licenceid);
                        jsonOption.put("keenio_user_id", keenio);
                        jsonOption.put("franchise_id", franchise_id);
                        jsonOption.put("siret", siret);


                        Integer option_id = opt.getSupplement();
                        // A missing supplement id is exported as option_id 0.
                        if (option_id == null) option_id = 0;
                        jsonOption.put("option_id", option_id);
                        jsonOption.put("name", opt.getNameSupplement());
                        jsonOption.put("quantity", opt.getNumberoption());
                        // Total units across the line's quantity, e.g. 2 options per item on a
                        // line of 3 gives 6.
                        jsonOption.put("quantity_total", opt.getNumberoption() * line.getMultiply());
                        jsonOption.put("order_type", type);
                        // Placeholders, overwritten below when the supplement info carries both
                        // category keys.
                        jsonOption.put("option_category_name", "");
                        jsonOption.put("option_category_id", 0);
                        jsonOption.put("amount", opt.getPrice());
                        // Splits the option price over the charged units only. For example, price
                        // 3 with 4 taken and 1 free gives 1. When every unit is free the price is
                        // 0, which also avoids dividing by zero.
                        double price = (opt.getNumberoption() == opt.getNumber_free()) ? 0 : (opt.getPrice()) / (opt.getNumberoption() - opt.getNumber_free());
                        jsonOption.put("price", price);
                        jsonOption.put("is_ingredient", false);
                        jsonOption.put("order_id", order_id);
                        UUID id = UUID.randomUUID();
                        jsonOption.put("id", String.valueOf(id));
                        // Option price scaled by the line quantity, matching the amount that
                        // option-category aggregation adds.
                        jsonOption.put("amount_total", opt.getPrice() * line.getMultiply());

                        // An option-category record is produced only when the supplement info has
                        // both category_id and category_name; otherwise the option keeps its
                        // placeholders.
                        if ((option_info != null && (option_info.containsKey("category_id")) && (option_info.containsKey("category_name")))) {
                            int option_category_id = (Integer) option_info.get("category_id");
                            String option_category_name = (String) option_info.get("category_name");
                            JSONObject jsonOptionCategory = new JSONObject();
                            jsonOptionCategory.put("keenio_user_id", keenio);
                            UUID idOptionCat = UUID.randomUUID();
                            jsonOptionCategory.put("id", idOptionCat);
                            jsonOptionCategory.put("siret", siret);
                            jsonOptionCategory.put("procaisse_licence_id", licenceid);
                            jsonOptionCategory.put("order_id", order_id);
                            jsonOptionCategory.put("franchise_id", franchise_id);
                            jsonOptionCategory.put("order_type", type);
                            jsonOptionCategory.put("timestamp", String.valueOf(timestamp));
                            jsonOptionCategory.put("paid_at", String.valueOf(paid_at));
                            jsonOptionCategory.put("category_name", option_category_name);
                            jsonOptionCategory.put("category_id", option_category_id);
                            jsonOptionCategory.put("quantity", opt.getNumberoption() * line.getMultiply());
                            jsonOptionCategory.put("amount", opt.getPrice() * line.getMultiply());


                            jsonOption.put("option_category_id", option_category_id);
                            jsonOption.put("option_category_name", option_category_name);


                            // aggregate quantities and amounts per option category
                            Integer keyCategoryOptions = (Integer) jsonOptionCategory.get("category_id");
                            // For example, one option of category 7 taken twice on a line of 3, at
                            // price 1.5, adds quantity 6 and amount 4.5 to that category's record.
                            if (categories_options.containsKey(keyCategoryOptions)) {
                                JSONObject oldCategoryOptions = categories_options.get(keyCategoryOptions);
                                double quantity = (Double) oldCategoryOptions.get("quantity") + (opt.getNumberoption() * line.getMultiply());
                                oldCategoryOptions.put("quantity", quantity);
                                oldCategoryOptions.put("amount", (Double) oldCategoryOptions.get("amount") + (opt.getPrice() * line.getMultiply()));
                                categories_options.replace(keyCategoryOptions, oldCategoryOptions);
                            } else {
                                categories_options.put(keyCategoryOptions, jsonOptionCategory);
                            }
                        }

                        jsonOptions.put(jsonOption);
                    }


                }

                jsonOrdersItems.put(jsonOrderItem);
            }

            // The maps are HashMaps, so the order of records in both category arrays is
            // unspecified.
            for (Map.Entry<Integer, JSONObject> entry : categories_products.entrySet()) {
                jsonCategoriesProduct.put(entry.getValue());
            }
            for (Map.Entry<Integer, JSONObject> entry : categories_options.entrySet()) {
                jsonOptionsCategories.put(entry.getValue());
            }


            // The root is filled only here, after all sections are complete, which is why an
            // earlier exception leaves it empty.
            jsonRoot.put("order", jsonOrder);
            jsonRoot.put("tvaticket", jsonTvaTicket);
            jsonRoot.put("payments", jsonPayments);
            jsonRoot.put("cashier", jsonCashier);
            jsonRoot.put("order_items", jsonOrdersItems);
            jsonRoot.put("categories", jsonCategoriesProduct);
            jsonRoot.put("options", jsonOptions);
            jsonRoot.put("options_categories", jsonOptionsCategories);


        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return jsonRoot;

    }


    /**
     * Resolves the sent_from label. An ordered_from of "inside" gives "Drive" in Caisse mode with
     * a drive type (case-insensitive), "caisse" in Caisse mode otherwise, and "borne cb" in any
     * other mode. Otherwise sent_from "web" maps to "online", while "borne" and "Uber Eats" pass
     * through unchanged.
     */
    private String getSourceOrder(TicketInfo ticket) {
        if (ticket.getOrdered_from() != null && ticket.getOrdered_from().equals(INSIDE)) {
            if (modeCaisse != null && modeCaisse.equals(MODE_CAISSE)) {
                if (ticket.getType() != null && ticket.getType().equalsIgnoreCase(DRIVE)) return DRIVE;
                else return SOURCE_CAISSE;
            } else {
                return SOURCE_BORNE_CB;
            }
        } else if (ticket.getSent_from() != null) {
            switch (ticket.getSent_from()) {
                case SOURCE_WEB:
                    return SOURCE_ONLINE;
                case SOURCE_BORNE:
                    return SOURCE_BORNE;
                case SOURCE_UBEREAT:
                    return SOURCE_UBEREAT;
            }
        }
        // Reached for unmatched or null origins, giving an empty sent_from.
        return "";
    }

    /**
     * Rounds the value to two decimal places.
     */
    public static double round(double value) {
        // Scales by 100, rounds to the nearest whole number and scales back; e.g. 2.3456 becomes
        // 234.56, then 235, then 2.35.
        int places = 2;
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        // Math.round sends exact halves toward positive infinity, so positive and negative halves
        // round in different directions.
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Creating unique uuid
     */
    public static String uuidTimestamp() {
        // A random UUID followed by a dash and the current epoch milliseconds, so two tokens made
        // in the same millisecond still differ by their UUID part.
        return UUID.randomUUID().toString() + "-" + System.currentTimeMillis();
    }


}
