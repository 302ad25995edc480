/*
 * Serves the search endpoints under search/{index}: GET runs a query on the index, DELETE removes
 * one document, and PUT reloads one document from the database. Each handler takes the index name
 * from the path and checks it against Work.indexs before calling the injected Search. It then
 * wraps what Search returns in Results. Before each handler, the @ModelAttribute method builds the
 * RequestParam from the path variables and the query parameters.
 */
package bee.cloud.elasticsearch;

import bee.cloud.core.db.RequestParam;
import bee.cloud.engine.config.sqlmap.QApi;
import bee.cloud.search.Search;
import bee.cloud.service.core.result.Results;

import java.util.Collections;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@RestController
@ControllerAdvice
@RequestMapping("search/{index}")
@RequiredArgsConstructor
public class ESController implements ES.Controller {
    private final Search search;

    @ModelAttribute
    public RequestParam param(@org.springframework.web.bind.annotation.RequestParam Map<String, String> params,
            @PathVariable Map<String, String> uri) {
        return new RequestParam(uri, params);
    }

    /**
     * Turns an unregistered index name into a 404 with the name as its reason, so callers never
     * get null back.
     */
    private static ES.Index index(String indexFlag) {
        ES.Index index = Work.indexs.get(indexFlag);
        if (index == null) throw new ResponseStatusException(HttpStatus.NOT_FOUND, indexFlag);
        return index;
    }

    @Override
    @GetMapping
    public Results search(RequestParam param) {
        String indexFlag = param.uri.get("index");
        ES.Index index = index(indexFlag);
        QApi.getQTable(index.getDataSource(), index.getTableName());

        return new Results(search.query(param, indexFlag));
    }

    @Override
    @DeleteMapping
    public Results delete(RequestParam param) {
        String indexFlag = param.uri.get("index");
        // The document id is the query parameter named after the index's pk column. For example,
        // with pk "id", DELETE search/users?id=7 deletes document "7" from "users".
        return new Results(search.delete(param.params.get(index(indexFlag).getPk()), indexFlag));
    }

    @Override
    @PutMapping
    public Results reload(RequestParam param) {
        String indexFlag = param.uri.get("index");
        // Uses the same pk parameter as delete. Search.write then rereads that row, with its
        // children, from the database and indexes it again.
        return new Results(search.write(Collections.singleton(param.params.get(index(indexFlag).getPk())), indexFlag));
    }
}
