/*
 * Names the four main pages: HOME, DEVICE, ACCOUNT and WEBVIEW.
 */
package net.zaltatro.uuwifi.bean;

public enum FragmentsAvailable {
    HOME, DEVICE, ACCOUNT, WEBVIEW
}
