/*
 * STAND-IN for the face-swap engine libswaplib.so, which is absent. Not the real engine: it warps
 * the source face onto the target face with a 5-point similarity transform (least squares over the
 * landmarks both faces have) and blends it in with a feathered ellipse. Output is computed from the
 * input frames. JNI side of com.cynorel.swaplib.NativeLib (instance methods, NativeLib.INSTANCE).
 *
 * Frames are packed BGR (FrameInfo format 1, stride >= width*3). Landmarks are 10 floats: x,y of
 * left eye, right eye, nose base, mouth left, mouth right, in pixels of the passed frame; a point
 * with a negative coordinate is missing; if every valid value is <= 1 the points are taken as
 * normalized (0..1) and scaled by the frame size.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define NPTS 5

typedef struct {
    char *modelPath;
    pthread_rwlock_t lock;  /* SetSrc/ReleaseSrc write, FromBuffer reads (workers share a handle) */
    unsigned char *src;     /* packed BGR, stride w*3 */
    int sw, sh;
    float spts[NPTS * 2];
    int hasSrc;
} Engine;

static Engine *engineOf(JNIEnv *env, jobject handle) {
    if (handle == NULL) return NULL;
    jclass c = (*env)->GetObjectClass(env, handle);
    jfieldID f = (*env)->GetFieldID(env, c, "nativeHandle", "J");
    return (Engine *) (intptr_t) (*env)->GetLongField(env, handle, f);
}

/* Reads a FrameInfo into a packed BGR copy; returns NULL if it is malformed. */
static unsigned char *readFrame(JNIEnv *env, jobject frame, int *w, int *h) {
    if (frame == NULL) return NULL;
    jclass c = (*env)->GetObjectClass(env, frame);
    int width = (*env)->GetIntField(env, frame, (*env)->GetFieldID(env, c, "width", "I"));
    int height = (*env)->GetIntField(env, frame, (*env)->GetFieldID(env, c, "height", "I"));
    int stride = (*env)->GetIntField(env, frame, (*env)->GetFieldID(env, c, "stride", "I"));
    int format = (*env)->GetIntField(env, frame, (*env)->GetFieldID(env, c, "format", "I"));
    jbyteArray buf = (jbyteArray) (*env)->GetObjectField(env, frame, (*env)->GetFieldID(env, c, "pCache", "[B"));
    if (buf == NULL || format != 1 || width <= 0 || height <= 0 || stride < width * 3) return NULL;
    if ((*env)->GetArrayLength(env, buf) < (jsize) stride * (height - 1) + width * 3) return NULL;
    unsigned char *out = malloc((size_t) width * height * 3);
    if (out == NULL) return NULL;
    jbyte *in = (*env)->GetByteArrayElements(env, buf, NULL);
    for (int y = 0; y < height; y++) memcpy(out + (size_t) y * width * 3, in + (size_t) y * stride, (size_t) width * 3);
    (*env)->ReleaseByteArrayElements(env, buf, in, JNI_ABORT);
    *w = width;
    *h = height;
    return out;
}

/* Reads up to 5 landmark points from a boxed Float[]; returns how many are valid (missing = -1). */
static int readPoints(JNIEnv *env, jobjectArray arr, int w, int h, float *pts) {
    for (int i = 0; i < NPTS * 2; i++) pts[i] = -1.0f;
    if (arr == NULL) return 0;
    jsize n = (*env)->GetArrayLength(env, arr);
    if (n > NPTS * 2) n = NPTS * 2;
    jclass fc = (*env)->FindClass(env, "java/lang/Float");
    jmethodID fv = (*env)->GetMethodID(env, fc, "floatValue", "()F");
    int normalized = 1;
    for (jsize i = 0; i < n; i++) {
        jobject o = (*env)->GetObjectArrayElement(env, arr, i);
        if (o == NULL) continue;
        pts[i] = (*env)->CallFloatMethod(env, o, fv);
        (*env)->DeleteLocalRef(env, o);
        if (pts[i] > 1.0f) normalized = 0;
    }
    int valid = 0;
    for (int k = 0; k < NPTS; k++) {
        float *p = pts + 2 * k;
        if (p[0] < 0 || p[1] < 0) { p[0] = p[1] = -1.0f; continue; }
        if (normalized) { p[0] *= w; p[1] *= h; }
        valid++;
    }
    return valid;
}

static jobject newFrame(JNIEnv *env, const unsigned char *bgr, int w, int h) {
    jclass c = (*env)->FindClass(env, "com/cynorel/swaplib/model/FrameInfo");
    jobject f = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    jbyteArray buf = (*env)->NewByteArray(env, w * h * 3);
    (*env)->SetByteArrayRegion(env, buf, 0, w * h * 3, (const jbyte *) bgr);
    (*env)->SetIntField(env, f, (*env)->GetFieldID(env, c, "width", "I"), w);
    (*env)->SetIntField(env, f, (*env)->GetFieldID(env, c, "height", "I"), h);
    (*env)->SetIntField(env, f, (*env)->GetFieldID(env, c, "stride", "I"), w * 3);
    (*env)->SetIntField(env, f, (*env)->GetFieldID(env, c, "format", "I"), 1);
    (*env)->SetObjectField(env, f, (*env)->GetFieldID(env, c, "pCache", "[B"), buf);
    return f;
}

JNIEXPORT jstring JNICALL Java_com_cynorel_swaplib_NativeLib_stringFromJNI(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "swaplib stand-in 1.0 (landmark similarity warp + feathered blend)");
}

JNIEXPORT jobject JNICALL Java_com_cynorel_swaplib_NativeLib_DLFaceSwapInitJNI(JNIEnv *env, jobject thiz, jobject config) {
    Engine *e = calloc(1, sizeof(Engine));
    pthread_rwlock_init(&e->lock, NULL);
    if (config != NULL) {
        jclass cc = (*env)->GetObjectClass(env, config);
        jstring path = (jstring) (*env)->GetObjectField(env, config, (*env)->GetFieldID(env, cc, "modelPath", "Ljava/lang/String;"));
        if (path != NULL) {
            const char *s = (*env)->GetStringUTFChars(env, path, NULL);
            e->modelPath = strdup(s);
            (*env)->ReleaseStringUTFChars(env, path, s);
        }
    }
    jclass hc = (*env)->FindClass(env, "com/cynorel/swaplib/model/FSHandle");
    jobject handle = (*env)->NewObject(env, hc, (*env)->GetMethodID(env, hc, "<init>", "()V"));
    (*env)->SetLongField(env, handle, (*env)->GetFieldID(env, hc, "nativeHandle", "J"), (jlong) (intptr_t) e);
    return handle;
}

JNIEXPORT jint JNICALL Java_com_cynorel_swaplib_NativeLib_DLFaceSwapSetSrc(JNIEnv *env, jobject thiz, jobject handle,
        jobject srcImage, jobjectArray srcParam, jobjectArray faceRect) {
    Engine *e = engineOf(env, handle);
    if (e == NULL) return -1;
    int w, h;
    unsigned char *src = readFrame(env, srcImage, &w, &h);
    if (src == NULL) return -2;
    float pts[NPTS * 2];
    if (readPoints(env, faceRect, w, h, pts) < 2) { free(src); return -3; }
    pthread_rwlock_wrlock(&e->lock);
    free(e->src);
    e->src = src;
    e->sw = w;
    e->sh = h;
    memcpy(e->spts, pts, sizeof pts);
    e->hasSrc = 1;
    pthread_rwlock_unlock(&e->lock);
    return 0;
}

static float sampleChannel(const unsigned char *img, int w, int h, float x, float y, int ch) {
    int x0 = (int) x, y0 = (int) y;
    int x1 = x0 + 1 < w ? x0 + 1 : x0, y1 = y0 + 1 < h ? y0 + 1 : y0;
    float fx = x - x0, fy = y - y0;
    float a = img[((size_t) y0 * w + x0) * 3 + ch], b = img[((size_t) y0 * w + x1) * 3 + ch];
    float c = img[((size_t) y1 * w + x0) * 3 + ch], d = img[((size_t) y1 * w + x1) * 3 + ch];
    return (a * (1 - fx) + b * fx) * (1 - fy) + (c * (1 - fx) + d * fx) * fy;
}

JNIEXPORT jobject JNICALL Java_com_cynorel_swaplib_NativeLib_DLFaceSwapFromBuffer(JNIEnv *env, jobject thiz, jobject handle,
        jobject inImage, jobjectArray affineParam) {
    Engine *e = engineOf(env, handle);
    if (e == NULL) return NULL;
    int w, h;
    unsigned char *out = readFrame(env, inImage, &w, &h);
    if (out == NULL) return NULL;
    float tpts[NPTS * 2];
    readPoints(env, affineParam, w, h, tpts);
    pthread_rwlock_rdlock(&e->lock);
    /* Similarity transform target -> source over the points valid in both faces. */
    float tm[2] = {0, 0}, sm[2] = {0, 0};
    int n = 0;
    for (int k = 0; e->hasSrc && k < NPTS; k++) {
        if (tpts[2 * k] < 0 || e->spts[2 * k] < 0) continue;
        tm[0] += tpts[2 * k]; tm[1] += tpts[2 * k + 1];
        sm[0] += e->spts[2 * k]; sm[1] += e->spts[2 * k + 1];
        n++;
    }
    if (n < 2) { pthread_rwlock_unlock(&e->lock); free(out); return NULL; }
    tm[0] /= n; tm[1] /= n; sm[0] /= n; sm[1] /= n;
    float num_a = 0, num_b = 0, den = 0;
    float minx = 1e9f, miny = 1e9f, maxx = -1e9f, maxy = -1e9f;
    for (int k = 0; k < NPTS; k++) {
        if (tpts[2 * k] < 0 || e->spts[2 * k] < 0) continue;
        float dx = tpts[2 * k] - tm[0], dy = tpts[2 * k + 1] - tm[1];
        float sx = e->spts[2 * k] - sm[0], sy = e->spts[2 * k + 1] - sm[1];
        num_a += dx * sx + dy * sy;
        num_b += dx * sy - dy * sx;
        den += dx * dx + dy * dy;
        if (tpts[2 * k] < minx) minx = tpts[2 * k];
        if (tpts[2 * k] > maxx) maxx = tpts[2 * k];
        if (tpts[2 * k + 1] < miny) miny = tpts[2 * k + 1];
        if (tpts[2 * k + 1] > maxy) maxy = tpts[2 * k + 1];
    }
    if (den <= 0) { pthread_rwlock_unlock(&e->lock); free(out); return NULL; }
    float a = num_a / den, b = num_b / den;
    /* Face ellipse: the landmark box padded 1.2x across and 1.5x down/up, at least as wide as tall/2. */
    float cx = (minx + maxx) / 2, cy = (miny + maxy) / 2;
    float rx = (maxx - minx) * 1.2f, ry = (maxy - miny) * 1.5f;
    if (rx < 4) rx = 4;
    if (ry < rx) ry = rx;
    for (int y = (int) (cy - ry); y <= (int) (cy + ry); y++) {
        if (y < 0 || y >= h) continue;
        for (int x = (int) (cx - rx); x <= (int) (cx + rx); x++) {
            if (x < 0 || x >= w) continue;
            float ux = (x - cx) / rx, uy = (y - cy) / ry;
            float r2 = ux * ux + uy * uy;
            if (r2 >= 1.0f) continue;
            /* feathered edge: full weight inside r = 0.6, smooth fall-off to 0 at r = 1 */
            float t = r2 <= 0.36f ? 0.0f : (r2 - 0.36f) / 0.64f;
            float alpha = 1.0f - t * t * (3 - 2 * t);
            float dx = x - tm[0], dy = y - tm[1];
            float sx = a * dx - b * dy + sm[0], sy = b * dx + a * dy + sm[1];
            if (sx < 0 || sy < 0 || sx > e->sw - 1 || sy > e->sh - 1) continue;
            unsigned char *p = out + ((size_t) y * w + x) * 3;
            for (int ch = 0; ch < 3; ch++) {
                float v = alpha * sampleChannel(e->src, e->sw, e->sh, sx, sy, ch) + (1 - alpha) * p[ch];
                p[ch] = (unsigned char) (v + 0.5f);
            }
        }
    }
    pthread_rwlock_unlock(&e->lock);
    jobject result = newFrame(env, out, w, h);
    free(out);
    return result;
}

JNIEXPORT jint JNICALL Java_com_cynorel_swaplib_NativeLib_DLFaceSwapReleaseSrc(JNIEnv *env, jobject thiz, jobject handle) {
    Engine *e = engineOf(env, handle);
    if (e == NULL) return -1;
    pthread_rwlock_wrlock(&e->lock);
    free(e->src);
    e->src = NULL;
    e->hasSrc = 0;
    pthread_rwlock_unlock(&e->lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cynorel_swaplib_NativeLib_DLFaceSwapRelease(JNIEnv *env, jobject thiz, jobject handle) {
    Engine *e = engineOf(env, handle);
    if (e == NULL) return -1;
    jclass hc = (*env)->GetObjectClass(env, handle);
    (*env)->SetLongField(env, handle, (*env)->GetFieldID(env, hc, "nativeHandle", "J"), 0);
    pthread_rwlock_destroy(&e->lock);
    free(e->src);
    free(e->modelPath);
    free(e);
    return 0;
}
