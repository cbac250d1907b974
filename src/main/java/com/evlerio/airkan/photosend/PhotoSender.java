/*
 * Sends photos, raw files and a single video frame to a remote host through the native photocli
 * socket library, shrinking oversized images to a size limit and keeping their EXIF rotation. The
 * thread's run method starts the native connection, then polls connectState until stopSendThread
 * sets it to 1. The file work runs one message at a time on a separate HandlerThread through
 * SendHandler. Each request stores its handle in the static lastHandle, and every long step
 * compares its own handle with it so that work a newer request has superseded stops early.
 * onSocketConnected, onSendResult and onError turn connection and send outcomes into status
 * messages or handleError calls, and handleError restarts the native thread up to maxRetries times
 * before reporting.
 */
package com.evlerio.airkan.photosend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.evlerio.airkan.phone.aidl.IAirkanClientService;
import com.evlerio.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Socket发送服务的统一接口
 */
public class PhotoSender extends Thread {

    /**
     * Limit for handleError's reconnect attempts. retryCount starts at 1 and must be at most 3 to
     * retry, so three reconnects are tried before an error is reported; the count is shared by all
     * retrying error codes.
     */
    private final int maxRetries = 3;
    private final int timeoutMs = 1000;
    /**
     * 0 while running and 1 once stopSendThread asks run to finish; setConnectState stores only 0
     * or 1 and returns the current value.
     */
    private int connectState = 0;
    /**
     * Holds 0 or 1 through setSendStatus, which ignores any other value.
     */
    private int sendStatus = 0;
    /** 轮询等待的间隔(ms) */
    private int pollDelay = 50;
    /**
     * Defaults for constructors that take no host and port; run and handleError pass
     * host.getBytes() in the platform default charset, together with port, to thdstart.
     */
    int port = 6089;
    String host = "10.1.1.103";
    /**
     * Receives connection status, errors and send results. handleError, onSendResult and run check
     * it for null before use, and reportError relies on those checks.
     */
    private PhotoSendService.SendHandler statusHandler = null;
    /**
     * Limits for ordinary photos and video frames. A photo larger than these in both orientations
     * is decoded, shrunk and re-encoded instead of being sent as the original file.
     */
    int maxWidth = 1920;
    int maxHeight = 1080;
    private volatile boolean connected = true;
    /**
     * Handler on handlerThread's looper; every send and error message runs there in turn.
     * initState and reinitThread always create the two together.
     */
    SendHandler handler = null;
    HandlerThread handlerThread = null;
    /**
     * Set together with clientFlag by setClientService.
     */
    private IAirkanClientService clientService = null;
    private int clientFlag = 0;
    private Context context = null;
    /**
     * These mirror the most recent request accepted by startSending or restartSending.
     */
    volatile short currentHandle = -1;
    volatile String currentName = null;
    volatile byte currentFormat = 0;
    volatile boolean currentChanged = false;
    volatile boolean currentSendLarge = false;
    /**
     * Set true by onSocketConnected and false by stopSendThread; sendFileData waits on it before
     * calling send_image.
     */
    volatile boolean socketReady = false;
    /**
     * Limits reportError to a single report per instance, because only initState clears it.
     */
    private volatile boolean errorReported = false;
    /**
     * Starts at 1. handleError raises it on each reconnect attempt, and onSocketConnected resets
     * it to 1 after a connect reached during a retry.
     */
    private int retryCount = 1;
    /**
     * Gate for startSending. It stays false until restartSending runs, and each reconnect in
     * handleError sets it false again, so after a reconnect only restartSending queues new work.
     */
    boolean sending = false;
    static String TAG = "PhotoSender";

	/** SendHandler相关 begin */
    private static final int MSG_SEND_FILE = 10;
    private static final int MSG_IDLE = 11;
    private static final int MSG_ERROR = 12;
    private static final int MSG_SEND_DATA = 13;
    /** SendHandler相关 end */

    /** 大图发送的最大尺寸 */
    private static final int LARGE_MAX_WIDTH = 3840;
    private static final int LARGE_MAX_HEIGHT = 2160;

    /**
     * send file 时需要从文件中读取二进制数据，最后通过send_image发送出去
     * @param context
     */
    private PhotoSender(Context context) {
        // Uses the default host, port and size limits and no status handler, so errors are only
        // logged and never retried.
        Logger.debug(TAG, "enter photoSender");
        this.context = context;
        // initState starts the handler thread here, so the instance accepts requests before
        // start() runs the connection loop.
        initState();
    }

    @SuppressWarnings("unused")
	private PhotoSender(Context context, String host, int port) {
        Logger.debug(TAG, "enter photoSender");
        this.context = context;
        this.host = host;
        this.port = port;
        initState();
    }

    /**
     * The only constructor that sets host, port and status handler together.
     */
    private PhotoSender(Context context, String host, int port, PhotoSendService.SendHandler statusHandler) {
        Logger.debug(TAG, "enter photoSender");
        this.context = context;
        this.host = host;
        this.port = port;
        this.statusHandler = statusHandler;
        initState();
    }

    /**
     * Runs on handlerThread. handleMessage unpacks the Bundle written by requestSend,
     * sendPhotoData, sendError or queuePhotoData, so the keys read here must match those writers.
     */
    public final class SendHandler extends Handler {
        public SendHandler(Looper looper) {
            super(looper);
        }

        /** 消息处理 */
        @Override
        public final void handleMessage(Message msg) {
            Logger.debug(TAG, "enter handleMessage, thread id: " + Thread.currentThread().getId());
            switch (msg.what) {
                // Sends a file by path; sendlarge raises the image limit to 3840x2160.
                case MSG_SEND_FILE: {
                    sendFile(
                            msg.getData().getString("name"),
                            msg.getData().getShort("handle"),
                            msg.getData().getByte("format"),
                            msg.getData().getBoolean("sendlarge"));
                    break;
                }
                case MSG_IDLE: {
                    break;
                }
                // Errors are handled on this same thread, so the one-second sleep of a retry in
                // handleError delays any sends queued behind it.
                case MSG_ERROR: {
                    handleError(msg.getData().getInt("error"));
                    break;
                }
                // In-memory JPEG bytes; the name is still used, to read the source file's EXIF
                // rotation.
                case MSG_SEND_DATA: {
                    sendJpegFile(msg.getData().getString("name"), msg.getData().getShort("handle"),
                            msg.getData().getByteArray("data"), msg.getData().getByte("format"));
                    break;
                }
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        /**
         * Posts an error code for handleError; onError and onSendResult use it.
         */
        public final void sendError(int retno) {
            Message msg = this.obtainMessage();
            Bundle bd = new Bundle();
            bd.putInt("error", retno);
            msg.setData(bd);
            msg.what = MSG_ERROR;
            sendMessage(msg);
        }

        /**
         * The caller must set lastHandle to this handle first, as startSending and restartSending
         * do; otherwise the request counts as cancelled at its first check.
         */
        public final void requestSend(String name, short Handle, byte fmt, boolean changed, boolean sendlarge) {
            Message msg = this.obtainMessage();
            Bundle bd = new Bundle();
            bd.putString("name", name);
            bd.putShort("handle", Handle);
            bd.putByte("format", fmt);
            bd.putBoolean("changed", changed);
            bd.putBoolean("sendlarge", sendlarge);
            msg.setData(bd);
            msg.what = MSG_SEND_FILE;
            sendMessage(msg);
        }

        /**
         * Builds the same message as queuePhotoData but leaves lastHandle alone, so the data is
         * sent only if its handle is already the current one.
         */
        private void sendPhotoData(String name, byte[] data, short handle, byte format) {
            Message msg = this.obtainMessage();
            Bundle bd = new Bundle();
            bd.putShort("handle", handle);
            bd.putByte("format", format);
            bd.putByteArray("data", data);
            bd.putString("name", name);
            msg.setData(bd);
            msg.what = MSG_SEND_DATA;
            sendMessage(msg);
        }

    }

    /**
     * 构造
     * @param msgHandler
     */
    public PhotoSender(Context context, PhotoSendService.SendHandler msgHandler) {
        Logger.debug(TAG, "enter photoSender3");
        this.context = context;
        this.statusHandler = msgHandler;
        initState();
    }

    /**
     * Handle of the newest request. Being static, it is shared by all instances; initState resets
     * it to -1, and queuePhotoData, startSending and restartSending set it. Example: after handle
     * 5 is queued and handle 6 is requested, every check made by the work for 5 sees 6 and returns
     * early.
     */
    static volatile int lastHandle = -1;
    /** 返回true表示该handle已不是当前发送的handle（已取消） */
    private static boolean isValidHandle(int handle) {
        // The volatile read means a request posted from another thread is seen at the next check
        // without locking.
        return handle != lastHandle;
    }
    /**
     * Adds the source file's EXIF rotation to in-memory JPEG bytes and sends them. With tempFile
     * true, addExif always rewrites the bytes through its temp file, even at rotation 0. Returns 1
     * if cancelled before sending, and 0 once sendFileData has been called, whatever it returned.
     * A null result from addExif reaches sendFileData, which returns -1 as an empty file.
     */
    private int sendJpegFile(String filename, short msgHandle, byte[] data, byte fmt) {
        int errno = 1;
        int degree = 0;

        {
            // The rotation comes from the file at filename, not from data, so the name must point
            // to the photo the bytes were taken from.
            degree = getExifRotation(filename);

            /**
             * add exif information
             */
            byte[] datatemp = null;

        	// Checked both before and after the EXIF rewrite, because the temp file work takes
        	// time and a newer request may arrive meanwhile.
        	if(isValidHandle(msgHandle)) {
            	Logger.debug(TAG, "cancel in sendJPEGFile 1");
        		return errno;
        	}
            
            datatemp = addExif(degree, data, true);
            
        	if(isValidHandle(msgHandle)) {
            	Logger.debug(TAG, "cancel in sendJPEGFile 1");
        		return errno;
        	}            
            
            sendFileData(msgHandle, datatemp, fmt);
            datatemp = null;
            errno = 0;
        }

        return errno;
    }

    /**
     * Waits for the socket, then hands the bytes to the native send_image. Returns -1 for null
     * data, for a superseded handle, for a socket still not ready after the polling limit, or for
     * a negative send_image result, and 0 otherwise. It posts no error itself.
     */
    private int sendFileData(short msgHandle, byte[] data, byte fmt) {
        /**
         * send data
         */
        if (null != data) {
            int retno = -1;
            /**
             * wait connection
             */
            int i = 0;
            // Polls every pollDelay ms. With 50 ms, i reaches 60 after 59 sleeps, so it waits
            // about 2.95 s for onSocketConnected before giving up. An interrupted sleep is only
            // logged and polling continues.
            while (false == socketReady) {
                i++;

                try {
                    if ((i < 60) && !isValidHandle(msgHandle)) {
                        Thread.sleep(pollDelay);
                    } else {
                        Logger.info(TAG, "cancel sending in send_file, handle = " + msgHandle + " data connected? i = " + i);
                        return retno;
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, e.toString());
                }
            }

        	// A final cancel check just before the bytes go to the native layer.
        	if(isValidHandle(msgHandle)) {
            	Logger.debug(TAG, "cancel in send_file");
        		return retno;
        	}

            retno = send_image(msgHandle, data, fmt);
            Logger.info(TAG, "send file return. format: " + fmt);
            
            if (retno < 0) {
                Logger.debug(TAG, "send error");
                return -1;
            } else {
                Logger.debug(TAG, "send out,pkt length:" + data.length);
            }
        } else {
            Logger.info(TAG, "sending empty file, return.");
            return -1;
        }
        return 0;
    }

    /**
     * Returns the input for degree 0; otherwise returns the filtered, rotated result of
     * createBitmap and leaves recycling of the input to the caller.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        Matrix matrix = null;
        Logger.debug(TAG, "image orientation by degree: " + degree);
        if (degree != 0) {
            matrix = new Matrix();
            matrix.setRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(),bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * Derives a decode sample size from the bounds in options. When either side reaches the
     * requested size, it takes the reciprocal of the smaller of the two ratios and truncates it.
     * Example: 4000x3000 into 1920x1080 gives ratios 0.48 and 0.36, so 1/0.36 = 2.77 becomes 2. A
     * photo smaller on both sides keeps 1, and the final check keeps the result at least 1.
     */
    private static int calcSampleSize(BitmapFactory.Options options , int reqWidth, int reqHeight) {
        final int photoHeight = options.outHeight;
        final int photoWidth = options.outWidth;
        int inSampleSize = 1;

        final float widthRate = (float) reqWidth / (float) photoWidth;
        final float heightRate = (float) reqHeight / (float) photoHeight;

        if (photoHeight >= reqHeight || photoWidth >= reqWidth) {
            if (widthRate > heightRate) {
                inSampleSize = (int) (1.0F / heightRate);
            } else {
                inSampleSize = (int) (1.0F / widthRate);
            }
        }
        if (inSampleSize == 0) {
            inSampleSize = 1;
        }
        return inSampleSize;
    }

    /**
     * These are implemented in the photocli library loaded by the static block. Callers treat a
     * thdstart result of at least 0 as a started connection and a negative send_image result as a
     * failed send.
     */
    private native int thdstart(byte[] iIP, int port);
    private native int thdstop();
    private native int send_image(short handle, byte[] iBuf, byte format);
    @SuppressWarnings("unused")
	private native int send_image_b(short handle, byte[] iBuf);
    @SuppressWarnings("unused")
	private native int readytosend();

    /**
     * Set up in the static block for filtered, dithered drawing.
     */
    private static final Paint sPaint = new Paint();

    //load the library
    static {
        // This block runs at class initialization, so photocli is loaded before any instance can
        // call a native method.
        sPaint.setFilterBitmap(true);
        sPaint.setDither(true);
        //load the jni library
        System.loadLibrary("photocli");
    }
    
    /**
     * Re-encodes a bitmap at its own size as JPEG quality 80, with a scale of 1 on both axes, and
     * returns null for a null bitmap. The intermediate bitmap is recycled; the input is not.
     */
    private static byte[] bmpScaleFix(Bitmap bmpptr) {
    	byte[] sourceByte = null;
    	if (bmpptr == null) {
    		return sourceByte;
    	}
    	int width = bmpptr.getWidth();
    	int height = bmpptr.getHeight();
    	float scaleWidth = (float) 1;
    	float scaleHeight = (float) 1;
    	
    	Logger.debug(TAG, "scale: " + scaleWidth);
    	
    	Matrix matrix = new Matrix();
    	matrix.postScale(scaleWidth, scaleHeight);

    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	Bitmap bitmap = Bitmap.createBitmap(bmpptr, 0, 0, width, height,  matrix, true);
    	bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
    	bitmap.recycle();

    	sourceByte = bos.toByteArray();

    	return sourceByte;
    }
    
    /**
     * Fits a bitmap into maxWidth x maxHeight with the smaller ratio, keeping its aspect and also
     * enlarging small images, then encodes it as JPEG quality 80. Example: 4000x3000 into
     * 1920x1080 gives 0.48 and 0.36, so 0.36 is used and the result is 1440x1080.
     */
    private static byte[] bmpScale(Bitmap bmpptr, int maxWidth, int maxHeight) {
    	byte[] sourceByte = null;
    	if (bmpptr == null) {
    		return sourceByte;
    	}
    	int width = bmpptr.getWidth();
    	int height = bmpptr.getHeight();
    	float scaleWidth = (float) maxWidth / width;
    	float scaleHeight = (float) maxHeight / height;

    	if(scaleWidth < scaleHeight) {
    		scaleHeight = scaleWidth;
    	} else {
    		scaleWidth = scaleHeight;
    	}
    	Logger.debug(TAG, "scale: " + scaleWidth);
    	
    	Matrix matrix = new Matrix();
    	matrix.postScale(scaleWidth, scaleHeight);

    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	Bitmap bitmap = Bitmap.createBitmap(bmpptr, 0, 0, width, height,  matrix, true);
    	bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
    	bitmap.recycle();

    	sourceByte = bos.toByteArray();

    	return sourceByte;
    }
    /**
     * Draws big centred on a new ARGB copy the size of pic. A null pic gives null, and a pic
     * smaller than big on either side is returned as it is. Example: pic 1920x1080 with big
     * 1280x720 places big at (320, 180); integer division truncates odd differences.
     */
    private static Bitmap overlayBitmap(Bitmap pic, Bitmap big) {

        if (pic == null)
        {
            return null;
        }

        Bitmap result = null;
        Canvas canvas = null;

        int picWidth =  pic.getWidth();
        int picHeight = pic.getHeight();

        int bigWidth =  big.getWidth();
        int bigHeight = big.getHeight();

        boolean isDefaultPic = picHeight < bigHeight || picWidth < bigWidth;
        if (isDefaultPic)
            return pic;
        Bitmap.Config config = Bitmap.Config.ARGB_8888;

        result = Bitmap.createBitmap(picWidth, picHeight, config);
        canvas = new Canvas(result);

        canvas.drawBitmap(pic, 0f, 0f, null);
        canvas.drawBitmap(big, ((picWidth - bigWidth) / 2 ), ((picHeight - bigHeight	) / 2 ), null);
        canvas.save();
        canvas.restore();

        return result;
    }

    /**
     * extractVideoFrame
     * @param videoPath
     * @return bitmap
     */
    private static Bitmap extractVideoFrame(String videoPath) {
        // Takes a frame with getFrameAtTime(). A null frame becomes a 1x1 ARGB bitmap, so callers
        // still have something to send. Any exception or OutOfMemoryError is swallowed and leaves
        // m null, which callers treat as nothing to send. The retriever is released in every case,
        // and failures while releasing are ignored.
        Bitmap m = null;
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try{
            retr.setDataSource(videoPath);
            retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            m = retr.getFrameAtTime();
            if(m == null) {
            	m = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
        } catch (Exception ex) {
        } catch (java.lang.OutOfMemoryError e){
        } finally {
			try {
				retr.release();
			} catch (IOException | RuntimeException ex) {
					// Ignore failures while cleaning up.
			}
		}
        return m;
    }

    
    /**
     * Decodes path with a sample size derived from bounds already stored in options. The local
     * width holds outHeight and height holds outWidth, so scaleWidth is maxWidth / outWidth and
     * scaleHeight is maxHeight / outHeight. The rule then matches calcSampleSize: 4000x3000 into
     * 1920x1080 gives 2. The lastHandle parameter hides the static field, so the cancel check
     * compares the given handle with the current one. Returns null when cancelled or when decoding
     * fails.
     */
    private static Bitmap decodeSampledBitmap(String path, int maxWidth, int maxHeight, int lastHandle, BitmapFactory.Options options){

        int width  = options.outHeight;
        int height = options.outWidth;
        int inSampleSize = 1;
        Bitmap ret = null;

        float scaleWidth = (float) maxWidth / height;
        float scaleHeight = (float) maxHeight / width;
        if (width >= maxHeight || height >= maxWidth) {
            if (scaleWidth > scaleHeight) {
                inSampleSize = (int) (1.0F / scaleHeight);
            } else {
                inSampleSize = (int) (1.0F / scaleWidth);
            }
        }
        if (inSampleSize == 0) {
            inSampleSize = 1;
        }
        
        options.inSampleSize = inSampleSize;
        Logger.debug("PhotoSender", "inSampleSize: " + options.inSampleSize);

    	if(isValidHandle(lastHandle)) {
        	Logger.debug(TAG, "cancel in decodeSampledBitmapFromResource");
    		return ret;
    	}
        
        // The bounds were read earlier with inJustDecodeBounds, and clearing it makes this call
        // return pixels. inScaled false stops density scaling from changing the size.
        options.inJustDecodeBounds = false;
        options.inScaled = false;
        options.inDither = false;
        ret = BitmapFactory.decodeFile(path, options);

        return ret;
    }

    /**
     * Maps the EXIF orientation to 0, 90, 180 or 270. Mirrored and unknown values give 0. A
     * missing tag makes parseInt throw NumberFormatException and also gives 0, and an unreadable
     * file gives 0 after printing the stack trace. sendJpegScaled's switches are written for
     * exactly these four values.
     */
    private static int getExifRotation(String iFname) {
        /**
         * image information
         */
        int degree = 0;

        try {
            //Create an attribute object
            ExifInterface exifInterface = new ExifInterface(iFname);
            //Take the Exif information metadata

            String orientationString = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);

            int orientation;

            orientation = Integer.parseInt(orientationString);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    degree = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
                    break;
            }
 
            Logger.debug(TAG, "image orientation by degree: " + degree);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            // no orientation tag, keep degree 0
        }

        return degree;
    }

    /**
     * Stores an AIDL client service with its id in clientFlag.
     */
    private void setClientService(IAirkanClientService service, int id) {
        clientService = service;
        clientFlag = id;
    }

    /**
     * The new values take effect at the next thdstart call and the next size check in sendFile,
     * where these fields are read.
     */
    private void setSendParams(String host, int port, int mxidth, int mxheight) {
        this.host = host;
        this.port = port;
        this.maxWidth = mxidth;
        this.maxHeight = mxheight;
    }

    /**
     * Extracts a frame, fits it into maxWidth x maxHeight with scaleBitmap, compresses it as JPEG
     * quality 90 and sends it. It returns quietly when there is no frame or the handle has been
     * superseded. The same steps appear inline in sendFile's video case.
     */
    private void sendVideoFrame(String name, short handle, byte fmt) {
        Bitmap frame = extractVideoFrame(name);
        if (frame == null)
            return;
        Logger.debug(TAG, "video frame is pull out");

    	if(isValidHandle(handle)) {
        	Logger.debug(TAG, "cancel in sendVideoFirstFrame 1");
    		return;
    	}

        // scaleBitmap reads its second argument as the width limit, so maxWidth goes second.
        frame = scaleBitmap(frame, maxWidth, maxHeight);
        Logger.debug(TAG, "video frame is resized");
        /**
         * compress into jpeg
         */
        byte[] data = null;
        ByteArrayOutputStream baos = null;
        if (frame != null) {
            baos = new ByteArrayOutputStream();
        	
        	if(isValidHandle(handle)) {
            	Logger.debug(TAG, "cancel in sendVideoFirstFrame 2");
        		return;
        	}            
            
            frame.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            data = baos.toByteArray();
            Logger.debug(TAG, "video frame is compressed into jpeg");
            // The scaled frame is recycled right after encoding, since only the JPEG bytes are
            // needed from here on.
            frame.recycle();
            frame = null;
        } else {
            return;
        }
        /**
         * send data
         */
    	if(isValidHandle(handle)) {
        	Logger.debug(TAG, "cancel in sendVideoFirstFrame 3");
    		return;
    	}                     
        
        sendFileData(handle, data, fmt);
        
    	if(isValidHandle(handle)) {
        	Logger.debug(TAG, "cancel in sendVideoFirstFrame 4");
    		return;
    	}
    }

    /**
     * Reads a whole file into an array sized by File.length(), using one read call. A missing or
     * unreadable file gives null, which sendFileData rejects as an empty file.
     */
    private static byte[] readFileBytes(String filename) {
        byte[] data = null;

        try{
            File f = new File(filename);
            InputStream inStream = new FileInputStream(f);
            data = new byte[(int)f.length()];
            inStream.read(data);
            inStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Sends the file at name according to its format. Formats 1 and 4 are images, 2 is sent as raw
     * bytes, 3 is a video whose frame goes out as JPEG, and any other value does nothing. An image
     * that fits the limit in either orientation goes out as the original file bytes; otherwise
     * sendJpegScaled decodes it at reduced size, shrinks it, re-encodes it and tags its rotation.
     * It runs on the handler thread for MSG_SEND_FILE.
     */
    private void sendFile(String name, short handle, byte fmt, boolean isBigPhoto) {
    	Logger.trace();
    	/** normal procedure */
        switch (fmt) {
        case 1:
        case 4:
    		/** image */
            // decode bounds only
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;            

            // Only outWidth and outHeight are filled here, and no pixels are allocated. On a
            // decode error they are set to -1, which passes the size check, so such a file is sent
            // as its raw bytes.
            BitmapFactory.decodeFile(name, options);
            int maxWidthTt= maxWidth;
            int maxHeightTt= maxHeight;
            // Large requests use a fixed 3840x2160 limit instead of maxWidth x maxHeight.
            if (isBigPhoto) {
                maxHeightTt= 2160;
                maxWidthTt = 3840;
            }
            // Accepts either orientation. Example with 1920x1080: a 1080x1920 portrait passes the
            // first clause and a 1920x1080 landscape passes the second, while 2000x1000 fails both
            // and is scaled.
            if (options.outHeight <= maxWidthTt && options.outWidth <= maxHeightTt
            		|| options.outHeight <= maxHeightTt && options.outWidth <= maxWidthTt) {
        		Logger.trace();
        		byte[] data  = readFileBytes(name);
        		sendFileData(handle, data,  fmt);
        		data = null;
            } else {
            	if (isBigPhoto) {
                	sendJpegScaled(handle, fmt, name, 3840, 2160, options);                
            	} else {
                	sendJpegScaled(handle, fmt, name, maxWidth, maxHeight, options);
            	}
            	
            }
        
            break;
        // Format 2 is sent as the file's bytes, with no size check or decoding.
        case 2:
    		/** RAW */
            byte[] data  = readFileBytes(name);
            sendFileData(handle, data, fmt);
            data = null;
            break;
            
        case 3:
    		/** video */
            /**
             * retrieve bitmap
             */
            Bitmap frame = extractVideoFrame(name);
            if (frame == null)
                return;
            Logger.debug(TAG, "video frame is pull out");

            /**
             * scale video frame
             */
        	if(isValidHandle(handle)) {
            	Logger.debug(TAG, "cancel in sendVideoFirstFrame 1");
        		return;
        	}            
            
            frame = scaleBitmap(frame, maxWidth, maxHeight);
            Logger.debug(TAG, "video frame is resized");
            /**
             * compress into jpeg
             */
            data = null;
            ByteArrayOutputStream baos = null;
            if (frame != null) {
                baos = new ByteArrayOutputStream();
            	
            	if(isValidHandle(handle)) {
                	Logger.debug(TAG, "cancel in sendVideoFirstFrame 2");
            		return;
            	}            
                
                frame.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                data = baos.toByteArray();
                Logger.debug(TAG, "video frame is compressed into jpeg");
                frame.recycle();
                frame = null;
            } else {
                return;
            }
            /**
             * send data
             */
        	if(isValidHandle(handle)) {
            	Logger.debug(TAG, "cancel in sendVideoFirstFrame 3");
        		return;
        	}                     
            
            sendFileData(handle, data, fmt);
            
        	if(isValidHandle(handle)) {
            	Logger.debug(TAG, "cancel in sendVideoFirstFrame 4");
        		return;
        	}                     
            
            data = null;
            baos = null;
            break;
        default:
            break;
        }
    }

    /**
     * Uses the same routing as sendFile but hands the video case to sendVideoFrame. It returns 0
     * in every case, so failures inside show only in the logs and the status messages.
     */
    private int sendFileWithResult(String name, short handle, byte fmt, boolean isBigPhoto) {
        switch (fmt) {
        case 1:
        case 4: {
            /** image */
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(name, options);
            int maxWidthTt = maxWidth;
            int maxHeightTt = maxHeight;
            if (isBigPhoto) {
                maxHeightTt = 2160;
                maxWidthTt = 3840;
            }
            if (options.outHeight <= maxWidthTt && options.outWidth <= maxHeightTt
                    || options.outHeight <= maxHeightTt && options.outWidth <= maxWidthTt) {
                Logger.trace();
                sendFileData(handle, readFileBytes(name), fmt);
            } else if (isBigPhoto) {
                sendJpegScaled(handle, fmt, name, 3840, 2160, options);
            } else {
                sendJpegScaled(handle, fmt, name, maxWidth, maxHeight, options);
            }
            break;
        }
        case 2:
            /** RAW */
            sendFileData(handle, readFileBytes(name), fmt);
            break;
        case 3:
            /** video */
            sendVideoFrame(name, handle, fmt);
            break;
        default:
            break;
        }
        return 0;
    }

    /**
     * Hands photo bytes to the PhotoSendService callback over AIDL. Data under 262144 bytes (256
     * KiB) goes in one onPhotoData call; larger data is announced with onBlockStart and split into
     * blocks+1 onBlockData calls. Example: 600000 bytes gives blocks = 2 and three calls of
     * 262144, 262144 and 75712 bytes. For an exact multiple such as 524288 the count is still
     * blocks+1, so the last call carries 0 bytes.
     */
    private void saveImage(String name, byte[] data, int handle) {
        int index = 0;
        if (statusHandler != null) {
            PhotoSendService service = statusHandler.getService();
            Logger.trace();
            try {
                if (data.length < 262144) {
                    if (service.callback != null) {
                        service.callback.onPhotoData(data, handle, name);
                    } else {
                        Logger.info("PhotoSendService", "photo send service not exist");
                    }
                } else {
                    // 按256K分块通过aidl发送
                    int blocks = data.length / 262144;
                    int left = data.length;
                    Logger.debug("PhotoSendService", "send photo data in blocks on aidl: " + (blocks + 1));
                    if (service.callback != null) {
                        service.callback.onBlockStart(name, blocks + 1, handle, left);
                    } else {
                        Logger.info("PhotoSendService", "photo send service not exist");
                    }
                    for (; index < blocks + 1; index++) {
                        if (left > 262144) {
                            byte[] block = new byte[262144];
                            System.arraycopy(data, index * 262144, block, 0, 262144);
                            if (service.callback != null) {
                                service.callback.onBlockData(block, index, 262144);
                            } else {
                                Logger.info("PhotoSendService", "photo send service not exist");
                            }
                        } else {
                            byte[] block = new byte[left];
                            System.arraycopy(data, index * 262144, block, 0, left);
                            if (service.callback != null) {
                                service.callback.onBlockData(block, index, left);
                            } else {
                                Logger.info("PhotoSendService", "photo send service not exist");
                            }
                        }
                        // left goes negative after the last block; the loop count, not left, ends
                        // the loop.
                        left -= 262144;
                    }
                }
            } catch (DeadObjectException e) {
                // A dead callback is cleared, so later calls log instead of calling it. Either
                // remote error leaves the loop, so the remaining blocks are not sent.
                Logger.info("PhotoSendService", "mPhotoSendServiceCallback dead:" + e.toString());
                service.callback = null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            Logger.debug(TAG, "saved image in saveImage");
        } else {
            Logger.info(TAG, "status handler is not available");
        }
    }

    /**
     * Makes handle current before posting, so work still running for an older handle stops at its
     * next check. Older queued messages are not removed; they are skipped when they run because
     * their handle no longer matches.
     */
    void queuePhotoData(String name, byte[] data, short handle, byte format) {
        lastHandle = handle;
        SendHandler sendHandler = this.handler;
        Message msg = sendHandler.obtainMessage();
        Bundle bd = new Bundle();
        bd.putShort("handle", handle);
        bd.putByte("format", format);
        bd.putByteArray("data", data);
        bd.putString("name", name);
        msg.setData(bd);
        msg.what = MSG_SEND_DATA;
        sendHandler.sendMessage(msg);
    }

    /**
     * A result of 1 posts message what 1 to the status handler, carrying result true and the
     * handle widened to int. Any other result goes through handleError as -11, which is reported
     * once.
     */
    private void onSendResult(short handle, short result) {
        if (1 == result) {
            Logger.debug(TAG, "in sendOk for handle: " + handle);
            if (statusHandler != null) {
                PhotoSendService.SendHandler mHandler = statusHandler;
                Message msg = mHandler.obtainMessage();
                Bundle bd = new Bundle();
                bd.putBoolean("result", true);
                bd.putInt("handle", handle);
                msg.setData(bd);
                msg.what = 1;
                mHandler.sendMessage(msg);
            } else {
            	Logger.info(TAG, "status handler is not available");
            }
        } else {
            Logger.info(TAG, "photo sendOk is failure");
            handler.sendError(-11);
        }
    }

    /**
     * Ignored until restartSending has set sending. lastHandle is set before posting, so the
     * queued request is current when it runs.
     */
    void startSending(String name, short handle, byte format, boolean changed, boolean sendlarge) { 
        if (sending) {
        	lastHandle = handle;
            handler.requestSend(name, handle, format, changed, sendlarge);
            currentName = name;
            currentHandle = handle;
            currentFormat = format;
            currentChanged = changed;
            currentSendLarge = sendlarge;
            Logger.debug(TAG, "new ingHandle: " + currentHandle);
        }
    }

    /**
     * Drops queued file and data sends but keeps queued errors, so pending handleError work still
     * runs.
     */
    void clearMessages() {
        Logger.debug(TAG, "remove message in queue");
        handler.removeMessages(MSG_SEND_FILE);
        handler.removeMessages(MSG_SEND_DATA);
    }

    /**
     * Setting connectState to 1 ends run's polling loop; run then stops the native thread and
     * posts the disconnected status. After quit, messages sent to handler are dropped until
     * reinitThread replaces it. The interrupt can break a retry sleep in handleError, which then
     * reports the error.
     */
    void stopSendThread() {
		setConnectState(1);
        Logger.debug(TAG, "stop send thread");
        if (handlerThread != null) {
            handlerThread.quit();
            Thread actThd = handlerThread; 
            handlerThread = null;
            actThd.interrupt();
        }
        // Cleared so that a send starting after this point waits for a new onSocketConnected.
        socketReady = false;
    }

    /**
     * Turns sending on, drops pending sends and queues this request as the current handle. This is
     * how work resumes after handleError has set sending to false.
     */
    void restartSending(String name, short handle, byte format, boolean changed, boolean sendlarge) {
        sending = true;
        handler.removeMessages(MSG_SEND_FILE);
        handler.removeMessages(MSG_SEND_DATA);
        lastHandle = handle;
        handler.requestSend(name, handle, format, changed, sendlarge);
        currentName = name;
        currentHandle = handle;
        currentFormat = format;
        currentChanged = changed;
        currentSendLarge = sendlarge;
        Logger.debug(TAG, "new ingHandle: " + currentHandle);
    }

    /**
     * Runs on the handler thread. Codes -1 to -6 and -10 try a reconnect while retryCount is at
     * most maxRetries: stop the native thread, drop queued sends, turn sending off, wait one
     * second and call thdstart again. A successful restart ends handling with no report. A failed
     * restart, an interrupted wait or an exhausted count reports the code once. Codes -9 and -11
     * are reported at once; all other codes are ignored.
     */
    private void handleError(int retno) {
        Logger.info(TAG, "in errorProcess, erron: " + retno);
        switch (retno) {
            case -1: {
                /**
                 * if status handler is available, try again
                 */
                if (null != statusHandler) {
                    if (retryCount <= maxRetries) {
                        Logger.trace();
                        retryCount++;
                        thdstop();
                        handler.removeMessages(MSG_SEND_FILE);
                        handler.removeMessages(MSG_SEND_DATA);
                        sending = false;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            /** if thread is interrupted, report error */
                            reportError(retno);
                            break;
                        }
                        Logger.trace();
                        // This break leaves the switch, so reportError below is skipped when the
                        // restart succeeds.
                        if (thdstart(host.getBytes(), port) >= 0) {
                            break;
                        } else {
                            Logger.debug(TAG, "start socket thread failed in retry");
                        }
                    } 
                    reportError(retno);
                } else {
                    Logger.info(TAG, "status handler is not available");
                }
                break;
            }
            case -2:
            case -3:
            case -4:
            case -5:
            case -6:
            // These codes use the same steps and the same shared retryCount as -1.
            case -10: {
                if (null != statusHandler) {
                    if (retryCount <= maxRetries) {
                        Logger.trace();
                        retryCount++;
                        thdstop();
                        handler.removeMessages(MSG_SEND_FILE);
                        handler.removeMessages(MSG_SEND_DATA);
                        sending = false;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        	e.printStackTrace();
                        	reportError(retno);
                        	break;
                        }
                        
                        // start a new thread
                        Logger.trace();
                        if (thdstart(host.getBytes(), port) >= 0) {
                            break;
                        } else {
                            Logger.debug(TAG, "start socket thread failed in retry");
                        }
                    } 
                    reportError(retno);
                } else {
                    Logger.info(TAG, "status handler is not available");
                }
                break;
            }
            // These codes are reported without a retry; -11 comes from onSendResult for a failed
            // send.
            case -9:
            case -11: {
                if (null != statusHandler) {
                	reportError(retno);
                } else {
                	Logger.info(TAG, "status handler is not available");
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Creates a new handler thread and SendHandler, as needed after stopSendThread has quit the
     * old looper. Messages posted to the old handler are not carried over.
     */
    private void reinitThread() {
        handlerThread = new HandlerThread("h_Thread");
        handlerThread.start();
        handler = new SendHandler(handlerThread.getLooper());
    } 

    /**
     * Sends only the first error of this instance; later calls do nothing until initState clears
     * errorReported. It needs statusHandler to be non-null, and every caller checks that first.
     */
    private void reportError(int retcode) {
        if (!errorReported) {
            statusHandler.sendError(retcode);
            errorReported = true;
            Logger.debug(TAG, "report error");
        }
    }

    private void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * A connect reached through a retry posts -12, resets the retry count and sets socketReady,
     * posting the connected status if it was not ready before. A first connect sets socketReady
     * and posts the connected status.
     */
    private void onSocketConnected() {
        if (retryCount > 1) {
            Logger.debug(TAG, "socket connected in retry: " + retryCount);
            // -12 goes straight to the status handler rather than through reportError, so it is
            // sent even after an error has been reported.
            statusHandler.sendError(-12);
            retryCount = 1;
            if (!socketReady) {
                statusHandler.sendStatus(true);
            }
            socketReady = true;
        } else {
            socketReady = true;
            if (null != statusHandler) {
                statusHandler.sendStatus(true);
                Logger.debug(TAG, "onSocketConnected to set connect status");
            } else {
            	Logger.info(TAG, "status handler is not available");
            }
        }
    }

    /**
     * Moves the error onto the handler thread, so handleError runs between queued sends rather
     * than in the middle of one.
     */
    private void onError(int error) {
        Logger.debug(TAG, "in onError: " + error);
        handler.sendError(error);
    }

    /**
     * Starts the native connection to host and port, then polls every 2 x pollDelay ms (100 ms by
     * default) until stopSendThread sets connectState to 1; passing 2 to setConnectState only
     * reads the state. After the loop it stops the native thread and posts the disconnected
     * status. If thdstart fails, nothing is posted.
     */
    @Override
    public void run() {
    	Logger.trace();
    	/**
    	 * start socket thread
    	 */
    	int ret = -1;
     	ret = thdstart(host.getBytes(), port);
    	if (ret >= 0) {
	    	while (1 != setConnectState(2)) {
	    		try {
					// An interrupt is only printed and the loop goes on; only connectState ends
					// it.
					Thread.sleep(2 * pollDelay);
				} catch (InterruptedException e) {					
					e.printStackTrace();
				}
	    	}
	    	
	    	thdstop();
	    	Logger.trace();
	        if (null != statusHandler) {
		    	statusHandler.sendStatus(false);
		    	Logger.debug(TAG, "send out dis conn status message");
	        } else {
	        	Logger.info(TAG, "status handler is not available");
	        }
    	} else {
    		Logger.debug(TAG, "start socket thread failed");
    	}
    }

    /**
     * Decodes an oversized photo at a reduced sample size, shrinks it to the limits, encodes it as
     * JPEG quality 90, writes the source rotation back as EXIF and sends it. It returns early at
     * any cancel check or null step. For 90 and 270 degrees the limits are swapped because the
     * stored pixels are turned relative to how the photo is shown: a 4000x3000 image tagged 90 is
     * shown as 3000x4000, so its stored width is held to maxHeight.
     */
    @SuppressLint("NewApi")
    private void sendJpegScaled(short handle, byte fmt, String filename, int maxWidth, int maxHeight, BitmapFactory.Options options){
    	/**
         * image information
         */
        int degree = getExifRotation(filename);
        
    	if(isValidHandle(handle)) {
        	Logger.debug(TAG, "cancel in sendJPEGFile 1");
    		return;
    	}
        
        byte[] data = null;
    	Bitmap   frame   = null;
    	ByteArrayOutputStream baos = null;
        /**
         * retrieve bitmap
         */
		switch (degree) {
		case 0:
		case 180:
        	frame = decodeSampledBitmap(filename, maxWidth, maxHeight, handle, options);
        	break;
		case 90:
		case 270:
        	frame = decodeSampledBitmap(filename, maxHeight, maxWidth, handle, options);
        	break;
		default:
        	break;
		}
        
        if (frame != null) {
        	frame.setHasAlpha(true);
        	if(isValidHandle(handle)) {
            	Logger.debug(TAG, "cancel in sendJPEGFile 2");
        		return;
        	}
        	switch (degree) {
			case 0:
			case 180:
	        	// The sample size only divides by whole steps, so the decoded bitmap can still
	        	// exceed the box; resizeBitmap then brings it inside, taking the width limit as
	        	// its second argument.
	        	if (frame.getWidth() > maxWidth || frame.getHeight() > maxHeight) {
	        		frame = resizeBitmap(frame, maxWidth, maxHeight);
	        	}
	        	break;
			case 90:
			case 270:
	        	if (frame.getWidth() > maxHeight || frame.getHeight() > maxWidth) {
	        		frame = resizeBitmap(frame, maxHeight, maxWidth);
	        	}
	        	break;
			default:		
				break;
			}
        } else {
			return;
		}
        if (frame != null) {
        	if(isValidHandle(handle)) {
            	Logger.debug(TAG, "cancel in sendJPEGFile 5");
        		return;
        	}
        	 
            baos = new ByteArrayOutputStream();
        	if(isValidHandle(handle)) {
            	Logger.debug(TAG, "cancel in sendJPEGFile 3");
        		return;
        	}
            // Recycled right after encoding; frame is unusable past this point.
            frame.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            frame.recycle();       
            frame = null;
        } else {
            return;
        }

    	if(isValidHandle(handle)) {
        	Logger.debug(TAG, "cancel in sendJPEGFile 4");
    		return;
    	}

        /**
         * add exif information
         */
        byte[] datatemp = baos.toByteArray();
        baos = null;
        // With tempFile false, rotation 0 returns the bytes unchanged and any other rotation is
        // tagged through the temp file. A null result from a file error ends the send.
        data = addExif(degree, datatemp, false);
        datatemp = null;
		Logger.debug(TAG, "start addExif over");		
        	        	
        if (data == null) {
        	return;
        }
        sendFileData(handle, data, fmt);
    	if(isValidHandle(handle)) {
        	Logger.debug(TAG, "cancel in sendJPEGFile 5");
    		return;
    	}
    }

    
    /**
     * Rewrites pic through the fixed file tempexif.jpg in the app's files directory, with the
     * orientation tag set from degree, and returns the rewritten bytes, or null on a file error.
     * The file is used when tempFile is true or degree is neither 0 nor 360; otherwise pic is
     * returned as it is. Because the path is fixed, calls must not overlap; calls reached from
     * handleMessage run one at a time on the handler thread.
     */
    private byte[] addExif(int degree, byte[] pic, boolean tempFile) {
    	/**
		 * add exif information
		 */
        Logger.debug(TAG, "start addExif 1");		
        byte[] datatemp;
        if (tempFile || degree != 0 && degree != 360) {
        	File tmpf = null;
        	FileOutputStream baos = null;
        	
        	String tmpjpg = context.getFilesDir().getAbsolutePath();
    		tmpjpg += "/tempexif.jpg";

	        tmpf = new File(tmpjpg);

	        try{
	        	if (tmpf.exists()) {
	        		tmpf.delete();
	        	}
	        	tmpf.createNewFile(); 	
	            baos = new FileOutputStream(tmpf);
	            baos.write(pic);
	            baos.close();
	            ExifInterface exifInterface = new ExifInterface(tmpjpg);
	            String orientationString;
	            // Degrees other than 90, 180 and 270, 360 included, are written as normal
	            // orientation.
	            switch (degree) {
				case 90:
					orientationString = Integer.toString(ExifInterface.ORIENTATION_ROTATE_90);
					break;
				case 180:
					orientationString = Integer.toString(ExifInterface.ORIENTATION_ROTATE_180);
					break;
				case 270:
					orientationString = Integer.toString(ExifInterface.ORIENTATION_ROTATE_270);
					break;
				case 0:
				default:
					orientationString = Integer.toString(ExifInterface.ORIENTATION_NORMAL);
					break;
				}
	            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, orientationString);
	            exifInterface.saveAttributes();
	
	            InputStream is = new FileInputStream(tmpf);
	            // The length is taken after saveAttributes, since writing the tag can change the
	            // file size.
	            int size = (int) tmpf.length();
	            datatemp = new byte[size];
	            is.read(datatemp, 0, size);
	            is.close();
	
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	            datatemp = null;
	        } catch (IOException e) {
	            e.printStackTrace();
	            datatemp = null;
	        }
        } else {
        	datatemp = pic;
        }

    	return datatemp;    	
    }
    
    /**
     * The second parameter is used as the width limit and the third as the height limit. Inside
     * the box, the smaller ratio enlarges the image to fit. If it is over the box in either side,
     * the smaller ratio is also used, so the result fits in the box. Example: 3840x2160 into 1920x1080
     * gives 0.5 and 1920x1080.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int maxHeight,
			int maxWidth) {
		// A null input returns null. An image inside the box is enlarged as well: 960x540 into
		// 1920x1080 gives ratios 2.0 and 2.0, which doubles the frame.
		Bitmap ret = null;
		if (bitmap == null) {
			return ret;
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth = (float) maxHeight / width;
		float scaleHeight = (float) maxWidth / height;

		if (width < maxHeight && height < maxWidth) {
			if (scaleWidth < scaleHeight) {
				scaleHeight = scaleWidth;
			} else {
				scaleWidth = scaleHeight;
			}
		} else {
			if (scaleWidth < scaleHeight) {
				scaleHeight = scaleWidth;
			} else {
				scaleWidth = scaleHeight;
			}
		}
		Logger.debug(TAG, "scale: " + scaleWidth);

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		ret = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return ret;
	}
    /**
     * Uses the same smaller-ratio fit as scaleBitmap, with the width limit as the second argument.
     * sendJpegScaled calls it only when the decoded bitmap exceeds the box, so there it always
     * shrinks. Example: 2000x1500 into 1920x1080 gives 0.96 and 0.72, so 0.72 is used and the
     * result is 1440x1080.
     */
    private static Bitmap resizeBitmap(Bitmap bitmap, int maxHeight,
			int maxWidth) {
		Bitmap ret = null;
		if (bitmap == null) {
			return ret;
		}
		

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth = (float) maxHeight / width;
		float scaleHeight = (float) maxWidth / height;

		if (scaleWidth < scaleHeight) {
			scaleHeight = scaleWidth;
		} else {
			scaleWidth = scaleHeight;
		}
		Logger.debug(TAG, "scale in bmpResize3: " + scaleWidth);

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		ret = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return ret;
	}
    
    /**
     * Works like overlayBitmap but draws big at the top-left corner; pic is returned unchanged
     * when it is smaller than big on either side.
     */
    private static Bitmap overlayBitmapTopLeft(Bitmap pic, Bitmap big) {

        if (pic == null)
        {
            return null;
        }

        Bitmap result = null;
        Canvas canvas = null;

        int picWidth =  pic.getWidth();
        int picHeight = pic.getHeight();

        int bigWidth =  big.getWidth();
        int bigHeight = big.getHeight();

        boolean isDefaultPic = picHeight < bigHeight || picWidth < bigWidth;
        if (isDefaultPic)
            return pic;
        Bitmap.Config config = Bitmap.Config.ARGB_8888;

        result = Bitmap.createBitmap(picWidth, picHeight, config);
        canvas = new Canvas(result);

        canvas.drawBitmap(pic, 0f, 0f, null);
        canvas.drawBitmap(big, 0f, 0f, null);
        canvas.save();
        canvas.restore();

        return result;
    }
    
    /**
     * 目前未用
     * @param videoPath
     * @return bitmap
     */
    @SuppressWarnings("unused")
	private static Bitmap createVideoThumbnail(String videoPath) {
         // Loads MediaMetadataRetriever by reflection. At API level 9 or lower it uses
         // captureFrame; above that it prefers the embedded picture decoded from bytes and falls
         // back to getFrameAtTime. Any failure returns null. Once an instance exists, release is
         // invoked in finally, including on the early return with the embedded picture.
         Object retriever = null;
         Class<?> retrieverClass = null;
         Method setDataSource = null;
         Method getFrameAtTime = null;
         Method getMetadata = null;
         Method release = null;

         //android.media.MediaMetadataRetriever retriever
         try {
             retrieverClass = Class.forName("android.media.MediaMetadataRetriever");
             retriever = retrieverClass.newInstance();
         } catch (InstantiationException e) {
        	 Logger.error(TAG, "createVideoThumbnail", e);
             return null;
         } catch (ClassNotFoundException e) {
        	 Logger.error(TAG, "createVideoThumbnail", e);
             return null;
         } catch (IllegalAccessException e) {
        	 Logger.error(TAG, "createVideoThumbnail", e);
             return null;
         } catch (RuntimeException e) {
             return null;
         }  
         Bitmap bitmap = null;
         try {
             setDataSource = retrieverClass.getMethod("setDataSource", String.class);
             setDataSource.invoke(retriever, videoPath);
             if (Build.VERSION.SDK_INT <= 9) {
            	 getFrameAtTime = retrieverClass.
                         getMethod("captureFrame");
            	 bitmap = (Bitmap) getFrameAtTime.invoke(retriever);
             } else {
            	 getMetadata = retrieverClass.
                         getMethod("getEmbeddedPicture");
                 byte[] data = (byte[]) getMetadata.invoke(retriever);

                 if (data != null) {
                 	bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                 	if (bitmap != null) return bitmap;
                 }
                 getFrameAtTime = retrieverClass.
                           getMethod("getFrameAtTime");
                 bitmap = (Bitmap) getFrameAtTime.invoke(retriever);	
             }
         } catch (InvocationTargetException e) {
             Logger.error(TAG, "createVideoThumbnail", e);
             return null;
         } catch (IllegalAccessException e) {
             Logger.error(TAG, "createVideoThumbnail", e);
             return null;
         } catch (NoSuchMethodException e) {
             Logger.error(TAG, "createVideoThumbnail", e);
             return null;
         } catch (RuntimeException e) {
             return null;
         } finally {
             try {
                 release = retrieverClass.getMethod("release");
                 release.invoke(retriever);
             } catch (Exception ex) {
                 // Ignore failures while cleaning up.
             }
         }
         return bitmap;
    }
    
	/**
	 * Synchronized setter that stores only 0 or 1; any other argument just reads the current
	 * value.
	 */
	private synchronized int setSendStatus(int status) {
		if (1 == status || 0 == status) {
			sendStatus = status;
		}
		return sendStatus;
	}

    /**
     * Follows the same rule for connectState: run passes 2 to read it, and stopSendThread passes 1
     * to end run's loop.
     */
    public final synchronized int setConnectState(int state) {
		if (1 == state || 0 == state) {
			connectState = state;
		}
		return connectState;
	}    
 
	/**
	 * Resets the flags and the static lastHandle, which makes work of any other instance holding a
	 * handle other than -1 stop at its next check. It then starts a new handler thread with its
	 * SendHandler. Each constructor calls it, so every instance has a running handler thread from
	 * construction on.
	 */
	private void initState() {
		sendStatus = connectState = 0;
		socketReady = false;
		errorReported = false;
		lastHandle = -1;
		sending = false;
        handlerThread = new HandlerThread("h_Thread");
        handlerThread.start();
        handler = new SendHandler(handlerThread.getLooper());
	}

}
