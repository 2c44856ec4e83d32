/*
 * Stand-in for libred5streaming, the streaming SDK's native engine (network client, decoder and
 * renderer), which can't be had here. Plain JNI for the natives of R5Stream and R5Publisher.
 *
 * Its licence check answers as a licence server that always refuses: requiresSdkLicense returns 1
 * and validateSdkLicense reports "not valid" to the stream's Java callback. Everything else lets
 * the Java code run: nothing is sent or received (packets and calls are dropped), nothing is
 * decoded (no samples, no frames, zero stats) and nothing is drawn.
 */
#include <jni.h>
#include <stdarg.h>

#define R5STREAM(name) Java_com_veldano_streaming_R5Stream_##name

static int scale_mode = 0;
static int surface_width = 0;
static int surface_height = 0;

/* Calls a void Java method of the stream, as the engine reports to it. */
static void call_void(JNIEnv *env, jobject stream, const char *name, const char *signature, ...) {
	va_list args;
	jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, stream), name, signature);
	if (method == NULL) {
		return;
	}
	va_start(args, signature);
	(*env)->CallVoidMethodV(env, stream, method, args);
	va_end(args);
}

/* The publisher's send queue holds nothing, so it is flushed as soon as the broadcast stops. */
JNIEXPORT void JNICALL R5STREAM(stopBroadcastStream)(JNIEnv *env, jobject stream) {
	jstring name = (*env)->NewStringUTF(env, "");
	call_void(env, stream, "onPublisherFlushEmptyCallback", "(Ljava/lang/String;)V", name);
}

JNIEXPORT void JNICALL R5STREAM(stopSubscriberStream)(JNIEnv *env, jobject stream) {
}

JNIEXPORT void JNICALL R5STREAM(configureConnection)(JNIEnv *env, jobject stream, jobject config, jstring license_key) {
}

JNIEXPORT jint JNICALL R5STREAM(cancelSdkLicenseValidation)(JNIEnv *env, jobject stream) {
	return 0;
}

JNIEXPORT void JNICALL R5STREAM(clearFrameListener)(JNIEnv *env, jobject stream) {
}

JNIEXPORT void JNICALL R5STREAM(setFrameListener__)(JNIEnv *env, jobject stream) {
}

JNIEXPORT jint JNICALL R5STREAM(getAudioSamples)(JNIEnv *env, jobject stream, jshortArray output, jint request_size) {
	return 0;
}

JNIEXPORT jdouble JNICALL R5STREAM(getBufferedTime)(JNIEnv *env, jobject stream) {
	return 0;
}

JNIEXPORT jstring JNICALL R5STREAM(getDebugInfo)(JNIEnv *env, jobject stream) {
	return (*env)->NewStringUTF(env, "native engine stand-in: no connection");
}

JNIEXPORT void JNICALL R5STREAM(getR5Stats)(JNIEnv *env, jobject stream, jobject stats) {
}

JNIEXPORT jint JNICALL R5STREAM(getScaleMode)(JNIEnv *env, jobject stream) {
	return scale_mode;
}

JNIEXPORT void JNICALL R5STREAM(setScaleMode)(JNIEnv *env, jobject stream, jint mode) {
	scale_mode = mode;
}

JNIEXPORT void JNICALL R5STREAM(setLogLevel)(JNIEnv *env, jobject stream, jint level) {
}

/* Nothing is decoded: the image is a black RGBA frame of the surface's size, 1x1 without one. */
JNIEXPORT jbyteArray JNICALL R5STREAM(getStreamImageBytes)(JNIEnv *env, jobject stream, jobject info) {
	int width = surface_width > 0 ? surface_width : 1;
	int height = surface_height > 0 ? surface_height : 1;
	jclass cls = (*env)->GetObjectClass(env, info);
	(*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "width", "I"), width);
	(*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "height", "I"), height);
	return (*env)->NewByteArray(env, width * height * 4);
}

JNIEXPORT void JNICALL R5STREAM(queue_1payload)(JNIEnv *env, jobject stream, jbyteArray packet, jint type) {
}

JNIEXPORT jint JNICALL R5STREAM(requiresSdkLicense)(JNIEnv *env, jobject stream) {
	return 1;
}

/* A subscriber asks with buffer time -1, a publisher with its record type. */
JNIEXPORT jint JNICALL R5STREAM(validateSdkLicense)(JNIEnv *env, jobject stream, jstring bundle_id, jstring key, jstring stream_name, jint buffer_time) {
	if (buffer_time == -1) {
		call_void(env, stream, "onSdkLicenseVerificationSubscriber", "(ILjava/lang/String;)V", 0, stream_name);
	} else {
		call_void(env, stream, "onSdkLicenseVerificationPublisher", "(ILjava/lang/String;I)V", 0, stream_name, buffer_time);
	}
	return 0;
}

JNIEXPORT void JNICALL R5STREAM(startPublish)(JNIEnv *env, jobject stream, jstring stream_name) {
}

JNIEXPORT void JNICALL R5STREAM(startStream)(JNIEnv *env, jobject stream, jobject config) {
}

JNIEXPORT void JNICALL R5STREAM(on_1draw_1frame)(JNIEnv *env, jobject stream) {
}

JNIEXPORT void JNICALL R5STREAM(on_1surface_1changed)(JNIEnv *env, jobject stream, jint width, jint height) {
	surface_width = width;
	surface_height = height;
}

JNIEXPORT void JNICALL R5STREAM(on_1surface_1created)(JNIEnv *env, jobject stream) {
}

JNIEXPORT void JNICALL Java_com_veldano_streaming_source_R5Publisher_send(JNIEnv *env, jobject publisher, jobject stream, jobject call) {
}
