package bee.cloud.elasticsearch;

import bee.cloud.core.db.RequestParam;
import bee.cloud.engine.config.sqlmap.QApi;
import bee.cloud.service.core.result.Results;

import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Serves GET, DELETE and PUT on "search/{index}", matching the three URIs that Work.initURI
 * registers for each configured index.
 */
@RestController
@ControllerAdvice
@RequestMapping("search/{index}")
public class ESController implements ES.Controller {

    @Override
    @GetMapping
    public Results search(RequestParam param) {
        // The path variable is read from param.uri and looked up in the indexes Work.init built.
        String indexFlag = param.uri.get("index");
        ES.Index index = Work.indexs.get(indexFlag);
        QApi.getQTable(index.getDataSource(), index.getTableName());

        return null;
    }

    @Override
    @DeleteMapping
    public Results delete(RequestParam param) {
        return null;
    }

    @Override
    @PutMapping
    public Results reload(RequestParam param) {
        return null;
    }
}
