/*
 * Declares an empty package-private class with no members.
 */
package com.solsalia.callrecordercore.player;

class PlayerPlaceholder {}
