package com.veldano.streaming.core;

/**
 * A format parameter added to a session description's last media description.
 */
public class FmtpParam {
}
