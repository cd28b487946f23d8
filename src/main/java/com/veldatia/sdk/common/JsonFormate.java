/*
 * Turns task-request models and single task or batch identifiers into URL-form-style strings of
 * key=value pairs joined by "&". Each GetJsonString overload copies a fixed set of request fields
 * into an org.json JSONObject and hands it to Json2formdate, which flattens it. jsonToFormParams
 * does a similar flattening starting from raw JSON text, using Jackson. The class holds no state,
 * so its static methods can be called in any order.
 */
package com.veldatia.sdk.common;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldatia.sdk.models.InsertConvertFormatTaskRequest;
import com.veldatia.sdk.models.InsertHtmlConvertTaskRequest;
import com.veldatia.sdk.models.InsertSpecifyConvertTaskRequest;
import com.veldatia.sdk.models.InsertTaskRequestDetail;

import java.util.Iterator;

import org.json.JSONObject;

public class JsonFormate {

    /**
     * Writes the general task fields. Because JSONObject.put with a null value removes the key,
     * any null field is left out of the resulting string instead of appearing as "key=null".
     */
    public static String GetJsonString(InsertTaskRequestDetail requestDetail) {
        JSONObject json=new JSONObject();
        json.put("inputFiles", requestDetail.inputFiles);
        json.put("inputNdsFile", requestDetail.inputNdsFile);
        json.put("inputURL", requestDetail.inputURL);
        json.put("mainFile", requestDetail.mainFile);
        json.put("taskDescription", requestDetail.taskDescription);
        json.put("returnURL", requestDetail.returnURL);
        json.put("priority", requestDetail.priority);
        json.put("outLightURL", requestDetail.outLightURL);
        json.put("outLightData",requestDetail.outLightData);

        return  Json2formdate(json);
    }

    public static String GetJsonString(InsertHtmlConvertTaskRequest requestDetail) {
        JSONObject json=new JSONObject();
        json.put("inputFiles", requestDetail.inputFiles);
        json.put("inputFileType", requestDetail.inputFileType);
        json.put("modelName", requestDetail.modelName);
        json.put("viewerType", requestDetail.viewerType);
        json.put("viewerPath", requestDetail.viewerPath);
        json.put("assemblyFolder", requestDetail.assemblyFolder);
        json.put("returnURL", requestDetail.returnURL);
        json.put("priority", requestDetail.priority);
        json.put("outLightURL", requestDetail.outLightURL);
        json.put("outLightData", requestDetail.outLightData);

        return  Json2formdate(json);
    }

    /**
     * Unlike the HTML and specify overloads, this one writes no outLightURL or outLightData keys,
     * and it adds the format options outputExt, formatType, rotation, color and dpi.
     */
    public static String GetJsonString(InsertConvertFormatTaskRequest requestDetail) {
        JSONObject  json=new JSONObject();
        json.put("inputFiles", requestDetail.inputFiles);
        json.put("inputFileType", requestDetail.inputFileType);
        json.put("outputExt", requestDetail.outputExt);
        json.put("formatType", requestDetail.formatType);
        json.put("rotation", requestDetail.rotation);
        json.put("color", requestDetail.color);
        json.put("dpi", requestDetail.dpi);
        json.put("mainFile", requestDetail.mainFile);
        json.put("taskDescription", requestDetail.taskDescription);
        json.put("returnURL", requestDetail.returnURL);
        json.put("priority", requestDetail.priority);

        return  Json2formdate(json);
    }

    public static String GetJsonString(InsertSpecifyConvertTaskRequest requestDetail)  {
        JSONObject  json=new JSONObject();
        json.put("inputFiles", requestDetail.inputFiles);
        json.put("inputFileType", requestDetail.inputFileType);
        json.put("taskType", requestDetail.taskType);
        json.put("viewType", requestDetail.viewType);
        json.put("outLightURL", requestDetail.outLightURL);
        json.put("outLightData", requestDetail.outLightData);
        json.put("mainFile", requestDetail.mainFile);
        json.put("taskDescription", requestDetail.taskDescription);
        json.put("returnURL", requestDetail.returnURL);
        json.put("priority", requestDetail.priority);

        return Json2formdate(json);
    }

    public static String GetJsonString_TaskID(int taskID) {
        JSONObject  json=new JSONObject();
        json.put("taskID", taskID);

        return Json2formdate(json);
    }

    public static String GetJsonString_TaskList(String taskList) {
        JSONObject  json=new JSONObject();
        json.put("taskList", taskList);

        return Json2formdate(json);
    }

    /**
     * The IDs are written under the key taskList, the same key GetJsonString_TaskList uses, so the
     * two methods produce identically shaped strings.
     */
    public static String GetJsonString_RemoveTaskIDs(String taskIDs) {
        JSONObject  json=new JSONObject();
        json.put("taskList", taskIDs);

        return   Json2formdate(json);
    }

    public static String GetJsonString_BatchNO(int batchNO) {
        JSONObject  json=new JSONObject();
        json.put("batchNO", batchNO);
        return   Json2formdate(json);
    }


    /**
     * Pairs come out in the order JSONObject.keys yields, which need not match insertion order,
     * and each value is written through toString. For example, a JSONObject holding taskID 5 gives
     * "taskID=5".
     */
    public static String Json2formdate(JSONObject json) {
        StringBuilder formdata= new StringBuilder();
        Iterator<String> keys = json.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            formdata.append(key).append("=").append(value.toString()).append("&");
        }

        // An empty object yields "" here, because there is no trailing "&" to remove and the
        // substring call would otherwise be asked for an end index of -1.
        if (formdata.length() == 0) {
            return "";
        }
        // strip the trailing "&"
        return  formdata.substring(0,formdata.length()-1);
    }

    /**
     * Parses the text as a JSON object, so malformed input or a non-object root makes readValue
     * throw. Unlike Json2formdate, the result keeps its trailing "&", and an empty object gives
     * "".
     */
    public static String jsonToFormParams(String jsonString) throws Exception {
        // 创建ObjectMapper实例
        ObjectMapper objectMapper = new ObjectMapper();
        // 将JSON字符串解析为ObjectNode
        ObjectNode objectNode = objectMapper.readValue(jsonString, ObjectNode.class);
        // 使用StringBuilder构建表单参数字符串
        StringBuilder formParams = new StringBuilder();
        // 遍历ObjectNode的字段
        objectNode.fields().forEachRemaining(field -> {
            // 获取参数名和参数值
            String paramName = field.getKey();
            // asText gives the text of a scalar value; for a nested object or array Jackson
            // returns an empty string, so such a field becomes "name=".
            String paramValue = field.getValue().asText();
            // 将参数名和参数值添加到表单参数字符串中
            formParams.append(paramName)
                    .append("=")
                    .append(paramValue)
                    .append("&");
        });
        // 返回表单参数字符串
        return formParams.toString();
    }

}
