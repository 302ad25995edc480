/*
 * Holds the search configuration model and the controller contract. Item names the source, table,
 * key, update column and listed fields of an indexed document. Index adds a name and keywords,
 * Children adds a key, and each Item holds its children by name. Controller offers search, delete
 * and reload, each taking a RequestParam and returning Results.
 */
package bee.cloud.elasticsearch;

import bee.cloud.core.db.RequestParam;
import bee.cloud.service.core.result.Results;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

public class ES {

    @Getter
    @Setter
    public static class Item {
        /**
         * Must match a name registered in DataResource; a listed field missing from
         * dataSource.tableName is rejected at load.
         */
        private String dataSource;
        private String tableName;
        private String pk;
        private String updateAt;
        private String title;
        private String memo;
        private List<String> fields;
        // Filled by Work.initChildren, not read from the JSON.
        @JsonIgnore
        private Map<String, Children> children = new LinkedHashMap<>();
    }

    @Getter
    @Setter
    public static class Index extends Item {
        private String name;
        private List<String> keywords;
    }

    @Getter
    @Setter
    public static class Children extends Item {
        private String key;
    }

    public interface Controller {
        Results search(RequestParam param);

        Results delete(RequestParam param);

        Results reload(RequestParam param);
    }
}
