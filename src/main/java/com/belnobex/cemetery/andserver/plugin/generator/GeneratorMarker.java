package com.belnobex.cemetery.andserver.plugin.generator;

/**
 * <p>The marker of plugin.</p>
 */
public final class GeneratorMarker {
}
