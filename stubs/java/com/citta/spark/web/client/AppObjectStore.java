// Stand-in: server's store, on the machine's PostgreSQL.
package com.citta.spark.web.client;

import java.sql.*;
import java.util.*;

final class AppObjectStore {
    static List<Object[]> execute(String sql, Object... parameters) {
        String url = System.getProperty("appobject.jdbc.url", "jdbc:postgresql://localhost:5432/appobject?user=postgres&password=postgres");
        try (Connection connection = DriverManager.getConnection(url); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int index = 0; index < parameters.length; index++) {
                statement.setObject(index + 1, parameters[index]);
            }
            if (!statement.execute()) {
                return List.<Object[]>of(new Object[]{statement.getUpdateCount()});
            }
            ResultSet resultSet = statement.getResultSet();
            List<Object[]> rows = new ArrayList<>();
            while (resultSet.next()) {
                Object[] row = new Object[resultSet.getMetaData().getColumnCount()];
                for (int index = 0; index < row.length; index++) {
                    row[index] = resultSet.getObject(index + 1);
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException sqlException) {
            throw new IllegalStateException(sqlException);
        }
    }

    static Object executeForValue(String sql, Object... parameters) {
        return execute(sql, parameters).get(0)[0];
    }
}
