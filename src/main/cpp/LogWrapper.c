/*
 * libLogWrapper: the native log queue that CppAuditController drains into the audit log.
 * It holds the log lines the app's native code hands it; the Java side polls the queue through the
 * JNI methods below. objPtr holds the queue of each CppAuditController.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct LogEntry {
    char *field[4]; /* level, tag, message, exception */
    struct LogEntry *next;
} LogEntry;

typedef struct {
    pthread_mutex_t lock;
    LogEntry *first, *last;
} LogQueue;

static jlong getPtr(JNIEnv *env, jobject obj) {
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "objPtr", "J");
    return (*env)->GetLongField(env, obj, id);
}

static void setPtr(JNIEnv *env, jobject obj, jlong value) {
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "objPtr", "J");
    (*env)->SetLongField(env, obj, id, value);
}

static void freeEntry(LogEntry *e) {
    for (int i = 0; i < 4; i++) free(e->field[i]);
    free(e);
}

JNIEXPORT void JNICALL
Java_net_drarimex_mrdc_controller_CppAuditController_createCppObject(JNIEnv *env, jobject obj) {
    LogQueue *q = calloc(1, sizeof(LogQueue));
    pthread_mutex_init(&q->lock, NULL);
    setPtr(env, obj, (jlong)(intptr_t)q);
}

JNIEXPORT void JNICALL
Java_net_drarimex_mrdc_controller_CppAuditController_deleteCppObject(JNIEnv *env, jobject obj) {
    LogQueue *q = (LogQueue *)(intptr_t)getPtr(env, obj);
    if (!q) return;
    setPtr(env, obj, 0);
    LogEntry *e = q->first;
    while (e) { LogEntry *n = e->next; freeEntry(e); e = n; }
    pthread_mutex_destroy(&q->lock);
    free(q);
}

JNIEXPORT jboolean JNICALL
Java_net_drarimex_mrdc_controller_CppAuditController_isCppQueueEmpty(JNIEnv *env, jobject obj) {
    LogQueue *q = (LogQueue *)(intptr_t)getPtr(env, obj);
    if (!q) return JNI_TRUE;
    pthread_mutex_lock(&q->lock);
    jboolean empty = q->first == NULL;
    pthread_mutex_unlock(&q->lock);
    return empty;
}

JNIEXPORT jobjectArray JNICALL
Java_net_drarimex_mrdc_controller_CppAuditController_getCppQueueFirst(JNIEnv *env, jobject obj) {
    LogQueue *q = (LogQueue *)(intptr_t)getPtr(env, obj);
    jobjectArray result = (*env)->NewObjectArray(env, 4, (*env)->FindClass(env, "java/lang/String"),
                                                 (*env)->NewStringUTF(env, ""));
    if (!q) return result;
    pthread_mutex_lock(&q->lock);
    LogEntry *e = q->first;
    if (e) {
        q->first = e->next;
        if (!q->first) q->last = NULL;
    }
    pthread_mutex_unlock(&q->lock);
    if (e) {
        for (int i = 0; i < 4; i++)
            (*env)->SetObjectArrayElement(env, result, i, (*env)->NewStringUTF(env, e->field[i]));
        freeEntry(e);
    }
    return result;
}
