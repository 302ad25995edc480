package bee.cloud.service.base.work;

public class Work {

    /**
     * Takes the search configuration's text once the application has started.
     */
    public interface ESInit {
        void go(String config);
    }
}
