/*
 * Uploads one local file as a multipart/form-data POST on an AsyncTask, and sends body-less POST
 * requests on a plain thread, reporting both through callbacks. upload starts MyTask, whose
 * doInBackground streams the file and publishes byte progress scaled to 0–90%. It then starts a
 * ProgressThread that raises the percent toward 99 through MyTask's Handler while the server
 * response is awaited. The reply text, or a JSON object built for a non-200 code, reaches
 * Callback.getResult after parsing, and any failure yields null. The progressThread field is
 * shared between the worker and cancel and Failed, which differ only in the flag onCancelled
 * reads.
 */
package com.beltatix.im.sdk.http;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传 文件到 服务器的 流
 */

public class HttpUtil {
    /**
     * Set by the worker while it waits for the response code and cleared right after; cancel and
     * Failed read it from another thread to stop the simulated progress.
     */
    ProgressThread progressThread;

    /**
     * The task of the latest upload call; cancel and Failed act on it.
     */
    MyTask mTask;

    /**
     * Upload events: getSchedule gets raw byte counts, getScheduleEx a percent that reaches at
     * most 90 during sending and then at most 99 while waiting, and getResult the parsed reply or
     * null.
     */
    public interface Callback {

        void cancel();

        void getSchedule(long current, long total);

        void getScheduleEx(int percent);

        void getResult(JSONObject response);
    }


    /**
     * Call on a thread with a Looper, normally the main thread: MyTask's Handler binds to the
     * creating thread's Looper, and AsyncTask expects execute there. The file path is passed
     * first, then the URL.
     */
    public void upload(Class<?> action, String url, String filePath, Callback callback) {
        mTask = new MyTask(callback);
        // Cleared so cancel and Failed only see a thread started by this upload.
        progressThread = null;
        mTask.execute(filePath, url);
    }

    /**
     * cancel(true) interrupts the worker, so its Thread.sleep in the copy loop throws. The catch
     * in doInBackground then stops any progress thread and returns null. onCancelled, run on the
     * main thread afterward, calls callback.cancel because failed is false.
     */
    public void cancel() {
        mTask.cancel(true);
        // onCancelled is posted to the main thread once doInBackground returns, so when this runs
        // on the main thread the flag is set before it is read.
        mTask.setFailed(false);
        try {
            // stopProgressThread blocks until the waiting-phase thread's loop has ended, so no
            // simulated percent follows.
            if (progressThread != null) {
                progressThread.stopProgressThread();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as cancel, except failed = true makes onCancelled call getResult(null) instead of
     * cancel.
     */
    public void Failed() {
        mTask.cancel(true);
        mTask.setFailed(true);
        try {
            if (progressThread != null) {
                progressThread.stopProgressThread();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips over and discards <code>n</code> bytes of data from the given input
     * stream, stopping early at the end of the stream. If <code>n</code> is
     * not positive, no bytes are skipped.
     *
     * @param n the number of bytes to be skipped.
     * @return the actual number of bytes skipped.
     */
    private long skipBytesFromStream(InputStream inputStream, long n) {
        long remaining = n;

        int SKIP_BUFFER_SIZE = 2048;
        byte[] skipBuffer = null;
        int nr = 0;

        if (skipBuffer == null)
            skipBuffer = new byte[SKIP_BUFFER_SIZE];

        byte[] localSkipBuffer = skipBuffer;

        // Checked after the buffer is allocated; n of 0 or less returns 0 without reading.
        if (n <= 0) {
            return 0;
        }
        while (remaining > 0) {
            try {
                // At most 2048 bytes a pass: n = 5000 on a long enough stream reads 2048, 2048,
                // then 904.
                nr = inputStream.read(localSkipBuffer, 0, (int) Math.min(SKIP_BUFFER_SIZE, remaining));
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // A negative count means end of stream, and the bytes read so far are returned, e.g.
            // 1200 for n = 5000 on a 1200-byte stream.
            if (nr < 0) {
                break;
            }

            remaining -= nr;
        }

        return n - remaining;
    }

    /**
     * Each call starts a new thread, so httpCallback runs on that thread, not the caller's.
     */
    public void getResponseStr(final String url, final HttpCallback httpCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getURLResponse(httpCallback, url);
            }
        }).start();
    }

    /**
     * Sends a POST with no body and joins the response lines, each followed by a newline: lines
     * "a" and "b" give a, newline, b, newline. Getting the input stream throws IOException for
     * error statuses, and that goes to httpError. The finally block still closes and disconnects,
     * and httpSuccess is reached only without an exception.
     */
    private void getURLResponse(HttpCallback httpCallback, String urlString) {
        URL url = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        String resultData = "";
        try {
            url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            is = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader bufferReader = new BufferedReader(isr);
            String inputLine = "";
            while ((inputLine = bufferReader.readLine()) != null) {
                resultData += inputLine + "\n";
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            httpCallback.httpError(e);
            return;

        } catch (IOException e) {
            e.printStackTrace();
            httpCallback.httpError(e);
            return;

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        httpCallback.httpSuccess(resultData);
    }

    /**
     * Called on getResponseStr's worker thread.
     */
    public interface HttpCallback {
        public void httpSuccess(String result);

        public void httpError(Exception e);
    }

    /**
     * Takes the file path and the URL, publishes pairs of bytes sent and file length, and returns
     * the reply text or null.
     */
    private class MyTask extends AsyncTask<String, Long, String> {
        /**
         * Set by onCancelled; the copy loop returns null when it sees it.
         */
        public Boolean stop = false;
        /**
         * Time of the last progress update that passed the throttle.
         */
        private long lastClickTime = 0;
        /**
         * Read by onCancelled to choose between cancel and getResult(null). Set by HttpUtil.cancel
         * and Failed, and reset when doInBackground starts.
         */
        boolean failed = false;
        private Callback callback;

        /**
         * 连续快速单击的判断
         * 判断方法：当此次单击事件与上次的事件相距在msec毫秒内时则为快速单击
         **/
        public boolean isFastTimeLock_withMsec(long msec) {
            // Throttle: returns true while less than msec has passed since the last accepted call,
            // and only accepted calls move lastClickTime. With 500, calls 200 ms and 600 ms after
            // an accepted one give true, then false. A difference of zero is also accepted.
            long time = System.currentTimeMillis();
            long timeD = time - lastClickTime;
            if (timeD < msec && timeD > 0) {
                return true;
            }
            lastClickTime = time;
            return false;
        }

        public void setFailed(boolean fail) {
            this.failed = fail;
        }

        /**
         * ProgressThread sends what 0 with the percent in arg1, which is forwarded to
         * getScheduleEx.
         */
        private Handler progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        callback.getScheduleEx(msg.arg1);
                        break;
                    default:
                        break;
                }
            }
        };

        public MyTask(Callback p_callback) {
            callback = p_callback;
        }

        /**
         * Runs on the main thread with doInBackground's result: null stays null, and text that is
         * not a JSON object also gives getResult(null).
         */
        @Override
        protected void onPostExecute(String a) {
            if (a == null) {
                callback.getResult(null);
            } else {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(a);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.getResult(null);
                    return;
                }
                callback.getResult(obj);
            }
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            // Sending fills only 0–90% so the waiting phase has room: 5,000 of 20,000 bytes gives
            // 0.25 × 100 × 0.9 = 22.5, truncated to 22.
            int p = (int) (values[0] / (values[1] * 1.0) * 100.0 * 0.9);
            callback.getSchedule(values[0], values[1]);
            callback.getScheduleEx(p);
        }


        /**
         * AsyncTask calls this instead of onPostExecute for a cancelled task, so it is the
         * callback's only outcome then.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (!failed)
                callback.cancel();
            else
                callback.getResult(null);
            stop = true;
        }

        /**
         * Writes one part named file, copies the file in 10 KB reads, closes the body, then waits
         * for the status code.
         */
        @Override
        protected String doInBackground(String... params) {
            stop = false;
            failed = false;
            String filePath = params[0];
            String uploadUrl = params[1];
            String result = null;
            final int TIME_OUT = 10 * 1000;// 超时时间
            final String CHARSET = "UTF-8"; //设置编码
            String BOUNDARY = "******"; // 边界标识
            String PREFIX = "--", LINE_END = "\r\n";
            String CONTENT_TYPE = "multipart/form-data"; // 内容类型

            HttpURLConnection conn = null;
            RandomAccessFile bis = null;
            try {
                URL url = new URL(uploadUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(TIME_OUT);
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Charset", CHARSET);
                // The same BOUNDARY must appear here, before the file part and in the closing
                // line, for the server to split the body.
                conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

                StringBuilder sb = new StringBuilder();
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINE_END);
                // The filename is the text after the last '/', e.g. /sdcard/a/b.jpg gives b.jpg. A
                // path without '/' is used whole, since lastIndexOf returns -1.
                sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + filePath.substring(filePath.lastIndexOf("/") + 1) + "\"" + LINE_END);
                sb.append(LINE_END);

                dos.writeBytes(sb.toString()); // 把字符转化为二进制流
                File file = new File(filePath);

                // The total used for progress; a missing file gives 0, and the RandomAccessFile
                // below then throws, ending with a null result.
                long count = file.length();
                long _uploadbyte = 0;

                bis = new RandomAccessFile(file, "r");

                byte[] buffer = new byte[1024 * 10];

                bis.seek(0);
                long starttime = System.currentTimeMillis();
                int len = 0;
                while (true) {
                    len = bis.read(buffer);
                    if (len == -1)
                        break; //读取完数据 停止
                    dos.write(buffer, 0, len);
                    _uploadbyte += len;
                    // The first chunk always passes because lastClickTime starts at 0.
                    if (!isFastTimeLock_withMsec(500))//防止进度更新过于频繁
                        publishProgress(_uploadbyte, count);
                    // After cancel(true) this sleep throws InterruptedException, and the outer
                    // catch turns it into a null result.
                    Thread.sleep(10);
                    if (stop) {
                        dos.close();
                        return null;
                    }
                }

                bis.close();
                // Ends the file data with CRLF and writes the boundary with a trailing --, which
                // closes the multipart body.
                dos.writeBytes(LINE_END);
                dos.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);
                dos.flush();

                int res = 0;
                // The waiting-phase speed comes from the sending time. Under one second step is 8;
                // otherwise it is 90/useSec in integer division, set to 7 when above 8. 5 s gives
                // 18, then 7; 20 s gives 4; 100 s gives 0, so the percent stays at 90.
                int useSec = (int) ((System.currentTimeMillis() - starttime) / 1000);
                float step = (useSec <= 0 ? 8 : 90 / useSec);
                if (step > 8)
                    step = 7;
                // E.g. 20 s gives 160/90 = 1.77, truncated to 1, plus 1 = 2.
                int lseftSec = (int) (useSec * 8.0 / 90.0) + 1;
                // 等待服务器响应期间，从 90% 起模拟进度
                progressThread = new ProgressThread();
                // ProgressThread adds step/2 every 500 ms from 90 and stops after sending 99: step
                // 7 gives 93, 97, then 99.
                progressThread.setProgressThread(lseftSec, 90, step, progressHandler);
                progressThread.start();
                // Blocks until the server answers. The progress thread is stopped right after, so
                // no simulated percent arrives after the result.
                res = conn.getResponseCode();

                InputStream is = null;
                StringBuilder sb2 = new StringBuilder();
                try {
                    progressThread.stopProgressThread();
                    progressThread = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only 200 reads the body. Any other code becomes a JSON object with statcode and
                // message, which onPostExecute parses like a reply.
                if (res == 200) {
                    is = conn.getInputStream();
                    int ch;
                    InputStreamReader isr = new InputStreamReader(is, "utf-8");
                    // Reads one character at a time, decoded as UTF-8, until end of stream.
                    while ((ch = isr.read()) != -1) {
                        sb2.append((char) ch);
                    }
                    conn.disconnect();
                    isr.close();
                    dos.close();
                    if (is != null) {
                        is.close();
                    }
                    result = sb2.toString();
                } else {
                    dos.close();
                    JSONObject obj_r = new JSONObject();
                    obj_r.put("statcode", String.valueOf(res));
                    obj_r.put("message", "\u4e0a\u4f20\u670d\u52a1\u5668\u8fd4\u56de:" + String.valueOf(res));
                    result = obj_r.toString();
                }
            } catch (Exception e) {
                // Any failure, including the interrupted sleep after a cancel, leaves result null.
                // The progress thread is stopped here because it may have started before the
                // failure.
                e.printStackTrace();
                try {
                    if (progressThread != null) {
                        progressThread.stopProgressThread();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } finally {
                // Runs on every path, including the early return when stop is set.
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return result;
        }
    }
}
