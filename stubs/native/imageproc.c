/*
 * Stand-in for the native library "imageproc" (libimageproc.so), which
 * com.meizu.media.render.BlurRender loads: BlurRender.nativeProcess(bitmap, width, height,
 * radius, color, alpha) blurs the bitmap in place with the given radius, then lays the colour's
 * RGB over it at the given alpha (0..255; 0 leaves the blur as it is). The blur is three box
 * passes each way, which approaches a Gaussian whose spread is about the radius; edges repeat.
 */
#include "bitmap.h"

/* One box pass of half-width r along n samples at stride step, over 4 premultiplied channels. */
static void box_pass(const uint32_t *src, uint32_t *dst, int n, int step, int r) {
    int sum[4] = {0, 0, 0, 0}, i, k, div = 2 * r + 1;
#define AT(i) src[(size_t) ((i) < 0 ? 0 : (i) >= n ? n - 1 : (i)) * step]
    for (i = -r; i <= r; i++) {
        for (k = 0; k < 4; k++) sum[k] += (AT(i) >> (24 - 8 * k)) & 0xff;
    }
    for (i = 0; i < n; i++) {
        uint32_t in = AT(i + r + 1), out = AT(i - r);
        dst[(size_t) i * step] = ARGB(sum[0] / div, sum[1] / div, sum[2] / div, sum[3] / div);
        for (k = 0; k < 4; k++) sum[k] += (int) ((in >> (24 - 8 * k)) & 0xff) - (int) ((out >> (24 - 8 * k)) & 0xff);
    }
#undef AT
}

JNIEXPORT void JNICALL Java_com_meizu_media_render_BlurRender_nativeProcess(JNIEnv *env, jclass cls,
        jobject bitmap, jint w, jint h, jint radius, jint color, jint alpha) {
    uint32_t *px = bitmap_read(env, bitmap, w, h), *tmp;
    int i, x, y, pass, r = (radius + 1) / 2;
    uint32_t tint = (uint32_t) color, ta = alpha < 0 ? 0 : alpha > 255 ? 255 : (uint32_t) alpha;
    if (px == NULL) {
        return;
    }
    if ((tmp = malloc((size_t) w * h * 4)) == NULL) {
        free(px);
        return;
    }
    for (i = 0; i < w * h; i++) { /* premultiply, so transparent pixels carry no colour */
        uint32_t c = px[i], a = A_OF(c);
        px[i] = ARGB(a, R_OF(c) * a / 255, G_OF(c) * a / 255, B_OF(c) * a / 255);
    }
    for (pass = 0; r > 0 && pass < 3; pass++) {
        for (y = 0; y < h; y++) box_pass(px + (size_t) y * w, tmp + (size_t) y * w, w, 1, r);
        for (x = 0; x < w; x++) box_pass(tmp + x, px + x, h, w, r);
    }
    for (i = 0; i < w * h; i++) {
        uint32_t c = px[i], a = A_OF(c), rr = 0, g = 0, b = 0;
        if (a > 0) {
            rr = R_OF(c) * 255 / a; g = G_OF(c) * 255 / a; b = B_OF(c) * 255 / a;
        }
        rr = (R_OF(tint) * ta + (rr > 255 ? 255 : rr) * (255 - ta)) / 255;
        g = (G_OF(tint) * ta + (g > 255 ? 255 : g) * (255 - ta)) / 255;
        b = (B_OF(tint) * ta + (b > 255 ? 255 : b) * (255 - ta)) / 255;
        px[i] = ARGB(a, rr, g, b);
    }
    free(tmp);
    bitmap_write(env, bitmap, w, h, px);
}
