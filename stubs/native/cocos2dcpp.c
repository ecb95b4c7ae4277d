/*
 * Stand-in for the game's native half (libcocos2dcpp, the cocos2d-x C++ game, not part of this
 * project). It implements the two callbacks that MyJniHelper declares native and prints what the
 * game receives, through Java's System.out so that it shows with the rest of the run's output.
 */
#include <jni.h>
#include <stdio.h>

static void print_line(JNIEnv *env, const char *text) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass stream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_MyJniHelper_payResult(JNIEnv *env, jclass cls, jint statusCode, jstring orderId) {
    const char *order = orderId ? (*env)->GetStringUTFChars(env, orderId, NULL) : NULL;
    char line[512];
    snprintf(line, sizeof line, "game: payResult(%d, %s)", (int) statusCode, order ? order : "null");
    if (order) (*env)->ReleaseStringUTFChars(env, orderId, order);
    print_line(env, line);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_MyJniHelper_onShareSuccess(JNIEnv *env, jclass cls, jstring where) {
    const char *name = where ? (*env)->GetStringUTFChars(env, where, NULL) : NULL;
    char line[512];
    snprintf(line, sizeof line, "game: onShareSuccess(%s)", name ? name : "null");
    if (name) (*env)->ReleaseStringUTFChars(env, where, name);
    print_line(env, line);
}
