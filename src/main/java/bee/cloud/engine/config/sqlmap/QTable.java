/*
 * Turns a table snapshot into a query model: each column becomes a QField keyed by its column
 * name. A field's query type, title, length and key flag are all derived from the column metadata.
 */
package bee.cloud.engine.config.sqlmap;

import bee.cloud.config.db.model.business.BTable;
import bee.tool.Tool;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

public class QTable {
    public final String dataSource;
    public final String tableName;
    public final String describe;
    private final Map<String, QField> fields = new HashMap<>();

    public QTable(BTable btable) {
        dataSource = btable.dataSource();
        tableName = btable.tableName();
        describe = btable.comment();
        // Two columns with the same name leave only the later one.
        btable.columns().forEach(column -> fields.put(column.name(), new QField(column)));
    }

    public QField getField(String name) {
        // Returns null for a name not among the columns.
        return fields.get(name);
    }

    public static class QField {
        public final String name;
        public final QEnum.QType qtype;
        public final String title;
        public final String describe;
        public final int length;
        public final boolean pk;

        QField(BTable.Column column) {
            name = column.name();
            // Only DATE and TIMESTAMP become DATE; every other type, such as Types.INTEGER or
            // Types.TIME, counts as CHARACTER.
            qtype = column.type() == Types.DATE || column.type() == Types.TIMESTAMP
                    ? QEnum.QType.DATE : QEnum.QType.CHARACTER;
            // Without a column comment the title falls back to the name, so a column id with no
            // comment is titled id.
            title = Tool.noEmpty(column.comment()) ? column.comment() : name;
            describe = column.comment();
            length = column.size();
            pk = column.pk();
        }
    }
}
