/*
 * Stand-in for libnative-client, the VPN transport library that MunityVpnService loads and that
 * is not to be had: the five JNI functions over a plain TCP socket, with no TLS and no framing
 * (IP packets are copied as read between the tun and the socket). Built with gcc for the host
 * JVM (tests and the start command), not for Android.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <fcntl.h>
#include <netinet/in.h>
#include <poll.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define FN(name) Java_com_pelnerio_vpn_service_MunityVpnService_##name

static int connect_timeout_ms = 5000;
static volatile int stop_requested = 0;

JNIEXPORT jint JNICALL FN(makeStreamSocket)(JNIEnv *env, jobject self) {
    return socket(AF_INET, SOCK_STREAM, 0);
}

JNIEXPORT jstring JNICALL FN(connect)(JNIEnv *env, jobject self, jint fd, jstring ip, jint port) {
    struct sockaddr_in addr;
    memset(&addr, 0, sizeof(addr));
    addr.sin_family = AF_INET;
    addr.sin_port = htons((unsigned short) port);
    const char *text = (*env)->GetStringUTFChars(env, ip, NULL);
    int parsed = inet_pton(AF_INET, text, &addr.sin_addr);
    (*env)->ReleaseStringUTFChars(env, ip, text);
    if (parsed != 1) return (*env)->NewStringUTF(env, strerror(EAFNOSUPPORT));

    int flags = fcntl(fd, F_GETFL);
    fcntl(fd, F_SETFL, flags | O_NONBLOCK);
    if (connect(fd, (struct sockaddr *) &addr, sizeof(addr)) < 0 && errno != EINPROGRESS) {
        return (*env)->NewStringUTF(env, strerror(errno));
    }
    struct pollfd p = { fd, POLLOUT, 0 };
    if (poll(&p, 1, connect_timeout_ms) <= 0) return (*env)->NewStringUTF(env, strerror(EINPROGRESS));
    int error = 0;
    socklen_t length = sizeof(error);
    getsockopt(fd, SOL_SOCKET, SO_ERROR, &error, &length);
    if (error != 0) return (*env)->NewStringUTF(env, strerror(error));
    fcntl(fd, F_SETFL, flags);
    stop_requested = 0;
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL FN(setParameter)(JNIEnv *env, jobject self, jstring name, jstring value) {
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    const char *v = (*env)->GetStringUTFChars(env, value, NULL);
    if (strcmp(n, "connect_timeout_ms") == 0) connect_timeout_ms = atoi(v);
    (*env)->ReleaseStringUTFChars(env, name, n);
    (*env)->ReleaseStringUTFChars(env, value, v);
}

/* Copies what one side has to the other; returns 0, or the text that ends the tunnel. */
static const char *copy(int from, int to) {
    char buffer[65536];
    ssize_t count = read(from, buffer, sizeof(buffer));
    if (count == 0) return strerror(EPIPE);
    if (count < 0) return errno == EAGAIN || errno == EINTR ? 0 : strerror(errno);
    if (write(to, buffer, (size_t) count) < 0) return strerror(errno);
    return 0;
}

JNIEXPORT jstring JNICALL FN(start)(JNIEnv *env, jobject self, jint tun, jint sock) {
    const char *end = 0;
    struct pollfd fds[2] = { { tun, POLLIN, 0 }, { sock, POLLIN, 0 } };
    while (!end) {
        if (stop_requested) { end = "stop requested"; break; }
        if (poll(fds, 2, 200) < 0 && errno != EINTR) { end = strerror(errno); break; }
        if (stop_requested) { end = "stop requested"; break; }
        if (fds[0].revents & (POLLERR | POLLNVAL)) { end = "POLLERR"; break; }
        if (fds[1].revents & (POLLERR | POLLNVAL)) { end = "POLLERR"; break; }
        if (fds[0].revents & POLLIN) end = copy(tun, sock);
        if (!end && (fds[1].revents & (POLLIN | POLLHUP))) end = copy(sock, tun);
    }
    close(sock);
    return (*env)->NewStringUTF(env, end);
}

JNIEXPORT void JNICALL FN(stop)(JNIEnv *env, jobject self, jint sock) {
    stop_requested = 1;
    if (sock >= 0) shutdown(sock, SHUT_RDWR);
}
