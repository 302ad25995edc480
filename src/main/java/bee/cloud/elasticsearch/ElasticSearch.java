/*
 * Implements Search over an Elasticsearch cluster through one high-level REST client, built in the
 * constructor from bee.es.url. A path is either a class's lower-cased simple name or an index name
 * registered in Work.indexs; indexRequest looks the path up there to find the id column. Writes
 * and deletes are collected into a BulkRequest and sent by bulk(), which refreshes at once and
 * reduces the item responses to one boolean. Reloads read rows, with nested child rows, through
 * DataResource. Queries build a bool query from the GET parameters that Work registered for
 * search/<path>.
 */
package bee.cloud.elasticsearch;

import bee.cloud.config.db.model.DataResource;
import bee.cloud.core.db.RequestParam;
import bee.cloud.engine.config.HttpMethods;
import bee.cloud.engine.config.sqlmap.QApi;
import bee.cloud.search.Search;
import bee.tool.Tool;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.apache.http.HttpHost;
import org.apache.lucene.search.join.ScoreMode;
import org.elasticsearch.action.DocWriteResponse;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.action.get.MultiGetRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.GetIndexRequest;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.NestedQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ElasticSearch implements Search {
    private final RestHighLevelClient client;

    public ElasticSearch(@Value("${bee.es.url:http://localhost:9200}") String url) {
        client = new RestHighLevelClient(RestClient.builder(HttpHost.create(url)));
    }

    private QueryBuilder build(RequestParam param){
        RestHighLevelClient client = new RestHighLevelClient(null);
        try {
            BoolQueryBuilder bool = QueryBuilders.boolQuery();
            bool.must(null);

            NestedQueryBuilder nestedQueryBuilder = QueryBuilders.nestedQuery("children",
                    QueryBuilders.matchQuery("children.age", 10),
                    ScoreMode.None);
            SearchRequest searchRequest = new SearchRequest("parents");
            SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
            searchSourceBuilder.query(nestedQueryBuilder);
            searchRequest.source(searchSourceBuilder);
            SearchResponse searchResponse = client.search(searchRequest, RequestOptions.DEFAULT);
            for (SearchHit hit : searchResponse.getHits().getHits()) {
                System.out.println(hit.getSourceAsString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * For example, class OrderItem maps to the index "orderitem".
     */
    private static String path(Class<?> clazz) {
        return clazz.getSimpleName().toLowerCase();
    }

    /**
     * Each source map is turned into an instance of clazz through a Tool.Json round trip.
     */
    private static <T> List<T> convert(List<Object> docs, Class<T> clazz) {
        return docs.stream().map(doc -> Tool.Json.convert(doc, clazz)).toList();
    }

    @Override
    @SneakyThrows
    public boolean hasIndex(String index) {
        // @SneakyThrows rethrows the client's IOException unchecked.
        return client.indices().exists(new GetIndexRequest(index), RequestOptions.DEFAULT);
    }

    @Override
    public <T> boolean write(T table) {
        return write(Collections.singletonList(table));
    }

    @Override
    public <T> boolean write(List<T> tables) {
        BulkRequest request = new BulkRequest();
        // Each object goes to the index named after its own class. That name must be registered in
        // Work.indexs, because indexRequest reads the pk column from there.
        tables.forEach(table -> request.add(indexRequest(path(table.getClass()), table)));
        return bulk(request);
    }

    @Override
    public <T> boolean write(Set<Object> ids, Class<T> clazz) {
        return write(ids, path(clazz));
    }

    /**
     * Reloads each id's rows, with their children, from the database; false when an id has no row.
     */
    @Override
    public boolean write(Set<Object> ids, String path) {
        // The path is both the Work.indexs key and the Elasticsearch index name.
        ES.Index index = Work.indexs.get(path);
        BulkRequest request = new BulkRequest();
        for(Object id : ids){
            List<Map<String, Object>> rows = rows(index, index.getPk(), id);
            // Returns before anything is sent, so rows already gathered for earlier ids are not
            // written either.
            if(rows.isEmpty()) return false;
            rows.forEach(row -> request.add(indexRequest(path, row)));
        }
        return bulk(request);
    }

    // Each row holds its children's rows under their key.
    private List<Map<String, Object>> rows(ES.Item item, String column, Object value) {
        // The LinkedHashSet keeps the configured field order and adds pk only if it is missing.
        // For example, fields [id, name] with pk id gives "select id,name".
        Set<String> columns = new LinkedHashSet<>(item.getFields());
        columns.add(item.getPk());
        // Column and table names are joined from configuration; only the filter value is bound as
        // a parameter.
        List<Map<String, Object>> rows = DataResource.getDataResource(item.getDataSource()).query("select "
                + String.join(",", columns) + " from " + item.getTableName() + " where " + column + " = ?", value);
        // Recursion: each child's rows are selected where the child's pk column equals this row's
        // pk value, and they are stored in the row under the child's key. The depth follows the
        // nesting of children in the configuration.
        rows.forEach(row -> item.getChildren().forEach((key, child) ->
                row.put(key, rows(child, child.getPk(), row.get(item.getPk())))));
        return rows;
    }

    private static IndexRequest indexRequest(String path, Object doc) {
        // The document is converted to a Map, and its id is the value under the index's pk column.
        // For example, {"id":7,...} is indexed as id "7".
        Map source = Tool.Json.convert(doc, Map.class);
        return new IndexRequest(path).id(String.valueOf(source.get(Work.indexs.get(path).getPk()))).source(source);
    }

    /**
     * True only when the request was not empty and no item failed or was not found.
     */
    @SneakyThrows
    private boolean bulk(BulkRequest request) {
        // An empty request returns false without calling the cluster.
        if(request.numberOfActions() == 0) return false;
        // IMMEDIATE refresh makes the written or deleted documents visible to searches as soon as
        // this returns.
        request.setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE);
        // NOT_FOUND counts as a failure, so deleting an id that is not indexed makes the whole
        // call return false.
        return Arrays.stream(client.bulk(request, RequestOptions.DEFAULT).getItems()).noneMatch(item ->
                item.isFailed() || item.getResponse().getResult() == DocWriteResponse.Result.NOT_FOUND);
    }

    @Override
    public <T> boolean delete(Object id, Class<T> clazz) {
        return delete(id, path(clazz));
    }

    @Override
    public <T> boolean delete(Set<Object> ids, Class<T> clazz) {
        return delete(ids, path(clazz));
    }

    @Override
    public boolean delete(Object id, String path) {
        return delete(Collections.singleton(id), path);
    }

    @Override
    public boolean delete(Set<Object> ids, String path) {
        BulkRequest request = new BulkRequest();
        // Ids are stringified, so 7 and "7" address the same document.
        ids.forEach(id -> request.add(new DeleteRequest(path, String.valueOf(id))));
        return bulk(request);
    }

    @Override
    public <T> T load(Object id, Class<T> clazz) {
        return Tool.Json.convert(load(id, path(clazz)), clazz);
    }

    @Override
    public <T> T load(Object id, String path) {
        List<T> docs = load(Collections.singleton(id), path);
        // Returns the first found source, or null when the id is absent.
        return docs.isEmpty() ? null : docs.get(0);
    }

    @Override
    public <T> List<T> load(Set<Object> ids, Class<T> clazz) {
        return convert(load(ids, path(clazz)), clazz);
    }

    /**
     * The sources of the documents that exist.
     */
    @Override
    @SneakyThrows
    public <T> List<T> load(Set<Object> ids, String path) {
        MultiGetRequest request = new MultiGetRequest();
        // All ids go in one mget. Missing documents are filtered out, so the list can be shorter
        // than ids.
        ids.forEach(id -> request.add(path, String.valueOf(id)));
        return Arrays.stream(client.mget(request, RequestOptions.DEFAULT).getResponses())
                .filter(item -> item.getResponse().isExists()).map(item -> (T) item.getResponse().getSourceAsMap()).toList();
    }

    @Override
    public <T> List<T> query(RequestParam param, Class<T> clazz) {
        return convert(query(param, path(clazz)), clazz);
    }

    /**
     * Each parameter of the index's GET URI that the request holds must match: keywords over the
     * index's keywords, any other on its own name.
     */
    @Override
    @SneakyThrows
    public <T> List<T> query(RequestParam param, String path) {
        BoolQueryBuilder bool = QueryBuilders.boolQuery();
        // Only the parameters Work.initURI registered for "get search/<path>" are considered; any
        // other request parameter is ignored.
        for(HttpMethods.Param p : QApi.getQUri("get", "search/" + path).getParams()){
            String value = param.params.get(p.name);
            // Empty values are skipped. With no clauses, a bool query matches every document.
            if(Tool.isEmpty(value)) continue;
            // For example, ?keywords=abc&name=x adds a multi_match of "abc" over the index's
            // keyword fields and a match of name to "x". Child fields arrive under dotted names
            // such as "children.age".
            bool.must("keywords".equals(p.name)
                    ? QueryBuilders.multiMatchQuery(value, Work.indexs.get(path).getKeywords().toArray(String[]::new))
                    : QueryBuilders.matchQuery(p.name, value));
        }
        // No size is set, so Elasticsearch returns its default page of 10 hits.
        SearchRequest request = new SearchRequest(path).source(new SearchSourceBuilder().query(bool));
        return Arrays.stream(client.search(request, RequestOptions.DEFAULT).getHits().getHits())
                .map(hit -> (T) hit.getSourceAsMap()).toList();
    }
}
