package bee.cloud.core.db;

import java.util.Map;

import lombok.AllArgsConstructor;

/**
 * A request's path variables (uri) and request parameters (params).
 */
@AllArgsConstructor
public class RequestParam {
    public final Map<String, String> uri;
    public final Map<String, String> params;
}
