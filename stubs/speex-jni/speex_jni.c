/*
 * Stand-in for the Speex codec's native library: the native half of the Java wrappers
 * com.ralvidex.robotspeech.codec.speex.SpeexEncoder, SpeexDecoder and SpeexPreprocessor,
 * written over Debian's libspeex and libspeexdsp. Built by the Maven build into
 * target/native/libspeexjni.so and loaded by SystemManagerStatic.initLoadSpeex().
 *
 * Modes: 0 narrow band (8 kHz, 160-sample frames), 1 wide band (16 kHz, 320),
 * 2 ultra-wide band (32 kHz, 640). PCM is 16-bit little-endian.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <speex/speex.h>
#include <speex/speex_preprocess.h>

#define JNI_NAME(cls, fn) Java_com_ralvidex_robotspeech_codec_speex_##cls##_##fn

typedef struct {
	void *state;
	SpeexBits bits;
	int frame_size;
} codec_t;

typedef struct {
	SpeexPreprocessState *state;
	int frame_size;
} preprocess_t;

static const SpeexMode *mode_of(jint mode) {
	if (mode == 1)
		return &speex_wb_mode;
	if (mode == 2)
		return &speex_uwb_mode;
	return &speex_nb_mode;
}

static jbyteArray to_java(JNIEnv *env, const char *data, int len) {
	jbyteArray out = (*env)->NewByteArray(env, len);
	if (out != NULL && len > 0)
		(*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) data);
	return out;
}

static void read_pcm(JNIEnv *env, jbyteArray data, jint offset, spx_int16_t *pcm, int samples) {
	jsize total = (*env)->GetArrayLength(env, data);
	int bytes = samples * 2;
	unsigned char *buf = calloc(bytes, 1);
	int avail = total - offset;
	if (avail > bytes)
		avail = bytes;
	if (avail > 0)
		(*env)->GetByteArrayRegion(env, data, offset, avail, (jbyte *) buf);
	for (int i = 0; i < samples; i++)
		pcm[i] = (spx_int16_t) (buf[2 * i] | (buf[2 * i + 1] << 8));
	free(buf);
}

/* ---- encoder ---- */

JNIEXPORT jlong JNICALL JNI_NAME(SpeexEncoder, _1_1init)(JNIEnv *env, jobject self, jint mode) {
	codec_t *c = calloc(1, sizeof(codec_t));
	c->state = speex_encoder_init(mode_of(mode));
	speex_encoder_ctl(c->state, SPEEX_GET_FRAME_SIZE, &c->frame_size);
	speex_bits_init(&c->bits);
	return (jlong) (intptr_t) c;
}

JNIEXPORT void JNICALL JNI_NAME(SpeexEncoder, _1_1destroy)(JNIEnv *env, jobject self, jlong ptr) {
	codec_t *c = (codec_t *) (intptr_t) ptr;
	if (c == NULL)
		return;
	speex_bits_destroy(&c->bits);
	speex_encoder_destroy(c->state);
	free(c);
}

JNIEXPORT jbyteArray JNICALL JNI_NAME(SpeexEncoder, _1_1encode)(JNIEnv *env, jobject self, jlong ptr,
		jbyteArray data, jint offset) {
	codec_t *c = (codec_t *) (intptr_t) ptr;
	spx_int16_t *pcm = malloc(sizeof(spx_int16_t) * c->frame_size);
	char out[2000];
	read_pcm(env, data, offset, pcm, c->frame_size);
	speex_bits_reset(&c->bits);
	speex_encode_int(c->state, pcm, &c->bits);
	int n = speex_bits_write(&c->bits, out, sizeof(out));
	free(pcm);
	return to_java(env, out, n);
}

JNIEXPORT jint JNICALL JNI_NAME(SpeexEncoder, _1_1getctl)(JNIEnv *env, jobject self, jlong ptr, jint request) {
	codec_t *c = (codec_t *) (intptr_t) ptr;
	spx_int32_t value = 0;
	speex_encoder_ctl(c->state, request, &value);
	return value;
}

JNIEXPORT void JNICALL JNI_NAME(SpeexEncoder, _1_1setctl)(JNIEnv *env, jobject self, jlong ptr, jint request,
		jint value) {
	codec_t *c = (codec_t *) (intptr_t) ptr;
	spx_int32_t v = value;
	speex_encoder_ctl(c->state, request, &v);
}

/* ---- decoder ---- */

JNIEXPORT jlong JNICALL JNI_NAME(SpeexDecoder, _1_1init)(JNIEnv *env, jobject self, jint mode) {
	codec_t *c = calloc(1, sizeof(codec_t));
	c->state = speex_decoder_init(mode_of(mode));
	speex_decoder_ctl(c->state, SPEEX_GET_FRAME_SIZE, &c->frame_size);
	speex_bits_init(&c->bits);
	return (jlong) (intptr_t) c;
}

JNIEXPORT void JNICALL JNI_NAME(SpeexDecoder, _1_1destroy)(JNIEnv *env, jobject self, jlong ptr) {
	codec_t *c = (codec_t *) (intptr_t) ptr;
	if (c == NULL)
		return;
	speex_bits_destroy(&c->bits);
	speex_decoder_destroy(c->state);
	free(c);
}

JNIEXPORT jbyteArray JNICALL JNI_NAME(SpeexDecoder, _1_1decode)(JNIEnv *env, jobject self, jlong ptr,
		jbyteArray data, jint offset, jint len) {
	codec_t *c = (codec_t *) (intptr_t) ptr;
	char *in = malloc(len > 0 ? len : 1);
	spx_int16_t *pcm = malloc(sizeof(spx_int16_t) * c->frame_size);
	unsigned char *out = malloc(2 * c->frame_size);
	(*env)->GetByteArrayRegion(env, data, offset, len, (jbyte *) in);
	speex_bits_read_from(&c->bits, in, len);
	if (speex_decode_int(c->state, &c->bits, pcm) != 0)
		memset(pcm, 0, sizeof(spx_int16_t) * c->frame_size);
	for (int i = 0; i < c->frame_size; i++) {
		out[2 * i] = pcm[i] & 0xff;
		out[2 * i + 1] = (pcm[i] >> 8) & 0xff;
	}
	jbyteArray result = to_java(env, (const char *) out, 2 * c->frame_size);
	free(in);
	free(pcm);
	free(out);
	return result;
}

JNIEXPORT jint JNICALL JNI_NAME(SpeexDecoder, _1_1getctl)(JNIEnv *env, jobject self, jlong ptr, jint request) {
	codec_t *c = (codec_t *) (intptr_t) ptr;
	spx_int32_t value = 0;
	speex_decoder_ctl(c->state, request, &value);
	return value;
}

JNIEXPORT void JNICALL JNI_NAME(SpeexDecoder, _1_1setctl)(JNIEnv *env, jobject self, jlong ptr, jint request,
		jint value) {
	codec_t *c = (codec_t *) (intptr_t) ptr;
	spx_int32_t v = value;
	speex_decoder_ctl(c->state, request, &v);
}

/* ---- preprocessor ---- */

JNIEXPORT jlong JNICALL JNI_NAME(SpeexPreprocessor, _1_1init)(JNIEnv *env, jobject self, jint mode) {
	preprocess_t *p = calloc(1, sizeof(preprocess_t));
	int rate = mode == 1 ? 16000 : (mode == 2 ? 32000 : 8000);
	p->frame_size = rate / 50;
	p->state = speex_preprocess_state_init(p->frame_size, rate);
	return (jlong) (intptr_t) p;
}

JNIEXPORT void JNICALL JNI_NAME(SpeexPreprocessor, _1_1destroy)(JNIEnv *env, jobject self, jlong ptr) {
	preprocess_t *p = (preprocess_t *) (intptr_t) ptr;
	if (p == NULL)
		return;
	speex_preprocess_state_destroy(p->state);
	free(p);
}

JNIEXPORT jboolean JNICALL JNI_NAME(SpeexPreprocessor, _1_1preprocess)(JNIEnv *env, jobject self, jlong ptr,
		jbyteArray data, jint offset) {
	preprocess_t *p = (preprocess_t *) (intptr_t) ptr;
	spx_int16_t *pcm = malloc(sizeof(spx_int16_t) * p->frame_size);
	unsigned char *out = malloc(2 * p->frame_size);
	read_pcm(env, data, offset, pcm, p->frame_size);
	int vad = speex_preprocess_run(p->state, pcm);
	for (int i = 0; i < p->frame_size; i++) {
		out[2 * i] = pcm[i] & 0xff;
		out[2 * i + 1] = (pcm[i] >> 8) & 0xff;
	}
	jsize total = (*env)->GetArrayLength(env, data);
	int n = total - offset < 2 * p->frame_size ? total - offset : 2 * p->frame_size;
	if (n > 0)
		(*env)->SetByteArrayRegion(env, data, offset, n, (const jbyte *) out);
	free(pcm);
	free(out);
	return vad ? JNI_TRUE : JNI_FALSE;
}

/* The wrapper sends on/off switches (requests 0, 2, 4) as 1 for on and 2 for off. */
static int is_switch(jint request) {
	return request == SPEEX_PREPROCESS_SET_DENOISE || request == SPEEX_PREPROCESS_SET_AGC
			|| request == SPEEX_PREPROCESS_SET_VAD;
}

JNIEXPORT jint JNICALL JNI_NAME(SpeexPreprocessor, _1_1getctl)(JNIEnv *env, jobject self, jlong ptr,
		jint request) {
	preprocess_t *p = (preprocess_t *) (intptr_t) ptr;
	spx_int32_t value = 0;
	speex_preprocess_ctl(p->state, request, &value);
	if (is_switch(request - 1))
		return value ? 1 : 2;
	if (request == SPEEX_PREPROCESS_GET_NOISE_SUPPRESS)
		return -value;
	return value;
}

JNIEXPORT void JNICALL JNI_NAME(SpeexPreprocessor, _1_1setctl)(JNIEnv *env, jobject self, jlong ptr,
		jint request, jint value) {
	preprocess_t *p = (preprocess_t *) (intptr_t) ptr;
	spx_int32_t v = value;
	if (is_switch(request))
		v = value == 1;
	else if (request == SPEEX_PREPROCESS_SET_NOISE_SUPPRESS)
		v = -value;
	speex_preprocess_ctl(p->state, request, &v);
}
