/*
 * Declares the startup hook that receives the search config text.
 */
package bee.cloud.service.base.work;

public class Work {

    public interface ESInit {
        void go(String config);
    }
}
