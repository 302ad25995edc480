package bee.cloud.elasticsearch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import bee.cloud.elasticsearch.init.InitESConfig;
import bee.cloud.engine.config.sqlmap.QApi;
import bee.tool.err.BeeException;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

@SpringBootTest(properties = {"bee.es.config=example/search.yml", "bee.datasource.shop=" + SearchTest.DB})
class SearchTest {
    static final String DB = "jdbc:h2:mem:shop;MODE=MySQL;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1";

    static {
        new JdbcTemplate(new DriverManagerDataSource(DB)).execute("runscript from 'example/shop.sql'");
    }

    @Autowired
    InitESConfig initESConfig;

    @Test
    void loadsConfiguration() {
        assertEquals(List.of("keywords", "id", "customer", "memo", "updated", "items.name", "items.qty"),
                QApi.getQUri("get", "search/order").getParams().stream().map(p -> p.name).toList());
        assertEquals(List.of(1, 2, 3), QApi.getQUri("put", "search/order").getParams().stream().map(p -> p.index).toList());

        BeeException e = assertThrows(BeeException.class, () -> initESConfig.go(
                "{\"bad\":{\"dataSource\":\"shop\",\"tableName\":\"orders\",\"pk\":\"id\",\"fields\":[\"nope\"]}}"));
        assertEquals("字段名[nope]在数据库表[shop.orders]中不存在！", e.getMessage());
    }
}
