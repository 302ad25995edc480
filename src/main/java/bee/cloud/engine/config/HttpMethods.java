/*
 * Describes one endpoint parameter: name and query type fixed at construction, the other details
 * set afterwards.
 */
package bee.cloud.engine.config;

import bee.cloud.engine.config.sqlmap.QEnum;

import lombok.RequiredArgsConstructor;
import lombok.Setter;

public class HttpMethods {

    @RequiredArgsConstructor
    public static class Param {
        public final String name;
        public final QEnum.QType qtype;
        public String title;
        @Setter
        public String describe;
        /**
         * Position among the endpoint's parameters; the test reads 1, 2, 3 for the put endpoint.
         */
        public int index;
        public int length;
        public boolean pk;
    }
}
