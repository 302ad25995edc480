/*
 * Builds the index registry from JSON configuration. Each top-level field names an index, read
 * into ES.Index, and "children" nodes are read recursively into ES.Children. Each item's table is
 * resolved through QApi, and built from the database when it is not cached yet; its description
 * becomes the item's memo. After every index is stored, initURI registers GET, PUT and DELETE API
 * descriptions for search/<name>. ESController and ElasticSearch later read indexs, and
 * ElasticSearch.query reads the GET parameters, so init must run first.
 */
package bee.cloud.elasticsearch;

import bee.cloud.config.db.model.DataResource;
import bee.cloud.config.db.model.business.BTable;
import bee.cloud.engine.config.HttpMethods;
import bee.cloud.engine.config.sqlmap.QApi;
import bee.cloud.engine.config.sqlmap.QEnum;
import bee.cloud.engine.config.sqlmap.QTable;
import bee.tool.Tool;
import bee.tool.err.BeeException;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Work {
    private Work() { }

    /**
     * Keyed by index name, which is also the Elasticsearch index name and the {index} path
     * segment. It is a plain HashMap filled by init.
     */
    public static final Map<String, ES.Index> indexs = new HashMap<>();

    public static void init(JsonNode json){
        // Null or empty configuration registers nothing and skips initURI.
        if(json == null || json.isEmpty()) return ;
        Iterator<String> fieldNames= json.fieldNames();
        while (fieldNames.hasNext()){
            String name = fieldNames.next();
            JsonNode indexNode = json.get(name);
            ES.Index index = Tool.Json.readValue(indexNode, ES.Index.class);

            index.setName(name);
            // initTable throws BeeException when the data source or table is missing or unknown,
            // which aborts init. Indexes stored before that point stay in the map.
            QTable qtable = initTable(index);
            index.setMemo(qtable.describe);

            JsonNode children = indexNode.get("children");
            initChildren(index, children);

            // The index is stored only after its children are parsed and their tables resolved.
            indexs.put(name, index);
        }

        initURI();
    }

    private static void initChildren(ES.Item item, JsonNode node){
        if(node == null || node.isEmpty()) return ;
        // "children" may be an array of objects or a single object; both are handled the same way.
        // Children are keyed by getKey, so a repeated key replaces the earlier child.
        if(node.isArray()){
            node.forEach(jn -> {
                ES.Children  child = Tool.Json.readValue(jn, ES.Children.class);
                item.getChildren().put(child.getKey(), child);
                // The recursion runs before this child's own initTable, so grandchildren's tables
                // are resolved first.
                if(jn.has("children")) initChildren(child, jn.get("children"));

                QTable table = initTable(child);
                child.setMemo(table.describe);
            });
        }else{
            ES.Children  child = Tool.Json.readValue(node, ES.Children.class);

            item.getChildren().put(child.getKey(), child);
            if(node.has("children")) initChildren(child, node.get("children"));

            QTable table = initTable(child);
            child.setMemo(table.describe);
        }
    }

    private static QTable initTable(ES.Item item){
        if(Tool.isEmptys(item.getDataSource(), item.getTableName())){
            throw new BeeException("数据源dataSource与表tableName不能为空");
        }

        // A cached table is reused. Otherwise it is built from DataResource and stored with
        // putQTable(qtable, false).
        QTable  qtable = QApi.getQTable(item.getDataSource(), item.getTableName());
        if(qtable == null){
            BTable btable = DataResource.getDataResource(item.getDataSource()).initBTable(item.getTableName());
            if(btable == null){
                throw new BeeException("数据表[{}.{}]不存在，请查证！", item.getDataSource(), item.getTableName());
            }
            qtable = new QTable(btable);
            QApi.putQTable(qtable, false);
        }

        return qtable;
    }

    private static void initURI(){
        indexs.forEach((name, index) ->{
            String uri = "search/" + name;

            // The counter numbers the parameters in order. On GET, keywords takes 1 and the fields
            // start at 2; PUT and DELETE reset it to 0 so the pk becomes 1.
            AtomicInteger ai = new AtomicInteger(1);
            QApi.QUri quri = new QApi.QUri("get", uri);
            HttpMethods.Param param = new HttpMethods.Param("keywords", QEnum.QType.CHARACTER);
            param.title = "关键字模糊查询";
            param.setDescribe("对以下属性进行模糊查询：" + index.getKeywords());
            param.index = ai.get();
            param.length = 32;
            quri.addParam(param);

            // A null prefix gives top-level fields their bare column names.
            initFields(quri, index, null, true, ai);
            quri.setTitle("查询：" + index.getTitle());
            quri.setDescribe(index.getMemo());
            QApi.putQUri(quri);

            ai.set(0);
            quri = new QApi.QUri("put", uri);
            initFields(quri, index, null, false, ai);
            quri.setTitle("重新加载：" + index.getTitle());
            quri.setDescribe("通过指定ID从数据重新将数据加载到搜索引擎中。");
            QApi.putQUri(quri);

            ai.set(0);
            quri = new QApi.QUri("delete", uri);
            initFields(quri, index, null, false, ai);
            quri.setTitle("删除：" + index.getTitle());
            quri.setDescribe("通过指定ID将数据从搜索引擎中删除。");
            QApi.putQUri(quri);
        });
    }

    private static void initFields(QApi.QUri quri, ES.Item item, String prefix, boolean isGet, AtomicInteger ai){
        QTable qtable = QApi.getQTable(item.getDataSource(), item.getTableName());

        // GET lists every configured field so each can be used as a filter. PUT and DELETE list
        // only the pk, plus updateAt for PUT.
        if(isGet){
            for(String field: item.getFields()){
                QTable.QField qfield = qtable.getField(field);
                // A configured field that the table lacks stops init.
                if(qfield == null){
                    throw new BeeException("字段名[{}]在数据库表[{}.{}]中不存在！",
                            field, item.getDataSource(), item.getTableName());
                }
                // Child fields are prefixed with their dotted key path. For example, field age of
                // child "children" becomes "children.age".
                HttpMethods.Param param = new HttpMethods.Param(Tool.noEmpty(prefix)?(prefix + qfield.name):qfield.name, qfield.qtype);
                param.title = qfield.title;
                param.setDescribe(qfield.describe);
                param.length = qfield.length;
                param.pk = qfield.pk;
                param.index = ai.incrementAndGet();

                quri.addParam(param);
            }
        }else{
            QTable.QField qfield = qtable.getField(item.getPk());
            if(qfield == null){
                throw new BeeException("PK字段名[{}]在数据库表[{}.{}]中不存在！",
                        item.getPk(), item.getDataSource(), item.getTableName());
            }
            HttpMethods.Param param = new HttpMethods.Param(Tool.noEmpty(prefix)?(prefix + qfield.name):qfield.name, qfield.qtype);
            param.setDescribe(qfield.describe);
            param.title = qfield.title;
            param.pk = qfield.pk;
            param.index = ai.incrementAndGet();
            param.length = qfield.length;
            quri.addParam(param);
            // The updateAt parameter is added only on PUT and is typed DATE.
            if("put".equals(quri.getMethod()) && Tool.noEmpty(item.getUpdateAt())){
                qfield = qtable.getField(item.getUpdateAt());
                if(qfield == null){
                    throw new BeeException("参考时间字段名[{}]在数据库表[{}.{}]中不存在！",
                            item.getUpdateAt(), item.getDataSource(), item.getTableName());
                }
                // The name uses the configured updateAt value rather than qfield.name.
                param = new HttpMethods.Param(Tool.noEmpty(prefix)?(prefix + item.getUpdateAt()):item.getUpdateAt(), QEnum.QType.DATE);
                param.title = qfield.title;
                param.setDescribe(qfield.describe);
                param.index = ai.incrementAndGet();
                param.length = qfield.length;
                quri.addParam(param);
            }
        }

        Map<String,ES.Children> children = item.getChildren();
        if(Tool.isEmpty(children)) return ;
        // nested children get a dotted path prefix, e.g. "parent.child."
        children.forEach((k, v) -> {
            // Children recurse with the same counter, so numbering continues across levels.
            // Prefixes grow one key per level, for example "a." and then "a.b.".
            String pre = Tool.noEmpty(prefix)?(prefix + v.getKey() + "."):(v.getKey() + ".");
            initFields(quri, v, pre, isGet, ai);
        });
    }
}
