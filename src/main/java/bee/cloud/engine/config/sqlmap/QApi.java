/*
 * Static, thread-safe registries of table models and endpoint descriptions, shared by every caller
 * in the process. Tables are keyed by "dataSource.tableName" and endpoints by "method uri", with
 * the method matched exactly as given, such as "get". QUri collects its parameters in the order
 * they are added.
 */
package bee.cloud.engine.config.sqlmap;

import bee.cloud.engine.config.HttpMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

public class QApi {
    private static final Map<String, QTable> tables = new ConcurrentHashMap<>();
    private static final Map<String, QUri> uris = new ConcurrentHashMap<>();

    public static QTable getQTable(String dataSource, String tableName) {
        return tables.get(dataSource + "." + tableName);
    }

    /**
     * An existing table is replaced only when cover is true.
     */
    public static void putQTable(QTable qtable, boolean cover) {
        String key = qtable.dataSource + "." + qtable.tableName;
        // With cover false, the first table stored under a key stays and later ones are dropped.
        if(cover) tables.put(key, qtable);
        else tables.putIfAbsent(key, qtable);
    }

    public static void putQUri(QUri quri) {
        // Putting the same method and uri again replaces the earlier endpoint.
        uris.put(quri.getMethod() + " " + quri.getUri(), quri);
    }

    public static QUri getQUri(String method, String uri) {
        return uris.get(method + " " + uri);
    }

    @Getter
    @Setter
    @RequiredArgsConstructor
    public static class QUri {
        private final String method;
        private final String uri;
        private String title;
        private String describe;
        /**
         * The getter hands out this list itself, so its order is the order of addParam calls.
         */
        private final List<HttpMethods.Param> params = new ArrayList<>();

        public void addParam(HttpMethods.Param param) {
            params.add(param);
        }
    }
}
