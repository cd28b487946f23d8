package com.veldatia.sdk.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldatia.sdk.YunapiClient;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.TaskServiceStandIn;

class FtpHelperTest {

    @Test
    void uploadsAndLoadsWithTheCredentialsTheServiceHandsOut(@TempDir Path dir) throws Exception {
        int httpPort;
        int ftpPort;
        try (ServerSocket http = new ServerSocket(0); ServerSocket ftp = new ServerSocket(0)) {
            httpPort = http.getLocalPort();
            ftpPort = ftp.getLocalPort();
        }
        TaskServiceStandIn.start(httpPort, ftpPort);
        new YunapiClient("partner", "secret", "http://127.0.0.1:" + httpPort);
        byte[] bytes = "model bytes".getBytes(StandardCharsets.UTF_8);
        Path local = Files.write(dir.resolve("model.zip"), bytes);

        FtpHelper ftp = new FtpHelper();
        assertTrue(ftp.connectServer());
        assertTrue(ftp.uploadFile(local.toString(), "abc/model.zip"));
        Path back = dir.resolve("back.zip");
        assertTrue(ftp.loadFile("model.zip", back.toString()));
        assertArrayEquals(bytes, Files.readAllBytes(back));
        ftp.closeConnect();
    }
}
