package app.net;

/**
 * Verifies a peer's certificate chain; implementers declare verifyPeerCertificates themselves.
 */
public interface PeerVerifier {
}
