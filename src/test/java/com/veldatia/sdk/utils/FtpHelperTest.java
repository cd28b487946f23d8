/*
 * Tests FtpHelper against the FTP server that TaskServiceStandIn starts, and against a raw socket
 * thread that answers FTP commands. In the first two tests, a YunapiClient is built and thrown
 * away before the no-argument connectServer. Their expected results rely on that client choosing
 * the service from which FtpHelper fetches its credentials. The third test passes address, user
 * and password directly. Together the tests cover an upload and download round trip, false results
 * on failure, reconnecting after closeConnect, and sending non-ASCII paths as GBK bytes.
 */
package com.veldatia.sdk.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldatia.sdk.YunapiClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.TaskServiceStandIn;

class FtpHelperTest {
    static int httpPort;

    @BeforeAll
    static void startService() throws Exception {
        int ftpPort;
        // Both sockets close when the block ends, releasing the two ports for the service to bind.
        try (ServerSocket http = new ServerSocket(0); ServerSocket ftp = new ServerSocket(0)) {
            httpPort = http.getLocalPort();
            ftpPort = ftp.getLocalPort();
        }
        TaskServiceStandIn.start(httpPort, ftpPort);
    }

    @Test
    void uploadsAndLoadsWithTheCredentialsTheServiceHandsOut(@TempDir Path dir) throws Exception {
        new YunapiClient("partner", "secret", "http://127.0.0.1:" + httpPort);
        byte[] bytes = "model bytes".getBytes(StandardCharsets.UTF_8);
        Path local = Files.write(dir.resolve("model.zip"), bytes);

        FtpHelper ftp = new FtpHelper();
        assertTrue(ftp.connectServer());
        // The file is read back as model.zip although it was uploaded to abc/model.zip, and the
        // test expects both names to reach the same file.
        assertTrue(ftp.uploadFile(local.toString(), "abc/model.zip"));
        Path back = dir.resolve("back.zip");
        assertTrue(ftp.loadFile("model.zip", back.toString()));
        assertArrayEquals(bytes, Files.readAllBytes(back));
        ftp.closeConnect();
    }

    @Test
    void failuresReportFalseAndAClosedConnectionIsOpenedAgain(@TempDir Path dir) throws Exception {
        // A port opened and closed at once has nothing listening, so connectServer is expected to
        // fail to get credentials and return false.
        try (ServerSocket closed = new ServerSocket(0)) {
            new YunapiClient("partner", "secret", "http://127.0.0.1:" + closed.getLocalPort());
        }
        assertFalse(new FtpHelper().connectServer());

        new YunapiClient("partner", "secret", "http://127.0.0.1:" + httpPort);
        FtpHelper ftp = new FtpHelper();
        assertTrue(ftp.connectServer());
        // The target folder does not exist, so writing the download fails, and loadFile must
        // report false instead of throwing.
        assertFalse(ftp.loadFile("model.zip", dir.resolve("no/folder/back.zip").toString()));
        ftp.closeConnect();
        // Calling connectServer after closeConnect must open a working session again, as the
        // upload that follows shows.
        assertTrue(ftp.connectServer());
        assertTrue(ftp.uploadFile(Files.write(dir.resolve("again.zip"), new byte[]{1}).toString(), "abc/again.zip"));
        ftp.closeConnect();
    }

    @Test
    void sendsChineseNamesInGbkOnce(@TempDir Path dir) throws Exception {
        // the real server reads GBK; this one answers each command and keeps the bytes of each line
        List<String> lines = new CopyOnWriteArrayList<>();
        try (ServerSocket server = new ServerSocket(0)) {
            Thread fake = new Thread(() -> {
                try (Socket socket = server.accept();
                     BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                     Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.ISO_8859_1)) {
                    out.write("220 ready\r\n");
                    out.flush();
                    // ISO-8859-1 maps each byte to one char, so each stored line keeps the exact
                    // bytes the client sent.
                    for (String line; (line = in.readLine()) != null; out.flush()) {
                        lines.add(line);
                        String command = line.split(" ")[0];
                        // 230 after USER means logged in without a password. CWD and RETR get 550,
                        // so the folder looks missing and the download fails. Every other command
                        // gets 200.
                        out.write(command.equals("USER") ? "230 in\r\n" : command.equals("MKD") ? "257 made\r\n"
                                : command.equals("CWD") || command.equals("RETR") ? "550 none\r\n" : "200 ok\r\n");
                    }
                } catch (IOException e) {
                    lines.add(e.toString());
                }
            });
            fake.start();
            FtpHelper ftp = new FtpHelper();
            assertTrue(ftp.connectServer("ftp://127.0.0.1:" + server.getLocalPort(), "user", "password"));
            // Only the folder part, 中文, is expected to appear in an MKD command.
            assertTrue(ftp.CreateDirecroty("中文/a.zip"));
            ftp.downloadFtpFile("图纸.zip", dir.resolve("a.zip").toString());
            // Waits at most ten seconds for the server thread to finish reading before the socket
            // is closed.
            fake.join(10000);
        }
        // Encoding to GBK and reading back as ISO-8859-1 gives the exact bytes expected on the
        // wire; a name sent as UTF-8 or encoded twice would not match.
        assertTrue(lines.contains(new String("MKD 中文".getBytes("GBK"), StandardCharsets.ISO_8859_1)), lines.toString());
        assertTrue(lines.contains(new String("RETR 图纸.zip".getBytes("GBK"), StandardCharsets.ISO_8859_1)), lines.toString());
    }
}
