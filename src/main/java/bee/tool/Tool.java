/*
 * Static helpers: emptiness checks built on Spring's ObjectUtils, and JSON and YAML conversion
 * through one shared Jackson mapper. Every Json method funnels through call, so callers only see
 * unchecked BeeException.
 */
package bee.tool;

import bee.tool.err.BeeException;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.springframework.util.ObjectUtils;
import org.yaml.snakeyaml.Yaml;

public class Tool {
    private Tool() { }

    public static boolean isEmpty(Object value) {
        // Null, a zero-length string or array, an empty collection or map and an empty Optional
        // all count as empty.
        return ObjectUtils.isEmpty(value);
    }

    public static boolean noEmpty(Object value) {
        return !isEmpty(value);
    }

    /**
     * True when any of the values is empty.
     */
    public static boolean isEmptys(Object... values) {
        // With no arguments nothing matches, so the result is false.
        return Arrays.stream(values).anyMatch(Tool::isEmpty);
    }

    /**
     * Dates are written as text. A parse or mapping error is thrown as BeeException.
     */
    public static class Json {
        /**
         * One mapper is shared by all calls; findAndRegisterModules adds any Jackson modules found
         * on the classpath, such as java.time support.
         */
        private static final ObjectMapper MAPPER = new ObjectMapper().findAndRegisterModules()
                .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

        public static <T> T readValue(JsonNode node, Class<T> clazz) {
            return call(() -> MAPPER.treeToValue(node, clazz));
        }

        public static JsonNode readTree(String text) {
            return call(() -> MAPPER.readTree(text));
        }

        public static JsonNode yamlToJson(String text) {
            // SnakeYAML first yields plain maps, lists and scalars, which the mapper then turns
            // into a tree; text that is also valid YAML, such as plain JSON, parses the same way.
            return call(() -> MAPPER.valueToTree(new Yaml().load(text)));
        }

        public static <T> T convert(Object value, Class<T> clazz) {
            return call(() -> MAPPER.convertValue(value, clazz));
        }

        private static <T> T call(Callable<T> call) {
            try {
                // Checked and unchecked errors are both wrapped, with the original kept as the
                // cause.
                return call.call();
            } catch (Exception e) {
                throw new BeeException(e);
            }
        }
    }
}
