/*
 * Stand-in for the nend ad SDK's icon ad view type (the SDK is not used here). The app only names
 * the type in a listener signature.
 */
package net.nend.android;

public class NendAdIconView {
}
