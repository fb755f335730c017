/*
 * Writes raw PCM byte streams for four channels (left, right, mix, mic) to timestamped files in a
 * fixed dump directory under external storage, only while enabled. Each write method keeps its own
 * open stream and last-rotation time: once more than two minutes have passed since its last
 * rotation, it writes the frame to the current stream, closes it and returns, and the next call
 * opens a new file. init clears old dumps once per context, setEnabled turns writing on and makes
 * sure the directory exists, and release closes every stream. I/O errors are dropped without
 * logging.
 */
package vulture.module.audio;

import android.content.Context;
import android.log.L;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioDumper {

    /**
     * 分文件间隔
     */
    private static final int FILE_ROTATE = 60 * 1000 * 2;
    /**
     * Null until init and again after release; init uses it only as a one-time guard for clearing
     * old files.
     */
    private Context context;

    private FileOutputStream leftStream;
    private FileOutputStream rightStream;
    private FileOutputStream mixStream;
    private FileOutputStream micStream;
    /**
     * Start at zero, so the first write after enabling counts as a rotation: it records the time,
     * has no stream to close, and returns without writing that frame.
     */
    private long lastLeftRotate;
    private long lastRightRotate;
    private long lastMixRotate;
    private long lastMicRotate;
    /**
     * Off by default; only setEnabled turns it on, and release turns it off.
     */
    private boolean enabled;

    private AudioDumper() {
    }

    /**
     * The instance is created lazily on first use by the JVM's class initialisation of the holder.
     */
    public static AudioDumper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final AudioDumper INSTANCE = new AudioDumper();
    }

    private File getDumpDir() {
        return new File(Environment.getExternalStorageDirectory().getPath() + "/samplevendor/dump/audio/");
    }

    /**
     * Deletes every file in an existing dump directory only the first time it runs, or again after
     * release has cleared the context.
     */
    public void init(Context context) {
        L.i("init");
        if (this.context == null) {
            this.context = context.getApplicationContext();
            File dumpDir = getDumpDir();
            if (!dumpDir.exists()) {
                boolean mkdirs = dumpDir.mkdirs();
                L.i("mkdirs : " + dumpDir.getPath() + ", result : " + mkdirs);
            } else {
                File[] files = dumpDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * On a normal call it appends to the open stream or, if none is open, creates a file named by
     * the current second plus "_left.pcm", deleting any file of that name first. The three other
     * write methods follow the same steps with their own stream, timestamp and file suffix.
     */
    public void writeLeft(byte[] data) {
        if (!enabled) {
            return;
        }
        // Example: last rotation at 0 and now at 120001 ms is past the 120000 ms interval, so the
        // old file is finished here and the next call starts a new one.
        if (System.currentTimeMillis() > lastLeftRotate + FILE_ROTATE) {
            lastLeftRotate = System.currentTimeMillis();
            // The closing frame is written only when a stream exists; if the rotation fires with
            // no open stream, the frame is lost.
            if(leftStream != null){
                try {
                    leftStream.write(data);
                    leftStream.flush();
                    leftStream.close();
                    leftStream = null;
                } catch (IOException e) {
                }
            }
            return;
        }
        if (leftStream != null) {
            try {
                leftStream.write(data);
                leftStream.flush();
            } catch (IOException e) {
            }
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String name = simpleDateFormat.format(new Date(System.currentTimeMillis())) + "_left.pcm";
            try {
                File leftFile = new File(getDumpDir(), name);
                if (leftFile.exists()) {
                    leftFile.delete();
                }
                boolean newFile = leftFile.createNewFile();
                L.i("createNewFile : " + leftFile.getPath() + ", result : " + newFile);
                leftStream = new FileOutputStream(leftFile);
                leftStream.write(data);
                leftStream.flush();
            } catch (IOException e) {
            }
        }
    }

    public void writeRight(byte[] data) {
        if (!enabled) {
            return;
        }
        if (System.currentTimeMillis() > lastRightRotate + FILE_ROTATE) {
            lastRightRotate = System.currentTimeMillis();
            if(rightStream != null){
                try {
                    rightStream.write(data);
                    rightStream.flush();
                    rightStream.close();
                    rightStream = null;
                } catch (IOException e) {
                }
            }
            return;
        }
        if (rightStream != null) {
            try {
                rightStream.write(data);
                rightStream.flush();
            } catch (IOException e) {
            }
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String name = simpleDateFormat.format(new Date(System.currentTimeMillis())) + "_right.pcm";
            try {
                File leftFile = new File(getDumpDir(), name);
                if (leftFile.exists()) {
                    leftFile.delete();
                }
                boolean newFile = leftFile.createNewFile();
                L.i("createNewFile : " + leftFile.getPath() + ", result : " + newFile);
                rightStream = new FileOutputStream(leftFile);
                rightStream.write(data);
                rightStream.flush();
            } catch (IOException e) {
            }
        }
    }

    public void writeMix(byte[] data) {
        if (!enabled) {
            return;
        }
        if (System.currentTimeMillis() > lastMixRotate + FILE_ROTATE) {
            lastMixRotate = System.currentTimeMillis();
            if(mixStream != null){
                try {
                    mixStream.write(data);
                    mixStream.flush();
                    mixStream.close();
                    mixStream = null;
                } catch (IOException e) {
                }
            }
            return;
        }
        if (mixStream != null) {
            try {
                mixStream.write(data);
                mixStream.flush();
            } catch (IOException e) {
            }
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String name = simpleDateFormat.format(new Date(System.currentTimeMillis())) + "_mix.pcm";
            try {
                File leftFile = new File(getDumpDir(), name);
                if (leftFile.exists()) {
                    leftFile.delete();
                }
                boolean newFile = leftFile.createNewFile();
                L.i("createNewFile : " + leftFile.getPath() + ", result : " + newFile);
                mixStream = new FileOutputStream(leftFile);
                mixStream.write(data);
                mixStream.flush();
            } catch (IOException e) {
            }
        }
    }

    public void writeMic(byte[] data) {
        if (!enabled) {
            return;
        }
        if (System.currentTimeMillis() > lastMicRotate + FILE_ROTATE) {
            lastMicRotate = System.currentTimeMillis();
            if(micStream != null){
                try {
                    micStream.write(data);
                    micStream.flush();
                    micStream.close();
                    micStream = null;
                } catch (IOException e) {
                }
            }
            return;
        }
        if (micStream != null) {
            try {
                micStream.write(data);
                micStream.flush();
            } catch (IOException e) {
            }
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String name = simpleDateFormat.format(new Date(System.currentTimeMillis())) + "_mic.pcm";
            try {
                File leftFile = new File(getDumpDir(), name);
                if (leftFile.exists()) {
                    leftFile.delete();
                }
                boolean newFile = leftFile.createNewFile();
                L.i("createNewFile : " + leftFile.getPath() + ", result : " + newFile);
                micStream = new FileOutputStream(leftFile);
                micStream.write(data);
                micStream.flush();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Enabling only ensures the directory; files are opened lazily by the write methods, and
     * disabling leaves open streams as they are until release.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            File dumpDir = getDumpDir();
            if (!dumpDir.exists()) {
                boolean mkdirs = dumpDir.mkdirs();
                L.i("mkdirs : " + dumpDir.getPath() + ", result : " + mkdirs);
            }
        }
    }

    /**
     * Closes all four streams and clears the context, so the next init clears the dump directory
     * again; the rotation times are kept.
     */
    public void release() {
        L.i("release");
        enabled = false;
        if (context != null) {
            context = null;
        }
        if (leftStream != null) {
            try {
                leftStream.flush();
                leftStream.close();
                leftStream = null;
            } catch (IOException e) {
            }
        }
        if (rightStream != null) {
            try {
                rightStream.flush();
                rightStream.close();
                rightStream = null;
            } catch (IOException e) {
            }
        }
        if (mixStream != null) {
            try {
                mixStream.flush();
                mixStream.close();
                mixStream = null;
            } catch (IOException e) {
            }
        }
        if (micStream != null) {
            try {
                micStream.flush();
                micStream.close();
                micStream = null;
            } catch (IOException e) {
            }
        }
    }
}
