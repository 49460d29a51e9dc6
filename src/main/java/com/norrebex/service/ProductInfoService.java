package com.norrebex.service;

import com.norrebex.dao.ShopDatabase;

import java.sql.SQLException;
import java.util.Map;

/**
 * Looks up a product's purchase price and category in the shop database.
 */
public class ProductInfoService {

    private static final String SQL = "SELECT p.price_buy, p.category_id, c.name AS category_name "
            + "FROM product p LEFT JOIN category c ON c.id = p.category_id WHERE p.id = ?";

    /**
     * Returns price_buy, category_id and category_name of the product, or null when there is none.
     */
    public Map<String, Object> getProduct(Long id) throws SQLException {
        return ShopDatabase.findRow(SQL, id);
    }
}
