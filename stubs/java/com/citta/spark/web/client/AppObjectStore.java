// Stand-in for the server's app object store: JDBC connections to the machine's PostgreSQL.
package com.citta.spark.web.client;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

final class AppObjectStore {
    interface StoreWork<R> {
        R apply(Connection connection) throws SQLException;
    }

    static <R> R withConnection(StoreWork<R> work) {
        String url = System.getProperty("appobject.jdbc.url", "jdbc:postgresql://localhost:5432/appobject?user=postgres&password=postgres");
        try (Connection connection = DriverManager.getConnection(url)) {
            return work.apply(connection);
        } catch (SQLException sqlException) {
            throw new IllegalStateException(sqlException.getMessage(), sqlException);
        }
    }

    static ResultSet query(Connection connection, String sql, Object... parameters) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int index = 0; index < parameters.length; index++) {
            statement.setObject(index + 1, parameters[index]);
        }
        return statement.executeQuery();
    }

    /**
     * The first column of the first row that the query returns.
     */
    static Object queryForValue(String sql, Object... parameters) {
        return withConnection(connection -> {
            ResultSet resultSet = query(connection, sql, parameters);
            resultSet.next();
            return resultSet.getObject(1);
        });
    }

    static String stagingColumns(Long structTypeId) {
        return (String) queryForValue("SELECT string_agg(column_name, ', ' ORDER BY ordinal_position) FROM information_schema.columns "
                + "WHERE table_name = ?", "app_object_" + structTypeId + "_staging");
    }
}
