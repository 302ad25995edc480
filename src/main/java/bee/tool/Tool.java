package bee.tool;

import bee.tool.err.BeeException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.Arrays;

import org.springframework.util.ObjectUtils;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class Tool {
    private Tool() { }

    /**
     * Null, empty text, an empty array, collection or map.
     */
    public static boolean isEmpty(Object value) {
        return ObjectUtils.isEmpty(value);
    }

    public static boolean noEmpty(Object value) {
        return !isEmpty(value);
    }

    /**
     * True when any of the values is empty.
     */
    public static boolean isEmptys(Object... values) {
        return Arrays.stream(values).anyMatch(Tool::isEmpty);
    }

    /**
     * JSON over one ObjectMapper that writes dates as text. A parse or mapping error is thrown as
     * BeeException.
     */
    public static class Json {
        private static final ObjectMapper MAPPER = new ObjectMapper().findAndRegisterModules()
                .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

        public static <T> T readValue(JsonNode node, Class<T> clazz) {
            try {
                return MAPPER.treeToValue(node, clazz);
            } catch (JsonProcessingException e) {
                throw new BeeException(e);
            }
        }

        public static JsonNode readTree(String text) {
            try {
                return MAPPER.readTree(text);
            } catch (JsonProcessingException e) {
                throw new BeeException(e);
            }
        }

        public static JsonNode yamlToJson(String text) {
            try {
                return MAPPER.valueToTree(new Yaml().load(text));
            } catch (YAMLException e) {
                throw new BeeException(e);
            }
        }

        public static <T> T convert(Object value, Class<T> clazz) {
            try {
                return MAPPER.convertValue(value, clazz);
            } catch (IllegalArgumentException e) {
                throw new BeeException(e);
            }
        }
    }
}
