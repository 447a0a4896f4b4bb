/*
 * Stand-in for the native library "nmddlna_jni" (libnmddlna_jni.so), which
 * com.meizu.normandie.dlna.service.DlnaService loads: its UPnP control point and local media
 * server. Renderers are devices, which are not rebuilt: this one touches no network.
 *
 * The renderers it finds are those named, one friendly name a line, in the text file that the
 * environment variable DLNA_RENDERERS_FILE gives (none when it is unset or the file is
 * missing); the file is read again at each start and scan. Each renderer's UDN is
 * "uuid:renderer-" and 8 hex digits of a hash of its name. For each it keeps what the actions
 * sent set: the AVTransport URI and its DIDL-Lite metadata, the transport state
 * (NO_MEDIA_PRESENT, STOPPED, PLAYING, PAUSED_PLAYBACK), the position (running with the clock
 * while playing; at the duration the metadata's res@duration gives, the track ends: STOPPED)
 * and the RenderingControl volume (50 at first).
 *
 * Events go back through DlnaService.postEventFromNative(weakThis, what, arg1, arg2, obj):
 * 100 (devices changed) after a start, a scan and a removal; 101 (action result) for each
 * action upnpCallAction took, with arg1 the UPnP error code (0 for success), arg2 the cookie
 * that upnpCallAction returned and obj the response XML as bytes: the output arguments as the
 * children of the root element, or on error errorCode and UPnPErrorDescription.
 * upnpCallAction returns -1005 while the server is stopped and -1006 for an unknown device.
 * Local files get URLs under http://localhost:49152/media, which nothing here serves.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define CLASS_FN(name) Java_com_meizu_normandie_dlna_service_DlnaService_##name
#define MAX_RENDERERS 16
#define MEDIA_RENDERER 2
#define DEVICES_CHANGED 100
#define ACTION_RESULT 101
#define MEDIA_URL "http://localhost:49152/media"

enum { NO_MEDIA_PRESENT, STOPPED, PLAYING, PAUSED };
static const char *STATE_NAMES[] = {"NO_MEDIA_PRESENT", "STOPPED", "PLAYING", "PAUSED_PLAYBACK"};

typedef struct {
    char udn[32], name[256];
    int state, volume;
    long long duration, position, since; /* ms; since: clock time the position was last taken */
    char *uri, *meta;
} Renderer;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Renderer renderers[MAX_RENDERERS];
static int count, running, next_cookie = 1;
static char selected[32];
static jobject callee;       /* global ref to the WeakReference given to upnpStartServer */
static jclass service_class; /* global ref to DlnaService */

/* A growing string. */
typedef struct { char *s; size_t len, cap; } Buf;

static void put(Buf *b, const char *fmt, ...) {
    va_list ap;
    int n;
    va_start(ap, fmt);
    n = vsnprintf(NULL, 0, fmt, ap);
    va_end(ap);
    if (b->len + n + 1 > b->cap) {
        char *s = realloc(b->s, b->cap = (b->len + n + 1) * 2);
        if (s == NULL) return;
        b->s = s;
    }
    va_start(ap, fmt);
    vsnprintf(b->s + b->len, n + 1, fmt, ap);
    va_end(ap);
    b->len += n;
}

static void put_escaped(Buf *b, const char *s) {
    for (; s != NULL && *s; s++) {
        if (*s == '&') put(b, "&amp;");
        else if (*s == '<') put(b, "&lt;");
        else if (*s == '>') put(b, "&gt;");
        else if (*s == '"') put(b, "&quot;");
        else put(b, "%c", *s);
    }
}

static long long now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

/* "H:MM:SS" or "H:MM:SS.fff" into ms; 0 when it is not such a time. */
static int parse_time(const char *s, long long *ms) {
    int h, m, sec, n = 0, digits = 0;
    long long frac = 0;
    if (s == NULL || sscanf(s, "%d:%d:%d%n", &h, &m, &sec, &n) != 3 || h < 0 || m < 0 || sec < 0) return 0;
    if (s[n] == '.') {
        for (s += n + 1; *s >= '0' && *s <= '9' && digits < 3; s++, digits++) frac = frac * 10 + (*s - '0');
        while (digits++ < 3) frac *= 10;
    }
    *ms = ((h * 60LL + m) * 60 + sec) * 1000 + frac;
    return 1;
}

static void put_time(Buf *b, long long ms) {
    long long s = ms / 1000;
    put(b, "%lld:%02lld:%02lld", s / 3600, s / 60 % 60, s % 60);
}

/* The position now; a track that has run to its duration ends here. */
static long long position_of(Renderer *r) {
    long long now = now_ms();
    if (r->state == PLAYING) {
        r->position += now - r->since;
        if (r->duration > 0 && r->position >= r->duration) {
            r->state = STOPPED;
            r->position = 0;
        }
    }
    r->since = now;
    return r->position;
}

static Renderer *find(const char *udn) {
    int i;
    if (udn == NULL || !*udn) udn = selected;
    for (i = 0; i < count; i++) {
        if (strcmp(renderers[i].udn, udn) == 0) return &renderers[i];
    }
    return NULL;
}

static void forget(Renderer *r) {
    free(r->uri);
    free(r->meta);
    r->uri = r->meta = NULL;
}

/* Reads the setting's file: renderers still named keep their state, new ones start empty. */
static void load_renderers(void) {
    Renderer found[MAX_RENDERERS];
    const char *path = getenv("DLNA_RENDERERS_FILE");
    FILE *f = path != NULL && *path ? fopen(path, "r") : NULL;
    char line[256];
    int n = 0, i;
    while (f != NULL && n < MAX_RENDERERS && fgets(line, sizeof line, f) != NULL) {
        unsigned hash = 5381;
        char *p;
        Renderer *old;
        line[strcspn(line, "\r\n")] = 0;
        for (p = line; *p; p++) hash = hash * 33 + (unsigned char) *p;
        if (!*line) continue;
        memset(&found[n], 0, sizeof found[n]);
        snprintf(found[n].udn, sizeof found[n].udn, "uuid:renderer-%08x", hash);
        for (i = 0; i < n && strcmp(found[i].udn, found[n].udn) != 0; i++) {}
        if (i < n) continue;
        if ((old = find(found[n].udn)) != NULL) {
            found[n] = *old;
            old->uri = old->meta = NULL;
        } else {
            snprintf(found[n].name, sizeof found[n].name, "%s", line);
            found[n].volume = 50;
        }
        n++;
    }
    if (f != NULL) fclose(f);
    for (i = 0; i < count; i++) forget(&renderers[i]);
    memcpy(renderers, found, sizeof found[0] * n);
    count = n;
}

/* Posts an event to DlnaService; weak is a local ref taken under the lock (or NULL). */
static void post(JNIEnv *env, jobject weak, int what, int arg1, int arg2, const char *xml) {
    jbyteArray bytes = NULL;
    jmethodID m;
    if (weak == NULL) return;
    m = (*env)->GetStaticMethodID(env, service_class, "postEventFromNative", "(Ljava/lang/Object;IIILjava/lang/Object;)V");
    if (m != NULL && xml != NULL && (bytes = (*env)->NewByteArray(env, (jsize) strlen(xml))) != NULL) {
        (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) strlen(xml), (const jbyte *) xml);
    }
    if (m != NULL) (*env)->CallStaticVoidMethod(env, service_class, m, weak, what, arg1, arg2, bytes);
    if (bytes != NULL) (*env)->DeleteLocalRef(env, bytes);
    (*env)->DeleteLocalRef(env, weak);
}

static jobject callee_ref(JNIEnv *env) {
    return callee == NULL ? NULL : (*env)->NewLocalRef(env, callee);
}

static char *utf(JNIEnv *env, jstring s) {
    const char *c;
    char *copy;
    if (s == NULL || (c = (*env)->GetStringUTFChars(env, s, NULL)) == NULL) return NULL;
    copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

static jobject new_map(JNIEnv *env, jmethodID *put_fn) {
    jclass cls = (*env)->FindClass(env, "java/util/HashMap");
    jobject map = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    *put_fn = (*env)->GetMethodID(env, cls, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    return map;
}

static void map_put(JNIEnv *env, jobject map, jmethodID put_fn, const char *key, const char *value) {
    jstring k = (*env)->NewStringUTF(env, key), v = (*env)->NewStringUTF(env, value);
    jobject old = (*env)->CallObjectMethod(env, map, put_fn, k, v);
    (*env)->DeleteLocalRef(env, k);
    (*env)->DeleteLocalRef(env, v);
    if (old != NULL) (*env)->DeleteLocalRef(env, old);
}

static void media_url(Buf *b, const char *path) {
    put(b, "%s%s", MEDIA_URL, *path == '/' ? "" : "/");
    for (; *path; path++) {
        unsigned char c = (unsigned char) *path;
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || strchr("/-_.~", c)) put(b, "%c", c);
        else put(b, "%%%02X", c);
    }
}

static const char *arg(char **args, int n, const char *name) {
    int i;
    for (i = 0; i + 1 < n; i += 2) {
        if (args[i] != NULL && strcmp(args[i], name) == 0) return args[i + 1];
    }
    return NULL;
}

/* Carries out one action on r; returns 0 with the output arguments in out, or a UPnP error. */
static int act(Renderer *r, const char *service, const char *action, char **args, int n, Buf *out, const char **desc) {
    const char *v;
    long long ms;
    if (strstr(service, "AVTransport") != NULL) {
        if (strcmp(action, "SetAVTransportURI") == 0) {
            if ((v = arg(args, n, "CurrentURI")) == NULL || !*v) return *desc = "Invalid Args", 402;
            forget(r);
            r->uri = strdup(v);
            r->meta = strdup((v = arg(args, n, "CurrentURIMetaData")) != NULL ? v : "");
            v = strstr(r->meta, "duration=\"");
            r->duration = v != NULL && parse_time(v + 10, &ms) ? ms : 0;
            r->state = STOPPED;
            r->position = 0;
        } else if (strcmp(action, "Play") == 0) {
            if (r->state == NO_MEDIA_PRESENT) return *desc = "Transition not available", 701;
            position_of(r);
            r->state = PLAYING;
        } else if (strcmp(action, "Pause") == 0) {
            if (r->state != PLAYING) return *desc = "Transition not available", 701;
            position_of(r);
            r->state = PAUSED;
        } else if (strcmp(action, "Stop") == 0) {
            if (r->state != NO_MEDIA_PRESENT) r->state = STOPPED;
            r->position = 0;
        } else if (strcmp(action, "Seek") == 0) {
            if (r->state == NO_MEDIA_PRESENT) return *desc = "Transition not available", 701;
            v = arg(args, n, "Unit");
            if (v == NULL || (strcmp(v, "REL_TIME") != 0 && strcmp(v, "ABS_TIME") != 0)) return *desc = "Seek mode not supported", 710;
            if (!parse_time(arg(args, n, "Target"), &ms) || (r->duration > 0 && ms > r->duration)) return *desc = "Illegal seek target", 711;
            position_of(r);
            r->position = ms;
        } else if (strcmp(action, "GetTransportInfo") == 0) {
            position_of(r);
            put(out, "<CurrentTransportState>%s</CurrentTransportState>", STATE_NAMES[r->state]);
            put(out, "<CurrentTransportStatus>OK</CurrentTransportStatus><CurrentSpeed>1</CurrentSpeed>");
        } else if (strcmp(action, "GetPositionInfo") == 0) {
            ms = position_of(r);
            put(out, "<Track>%d</Track><TrackDuration>", r->uri != NULL);
            put_time(out, r->duration);
            put(out, "</TrackDuration><TrackMetaData>");
            put_escaped(out, r->meta);
            put(out, "</TrackMetaData><TrackURI>");
            put_escaped(out, r->uri);
            put(out, "</TrackURI><RelTime>");
            put_time(out, ms);
            put(out, "</RelTime><AbsTime>");
            put_time(out, ms);
            put(out, "</AbsTime>");
        } else {
            return *desc = "Invalid Action", 401;
        }
    } else if (strstr(service, "RenderingControl") != NULL) {
        if (strcmp(action, "GetVolume") == 0) {
            put(out, "<CurrentVolume>%d</CurrentVolume>", r->volume);
        } else if (strcmp(action, "SetVolume") == 0) {
            char *end;
            long vol = (v = arg(args, n, "DesiredVolume")) != NULL ? strtol(v, &end, 10) : -1;
            if (v == NULL || *end || vol < 0 || vol > 100) return *desc = "Invalid Args", 402;
            r->volume = (int) vol;
        } else {
            return *desc = "Invalid Action", 401;
        }
    } else {
        return *desc = "Invalid Action", 401;
    }
    return 0;
}

JNIEXPORT jint JNICALL CLASS_FN(upnpStartServer)(JNIEnv *env, jobject thiz, jobject weak, jstring devName) {
    jobject ref;
    pthread_mutex_lock(&lock);
    if (service_class == NULL) service_class = (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, thiz));
    if (callee != NULL) (*env)->DeleteGlobalRef(env, callee);
    callee = weak == NULL ? NULL : (*env)->NewGlobalRef(env, weak);
    running = 1;
    load_renderers();
    ref = callee_ref(env);
    pthread_mutex_unlock(&lock);
    post(env, ref, DEVICES_CHANGED, 0, 0, NULL);
    return 0;
}

JNIEXPORT void JNICALL CLASS_FN(upnpStopServer)(JNIEnv *env, jobject thiz) {
    int i;
    pthread_mutex_lock(&lock);
    running = 0;
    for (i = 0; i < count; i++) forget(&renderers[i]);
    count = 0;
    if (callee != NULL) (*env)->DeleteGlobalRef(env, callee);
    callee = NULL;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL CLASS_FN(upnpRemoveDevice)(JNIEnv *env, jobject thiz, jstring id) {
    char *udn = utf(env, id);
    Renderer *r;
    jobject ref;
    pthread_mutex_lock(&lock);
    if (udn != NULL && *udn && (r = find(udn)) != NULL) {
        forget(r);
        memmove(r, r + 1, sizeof *r * (size_t) (renderers + --count - r));
    }
    ref = callee_ref(env);
    pthread_mutex_unlock(&lock);
    free(udn);
    post(env, ref, DEVICES_CHANGED, 0, 0, NULL);
}

JNIEXPORT void JNICALL CLASS_FN(upnpScan)(JNIEnv *env, jobject thiz) {
    jobject ref;
    pthread_mutex_lock(&lock);
    if (running) load_renderers();
    ref = callee_ref(env);
    pthread_mutex_unlock(&lock);
    post(env, ref, DEVICES_CHANGED, 0, 0, NULL);
}

JNIEXPORT jstring JNICALL CLASS_FN(upnpPathToURL)(JNIEnv *env, jobject thiz, jstring path) {
    char *p = utf(env, path);
    Buf b = {0};
    jstring url;
    if (p == NULL) return NULL;
    media_url(&b, p);
    url = (*env)->NewStringUTF(env, b.s);
    free(b.s);
    free(p);
    return url;
}

JNIEXPORT jobject JNICALL CLASS_FN(upnpGetFileMeta)(JNIEnv *env, jobject thiz, jstring path) {
    char *p = utf(env, path);
    struct stat st;
    Buf b = {0};
    jmethodID put_fn;
    jobject map = new_map(env, &put_fn);
    if (p != NULL && stat(p, &st) == 0 && S_ISREG(st.st_mode)) {
        media_url(&b, p);
        map_put(env, map, put_fn, "url", b.s);
    }
    free(b.s);
    free(p);
    return map;
}

JNIEXPORT jstring JNICALL CLASS_FN(upnpSetOnlineMusic)(JNIEnv *env, jobject thiz, jstring stream, jint length, jstring mime) {
    return stream; /* renderers fetch an online stream themselves */
}

JNIEXPORT jobject JNICALL CLASS_FN(upnpListService)(JNIEnv *env, jobject thiz, jstring id) {
    char *udn = utf(env, id);
    jmethodID put_fn;
    jobject map = new_map(env, &put_fn);
    int known;
    pthread_mutex_lock(&lock);
    known = udn != NULL && *udn && find(udn) != NULL;
    pthread_mutex_unlock(&lock);
    if (known) {
        map_put(env, map, put_fn, "AVTransport", "urn:schemas-upnp-org:service:AVTransport:1");
        map_put(env, map, put_fn, "RenderingControl", "urn:schemas-upnp-org:service:RenderingControl:1");
    }
    free(udn);
    return map;
}

JNIEXPORT jobject JNICALL CLASS_FN(upnpListDevice)(JNIEnv *env, jobject thiz, jint type) {
    jmethodID put_fn;
    jobject map = new_map(env, &put_fn);
    int i;
    pthread_mutex_lock(&lock);
    for (i = 0; type == MEDIA_RENDERER && i < count; i++) map_put(env, map, put_fn, renderers[i].udn, renderers[i].name);
    pthread_mutex_unlock(&lock);
    return map;
}

/* The renderer that an action with an empty device id goes to. */
JNIEXPORT void JNICALL CLASS_FN(upnpSetRenderer)(JNIEnv *env, jobject thiz, jstring udn) {
    char *u = utf(env, udn);
    pthread_mutex_lock(&lock);
    snprintf(selected, sizeof selected, "%s", u != NULL ? u : "");
    pthread_mutex_unlock(&lock);
    free(u);
}

JNIEXPORT jint JNICALL CLASS_FN(upnpCallAction)(JNIEnv *env, jobject thiz, jstring id, jstring service, jstring action,
        jobjectArray vars) {
    int n = vars == NULL ? 0 : (*env)->GetArrayLength(env, vars), i, err, cookie = -1005;
    char *udn = utf(env, id), *svc = utf(env, service), *act_name = utf(env, action), **args = calloc(n + 1, sizeof *args);
    const char *desc = "";
    Renderer *r;
    Buf out = {0}, xml = {0};
    jobject ref = NULL;
    for (i = 0; i < n; i++) {
        jstring s = (*env)->GetObjectArrayElement(env, vars, i);
        args[i] = utf(env, s);
        if (s != NULL) (*env)->DeleteLocalRef(env, s);
    }
    pthread_mutex_lock(&lock);
    if (running && (r = find(udn)) == NULL) {
        cookie = -1006;
    } else if (running) {
        cookie = next_cookie;
        next_cookie = next_cookie == 0x7fffffff ? 1 : next_cookie + 1;
        put(&out, "");
        err = act(r, svc != NULL ? svc : "", act_name != NULL ? act_name : "", args, n, &out, &desc);
        if (err == 0) {
            put(&xml, "<u:%sResponse xmlns:u=\"urn:schemas-upnp-org:service:%s:1\">%s</u:%sResponse>", act_name,
                    strstr(svc, "AVTransport") != NULL ? "AVTransport" : "RenderingControl", out.s, act_name);
        } else {
            put(&xml, "<UPnPError><errorCode>%d</errorCode><UPnPErrorDescription>%s</UPnPErrorDescription></UPnPError>", err, desc);
        }
        ref = callee_ref(env);
    }
    pthread_mutex_unlock(&lock);
    if (ref != NULL) post(env, ref, ACTION_RESULT, err, cookie, xml.s);
    for (i = 0; i < n; i++) free(args[i]);
    free(args);
    free(udn);
    free(svc);
    free(act_name);
    free(out.s);
    free(xml.s);
    return cookie;
}
