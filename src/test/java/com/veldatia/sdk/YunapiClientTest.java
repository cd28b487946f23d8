/*
 * Runs YunapiClient end to end against TaskServiceStandIn, which is started once on two free
 * ports; each test gets a fresh client pointed at its HTTP address. Tests write local files into a
 * JUnit temporary folder and upload them through the client. They then read the returned codes,
 * task IDs, statuses and Base64 output addresses back through the query and download calls. A few
 * tests point the client at a port that was just released, to check the failure results: code -1
 * with a message. Code 1 is read as success, and status 2 as a finished task.
 */
package com.veldatia.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldatia.sdk.models.BaseTaskResponse;
import com.veldatia.sdk.models.BatchInsertTaskResponse;
import com.veldatia.sdk.models.DownloadNdsFileReponse;
import com.veldatia.sdk.models.InsertConvertFormatTaskBaseRequest;
import com.veldatia.sdk.models.InsertHtmlConvertTaskBaseRequest;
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

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.TaskServiceStandIn;

class YunapiClientTest {
    static String address;
    /**
     * JUnit gives each test its own new folder, so the same file names can be reused across tests.
     */
    @TempDir
    Path dir;
    YunapiClient client;

    @BeforeAll
    static void startService() throws Exception {
        // freePort closes its socket before returning, so the port is only very likely still free
        // when the service binds it.
        int httpPort = freePort();
        TaskServiceStandIn.start(httpPort, freePort());
        address = "http://127.0.0.1:" + httpPort;
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeEach
    void newClient() {
        // A new client for every test, so a test that reassigns client to another address does not
        // affect the others.
        client = new YunapiClient("partner", "secret", address);
    }

    String file(String name, String text) throws IOException {
        return Files.write(dir.resolve(name), text.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * With this service a task is converted inside the insert call, so the ID returned here
     * already belongs to a task with status 2.
     */
    int finishedTask(String name, String text) throws IOException {
        return client.InsertTaskLocalFile(file(name, text), new InsertTaskBaseRequest()).taskID;
    }

    @Test
    void getPresignedUploadUrl() {
        UploadUrlInfoResponse info = client.GetPresignedUploadUrl("a.prt");
        assertEquals(1, info.getCode());
        assertTrue(info.url.startsWith(address));
        // The service builds inputNdsFile as a counter, a slash and the file name, for example
        // "1/a.prt".
        assertTrue(info.inputNdsFile.endsWith("a.prt"));
    }

    @Test
    void insertTaskLocalFileThenQueryTask() throws IOException {
        InsertTaskResponse res = client.InsertTaskLocalFile(file("part.prt", "solid"), new InsertTaskBaseRequest());
        assertTrue(res.taskID > 0);
        BaseTaskResponse info = client.QueryTask(res.taskID);
        assertEquals(1, info.getCode());
        assertEquals(2, info.status);
    }

    @Test
    void insertTaskOnAFileOnTheServer() throws IOException {
        BaseTaskResponse done = client.QueryTask(finishedTask("part.prt", "solid"));
        InsertTaskRequestDetail request = new InsertTaskRequestDetail();
        // outputNdsFiles is the Base64 of a download URL on the same service. Decoding it and
        // sending it as inputURL makes the service fetch the earlier output over HTTP while it
        // handles this request.
        request.inputURL = new String(Base64.getDecoder().decode(done.outputNdsFiles), StandardCharsets.UTF_8);
        request.inputFileType = 5;
        InsertTaskResponse res = client.InsertTask(request);
        assertTrue(res.taskID > 0);
        assertEquals(2, client.QueryTask(res.taskID).status);
    }

    @Test
    void batchInsertTaskLocalFileThenQueryBatchTask() throws IOException {
        // Each entry's content is its own name. Every non-directory entry becomes one child task
        // in zip order, which is why index 1 is expected to be b.prt.
        Path zip = dir.resolve("models.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            for (String name : new String[]{"a.prt", "b.prt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        BatchInsertTaskResponse res = client.BatchInsertTaskLocalFile(zip.toString(), new InsertTaskBaseRequest());
        assertEquals(1, res.getCode());
        QueryBatchTaskResponse batch = client.QueryBatchTask(res.batchNO);
        assertEquals(1, batch.getCode());
        // The batch status is the highest child status, starting from 2, so 2 means no child
        // failed.
        assertEquals(2, batch.status);
        assertEquals(2, batch.childList.size());
        assertEquals("b.prt", batch.childList.get(1).filePath);
    }

    @Test
    void insertPartConverTaskLocalFile() throws IOException {
        InsertTaskResponse res = client.InsertPartConverTaskLocalFile(file("23.zip", "part"), new InsertTaskBaseRequest());
        assertEquals(2, client.QueryTask(res.taskID).status);
    }

    @Test
    void insertHtmlConvertTaskLocalFile() throws IOException {
        InsertTaskResponse res = client.InsertHtmlConvertTaskLocalFile(file("32.zip", "viewer"), new InsertHtmlConvertTaskBaseRequest());
        assertEquals(2, client.QueryTask(res.taskID).status);
    }

    @Test
    void insertConvertFormatTaskLocalFile() throws IOException {
        InsertConvertFormatTaskBaseRequest request = new InsertConvertFormatTaskBaseRequest();
        // The service uses outputExt as the extension of the output file, for example "7.step"; an
        // empty outputExt would give ".zip".
        request.outputExt = ".step";
        InsertTaskResponse res = client.InsertConvertFormatTaskLocalFile(file("part.prt", "solid"), request);
        DownloadNdsFileReponse download = client.DownloadNdsFile(client.QueryTask(res.taskID).outputNdsFiles, dir.toString());
        assertTrue(download.downloadPath.endsWith(".step"));
    }

    @Test
    void insertSpecifyConvertTaskLocalFileThenQueryTaskDetail() throws IOException {
        InsertSpecifyConvertTaskRequest request = new InsertSpecifyConvertTaskRequest();
        request.taskType = 10;
        request.viewType = "3D";
        // A non-ASCII file name, which must come back unchanged in inputFileName after the upload
        // and the form request.
        InsertTaskResponse res = client.InsertSpecifyConvertTaskLocalFile(file("3D中文.sldprt", "solid"), request);
        QueryTaskDetailResponse detail = client.QueryTaskDetail(res.taskID);
        assertEquals(1, detail.getCode());
        assertEquals(2, detail.status);
        assertEquals("3D中文.sldprt", detail.inputFileName);
    }

    @Test
    void queryMultiTask() throws IOException {
        int first = finishedTask("a.prt", "a");
        int second = finishedTask("b.prt", "b");
        // taskList is a comma-separated ID list, such as "3,4"; the service answers in list order,
        // so data.get(1) is the second task.
        QueryMultiTaskResponse res = client.QueryMultiTask(first + "," + second);
        assertEquals(1, res.getCode());
        assertEquals(second, res.data.get(1).taskID);
        assertEquals(2, res.data.get(0).status);
    }

    @Test
    void removeTask() throws IOException {
        int taskID = finishedTask("a.prt", "a");
        assertEquals(1, client.RemoveTask(String.valueOf(taskID)).getCode());
        // Once the task is removed, its ID is unknown to the service, so the query is expected to
        // fail with -1.
        assertEquals(-1, client.QueryTask(taskID).getCode());
    }

    @Test
    void queryTaskModelInfoAndFeatures() throws IOException {
        int taskID = finishedTask("a.prt", "a");
        ModelDataInfoResponse info = client.QueryTaskModelInfo(taskID);
        assertEquals(1, info.getCode());
        // The model URLs carry the task ID as a path segment, for example /model/7/modelInfo.json.
        assertTrue(info.modelInfoURL.contains(String.valueOf(taskID)));
        ModelFeaturesResponse features = client.QueryTaskModelFeatures(taskID);
        assertEquals(1, features.getCode());
        assertEquals(2, features.status);
        assertTrue(features.modelFeaturesUrl.startsWith(address));
    }

    @Test
    void downloadNdsFileHoldsTheUploadedBytes() throws IOException {
        BaseTaskResponse done = client.QueryTask(finishedTask("part.prt", "solid bytes"));
        DownloadNdsFileReponse res = client.DownloadNdsFile(done.outputNdsFiles, dir.toString());
        assertEquals(1, res.getCode());
        // The download is the zip the service made, holding the uploaded bytes under the original
        // file name.
        try (ZipFile zip = new ZipFile(res.downloadPath)) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // entry as one token.
            Scanner entry = new Scanner(zip.getInputStream(zip.getEntry("part.prt")), "UTF-8").useDelimiter("\\A");
            assertEquals("solid bytes", entry.next());
        }
    }

    @Test
    void downloadsInTheSameSecondKeepEachFile() throws IOException {
        String outputNdsFiles = client.QueryTask(finishedTask("part.prt", "solid")).outputNdsFiles;
        Set<String> paths = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            // Three downloads of the same output into one folder must give three different paths,
            // so none overwrites another.
            paths.add(client.DownloadNdsFile(outputNdsFiles, dir.toString()).downloadPath);
        }
        assertEquals(3, paths.size());
    }

    @Test
    void missingLocalFileReachesNoServer() throws IOException {
        // The port was just released, so nothing is expected to answer there. The shared message
        // below shows the missing file is reported before any request is made.
        client = new YunapiClient("partner", "secret", "http://127.0.0.1:" + freePort());
        String missing = dir.resolve("missing.prt").toString();
        ResultStatus[] results = {
                client.InsertTaskLocalFile(missing, new InsertTaskBaseRequest()),
                client.BatchInsertTaskLocalFile(missing, new InsertTaskBaseRequest()),
                client.InsertPartConverTaskLocalFile(missing, new InsertTaskBaseRequest()),
                client.InsertHtmlConvertTaskLocalFile(missing, new InsertHtmlConvertTaskBaseRequest()),
                client.InsertConvertFormatTaskLocalFile(missing, new InsertConvertFormatTaskBaseRequest()),
                client.InsertSpecifyConvertTaskLocalFile(missing, new InsertSpecifyConvertTaskRequest())};
        for (ResultStatus result : results) {
            assertEquals(-1, result.getCode());
            assertEquals("本地文件不存在", result.getMsg());
        }
    }

    @Test
    void noServerFailsUploadAndPresignedUrl() throws IOException {
        // The file exists before the client is switched to the dead port, so only the connection
        // fails, giving the upload message instead of the missing-file one.
        String local = file("part.prt", "solid");
        client = new YunapiClient("partner", "secret", "http://127.0.0.1:" + freePort());
        InsertTaskResponse res = client.InsertTaskLocalFile(local, new InsertTaskBaseRequest());
        assertEquals(-1, res.getCode());
        assertEquals("文件上传minio失败", res.getMsg());
        UploadUrlInfoResponse info = client.GetPresignedUploadUrl("part.prt");
        assertEquals(-1, info.getCode());
        // Only a non-empty message is checked, since its text comes from the connection error.
        assertFalse(info.getMsg().isEmpty());
    }

    @Test
    void refusedCallsCarryTheServiceMessage() {
        // An empty request has no input field, so the service throws. The expected message joins a
        // prefix with the service's own text, and taskID stays at its default of 0.
        InsertTaskResponse res = client.InsertTask(new InsertTaskRequestDetail());
        assertEquals(-1, res.getCode());
        assertEquals("插入任务失败,缺少输入文件", res.getMsg());
        assertEquals(0, res.taskID);
        QueryTaskDetailResponse detail = client.QueryTaskDetail(99999);
        assertEquals(-1, detail.getCode());
        assertEquals("查询任务失败,任务不存在:99999", detail.getMsg());
    }

    @Test
    void downloadNdsFileRefusesBadNames() {
        // Text that is not Base64, and a URL whose last path segment "output" has no extension,
        // must both give -1.
        assertEquals(-1, client.DownloadNdsFile("not base64!", dir.toString()).getCode());
        String noExtension = Base64.getEncoder().encodeToString((address + "/files/output?download").getBytes(StandardCharsets.UTF_8));
        assertEquals(-1, client.DownloadNdsFile(noExtension, dir.toString()).getCode());
    }
}
