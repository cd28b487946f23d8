/*
 * Wraps the remote task endpoints behind one client. The constructor writes the server address,
 * partner ID and secret key into static fields of HttpHelp, so every instance shares them. Each
 * public method builds a fresh YunApiRequestCommand and hands it a request plus one of the action
 * paths below. The LocalFile variants check that the file exists, upload it with UploadNdsFile,
 * store the returned reference with inputFileType 4, and only then submit. Failures found before
 * submission come back as a response with status -1 and a message, not as exceptions.
 */
package com.veldatia.sdk;

import com.veldatia.sdk.common.Parent2Child;
import com.veldatia.sdk.common.YunApiRequestCommand;
import com.veldatia.sdk.models.BaseTaskResponse;
import com.veldatia.sdk.models.BatchInsertTaskResponse;
import com.veldatia.sdk.models.ClientInfo;
import com.veldatia.sdk.models.DownloadNdsFileReponse;
import com.veldatia.sdk.models.InsertConvertFormatTaskBaseRequest;
import com.veldatia.sdk.models.InsertConvertFormatTaskRequest;
import com.veldatia.sdk.models.InsertHtmlConvertTaskBaseRequest;
import com.veldatia.sdk.models.InsertHtmlConvertTaskRequest;
import com.veldatia.sdk.models.InsertSpecifyConvertTaskRequest;
import com.veldatia.sdk.models.InsertTaskBaseRequest;
import com.veldatia.sdk.models.InsertTaskRequestDetail;
import com.veldatia.sdk.models.InsertTaskResponse;
import com.veldatia.sdk.models.ModelDataInfoResponse;
import com.veldatia.sdk.models.ModelFeaturesResponse;
import com.veldatia.sdk.models.QueryBatchTaskResponse;
import com.veldatia.sdk.models.QueryMultiTaskResponse;
import com.veldatia.sdk.models.QueryTaskDetailResponse;
import com.veldatia.sdk.models.ResultStatus;
import com.veldatia.sdk.models.UploadUrlInfoResponse;
import com.veldatia.sdk.utils.HttpHelp;

import java.io.File;

import org.apache.log4j.Logger;

public class YunapiClient {
    public static ClientInfo clientInfo;

    // 任务接口请求的url
    private final String action_insertTask = "/nds_requests/Common/InsertTask";
    private final String action_batchInsertTask = "/nds_requests/Common/BatchInsertTask";
    /**
     * Same request type and the same YunApiRequestCommand.InsertTask call as the plain insert;
     * only this path tells a part task apart from an ordinary one.
     */
    private final String action_insertPartTask = "/nds_requests/Common/InsertPartConvertAddTask";
    // 浏览任务接口
    private final String action_insertHtmlTask = "/nds_requests/Common/InsertHtmlConvertTask";
    /**
     * Used by both InsertConvertFormatTask variants, each passing it as the second argument to the
     * command.
     */
    private final String action_insertConvertFormatTask = "/nds_requests/Common/InsertConvertFormatTask";
    // 创建生成任务接口
    private final String action_InsertSpecifyConvertTask = "/nds_requests/Common/InsertSpecifyConvertTask";
    /**
     * RemoveTask passes the caller's string along unchanged, so a single ID or a comma-separated
     * list both go to this path.
     */
    private final String action_removeTask = "/nds_requests/Common/RemoveTask";
    private final String action_queryTask = "/nds_requests/Common/QueryTask";
    private final String action_queryTaskDetail = "/nds_requests/Common/QueryTaskDetail";
    private final String action_queryTaskModelInfo = "/nds_requests/Common/QueryTaskModelInfo";
    private final String action_queryBatchTask = "/nds_requests/Common/QueryBatchTask";

    private final String action_queryMultiTask = "/nds_requests/Common/QueryMultiTask";

    private final String action_queryTaskModelFeatures = "/nds_requests/Common/QueryTaskModelFeatures";
    private static final Logger log = Logger.getLogger(YunApiRequestCommand.class);

    //创建客户端，传入分配的用户名和密钥
    public YunapiClient(String partnerID, String secretKey,String apiServer) {
        // These fields are static, so constructing a second client with other credentials changes
        // them for requests made through every existing client as well.
        HttpHelp.yunapi_url = apiServer;
        HttpHelp.partnerID = partnerID;
        HttpHelp.secretKey = secretKey;
    }


    /**
     * 插入任务
     *
     * @param localFilePath 本地文件 如果输入为URL 无效
     */
    public InsertTaskResponse InsertTaskLocalFile(String localFilePath, InsertTaskBaseRequest request) {
        YunApiRequestCommand yunCommand = new YunApiRequestCommand();
        // The base request is converted to InsertTaskRequestDetail first, because the upload
        // result has to go into its inputNdsFile field.
        InsertTaskRequestDetail requestDetail = new Parent2Child().ToInsertTaskRequestDetail(request);
        File localFile = new File(localFilePath);
        InsertTaskResponse result = new InsertTaskResponse();

        // Checked before any network call, so a missing path returns -1 at once and no upload is
        // attempted.
        if (!localFile.exists()) {
            result.SetResultStatus(-1, "本地文件不存在");
            return result;
        }
        //如果result是本地的文件，那么就上传，输入minio文件
        String ndsFile = yunCommand.UploadNdsFile(localFile);
        // An empty reference from the upload counts as failure, and the task is then never
        // submitted.
        if (ndsFile.isEmpty()) {
            result.SetResultStatus(-1, "文件上传minio失败");
            return result;
        }
        requestDetail.inputNdsFile = ndsFile;
        // Every local-file method sets inputFileType to 4 right after uploading, pairing it with
        // the uploaded reference.
        requestDetail.inputFileType = 4;
        // The command's response is returned as is; on this path the method adds no status of its
        // own.
        return yunCommand.InsertTask(requestDetail, action_insertTask);
    }

    /**
     * 获取上传文件的临时地址
     */
    public UploadUrlInfoResponse GetPresignedUploadUrl(String fileName) {
        YunApiRequestCommand yunCommand = new YunApiRequestCommand();
        UploadUrlInfoResponse result = new UploadUrlInfoResponse();


        // Success requires non-null info from the command: url and inputNdsFile are then copied
        // across and code is set to 1. A null result or a thrown exception sets -1 with a message
        // instead.
        try {
            UploadUrlInfo info =yunCommand.GetPresignedUploadUrl(fileName);
            if(info!=null){
                result.url  = info.url;
                result.inputNdsFile = info.inputNdsFile;
                result.setCode(1);
                return result;
            }else {
                result.SetResultStatus(-1, "获取临时授权路径异常");
            }
        } catch (Exception e) {
            result.SetResultStatus(-1, "获取临时授权路径异常:"+e.getMessage());
        }
        // On both failure paths the message set above is replaced by the command's error_msg, so
        // the caller sees whatever text the command recorded.
        result.setMsg(yunCommand.error_msg);
        return result;
    }

    /**
     * 插入任务
     * 插入单个已存在的minio文件为任务
     */
    public InsertTaskResponse InsertTask(InsertTaskRequestDetail request) {
        // The caller must already have filled in the input fields; nothing is uploaded or checked
        // here.
        YunApiRequestCommand yunCommand = new YunApiRequestCommand();
        return yunCommand.InsertTask(request, action_insertTask);
    }

    /**
     * 创造批量任务
     *
     * @param localFilePath 本地文件 如果输入为URL 无效
     */
    public BatchInsertTaskResponse BatchInsertTaskLocalFile(String localFilePath, InsertTaskBaseRequest request) {
        YunApiRequestCommand yunCommand = new YunApiRequestCommand();
        InsertTaskRequestDetail requestDetail = new Parent2Child().ToInsertTaskRequestDetail(request);

        File localFile = new File(localFilePath);
        BatchInsertTaskResponse result = new BatchInsertTaskResponse();

        if (!localFile.exists()) {
            result.SetResultStatus(-1, "本地文件不存在");
            return result;
        }
        //如果result是本地的文件，那么就上传，输入minio文件
        String ndsFile = yunCommand.UploadNdsFile(localFile);
        if (ndsFile.isEmpty()) {
            result.SetResultStatus(-1, "文件上传minio失败");
            return result;
        }
        requestDetail.inputNdsFile = ndsFile;
        requestDetail.inputFileType = 4;
        // Same check, upload and submit sequence as InsertTaskLocalFile, but the response carries
        // a batch number (batchNO) that QueryBatchTask polls.
        return yunCommand.BatchInsertTask(requestDetail, action_batchInsertTask);
    }

    /**
     * 创造批量任务
     * 插入单个已存在的minio文件为任务
     */
    public BatchInsertTaskResponse BatchInsertTask(InsertTaskRequestDetail request) {
        // No upload happens here; request must already reference its input.
        YunApiRequestCommand yunCommand = new YunApiRequestCommand();
        return yunCommand.BatchInsertTask(request, action_batchInsertTask);
    }

    /**
     * 插入部件任务
     *
     * @param localFilePath 本地文件 如果输入为URL 无效
     */
    public InsertTaskResponse InsertPartConverTaskLocalFile(String localFilePath, InsertTaskBaseRequest request) {
        YunApiRequestCommand yunCommand = new YunApiRequestCommand();
        InsertTaskRequestDetail requestDetail = new Parent2Child().ToInsertTaskRequestDetail(request);

        File localFile = new File(localFilePath);
        InsertTaskResponse result = new InsertTaskResponse();

        if (!localFile.exists()) {
            result.SetResultStatus(-1, "本地文件不存在");
            return result;
        }
        //如果result是本地的文件，那么就上传，输入minio文件
        String ndsFile = yunCommand.UploadNdsFile(localFile);
        if (ndsFile.isEmpty()) {
            result.SetResultStatus(-1, "文件上传minio失败");
            return result;
        }
        requestDetail.inputNdsFile = ndsFile;
        requestDetail.inputFileType = 4;
        // Goes through the command's InsertTask with the part path, so the response is an
        // InsertTaskResponse like the ordinary insert.
        return yunCommand.InsertTask(requestDetail, action_insertPartTask);

    }

    /**
     * 插入任务
     * 插入单个已存在的minio文件为任务
     */
    public InsertTaskResponse InsertPartConverTask(InsertTaskRequestDetail request) {
        YunApiRequestCommand yunCommand = new YunApiRequestCommand();
        return yunCommand.InsertTask(request, action_insertPartTask);
    }

    /**
     * 浏览任务
     */
    public InsertTaskResponse InsertHtmlConvertTaskLocalFile(String localFilePath, InsertHtmlConvertTaskBaseRequest request) {
        YunApiRequestCommand yunCommand = new YunApiRequestCommand();
        // Html and convert-format requests store the upload reference in inputFiles rather than
        // inputNdsFile.
        InsertHtmlConvertTaskRequest requestDetail = new Parent2Child().ToInsertHtmlConvertTaskRequest(request);
        File localFile = new File(localFilePath);

        InsertTaskResponse result = new InsertTaskResponse();

        if (!localFile.exists()) {
            result.SetResultStatus(-1, "本地文件不存在");
            return result;
        }
        //如果result是本地的文件，那么就上传，输入minio文件
        String ndsFile = yunCommand.UploadNdsFile(localFile);
        if (ndsFile.isEmpty()) {
            result.SetResultStatus(-1, "文件上传minio失败");
            return result;
        }
        requestDetail.inputFiles = ndsFile;
        requestDetail.inputFileType = 4;
        return yunCommand.InsertHtmlConvertTask(requestDetail, action_insertHtmlTask);

    }

    /**
     * 浏览任务
     */
    public InsertTaskResponse InsertHtmlConvertTask(InsertHtmlConvertTaskRequest request) {
        YunApiRequestCommand yunCommand = new YunApiRequestCommand();
        return yunCommand.InsertHtmlConvertTask(request, action_insertHtmlTask);

    }

    /**
     * 创建转换任务
     */
    public InsertTaskResponse InsertConvertFormatTaskLocalFile(String localFilePath, InsertConvertFormatTaskBaseRequest request) {
        YunApiRequestCommand yunCommand = new YunApiRequestCommand();
        // Converted from the base request type so that inputFiles and inputFileType can be set on
        // the detailed request.
        InsertConvertFormatTaskRequest requestDetail = new Parent2Child().ToInsertConvertFormatTaskRequest(request);
        File localFile = new File(localFilePath);

        InsertTaskResponse result = new InsertTaskResponse();

        if (!localFile.exists()) {
            result.SetResultStatus(-1, "本地文件不存在");
            return result;
        }
        //如果result是本地的文件，那么就上传，输入minio文件
        String ndsFile = yunCommand.UploadNdsFile(localFile);
        if (ndsFile.isEmpty()) {
            result.SetResultStatus(-1, "文件上传minio失败");
            return result;
        }
        requestDetail.inputFiles = ndsFile;
        requestDetail.inputFileType = 4;
        return yunCommand.InsertConvertFormatTask(requestDetail, action_insertConvertFormatTask);

    }

    /**
     * 创建转换任务
     */
    public InsertTaskResponse InsertConvertFormatTask(InsertConvertFormatTaskRequest request) {
        YunApiRequestCommand yunCommand = new YunApiRequestCommand();
        return yunCommand.InsertConvertFormatTask(request, action_insertConvertFormatTask);

    }

    /**
     * 插入任务
     *
     * @param localFilePath 本地文件 如果输入为URL 无效
     */
    public InsertTaskResponse InsertSpecifyConvertTaskLocalFile(String localFilePath, InsertSpecifyConvertTaskRequest request) {
        YunApiRequestCommand yunCommand = new YunApiRequestCommand();
        // Parent2Child is applied even though input and output share one type; the fields set
        // below go on the returned object.
        InsertSpecifyConvertTaskRequest requestDetail = new Parent2Child().InsertSpecifyConvertTask(request);
        File localFile = new File(localFilePath);

        InsertTaskResponse result = new InsertTaskResponse();

        if (!localFile.exists()) {
            result.SetResultStatus(-1, "本地文件不存在");
            return result;
        }
        //如果result是本地的文件，那么就上传，输入minio文件
        String ndsFile = yunCommand.UploadNdsFile(localFile);
        if (ndsFile.isEmpty()) {
            result.SetResultStatus(-1, "文件上传minio失败");
            return result;
        }
        requestDetail.inputFiles = ndsFile;
        requestDetail.inputFileType = 4;
        // Sent to the specify-convert path; the response is returned without further checks.
        return yunCommand.InsertSpecifyConvertTask(requestDetail, action_InsertSpecifyConvertTask);

    }

    /**
     * 创建转换任务
     */
    public InsertTaskResponse InsertSpecifyConvertTask(InsertSpecifyConvertTaskRequest request) {
        YunApiRequestCommand yunCommand = new YunApiRequestCommand();
        return yunCommand.InsertSpecifyConvertTask(request, action_InsertSpecifyConvertTask);

    }

    /**
     * 根据任务编号查询信息
     * 0:未处理 1：处理中 2：成功1  3：失败
     */
    public BaseTaskResponse QueryTask(int taskID) {
        YunApiRequestCommand yunCommand = new YunApiRequestCommand();
        // The status in this response is what the demo polls: values below 2 keep its loop going.
        return yunCommand.QueryTask(taskID, action_queryTask);

    }

    /**
     * 根据任务编号 删除任务
     * 可以多个taskId 逗号隔开 或者单个taskId
     */
    public ResultStatus RemoveTask(String taskIDs) {
        YunApiRequestCommand yunCommand = new YunApiRequestCommand();
        return yunCommand.RemoveTaskRequest(taskIDs, action_removeTask);

    }


    /**
     * 查询任务详情
     */
    public QueryTaskDetailResponse QueryTaskDetail(int taskID) {
        YunApiRequestCommand yunCommand = new YunApiRequestCommand();
        // The response carries outputNdsFiles, which the demo passes to DownloadNdsFile once
        // status reaches 2.
        return yunCommand.QueryTaskDetail(taskID, action_queryTaskDetail);

    }

    /**
     * 查询任务模型信息
     */
    public ModelDataInfoResponse QueryTaskModelInfo(int taskID) {
        YunApiRequestCommand yunCommand = new YunApiRequestCommand();
        // Same per-task query pattern as QueryTaskDetail, against the model-info path.
        return yunCommand.QueryTaskModelInfo(taskID, action_queryTaskModelInfo);

    }

    /**
     * 查询多个任务结果
     */
    public QueryMultiTaskResponse QueryMultiTask(String taskList) {
        YunApiRequestCommand yunCommand = new YunApiRequestCommand();
        // taskList is a comma-separated string, for example "1,2" in the demo, passed along
        // unchanged.
        return yunCommand.QueryMultiTask(taskList, action_queryMultiTask);

    }

    /**
     * 查询任务模型特征
     */
    public ModelFeaturesResponse QueryTaskModelFeatures(int taskID) {
        YunApiRequestCommand yunCommand = new YunApiRequestCommand();
        // Same per-task query pattern, against the model-features path.
        return yunCommand.QueryTaskModelFeatures(taskID, action_queryTaskModelFeatures);

    }


    /**
     * 查询批量任务详情
     */
    public QueryBatchTaskResponse QueryBatchTask(int batchNO) {
        YunApiRequestCommand yunCommand = new YunApiRequestCommand();
        // The demo polls this with the batch number from BatchInsertTask until status reaches 2 or
        // more.
        return yunCommand.QueryBatchTask(batchNO, action_queryBatchTask);

    }

    /**
     * 下载分享简中的nds文件
     */
    public DownloadNdsFileReponse DownloadNdsFile(String ndsFile, String savePath) {
        YunApiRequestCommand yunCommand = new YunApiRequestCommand();
        // Needs no action path; it takes a finished task's output reference and a local directory
        // to save into.
        return yunCommand.DownloadNdsFile(ndsFile, savePath);

    }

}
