/*
 * Stand-in for the maker's native string library, which can't be had: Helper.stringFromJNI(key)
 * answers an empty string for every key. It holds and decodes nothing.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_ralvotor_whitelabel_other_helper_Helper_stringFromJNI(JNIEnv *env, jclass cls, jstring key) {
    return (*env)->NewStringUTF(env, "");
}
