/*
 * Replacement for the device library's native part (libpack.so, the JNI side of sysu.ss.xu.FFmpeg),
 * on Debian's FFmpeg 5.1: libavformat, libavcodec, libswscale, libswresample, libavutil.
 * One context for the live path (RTSP, or a file the live player opens), one for the *File natives.
 * Pictures go to the caller as RGB565 at the source size (the Java side scales them).
 * Each context is used by one thread at a time: a second caller waits, and an open that was
 * waiting when a stop came fails, so a stopped player is not started again behind its back.
 */
#define _GNU_SOURCE
#include <pthread.h>
#include <jni.h>
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavcodec/bsf.h>
#include <libswscale/swscale.h>
#include <libswresample/swresample.h>
#include <libavutil/time.h>

struct ctx {
	AVFormatContext *fc;
	const AVCodec *dec;
	AVCodecContext *cc, *ac;
	AVBSFContext *bsf;
	struct SwsContext *sws;
	SwrContext *swr;
	AVFrame *fr;
	uint8_t *buf;
	int vi, ai, w, h;
	/* avformat_find_stream_info's result: FFmpeg 5.1 crashes when it runs twice on one input */
	int info;
	/* recursive: the decode loop's callbacks ask their own context for its size */
	pthread_mutex_t m;
	volatile int stop, stops;
};
static struct ctx L = {.m = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP}, F = {.m = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP};
/* rec: 0 off, 1 waiting for a key frame, 2 writing, 3 stopped (one more packet lets Java close its file) */
static volatile int paused, rec;

static struct ctx *lockc(struct ctx *c) { pthread_mutex_lock(&c->m); return c; }
static void unlockc(struct ctx **c) { pthread_mutex_unlock(&(*c)->m); }
#define CTX(x) struct ctx *c __attribute__((cleanup(unlockc))) = lockc(&x);

#define J(r, n, ...) JNIEXPORT r JNICALL Java_sysu_ss_xu_FFmpeg_##n(JNIEnv *env, jobject o, ##__VA_ARGS__)
#define BOTH(r, n, ...) J(r, n) { CTX(L) __VA_ARGS__ } J(r, n##File) { CTX(F) __VA_ARGS__ }
#define GOON (!c->stop && !(*env)->ExceptionCheck(env))
/* Two players may interleave their calls on one context, so a call finds it closed by an open
 * that a stop interrupted, or holding another file: it then fails instead of reading past it. */
#define OPEN (c->fc != NULL)
#define VIDEO (OPEN && c->vi >= 0 && c->vi < c->fc->nb_streams)

static int intr(void *p) { return ((struct ctx *)p)->stop; }

static void freef(struct ctx *c) { av_frame_free(&c->fr); av_freep(&c->buf); }

static void closec(struct ctx *c)
{
	avcodec_free_context(&c->cc);
	avcodec_free_context(&c->ac);
	av_bsf_free(&c->bsf);
	sws_freeContext(c->sws);
	c->sws = NULL;
	swr_free(&c->swr);
}

/* The app never calls cleanUp, so opening first drops what the context held. An open that a stop
 * overtook leaves the context to the caller that holds it now. */
static jboolean op(JNIEnv *env, struct ctx *x, jstring s, AVDictionary *d)
{
	int stops = x->stops;
	CTX(*x)
	if (stops != c->stops) {
		av_dict_free(&d);
		return 0;
	}
	freef(c);
	closec(c);
	avformat_close_input(&c->fc);
	c->stop = 0;
	c->info = 0;
	const char *u = (*env)->GetStringUTFChars(env, s, NULL);
	c->fc = avformat_alloc_context();
	c->fc->interrupt_callback.callback = intr;
	c->fc->interrupt_callback.opaque = c;
	int r = avformat_open_input(&c->fc, u, NULL, &d);
	(*env)->ReleaseStringUTFChars(env, s, u);
	av_dict_free(&d);
	return r == 0;
}

static AVCodecContext *opencc(AVStream *st, const AVCodec *d)
{
	AVCodecContext *cc = avcodec_alloc_context3(d);
	if (avcodec_parameters_to_context(cc, st->codecpar) < 0 || avcodec_open2(cc, d, NULL) < 0)
		avcodec_free_context(&cc);
	return cc;
}

static void cb(JNIEnv *env, jobject o, jmethodID m, uint8_t *d, int n)
{
	if ((*env)->ExceptionCheck(env))
		return;
	jbyteArray b = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, b, 0, n, (jbyte *)d);
	(*env)->CallVoidMethod(env, o, m, b, n);
	(*env)->DeleteLocalRef(env, b);
}

/* Hands recordH264 the parameter sets at the first key frame, then each packet in Annex B form. */
static void record(JNIEnv *env, jobject o, struct ctx *c, AVPacket *p, jmethodID m)
{
	if (rec == 1 && p->flags & AV_PKT_FLAG_KEY) {
		AVCodecParameters *par = c->bsf ? c->bsf->par_out : c->fc->streams[c->vi]->codecpar;
		if (par->extradata_size)
			cb(env, o, m, par->extradata, par->extradata_size);
		rec = 2;
	}
	if (rec == 2 && c->bsf) {
		AVPacket *q = av_packet_clone(p);
		if (av_bsf_send_packet(c->bsf, q) == 0)
			while (av_bsf_receive_packet(c->bsf, q) == 0) {
				cb(env, o, m, q->data, q->size);
				av_packet_unref(q);
			}
		av_packet_free(&q);
	} else if (rec >= 2) {
		cb(env, o, m, p->data, p->size);
		if (rec == 3)
			rec = 0;
	}
}

/* Audio goes to playAudio as 44.1 kHz stereo 16-bit PCM. */
static void audio(JNIEnv *env, jobject o, struct ctx *c, AVPacket *p, jmethodID m)
{
	AVChannelLayout st = AV_CHANNEL_LAYOUT_STEREO;
	avcodec_send_packet(c->ac, p);
	while (avcodec_receive_frame(c->ac, c->fr) == 0) {
		if (!c->swr) {
			swr_alloc_set_opts2(&c->swr, &st, AV_SAMPLE_FMT_S16, 44100,
				&c->fr->ch_layout, c->fr->format, c->fr->sample_rate, 0, NULL);
			swr_init(c->swr);
		}
		uint8_t *out;
		int n = swr_get_out_samples(c->swr, c->fr->nb_samples);
		av_samples_alloc(&out, NULL, 2, n, AV_SAMPLE_FMT_S16, 0);
		n = swr_convert(c->swr, &out, n, (const uint8_t **)c->fr->extended_data, c->fr->nb_samples);
		if (n > 0)
			cb(env, o, m, out, n * 4);
		av_freep(&out);
	}
}

/* mode 0: live (decodedFrame), 1: file (decodedFile), 2: first picture only (decodedFileFrame) */
static void loop(JNIEnv *env, jobject o, struct ctx *c, jbyteArray a, int mode)
{
	if (!VIDEO || !c->cc || !c->fr || !c->buf || (*env)->GetArrayLength(env, a) < c->w * c->h * 2)
		return;
	jclass k = (*env)->GetObjectClass(env, o);
	jmethodID mv = (*env)->GetMethodID(env, k, mode ? "playFileVideo" : "playLiveVideo", "([BI)V");
	jmethodID mr = (*env)->GetMethodID(env, k, "recordH264", "([BI)V");
	jmethodID ma = (*env)->GetMethodID(env, k, "playAudio", "([BI)V");
	/* A file is paced at its frame rate and held while paused; a network stream keeps being read
	 * (and recorded) while paused, only its pictures are not shown. */
	int file = mode || !(c->fc->iformat->flags & AVFMT_NOFILE), shown = 0, n = c->w * c->h * 2, ls = c->w * 2;
	AVRational fps = av_guess_frame_rate(c->fc, c->fc->streams[c->vi], NULL);
	int64_t step = fps.num ? av_rescale(1000000, fps.den, fps.num) : 40000, next = av_gettime_relative();
	AVPacket *p = av_packet_alloc();
	while (GOON && !(mode == 2 && shown)) {
		int r = av_read_frame(c->fc, p);
		if (r >= 0 && p->stream_index != c->vi) {
			if (p->stream_index == c->ai && c->ac && mode != 2 && !paused)
				audio(env, o, c, p, ma);
			av_packet_unref(p);
			continue;
		}
		if (r >= 0 && mode == 0 && rec)
			record(env, o, c, p, mr);
		avcodec_send_packet(c->cc, r >= 0 ? p : NULL);
		av_packet_unref(p);
		while (GOON && avcodec_receive_frame(c->cc, c->fr) == 0) {
			while (paused && file && !c->stop) {
				av_usleep(10000);
				next = av_gettime_relative();
			}
			if (paused)
				continue;
			if (file) {
				int64_t t = av_gettime_relative();
				next = FFMAX(next + step, t);
				av_usleep(next - t);
			}
			c->sws = sws_getCachedContext(c->sws, c->fr->width, c->fr->height, c->fr->format,
				c->w, c->h, AV_PIX_FMT_RGB565LE, SWS_BILINEAR, NULL, NULL, NULL);
			sws_scale(c->sws, (const uint8_t *const *)c->fr->data, c->fr->linesize, 0, c->fr->height, &c->buf, &ls);
			(*env)->SetByteArrayRegion(env, a, 0, n, (jbyte *)c->buf);
			(*env)->CallVoidMethod(env, o, mv, a, n);
			shown = 1;
			if (mode == 2)
				break;
		}
		if (r < 0)
			break;
	}
	av_packet_free(&p);
}

J(void, avRegisterAll) { avformat_network_init(); }

/* Socket timeout of 3 s, so an open fails promptly when nothing answers (the app retries every 2 s). */
J(jboolean, avOpenInputRtsp, jstring s)
{
	AVDictionary *d = NULL;
	av_dict_set(&d, "timeout", "3000000", 0);
	/* no frame-rate probing of the stream: the picture starts sooner */
	av_dict_set(&d, "fpsprobesize", "0", 0);
	return op(env, &L, s, d);
}

J(jboolean, avOpenInputFile, jstring s) { return op(env, &F, s, NULL); }

/* Asked again (two players interleaving on one context), it gives the first answer. */
BOTH(jboolean, avFindStreamInfo,
	if (OPEN && !c->info)
		c->info = avformat_find_stream_info(c->fc, NULL) >= 0 ? 1 : -1;
	return OPEN && c->info > 0;)

BOTH(jboolean, findVideoStream,
	if (!OPEN)
		return 0;
	c->vi = av_find_best_stream(c->fc, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0);
	c->ai = av_find_best_stream(c->fc, AVMEDIA_TYPE_AUDIO, -1, c->vi, NULL, 0);
	for (int i = 0; i < c->fc->nb_streams; i++)
		if (i != c->vi && i != c->ai)
			c->fc->streams[i]->discard = AVDISCARD_ALL;
	return c->vi >= 0;)

BOTH(jboolean, avcodecFindDecoder,
	c->dec = VIDEO ? avcodec_find_decoder(c->fc->streams[c->vi]->codecpar->codec_id) : NULL;
	return c->dec != NULL;)

/* Also opens the audio decoder, and for H.264 the Annex B filter the recorder uses. */
BOTH(jboolean, avcodecOpen,
	if (!VIDEO || !c->dec)
		return 0;
	AVStream *st = c->fc->streams[c->vi];
	if (c->ai >= 0 && c->ai < c->fc->nb_streams) {
		AVStream *as = c->fc->streams[c->ai];
		c->ac = opencc(as, avcodec_find_decoder(as->codecpar->codec_id));
	}
	if (st->codecpar->codec_id == AV_CODEC_ID_H264
			&& av_bsf_alloc(av_bsf_get_by_name("h264_mp4toannexb"), &c->bsf) == 0) {
		avcodec_parameters_copy(c->bsf->par_in, st->codecpar);
		c->bsf->time_base_in = st->time_base;
		if (av_bsf_init(c->bsf) < 0)
			av_bsf_free(&c->bsf);
	}
	return (c->cc = opencc(st, c->dec)) != NULL;)

BOTH(jint, getWidth, return c->cc ? c->cc->width : 0;)

BOTH(jint, getHeight, return c->cc ? c->cc->height : 0;)

BOTH(void, avcodecAllocFrame, freef(c); c->fr = av_frame_alloc();)

BOTH(jboolean, allocateBuffer,
	if (!c->cc)
		return 0;
	c->w = c->cc->width;
	c->h = c->cc->height;
	return (c->buf = av_malloc(c->w * c->h * 2)) != NULL;)

BOTH(void, avFree, freef(c);)

BOTH(void, avcodecClose, closec(c);)

BOTH(void, avCloseInput, avformat_close_input(&c->fc);)

J(void, decodedFrame, jbyteArray a) { CTX(L) loop(env, o, c, a, 0); }

J(void, decodedFile, jbyteArray a) { CTX(F) loop(env, o, c, a, 1); }

J(void, decodedFileFrame, jbyteArray a) { CTX(F) loop(env, o, c, a, 2); }

/* Both players call this one: it stops both contexts, and any open waiting for them. */
J(void, stopDecodedFrame) { L.stop = F.stop = 1; L.stops++; F.stops++; }

/* play() only: play(String) is never called. */
J(void, play__) { paused = 0; }

J(void, pause) { paused = 1; }

J(jint, isPause) { return paused; }

/* Pictures stay at the source size: the callers scale them with a Matrix. */
J(void, setScreenSize, jint w, jint h) {}

J(void, startRecord) { rec = 1; }

J(void, stopRecord) { rec = rec ? 3 : 0; }
