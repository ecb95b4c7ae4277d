/*
 * Stand-in for the Unicom SDK's native security core (libunicompurcore, not to be had). It
 * implements the two natives the SDK calls: signByChannel gives the MD5 hex digest of the message,
 * and SignMd5Check recomputes that digest of its first argument and compares it with the second.
 * The digest itself is computed by java.security.MessageDigest.
 */
#include <jni.h>
#include <string.h>

static jstring md5_hex(JNIEnv *env, jstring message) {
    jclass digestClass = (*env)->FindClass(env, "java/security/MessageDigest");
    jmethodID getInstance = (*env)->GetStaticMethodID(env, digestClass, "getInstance",
            "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jobject md = (*env)->CallStaticObjectMethod(env, digestClass, getInstance, (*env)->NewStringUTF(env, "MD5"));
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray bytes = (*env)->CallObjectMethod(env, message, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    jmethodID digest = (*env)->GetMethodID(env, digestClass, "digest", "([B)[B");
    jbyteArray sum = (*env)->CallObjectMethod(env, md, digest, bytes);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jbyte raw[16];
    (*env)->GetByteArrayRegion(env, sum, 0, 16, raw);
    static const char hex[] = "0123456789abcdef";
    char out[33];
    for (int i = 0; i < 16; i++) {
        out[2 * i] = hex[(raw[i] >> 4) & 0xf];
        out[2 * i + 1] = hex[raw[i] & 0xf];
    }
    out[32] = 0;
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL Java_com_unicom_smspurchase_PurSecurityIF_signByChannel(JNIEnv *env, jclass cls, jstring message) {
    return md5_hex(env, message);
}

JNIEXPORT jboolean JNICALL Java_com_unicom_smspurchase_PurSecurityIF_SignMd5Check(JNIEnv *env, jclass cls, jstring message, jstring signature) {
    if (message == NULL || signature == NULL) return JNI_FALSE;
    jstring expected = md5_hex(env, message);
    if (expected == NULL) return JNI_FALSE;
    const char *a = (*env)->GetStringUTFChars(env, expected, NULL);
    const char *b = (*env)->GetStringUTFChars(env, signature, NULL);
    jboolean same = strcmp(a, b) == 0 ? JNI_TRUE : JNI_FALSE;
    (*env)->ReleaseStringUTFChars(env, expected, a);
    (*env)->ReleaseStringUTFChars(env, signature, b);
    return same;
}
