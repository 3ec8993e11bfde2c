/*
 * Stand-in for the nend ad SDK's banner listener type (the SDK is not used here). The app only
 * names the type, so it has no members.
 */
package net.nend.android;

public interface NendAdListener {
}
