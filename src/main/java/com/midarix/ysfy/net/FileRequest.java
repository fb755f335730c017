package com.midarix.ysfy.net;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Uploads the file at filePath to the full address in path, as multipart form data (part "file"),
 * with the token and the page's user agent. Answers through IRequestCallBack like BaseRequest.
 */
public class FileRequest extends BaseRequest {
    /**
     * The field is static, so one value applies to every upload. While it is empty the header is
     * not set, and OkHttp sends its own default.
     */
    public static String userAgent = "";
    public String fileName;
    public String filePath;
    public String token;
    public String path;
    public static MediaType FILE_TYPE = MediaType.parse("application/octet-stream");

    public FileRequest(Context context) {
        super(context);
    }

    @Override
    public Request request() {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, RequestBody.create(FILE_TYPE, new File(filePath)))
                .build();
        Request.Builder builder = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(path)
                .post(body);
        if (!TextUtils.isEmpty(userAgent)) {
            builder.header("User-Agent", userAgent);
        }
        return builder.build();
    }
}
