/*
 * Wraps the platform's default X509 trust manager and forwards each client check, server check and
 * issuer query to it unchanged.
 */
package com.elvorix.download;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class PlatformTrustManager implements X509TrustManager {
	/**
	 * Initialised per instance, so constructing this class throws IllegalStateException when no
	 * platform trust manager can be obtained.
	 */
	private final X509TrustManager delegate = platformTrustManager();

	private static X509TrustManager platformTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the system default trust store.
			factory.init((KeyStore) null);
			// The first X509TrustManager the factory returns is used. Algorithm or store errors,
			// and the case where none is returned, surface as IllegalStateException.
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("No X509TrustManager available");
	}

	@Override
	public final void checkClientTrusted(final X509Certificate[] cert, final String authType) throws CertificateException {
		delegate.checkClientTrusted(cert, authType);
	}

	@Override
	public final void checkServerTrusted(final X509Certificate[] cert, final String authType) throws CertificateException {
		delegate.checkServerTrusted(cert, authType);
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return delegate.getAcceptedIssuers();
	}
}
