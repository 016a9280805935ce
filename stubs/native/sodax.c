/* Stand-in for the native emulator detector libsodax: answers "not an emulator". */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_elvorix_common_SodaX_che(JNIEnv *env, jclass cls)
{
	return JNI_FALSE;
}
