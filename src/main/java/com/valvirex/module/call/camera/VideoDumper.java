/*
 * Writes raw frame byte arrays to timestamped .yuv files in a fixed folder on external storage,
 * starting a new file about every two minutes. One lazily created instance holds the enable flag,
 * the open stream and the last rotation time, so every caller writes into the same file. init
 * empties the folder once, setDumpEnabled turns writing on, writeFrame appends or rotates, and
 * release turns writing off and closes the stream.
 */
package com.valvirex.module.call.camera;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

public class VideoDumper {

    private final Logger logger = Logger.getLogger("VideoDump");
    /**
     * Checked first in writeFrame; while false, frames are dropped and no file is opened.
     */
    private boolean dumpEnabled;
    private Context appContext;
    /**
     * The file being appended to; it is null after a rotation, so the next frame opens a fresh
     * file.
     */
    private FileOutputStream outputStream;
    /**
     * Milliseconds of the last rotation; because it starts at 0, the first writeFrame call counts
     * as a rotation.
     */
    private long lastRotateTime;

    private VideoDumper() {
    }

    /**
     * The JVM initializes this holder on the first getInstance call, which creates the single
     * instance then, under class-initialization locking.
     */
    private static class InstanceHolder {
        private final static VideoDumper INSTANCE = new VideoDumper();
    }

    /**
     * 获取实例对象
     */
    public static VideoDumper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private File getDumpDirectory() {
        return new File(Environment.getExternalStorageDirectory().getPath() + "/jalrovik/dump/video/");
    }

    public void init(Context context) {
        logger.info("init");
        // Only the first init, or the first after release, stores the context and clears the
        // folder; later calls just log.
        if (appContext == null) {
            appContext = context.getApplicationContext();
            File dumpDirectory = getDumpDirectory();
            if (!dumpDirectory.exists()) {
                boolean mkdirs = dumpDirectory.mkdirs();
                logger.info("mkdirs : " + dumpDirectory.getPath() + ", result : " + mkdirs);
            } else {
                // Deletes files from earlier runs directly inside the folder; listFiles gives null
                // when the folder cannot be listed, which skips the loop.
                File[] files = dumpDirectory.listFiles();
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
            }
        }
    }

    public void writeFrame(byte[] array) {
        if (!this.dumpEnabled) {
            return;
        }
        //文件切割的间隔时间.
        if (System.currentTimeMillis() > lastRotateTime + 2 * 60 * 1000) {
            lastRotateTime = System.currentTimeMillis();
            // With no open stream, as on the very first call, the frame that triggers rotation is
            // not written anywhere.
            if (this.outputStream != null) {
                try {
                    this.outputStream.write(array);
                    this.outputStream.flush();
                    this.outputStream.close();
                    this.outputStream = null;
                } catch (IOException e) {
                }
            }
        } else {
            if (this.outputStream != null) {
                try {
                    this.outputStream.write(array);
                    this.outputStream.flush();
                } catch (IOException e) {
                }
            } else {
                // Names have one-second resolution, so an existing file with the same name is
                // deleted and started anew.
                String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date(System.currentTimeMillis()));
                String yuvFileName = time + "_video.yuv";
                try {
                    File yuvFile = new File(getDumpDirectory(), yuvFileName);
                    if (yuvFile.exists()) {
                        yuvFile.delete();
                    }
                    boolean createResult = yuvFile.createNewFile();
                    logger.info("createNewFile : " + yuvFile.getPath() + ", result : " + createResult);
                    outputStream = new FileOutputStream(yuvFile);
                    outputStream.write(array);
                    outputStream.flush();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Enabling makes the folder if needed but opens no file; disabling leaves an open stream as it
     * is until release.
     */
    public void setDumpEnabled(boolean enabled) {
        this.dumpEnabled = enabled;
        if (this.dumpEnabled) {
            File dumpDirectory = getDumpDirectory();
            if (!dumpDirectory.exists()) {
                boolean mkdirs = dumpDirectory.mkdirs();
                logger.info("mkdirs : " + dumpDirectory.getPath() + ", result : " + mkdirs);
            }
        }
    }

    /**
     * Clearing the context lets a later init empty the folder again.
     */
    public void release() {
        logger.info("release");
        this.dumpEnabled = false;
        if (this.appContext != null) {
            this.appContext = null;
        }
        if (this.outputStream != null) {
            try {
                this.outputStream.flush();
                this.outputStream.close();
                this.outputStream = null;
            } catch (IOException e) {
            }
        }
    }
}
