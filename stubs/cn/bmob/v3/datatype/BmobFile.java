// Stand-in for the Bmob SDK (cn.bmob.v3): a file of the backend. Uploading copies it into the
// store's files/ folder (see Bmob.java); its URL (a file: URL there) reads it back.
package cn.bmob.v3.datatype;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.DeleteBatchListener;
import cn.bmob.v3.listener.UploadFileListener;

public class BmobFile implements Serializable {
    private String filename;
    private String url;
    private transient File file;

    public BmobFile(File file) {
        this.file = file;
        this.filename = file.getName();
    }

    public String getFilename() {
        return filename;
    }

    public String getFileUrl() {
        return url;
    }

    public void uploadblock(final UploadFileListener listener) {
        Bmob.run(new Bmob.Request<Object>() {
            @Override
            public Object run() throws BmobException {
                File target = new File(Bmob.files(), UUID.randomUUID().toString().substring(0, 8) + "-" + filename);
                try {
                    Files.copy(file.toPath(), target.toPath());
                } catch (IOException e) {
                    throw new BmobException(9015, "upload failed: " + e.getMessage());
                }
                url = target.toURI().toString();
                return null;
            }
        }, new Bmob.Callback<Object>() {
            @Override
            public void done(Object result, BmobException e) {
                if (e == null) {
                    // Progress is reported only once, as 100 after the copy has finished, while
                    // the SDK reports it step by step as the upload goes.
                    listener.onProgress(100);
                }
                listener.done(e);
            }
        });
    }

    public static void deleteBatch(final String[] urls, final DeleteBatchListener listener) {
        Bmob.run(new Bmob.Request<String[]>() {
            @Override
            public String[] run() {
                List<String> failed = new ArrayList<>();
                for (String url : urls) {
                    File file = url.startsWith("file:") ? new File(URI.create(url)) : null;
                    // Only files inside the local store folder can be deleted; any other URL is
                    // returned as failed, where the SDK deletes the files by URL on its backend.
                    if (file == null || !file.getParentFile().equals(Bmob.files()) || !file.delete()) {
                        failed.add(url);
                    }
                }
                return failed.toArray(new String[0]);
            }
        }, new Bmob.Callback<String[]>() {
            @Override
            public void done(String[] result, BmobException e) {
                listener.done(result, e);
            }
        });
    }
}
