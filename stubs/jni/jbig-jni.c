/* Stand-in for the signature pads' missing native library jbig-jni: jbigEncode hands on to jbigkit's encoder (libjbig). */
#include <jni.h>
#include <string.h>
#include <jbig.h>

struct output {
	unsigned char *dest;
	size_t capacity;
	size_t length;
};

static void collect(unsigned char *start, size_t len, void *file)
{
	struct output *out = file;
	if (out->length < out->capacity) {
		size_t room = out->capacity - out->length;
		memcpy(out->dest + out->length, start, len < room ? len : room);
	}
	out->length += len;
}

/* Encodes the 1-bit image src (W x H, rows padded to whole bytes, MSB first, 1 = black) as one JBIG
 * BIE into dest; returns the length of the whole BIE, of which only what fits in dest is written. */
static jint encode(JNIEnv *env, jbyteArray src, jint width, jint height, jbyteArray dest)
{
	struct jbg_enc_state state;
	struct output out;
	jbyte *image = (*env)->GetByteArrayElements(env, src, NULL);
	unsigned char *planes[1] = { (unsigned char *) image };

	out.capacity = (*env)->GetArrayLength(env, dest);
	out.dest = (unsigned char *) (*env)->GetByteArrayElements(env, dest, NULL);
	out.length = 0;
	jbg_enc_init(&state, width, height, 1, planes, collect, &out);
	jbg_enc_out(&state);
	jbg_enc_free(&state);
	(*env)->ReleaseByteArrayElements(env, dest, (jbyte *) out.dest, 0);
	(*env)->ReleaseByteArrayElements(env, src, image, JNI_ABORT);
	return (jint) out.length;
}

JNIEXPORT jint JNICALL Java_com_oblario_mpos_view_PaintView_jbigEncode(JNIEnv *env, jobject view, jbyteArray src, jint width, jint height, jbyteArray dest)
{
	return encode(env, src, width, height, dest);
}

JNIEXPORT jint JNICALL Java_com_melneria_mpos_view_PaintView_jbigEncode(JNIEnv *env, jclass type, jbyteArray src, jint width, jint height, jbyteArray dest)
{
	return encode(env, src, width, height, dest);
}
