/*
 * Parses a config string as JSON or YAML into a JSON tree and hands it to the Elasticsearch Work
 * init.
 */
package bee.cloud.elasticsearch.init;

import bee.cloud.service.base.work.Work;
import bee.tool.Tool;

import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.stereotype.Service;

//内置初始化类（配置可为JSON或YAML）
@Service
public class InitESConfig implements Work.ESInit {

	@Override
	public void go(String config){
		// Empty config skips init entirely.
		if(Tool.isEmpty(config)) return;
		JsonNode json;
		// Only text wrapped in braces or brackets is read as JSON; anything else, such as "a: 1",
		// goes through YAML conversion.
		if((config.startsWith("{") && config.endsWith("}")) || (config.startsWith("[") && config.endsWith("]")))
			json = Tool.Json.readTree(config);
		else
			json = Tool.Json.yamlToJson(config);
			
		bee.cloud.elasticsearch.Work.init(json);
	}
}
