/*
 * SSLSocketFactory singleton that passes every call to the factory of a default TLS SSLContext and
 * runs each returned socket through enableTls. Cipher-suite queries pass through unchanged; only
 * the enabled protocols on SSLSocket instances are altered, and other sockets are returned as they
 * are.
 */
package com.kakao.ad.tracker

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

internal object TlsSocketFactory : SSLSocketFactory() {
    private val delegate: SSLSocketFactory

    init {
        // Null arguments make JSSE use the installed default key managers, trust managers and
        // secure random source.
        delegate = SSLContext.getInstance("TLS")
            .also { it.init(null, null, null) }
            .socketFactory
    }

    override fun getDefaultCipherSuites(): Array<out String> {
        return delegate.defaultCipherSuites
    }

    // Restricts SSL sockets to TLS 1.1 and 1.2
    private fun enableTls(socket: Socket): Socket {
        if (socket is SSLSocket) {
            // JSSE throws IllegalArgumentException if either name is not supported by the
            // provider.
            socket.enabledProtocols = arrayOf("TLSv1.1", "TLSv1.2")
        }

        return socket
    }

    override fun createSocket(): Socket {
        return enableTls(delegate.createSocket())
    }

    override fun getSupportedCipherSuites(): Array<out String> {
        return delegate.supportedCipherSuites
    }

    /**
     * Layers TLS over the already connected socket s; autoClose closes s when the TLS socket
     * closes.
     */
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket {
        return enableTls(delegate.createSocket(s, host, port, autoClose))
    }

    override fun createSocket(host: String, port: Int): Socket {
        return enableTls(delegate.createSocket(host, port))
    }

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket {
        return enableTls(delegate.createSocket(host, port, localHost, localPort))
    }

    override fun createSocket(host: InetAddress, port: Int): Socket {
        return enableTls(delegate.createSocket(host, port))
    }

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort))
    }
}
