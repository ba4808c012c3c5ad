/*
 * libnative-lib: the native half of com.miravo.clip.mfcc.AudioML.
 *
 * stftSpectrogramFromJNI turns one 3-second slice (44100 Hz mono, already normalised) into the
 * power spectrogram that AudioML.multiplyByMelMatrix reads: 128 frames, frame-major, each frame
 * holding n_fft / 2 + 1 power values |X[k]|^2.
 *   - old models (centeredWindow false): n_fft 1536 (769 bins, mel.32x769.csv), frames start at
 *     t * 1024, no padding;
 *   - models 16 and up (centeredWindow true): n_fft 2048 (1025 bins, mel.32x1025.csv), frames are
 *     centred on t * 1024, the signal reflected at its ends.
 * Both use a periodic Hann window. Samples past the end of a short input count as 0.
 *
 * Plain C99, no architecture-specific code: supportsNEONFromJNI only reports what the CPU has.
 */
#include <jni.h>
#include <complex.h>
#include <math.h>
#include <stdlib.h>

#if defined(__arm__) && defined(__linux__)
#include <sys/auxv.h>
#ifndef HWCAP_NEON
#define HWCAP_NEON (1 << 12)
#endif
#endif

#define FRAMES 128
#define HOP 1024

typedef double complex cpx;

/* Mixed-radix Cooley-Tukey: out[k] = sum_j in[j * stride] * W_n^(j * k), W_n^e = tw[e * tstride]. */
static void fft(int n, const cpx *in, int stride, cpx *out, const cpx *tw, int tstride, cpx *scratch)
{
    if (n == 1) {
        out[0] = in[0];
        return;
    }
    int p = 2;
    while (n % p)
        p++;
    int m = n / p;
    for (int r = 0; r < p; r++)
        fft(m, in + r * stride, stride * p, out + r * m, tw, tstride * p, scratch);
    for (int k = 0; k < m; k++) {
        for (int r = 0; r < p; r++)
            scratch[r] = out[r * m + k];
        for (int q = 0; q < p; q++) {
            long idx = k + (long)q * m;
            cpx acc = 0;
            for (int r = 0; r < p; r++)
                acc += scratch[r] * tw[((r * idx) % n) * tstride];
            out[q * m + k] = acc;
        }
    }
}

static float sample_at(const jfloat *x, long len, long i, int reflect)
{
    if (reflect && len > 1) {
        if (i < 0)
            i = -i;
        if (i >= len)
            i = 2 * (len - 1) - i;
    }
    return (i >= 0 && i < len) ? x[i] : 0.0f;
}

JNIEXPORT jboolean JNICALL
Java_com_miravo_clip_mfcc_AudioML_supportsNEONFromJNI(JNIEnv *env, jobject thiz)
{
    (void)env;
    (void)thiz;
#if defined(__aarch64__)
    return JNI_TRUE; /* Advanced SIMD is part of every AArch64 CPU */
#elif defined(__arm__) && defined(__linux__)
    return (getauxval(AT_HWCAP) & HWCAP_NEON) ? JNI_TRUE : JNI_FALSE;
#else
    return JNI_FALSE;
#endif
}

JNIEXPORT jfloatArray JNICALL
Java_com_miravo_clip_mfcc_AudioML_stftSpectrogramFromJNI(JNIEnv *env, jobject thiz, jboolean centeredWindow, jfloatArray data)
{
    (void)thiz;
    const int centered = centeredWindow == JNI_TRUE;
    const int nfft = centered ? 2048 : 1536;
    const int bins = nfft / 2 + 1;
    const long len = data ? (*env)->GetArrayLength(env, data) : 0;

    jfloatArray result = (*env)->NewFloatArray(env, FRAMES * bins);
    float *power = malloc(sizeof(float) * FRAMES * bins);
    double *window = malloc(sizeof(double) * nfft);
    cpx *tw = malloc(sizeof(cpx) * nfft);
    cpx *frame = malloc(sizeof(cpx) * nfft);
    cpx *spectrum = malloc(sizeof(cpx) * nfft);
    cpx *scratch = malloc(sizeof(cpx) * nfft);
    jfloat *x = len > 0 ? (*env)->GetFloatArrayElements(env, data, NULL) : NULL;

    if (result && power && window && tw && frame && spectrum && scratch && (len == 0 || x)) {
        for (int i = 0; i < nfft; i++) {
            window[i] = 0.5 - 0.5 * cos(2.0 * M_PI * i / nfft);
            tw[i] = cexp(-2.0 * M_PI * I * i / nfft);
        }
        for (int t = 0; t < FRAMES; t++) {
            long start = (long)t * HOP - (centered ? nfft / 2 : 0);
            for (int i = 0; i < nfft; i++)
                frame[i] = window[i] * sample_at(x, len, start + i, centered);
            fft(nfft, frame, 1, spectrum, tw, 1, scratch);
            for (int k = 0; k < bins; k++) {
                double re = creal(spectrum[k]), im = cimag(spectrum[k]);
                power[t * bins + k] = (float)(re * re + im * im);
            }
        }
        (*env)->SetFloatArrayRegion(env, result, 0, FRAMES * bins, power);
    }

    if (x)
        (*env)->ReleaseFloatArrayElements(env, data, x, JNI_ABORT);
    free(power);
    free(window);
    free(tw);
    free(frame);
    free(spectrum);
    free(scratch);
    return result;
}
