package bee.cloud.search;

import bee.cloud.core.db.RequestParam;

import java.util.List;
import java.util.Set;

/**
 * A class names the index of its simple name in lower case; a path names the index itself.
 */
public interface Search {

    boolean hasIndex(String index);

    <T> boolean write(T table);

    <T> boolean write(List<T> tables);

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
