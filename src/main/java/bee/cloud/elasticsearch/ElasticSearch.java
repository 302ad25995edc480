package bee.cloud.elasticsearch;

import bee.cloud.core.db.RequestParam;
import bee.cloud.search.Search;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.apache.lucene.search.join.ScoreMode;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.NestedQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;

/**
 * Search backed by the Elasticsearch high-level REST client.
 */
public class ElasticSearch implements Search {

    /**
     * Runs a nested query and prints each hit's source. The built query is not returned.
     */
    private QueryBuilder build(RequestParam param){
        RestHighLevelClient client = new RestHighLevelClient(null);
        try {
            BoolQueryBuilder bool = QueryBuilders.boolQuery();
            bool.must(null);

            // Matches parent documents in "parents" whose nested "children" have age 10.
            // ScoreMode.None keeps nested matches out of the parent score.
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
            // The client is closed whether or not the search succeeds. A failure to close is
            // printed rather than thrown.
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public boolean hasIndex(String index) {
        return false;
    }

    @Override
    public <T> boolean write(T table) {
        return false;
    }

    @Override
    public <T> boolean write(List<T> tables) {
        return false;
    }

    @Override
    public <T> boolean write(Set<Object> ids, Class<T> clazz) {
        return false;
    }

    @Override
    public boolean write(Set<Object> ids, String path) {
        return false;
    }

    @Override
    public <T> boolean delete(Object id, Class<T> clazz) {
        return false;
    }

    @Override
    public <T> boolean delete(Set<Object> ids, Class<T> clazz) {
        return false;
    }

    @Override
    public boolean delete(Object id, String path) {
        return false;
    }

    @Override
    public boolean delete(Set<Object> ids, String path) {
        return false;
    }

    @Override
    public <T> T load(Object id, Class<T> clazz) {
        return null;
    }

    @Override
    public <T> T load(Object id, String path) {
        return null;
    }

    @Override
    public <T> List<T> load(Set<Object> ids, Class<T> clazz) {
        return null;
    }

    @Override
    public <T> List<T> load(Set<Object> ids, String path) {
        return null;
    }

    @Override
    public <T> List<T> query(RequestParam param, Class<T> clazz) {
        return null;
    }

    @Override
    public <T> List<T> query(RequestParam param, String path) {
        return null;
    }
}
