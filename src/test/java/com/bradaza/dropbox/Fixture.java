package com.bradaza.dropbox;

import com.bradaza.dropbox.plugin.remote.RemoteManager;
import com.dropbox.client2.android.AndroidAuthSession;

import org.junit.rules.TemporaryFolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;

import javax.imageio.ImageIO;

import standin.DropboxApiServer;

/**
 * A folder that the Dropbox API stand-in serves for one test, with the app's process-wide token
 * state cleared, as in a new process.
 */
public class Fixture extends TemporaryFolder {

    private DropboxApiServer mServer;

    @Override
    protected void before() throws Throwable {
        super.before();
        mServer = DropboxApiServer.start(getRoot());
        TokenHelper.instance = null;
        ((AndroidAuthSession) RemoteManager.getInstance().getDropboxAPI().getSession()).unlink();
    }

    @Override
    protected void after() {
        mServer.stop();
        super.after();
    }

    /**
     * A file at the path under the folder, modified the given minutes before now.
     */
    public File file(String pPath, int pMinutesAgo) throws IOException {
        File lFile = new File(getRoot(), pPath);
        lFile.getParentFile().mkdirs();
        Files.write(lFile.toPath(), pPath.getBytes(StandardCharsets.UTF_8));
        lFile.setLastModified(Instant.now().toEpochMilli() - pMinutesAgo * 60000L);
        return lFile;
    }

    /**
     * A small image in the format its name ends in.
     */
    public void image(String pPath) throws IOException {
        File lFile = file(pPath, 0);
        BufferedImage lImage = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(lImage, pPath.endsWith(".png") ? "png" : "jpeg", lFile);
    }
}
