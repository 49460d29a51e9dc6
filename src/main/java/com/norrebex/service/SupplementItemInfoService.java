package com.norrebex.service;

import com.norrebex.dao.ShopDatabase;

import java.sql.SQLException;
import java.util.Map;

/**
 * Looks up a supplement's category in the shop database.
 */
public class SupplementItemInfoService {

    private static final String SQL = "SELECT s.category_id, c.name AS category_name "
            + "FROM supplement_item s LEFT JOIN supplement_category c ON c.id = s.category_id WHERE s.id = ?";

    /**
     * Returns category_id and category_name of the supplement, or null when there is none,
     * a null id included.
     */
    public Map<String, Object> getSupplement(Integer id) throws SQLException {
        return ShopDatabase.findRow(SQL, id);
    }
}
