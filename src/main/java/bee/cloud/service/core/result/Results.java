package bee.cloud.service.core.result;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The answer's data, written as {"data": ...}.
 */
@Getter
@AllArgsConstructor
public class Results {
    private final Object data;
}
