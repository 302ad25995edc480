/*
 * Query types of a field: text or date.
 */
package bee.cloud.engine.config.sqlmap;

public class QEnum {

    public enum QType { CHARACTER, DATE }
}
