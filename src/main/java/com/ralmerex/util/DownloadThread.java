package com.ralmerex.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one byte range of url into a file shared with the other threads, using an HTTP Range
 * request; the caller polls isFinished and getTotalBytes.
 */
public class DownloadThread extends Thread {

    //文件地址
    private URL url;
    //本地文件
    private File file;
    //下载区块长度
    private int blockSize;
    //当前已读取的字节位置
    private int position;
    //固定的线程的号码
    private int index;
    //总线程个数
    private int threadCount;
    //文件总长度
    private int contentLength;
    //超时间限制
    private int timeout = 30 * 1000;
    private static final int BUFFER_SIZE = 1024 * 1024;
    private static final String TAG = DownloadThread.class.getSimpleName();


    public DownloadThread(
            URL url
            , File file
            , int blockSize
            , int index
            , int threadCount
            , int contentLength) {
        this.url = url;
        this.file = file;
        this.index = index;
        this.blockSize = blockSize;
        this.contentLength = contentLength;
        this.threadCount = threadCount;
    }

    //控制线程是否完成下载
    private volatile boolean finished = false;
    //当前线程下载的字节数
    private volatile int totalBytes = 0;

    @Override
    public void run() {
        int end;
        // index is 1-based. With blockSize 100, thread 2 covers bytes 100 to 199.
        int start =  blockSize * (index - 1);//当前线程的下载位置
        end = blockSize * (index) - 1;//当前线程的结束位置
        // The last thread also takes the remainder: with contentLength 350 and index ==
        // threadCount == 3, end becomes 349.
        if (index == threadCount) {//如果当前线程是最后1个线程，则把剩余的字节全部由最后1个线程下载完。
            end = contentLength - 1;//最后1个线程的结束位置
        }
        BufferedInputStream bis = null;
        HttpURLConnection connection = null;
        RandomAccessFile raf = null;
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(timeout);
            connection.setRequestMethod("GET");
            connection.setReadTimeout(timeout);
            connection.setAllowUserInteraction(true);
            //设置分段下载的每个线程的头信息
            connection.setRequestProperty("Range", "bytes=" + start + "-" + end);
            //使用java中的RandomAccessFile 对文件进行随机读写操作
            raf = new RandomAccessFile(file, "rwd");
            // Each thread seeks to its own start, so the threads write separate regions of the
            // same file.
            raf.seek(start);
            bis = new BufferedInputStream(connection.getInputStream(), BUFFER_SIZE);
            /**将网络流以流的方式读取写入到文件中 */
            int length;
            // position is the file offset of the next byte, starting at start. The loop stops at
            // end of stream or once the byte at end has been read.
            position = start;
            while (position <= (end) && (length = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                raf.write(buffer, 0, length);
                position = position + length;
                //判断当前读取的位置是否超过线程结束位置
                if (position > end) {
                    // The whole chunk is already written; only the count is trimmed. With end 99,
                    // position 90 and a 20-byte read, position becomes 110 and this adds 20 - 11 +
                    // 1 = 10.
                    totalBytes = totalBytes + (length - (position - end) + 1);// 当前线程下载的字节数
                } else {
                    totalBytes = totalBytes + length;// 当前线程下载的字节数
                }
            }
            // This is reached only when no IOException was thrown, so a failed range leaves
            // finished false.
            finished = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

    }

    //当前线程是否下载完成
    public boolean isFinished() {
        return finished;
    }

    //返回当前线程下载的字节数目
    public int getTotalBytes() {
        return totalBytes;
    }
}
