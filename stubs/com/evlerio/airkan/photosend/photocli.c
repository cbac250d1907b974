/*
 * Stand-in for the native library "photocli" that PhotoSender loads (no registry serves it): a
 * socket thread that connects to the TV's photo port and tells the sender when it is connected
 * (onSocketConnected), when the TV has taken an image (onSendResult) and when the connection
 * fails (onError: -1 no connection, -2 connection lost). An image goes out as the handle (2 bytes),
 * the format (1 byte), the length (4 bytes, big-endian) and the bytes; the TV answers each with
 * the handle and a result (2 bytes each, 1 = taken).
 */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

static JavaVM *vm;
static jobject sender;
static pthread_t reader;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static volatile int fd = -1, connected, stopping, running;
static char host[256];
static int port;

static void call(JNIEnv *env, const char *name, const char *sig, ...)
{
    va_list args;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, sender), name, sig);
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, sender, m, args);
    va_end(args);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static int io(int s, unsigned char *b, int n, int out)
{
    while (n > 0) {
        int r = out ? send(s, b, n, MSG_NOSIGNAL) : recv(s, b, n, 0);
        if (r <= 0) {
            return -1;
        }
        b += r;
        n -= r;
    }
    return 0;
}

static void *run(void *unused)
{
    JNIEnv *env;
    struct addrinfo hints, *res;
    char service[16];
    unsigned char a[4];
    (*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
    memset(&hints, 0, sizeof hints);
    hints.ai_socktype = SOCK_STREAM;
    snprintf(service, sizeof service, "%d", port);
    if (getaddrinfo(host, service, &hints, &res) == 0) {
        fd = socket(res->ai_family, SOCK_STREAM, 0);
        connected = fd >= 0 && connect(fd, res->ai_addr, res->ai_addrlen) == 0;
        freeaddrinfo(res);
    }
    if (!connected) {
        if (!stopping) {
            call(env, "onError", "(I)V", -1);
        }
    } else {
        call(env, "onSocketConnected", "()V");
        while (io(fd, a, 4, 0) == 0) {
            call(env, "onSendResult", "(SS)V", (jshort) (a[0] << 8 | a[1]), (jshort) (a[2] << 8 | a[3]));
        }
        connected = 0;
        if (!stopping) {
            call(env, "onError", "(I)V", -2);
        }
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_evlerio_airkan_photosend_PhotoSender_thdstart(JNIEnv *env, jobject self,
        jbyteArray ip, jint p)
{
    jsize n = (*env)->GetArrayLength(env, ip);
    if (running) {
        return -1;
    }
    n = n < (jsize) sizeof host ? n : (jsize) sizeof host - 1;
    (*env)->GetByteArrayRegion(env, ip, 0, n, (jbyte *) host);
    host[n] = 0;
    port = p;
    stopping = connected = 0;
    (*env)->GetJavaVM(env, &vm);
    if (sender) {
        (*env)->DeleteGlobalRef(env, sender);
    }
    sender = (*env)->NewGlobalRef(env, self);
    running = pthread_create(&reader, NULL, run, NULL) == 0;
    return running ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_evlerio_airkan_photosend_PhotoSender_thdstop(JNIEnv *env, jobject self)
{
    if (!running) {
        return 0;
    }
    stopping = 1;
    if (fd >= 0) {
        shutdown(fd, SHUT_RDWR);
    }
    pthread_join(reader, NULL);
    if (fd >= 0) {
        close(fd);
    }
    fd = -1;
    running = connected = 0;
    return 0;
}

static jint send_with(JNIEnv *env, jshort handle, jbyteArray buf, jbyte format)
{
    jsize n = (*env)->GetArrayLength(env, buf);
    jbyte *b = (*env)->GetByteArrayElements(env, buf, NULL);
    unsigned char h[7] = {(unsigned char) (handle >> 8), (unsigned char) handle, (unsigned char) format,
            (unsigned char) (n >> 24), (unsigned char) (n >> 16), (unsigned char) (n >> 8), (unsigned char) n};
    jint r;
    pthread_mutex_lock(&lock);
    r = connected && io(fd, h, 7, 1) == 0 && io(fd, (unsigned char *) b, n, 1) == 0 ? n : -1;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, buf, b, JNI_ABORT);
    return r;
}

JNIEXPORT jint JNICALL Java_com_evlerio_airkan_photosend_PhotoSender_send_1image(JNIEnv *env, jobject self,
        jshort handle, jbyteArray buf, jbyte format)
{
    return send_with(env, handle, buf, format);
}

/* An image without a format of its own: sent as raw bytes (format 2). */
JNIEXPORT jint JNICALL Java_com_evlerio_airkan_photosend_PhotoSender_send_1image_1b(JNIEnv *env, jobject self,
        jshort handle, jbyteArray buf)
{
    return send_with(env, handle, buf, 2);
}

JNIEXPORT jint JNICALL Java_com_evlerio_airkan_photosend_PhotoSender_readytosend(JNIEnv *env, jobject self)
{
    return connected;
}
