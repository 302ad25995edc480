/*
 * Boots the whole application against an in-memory H2 shop database and a one-node embedded
 * Elasticsearch, with search config from example/search.yml. The static block builds both stores
 * when the class is initialised, so they exist before the startup runner registers the source and
 * loads the config. Tests cover the endpoint parameters that were loaded, rejection of a config
 * naming an unknown column, the HTTP write, search and delete cycle, and the Search bean used
 * directly.
 */
package bee.cloud.elasticsearch;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import bee.cloud.core.db.RequestParam;
import bee.cloud.elasticsearch.init.InitESConfig;
import bee.cloud.engine.config.sqlmap.QApi;
import bee.cloud.search.Search;
import bee.tool.err.BeeException;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codelibs.elasticsearch.runner.ElasticsearchClusterRunner;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(properties = {"bee.es.config=example/search.yml", "bee.datasource.shop=" + SearchTest.DB,
        "bee.es.url=http://localhost:9250"})
@AutoConfigureMockMvc
class SearchTest {
    // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the script's connection closes;
    // DATABASE_TO_LOWER stores unquoted names in lower case, so metadata lookups for orders match.
    static final String DB = "jdbc:h2:mem:shop;MODE=MySQL;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1";
    static final ElasticsearchClusterRunner runner = new ElasticsearchClusterRunner();

    static {
        // The node's checks of this machine's cgroups fail as assertions under surefire.
        ClassLoader.getSystemClassLoader().setPackageAssertionStatus("org.elasticsearch", false);
        // The runner's node listens one port above the base, so 9249 gives the 9250 that
        // bee.es.url points at.
        runner.build(ElasticsearchClusterRunner.newConfigs().numOfNode(1).baseHttpPort(9249).basePath("target/es"));
        // Loads the schema and rows the searches below expect.
        new JdbcTemplate(new DriverManagerDataSource(DB)).execute("runscript from 'example/shop.sql'");
    }

    @AfterAll
    static void stop() throws IOException {
        runner.close();
        // Files under target/es are removed only after the node has closed.
        runner.clean();
    }

    @Autowired
    InitESConfig initESConfig;

    @Autowired
    MockMvc mvc;

    @Autowired
    Search search;

    public static class Order {
        public int id;
        public String customer;
    }

    @Test
    void loadsConfiguration() {
        // The get endpoint lists keywords first, then the fields in order, including nested item
        // fields named items.name and items.qty.
        assertEquals(List.of("keywords", "id", "customer", "memo", "updated", "items.name", "items.qty"),
                QApi.getQUri("get", "search/order").getParams().stream().map(p -> p.name).toList());
        assertEquals(List.of(1, 2, 3), QApi.getQUri("put", "search/order").getParams().stream().map(p -> p.index).toList());

        // JSON is valid YAML here, and the field nope does not exist, so loading fails.
        BeeException e = assertThrows(BeeException.class, () -> initESConfig.go(
                "{\"bad\":{\"dataSource\":\"shop\",\"tableName\":\"orders\",\"pk\":\"id\",\"fields\":[\"nope\"]}}"));
        // The message names the missing field and the table as shop.orders.
        assertEquals("字段名[nope]在数据库表[shop.orders]中不存在！", e.getMessage());
    }

    @Test
    void searchReloadDelete() throws Exception {
        // Each put writes one order by id and answers true; id 9 answers false.
        mvc.perform(put("/search/order?id=1")).andExpect(jsonPath("$.data").value(true));
        mvc.perform(put("/search/order?id=2")).andExpect(jsonPath("$.data").value(true));
        mvc.perform(put("/search/order?id=9")).andExpect(jsonPath("$.data").value(false));
        // Keywords pens match only Alice's order, while items.name ink reaches into nested items
        // and matches only Bob's.
        mvc.perform(get("/search/order?keywords=pens")).andExpect(jsonPath("$.data[*].customer", contains("Alice")));
        mvc.perform(get("/search/order?items.name=ink")).andExpect(jsonPath("$.data[*].customer", contains("Bob")));
        // With no filters both written orders come back, in any order.
        mvc.perform(get("/search/order")).andExpect(jsonPath("$.data[*].customer", containsInAnyOrder("Alice", "Bob")));
        mvc.perform(delete("/search/order?id=2")).andExpect(jsonPath("$.data").value(true));
        // The second delete of the same id finds nothing and answers false.
        mvc.perform(delete("/search/order?id=2")).andExpect(jsonPath("$.data").value(false));
    }

    @Test
    void searchApi() {
        Order order = new Order();
        order.id = 7;
        order.customer = "Carol";
        // A class argument names the index after its lower-cased simple name, so Order is written
        // to index order.
        assertTrue(search.write(order));
        assertTrue(search.hasIndex("order"));
        assertEquals("Carol", search.load(7, Order.class).customer);
        // A lower-case carol still finds the order stored as Carol.
        assertEquals(List.of(7), search.query(new RequestParam(Map.of(), Map.of("customer", "carol")), Order.class)
                .stream().map(o -> o.id).toList());
        assertTrue(search.delete(Set.of(7), Order.class));
        // Loading by path reads the same index the class wrote to, and after the delete the id is
        // gone.
        assertNull(search.load(7, "order"));
    }
}
