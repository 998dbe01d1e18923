/*
 * cradio.c - stand-in for the app's native codec/station library, written for
 * this project. It decodes nothing: a url containing '/' is a file whose bytes
 * are streamed as they are, any other url is a station id that streams a
 * generated sine tone. Output is PCM, 44100 Hz, 2 channels, 16-bit LE.
 * decText returns its input unchanged; initLib/reloadDb/unInitLib do nothing.
 */
#define _POSIX_C_SOURCE 200809L

#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define BYTES_PER_SEC 176400LL
#define CHUNK 17640          /* 100 ms of PCM */
#define MIN_BUF_MS 100
#define WAIT_MS 100          /* longest single wait of a call */
#define STEP_MS 20           /* pacing sleep step */
#define PI 3.14159265358979323846

typedef struct {
    pthread_mutex_t lock;
    pthread_cond_t space;    /* data consumed or state changed */
    pthread_cond_t data;     /* data produced or state changed */
    unsigned char *buf;      /* ring buffer */
    size_t size;             /* allocated bytes */
    size_t cap;              /* capacity limit (bufTime) */
    size_t head;             /* read position */
    size_t fill;             /* queued bytes */
    int open;
    FILE *src;               /* file source, NULL for a generated one */
    double freq;
    double phase;            /* in turns, 0..1 */
    long long start_ms;
    long long produced;
    int prebuf;
    int eof;
    int eof_told;
    int aborted;
    int qaborted;
    FILE *rec;
    long long rec_bytes;
} Codec;

static long long now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/* Waits on cond for at most ms milliseconds; c->lock must be held. */
static void wait_ms(Codec *c, pthread_cond_t *cond, long long ms)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    ts.tv_sec += ms / 1000;
    ts.tv_nsec += (ms % 1000) * 1000000;
    if (ts.tv_nsec >= 1000000000) {
        ts.tv_sec++;
        ts.tv_nsec -= 1000000000;
    }
    pthread_cond_timedwait(cond, &c->lock, &ts);
}

static void wake_all(Codec *c)
{
    pthread_cond_broadcast(&c->space);
    pthread_cond_broadcast(&c->data);
}

static size_t ms_to_bytes(int ms)
{
    if (ms < MIN_BUF_MS)
        ms = MIN_BUF_MS;
    return (size_t)((long long)ms * BYTES_PER_SEC / 1000) & ~(size_t)3;
}

static size_t free_space(const Codec *c)
{
    return c->cap > c->fill ? c->cap - c->fill : 0;
}

static void close_source(Codec *c)
{
    if (c->src)
        fclose(c->src);
    c->src = NULL;
    c->open = 0;
}

static void close_recording(Codec *c)
{
    if (c->rec)
        fclose(c->rec);
    c->rec = NULL;
}

/* Appends n bytes of source data to the queue; returns bytes added (0 = end). */
static size_t produce(Codec *c, size_t n)
{
    unsigned char tmp[CHUNK];
    size_t i, pos, first;

    if (c->src) {
        n = fread(tmp, 1, n, c->src);
    } else {
        for (i = 0; i + 4 <= n; i += 4) {
            int v = (int)(8000.0 * sin(2.0 * PI * c->phase));
            tmp[i] = tmp[i + 2] = (unsigned char)(v & 0xff);
            tmp[i + 1] = tmp[i + 3] = (unsigned char)((v >> 8) & 0xff);
            c->phase += c->freq / 44100.0;
            if (c->phase >= 1.0)
                c->phase -= 1.0;
        }
        n = i;
    }
    pos = (c->head + c->fill) % c->size;
    first = c->size - pos < n ? c->size - pos : n;
    memcpy(c->buf + pos, tmp, first);
    memcpy(c->buf, tmp + first, n - first);
    c->fill += n;
    c->produced += (long long)n;
    return n;
}

static Codec *codec(jlong handle)
{
    return (Codec *)(intptr_t)handle;
}

JNIEXPORT jlong JNICALL
Java_com_lorlaro_cradio_player_StreamPlayer_newCodec(JNIEnv *env, jobject obj, jint bufTime)
{
    Codec *c = calloc(1, sizeof(Codec));
    pthread_condattr_t attr;

    (void)env;
    (void)obj;
    if (!c)
        return 0;
    c->cap = c->size = ms_to_bytes(bufTime);
    c->buf = malloc(c->size);
    if (!c->buf) {
        free(c);
        return 0;
    }
    pthread_mutex_init(&c->lock, NULL);
    pthread_condattr_init(&attr);
    pthread_condattr_setclock(&attr, CLOCK_MONOTONIC);
    pthread_cond_init(&c->space, &attr);
    pthread_cond_init(&c->data, &attr);
    pthread_condattr_destroy(&attr);
    return (jlong)(intptr_t)c;
}

JNIEXPORT jint JNICALL
Java_com_lorlaro_cradio_player_StreamPlayer_openUrl(JNIEnv *env, jobject obj, jlong handle,
                                                    jstring url, jobject aconfig)
{
    Codec *c = codec(handle);
    const char *s;
    char *path;
    size_t len;
    unsigned int hash = 0;
    int ok = 0;

    (void)obj;
    (void)aconfig;
    if (!c || !url)
        return 0;
    s = (*env)->GetStringUTFChars(env, url, NULL);
    if (!s)
        return 0;
    len = strlen(s);
    path = malloc(len + 1);
    if (path) {
        if (len >= 2 && s[0] == '"' && s[len - 1] == '"') {
            memcpy(path, s + 1, len - 2);
            path[len - 2] = '\0';
        } else {
            memcpy(path, s, len + 1);
        }
    }
    (*env)->ReleaseStringUTFChars(env, url, s);
    if (!path)
        return 0;

    pthread_mutex_lock(&c->lock);
    close_source(c);
    if (!c->aborted && path[0] != '\0') {
        if (strchr(path, '/')) {
            c->src = fopen(path, "rb");
            ok = c->src != NULL;
        } else {
            for (s = path; *s; s++)
                hash = hash * 31 + (unsigned char)*s;
            c->freq = 220.0 + hash % 661;
            c->phase = 0.0;
            ok = 1;
        }
    }
    if (ok) {
        c->open = 1;
        c->head = c->fill = 0;
        c->produced = 0;
        c->start_ms = now_ms();
        c->prebuf = 1;
        c->eof = c->eof_told = 0;
        c->qaborted = 0;
    }
    pthread_mutex_unlock(&c->lock);
    free(path);
    return ok ? 1 : 0;
}

JNIEXPORT void JNICALL
Java_com_lorlaro_cradio_player_StreamPlayer_closeUrl(JNIEnv *env, jobject obj, jlong handle)
{
    Codec *c = codec(handle);

    (void)env;
    (void)obj;
    if (!c)
        return;
    pthread_mutex_lock(&c->lock);
    close_source(c);
    close_recording(c);
    wake_all(c);
    pthread_mutex_unlock(&c->lock);
}

JNIEXPORT void JNICALL
Java_com_lorlaro_cradio_player_StreamPlayer_freeCodec(JNIEnv *env, jobject obj, jlong handle)
{
    Codec *c = codec(handle);

    (void)env;
    (void)obj;
    if (!c)
        return;
    close_source(c);
    close_recording(c);
    pthread_cond_destroy(&c->space);
    pthread_cond_destroy(&c->data);
    pthread_mutex_destroy(&c->lock);
    free(c->buf);
    free(c);
}

JNIEXPORT jint JNICALL
Java_com_lorlaro_cradio_player_StreamPlayer_readData(JNIEnv *env, jobject obj, jlong handle)
{
    Codec *c = codec(handle);
    long long deadline, ahead, t;
    size_t n;
    int ret;

    (void)env;
    (void)obj;
    if (!c)
        return -1;
    pthread_mutex_lock(&c->lock);
    deadline = now_ms() + WAIT_MS;
    if (c->aborted || !c->open) {
        ret = -1;
    } else if (c->eof) {
        if (!c->eof_told) {
            c->eof_told = 1;
            ret = 100;
        } else {
            while (!c->aborted && c->fill > 0 && (t = deadline - now_ms()) > 0)
                wait_ms(c, &c->space, t);
            ret = c->aborted ? -1 : c->fill > 0 ? -4 : -5;
        }
    } else {
        /* wait for free space and for real time to catch up */
        for (;;) {
            n = free_space(c) & ~(size_t)3;
            if (n > CHUNK)
                n = CHUNK;
            ahead = c->produced + (long long)n - (long long)c->cap
                    - (now_ms() - c->start_ms) * BYTES_PER_SEC / 1000;
            t = deadline - now_ms();
            if (c->aborted || (n > 0 && ahead <= 0) || t <= 0)
                break;
            if (n > 0 && ahead * 1000 / BYTES_PER_SEC + 1 < t)
                t = ahead * 1000 / BYTES_PER_SEC + 1;
            wait_ms(c, &c->space, t < STEP_MS ? t : STEP_MS);
        }
        if (c->aborted) {
            ret = -1;
        } else if (n == 0 || ahead > 0) {
            ret = -4;
        } else if (produce(c, n) == 0) {
            c->eof = c->eof_told = 1;
            c->prebuf = 0;
            ret = 100;
        } else if (!c->prebuf) {
            ret = -4;
        } else if (free_space(c) < 4) {
            c->prebuf = 0;
            ret = 100;
        } else {
            ret = (int)(c->fill * 100 / c->cap);
            ret = ret < 1 ? 1 : ret > 99 ? 99 : ret;
        }
        pthread_cond_broadcast(&c->data);
    }
    pthread_mutex_unlock(&c->lock);
    return ret;
}

JNIEXPORT jint JNICALL
Java_com_lorlaro_cradio_player_StreamPlayer_readPCM(JNIEnv *env, jobject obj, jlong handle,
                                                    jbyteArray pcm, jint offset, jint len)
{
    Codec *c = codec(handle);
    long long deadline, t;
    size_t n, first;
    int ret;

    (void)obj;
    if (!c)
        return -1;
    pthread_mutex_lock(&c->lock);
    deadline = now_ms() + WAIT_MS;
    while (!c->aborted && !c->qaborted && c->open && (c->prebuf || c->fill == 0) && !c->eof
           && (t = deadline - now_ms()) > 0)
        wait_ms(c, &c->data, t);
    if (c->aborted || c->qaborted || !c->open || !pcm || offset < 0 || len < 0
        || (*env)->GetArrayLength(env, pcm) - offset < len) {
        ret = -1;
    } else if (c->fill == 0 && c->eof) {
        ret = -5;
    } else if (c->prebuf || c->fill == 0) {
        c->prebuf = 1;
        ret = 0;
    } else {
        n = (size_t)len < c->fill ? (size_t)len : c->fill;
        first = c->size - c->head < n ? c->size - c->head : n;
        (*env)->SetByteArrayRegion(env, pcm, offset, (jsize)first, (const jbyte *)(c->buf + c->head));
        (*env)->SetByteArrayRegion(env, pcm, offset + (jsize)first, (jsize)(n - first),
                                   (const jbyte *)c->buf);
        if (c->rec) {
            fwrite(c->buf + c->head, 1, first, c->rec);
            fwrite(c->buf, 1, n - first, c->rec);
            c->rec_bytes += (long long)n;
        }
        c->head = (c->head + n) % c->size;
        c->fill -= n;
        ret = (int)n;
        pthread_cond_broadcast(&c->space);
    }
    pthread_mutex_unlock(&c->lock);
    return ret;
}

/* Sets the url's (queue = 0) or the queue's (queue = 1) abort flag and wakes every waiter. */
static void abort_codec(jlong handle, int queue)
{
    Codec *c = codec(handle);

    if (!c)
        return;
    pthread_mutex_lock(&c->lock);
    if (queue)
        c->qaborted = 1;
    else
        c->aborted = 1;
    wake_all(c);
    pthread_mutex_unlock(&c->lock);
}

JNIEXPORT void JNICALL
Java_com_lorlaro_cradio_player_StreamPlayer_abortUrl(JNIEnv *env, jobject obj, jlong handle)
{
    (void)env;
    (void)obj;
    abort_codec(handle, 0);
}

JNIEXPORT void JNICALL
Java_com_lorlaro_cradio_player_StreamPlayer_abortQueue(JNIEnv *env, jobject obj, jlong handle)
{
    (void)env;
    (void)obj;
    abort_codec(handle, 1);
}

JNIEXPORT void JNICALL
Java_com_lorlaro_cradio_player_StreamPlayer_initLib(JNIEnv *env, jclass cls, jstring dat)
{
    (void)env;
    (void)cls;
    (void)dat;
}

JNIEXPORT void JNICALL
Java_com_lorlaro_cradio_player_StreamPlayer_reloadDb(JNIEnv *env, jclass cls)
{
    (void)env;
    (void)cls;
}

JNIEXPORT void JNICALL
Java_com_lorlaro_cradio_player_StreamPlayer_unInitLib(JNIEnv *env, jclass cls)
{
    (void)env;
    (void)cls;
}

JNIEXPORT jstring JNICALL
Java_com_lorlaro_cradio_player_StreamPlayer_decText(JNIEnv *env, jclass cls, jstring s)
{
    (void)env;
    (void)cls;
    return s;
}

JNIEXPORT void JNICALL
Java_com_lorlaro_cradio_player_StreamPlayer_setBufTime(JNIEnv *env, jobject obj, jlong handle,
                                                       jint bufTime)
{
    Codec *c = codec(handle);
    size_t cap, size, first;
    unsigned char *buf;

    (void)env;
    (void)obj;
    if (!c)
        return;
    cap = ms_to_bytes(bufTime);
    pthread_mutex_lock(&c->lock);
    size = cap > c->fill ? cap : c->fill;
    buf = malloc(size);
    if (buf) {
        first = c->size - c->head < c->fill ? c->size - c->head : c->fill;
        memcpy(buf, c->buf + c->head, first);
        memcpy(buf + first, c->buf, c->fill - first);
        free(c->buf);
        c->buf = buf;
        c->size = size;
        c->cap = cap;
        c->head = 0;
        wake_all(c);
    }
    pthread_mutex_unlock(&c->lock);
}

JNIEXPORT jlong JNICALL
Java_com_lorlaro_cradio_player_StreamPlayer_getRecDuration(JNIEnv *env, jobject obj, jlong handle)
{
    Codec *c = codec(handle);
    jlong ms;

    (void)env;
    (void)obj;
    if (!c)
        return 0;
    pthread_mutex_lock(&c->lock);
    ms = c->rec_bytes * 1000 / BYTES_PER_SEC;
    pthread_mutex_unlock(&c->lock);
    return ms;
}

JNIEXPORT jint JNICALL
Java_com_lorlaro_cradio_player_StreamPlayer_startRecording(JNIEnv *env, jobject obj, jlong handle,
                                                           jstring path, jint fmt)
{
    Codec *c = codec(handle);
    const char *s;
    int ret;

    (void)obj;
    (void)fmt;
    if (!c || !path)
        return -1;
    s = (*env)->GetStringUTFChars(env, path, NULL);
    if (!s)
        return -1;
    pthread_mutex_lock(&c->lock);
    close_recording(c);
    c->rec = fopen(s, "wb");
    c->rec_bytes = 0;
    ret = c->rec ? 0 : -1;
    pthread_mutex_unlock(&c->lock);
    (*env)->ReleaseStringUTFChars(env, path, s);
    return ret;
}

JNIEXPORT void JNICALL
Java_com_lorlaro_cradio_player_StreamPlayer_stopRecording(JNIEnv *env, jobject obj, jlong handle)
{
    Codec *c = codec(handle);

    (void)env;
    (void)obj;
    if (!c)
        return;
    pthread_mutex_lock(&c->lock);
    close_recording(c);
    pthread_mutex_unlock(&c->lock);
}
