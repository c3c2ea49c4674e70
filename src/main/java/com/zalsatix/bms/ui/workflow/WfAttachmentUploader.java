/*
 * Uploads one chosen file as a workflow attachment in three stages spread across threads. A
 * background thread reads the whole Uri into memory, looks up its display name and MIME type, and
 * hashes the bytes. On the main thread it then reports progress and asks WorkflowApi.uploadToken
 * for an upload URL and storage key. A second background thread PUTs the bytes to that URL, and
 * the result is posted back to the main thread. onFailed from a token error is called directly on
 * whatever thread WorkflowApi uses for its callback.
 */
package com.zalsatix.bms.ui.workflow;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * Workflow 附件上传器：读取 Uri 内容并计算 SHA-256，
 * 经 {@link WorkflowApi#uploadToken} 取上传地址后用 HttpURLConnection PUT 直传。
 * 结果：
 *   onProgress(fileName) —— 开始取 token
 *   onDone(meta) —— meta: {s3_key, file_name, bytes, sha256}
 *   onFailed(code, msg)
 */
public final class WfAttachmentUploader {

    /**
     * onFailed carries -1 for local read or PUT failures; otherwise it carries the code
     * WorkflowApi reported.
     */
    public interface Listener {
        void onProgress(String fileName);
        void onDone(JSONObject meta);
        void onFailed(int code, String msg);
    }

    private WfAttachmentUploader() {
    }

    /**
     * The whole file is held in one byte array, which is used for the hash, the declared size and
     * the PUT body, so memory use grows with file size.
     */
    public static void upload(Context context, Uri uri, Listener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final String name = queryName(context, uri);
            final String mime = context.getContentResolver().getType(uri);
            byte[] buf;
            final String sha;
            // An unopenable Uri, or any read error, is reported as onFailed(-1, message) and stops
            // the upload before any token is requested.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                if (in == null) throw new IllegalStateException("open failed");
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Reads in 64 KiB chunks until read returns zero or less.
                byte[] b = new byte[65536];
                int n;
                while ((n = in.read(b)) > 0) bos.write(b, 0, n);
                buf = bos.toByteArray();
                sha = sha256(buf);
            } catch (Exception e) {
                main.post(() -> listener.onFailed(-1, e.getMessage()));
                return;
            }
            main.post(() -> {
                listener.onProgress(name);
                // The size sent to the token request is the byte count read here. The MIME type
                // falls back to application/octet-stream when the resolver does not know it.
                WorkflowApi.uploadToken(context, name,
                        mime != null ? mime : "application/octet-stream", buf.length,
                        new WorkflowApi.Callback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                // The PUT uses the mime_type returned by the server as its
                                // Content-Type, not the locally resolved type.
                                String uploadUrl = WfModels.text(res, "upload_url");
                                String s3Key = WfModels.text(res, "s3_key");
                                String mimeT = WfModels.text(res, "mime_type");
                                // Runs on a new thread because Android forbids blocking network
                                // I/O on the main thread.
                                new Thread(() -> {
                                    boolean ok = put(uploadUrl, mimeT, buf);
                                    main.post(() -> {
                                        if (!ok) {
                                            listener.onFailed(-1, "upload failed");
                                            return;
                                        }
                                        // bytes and sha256 describe exactly the data that was
                                        // sent, since both come from the same buffer.
                                        JSONObject meta = new JSONObject();
                                        try {
                                            meta.put("s3_key", s3Key);
                                            meta.put("file_name", name);
                                            meta.put("bytes", buf.length);
                                            meta.put("sha256", sha);
                                        } catch (Exception ignored) {
                                        }
                                        listener.onDone(meta);
                                    });
                                }).start();
                            }

                            @Override
                            public void onError(int code, String msg, JSONObject body) {
                                listener.onFailed(code, msg);
                            }
                        });
            });
        }).start();
    }

    /** PUT 直传到上传地址（无 Authorization）；返回 HTTP 2xx 即成功。 */
    private static boolean put(String url, String mime, byte[] data) {
        // Any exception, including a malformed URL, yields false, and the connection is
        // disconnected in finally on every path.
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            c.setRequestMethod("PUT");
            c.setConnectTimeout(15000);
            c.setReadTimeout(60000);
            // Fixed-length streaming sends a Content-Length header and streams the body without
            // the connection buffering a second copy.
            c.setFixedLengthStreamingMode(data.length);
            c.setRequestProperty("Content-Type", mime);
            try (OutputStream os = c.getOutputStream()) {
                os.write(data);
            }
            int code = c.getResponseCode();
            return code >= 200 && code < 300;
        } catch (Exception e) {
            return false;
        } finally {
            if (c != null) c.disconnect();
        }
    }

    /**
     * Takes the OpenableColumns display name when the provider offers one. Query errors are
     * ignored, and a missing or empty name becomes "file_" plus the current time in milliseconds.
     */
    private static String queryName(Context context, Uri uri) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) name = cursor.getString(idx);
            }
        } catch (Exception ignored) {
        }
        if (name == null || name.isEmpty()) {
            name = "file_" + System.currentTimeMillis();
        }
        return name;
    }

    /**
     * Produces lowercase hex with two characters per byte, 64 in total, or "" if SHA-256 is
     * unavailable.
     */
    private static String sha256(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] d = md.digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
