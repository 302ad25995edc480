/*
 * Wraps one response payload, which clients read under data.
 */
package bee.cloud.service.core.result;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class Results {
    private final Object data;
}
