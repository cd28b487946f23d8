/*
 * Runs the client end to end against a local server. It builds one YunapiClient, then submits each
 * task kind in turn and, for most of them, polls until done and downloads the output. Each polling
 * block queries once, re-queries every two seconds while the response code is 1 and status is
 * below 2, and downloads only when status ends at 2. The same taskList string is used at the end
 * for both a multi-task query and removal.
 */
import com.fasterxml.jackson.databind.ObjectMapper;
import com.veldatia.sdk.YunapiClient;
import com.veldatia.sdk.models.BaseTaskResponse;
import com.veldatia.sdk.models.BatchInsertTaskResponse;
import com.veldatia.sdk.models.InsertConvertFormatTaskRequest;
import com.veldatia.sdk.models.InsertHtmlConvertTaskBaseRequest;
import com.veldatia.sdk.models.InsertSpecifyConvertTaskRequest;
import com.veldatia.sdk.models.InsertTaskBaseRequest;
import com.veldatia.sdk.models.InsertTaskRequestDetail;
import com.veldatia.sdk.models.InsertTaskResponse;
import com.veldatia.sdk.models.QueryBatchTaskResponse;
import com.veldatia.sdk.models.QueryTaskDetailResponse;
import com.veldatia.sdk.models.ResultStatus;

public class demo {
    public static void main(String[] args) {
        // 本地测试文件
        String file = "F:\\temp\\3D中文.sldprt";
        // 转换后下载到本地保存目录
        String saveFile = "F:\\temp\\download";
        //创建客户端 并且缓存
        YunapiClient client = new YunapiClient("xxxx", "YOUR_SECRET_KEY","http://127.0.0.1:8090");

        //---------------------------插入单个已存在的本地文件为任务--------------------

        // 前端需要添加参数
        InsertSpecifyConvertTaskRequest request = new InsertSpecifyConvertTaskRequest();
        // Only these three fields are set by hand; InsertSpecifyConvertTaskLocalFile fills in the
        // upload reference and inputFileType.
        request.priority = 1;
        request.viewType = "3D";
        request.taskType = 10;

        // 自动上传本地文件到minio,然后创建任务
        InsertTaskResponse res = client.InsertSpecifyConvertTaskLocalFile(file,request);
        // A taskID of 0 or less means no task was created, so polling is skipped.
        System.out.println(res.taskID);
        // 根据插入任务id循环遍历
        if (res.taskID > 0) {
            // Trace: if the first query returns code 1 and status 1, the loop re-queries at once,
            // then sleeps 2 seconds before testing again. Attempts are not capped, so a task that
            // stays below 2 keeps the loop running. A code other than 1 ends the loop whatever the
            // status is.
            try {
                // 查询任务，轮询是否完成
                QueryTaskDetailResponse info = client.QueryTaskDetail(res.taskID);
                //完成后退出循环
                while (info.getCode() == 1 && info.status < 2) {
                    info = client.QueryTaskDetail(res.taskID);
                    //每次加定时器
                    Thread.sleep(2000);
                }
                // 0 未成功1  生成中处理2，成功，3失败，
                // 完成后，下载到本地
                if (info.status == 2) {
                    // The loop also exits with status 3 or a non-1 code, and then nothing is
                    // downloaded; this block does not print the download response the way the
                    // later blocks do.
                    client.DownloadNdsFile(info.outputNdsFiles, saveFile);
                }

            } catch (Exception e) {
                System.out.println("error:" + e.getMessage());
            }
        }


        //--------------------对已经上传minio的文件，进行转换结果------------------

        String ndsDownFile = "http://xxx/3Da2d.zip";
        // The input comes from a URL here, so inputURL and inputFileType 5 are set by hand and
        // InsertTask uploads nothing.
        InsertTaskRequestDetail request4 = new InsertTaskRequestDetail();
        request4.priority = 1;
        request4.mainFile = "3D.sldprt";
        request4.inputURL = ndsDownFile;
        request4.inputFileType=5;

        // 插入任务
        InsertTaskResponse res4 = client.InsertTask(request4);
        System.out.println(res4.taskID);
        // 根据插入任务id循环遍历
        if (res4.taskID > 0) {
            try {
                // 查询任务，轮询是否完成
                QueryTaskDetailResponse info = client.QueryTaskDetail(res4.taskID);
                //完成后退出循环
                while (info.getCode() == 1 && info.status < 2) {
                    info = client.QueryTaskDetail(res4.taskID);
                    //每次加定时器
                    Thread.sleep(2000);
                }
                // 0 未成功1  生成中处理2，成功，3失败，
                // 完成后，下载到本地
                if (info.status == 2) {
                    ResultStatus rs = client.DownloadNdsFile(info.outputNdsFiles, saveFile);
                    System.out.println("下载code:"+rs.getCode()+" msg:"+rs.getMsg());
                }

            } catch (Exception e) {
                System.out.println("error:" + e.getMessage());
            }
        }
        //-------------------批量插入任务-----------------------
        InsertTaskRequestDetail request2 = new InsertTaskRequestDetail();
        // Only priority is set; BatchInsertTaskLocalFile adds the upload reference and
        // inputFileType.
        request2.priority = 1;

        // 自动上传本地文件到minio,然后创建任务
        BatchInsertTaskResponse res2 = client.BatchInsertTaskLocalFile(file,request2);

        client.BatchInsertTask(request2);

        // batchNO plays the role that taskID plays above: polling runs only when it is positive.
        System.out.println(res2.batchNO);
        // 根据插入任务id循环遍历
        if (res2.batchNO > 0) {
            try {
                // 查询任务，轮询是否完成
                QueryBatchTaskResponse info = client.QueryBatchTask(res2.batchNO);
                //完成后退出循环
                while (info.getCode() == 1 && info.status < 2) {
                    info = client.QueryBatchTask(res2.batchNO);
                    //每次加定时器
                    Thread.sleep(2000);
                }
                // Jackson serialises the final response whatever its status, so a failed batch is
                // printed here too.
                System.out.println("批量插入成功 :" + new ObjectMapper().writeValueAsString(info));


            } catch (Exception e) {
                System.out.println("error:" + e.getMessage());
            }
        }

        //------------------部件插入任务-----------------------
        file = "F:\\temp\\23.zip";
        //部件插入任务
        InsertTaskBaseRequest part = new InsertConvertFormatTaskRequest();
        part.priority = 1;
        part.mainFile = "";
        InsertTaskResponse resPart =client.InsertPartConverTaskLocalFile(file,part);
        System.out.println(resPart.taskID);
        // 根据插入任务id循环遍历
        if (resPart.taskID > 0) {
            // Part and browse tasks poll QueryTask instead of QueryTaskDetail, with the same loop
            // rules.
            try {
                // 查询任务，轮询是否完成
                BaseTaskResponse info = client.QueryTask(resPart.taskID);
                //完成后退出循环
                while (info.getCode() == 1 && info.status < 2) {

                    info = client.QueryTask(resPart.taskID);
                    //每次加定时器
                    Thread.sleep(2000);
                }
                // 0 未成功1  生成中处理2，成功，3失败，
                // 完成后，下载到本地
                if (info.status == 2) {
                    ResultStatus rs = client.DownloadNdsFile(info.outputNdsFiles, saveFile);
                    System.out.println("下载code:"+rs.getCode()+" msg:"+rs.getMsg());
                }

            } catch (Exception e) {
                System.out.println("error:" + e.getMessage());
            }
        }

        //---------------------浏览任务----------------------------------
        file = "F:\\temp\\32.zip";
        //浏览任务
        InsertHtmlConvertTaskBaseRequest requestBrowser = new InsertHtmlConvertTaskBaseRequest();
        // viewerType is the only field set; the client method puts the upload reference into
        // inputFiles.
        requestBrowser.viewerType = 1;
        // 自动上传本地文件到minio,然后创建任务
        InsertTaskResponse resBrowser = client.InsertHtmlConvertTaskLocalFile(file,requestBrowser);
        System.out.println(resBrowser.taskID);
        // 根据插入任务id循环遍历
        if (resBrowser.taskID > 0) {
            try {
                // 查询任务，轮询是否完成
                BaseTaskResponse info = client.QueryTask(resBrowser.taskID);
                //完成后退出循环
                while (info.getCode() == 1 && info.status < 2) {

                    info = client.QueryTask(resBrowser.taskID);
                    //每次加定时器
                    Thread.sleep(2000);
                }
                // 0 未成功1  生成中处理2，成功，3失败，
                // 完成后，下载到本地
                if (info.status == 2) {
                    ResultStatus rs = client.DownloadNdsFile(info.outputNdsFiles, saveFile);
                    System.out.println("下载code:"+rs.getCode()+" msg:"+rs.getMsg());
                }

            } catch (Exception e) {
                System.out.println("error:" + e.getMessage());
            }
        }

        //--------------------对已经上传minio的文件-------------
        ndsDownFile = "http://xxx/3Da2d.zip";
        // Format conversion from a URL: the requested output extension goes in outputExt, and
        // inputFiles holds the URL with inputFileType 5. The response is not kept or polled.
        InsertConvertFormatTaskRequest request5 = new InsertConvertFormatTaskRequest();
        request5.outputExt=".step";
        request5.inputFiles = ndsDownFile;
        request5.inputFileType=5;
        client.InsertConvertFormatTask(request5);



        //--------------------查询多个任务----------------------

        String taskList = "1,2";
        // The same comma-separated list is passed to RemoveTask next, so the tasks queried here
        // are the ones deleted.
        client.QueryMultiTask(taskList);

        //---------------------删除任务----------------------
        // 根据插入任务id 删除任务
        client.RemoveTask(taskList);
    }
}
