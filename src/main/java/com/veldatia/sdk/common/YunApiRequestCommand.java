/*
 * Wraps a cloud service's JSON-over-POST endpoints for creating, querying and cancelling model
 * tasks, and for moving files to and from it. Each request method builds its JSON through
 * JsonFormate and posts it with HttpHelp to the given action path. It treats the reply as
 * successful only when status.code reads "1", then either copies status.msg into an error or maps
 * the "data" object onto the returned response with SetResultStatus. The four single-insert
 * methods share the InsertTask helper, which returns the task ID and reports failure through the
 * ResultStatus it is given. A file upload first calls GetPresignedUploadUrl for an upload URL and
 * a file reference, and UploadNdsFile then PUTs the bytes there; DownloadNdsFile works the other
 * way, decoding a Base64 reference back into a URL.
 */
package com.veldatia.sdk.common;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.veldatia.sdk.UploadUrlInfo;
import com.veldatia.sdk.models.BaseTaskResponse;
import com.veldatia.sdk.models.BatchInsertTaskResponse;
import com.veldatia.sdk.models.DownloadNdsFileReponse;
import com.veldatia.sdk.models.InsertConvertFormatTaskRequest;
import com.veldatia.sdk.models.InsertHtmlConvertTaskRequest;
import com.veldatia.sdk.models.InsertSpecifyConvertTaskRequest;
import com.veldatia.sdk.models.InsertTaskRequestDetail;
import com.veldatia.sdk.models.InsertTaskResponse;
import com.veldatia.sdk.models.ModelDataInfoResponse;
import com.veldatia.sdk.models.ModelFeaturesResponse;
import com.veldatia.sdk.models.QueryBatchTaskResponse;
import com.veldatia.sdk.models.QueryMultiTaskResponse;
import com.veldatia.sdk.models.QueryTaskDetailResponse;
import com.veldatia.sdk.models.QueryTaskResponse;
import com.veldatia.sdk.models.ResultStatus;
import com.veldatia.sdk.models.TaskInfo;
import com.veldatia.sdk.models.TaskResponseItem;
import com.veldatia.sdk.utils.HttpHelp;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * Holds one configured ObjectMapper and the error_msg text, so a single instance keeps state
 * across calls; error_msg reflects only the most recent presigned-URL request.
 */
public class YunApiRequestCommand {

    /**
     * Log4j logger; the upload methods write each message both here and to standard output.
     */
    private static final Logger log = Logger.getLogger(YunApiRequestCommand.class);

    /**
     * Shared by every method except GetPresignedUploadUrl. The constructor turns off failure on
     * unknown properties after this initializer runs.
     */
    ObjectMapper objectMapper = new ObjectMapper();

    //以下是云服务接口请求类
    //1.插入自动创建任务
    public InsertTaskResponse InsertTask(InsertTaskRequestDetail request, String action) {
        InsertTaskResponse response = new InsertTaskResponse();
        // An empty JSON string stops the call before any network request and yields code -1.
        String _parm = JsonFormate.GetJsonString(request);

        String _msg = "";
        int _code = 1;

        if (_parm.isEmpty()) {
            _code = -1;
            _msg = "插入任务失败,参数异常";
            response.SetResultStatus(_code, _msg);
            return response;
        }

        try {
            ResultStatus status = new ResultStatus();
            // The helper signals failure by returning 0. Only then are its code and message
            // copied, so a successful response keeps whatever status InsertTaskResponse starts
            // with.
            int taskID = InsertTask(action, _parm, status);
            if (taskID == 0) {
                response.setCode(status.getCode());
                response.setMsg(status.getMsg());
            }
            // Assigned even on failure, so callers see taskID 0 alongside code -1.
            response.taskID = taskID;
            return response;
        } catch (Exception e) {
            _code = -1;
            _msg = "插入任务失败," + e.getMessage();
        }

        // Reached only from the catch, because the try block always returns.
        response.SetResultStatus(_code, _msg);

        return response;
    }

    //2.插入Html转换任务
    public InsertTaskResponse InsertHtmlConvertTask(InsertHtmlConvertTaskRequest request, String action) {
        InsertTaskResponse response = new InsertTaskResponse();
        String _parm = JsonFormate.GetJsonString(request);

        String _msg = "";
        int _code = 1;

        if (_parm.isEmpty()) {
            _code = -1;
            _msg = "插入任务失败,参数异常";
            response.SetResultStatus(_code, _msg);
            return response;
        }

        try {
            ResultStatus status = new ResultStatus();
            // Same flow as InsertTask(InsertTaskRequestDetail, ...), except that the exception
            // status is set inside the catch; the returned response is identical in both cases.
            int taskID = InsertTask(action, _parm, status);
            if (taskID == 0) {
                response.setCode(status.getCode());
                response.setMsg(status.getMsg());
            }
            response.taskID = taskID;
        } catch (Exception e) {
            _code = -1;
            _msg = "插入任务失败," + e.getMessage();
            response.SetResultStatus(_code, _msg);
        }

        return response;
    }

    //3.插入指定格式自动转换任务
    public InsertTaskResponse InsertConvertFormatTask(InsertConvertFormatTaskRequest request, String action) {
        InsertTaskResponse response = new InsertTaskResponse();
        String _parm = JsonFormate.GetJsonString(request);

        String _msg = "";
        int _code = 1;

        if (_parm.isEmpty()) {
            _code = -1;
            _msg = "插入任务失败,参数异常";
            response.SetResultStatus(_code, _msg);
            return response;
        }

        try {
            ResultStatus status = new ResultStatus();
            // Delegates to the shared helper; a returned 0 carries the helper's code and message
            // into the response.
            int taskID = InsertTask(action, _parm, status);
            if (taskID == 0) {
                response.setCode(status.getCode());
                response.setMsg(status.getMsg());
            }
            response.taskID = taskID;
        } catch (Exception e) {
            _code = -1;
            _msg = "插入任务失败," + e.getMessage();
            response.SetResultStatus(_code, _msg);
        }

        return response;
    }

    //4.插入指定转换任务
    public InsertTaskResponse InsertSpecifyConvertTask(InsertSpecifyConvertTaskRequest request, String action) {
        InsertTaskResponse response = new InsertTaskResponse();
        String _parm = JsonFormate.GetJsonString(request);

        String _msg = "";
        int _code = 1;

        if (_parm.isEmpty()) {
            _code = -1;
            _msg = "插入任务失败,参数异常";
            response.SetResultStatus(_code, _msg);
            return response;
        }

        try {
            ResultStatus status = new ResultStatus();
            // Same insert flow as the other single-insert methods; only the request type
            // serialized above differs.
            int taskID = InsertTask(action, _parm, status);
            if (taskID == 0) {
                response.setCode(status.getCode());
                response.setMsg(status.getMsg());
            }
            response.taskID = taskID;
        } catch (Exception e) {
            _code = -1;
            _msg = "插入任务失败," + e.getMessage();
            response.SetResultStatus(_code, _msg);
        }

        return response;
    }

    //5.批量插入模型自动创建任务
    public BatchInsertTaskResponse BatchInsertTask(InsertTaskRequestDetail request, String action) {
        BatchInsertTaskResponse response = new BatchInsertTaskResponse();
        // Unlike the single inserts, there is no empty-parameter check, so an empty string is
        // still posted.
        String _parm = JsonFormate.GetJsonString(request);

        String _msg = "";
        // Starts at -1, unlike the query methods. As a result, a reply that produces no data is
        // reported as a failure here.
        int _code = -1;
        try {
            String _result = HttpHelp.doJsonPost(action, _parm);
            // An empty body, or a success reply without "data", returns the default-constructed
            // response with code -1 and an empty message.
            if (!_result.isEmpty()) {
                JSONObject result = new JSONObject(_result);
                // The code is compared as text, so both 1 and "1" in the reply count as success. A
                // missing status or code takes the failure branch.
                if (result == null || !result.has("status") || !result.getJSONObject("status").has("code") || !result.getJSONObject("status").get("code").toString().equals("1")) {
                    _code = -1;
                    // The server message is prefixed only when present. Per org.json, a JSON null
                    // prints as "null", which gives "批量插入任务失败,null".
                    if (result != null && result.has("status") && result.getJSONObject("status").has("msg") && result.getJSONObject("status").get("msg") != null)
                        _msg = result.getJSONObject("status").get("msg").toString();
                    _msg = "批量插入任务失败," + _msg;
                } else {
                    if (result.has("data")) {
                        String jsonData = result.get("data").toString();
                        // The whole response object is replaced by the deserialized "data", and
                        // its status is then forced to 1 with an empty message.
                        response = objectMapper.readValue(jsonData, BatchInsertTaskResponse.class);
                        response.SetResultStatus(1, _msg);
                        return response;
                    }
                }
            }
        } catch (Exception e) {
            _code = -1;
            _msg = "批量插入任务失败," + e.getMessage();
        }

        response.SetResultStatus(_code, _msg);

        return response;
    }

    //6.查询模型自动创建任务
    public BaseTaskResponse QueryTask(int taskID, String action) {
        BaseTaskResponse response = new BaseTaskResponse();
        // The request body carries only the task ID.
        String _parm = JsonFormate.GetJsonString_TaskID(taskID);

        String _msg = "";
        // Starts at 1. For example, an empty reply body skips every branch and returns a default
        // BaseTaskResponse with code 1 and an empty message.
        int _code = 1;
        try {
            String _result = HttpHelp.doJsonPost(action, _parm);
            if (!_result.isEmpty()) {
                JSONObject result = new JSONObject(_result);
                if (result == null || !result.has("status") || !result.getJSONObject("status").has("code") || !result.getJSONObject("status").get("code").toString().equals("1")) {
                    _code = -1;
                    if (result != null && result.has("status") && result.getJSONObject("status").has("msg") && result.getJSONObject("status").get("msg") != null)
                        _msg = result.getJSONObject("status").get("msg").toString();
                    _msg = "查询任务失败," + _msg;
                } else {
                    if (result.has("data")) {
                        String jsonData = result.get("data").toString();
                        // Deserializes into the QueryTaskResponse subclass, which the caller
                        // receives typed as BaseTaskResponse.
                        response = objectMapper.readValue(jsonData, QueryTaskResponse.class);
                        response.SetResultStatus(_code, _msg);
                        return response;
                    }
                }
            }
        } catch (Exception e) {
            _code = -1;
            _msg = "查询任务失败," + e.getMessage();
        }

        response.SetResultStatus(_code, _msg);

        return response;
    }

    //7.取消任务请求
    public ResultStatus RemoveTaskRequest(String taskIDs, String action) {
        ResultStatus response = new ResultStatus();
        // taskIDs is passed through as a single string; JsonFormate shapes it into the removal
        // request.
        String _parm = JsonFormate.GetJsonString_RemoveTaskIDs(taskIDs);

        String _msg = "";
        int _code = 1;
        try {
            String _result = HttpHelp.doJsonPost(action, _parm);
            if (!_result.isEmpty()) {
                JSONObject result = new JSONObject(_result);
                if (result == null || !result.has("status") || !result.getJSONObject("status").has("code") || !result.getJSONObject("status").get("code").toString().equals("1")) {
                    _code = -1;
                    if (result != null && result.has("status") && result.getJSONObject("status").has("msg") && result.getJSONObject("status").get("msg") != null)
                        _msg = result.getJSONObject("status").get("msg").toString();
                    _msg = "取消任务失败," + _msg;
                } else {
                    // No "data" is read on success; the message becomes "success" with code 1. An
                    // empty reply also gives code 1, but with an empty message.
                    _msg = "success";
                }
            }
        } catch (Exception e) {
            _code = -1;
            _msg = "取消任务失败," + e.getMessage();
        }

        response.SetResultStatus(_code, _msg);

        return response;
    }

    //8.查询任务详细信息
    public QueryTaskDetailResponse QueryTaskDetail(int taskID, String action) {
        QueryTaskDetailResponse response = new QueryTaskDetailResponse();
        // Same query pattern as QueryTask, keyed by task ID.
        String _parm = JsonFormate.GetJsonString_TaskID(taskID);

        String _msg = "";
        int _code = 1;
        try {
            String _result = HttpHelp.doJsonPost(action, _parm);
            if (!_result.isEmpty()) {
                JSONObject result = new JSONObject(_result);
                if (result == null || !result.has("status") || !result.getJSONObject("status").has("code") || !result.getJSONObject("status").get("code").toString().equals("1")) {
                    _code = -1;
                    if (result != null && result.has("status") && result.getJSONObject("status").has("msg") && result.getJSONObject("status").get("msg") != null)
                        _msg = result.getJSONObject("status").get("msg").toString();
                    _msg = "查询任务失败," + _msg;
                } else {
                    if (result.has("data")) {
                        String jsonData = result.get("data").toString();
                        // The deserialized detail replaces the default response, so its fields
                        // come only from "data".
                        response = objectMapper.readValue(jsonData, QueryTaskDetailResponse.class);
                        response.SetResultStatus(_code, _msg);
                        return response;
                    }
                }
            }
        } catch (Exception e) {
            _code = -1;
            _msg = "查询任务失败," + e.getMessage();
        }

        response.SetResultStatus(_code, _msg);

        return response;
    }

    //9.查询模型文件中的模型数据信息
    public ModelDataInfoResponse QueryTaskModelInfo(int taskID, String action) {
        ModelDataInfoResponse response = new ModelDataInfoResponse();
        // Same request shape as the other task-ID queries; only the endpoint and the response type
        // differ.
        String _parm = JsonFormate.GetJsonString_TaskID(taskID);

        String _msg = "";
        int _code = 1;
        try {
            String _result = HttpHelp.doJsonPost(action, _parm);
            if (!_result.isEmpty()) {
                JSONObject result = new JSONObject(_result);
                if (result == null || !result.has("status") || !result.getJSONObject("status").has("code") || !result.getJSONObject("status").get("code").toString().equals("1")) {
                    _code = -1;
                    if (result != null && result.has("status") && result.getJSONObject("status").has("msg") && result.getJSONObject("status").get("msg") != null)
                        _msg = result.getJSONObject("status").get("msg").toString();
                    _msg = "查询任务失败," + _msg;
                } else {
                    if (result.has("data")) {
                        String jsonData = result.get("data").toString();
                        // "data" maps directly onto ModelDataInfoResponse, and unknown fields are
                        // ignored because of the constructor's mapper setting.
                        response = objectMapper.readValue(jsonData, ModelDataInfoResponse.class);
                        response.SetResultStatus(_code, _msg);
                        return response;
                    }
                }
            }
        } catch (Exception e) {
            _code = -1;
            _msg = "查询任务失败," + e.getMessage();
        }

        response.SetResultStatus(_code, _msg);

        return response;
    }

    //10.查询模型文件中的模型特征信息
    public ModelFeaturesResponse QueryTaskModelFeatures(int taskID, String action) {
        ModelFeaturesResponse response = new ModelFeaturesResponse();
        // Same task-ID query pattern, returning model feature data.
        String _parm = JsonFormate.GetJsonString_TaskID(taskID);

        String _msg = "";
        int _code = 1;
        try {
            String _result = HttpHelp.doJsonPost(action, _parm);
            if (!_result.isEmpty()) {
                JSONObject result = new JSONObject(_result);
                if (result == null || !result.has("status") || !result.getJSONObject("status").has("code") || !result.getJSONObject("status").get("code").toString().equals("1")) {
                    _code = -1;
                    if (result != null && result.has("status") && result.getJSONObject("status").has("msg") && result.getJSONObject("status").get("msg") != null)
                        _msg = result.getJSONObject("status").get("msg").toString();
                    _msg = "查询任务失败," + _msg;
                } else {
                    if (result.has("data")) {
                        String jsonData = result.get("data").toString();
                        // An empty reply or a missing "data" field leaves the default
                        // ModelFeaturesResponse with code 1.
                        response = objectMapper.readValue(jsonData, ModelFeaturesResponse.class);
                        response.SetResultStatus(_code, _msg);
                        return response;
                    }
                }
            }
        } catch (Exception e) {
            _code = -1;
            _msg = "查询任务失败," + e.getMessage();
        }

        response.SetResultStatus(_code, _msg);

        return response;
    }

    //11.批量查询模型任务
    public QueryBatchTaskResponse QueryBatchTask(int batchNO, String action) {
        QueryBatchTaskResponse response = new QueryBatchTaskResponse();
        // The request is keyed by batch number rather than by task ID.
        String _parm = JsonFormate.GetJsonString_BatchNO(batchNO);

        String _msg = "";
        int _code = 1;
        try {
            String _result = HttpHelp.doJsonPost(action, _parm);
            if (!_result.isEmpty()) {
                JSONObject result = new JSONObject(_result);
                if (result == null || !result.has("status") || !result.getJSONObject("status").has("code") || !result.getJSONObject("status").get("code").toString().equals("1")) {
                    _code = -1;
                    if (result != null && result.has("status") && result.getJSONObject("status").has("msg") && result.getJSONObject("status").get("msg") != null)
                        _msg = result.getJSONObject("status").get("msg").toString();
                    _msg = "批量查询任务失败," + _msg;
                } else {
                    if (result.has("data")) {
                        String jsonData = result.get("data").toString();
                        // The failure message prefix differs from the single-task queries, so
                        // callers can tell which call failed.
                        response = objectMapper.readValue(jsonData, QueryBatchTaskResponse.class);
                        response.SetResultStatus(_code, _msg);
                        return response;
                    }
                }
            }
        } catch (Exception e) {
            _code = -1;
            _msg = "批量查询任务失败," + e.getMessage();
        }

        response.SetResultStatus(_code, _msg);

        return response;
    }

    //12.多任务查询
    public QueryMultiTaskResponse QueryMultiTask(String taskList, String action) {
        QueryMultiTaskResponse response = new QueryMultiTaskResponse();
        // taskList is sent as one string; its format is whatever GetJsonString_TaskList expects.
        String _parm = JsonFormate.GetJsonString_TaskList(taskList);

        String _msg = "";
        int _code = 1;
        try {
            String _result = HttpHelp.doJsonPost(action, _parm);
            if (!_result.isEmpty()) {
                JSONObject result = new JSONObject(_result);
                if (result == null || !result.has("status") || !result.getJSONObject("status").has("code") || !result.getJSONObject("status").get("code").toString().equals("1")) {
                    _code = -1;
                    if (result != null && result.has("status") && result.getJSONObject("status").has("msg") && result.getJSONObject("status").get("msg") != null)
                        _msg = result.getJSONObject("status").get("msg").toString();
                    _msg = "查询任务失败," + _msg;
                } else {
                    if (result.has("data")) {
                        String jsonData = result.get("data").toString();
                        // "data" is a JSON array here. The anonymous TypeReference keeps the
                        // List<TaskResponseItem> element type, which a plain List.class would
                        // lose. The response object itself is kept and only its data field is set.
                        response.data = objectMapper.readValue(jsonData,
                                new TypeReference<List<TaskResponseItem>>() {
                                });
                        response.SetResultStatus(_code, _msg);
                        return response;
                    }
                }
            }
        } catch (Exception e) {
            _code = -1;
            _msg = "查询任务失败," + e.getMessage();
        }

        response.SetResultStatus(_code, _msg);

        return response;
    }


    /**
     * Posts the prepared JSON to action, returns the new task ID, and reports the outcome through
     * status. The value 0 always means failure, with status set to -1 and a message.
     */
    public int InsertTask(String action, String jsonParm, ResultStatus status) {
        String _msg = "";
        int _code = -1;
        try {
            String _result = HttpHelp.doJsonPost(action, jsonParm);
            // An empty body, or a success reply without "data", skips parsing and falls through to
            // return 0 with code -1.
            if (!_result.isEmpty()) {
                JSONObject result = new JSONObject(_result);

                // Same success test as the public methods: status.code must read "1" as text.
                if (result == null || !result.has("status") || !result.getJSONObject("status").has("code") || !result.getJSONObject("status").get("code").toString().equals("1")) {
                    _code = -1;
                    if (result != null && result.has("status") && result.getJSONObject("status").has("msg") && result.getJSONObject("status").get("msg") != null)
                        _msg = result.getJSONObject("status").get("msg").toString();
                    _msg = "插入任务失败," + _msg;
                } else {
                    if (result.has("data")) {
                        String jsonData = result.get("data").toString();
                        // Only the task ID is taken from the parsed TaskInfo; unknown fields are
                        // ignored by the configured mapper.
                        TaskInfo taskInfo = objectMapper.readValue(jsonData, TaskInfo.class);
                        // On success the status message carries the raw "data" JSON, for example
                        // (1, "{\"taskID\":42,...}"), rather than a readable text.
                        _msg = jsonData;
                        status.SetResultStatus(1, _msg);
                        return taskInfo.getTaskID();
                    }
                }
            }
        } catch (Exception e) {
            _code = -1;
            _msg = "插入任务失败," + e.getMessage();
        }
        status.SetResultStatus(_code, _msg);
        return 0;
    }

    /**
     * Returns the file reference from the presign step only when the PUT answers 200. Every
     * failure yields "", logged but never thrown.
     */
    public String UploadNdsFile(File localFile) {
        String ndsFile = "";
        try {
            String fileName = localFile.getName();
            // The presign request sends only the file name; a null result means no upload is
            // attempted.
            UploadUrlInfo fInfo = GetPresignedUploadUrl(fileName);
            if (fInfo != null) {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(fInfo.url);
                    connection = (HttpURLConnection) url.openConnection();
                    // The presigned URL expects a raw-body PUT. setDoOutput(true) is required
                    // before getOutputStream can be used.
                    connection.setRequestMethod("PUT");
                    connection.setDoOutput(true);

                    // Try-with-resources closes the output stream before getResponseCode, which
                    // finishes the request body. It also closes the file on error.
                    try (FileInputStream fileInputStream = new FileInputStream(localFile);
                         OutputStream outputStream = connection.getOutputStream()) {

                        // Copies in 4 KB chunks, so files of any size stream through without being
                        // loaded whole.
                        byte[] buffer = new byte[4096];
                        int bytesRead;

                        while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                    } catch (Exception e) {
                        log.info("An error occurred: " + e.getMessage());
                        System.out.println("An error occurred: " + e.getMessage());
                        // Rethrown so the outer catch skips reading the response code and leaves
                        // ndsFile empty.
                        throw e;
                    }

                    int responseCode = connection.getResponseCode();
                    // Only exactly 200 counts as success; any other status, including other 2xx
                    // codes, returns "".
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // The returned value comes from the presign reply, not from the upload
                        // response.
                        ndsFile = fInfo.inputNdsFile;
                    } else {
                        log.info("File upload failed. Response code: " + responseCode);
                        System.out.println("File upload failed. Response code: " + responseCode);
                    }
                } catch (Exception e) {
                    log.info("An error occurred: " + e.getMessage());
                    System.out.println("An error occurred: " + e.getMessage());
                } finally {
                    if (connection != null) {
                        // Runs on both success and failure, releasing the connection held since
                        // openConnection.
                        connection.disconnect();
                    }
                }
            } else {
                log.info("GetPresignedUploadUrl error : ");
                System.out.println("GetPresignedUploadUrl error : ");
            }
        } catch (Exception e) {

        }
        return ndsFile;
    }

    /**
     * Public and mutable; GetPresignedUploadUrl overwrites it with the raw reply and appends any
     * exception message.
     */
    public String error_msg="";
    public YunApiRequestCommand(){
        error_msg="";
        // Lets the "data" objects carry fields that the model classes lack, without readValue
        // throwing.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }
    /**
     * Returns null unless the reply has status.code "1" and a "data" field. Exceptions are
     * swallowed and recorded in error_msg.
     */
    public UploadUrlInfo GetPresignedUploadUrl(String fileName) {
        // This local mapper shadows the field and keeps Jackson's default setting, so an unknown
        // property in "data" throws and the method returns null.
        ObjectMapper objectMapper = new ObjectMapper();
        String _result = "";
        UploadUrlInfo info = null;
        try {
            // 定义请求数据
            // JSONObject.quote escapes quotes and backslashes, so any file name yields a valid
            // JSON string value.
            String jsonPayload = String.format("{\"fileName\":%s}", JSONObject.quote(fileName));
            // 发送 POST 请求
            _result = HttpHelp.postJson("/nds_requests/Common/GetPresignedUploadUrl", jsonPayload);
            System.out.println("GetPresignedUploadUrl result: " + _result);
            // Set even on success, so a non-empty error_msg does not by itself mean an error.
            error_msg = _result;
            JSONObject result = new JSONObject(_result);
            // status.code is read without a has check, so a status lacking "code" throws
            // JSONException and the method returns null.
            if (result != null && result.has("status") && result.getJSONObject("status").get("code").toString().equals("1") && result.has("data")) {
                String jsonData = result.get("data").toString();
                // The resulting UploadUrlInfo supplies both the PUT url and the inputNdsFile
                // reference that UploadNdsFile returns.
                info = objectMapper.readValue(jsonData, UploadUrlInfo.class);
            }
        } catch (Exception e) {
            error_msg += e.getMessage();
            log.info("GetPresignedUploadUrl error: " + e.getMessage());
            System.out.println("GetPresignedUploadUrl error: " + e.getMessage());
        }
        return info;
    }

    /**
     * Saves the file named by a Base64 reference into savePath. On success it returns the full
     * local path in downloadPath; otherwise it returns code -1 with a message.
     */
    public DownloadNdsFileReponse DownloadNdsFile(String ndsFile, String savePath) {
        DownloadNdsFileReponse response = new DownloadNdsFileReponse();
        String downloadFile = "";
        String _msg = "";
        int _code = 1;
        try {
            // Local time to the second; this yields the fourteen-digit base name described below.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            // The saved name is a fourteen-digit local timestamp plus the extension. A later download
            // in the same second with the same extension gets "_1", "_2", ... after the timestamp.
            String fileName = formatter.format(new Date());
            // Text that is not valid Base64 throws IllegalArgumentException here, which the catch
            // reports as a download failure.
            String outputNdsFiles = new String(Base64.getDecoder().decode(ndsFile), "utf-8");
            String[] parts = outputNdsFiles.split("[/?]");
            String _fileName = parts[parts.length - 2];
            // Keeps the dot, for example ".rvt". A picked part with no '.' makes substring(-1)
            // throw, and the catch returns code -1.
            String _extension = _fileName.substring(_fileName.lastIndexOf('.'));
            String suffix = "";
            // The first check uses no suffix, then _1, _2 and so on, until a path that does not
            // exist is found.
            for (int i = 1; new File(savePath + "/" + fileName + suffix + _extension).exists(); i++) {
                suffix = "_" + i;
            }
            fileName += suffix;
            downloadFile = savePath + "/" + fileName + _extension;
            // The decoded URL is fetched straight to savePath under the chosen name. Success is
            // judged only by the existence check that follows.
            HttpHelp.download(outputNdsFiles, fileName + _extension, savePath);
            if (!(new File(downloadFile).exists())) {
                _code = -1;
                _msg = "文件下载失败,下载文件(" + downloadFile + ")不存在";
            } else {
                // Set only when the file is found on disk; failures leave downloadPath at its
                // default.
                response.downloadPath = downloadFile;
            }
        } catch (Exception e) {
            _code = -1;
            _msg = "文件下载失败," + e.getMessage();
        }

        // code 1 with an empty message marks success; every failure path sets -1 before reaching
        // here.
        response.SetResultStatus(_code, _msg);

        return response;
    }
    //以上是云服务接口请求类
}
