/*
 * Keeps a static, thread-safe registry of named JDBC sources and reads table metadata from them.
 * initBTable reads on one connection in three passes: the table row for its comment, then the
 * primary keys, then the columns, each flagged if it is a key.
 */
package bee.cloud.config.db.model;

import bee.cloud.config.db.model.business.BTable;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class DataResource {
    /**
     * Putting a name that already exists replaces its source; a lookup of an unknown name returns
     * null.
     */
    private static final Map<String, DataResource> resources = new ConcurrentHashMap<>();

    private final String name;
    private final JdbcTemplate jdbc;

    private DataResource(String name, String url) {
        this.name = name;
        // DriverManagerDataSource opens a new connection for every call and does not pool them.
        this.jdbc = new JdbcTemplate(new DriverManagerDataSource(url));
    }

    public static void put(String name, String url) {
        resources.put(name, new DataResource(name, url));
    }

    public static DataResource getDataResource(String name) {
        return resources.get(name);
    }

    /**
     * Null when there is no such table.
     */
    public BTable initBTable(String tableName) {
        return jdbc.execute((ConnectionCallback<BTable>) con -> {
            DatabaseMetaData meta = con.getMetaData();
            String catalog = con.getCatalog();
            String comment;
            // The name is passed as a metadata pattern, so underscore and percent act as
            // wildcards; the lookup uses the connection's catalog and any schema, and only the
            // first matching row's comment is kept.
            try (ResultSet rs = meta.getTables(catalog, null, tableName, null)) {
                if(!rs.next()) return null;
                comment = rs.getString("REMARKS");
            }
            Set<String> pks = new HashSet<>();
            // Keys are collected before the columns so each column can be flagged; with a
            // composite key every member column gets pk true.
            try (ResultSet rs = meta.getPrimaryKeys(catalog, null, tableName)) {
                while (rs.next()) pks.add(rs.getString("COLUMN_NAME"));
            }
            List<BTable.Column> columns = new ArrayList<>();
            try (ResultSet rs = meta.getColumns(catalog, null, tableName, null)) {
                while (rs.next()) {
                    String column = rs.getString("COLUMN_NAME");
                    // DATA_TYPE comes as a java.sql.Types code and COLUMN_SIZE as the declared
                    // length or precision.
                    columns.add(new BTable.Column(column, rs.getInt("DATA_TYPE"), rs.getInt("COLUMN_SIZE"),
                            rs.getString("REMARKS"), pks.contains(column)));
                }
            }
            return new BTable(name, tableName, comment, columns);
        });
    }

    /**
     * Values in args fill the ? placeholders in order; each row comes back as a column-to-value
     * map.
     */
    public List<Map<String, Object>> query(String sql, Object... args) {
        return jdbc.queryForList(sql, args);
    }
}
