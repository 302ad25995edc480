package bee.cloud.search;

import bee.cloud.core.db.RequestParam;

import java.util.List;
import java.util.Set;

/**
 * Keeps objects in a search engine. A class names its index; a path names the index itself.
 */
public interface Search {

    boolean hasIndex(String index);

    <T> boolean write(T table);

    <T> boolean write(List<T> tables);

    /**
     * Reloads the rows of these ids from the database.
     */
    <T> boolean write(Set<Object> ids, Class<T> clazz);

    boolean write(Set<Object> ids, String path);

    <T> boolean delete(Object id, Class<T> clazz);

    <T> boolean delete(Set<Object> ids, Class<T> clazz);

    boolean delete(Object id, String path);

    boolean delete(Set<Object> ids, String path);

    <T> T load(Object id, Class<T> clazz);

    <T> T load(Object id, String path);

    <T> List<T> load(Set<Object> ids, Class<T> clazz);

    <T> List<T> load(Set<Object> ids, String path);

    <T> List<T> query(RequestParam param, Class<T> clazz);

    <T> List<T> query(RequestParam param, String path);
}
