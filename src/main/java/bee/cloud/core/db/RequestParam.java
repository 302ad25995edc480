/*
 * Pairs two string maps for a request; search filters go in params.
 */
package bee.cloud.core.db;

import java.util.Map;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class RequestParam {
    public final Map<String, String> uri;
    public final Map<String, String> params;
}
