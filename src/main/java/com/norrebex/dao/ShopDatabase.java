package com.norrebex.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Opens the shop database named by the system property "db.url" and reads single rows from it.
 * By default this is an H2 file database in the working folder, created from schema.sql.
 */
public class ShopDatabase {

    public static final String DEFAULT_URL = "jdbc:h2:./shop;INIT=RUNSCRIPT FROM 'classpath:schema.sql'";

    /**
     * Runs the query with one parameter and returns its first row, keyed by lower-case column
     * label. Columns that are NULL are left out. Returns null when there is no row.
     */
    public static Map<String, Object> findRow(String sql, Object param) throws SQLException {
        try (Connection connection = DriverManager.getConnection(System.getProperty("db.url", DEFAULT_URL));
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setObject(1, param);
            try (ResultSet rs = statement.executeQuery()) {
                if (!rs.next()) return null;
                ResultSetMetaData meta = rs.getMetaData();
                Map<String, Object> row = new HashMap<String, Object>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    Object value = rs.getObject(i);
                    if (value != null) row.put(meta.getColumnLabel(i).toLowerCase(Locale.ROOT), value);
                }
                return row;
            }
        }
    }
}
