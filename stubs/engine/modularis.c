/*
 * Stand-in for libModularis, the game engine (native code that is not rebuilt here). It holds one
 * JNI function for each native method of com.dradarix.dao, and each logs its call through
 * android.util.Log with tag "Modularis" as Class.Method(arguments), objects as String.valueOf.
 * The engine's answers (the Should... callbacks) are true.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

/* types: one letter an argument, 'L' an object, 'I' an int, 'Z' a boolean. */
static void Say(JNIEnv *env, const char *call, const char *types, ...)
{
    char line[4096];
    size_t n = snprintf(line, sizeof line, "%s(", call);
    va_list args;
    va_start(args, types);
    for (const char *t = types; *t && n < sizeof line; t++)
    {
        const char *comma = t == types ? "" : ", ";
        if (*t == 'I') { n += snprintf(line + n, sizeof line - n, "%s%d", comma, va_arg(args, int)); continue; }
        if (*t == 'Z') { n += snprintf(line + n, sizeof line - n, "%s%s", comma, va_arg(args, int) ? "true" : "false"); continue; }
        jclass string = (*env)->FindClass(env, "java/lang/String");
        jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
        jstring text = (*env)->CallStaticObjectMethod(env, string, valueOf, va_arg(args, jobject));
        const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
        n += snprintf(line + n, sizeof line - n, "%s%s", comma, chars);
        (*env)->ReleaseStringUTFChars(env, text, chars);
    }
    va_end(args);
    if (n < sizeof line) { snprintf(line + n, sizeof line - n, ")"); }

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "Modularis"), (*env)->NewStringUTF(env, line));
}

#define NAME(cls, method) JNIEXPORT JNICALL Java_com_dradarix_dao_##cls##_##method
#define CALL(cls, method) #cls "." #method

#define V(cls, method) \
    void NAME(cls, method)(JNIEnv *e, jobject o) { Say(e, CALL(cls, method), ""); }
#define VL(cls, method) \
    void NAME(cls, method)(JNIEnv *e, jobject o, jobject a) { Say(e, CALL(cls, method), "L", a); }
#define VLI(cls, method) \
    void NAME(cls, method)(JNIEnv *e, jobject o, jobject a, jint b) { Say(e, CALL(cls, method), "LI", a, b); }
#define ZL(cls, method) \
    jboolean NAME(cls, method)(JNIEnv *e, jobject o, jobject a) { Say(e, CALL(cls, method), "L", a); return JNI_TRUE; }
#define VIL(cls, method) \
    void NAME(cls, method)(JNIEnv *e, jobject o, jint a, jobject b) { Say(e, CALL(cls, method), "IL", a, b); }
#define VILL(cls, method) \
    void NAME(cls, method)(JNIEnv *e, jobject o, jint a, jobject b, jobject c) { Say(e, CALL(cls, method), "ILL", a, b, c); }

VL(AdjustAttributionCallback, AttributionChanged)

void NAME(DaoActivity, OnShareResult)(JNIEnv *e, jclass c, jboolean finished)
{
    Say(e, CALL(DaoActivity, OnShareResult), "Z", finished);
}

V(ChartBoost, DidInitialize)
ZL(ChartBoost, ShouldRequestInterstitial)
ZL(ChartBoost, ShouldDisplayInterstitial)
VL(ChartBoost, DidDisplayInterstitial)
VL(ChartBoost, DidCacheInterstitial)
VLI(ChartBoost, DidFailToLoadInterstitial)
VL(ChartBoost, DidDismissInterstitial)
VL(ChartBoost, DidCloseInterstitial)
VL(ChartBoost, DidClickInterstitial)
VLI(ChartBoost, DidFailToRecordClick)
ZL(ChartBoost, ShouldRequestMoreApps)
ZL(ChartBoost, ShouldDisplayMoreApps)
VL(ChartBoost, DidDisplayMoreApps)
VL(ChartBoost, DidCacheMoreApps)
VL(ChartBoost, DidDismissMoreApps)
VL(ChartBoost, DidCloseMoreApps)
VL(ChartBoost, DidClickMoreApps)
VLI(ChartBoost, DidFailToLoadMoreApps)
ZL(ChartBoost, ShouldDisplayRewardedVideo)
VL(ChartBoost, DidDisplayRewardedVideo)
VL(ChartBoost, DidCacheRewardedVideo)
VLI(ChartBoost, DidFailToLoadRewardedVideo)
VL(ChartBoost, DidDismissRewardedVideo)
VL(ChartBoost, DidCloseRewardedVideo)
VL(ChartBoost, DidClickRewardedVideo)
VLI(ChartBoost, DidCompleteRewardedVideo)
VL(ChartBoost, DidCacheInPlay)
VLI(ChartBoost, DidFailToLoadInPlay)
VL(ChartBoost, WillDisplayVideo)

VL(DeltaDNA, Test)

void NAME(DeltaDNA, OnEngagementResponse)(JNIEnv *e, jobject o, jboolean success, jobject response)
{
    Say(e, CALL(DeltaDNA, OnEngagementResponse), "ZL", success, response);
}

VL(Facebook, OnProfileChanged)
VL(Facebook, OnAccessTokenChanged)
VIL(Facebook, OnLogin)
VILL(Facebook, OnInviteDialog)
VILL(Facebook, OnInviteRequest)
VILL(Facebook, OnShared)

void NAME(Facebook, OnAPI)(JNIEnv *e, jobject o, jint result, jobject error, jobject tag, jobject data)
{
    Say(e, CALL(Facebook, OnAPI), "ILLL", result, error, tag, data);
}

VL(OSNotificationsManager, OnNotificationReceived)

V(TestPanel, test1)
V(TestPanel, test2)
V(TestPanel, test3)
V(TestPanel, test4)
V(TestPanel, test5)
V(TestPanel, test6)
