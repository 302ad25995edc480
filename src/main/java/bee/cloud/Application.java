/*
 * Spring Boot entry point that, once the context is up, registers each configured JDBC source and
 * then passes the search configuration text to every ESInit bean.
 */
package bee.cloud;

import bee.cloud.config.db.model.DataResource;
import bee.cloud.service.base.work.Work;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.Environment;

@SpringBootApplication
public class Application {

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }

    /**
     * Registers each bee.datasource.<name>=<JDBC URL>, then hands the file named by bee.es.config
     * to every ESInit.
     */
    @Bean
    ApplicationRunner init(Environment env, List<Work.ESInit> inits) {
        return args -> {
            // Sources are registered before any ESInit runs, so a config that names a source such
            // as shop can find it; with no bee.datasource keys the map is empty and nothing is
            // registered.
            Binder.get(env).bind("bee.datasource", Bindable.mapOf(String.class, String.class))
                    .orElse(Map.of()).forEach(DataResource::put);
            String config = env.getProperty("bee.es.config");
            // With bee.es.config unset, each init receives null; a read error escapes the runner
            // and fails application startup.
            String text = config == null ? null : Files.readString(Path.of(config));
            inits.forEach(init -> init.go(text));
        };
    }
}
