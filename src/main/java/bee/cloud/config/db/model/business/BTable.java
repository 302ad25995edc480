/*
 * Immutable snapshot of one table's metadata: source, name, comment, columns.
 */
package bee.cloud.config.db.model.business;

import java.util.List;

public record BTable(String dataSource, String tableName, String comment, List<Column> columns) {

    // type is a java.sql.Types constant.
    public record Column(String name, int type, int size, String comment, boolean pk) { }
}
