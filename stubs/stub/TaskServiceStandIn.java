/*
 * Stand-in for the cloud task service, the CAD conversion server that the SDK calls and that can't
 * be had here. It converts nothing: tasks live in memory and files in a temporary folder, and each
 * "conversion" packs the input file into a zip. It serves FTP through Apache FtpServer, and it
 * checks no partnerID or secretKey. For the demo and the tests only.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every task is finished before the insert request returns, with status 2, or 3 with error type 1
 * when its input can't be read, so a query never sees a task still running. A batch reports the
 * highest status among its children, and a zip input yields one child per file entry, or a single
 * child when it has none or can't be read. All replies are HTTP 200 with a JSON body; a failed
 * action gives status code -1 and the exception message.
 */
public class TaskServiceStandIn {
    private static final String API = "/nds_requests/Common/";
    private static final String FILES = "/files/";
    private static final String FTP_USER = "ndsftp";
    private static final String FTP_PASSWORD = "ndspass";

    private final Path folder;
    private final int httpPort;
    private final int ftpPort;
    private final AtomicInteger uploadIDs = new AtomicInteger();
    private final AtomicInteger taskIDs = new AtomicInteger();
    private final AtomicInteger batchNOs = new AtomicInteger();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final Map<Integer, List<Task>> batches = new ConcurrentHashMap<>();

    private static class Task {
        int id;
        int status;
        int taskType;
        String inputName;
        long inputSize;
        long outputSize;
        String outputNdsFiles;
        Integer errorType;
        String errorDescription;
    }

    public static void main(String[] args) throws Exception {
        TaskServiceStandIn service = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
                args.length > 1 ? Integer.parseInt(args[1]) : 2121);
        System.out.println("task service stand-in: http://127.0.0.1:" + service.httpPort + ", ftp://127.0.0.1:"
                + service.ftpPort + ", files in " + service.folder);
    }

    /** Starts the HTTP service and the FTP server on 127.0.0.1. */
    public static TaskServiceStandIn start(int httpPort, int ftpPort) throws Exception {
        TaskServiceStandIn service = new TaskServiceStandIn(httpPort, ftpPort);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext(API, service::api);
        http.createContext(FILES, service::files);
        // a task may fetch its input from this same server, so requests need more than one thread
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        FtpServerFactory ftp = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(ftpPort);
        ftp.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(FTP_USER);
        user.setPassword(FTP_PASSWORD);
        user.setHomeDirectory(Files.createDirectories(service.folder.resolve("ftp")).toString());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        ftp.getUserManager().save(user);
        ftp.createServer().start();
        return service;
    }

    private TaskServiceStandIn(int httpPort, int ftpPort) throws IOException {
        this.folder = Files.createTempDirectory("task-service-stand-in");
        this.httpPort = httpPort;
        this.ftpPort = ftpPort;
    }

    private void api(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring(API.length());
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        JSONObject reply = new JSONObject();
        int code = 1;
        String msg = "";
        try {
            reply.put("data", answer(action, body));
        } catch (Exception e) {
            code = -1;
            msg = String.valueOf(e.getMessage());
        }
        reply.put("status", new JSONObject().put("code", code).put("msg", msg));
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Object answer(String action, String body) throws Exception {
        if (action.equals("GetPresignedUploadUrl")) {
            String inputNdsFile = uploadIDs.incrementAndGet() + "/" + new JSONObject(body).getString("fileName");
            return new JSONObject().put("url", address(FILES + inputNdsFile, null)).put("inputNdsFile", inputNdsFile);
        }
        // form bodies as the SDK builds them: key=value joined by '&', values not URL-encoded
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String outputExt = form.getOrDefault("outputExt", "");
        String ext = outputExt.isEmpty() ? ".zip" : outputExt;
        switch (action) {
            case "InsertTask":
            case "InsertPartConvertAddTask":
            case "InsertHtmlConvertTask":
            case "InsertConvertFormatTask":
            case "InsertSpecifyConvertTask": {
                String input = input(form);
                Task task = convert(nameOf(input), () -> read(input), ext);
                task.taskType = Integer.parseInt(form.getOrDefault("taskType", "0"));
                return new JSONObject().put("taskID", task.id);
            }
            case "BatchInsertTask": {
                String input = input(form);
                List<Task> children = new ArrayList<>();
                if (nameOf(input).toLowerCase().endsWith(".zip")) {
                    try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(read(input)))) {
                        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                            if (!entry.isDirectory()) {
                                byte[] bytes = readAll(zip);
                                children.add(convert(entry.getName(), () -> bytes, ext));
                            }
                        }
                    } catch (IOException e) {
                        // an unreadable zip becomes one failed child below
                    }
                }
                if (children.isEmpty()) {
                    children.add(convert(nameOf(input), () -> read(input), ext));
                }
                int batchNO = batchNOs.incrementAndGet();
                batches.put(batchNO, children);
                return new JSONObject().put("batchNO", batchNO);
            }
            case "QueryTask":
                return query(task(form.get("taskID")));
            case "QueryTaskDetail": {
                Task task = task(form.get("taskID"));
                return query(task).put("inputFileName", task.inputName).put("inputFileSize", task.inputSize)
                        .put("outputFileSize", task.outputSize).put("taskType", task.taskType);
            }
            case "QueryBatchTask": {
                List<Task> children = batches.get(Integer.parseInt(form.get("batchNO")));
                if (children == null) {
                    throw new IllegalStateException("批次不存在:" + form.get("batchNO"));
                }
                JSONArray childList = new JSONArray();
                int status = 2;
                for (Task child : children) {
                    childList.put(query(child).put("taskId", child.id).put("filePath", child.inputName));
                    status = Math.max(status, child.status);
                }
                return new JSONObject().put("status", status).put("childList", childList);
            }
            case "QueryMultiTask": {
                JSONArray items = new JSONArray();
                for (String id : form.get("taskList").split(",")) {
                    Task task = tasks.get(Integer.parseInt(id.trim()));
                    if (task != null) {
                        items.put(query(task));
                    }
                }
                return items;
            }
            case "RemoveTask": {
                boolean removed = false;
                for (String id : form.get("taskList").split(",")) {
                    removed |= tasks.remove(Integer.parseInt(id.trim())) != null;
                }
                if (!removed) {
                    throw new IllegalStateException("任务不存在:" + form.get("taskList"));
                }
                return null;
            }
            case "QueryTaskModelInfo": {
                String model = "/model/" + task(form.get("taskID")).id + "/";
                return new JSONObject().put("modelInfoURL", address(model + "modelInfo.json", null))
                        .put("propertyInfoURL", address(model + "propertyInfo.json", null))
                        .put("pmiInfoURL", address(model + "pmiInfo.json", null));
            }
            case "QueryTaskModelFeatures": {
                Task task = task(form.get("taskID"));
                return new JSONObject().put("status", task.status)
                        .put("modelFeaturesUrl", address("/model/" + task.id + "/features.json", null));
            }
            case "GetFTPInfo":
                // FtpHelper deletes every "abc" from the Base64 credentials before decoding them
                return new JSONObject().put("ftp", "ftp://127.0.0.1:" + ftpPort)
                        .put("ftpUserName", withCryptKey(FTP_USER)).put("ftpPassword", withCryptKey(FTP_PASSWORD));
            default:
                throw new IllegalStateException("未知接口:" + action);
        }
    }

    /** The first non-empty of inputNdsFile, inputURL and inputFiles. */
    private static String input(Map<String, String> form) {
        for (String key : new String[]{"inputNdsFile", "inputURL", "inputFiles"}) {
            if (!form.getOrDefault(key, "").isEmpty()) {
                return form.get(key);
            }
        }
        throw new IllegalStateException("缺少输入文件");
    }

    private static String nameOf(String input) {
        String path = input.split("\\?")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** An http address is fetched; any other value names a stored upload. */
    private byte[] read(String input) throws IOException {
        if (!input.startsWith("http://") && !input.startsWith("https://")) {
            return Files.readAllBytes(folder.resolve(input));
        }
        URLConnection connection = URI.create(input).toURL().openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            return readAll(in);
        }
    }

    /** A new task whose output is a zip that holds the input file under its own name. */
    private Task convert(String name, Callable<byte[]> input, String ext) {
        Task task = new Task();
        task.id = taskIDs.incrementAndGet();
        task.inputName = name;
        tasks.put(task.id, task);
        try {
            byte[] bytes = input.call();
            Path output = folder.resolve(task.id + ext);
            try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(output))) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(bytes);
            }
            task.inputSize = bytes.length;
            task.outputSize = Files.size(output);
            task.outputNdsFiles = Base64.getEncoder().encodeToString(
                    address(FILES + output.getFileName(), "download").getBytes(StandardCharsets.UTF_8));
            task.status = 2;
        } catch (Exception e) {
            task.status = 3;
            task.errorType = 1;
            task.errorDescription = "输入文件无法读取:" + e;
        }
        return task;
    }

    private Task task(String taskID) {
        Task task = tasks.get(Integer.parseInt(taskID));
        if (task == null) {
            throw new IllegalStateException("任务不存在:" + taskID);
        }
        return task;
    }

    private static JSONObject query(Task task) {
        return new JSONObject().put("taskID", task.id).put("status", task.status)
                .put("outputNdsFiles", task.outputNdsFiles).put("errorType", task.errorType)
                .put("errorDescription", task.errorDescription);
    }

    private static String withCryptKey(String text) {
        String encoded = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        return encoded.substring(0, 2) + "abc" + encoded.substring(2);
    }

    private String address(String path, String query) throws Exception {
        return new URI("http", null, "127.0.0.1", httpPort, path, query, null).toASCIIString();
    }

    /** PUT stores the body under the path, as a presigned upload address does; GET returns it. */
    private void files(HttpExchange exchange) throws IOException {
        Path file = folder.resolve(exchange.getRequestURI().getPath().substring(FILES.length()));
        if (exchange.getRequestMethod().equals("PUT")) {
            Files.createDirectories(file.getParent());
            Files.copy(exchange.getRequestBody(), file, StandardCopyOption.REPLACE_EXISTING);
            send(exchange, 200, new byte[0]);
        } else if (Files.isRegularFile(file)) {
            send(exchange, 200, Files.readAllBytes(file));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
